/*
 * Setup, event and per-frame methods have the same signatures as IActionInput's; the state is
 * instead read as four separate booleans, one per direction, rather than by an action id.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A four-direction input (screen joypad or keyboard arrows), polled once a frame.
 */
public interface IDirectionBasicInput {
	void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache);
	void notifyInputConsumed();
	boolean isRight();
	boolean isLeft();
	boolean isUp();
	boolean isDown();
	boolean onKey(View view, int keyCode, KeyEvent event);
	void draw(Canvas canvas);
	void update();
	boolean onTouch(View view, MotionEvent event);
	void cancelTouch();
}
