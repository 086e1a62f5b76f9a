/*
 * A Button that always shows the passcode background drawable: each of its three constructors,
 * covering code creation and XML inflation with or without a style, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class PasscodeButtonView extends Button {

	public PasscodeButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public PasscodeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public PasscodeButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Runs after super, so this drawable replaces any background set from XML.
		this.setBackgroundResource(R.drawable.passcode_button_background);	
	}
}
