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
 * Un tile reprezinta o imagine (path, currentroom, etc.)
 */
public class LevelTile implements Serializable 
{
	private static final long serialVersionUID = -8829634016000070952L;
	
	public XQConsts.LevelTileTypes tileType;
	public String imagePath;
	public int row;
	public int col;
	public int heightRows;
	public int widthCols;
	public transient Bitmap bmp;
	
	public boolean hasBeenSearched;
	public boolean hasBeenSearchedTreasures;
	
	/**
	 * Serialized with the tile. Change it through setVisibleToHeroes(), which also touches fogBmp.
	 */
	private boolean visibleToHeroes;

	public transient Rect drawLocation;	
	public transient Bitmap fogBmp;

	
	public LevelTile() {}
	
	public LevelTile(MapItem item, int row, int col)
	{
		init(item, row, col);
	}

	private void init(MapItem item, int row, int col)
	{				
		try 
		{
			this.tileType = LevelHelper.getTileTypeByAsset(item.Tile); 
			this.imagePath = item.Tile.Name;
			this.row = row;
			this.col = col;
			this.heightRows = item.Tile.HRows;
			this.widthCols = item.Tile.WCols;
			this.hasBeenSearched = false;
			this.hasBeenSearchedTreasures = false;
			
			if (heightRows <= 0)
				heightRows = 1;
			if (widthCols <= 0)
				widthCols = 1;
			
			init();
		}
		catch (Exception e)
		{
			Log.e("===" + getClass().getName() + "===", "Error initialising.", e);
		}
	}
	
	public void init()
	{
		try 
		{			
			if (imagePath != null && imagePath.length() > 0)
			{
				int drawableId = GameContext.ctx.getResources().getIdentifier(imagePath, "drawable", XQContext.packageName);
				if (drawableId != 0)
				{
					drawLocation = LevelHelper.getTileLocation(row, col, heightRows, widthCols);
	
					// Tiles other than path and empty get their own uncached bitmap. Path and
					// empty bitmaps come from the shared cache.
					if (tileType != XQConsts.LevelTileTypes.path && tileType != XQConsts.LevelTileTypes.empty)
					{	
						//nu folosim cache pentru tile-urile care nu sunt path sau empty
						bmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), drawableId, drawLocation);
					}
					else
					{	
						//path si empty se iau din cache
						bmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), drawableId, drawLocation);
					}
				}
			}
			
			// Fog is requested even when no image loaded. drawLocation may then be null, and
			// draw() skips the tile.
			fogBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.level_fog, drawLocation);
		}
		catch (Exception e)
		{
			Log.e("===" + getClass().getName() + "===", "Error initialising.", e);
		}
	}
	
	public boolean isVisibleToHeroes()
	{
		return visibleToHeroes;
	}

	public void setVisibleToHeroes(boolean visibleToHeroes)
	{
		this.visibleToHeroes = visibleToHeroes;
		
		if (visibleToHeroes && tileType != XQConsts.LevelTileTypes.empty)
			//disposem fogBmp doar daca avem tile. Altfel, afisam oricum negru.
			fogBmp = null;
	}



	public void draw(Canvas canvas, GameCamera camera)
	{
		if (drawLocation != null && camera.isVisible(drawLocation))
		{
			// The tile goes first so fog is painted on top of it.
			if (bmp != null)
				//Mai intai, desenam tile-ul, sa se vada odata cu efectul fog.
				canvas.drawBitmap(bmp, null, camera.translateLocation(drawLocation), GameContext.aaPaint);
			
			// Empty tiles are fogged whatever their visibility flag.
			if ((!visibleToHeroes || tileType == XQConsts.LevelTileTypes.empty) && fogBmp != null)
				//daca tile-ul curent NU este visibleToHeroes --> desenam fog
				//sau, daca NU avem tile --> desenam fog
				canvas.drawBitmap(fogBmp, null, camera.translateLocation(drawLocation), GameContext.aaPaint);
		}
	}

	/**
	 * Dispose la tot ce tine de tile-ul asta.
	 */
	public void dispose()
	{
		try
		{
			// A null bmp throws here. The exception is swallowed, and the finally block still
			// clears all references.
			bmp.recycle();
		} 
		catch (Exception e) {}
		finally
		{
			bmp = null;
			drawLocation = null;
			fogBmp = null;
		}
	}	
}// end class
