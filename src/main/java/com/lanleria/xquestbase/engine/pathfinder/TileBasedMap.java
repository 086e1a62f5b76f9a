/*
 * Supplies the grid size, blocking and step costs to AStarPathFinder.
 */
package com.lanleria.xquestbase.engine.pathfinder;

/**
 * The grid the path finder searches; x is the column and y the row.
 */
public interface TileBasedMap {
	public int getWidthInTiles();

	public int getHeightInTiles();

	/**
	 * Marks the square the path must end on, so it may be entered even if it is occupied.
	 */
	public void setTarget(int x, int y);

	public boolean blocked(int x, int y);

	/**
	 * The finder asks only for the cost between a square and one of its neighbours.
	 */
	public float getCost(int sx, int sy, int tx, int ty);
}
