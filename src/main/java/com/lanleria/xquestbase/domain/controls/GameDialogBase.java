/*
 * Gives dialogs a centered, fixed-size area and a fade-in. initDialog centers the area on the game
 * screen and starts the clock. update ramps an alpha value from 0 to 255 over 250 ms. draw covers
 * the game area with a paint whose alpha follows that value, up to 190.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanleria.common.ui.OpacityPaint;
import com.lanleria.xquestbase.common.ScreenManager;

public class GameDialogBase {
	
	public enum DialogStatuses {
		Opening,
		Open
	}

	protected static final int OPENING_TIME_MS = 250;
	protected static final int MAX_BG_OPACITY = 190;
	
	protected OpacityPaint opacityPaint;
	
	protected Rect totalArea;

	protected int currentAlpha;
	protected DialogStatuses dialogStatus;
	
	protected long showStartTimeMs;
	
	public GameDialogBase() {
		initDialog();
	}
	
	protected void initDialog() {
		currentAlpha = 0;
		opacityPaint = new OpacityPaint();
		dialogStatus = DialogStatuses.Opening;
		showStartTimeMs = System.currentTimeMillis();
		int fixedWidth = ScreenManager.gameDialogWidth;
		int fixedHeight = ScreenManager.gameDialogHeight;
		int fixedLeft = (ScreenManager.gameScreenWidthPx - fixedWidth) / 2;
		int fixedRight = fixedLeft + fixedWidth;
		int fixedTop = (ScreenManager.gameScreenHeightPx - fixedHeight) / 2;
		int fixedBottom = fixedTop + fixedHeight;
		
		totalArea = new Rect(fixedLeft, fixedTop, fixedRight, fixedBottom);						
	}
	
	protected void update(long currentMs) {
		if (dialogStatus == DialogStatuses.Opening) {
			// update opacities
			currentAlpha = (int) ((System.currentTimeMillis() - showStartTimeMs) * 255L / OPENING_TIME_MS);
			if (currentAlpha >= 255) {
				currentAlpha = 255;
				dialogStatus = DialogStatuses.Open;
			}
			updateCurrentAlpha();
		}
	}
	
	protected void updateCurrentAlpha() {
		updateCurrentAlpha(true);
	}
	
	protected void updateCurrentAlpha(boolean adjustForeground) {
		try {			
			if (adjustForeground && opacityPaint != null) {
				// set current opacity to overlay paint
				int overlayAlpha = 255 - MAX_BG_OPACITY;
				// Subtracting 65 keeps the backdrop clear until alpha passes 65 and caps it at 190
				// when alpha reaches 255; alpha 127 gives 62.
				opacityPaint.setAlpha(Math.max(0, currentAlpha - overlayAlpha));
			}
		} catch (Exception err) {			
		}
	}
	
	protected void draw(Canvas cv) {
		if (opacityPaint != null) {
			cv.drawRect(ScreenManager.gameArea, opacityPaint);
		}
	}
	
	protected void dispose() {
		opacityPaint = null;
	}

}
