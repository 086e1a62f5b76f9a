/*
 * Shows a two-line notice strip across the top of the screen that expires five seconds after it is
 * built. The constructor records the start time and prepares the background and a white paint
 * using an asset font. update() only sets IsDisposed once the time is up and frees nothing. draw()
 * stretches the background over a 60px strip and writes one line per message.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.game.GameContext;

public class NotificationInfo 
{
	/**
	 * Lifetime, counted from construction.
	 */
	private static final int NOTIFICATION_LENGTH_MS = 5000;
	
	/** One line each, since drawText keeps to one line. */
	private String[] messageLines;
	private long startTimeMs;
	/**
	 * Set only by update() on expiry; dispose() does not set it.
	 */
	public boolean IsDisposed;	

	private Bitmap backgroundBmp;	
	private Paint textPaint;
	private PointF textPosition;
	private Rect location;
	
	public NotificationInfo(String message1, String message2)
	{
		messageLines = new String[] { message1, message2 };
		
		startTimeMs = System.currentTimeMillis();		
		// The height is a fixed 60px whatever the screen density.
		location = new Rect(0, 0, ScreenManager.totalScreenWidthPx, 60);  
		textPosition = new PointF(5, 5);

		backgroundBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.notificationbg);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The typeface is loaded from the asset on every construction.
		textPaint.setTypeface(Typeface.createFromAsset(GameContext.ctx.getAssets(), "el.ttf"));
	}
	
	public void update(long currentTimeMillis)
	{
		if (IsDisposed)
			return;

		// The comparison is strict, so the first update more than 5000 ms after start sets the
		// flag.
		if (currentTimeMillis - startTimeMs > NOTIFICATION_LENGTH_MS)
			IsDisposed = true;
	}
	
	public void draw(Canvas canvas)
	{
		try
		{
			if (backgroundBmp != null && textPaint != null)
			{
				// Baseline i sits at 5 - ascent + i*spacing. With ascent -20 and spacing 28 the
				// two lines land at y=25 and y=53.
				canvas.drawBitmap(backgroundBmp, null, location, textPaint);
				// textPosition is the top of the text, and the first baseline sits one ascent below it.
				for (int i = 0; i < messageLines.length; i++)
					canvas.drawText(messageLines[i], textPosition.x, textPosition.y - textPaint.ascent() + i * textPaint.getFontSpacing(), textPaint);
			}
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * After this, draw() paints nothing, because its null check fails.
	 */
	public void dispose()
	{
		backgroundBmp = null;
		textPaint = null;
	}
}
