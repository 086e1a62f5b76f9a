/*
 * Reads four directions from the keyboard, mapping W, S, A, D and the D-pad arrows to up, down,
 * left and right. onKey latches a direction into stack on key down and tracks whether that key is
 * still held, and the is* getters read the latched values. notifyInputConsumed then clears only
 * the directions whose keys are up, so a press and release that both land between two consumptions
 * are still reported once. Drawing, updating and touch do nothing here.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class KeyBoardJoypad implements IDirectionBasicInput {

	
	/**
	 * Indexes into stack, one per direction.
	 */
	public final static int STACK_RIGHT = 0;
	public final static int STACK_LEFT = 1;
	public final static int STACK_UP = 2;
	public final static int STACK_DOWN = 3;
	
	
	

	/**
	 * Latched direction state read by the getters. It is allocated in init, so init must run
	 * before any other call.
	 */
	private boolean[] stack;
	
	/**
	 * True while the matching key is held and cleared on key up; notifyInputConsumed uses these
	 * flags to decide whether a latched direction survives.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;	
	private boolean rightPressed;
	
	@Override
	public void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache) {
		stack = new boolean[4];
	}

	@Override
	public void notifyInputConsumed() {
		if (!rightPressed)
			stack[STACK_RIGHT] = false;
		if (!leftPressed)
			stack[STACK_LEFT] = false;
		if (!upPressed)
			stack[STACK_UP] = false;
		if (!downPressed)
			stack[STACK_DOWN] = false;
	}
		
	@Override
	public boolean isRight(){
		return stack[STACK_RIGHT];
	}
	
	@Override
	public boolean isLeft(){
		return stack[STACK_LEFT];
	}

	@Override
	public boolean isUp(){
		return stack[STACK_UP];
	}

	@Override
	public boolean isDown(){
		return stack[STACK_DOWN];
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event){
		// Repeated key-down events while a key is held just set the same flags again.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				stack[STACK_UP] = true;
				upPressed = true;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				stack[STACK_DOWN] = true;
				downPressed = true;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				stack[STACK_LEFT] = true;
				leftPressed = true;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				stack[STACK_RIGHT] = true;
				rightPressed = true;
				return true;
			}				
		}
		else if (event.getAction() == KeyEvent.ACTION_UP){
			if (keyCode == KeyEvent.KEYCODE_W|| keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				upPressed = false;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_S|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				downPressed = false;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_A|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				leftPressed = false;
				return true;
			}				
			else if (keyCode == KeyEvent.KEYCODE_D|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				rightPressed = false;
				return true;
			}				
		}
		// Any other key or action is reported as not handled.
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
