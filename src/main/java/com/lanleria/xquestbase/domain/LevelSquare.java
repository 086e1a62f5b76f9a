/*
 * One cell of the level grid: it holds an optional tile, item and character, plus the highlight
 * bitmaps drawn when the cell is marked. The constructor stores the type and position and then
 * calls init(). After deserialization the transient rectangles and bitmaps are null, and init()
 * rebuilds them and re-initialises the tile and item. draw() paints only the highlight, since tile
 * and item have their own draw(). dispose() releases the children and drops every reference.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.LevelHelper;

import java.io.Serializable;

/**
 * un patrat de pe harta... in fapt, celula
 */
public class LevelSquare implements Serializable 
{
	private static final long serialVersionUID = 968550733311475919L;

	public static enum SquareTypes
	{
		Normal,
		Separator
	}
	
	public SquareTypes squareType;
	public int row;
	public int col;
	public LevelTile tile;
	public LevelItem item;
	/**
	 * Transient, so the character is null after deserialization.
	 */
	public transient LevelCharacter character;
	public boolean visibleToHeroes;
	public boolean isHighlighted;
	
	public transient Rect location;
	public transient Rect highlightLocation;
	public transient Bitmap highlightBmp;
	public transient Bitmap searchHighlightBmp;
	public transient Bitmap disarmHighlightBmp;
	
	public LevelSquare() {}
	
	public LevelSquare(SquareTypes squareType, int row, int col)
	{
		this.squareType = squareType;
		this.row = row;
		this.col = col;			

		init();						
	}
	
	/**
	 * Two separate try blocks let the tile and item be re-initialised even if loading the
	 * highlight bitmaps fails. Failures in either block are swallowed without logging.
	 */
	public void init()
	{
		try
		{
			location = LevelHelper.getSquareLocation(row, col);
			
			// The rectangle is copied so the 5% inset on each axis does not shrink location
			// itself.
			highlightLocation = new Rect(location);
			ShapesHelper.addInnerMarginPct(highlightLocation, 5, 5);
			highlightBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.move_highlight, highlightLocation);
			searchHighlightBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.search_highlight, highlightLocation);
			disarmHighlightBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.disarm_highlight, highlightLocation);
		}
		catch (Exception e)
		{}

		try 
		{
			if (tile != null)			
				tile.init();
			
			if (item != null)
				item.init();

		} catch (Exception e) {}
	}

	public void draw(Canvas canvas, GameCamera camera)
	{
		// Picks one of three highlights. A visible, unsearched, non-exit item gets
		// disarm_highlight if it is a trap and search_highlight otherwise; every other highlighted
		// cell gets move_highlight.
		if (isHighlighted && highlightBmp != null && highlightLocation != null && camera.isVisible(highlightLocation))
		{
			if (item != null && !item.hasBeenSearched && item.visibleToHeroes && item.itemType != XQConsts.LevelItemTypes.exit && searchHighlightBmp != null && disarmHighlightBmp != null)
			{
				if (LevelHelper.isItemTrap(item))
					canvas.drawBitmap(disarmHighlightBmp, null, camera.translateLocation(highlightLocation), GameContext.aaPaint);
				else
					canvas.drawBitmap(searchHighlightBmp, null, camera.translateLocation(highlightLocation), GameContext.aaPaint);
			}
			else
				canvas.drawBitmap(highlightBmp, null, camera.translateLocation(highlightLocation), GameContext.aaPaint);
		}
	}
	
	/**
	 * Each child is disposed in its own try, so one failure does not skip the rest. The rectangles
	 * are kept.
	 */
	public void dispose()
	{
		try { if (tile != null) tile.dispose();	} catch (Exception e) {}
		try { if (item != null) item.dispose(); } catch (Exception e) {}
		try { if (character != null) character.dispose(); } catch (Exception e) {}
		
		tile = null;
		item = null;
		character = null;
		highlightBmp = null;
		searchHighlightBmp = null;
		disarmHighlightBmp = null;
	}
}
