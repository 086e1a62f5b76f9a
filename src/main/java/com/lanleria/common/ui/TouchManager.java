/*
 * Records where a finger last went down inside a given rectangle so that a caller can read the
 * point and then clear it. init stores the area and registers this object as the view's touch
 * listener. onTouch stores a new PointF when a first or additional pointer goes down inside the
 * area. getTouchPoint returns that point until notifyInputConsumed sets it back to null.
 */
package com.lanleria.common.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class TouchManager implements View.OnTouchListener {
    /**
     * Last accepted down position, or null when nothing is pending since the last
     * notifyInputConsumed.
     */
    private PointF touchPoint;
    private RectF listenerArea;

    public PointF getTouchPoint() {
        return touchPoint;
    }

    /**
     * The area uses the listener view's own coordinates, because getX and getY report positions
     * relative to that view. Call this before touches arrive: onTouch reads listenerArea, and a
     * null there would throw and be swallowed by the catch.
     */
    public void init(RectF area, View listenerView) {
        this.listenerArea = area;
        listenerView.setOnTouchListener(this);
    }

    public void notifyInputConsumed() {
        this.touchPoint = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            int action = motionEvent.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;

            // The id of the pointer that went down or up. ACTION_MASK removes its index from the
            // action to form actionCode.
            int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());

            if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                // Maps the id back to an index in this event; a negative result means the pointer
                // is not present, so nothing is recorded.
                int pointerIndex = motionEvent.findPointerIndex(pointerId);
                if (pointerIndex >= 0) {
                    float touchX = motionEvent.getX(pointerIndex);
                    float touchY = motionEvent.getY(pointerIndex);

                    // A down outside the area leaves any earlier point untouched, while a new down
                    // inside replaces a point that was never consumed.
                    if (this.listenerArea.contains(touchX, touchY)) {
                        this.touchPoint = new PointF(touchX, touchY);
                    }
                }
            }
        } catch (Exception ex) {
            // Ignore exceptions at this stage.
        }
        // Returning true marks every event as consumed, moves and ups included, so the view's own
        // touch handling never sees them.
        return true;
    }
}
