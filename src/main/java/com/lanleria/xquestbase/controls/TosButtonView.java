/*
 * A Button that always shows the terms background drawable: each of its three constructors,
 * whether called from code or by XML inflation, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class TosButtonView extends Button {

	public TosButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public TosButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TosButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Runs after super, so this drawable replaces any background given by layout attributes.
		this.setBackgroundResource(R.drawable.tos_button_background);	
	}
}
