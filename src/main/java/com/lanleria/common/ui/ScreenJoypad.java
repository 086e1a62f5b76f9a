/*
 * Draws an on-screen directional pad and turns touches on it into up, down, left and right. The
 * pad is cut into a three by three grid: top and bottom thirds give up and down, left and right
 * thirds give left and right, so corners give two directions and the centre gives none. One
 * pointer is tracked at a time; its down, move and up events set held flags and latch directions
 * into stack, which draw and the getters read. notifyInputConsumed clears latched directions no
 * longer held. setSize is called before init, and setLocation before touches or drawing.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScreenJoypad implements IDirectionBasicInput {

	private Bitmap backgroundBitmap;
	private Bitmap markerBitmap;
	/**
	 * Latched directions, indexed by the STACK_ constants. A direction stays true after release
	 * until notifyInputConsumed runs, so a short touch is still seen once.
	 */
	private boolean[] stack;
	
	private int widthPx;
	private int heightPx;
	private int leftPx;
	private int topPx;
	private int markerWidthPx;
	private int markerHeightPx;
	private int markerMarginPx;
	
	public final static int STACK_RIGHT = 0;
	public final static int STACK_LEFT = 1;
	public final static int STACK_UP = 2;
	public final static int STACK_DOWN = 3;
	
	

	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;	
	private boolean rightPressed;
	
	/**
	 * Id of the pointer that pressed the pad, or -1 when none is tracked. A later pointer landing
	 * on the pad replaces it.
	 */
	private int pointerId;

	@Override
	public void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache) {
		// Bitmaps are requested at the sizes stored by setSize, so setSize must be called first.
		backgroundBitmap =  bitmapCache.getBitmap(context.getResources(), backgroundImageResourceId, widthPx, heightPx);
		markerBitmap = bitmapCache.getBitmap(context.getResources(), cursorImageResourceId, markerWidthPx, markerHeightPx);
		this.pointerId = -1;
		this.stack = new boolean[4];
	}

	public void setSize(int widthPx, int heightPx){
		this.widthPx = widthPx;
		this.heightPx = heightPx;
		this.markerMarginPx = 4;
		// The marker is a square a third of the pad width less a margin on both sides. For
		// example, width 150 gives 50 - 8 = 42 px.
		this.markerWidthPx = widthPx / 3 - markerMarginPx * 2;
		this.markerHeightPx = this.markerWidthPx;
	}
	
	public void setLocation(int leftPx, int topPx){
		this.leftPx = leftPx;
		this.topPx = topPx;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, leftPx, topPx, null);
		// Each marker sits at the middle of the pressed edge, inset by the margin. With left 0,
		// width 150 and marker 42, the up marker is drawn at x 75 - 21 = 54, y 4. Up is drawn over
		// down, and left over right, when both are latched.
		if (stack[STACK_UP])
			canvas.drawBitmap(markerBitmap, leftPx + widthPx / 2 - markerWidthPx / 2, topPx + markerMarginPx, null);
		else if (stack[STACK_DOWN])
			canvas.drawBitmap(markerBitmap, leftPx + widthPx / 2 - markerWidthPx / 2, topPx + heightPx - markerHeightPx - markerMarginPx, null);
		if (stack[STACK_LEFT])
			canvas.drawBitmap(markerBitmap, leftPx + markerMarginPx, topPx + heightPx / 2 - markerHeightPx / 2, null);
		else if (stack[STACK_RIGHT])
			canvas.drawBitmap(markerBitmap, leftPx + widthPx - markerWidthPx - markerMarginPx, topPx + heightPx / 2 - markerHeightPx / 2, null);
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
	public void update() {}	

	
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
	public boolean onTouch(View view, MotionEvent event) {
		try {
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			int pointerId;
			// A move carries no pointer index, so it is checked for the tracked pointer. Other
			// events give the id of the pointer that went down or up.
			if (actionCode == MotionEvent.ACTION_MOVE)
				pointerId = this.pointerId;
			else
				pointerId = event.getPointerId(event.getActionIndex());
			if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				int pointerIndex = event.findPointerIndex(pointerId);
				if (pointerIndex >= 0) {
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					// The comparisons are strict, so a touch exactly on the pad border is ignored.
					if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx) {
						this.pointerId = pointerId;
						// Thirds use integer division. Height 100 gives up below top+33 and down
						// above top+66 (33 * 2); the band between gives no vertical direction.
						if (y < topPx + heightPx / 3) {
							stack[STACK_UP] = true;
							upPressed = true;
						} else if (y > topPx + heightPx / 3 * 2) {
							stack[STACK_DOWN] = true;
							downPressed = true;
						}
						if (x < leftPx + widthPx / 3) {
							stack[STACK_LEFT] = true;
							leftPressed = true;
						} else if (x > leftPx + widthPx / 3 * 2) {
							stack[STACK_RIGHT] = true;
							rightPressed = true;
						}
						return true;
					}
				}
			} else if ((actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) && this.pointerId == pointerId) {
				rightPressed = false;
				leftPressed = false;
				downPressed = false;
				upPressed = false;
				this.pointerId = -1;
				return true;
			} else if (actionCode == MotionEvent.ACTION_MOVE && this.pointerId == pointerId) {
				int pointerIndex = event.findPointerIndex(pointerId);
				if (pointerIndex >= 0) {
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					if (x > leftPx && x < leftPx + widthPx && y > topPx && y < topPx + heightPx) {
						// Moves inside the centre cell, or outside the pad, change nothing and
						// return false. The last held directions stay held until the pointer
						// leaves the centre or lifts.
						if (y < topPx + heightPx / 3 || y > topPx + heightPx / 3 * 2 || x < leftPx + widthPx / 3 || x > leftPx + widthPx / 3 * 2) {
							// Unlike a down event, each direction not under the pointer has its
							// held flag cleared. Sliding from the top third to the left third
							// releases up and holds left.
							if (y < topPx + heightPx / 3) {
								stack[STACK_UP] = true;
								upPressed = true;
							} else
								upPressed = false;
							if (y > topPx + heightPx / 3 * 2) {
								stack[STACK_DOWN] = true;
								downPressed = true;
							} else
								downPressed = false;
							if (x < leftPx + widthPx / 3) {
								stack[STACK_LEFT] = true;
								leftPressed = true;
							} else
								leftPressed = false;
							if (x > leftPx + widthPx / 3 * 2) {
								stack[STACK_RIGHT] = true;
								rightPressed = true;
							} else
								rightPressed = false;
							return true;
						}
					}
				}
			}
			} catch	(Exception ex){
				cancelTouch();
			}
		return false;
	}

	@Override
	public void cancelTouch() {
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
		this.pointerId = -1;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	
}
