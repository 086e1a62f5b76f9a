/*
 * Its methods fall into setup (init with the listening view, two image resource ids and a shared
 * BitmapCache), event intake (onKey, onTouch, cancelTouch), per-frame update and draw, and queries
 * through isAction and notifyInputConsumed.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A single action input (screen button or key), polled once a frame.
 */
public interface IActionInput {
	void init(Context context, View listeningView, int backgroundImageResourceId, int cursorImageResourceId, BitmapCache bitmapCache);
	void notifyInputConsumed();
	boolean isAction(int actionId);
	boolean onKey(View view, int keyCode, KeyEvent event);
	void draw(Canvas canvas);
	void update();
	boolean onTouch(View view, MotionEvent event);
	void cancelTouch();
}
