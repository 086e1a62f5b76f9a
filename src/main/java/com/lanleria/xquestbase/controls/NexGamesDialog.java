package com.lanleria.xquestbase.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanleria.xquestbase.R;

/**
 * Dialog with a web page and one OK button; OK dismisses, back press cancels.
 */
public class NexGamesDialog extends Dialog {

    public NexGamesDialog(Context context) {
    	
    	// Call super
        super(context, R.style.OKCanceDialogStyle);

    }

    
    @Override
    public void onBackPressed() {
    	
    	// Cancel the dialog
    	this.cancel();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Call super
        super.onCreate(savedInstanceState);        
        
        // Set the content view
        setContentView(R.layout.main_nex_dialog);
        
        
        WebView webView = (WebView) findViewById(R.id.nexDlgWeb);
        // Loading the page needs network access; the request starts when the dialog is first
        // created.
        webView.loadUrl("https://www.game-studio.example");
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
       
        // Retrieve button controls from layout
        Button btnOK = (Button) findViewById(R.id.nexButtonOK);
        btnOK.setTypeface(font);

        // Attach listener to the button
        btnOK.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });   
        
        
        
        // Set the dialog to be cancelable
        this.setCancelable(true);
    } 
}
