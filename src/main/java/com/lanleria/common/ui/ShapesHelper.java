/*
 * Static helpers that shrink rectangles in place by fixed or percentage margins and trim a Rect to
 * a centred square.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class ShapesHelper {

	/**
	 * Each side moves in by the margin. For example, (0,0,100,50) with 10,5 becomes (10,5,80,40).
	 */
	public static void addInnerMargin(Rectangle rect, int horizontalMargin, int verticalMargin){
		rect.X += horizontalMargin;
		rect.Y += verticalMargin;
		rect.Width -= horizontalMargin * 2;
		rect.Height -= verticalMargin * 2;
	}
	
	/**
	 * The percentage gives the total margin, split over both sides. Width 200 at 10% gives 20 px,
	 * so X moves 10 and Width drops by 20.
	 */
	public static void addInnerMarginPct(Rectangle rect, int horizontalMarginPct, int verticalMarginPct){
		int hMarginPx = (int)(rect.Width / 100d * horizontalMarginPct);
		int vMarginPx = (int)(rect.Height / 100d * verticalMarginPct);
		rect.X +=  hMarginPx / 2;
		rect.Y +=  vMarginPx / 2;
		rect.Width -= hMarginPx;
		rect.Height -= vMarginPx;
	}

	public static void addInnerMargin(Rect rect, int horizontalMargin, int verticalMargin){
		rect.left += horizontalMargin;
		rect.top += verticalMargin;
		rect.right -= horizontalMargin;
		rect.bottom -= verticalMargin;
	}
	
	/**
	 * Each side moves by half the margin, rounded down. An odd margin of 15 px trims 7 from each
	 * side, 14 in all.
	 */
	public static void addInnerMarginPct(Rect rect, int horizontalMarginPct, int verticalMarginPct){
		int hMarginPx = (int)(rect.width() / 100d * horizontalMarginPct);
		int vMarginPx = (int)(rect.height() / 100d * verticalMarginPct);
		rect.left +=  hMarginPx / 2;
		rect.top +=  vMarginPx / 2;
		rect.right -= hMarginPx / 2;
		rect.bottom -= vMarginPx / 2;
	}
	
	/**
	 * Trims the longer side equally from both ends, with odd differences rounded down. For
	 * example, 105 by 100 becomes 101 by 100.
	 */
	public static void makeSquare(Rect rect) {
		if (rect.width() > rect.height())
		{
			int diff = (rect.width() - rect.height()) / 2;
			rect.left += diff;
			rect.right -= diff;				
		}
		else if (rect.height() > rect.width())
		{
			int diff = (rect.height() - rect.width()) / 2;
			rect.top += diff;
			rect.bottom -= diff;
		}
	}	
}
