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
 * Single-button notice; OK dismisses, and since it is cancelable, back press cancels.
 */
public class OkDialog extends Dialog implements android.view.View.OnClickListener {

	private String dialogTitle;
	
    public OkDialog(Context context, String title) {
    	// Call super
        super(context, R.style.OKCanceDialogStyle);
        
        this.dialogTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Call super
        super.onCreate(savedInstanceState);
        
        // Set the content view
        setContentView(R.layout.ok_dialog);
      
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
        
        // Set custom font
        TextView label = (TextView) findViewById(R.id.odLabelTitle);
        label.setTypeface(font);
        // Set even when null, unlike OkCancelDialog, so a null title shows empty text instead of
        // the layout's.
        label.setText(this.dialogTitle);
        
        // Retrieve button controls from layout
        Button btnOk = (Button) findViewById(R.id.odButtonOk);
        btnOk.setTypeface(font);
        
        // Attach listener to the button
        btnOk.setOnClickListener(this);
       
        
        // Set the dialog to be cancelable
        this.setCancelable(true);
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.odButtonOk)
		{
			this.dismiss();
		}
	
		
	}

}
