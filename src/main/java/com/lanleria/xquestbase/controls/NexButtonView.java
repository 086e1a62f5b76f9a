/*
 * A Button with state-dependent text colors and its own background that listens to its own touches
 * to lift its text while held. onTouch calls buttonPressed on a down and buttonReleased on up,
 * cancel, or a move outside the view. isTextShifted keeps each press paired with one release, and
 * release restores the top padding saved at press. storedHeight, read during each measure, is the
 * height from the last layout.
 */
package com.lanleria.xquestbase.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lanleria.xquestbase.R;

public class NexButtonView extends Button implements View.OnTouchListener {	  
  
  private boolean isTextShifted = false;
  private int storedHeight;
  private int originalPaddingTop;
	
  
  public NexButtonView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);

	  init();
  }


  public NexButtonView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  
	  init();
  }


  public NexButtonView(Context context) {
	  super(context);
	  
	  init();
  }

  @Override
  protected void onMeasure(int w, int h) {
	  super.onMeasure(w, h);

	  storedHeight = this.getHeight();
  }
  
  private void init(){
	  // States are matched in order and paired by index with the colors below, so
	  // pressed-and-enabled must precede enabled-only, and the empty set last catches every
	  // disabled case.
	  int [][] states = new int [][] {
	    new int [] {android.R.attr.state_enabled, android.R.attr.state_pressed},
	    new int [] {android.R.attr.state_enabled},
	    new int [] {}
	  };

	  int [] colors = new int [] {
	    0xffffff00,
	    0xffffffff,
	    0xff888888
	  };
	  
	  this.setTextColor(new ColorStateList(states, colors));
	  this.setBackgroundResource(R.drawable.nex_button_background);
	  this.setOnTouchListener(this);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Masking strips the pointer-index bits, so only the action kind is compared.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    
    if (!isTextShifted && action == MotionEvent.ACTION_DOWN)
    {
    	buttonPressed();
    }
    else if(isTextShifted && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
    {
    	buttonReleased();
    }
    else if(isTextShifted && action == MotionEvent.ACTION_MOVE)
    {
    	
      Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
      // A move releases only when the touch is outside the bounds and the button no longer reports
      // itself pressed.
      if (!r.contains((int)event.getX(), (int)event.getY()) && !isPressed()) buttonReleased();
    }
    // Returning false lets Button's own handling still run, so clicks and the pressed color keep
    // working.
    return false;
  }

  

protected void buttonReleased() {

	isTextShifted = false;
	
    // Restores the top padding saved by buttonPressed; the other sides are left as they are.
    this.setPadding(this.getPaddingLeft() , originalPaddingTop, this.getPaddingRight(), this.getPaddingBottom());
}

protected void buttonPressed() {
	
	isTextShifted = true;
	
	// Pins the height in pixels before the padding shrinks; skipped while no height has been
	// recorded (0).
	if (storedHeight>0) this.setHeight(storedHeight);
	
	originalPaddingTop = this.getPaddingTop();
	
    // Height 100 with top padding 20 gives new top padding 0, lifting the text 20 pixels; the
    // division is integer.
    this.setPadding(this.getPaddingLeft() , originalPaddingTop - this.getHeight()/5, this.getPaddingRight(), this.getPaddingBottom());
}

}
