/*
 * Animates a gold amount as yellow text that rises above an area and fades out. The caller feeds
 * update a running time, which sets the alpha and the upward offset that draw uses, and polls
 * isComplete to know when to stop.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.xquestbase.domain.game.GameContext;

public class GoldEffect
{
    /**
     * Full animation length; update marks the effect complete once this much time has passed since
     * the first update.
     */
    private static final float TOTAL_TIME_MS = 1800;
    private static final int MIN_SHOW_TIME_MS = 600;
    
    private int quantity;
    
    private int maxOffset;
    
    private long showStartTimeMs;
    private boolean complete;
    
    private int currentAlpha;
    private int yOffset;
    
    private Paint textPaint;
    private Typeface textTypeface;
    
    public boolean isComplete()
    {
        return complete;
    }
    
    public GoldEffect(int quantity, int areaHeight)
    {
        this.quantity = quantity;
        // The text can rise at most a third of areaHeight; an areaHeight of 90 gives 30.
        this.maxOffset = areaHeight / 3;
        
        init();
    }
    
    private void init()
    {
        currentAlpha = 255;
        
        textPaint = new Paint();
        textPaint.setAlpha(currentAlpha);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
        textPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
        textTypeface = Typeface.createFromAsset(GameContext.ctx.getAssets(), "el.ttf");
        textPaint.setTypeface(textTypeface);
    }
    
    public void update(long time)
    {
        if (!complete)
        {
            // A stored start of 0 counts as not started, so the first update only records the
            // time.
            if (showStartTimeMs == 0)
                showStartTimeMs = time;
            else
            {
                long diff = time - showStartTimeMs;
                
                if (diff < TOTAL_TIME_MS)
                {
                    if (diff > MIN_SHOW_TIME_MS)
                    {
                        // Fades linearly over 1000 after the hold period. At diff 1100 the alpha
                        // is 255 - 127 = 128. It would reach zero at 1600 and is held at 1 until
                        // the end.
                        currentAlpha = 255 - (int) ((diff - MIN_SHOW_TIME_MS) / 1000.0 * (255));
                        if (currentAlpha <= 0)
                            currentAlpha = 1;
                        
                        textPaint.setAlpha(currentAlpha);
                    }
                    
                    // Rises in proportion to elapsed time: a maxOffset of 30 at diff 900 gives 15.
                    yOffset = (int) (maxOffset * diff / TOTAL_TIME_MS);
                }
                else
                    complete = true;
            }
        }
    }
    
    public void draw(Canvas gd, Rect drawArea)
    {
        try
        {
            if (drawArea == null || textPaint == null)
                return;
            
            // The baseline is centred on the area and placed yOffset above its top.
            gd.drawText("" + quantity, drawArea.centerX(), drawArea.top - yOffset, textPaint);
        }
        catch (Exception ex)
        {
        }
    }
    
    public void dispose()
    {
        textTypeface = null;
        textPaint = null;
    }
}
