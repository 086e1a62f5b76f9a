/*
 * Holds one drawable object placed on the level grid, built from a MapItem's asset data plus a row
 * and column, and serialized with the level while its bitmaps and screen rectangles are transient.
 * The constructor copies the asset fields, clamps the size and then calls init(), which looks up
 * the image by name and loads the bitmap and draw rectangle. LevelSquare.init() calls init() again
 * to rebuild the transient fields. draw() paints only when the item is visible and loaded, adding
 * the disabled-exit icon on top; setExitDisabled(false) and dispose() release that icon.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.quest.MapItem;
import com.lanleria.xquestbase.engine.LevelHelper;

import java.io.Serializable;

/**
 * Itemul reprezinta elemente desenabile pe nivel 
 * (diferite de hero/monster, si, posibil, diferite de tile).
 */
public class LevelItem implements Serializable
{	
	private static final long serialVersionUID = -2511612665502450305L;
	
	public XQConsts.LevelItemTypes itemType;
	public String imagePath;
	/**
	 * Not serialized, so it is null after deserialization until init() runs again.
	 */
	public transient Bitmap bmp;
	public int row;
	public int col;
	public int heightRows;
	public int widthCols;
	public int prizeCardId;
	public int prizeGold;
	public boolean visibleToHeroes;
	public boolean hasBeenSearched;
	public boolean isSpecial;
	/**
	 * When true, draw() overlays the exit_disabled icon on the item's first cell.
	 */
	public boolean exitDisabled;
	
	public transient Rect drawLocation;
	public transient Bitmap exitDisabledBmp;
	public transient Rect exitDrawLocation;

	
	public LevelItem() {}
	
	public LevelItem(MapItem item, int row, int col)
	{
		init(item, row, col);
	}
	
	/**
	 * Any exception, such as a null item or item.Item, is logged and leaves the object partly
	 * filled. Sizes are clamped to at least one cell, so an asset with HRows=0 and WCols=2 becomes
	 * 1x2.
	 */
	private void init(MapItem item, int row, int col)
	{
		try 
		{
			this.itemType = LevelHelper.getItemTypeByAsset(item.Item); 
			this.imagePath = item.Item.Name;
			this.row = row;
			this.col = col;
			this.heightRows = item.Item.HRows;
			this.widthCols = item.Item.WCols;
			this.prizeCardId = item.PrizeCardId;
			this.prizeGold = item.PrizeGold;
			this.isSpecial = item.IsSpecial;
			this.hasBeenSearched = false;
			this.exitDisabled = false;

			if (heightRows <= 0)
				heightRows = 1;
			if (widthCols <= 0)
				widthCols = 1;

			// Walls become visible at once; every other item keeps the default false.
			if (itemType == XQConsts.LevelItemTypes.wall)
				visibleToHeroes = true;
			
			init();
		}
		catch (Exception e)
		{
			Log.e("===" + getClass().getName() + "===", "Error initialising.", e);
		}
	}
	
	/**
	 * Walls never get a bitmap, so draw() never paints them. getIdentifier returns 0 when no
	 * drawable has that name; the bitmap and rectangle are then left untouched (null on a fresh
	 * object) and the item stays undrawn.
	 */
	public void init()
	{		
		try 
		{			
			if (itemType != XQConsts.LevelItemTypes.wall)
			{
				if (imagePath != null && imagePath.length() > 0)
				{
					int drawableId = GameContext.ctx.getResources().getIdentifier(imagePath, "drawable", XQContext.packageName);
					if (drawableId != 0)
					{
						drawLocation = LevelHelper.getItemLocation(itemType, row, col, heightRows, widthCols);
						bmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), drawableId, drawLocation);
					}
				}
		
				// The icon is loaded for every exit, disabled or not, and is placed on the 1x1
				// anchor cell at row/col. It comes from BitmapHelper rather than the cache and is
				// the only bitmap this class recycles.
				if (itemType == XQConsts.LevelItemTypes.exit)
				{
					//desenam exitul tot timpul, dar daca e disabled, desenam si iconita respectiva
					//ii aplicam pozitia pe exit, in cazul in care e pe mai multe randuri sau coloane
					exitDrawLocation = LevelHelper.getItemLocation(itemType, row, col, 1, 1);
					exitDisabledBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.exit_disabled, exitDrawLocation);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("===" + getClass().getName() + "===", "Error initialising.", e);
		}
	}

	public boolean isExitDisabled() {
		return exitDisabled;
	}

	/**
	 * Re-enabling frees the icon, and nothing reloads it except init(). A later
	 * setExitDisabled(true) therefore shows no overlay until init() runs again.
	 */
	public void setExitDisabled(boolean exitDisabled) {
		this.exitDisabled = exitDisabled;
		
		if (!exitDisabled)
			disposeExitBmp();
	}

	public void draw(Canvas canvas, GameCamera camera)
	{
		// The overlay is drawn only inside this block, so an exit whose main image did not load
		// shows no disabled icon either.
		if (visibleToHeroes && bmp != null && drawLocation != null && camera.isVisible(drawLocation))
		{
			canvas.drawBitmap(bmp, null, camera.translateLocation(drawLocation), GameContext.aaPaint);

			if (exitDisabledBmp != null && exitDrawLocation != null && exitDisabled)
				canvas.drawBitmap(exitDisabledBmp, null, camera.translateLocation(exitDrawLocation), GameContext.aaPaint);
		}
	}
	
	/**
	 * Dispose la bmp pentru iconita de disable.
	 */
	public void disposeExitBmp()
	{
		// The finally block clears both fields even if recycle throws, which stops draw() from
		// using a recycled bitmap.
		try
		{
			if (exitDisabledBmp != null)
				exitDisabledBmp.recycle();
		} 
		catch (Exception e) {}
		finally
		{
			exitDisabledBmp = null;
			exitDrawLocation = null;
		}
	}
	
	/**
	 * Dispose la toate resursele put by item.
	 */
	public void dispose()
	{
		// bmp came from GameContext.cache, so it is only dereferenced here, not recycled.
		disposeExitBmp();
		
		bmp = null;
		drawLocation = null;
	}
}//end class
