/*
 * A Button subclass whose three constructors each call init, which does nothing, so the view looks
 * and acts like a plain Button under its own type name.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TopAppsButtonView extends Button {

	public TopAppsButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public TopAppsButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TopAppsButtonView(Context context) {
		super(context);
		
		init();
	}

	private void init()
	{
	}
	
}
