/*
 * Holds the steps of a found path in order.
 */
package com.lanleria.xquestbase.engine.pathfinder;

import java.util.ArrayList;

/**
 * A path from the start square (step 0) to the target square (last step), one grid index at a
 * time.
 */
public class AStarPath {
	private ArrayList<Step> steps = new ArrayList<Step>();

	public int getStepsCount() {
		return steps.size();
	}

	public ArrayList<Step> getSteps() {
		return steps;
	}

	/**
	 * Inserts at the front, so the finder can walk back from the target and still end up with the
	 * start first.
	 */
	public void prependStep(int x, int y) {
		steps.add(0, new Step(x, y));
	}

	public static class Step {
		private int x;
		private int y;

		public Step(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}
}
