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
 * Confirm dialog: OK ends by dismiss, Cancel by cancel, so callers tell them apart with an
 * OnCancelListener.
 */
public class OkCancelDialog extends Dialog implements android.view.View.OnClickListener {

	private String dialogTitle;
	private boolean backSameConfirm;
	
	
    public OkCancelDialog(Context context, String title, boolean pressingBackSameAsConfirm) {
    	// Call super
        super(context, R.style.OKCanceDialogStyle);
        
        this.dialogTitle = title;
        this.backSameConfirm = pressingBackSameAsConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Call super
        super.onCreate(savedInstanceState);
        
        // Set the content view
        setContentView(R.layout.okcancel_dialog);
      
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
        
        // Set custom font
        TextView label = (TextView) findViewById(R.id.cdLabelTitle);
        label.setTypeface(font);
        
        // A null title keeps the text from the layout.
        if (this.dialogTitle != null)
        {
        	label.setText(this.dialogTitle);
        }
        
        // Retrieve button controls from layout
        Button btnOk = (Button) findViewById(R.id.cdButtonOk);
        btnOk.setTypeface(font);
        
        // Attach listener to the button
        btnOk.setOnClickListener(this);
       
        // Retrieve button controls from layout
        Button btnCancel = (Button) findViewById(R.id.cdButtonCancel);
        btnCancel.setTypeface(font);
        
        // Attach listener to the button
        btnCancel.setOnClickListener(this);
        
        // Set the dialog to be not cancelable
        this.setCancelable(false);
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cdButtonOk)
		{
			this.dismiss();
		}
		else if (v.getId() == R.id.cdButtonCancel)
		{
			this.cancel();
		}
		
	}
    @Override
    public void onBackPressed() {
    	// With backSameConfirm set, back acts like OK and no cancel listener fires.
    	if (this.backSameConfirm)
    	{
    		this.dismiss();
    	}
    	else
    	{
	    	// Cancel the dialog
	    	this.cancel();
    	}
    }
}
