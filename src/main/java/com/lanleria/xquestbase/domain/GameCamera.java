/*
 * Tracks which map point sits at the centre of the game's drawing area and converts map rectangles
 * to screen positions for drawing and hit tests. Scroll gestures move that centre directly,
 * jumpToCharacter centres at once, and moveToCharacter sets a target that update approaches over
 * successive frames. Each path clamps the centre between half the visible size and maxLocation, so
 * updateMaxLocation must run before any clamping. Map rows and columns are half-tile units and are
 * halved before multiplying by the tile size.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Point;
import android.graphics.Rect;

import com.lanleria.common.ui.GesturesManager;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQContext;

import java.util.ArrayList;

public class GameCamera
{
	//duration in ms of a camera movement towards its target
	private final static int MOVEMENT_TIME_MS = 360;
	
	/**
	 * Target centre for an animated move; null once reached.
	 */
	public Point movingToLocation;
	/**
	 * The top left corner of this game camera's "painting area" from the origin of the device screen (which is 0,0)
	 */
	public int visibleX;
	public int visibleY;
	
	/**
	 * The width of this game camera's "painting area"
	 */
	public int visibleWidth;
	/**
	 * The height of this game camera's "painting area"
	 */
	public int visibleHeight;	
	
	/**
	 * Map point drawn at visibleX + visibleWidth / 2, visibleY + visibleHeight / 2.
	 */
	public Point currentLocation;
	public int firstTileX;
	public int firstTileY;
	public int lastTileX;
	public int lastTileY;
	/**
	 * Largest allowed centre; never below half the visible size.
	 */
	public Point maxLocation;
	
	/**
	 * Range of mapScrollSpeed; the default 7 gives a scroll factor of 1.
	 */
	public static final int MAX_MAP_SCROLL_SETTING = 15;
	public static final int DEFAULT_MAP_SCROLL_SETTING = 7;
	
	//character
	private boolean followCharacter;
	/**
	 * 0 means no frame time recorded, so update only stores the time and the first frame of a move
	 * does not step.
	 */
	private long lastMovingTimeMs;
	
	public GameCamera()
	{
		super();
		this.visibleX = ScreenManager.cameraX;
		this.visibleY = ScreenManager.cameraY;
		this.visibleWidth = ScreenManager.cameraWidth;
		this.visibleHeight = ScreenManager.cameraHeight;
		// Puts the map's top-left corner at the drawing area's top-left corner.
		this.currentLocation = new Point(this.visibleWidth / 2, this.visibleHeight / 2);
	}
	
	/**
	 * Updates the maximum location visible by this camera
	 * rows &amp; columns are half-tile number - as in file
	 */
	public void updateMaxLocation(int rows, int cols)
	{
		// Example: cols 20 and tile 64 give 10 * 64 + 64 = 704; subtracting half the width gives
		// the largest centre. An odd count drops the last half-tile.
		int maxX = cols / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx;		
		int maxY = rows / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx;		
		
		maxX -= this.visibleWidth / 2;
		maxY -= this.visibleHeight / 2;
		
		this.maxLocation = new Point(maxX, maxY);
		// A map smaller than the view is pinned so its top-left edge stays aligned.
		if (this.maxLocation.x < this.visibleWidth / 2)
			this.maxLocation.x = this.visibleWidth / 2;
		if (this.maxLocation.y < this.visibleHeight / 2)
			this.maxLocation.y = this.visibleHeight / 2;

	}
	
	/**
	 * Check camera bounds and set to maximum location if over bounds
	 */
	private void checkBounds()
	{
		// Needs maxLocation set whenever the centre is non-null.
		if (this.currentLocation != null)
		{
			//check for bounds
			if (this.currentLocation.x < this.visibleWidth / 2)
				this.currentLocation.x = this.visibleWidth / 2;
			else if (this.currentLocation.x > this.maxLocation.x)
				this.currentLocation.x = this.maxLocation.x;
			
			if (this.currentLocation.y < this.visibleHeight / 2)
				this.currentLocation.y = this.visibleHeight / 2;
			else if (this.currentLocation.y > this.maxLocation.y)
				this.currentLocation.y = this.maxLocation.y;
		}
	}
	
	/**
	 * Check if rectangle is visible by this camera by using its location
	 */
	public boolean isVisible(Rect rect)
	{
		boolean isVisible = false;
		if (rect != null)
		{
			Rect newRect = this.translateLocation(rect);
			
			// True when any part overlaps the game screen from 0,0 to its pixel size; a rect only
			// touching an edge is not visible.
			isVisible = (newRect.right > 0 && newRect.bottom > 0 && newRect.top < ScreenManager.gameScreenHeightPx && newRect.left < ScreenManager.gameScreenWidthPx);
				
		}
		
		return isVisible;		
	}
	
	/**
	 * Translate the given location with the location of this camera
	 */
	public Rect translateLocation(Rect rect)
	{		
		if (this.currentLocation != null)
		{
			Rect newRect = new Rect();
			// Example: centre x 500, width 400, visibleX 10: map x 500 maps to 500 - 500 + 200 +
			// 10 = 210, the middle of the drawing area.
			newRect.left = rect.left - this.currentLocation.x + this.visibleWidth / 2 + this.visibleX;			
			newRect.right = rect.right - this.currentLocation.x + this.visibleWidth / 2 + this.visibleX;
			newRect.top = rect.top - this.currentLocation.y + this.visibleHeight / 2 + this.visibleY;
			newRect.bottom = rect.bottom - this.currentLocation.y + this.visibleHeight / 2 + this.visibleY;				
			return newRect;
		}
		
		// With no centre the same rect object is returned, untranslated.
		return rect;
	}
	
	/**
	 * Handle scroll gesture
	 */
	public boolean handleInput(ArrayList<GesturesManager.GestureAction> actions)
	{
		boolean handled = false;
		for (GesturesManager.GestureAction action : actions)
		{
			if (action.gestureType == GesturesManager.GestureTypes.Scroll)
			{
				// Distances are scaled by the speed setting and truncated toward zero.
				int moveX = (int)(action.distanceX * getScrollFactor());
				int moveY = (int)(action.distanceY * getScrollFactor());
				
				if (this.currentLocation  != null)
				{
					this.currentLocation.x += moveX;
					this.currentLocation.y += moveY;
				}
				
				// Clamped after each scroll, so the view never leaves the map.
				checkBounds();
				
				// A manual scroll cancels any animated move toward a character.
				this.followCharacter = false;
				handled = true;
			}
		}
		
		return handled;
	}
	
	private float getScrollFactor()
	{
		// Settings 0 to 15 map to 0.3 to 1.8 in steps of 0.1; 7 and any value outside the cases
		// give 1.
		switch(XQContext.settings.gameOptions.mapScrollSpeed)
		{			
			case 0:
				return 0.3f;			
			case 1:
				return 0.4f;			
			case 2:
				return 0.5f;			
			case 3:
				return 0.6f;			
			case 4:
				return 0.7f;			
			case 5:
				return 0.8f;			
			case 6:
				return 0.9f;			
			case 8:
				return 1.1f;			
			case 9:
				return 1.2f;			
			case 10:
				return 1.3f;			
			case 11:
				return 1.4f;			
			case 12:
				return 1.5f;			
			case 13:
				return 1.6f;			
			case 14:
				return 1.7f;			
			case 15:
				return 1.8f;			
			case DEFAULT_MAP_SCROLL_SETTING:
			default:
				return 1;
		}
	}
	
	public Rect getRect()
	{
		return new Rect(this.visibleX, this.visibleY, this.visibleX + this.visibleWidth, this.visibleY + this.visibleHeight);
	}
	
	public boolean contains(int x, int y)
	{
		// x and y are screen coordinates, tested against the drawing area.
		return getRect().contains(x, y);
	}
	
	public boolean checkContains(Rect rect, int x, int y)
	{
		// Hit-tests a map rect against screen coordinates.
		Rect translatedRect = translateLocation(rect);
		return translatedRect.contains(x, y);
	}	
	
	

	private void centerOnExactLocation(int x, int y)
	{
		this.currentLocation = new Point(x, y);
		checkBounds();
	}	
	
	public void jumpToCharacter(LevelCharacter c)
	{
		// Centre of the tile holding the character: col 5 with tile 64 gives 2 * 64 + 32 = 160.
		int newX = c.col / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx / 2;
		int newY = c.row / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx / 2;
		centerOnExactLocation(newX, newY);
		
		// followCharacter stays false, so update does not animate after a jump.
		this.movingToLocation = new Point(newX, newY);
		this.lastMovingTimeMs = 0;
		this.followCharacter = false;		
	}
	
	/**
	 * Moves the camera to the new character location. For a character row / col will be in the middle of a tile because
	 * the map uses half-tile coordinates
	 */
	public void moveToCharacter(LevelCharacter c)
	{
		int newX = c.col / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx / 2;
		int newY = c.row / 2 * ScreenManager.tileSizePx + ScreenManager.tileSizePx / 2;
		
		this.movingToLocation = new Point(newX, newY);
		this.lastMovingTimeMs = 0;
		// update animates only while followCharacter is true.
		this.followCharacter = true;
	}
	
	/**
	 * Updates the camera movement to the characters of the level	
	 */
	public void update(long currentTimeMs)
	{		
		// The first call after a move starts just records the time.
		if (this.lastMovingTimeMs > 0)
		{
			if (this.followCharacter)
			{
				if (this.currentLocation != null && this.movingToLocation != null)
				{					
					if (this.currentLocation.x == this.movingToLocation.x && this.currentLocation.y == this.movingToLocation.y)
					{
						this.lastMovingTimeMs = 0;
						this.followCharacter = false;
					}
					else
					{					
						long timeElapsedMs = currentTimeMs - this.lastMovingTimeMs;
						//in pixels per MOVEMENT_TIME_MS
						int horizontalSpeedPx = Math.max(Math.abs(this.movingToLocation.x - this.currentLocation.x), ScreenManager.tileSizePx);
						int verticalSpeedPx  = Math.max(Math.abs(this.movingToLocation.y - this.currentLocation.y), ScreenManager.tileSizePx);
						
						// Steps only once enough time has passed for a pixel on some axis; with
						// tile 64 that is 360 / 64 = 5 ms. A speed above 360 makes the threshold
						// 0.
						if (timeElapsedMs > GameCamera.MOVEMENT_TIME_MS / horizontalSpeedPx || timeElapsedMs > GameCamera.MOVEMENT_TIME_MS / verticalSpeedPx)
						{
							// Example: 720 px to go and 36 ms elapsed gives 720 * 36 / 360 = 72
							// px.
							int moveX = (int)(horizontalSpeedPx * timeElapsedMs / GameCamera.MOVEMENT_TIME_MS);
							int moveY = (int)(verticalSpeedPx * timeElapsedMs / GameCamera.MOVEMENT_TIME_MS);							
							if (this.movingToLocation.x > this.currentLocation.x)
							{
								this.currentLocation.x += moveX;
								// Overshoot is clamped to the target.
								if (this.currentLocation.x > this.movingToLocation.x)
									this.currentLocation.x = this.movingToLocation.x;
							}							
							else if (this.movingToLocation.x < this.currentLocation.x)
							{
								this.currentLocation.x -= moveX;
								if (this.currentLocation.x < this.movingToLocation.x)
									this.currentLocation.x = this.movingToLocation.x;
							}
							
							if (this.movingToLocation.y > this.currentLocation.y)
							{
								this.currentLocation.y += moveY;
								if (this.currentLocation.y > this.movingToLocation.y)
									this.currentLocation.y = this.movingToLocation.y;
							}
							else if (this.movingToLocation.y < this.currentLocation.y)
							{
								this.currentLocation.y -= moveY;
								if (this.currentLocation.y < this.movingToLocation.y)
									this.currentLocation.y = this.movingToLocation.y;
							}
							
							//check if moved at destination
							if (this.currentLocation.x == this.movingToLocation.x && this.currentLocation.y == this.movingToLocation.y)
							{
								// On arrival the target is cleared and following stops.
								this.currentLocation = this.movingToLocation;
								this.movingToLocation = null;
								this.lastMovingTimeMs = 0;
								this.followCharacter = false;
							}
							else
								this.lastMovingTimeMs = currentTimeMs;
							
							//center on character
							centerOnExactLocation(this.currentLocation.x, this.currentLocation.y);
						}
					}
				}
			}
		}
		else
			this.lastMovingTimeMs = currentTimeMs; //track time
			
	}
}
