/*
 * Paint preset for the translucent black fill.
 */
package com.lanleria.common.ui;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The dim overlay drawn over the game behind dialogs and texts: translucent black fill.
 */
public class OpacityPaint extends Paint
{
    public static final int DEFAULT_ALPHA = 190;

    public OpacityPaint()
    {
        super();
        setColor(Color.BLACK);
        setStyle(Paint.Style.FILL);
        // Must follow setColor, which replaces the alpha with the colour's own fully opaque value.
        setAlpha(DEFAULT_ALPHA);
    }
}
