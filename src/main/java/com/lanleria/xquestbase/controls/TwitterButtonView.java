/*
 * A Button that always shows the Twitter background drawable: each of its three constructors,
 * covering code creation and XML inflation with or without a style, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class TwitterButtonView extends Button {

	public TwitterButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public TwitterButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TwitterButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Running after super means this replaces any background set from XML.
		this.setBackgroundResource(R.drawable.twitter_button_background);	
	}
}
