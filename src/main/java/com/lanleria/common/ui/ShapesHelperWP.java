/*
 * Static helpers that shrink rectangles in place by fixed or percentage margins and trim a Rect to
 * a centred square. The Rectangle percentage form applies the full margin on each side.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class ShapesHelperWP {

	
	public static void addInnerMargin(Rectangle rect, int horizontalMargin, int verticalMargin){
		rect.X += horizontalMargin;
		rect.Y += verticalMargin;
		rect.Width -= horizontalMargin * 2;
		rect.Height -= verticalMargin * 2;
	}
	
	/**
	 * The percentage margin is applied to each side. Width 200 at 10% gives 20 px, so X moves 20
	 * and Width drops by 40.
	 */
	public static void addInnerMarginPct(Rectangle rect, int horizontalMarginPct, int verticalMarginPct){
		int hMarginPx = (int)(rect.Width / 100d * horizontalMarginPct);
		int vMarginPx = (int)(rect.Height / 100d * verticalMarginPct);
		rect.X +=  hMarginPx;
		rect.Y +=  vMarginPx;
		rect.Width -= hMarginPx * 2;
		rect.Height -= vMarginPx * 2;
	}

	/**
	 * Each side moves in by the margin, so the width shrinks by twice the margin.
	 */
	public static void addInnerMargin(Rect rect, int horizontalMargin, int verticalMargin){
		rect.left += horizontalMargin;
		rect.top += verticalMargin;
		rect.right -= horizontalMargin;
		rect.bottom -= verticalMargin;
	}
	
	/**
	 * The percentage is the total margin, halved per side and rounded down. For example, 15 px
	 * trims 7 from each side.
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
	 * Odd differences round down, so 100 by 105 becomes 100 by 101.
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
