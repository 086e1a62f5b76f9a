/*
 * Turns raw touch events into a queue of tap, scroll and scroll-complete records. onTouch passes
 * each event to an Android GestureDetector, whose callbacks on this same object append
 * GestureAction entries to one shared list. onTouch itself adds the scroll-complete entry when a
 * finger lifts after scrolling. A caller reads the list through getGestures, may trim extra taps
 * with ensureSingleTap, and then calls notifyInputConsumed to empty it before the next round.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

public class GesturesManager implements GestureDetector.OnGestureListener {
	private GestureDetector detector;
	private ArrayList<GestureAction> gestures;
	/**
	 * Set by onScroll and cleared on the next ACTION_UP, so one ScrollComplete is queued when the
	 * scrolling finger lifts.
	 */
	private boolean scrollStarted;
	
	
	public enum GestureTypes { Tap, Scroll, ScrollComplete, }
	
	public GesturesManager(Context context){
		detector = new GestureDetector(context, this);
		gestures = new ArrayList<GestureAction>();
	}
	
	public ArrayList<GestureAction> getGestures(){
		return gestures;
	}
	
	/**
	 * Walks from the end so the newest Tap is kept and every earlier Tap is removed. Going
	 * backwards also keeps the indexes still to visit valid after a removal. Example: [Tap a,
	 * Scroll, Tap b] becomes [Scroll, Tap b].
	 */
	public void ensureSingleTap(){
		boolean first = false;
		for(int i=gestures.size()-1; i>=0; i--){
			if (gestures.get(i).gestureType == GestureTypes.Tap) {
				if (first) gestures.remove(i); else first = true;
			}
		}
	}
	
	public void notifyInputConsumed(){
		gestures.clear();
	}
	
	public boolean onTouch(MotionEvent e){
		try {
			// Checked before the detector sees the event, so ScrollComplete is queued ahead of
			// anything the detector adds for this same ACTION_UP.
			if (scrollStarted && (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				scrollStarted = false;
				gestures.add(new GestureAction(GestureTypes.ScrollComplete, e));
			}
			return detector.onTouchEvent(e); 
		} catch (Exception e1) {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {return true;}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {return false;}
	

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// event1 is the down event that began the scroll and event2 is the current move. The
		// distances are those GestureDetector reports since its previous scroll callback.
		scrollStarted = true;
		gestures.add(new GestureAction(GestureTypes.Scroll, e1, e2, distanceX, distanceY));
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		gestures.add(new GestureAction(GestureTypes.Tap, e));
		return true;
	}
	
	
	/**
	 * Fields not set by the chosen constructor keep their defaults. A Tap or ScrollComplete
	 * carries only event1, with event2 null and all distances and velocities 0.
	 */
	public class GestureAction{
		public GestureAction(GestureTypes gestureType, MotionEvent event1) {
			this.gestureType = gestureType;
			this.event1 = event1;
		}
		public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2) {
			this.gestureType = gestureType;
			this.event1 = event1;
			this.event2 = event2;
		}
		public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			this.gestureType = gestureType;
			this.event1 = event1;
			this.event2 = event2;
			this.distanceX = distanceX;
			this.distanceY = distanceY;
		}
		public GestureAction(GestureTypes gestureType, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY, float velocityX, float velocityY) {
			this.gestureType = gestureType;
			this.event1 = event1;
			this.event2 = event2;
			this.distanceX = distanceX;
			this.distanceY = distanceY;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
		}
		public GestureTypes gestureType;
		public MotionEvent event1;
		public MotionEvent event2;
		public float velocityX;
		public float velocityY;
		public float distanceX;
		public float distanceY;
	}
}
