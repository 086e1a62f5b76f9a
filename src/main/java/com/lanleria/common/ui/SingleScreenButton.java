/*
 * Draws a single on-screen button and turns touches inside it into one action. A pointer going
 * down inside the button is tracked, latches the action into stack and marks it held; lifting that
 * pointer clears the held mark. draw shows the marker bitmap while the action is latched, and
 * notifyInputConsumed clears the latch once the action is no longer held. setSize is called before
 * init, whose bitmaps use its sizes, and setLocation before touches or drawing.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SingleScreenButton implements IActionInput {

	private Bitmap backgroundBitmap;
	private Bitmap markerBitmap;
	private boolean[] stack;
	
	private int widthPx;
	private int heightPx;
	private int leftPx;
	private int topPx;
	private int markerWidthPx;
	private int markerHeightPx;
	private int markerMarginPx;
	
	private final static int STACK_BUTTON = 0;
	
	

	private boolean buttonPressed;
	
	private int pointerId;

	@Override
	public void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache) {
		backgroundBitmap =  bitmapCache.getBitmap(context.getResources(), backgroundImageResourceId, widthPx, heightPx);
		markerBitmap = bitmapCache.getBitmap(context.getResources(), cursorImageResourceId, markerWidthPx, markerHeightPx);
		this.pointerId = -1;
		this.stack = new boolean[1];
	}

	public void setSize(int widthPx, int heightPx){
		this.widthPx = widthPx;
		this.heightPx = heightPx;
		// Width 120 gives a margin of 20 and an 80 by 80 marker, drawn 20 px in from the top-left.
		// The marker height follows the width, so the marker is square.
		this.markerMarginPx = widthPx / 6;
		this.markerWidthPx = widthPx - markerMarginPx * 2;
		this.markerHeightPx = this.markerWidthPx;
	}
	
	public void setLocation(int leftPx, int topPx){
		this.leftPx = leftPx;
		this.topPx = topPx;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, leftPx, topPx, null);
		if (stack[STACK_BUTTON])
			canvas.drawBitmap(markerBitmap, leftPx + markerMarginPx, topPx + markerMarginPx, null);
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
	public boolean onTouch(View view, MotionEvent event) {
		try {
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			// The id of the pointer that went down or up.
			int pointerId = event.getPointerId(event.getActionIndex());
			if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				int pointerIndex = event.findPointerIndex(pointerId);
				if (pointerIndex >= 0) {
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					// The comparisons are strict, so a touch exactly on the button border is
					// ignored.
					if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx) {
						this.pointerId = pointerId;
						stack[STACK_BUTTON] = true;
						buttonPressed = true;						
						return true;
					}
				}
			} else if ((actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) && this.pointerId == pointerId) {
				buttonPressed = false;
				this.pointerId = -1;
				return true;
			}
			} catch	(Exception ex){
				cancelTouch();
			}
		return false;
	}

	@Override
	public void cancelTouch() {
		buttonPressed = false;
		this.pointerId = -1;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void update() {}

	
}
