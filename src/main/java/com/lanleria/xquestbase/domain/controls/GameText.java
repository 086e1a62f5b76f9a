/*
 * Lays out and draws a block of text inside a rectangle, using the font loaded from the el.ttf
 * asset. Every constructor and every update that takes a size or area ends in initLocation.
 * initLocation splits the text into lines, picks one shared size (either fixed or shrunk to fit)
 * and stores a baseline point for each line. draw then paints each line at its point. The Direct
 * updates change only the first line's text or position without measuring again, so they rely on
 * the state left by the last initLocation.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.xquestbase.domain.game.GameContext;

public class GameText
{
    /**
     * Height of one line slot, worked out by initLocation from the area height, the line spacing
     * and the line count.
     */
    private int lineHeight;
    private String[] textLines;
    private PointF[] textLocations;
    /**
     * Reused measuring rect; after initLocation it holds the bounds of the last line, which the
     * actual-size getters and updateLocationDirect read.
     */
    private Rect bounds;
    private int textSize;
    
    private String text;
    
    private Rect drawArea;
    /**
     * Horizontal placement that initLocation applies when it computes each line's x; the paint
     * itself always aligns left.
     */
    private Align align;
    private Paint textPaint;
    
    private Typeface textTypeface;
    
    public GameText(Rect location, int color, int textResId)
    {
        this(location, color, textResId, Align.CENTER);
    }
    
    public GameText(Rect location, int color, String text)
    {
        this(location, color, text, Align.CENTER);
    }
    
    public GameText(Rect location, int color, int textResId, Align align)
    {
        this(location, color, GameContext.getString(textResId), align, 0);
    }
    
    public GameText(Rect location, int color, String text, Align align)
    {
        this(location, color, text, align, 0);
    }
    
    /**
     * A fixedTextSize of zero or less makes initLocation shrink the text to fit; every other
     * constructor passes zero.
     */
    public GameText(Rect location, int color, String text, Align align, int fixedTextSize)
    {
        this.text = text;
        drawArea = location;
        this.align = align;
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textTypeface = Typeface.createFromAsset(GameContext.ctx.getAssets(), "el.ttf");
        textPaint.setTypeface(textTypeface);
        
        initLocation(fixedTextSize);
    }
    
    public int getTextSize()
    {
        return textSize;
    }
    
    /**
     * Reports the height of the last measured line, not of the whole block.
     */
    public int getTextActualHeight()
    {
        return bounds != null ? bounds.height() : 0;
    }
    
    public int getTextActualWidth()
    {
        return bounds != null ? bounds.width() : 0;
    }
    
    public Rect getDrawArea()
    {
        return drawArea;
    }
    
    public void updateTextSize(int fixedTextSize)
    {
        updateText(text, fixedTextSize);
    }
    
    public void updateText(String text)
    {
        updateText(text, 0);
    }
    
    public void updateText(String text, int fixedTextSize)
    {
        this.text = text;
        initLocation(fixedTextSize);
    }
    
    /**
     * Swaps the first line's text only; its size and position stay as measured for the old text,
     * and the other lines keep their old text.
     */
    public void updateDirectText(String text)
    {
        try
        {
            if (textLines != null && textLines.length > 0)
                textLines[0] = text;
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Recentres only the first line horizontally in the new area, whatever align is set, using the
     * last measured bounds and the current lineHeight; other lines keep their old points. Any
     * exception is swallowed with drawArea already replaced.
     */
    public void updateLocationDirect(Rect location)
    {
        try
        {
            this.drawArea = location;
            if (textLocations != null && textLocations.length > 0)
            {
                textLocations[0] =
                        new PointF(location.left + (location.width() - bounds.width()) / 2, location.top
                                + bounds.height() + (lineHeight - bounds.height()) / 2);
                
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    public void updateLocation(Rect location)
    {
        updateLocation(location, 0);
    }
    
    public void updateLocation(Rect location, int fixedTextSize)
    {
        this.drawArea = location;
        initLocation(fixedTextSize);
    }
    
    private void initLocation(int fixedTextSize)
    {
        int minTextSize;
        int lineSpacing;
        int maxWidth;
        
        bounds = new Rect();
        
        if (text == null)
            text = "";
        
        textLines = text.split("\\n");
        // Text made only of line breaks splits into nothing, so it is kept as one empty line.
        if (textLines.length == 0)
            textLines = new String[] { "" };
        // The gap is 3% of the area height, truncated; an area 100 high gives 3.
        lineSpacing = (int) (drawArea.height() / 100f * 3);
        
        // //////////// define text size
        if (fixedTextSize > 0)
        {
            textSize = fixedTextSize;
        }
        else
        {
            // Auto-fit starts at 100 and steps down by 2 to a floor of 8; textSize is not reset
            // between lines, so each line starts from the size the previous one ended at and the
            // result is the smallest size any line needs.
            textSize = 100;
            minTextSize = 100;
            
            for (String curLine : textLines)
            {
                // Usable width leaves a 2% margin on each side; for an area 200 wide the margin is
                // 4 and maxWidth is 192.
                maxWidth = (int) (drawArea.width() / 100f * 2);
                maxWidth = drawArea.width() - maxWidth * 2;
                // lineSpacing is reserved above, between and below the lines; for a 100-high area
                // with 2 lines this is (100 - 3*3)/2 = 45.
                lineHeight = (drawArea.height() - lineSpacing * (textLines.length + 1)) / textLines.length;
                
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(curLine, 0, curLine.length(), bounds);
                
                while (textSize > 8 && (bounds.width() > maxWidth || bounds.height() > lineHeight))
                {
                    textSize -= 2;
                    textPaint.setTextSize(textSize);
                    textPaint.getTextBounds(curLine, 0, curLine.length(), bounds);
                }
                
                if (textSize < minTextSize)
                    minTextSize = textSize;
            }
            
            textSize = minTextSize;
        }
        
        textPaint.setTextSize(textSize);
        // end define text size ////////////
        
        // //////////// define text location
        textLocations = new PointF[textLines.length];
        
        // Computed again here because a fixed text size skips the loop that set it.
        lineHeight = (drawArea.height() - lineSpacing * (textLines.length + 1)) / textLines.length;
        int y = 0;
        
        for (int i = 0; i < textLines.length; i++)
        {
            textPaint.getTextBounds(textLines[i], 0, textLines[i].length(), bounds);
            
            int x;
            // Right alignment puts the line's measured right edge on the area's right edge; centre
            // alignment splits the spare width evenly on both sides.
            if (align == Align.LEFT)
                x = drawArea.left;
            else if (align == Align.RIGHT)
                x = drawArea.left + drawArea.width() - bounds.width();
            else
                x = drawArea.left + (drawArea.width() - bounds.width()) / 2;
            
            // The first baseline sits one text height down plus half the spare slot height, which
            // centres it in the first slot; later lines advance only by their own height plus the
            // spacing.
            int h = i == 0 ? (bounds.height() + (lineHeight - bounds.height()) / 2) : bounds.height();
            int lineY = drawArea.top + y + h;
            
            textLocations[i] = new PointF(x, lineY);
            y += h + lineSpacing;
        }
    }
    
    /**
     * Measures each string on its own from size 100 against the full rectangle, with no margin or
     * spacing, and returns the smallest size that fits; an empty array returns 100. Loads the font
     * asset on every call.
     */
    public static int getMinTextSize(Rect drawArea, String[] text)
    {
        int textSize;
        int minTextSize;
        
        Paint textPaint;
        Rect bounds;
        Typeface textTypeface;
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textTypeface = Typeface.createFromAsset(GameContext.ctx.getAssets(), "el.ttf");
        textPaint.setTypeface(textTypeface);
        
        bounds = new Rect();
        
        minTextSize = 100;
        
        for (int i = 0; i < text.length; i++)
        {
            textSize = 100;
            
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text[i], 0, text[i].length(), bounds);
            
            while (textSize > 8 && (bounds.width() > drawArea.width() || bounds.height() > drawArea.height()))
            {
                textSize -= 2;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text[i], 0, text[i].length(), bounds);
            }
            
            if (textSize < minTextSize)
                minTextSize = textSize;
        }
        
        return minTextSize;
    }
    
    public void setAlpha(int alpha)
    {
        if (textPaint != null)
            textPaint.setAlpha(alpha);
    }
    
    /**
     * Exceptions while drawing are swallowed, so a bad state paints nothing instead of throwing.
     */
    public void draw(Canvas gd)
    {
        try
        {
            if (textLines != null)
                for (int i = 0; i < textLines.length; i++)
                    gd.drawText(textLines[i], textLocations[i].x, textLocations[i].y, textPaint);
        }
        catch (Exception ex)
        {
        }
    }
    
    public void dispose()
    {
        textPaint = null;
        textTypeface = null;
    }
}
