package com.lanleria.xquestbase.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanleria.xquestbase.R;

/**
 * Yes/no prompt; callers read getMenuResult after it closes. OK and No both end by dismiss, while
 * back press ends by cancel.
 */
public class AQ2PromptDialog extends Dialog {
	
	// This variable holds the menu result
	private boolean menuResult;

	
    public AQ2PromptDialog(Context context) {
    	
    	// Call super
        super(context, R.style.OKCanceDialogStyle);

    }

    
    /**
     * Back press ends through cancel and leaves menuResult at its false default.
     */
    @Override
    public void onBackPressed() {
    	
    	// Cancel the dialog
    	this.cancel();
    }

    
	/************************
	 *   GETTER FUNCTION    *
	 ************************/	
	public boolean getMenuResult() {
		return menuResult;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Call super
        super.onCreate(savedInstanceState);        
        
        // Set the default result
        this.menuResult = false;
        
        // Set the content view
        setContentView(R.layout.main_aq2_dialog);
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
        
        // Set custom font
        TextView titleLabel = (TextView) findViewById(R.id.maAQ2Title);
        titleLabel.setTypeface(font);

        // Retrieve button controls from layout
        Button btnNo = (Button) findViewById(R.id.aq2ButtonNo);
        btnNo.setTypeface(font);
        
        // Attach listener to the button
        btnNo.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                reviewAnswer(false);
            }
        });   
        
        // Retrieve button controls from layout
        Button btnOK = (Button) findViewById(R.id.aq2ButtonOK);
        btnOK.setTypeface(font);

        // Attach listener to the button
        btnOK.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                reviewAnswer(true);
            }
        });   
        
        
        // Set the dialog to be cancelable
        this.setCancelable(true);
    } 
    
    
    
    /**
     * The answer is stored before dismiss, so dismiss listeners already see the final value.
     */
    public void reviewAnswer(boolean result) {
    	
    	// Set the result
    	this.menuResult = result;
    	
    	// Dismiss the dialog
    	this.dismiss();
    }


}
