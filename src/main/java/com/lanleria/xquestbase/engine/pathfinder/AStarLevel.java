/*
 * Adapts a Level's square grid to the TileBasedMap interface, so a pathfinder can ask for the grid
 * size, whether a square is passable and what a step costs. Height is the number of rows and width
 * is the length of row 0. blocked() checks bounds, the target, the square's parity, any character
 * on it, walls and items, in that order. Every step costs 1, and setTarget belongs before a search
 * because the target square is never blocked.
 */
package com.lanleria.xquestbase.engine.pathfinder;

import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelSquare;
import com.lanleria.xquestbase.engine.LevelHelper;

public class AStarLevel implements TileBasedMap {
	public Level level;
	private int targetX;
	private int targetY;
	
	private boolean doorsAreBlocking;
	
	public AStarLevel(Level level, boolean doorsAreBlocking) {
		this.level = level;
		this.doorsAreBlocking = doorsAreBlocking;
	}

	public int getWidthInTiles() {
		return level.squares[0].length;
	}

	public int getHeightInTiles() {
		return level.squares.length;
	}

	public void setTarget(int targetX, int targetY) {
	    this.targetX = targetX;
		this.targetY = targetY;
	}

	public boolean blocked(int x, int y) {
		if (y < 0 || y >= level.squares.length)
			return true;
		if (x < 0 || x >= level.squares[y].length)
			return true;
		
		// The target stays passable even with a character on it. Before setTarget runs, both
		// fields are 0, so (0,0) gets this exemption.
		if (x == targetX && y == targetY) {
			return false;
		}			
		
		//if both X and Y are odd, it's unavailable for passage
		if (x % 2 != 0 && y % 2 != 0)
			return true;
		
		//check if it's a hero or enemy
		if (level.squares[y][x].character != null)
			return true;
		
		//check if it's a wall
		if (level.squares[y][x].squareType == LevelSquare.SquareTypes.Normal 
			&& (level.squares[y][x].tile == null || level.squares[y][x].tile.tileType == XQConsts.LevelTileTypes.empty))
			return true;
		
		//check if it's an item
		if (level.squares[y][x].item != null)
		{
			// Items that LevelHelper reports as empty or visible doors pass only when
			// doorsAreBlocking is false. Any other item blocks unless it is a trap hidden from the
			// heroes.
			if (LevelHelper.isEmptyOrVisibleDoor(level.squares[y][x].item) && !doorsAreBlocking)
				return false;
			
			//traps hidden from the heroes don't block
			if (LevelHelper.isItemTrap(level.squares[y][x].item) && !level.squares[y][x].item.visibleToHeroes)
				return false;
			
			return true;
		}
			
		return false;
	}

	public float getCost(int sx, int sy, int tx, int ty) {
		return 1;
	}

	public void dispose() {
		level = null;
		
	}
	
    
}
