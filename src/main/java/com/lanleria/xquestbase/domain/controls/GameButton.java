/*
 * Draws a text button with a standard and a pressed background bitmap, both loaded for a
 * caller-given rectangle. The constructor reads the label from a string resource and sizes it,
 * either at a fixed size or by shrinking it until it fits. It then works out where the label sits.
 * setPressedState switches the background, label offset and label color that draw uses. dispose
 * recycles both bitmaps, after which draw paints nothing.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.domain.game.GameContext;

public class GameButton {

	private String buttonText;
	private PointF textLocation;
	private PointF textPressedLocation;
	private Paint textPaint;
	private Typeface textTypeface;
	
	private Bitmap backBmp;
	private Bitmap backPressedBmp;
	
	private Rect drawArea;
	
	private Paint buttonPaint;
	
	private boolean pressedState;
	
	private int textSize;
	
	public GameButton(int resId, Rect drawArea) {
		this(resId, drawArea, 0);
	}
	
	public GameButton(int resId, Rect drawArea, int textSize) {
		this.drawArea = drawArea;
		this.buttonPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.backBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
				R.drawable.button_bg_std, drawArea);
		this.backPressedBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
				R.drawable.button_bg_std_pressed, drawArea);
		this.buttonText = GameContext.getString(resId);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Align.LEFT);
		textTypeface = Typeface.createFromAsset(GameContext.ctx.getAssets(), "el.ttf");
		textPaint.setTypeface(textTypeface);
				
		Rect textRect = new Rect();

		// A positive textSize is used as given, even if the label then overflows the area; zero or
		// less runs the fitting loop below.
		if (textSize > 0) {
			this.textSize = textSize;
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(buttonText, 0, buttonText.length(), textRect);			
		} else {
			this.textSize = 100;
			int widthRatio = 20;
			// Margins are 20% of the width and 15% of the height on each side; for a 200 x 80 area
			// the label must fit within 120 x 56.
			int minWidthMargin = (int) (drawArea.width() / 100f * widthRatio);
			int heightRatio = 15;
			int minHeightMargin = (int) (drawArea.height() / 100f * heightRatio);
			
			int textMaxWidth = drawArea.width() - (minWidthMargin * 2);
			int textMaxHeight = drawArea.height() - (minHeightMargin * 2);
			
			textPaint.setTextSize(this.textSize);
			textPaint.getTextBounds(buttonText, 0, buttonText.length(), textRect);
			
			// Shrinks in steps of 2 from 100 and stops at 8 even if the label still does not fit.
			while (this.textSize > 8 && (textRect.width() > textMaxWidth || textRect.height() > textMaxHeight)) {
				this.textSize -= 2;
				textPaint.setTextSize(this.textSize);
				textPaint.getTextBounds(buttonText, 0, buttonText.length(), textRect);
			}
		}

		// Y is a text baseline, so the text height is added to top before centering; for top 0,
		// height 80 and text height 30 it is 0 + 30 + 25 = 55.
		textLocation = new PointF(drawArea.left +	// start X
				(drawArea.width() - textRect.width()) / 2,	// center X 
				drawArea.top + textRect.height() +	// start Y
					(drawArea.height() - textRect.height()) / 2);	// center Y
		// The pressed label is offset 3 px right and 3 px down from the normal one.
		textPressedLocation = new PointF(textLocation.x + 3, textLocation.y + 3);
	}
	
	public void setPressedState(boolean pressed) {
		pressedState = pressed;
		setTextColor(pressed ? Color.YELLOW : Color.WHITE);
	}
	
	/**
	 * Paint.setColor also replaces the paint's alpha, so a fade set through setAlpha is lost after
	 * any color change, including the opaque yellow or white that setPressedState applies.
	 */
	public void setTextColor(int color) {
		if (textPaint != null) {
			textPaint.setColor(color);
		}
	}
	
	public int getTextSize() {
		return textSize;
	}
	
	public void setAlpha(int alpha) {
		if (textPaint != null) {
			textPaint.setAlpha(alpha);
		}
		if (buttonPaint != null) {
			buttonPaint.setAlpha(alpha);
		}
	}
	
	public Rect getDrawArea() {
		return drawArea;
	}
	
	public void draw(Canvas cv) {
		try {
			// Falls back to the normal background when the pressed bitmap is missing, and draws
			// nothing once both bitmaps are gone.
			if (pressedState && backPressedBmp != null) {
				cv.drawBitmap(backPressedBmp, null, drawArea, buttonPaint);		
				cv.drawText(buttonText, textPressedLocation.x, textPressedLocation.y, textPaint);
			} else if (backBmp != null) {
				cv.drawBitmap(backBmp, null, drawArea, buttonPaint);		
				cv.drawText(buttonText, textLocation.x, textLocation.y, textPaint);
			}
		} catch (Exception err) {
		}
	}
	
	public void dispose() {
		try {
			if (backBmp != null) {
				backBmp.recycle();
			}
			if (backPressedBmp != null) {
				backPressedBmp.recycle();
			}
		} catch (Exception err) {
		} finally {
			backBmp = null;
			backPressedBmp = null;
			textPaint = null;
			textTypeface = null;
		}
	}
	
}
