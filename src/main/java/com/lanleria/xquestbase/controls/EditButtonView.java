/*
 * A Button that always shows the edit background drawable: each of its three constructors, whether
 * called from code or by XML inflation, calls init.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class EditButtonView extends Button {

	public EditButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public EditButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public EditButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
		// Runs after super, so this drawable replaces any background given by layout attributes.
		this.setBackgroundResource(R.drawable.edit_button_background);	
	}
}
