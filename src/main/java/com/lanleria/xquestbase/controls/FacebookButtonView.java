/*
 * A Button that always shows the Facebook background drawable: each of its three constructors,
 * covering code creation and XML inflation with or without a style, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class FacebookButtonView extends Button {

	public FacebookButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public FacebookButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public FacebookButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Running after super means this replaces any background set from XML.
		this.setBackgroundResource(R.drawable.facebook_button_background);	
	}
}
