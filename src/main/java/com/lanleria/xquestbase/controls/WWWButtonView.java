/*
 * A Button that always shows the web background drawable: each of its three constructors, whether
 * called from code or by XML inflation, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class WWWButtonView extends Button {

	public WWWButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public WWWButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public WWWButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Runs after super, so this drawable replaces any background given by layout attributes.
		this.setBackgroundResource(R.drawable.www_button_background);	
	}
}
