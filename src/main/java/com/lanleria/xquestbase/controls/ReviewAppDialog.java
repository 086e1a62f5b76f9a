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
 * Asks for an app review. All three buttons end by dismiss; only a back press or other cancel ends
 * by cancel.
 */
public class ReviewAppDialog extends Dialog {

	// This variable holds the menu result
	private ReviewAppResults menuResult;
	
    public ReviewAppDialog(Context context) {
    	
    	// Call super
        super(context, R.style.OKCanceDialogStyle);

    }

    
    @Override
    public void onBackPressed() {
    	
    	// Cancel the dialog
    	this.cancel();
    }

    
    // This enum holds the menu result
 	public enum ReviewAppResults {
 		Later,
 		No,
 		Ok
 	}
    
	/************************
	 *   GETTER FUNCTION    *
	 ************************/	
	public ReviewAppResults getMenuResult() {
		return menuResult;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Call super
        super.onCreate(savedInstanceState);        
        
        // Set the default result
        this.menuResult = ReviewAppResults.Later;
        
        // Set the content view
        setContentView(R.layout.main_review_dialog);
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
        
        // Set custom font
        TextView titleLabel = (TextView) findViewById(R.id.mrdLabelTitle);
        titleLabel.setTypeface(font);
        
        // Retrieve button controls from layout
        Button btnNo = (Button) findViewById(R.id.mrdButtonNo);
        btnNo.setTypeface(font);
        
        // Attach listener to the button
        btnNo.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                reviewAnswer(ReviewAppResults.No);
            }
        });   
        
        // Retrieve button controls from layout
        Button btnLater = (Button) findViewById(R.id.mrdButtonLater);
        btnLater.setTypeface(font);

        // Attach listener to the button
        btnLater.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                reviewAnswer(ReviewAppResults.Later);
            }
        });   
        
        // Retrieve button controls from layout
        Button btnOK = (Button) findViewById(R.id.mrdButtonOK);
        btnOK.setTypeface(font);

        // Attach listener to the button
        btnOK.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
            	reviewAnswer(ReviewAppResults.Ok);
            }
        });   
        
        
        // Set the dialog to be cancelable
        this.setCancelable(true);
    } 
    
    
    
    /**
     * The result is stored before dismiss, so dismiss listeners read the chosen value.
     */
    public void reviewAnswer(ReviewAppResults result) {
    	
    	// Set the result
    	this.menuResult = result;
    	
    	// Dismiss the dialog
    	this.dismiss();
    }
}
