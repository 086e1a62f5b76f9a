/*
 * Shows the full-screen banner text for level start, loss or win by fading it in and then holding
 * it. Status moves from ShowingText to TextShown to ShowComplete. update() drives the fade and,
 * for win or loss only, the timeout. handleInput() ends it on a tap once the text is fully shown,
 * so InitLevel ends only by tap. draw() dims the game area, then draws the text.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.lanleria.common.ui.GesturesManager;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.game.GameContext;

import java.util.ArrayList;

public class LevelText 
{
	/**
	 * Fade-in duration, from alpha 0 to 255.
	 */
	private static final int APPEAR_TIME_MS = 1500;
	/**
	 * Hold time after the fade, used only for LevelLost and LevelWon.
	 */
	private static final int SHOW_TIME_MS = 3500;
	
	public static enum LevelTextTypes
	{
		InitLevel,
		LevelLost,
		LevelWon
	}
	
	public static enum LevelTextStatuses
	{
		ShowingText,
		TextShown,
		ShowComplete
	}
	
	private LevelTextTypes textType;
	private LevelTextStatuses status;
	private int currentAlpha;
	private long appearStartTimeMs;
	private long showStartTimeMs;
	private GameText levelText;

	
	public LevelText(LevelTextTypes textType)
	{
		this.textType = textType;
		
		init();
	}
	
	public LevelTextStatuses getStatus()
	{
		return status;
	}

	public LevelTextTypes getTextType()
	{
		return textType;
	}
	
	private void init()
	{
		try
		{
			status = LevelTextStatuses.ShowingText;
			currentAlpha = 0;
			appearStartTimeMs = System.currentTimeMillis();

			// The band is 25% of the screen height, centred vertically, with a 10% horizontal
			// margin. For a height of 800 this gives 200px, from y=300 to y=500.
			int levelTextSize = (int)((float)ScreenManager.gameScreenHeightPx / 100 * 25);
			Rect levelTextLocation = new Rect(0, (ScreenManager.gameScreenHeightPx - levelTextSize) / 2, ScreenManager.gameScreenWidthPx, (ScreenManager.gameScreenHeightPx - levelTextSize) / 2 + levelTextSize);
			ShapesHelper.addInnerMarginPct(levelTextLocation, 10, 0);

			levelText = new GameText(levelTextLocation, Color.YELLOW, getTextResId());
			levelText.setAlpha(currentAlpha);
		}
		catch (Exception e) {}
	}
	
	private int getTextResId()
	{
		switch (textType)
		{
			case LevelWon:
				return R.string.gmLevelWonText;
				
			case LevelLost:
				return R.string.gmLevelLostText;

			case InitLevel:			
				return R.string.gmInitLevelText;
	
			default:
				return R.string.std_unknown;
		}
	}
	
	public void update(long currentTime)
	{
		try
		{
			if (status == LevelTextStatuses.ShowingText)
			{
				// Alpha is taken from the wall clock, not from currentTime. The long multiply
				// happens before the divide, so 750 ms gives 255*750/1500=127.
				currentAlpha = (int)(255 * (System.currentTimeMillis() - appearStartTimeMs) / APPEAR_TIME_MS);
				
				if (currentAlpha >= 255)
				{
					currentAlpha = 255;
					status = LevelTextStatuses.TextShown;
					// The hold timer, unlike the fade, starts from the currentTime argument.
					showStartTimeMs = currentTime;
				}
				
				levelText.setAlpha(currentAlpha);
			}
			else if (status == LevelTextStatuses.TextShown && (textType == LevelTextTypes.LevelLost || textType == LevelTextTypes.LevelWon))
			{
				// The comparison is strict, so the hold ends only after more than 3500 ms.
				if (currentTime - showStartTimeMs > SHOW_TIME_MS)
					status = LevelTextStatuses.ShowComplete;
			}
		}
		catch (Exception e) 
		{
			//if anything happens, treat the text as fully shown
			status = LevelTextStatuses.TextShown;
			showStartTimeMs = currentTime;
		}
	}
	
	/**
	 * Taps are ignored during the fade and after completion; any one tap in the batch completes
	 * the text.
	 */
	public void handleInput(ArrayList<GesturesManager.GestureAction> gestures)
	{
		if (status != LevelTextStatuses.TextShown)
			return;

		for (GesturesManager.GestureAction gesture : gestures)										
		{
			if (gesture.gestureType == GesturesManager.GestureTypes.Tap)
			{									
				status = LevelTextStatuses.ShowComplete;
			}
		}
	}
	
	public void draw(Canvas canvas)
	{
		try
		{
			// Dims the whole game area with opacityPaint before the text goes on top.
			canvas.drawRect(ScreenManager.gameArea, GameContext.opacityPaint);
			
			if (levelText != null)
				levelText.draw(canvas);
		}
		catch (Exception e)
		{}
	}
}
