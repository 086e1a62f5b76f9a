/*
 * Reports one action button driven by Enter or the D-pad centre key. A key down latches the action
 * and marks it held, and a key up clears the held mark. notifyInputConsumed clears the latch only
 * once the key is up, so a quick press between two consumptions is still seen once. Drawing,
 * updating and touch do nothing here.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SingleKeyBoardButton implements IActionInput {

	
	private final static int STACK_BUTTON = 0;
	
	
	
	/**
	 * Holds one slot and is allocated in init, which must run first.
	 */
	private boolean[] stack;
	
	private boolean buttonPressed;
	
	@Override
	public void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache) {
		stack = new boolean[1];
	}

	@Override
	public void notifyInputConsumed() {
		if (!buttonPressed)
			stack[STACK_BUTTON] = false;
	}
		
	@Override
	public boolean isAction(int actionId){
		return stack[actionId];
	}
		
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (keyCode == KeyEvent.KEYCODE_ENTER|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				stack[STACK_BUTTON] = true;
				buttonPressed = true;
				return true;
			}				
		}
		else if (event.getAction() == KeyEvent.ACTION_UP){
			if (keyCode == KeyEvent.KEYCODE_ENTER|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				buttonPressed = false;
				return true;
			}				
		}
		return false;
	}


	@Override
	public void draw(Canvas canvas) {}

	@Override
	public void update() {}

	@Override
	public boolean onTouch(View view, MotionEvent event) {return false;}

	@Override
	public void cancelTouch() {}

}
