/*
 * findPath builds a fresh node grid for each call and keeps an open list sorted by cost plus
 * estimate. It grows the search one square at a time, using the map's blocked and getCost answers.
 * Each node's parent link is then walked back from the target to build an AStarPath. The map is
 * the only shared state, and setTarget is always called on it first.
 */
package com.lanleria.xquestbase.engine.pathfinder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A* search over a TileBasedMap with a Manhattan (or, with diagonals, Chebyshev) estimate. The
 * search gives up once it has reached maxSearchDistance steps away from the start.
 */
public class AStarPathFinder {
	private TileBasedMap map;
	private int maxSearchDistance;
	private boolean allowDiagMovement;

	public AStarPathFinder(TileBasedMap map, int maxSearchDistance, boolean allowDiagMovement) {
		this.map = map;
		this.maxSearchDistance = maxSearchDistance;
		this.allowDiagMovement = allowDiagMovement;
	}

	/**
	 * Returns the path from (sx,sy) to (tx,ty), both included, or null if the target can't be
	 * reached. The start square needs not be free, since the mover stands on it.
	 */
	public AStarPath findPath(int sx, int sy, int tx, int ty) {
		// The target may hold the character being chased, so it is marked before any test.
		map.setTarget(tx, ty);
		if (map.blocked(tx, ty))
			return null;

		int w = map.getWidthInTiles();
		int h = map.getHeightInTiles();
		// Nodes are made anew for each call, so no costs or parents carry over between searches.
		Node[][] nodes = new Node[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				nodes[x][y] = new Node(x, y);
			}
		}

		// sx, sy, tx and ty must lie inside the map, or these array reads throw.
		Node start = nodes[sx][sy];
		Node target = nodes[tx][ty];
		ArrayList<Node> open = new ArrayList<Node>();
		start.cost = 0;
		start.open = true;
		open.add(start);

		int maxDepth = 0;
		// maxDepth is the largest step count of any node queued, so with a limit of 10 the loop
		// stops as soon as some node 10 steps out has been added.
		while (maxDepth < maxSearchDistance && open.size() > 0) {
			Collections.sort(open);
			Node current = open.remove(0);
			current.open = false;
			// The target is never closed; the search ends as soon as it is the cheapest open node.
			if (current == target)
				break;
			current.closed = true;

			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if ((dx == 0 && dy == 0) || (!allowDiagMovement && dx != 0 && dy != 0))
						continue;

					int nx = current.x + dx;
					int ny = current.y + dy;
					if (nx < 0 || ny < 0 || nx >= w || ny >= h || map.blocked(nx, ny))
						continue;

					Node neighbour = nodes[nx][ny];
					float cost = current.cost + map.getCost(current.x, current.y, nx, ny);
					// cost starts at Float.MAX_VALUE, so the first way into a node always counts
					// as cheaper.
					if (cost < neighbour.cost) {
						// A cheaper way in: the node is looked at again
						if (neighbour.open) {
							open.remove(neighbour);
							neighbour.open = false;
						}
						neighbour.closed = false;
					}
					if (!neighbour.open && !neighbour.closed) {
						neighbour.cost = cost;
						neighbour.heuristic = getHeuristicCost(nx, ny, tx, ty);
						neighbour.parent = current;
						neighbour.depth = current.depth + 1;
						maxDepth = Math.max(maxDepth, neighbour.depth);
						neighbour.open = true;
						open.add(neighbour);
					}
				}
			}
		}

		// No parent means the target was never queued; this also holds when start and target are
		// the same square.
		if (target.parent == null)
			return null;

		AStarPath path = new AStarPath();
		for (Node n = target; n != start; n = n.parent) {
			path.prependStep(n.x, n.y);
		}
		path.prependStep(sx, sy);
		return path;
	}

	private float getHeuristicCost(int x, int y, int tx, int ty) {
		int dx = Math.abs(tx - x);
		int dy = Math.abs(ty - y);
		// From (0,0) to (3,1) the estimate is 4 without diagonals and 3 with them.
		return allowDiagMovement ? Math.max(dx, dy) : dx + dy;
	}

	private static class Node implements Comparable<Node> {
		private int x;
		private int y;
		private float cost = Float.MAX_VALUE;
		private float heuristic;
		private int depth;
		private Node parent;
		private boolean open;
		private boolean closed;

		public Node(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public int compareTo(Node o) {
			return Float.compare(cost + heuristic, o.cost + o.heuristic);
		}
	}
}
