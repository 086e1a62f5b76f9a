/*
 * Decides whether one character can attack another on a level's grid. A ranged check asks the
 * level for the squares the attacker sees. A melee check works on the row and column gaps and
 * tests the separator squares through LevelHelper.isEmptyOrVisibleDoor.
 */
package com.lanleria.xquestbase.engine;

import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelCharacter;

import java.util.ArrayList;

/**
 * Reach rules between two characters. Characters stand on even grid indices; the odd index
 * between two squares holds the wall or door that separates them.
 */
public class CharHelper {

	/**
	 * ranged false: the target is next to the character across an open separator (diagonally
	 * only when the character may attack diagonally, along an open L-shaped route).
	 * ranged true (thrown weapons, spells): the target stands in the character's sight; a
	 * character always reaches itself.
	 */
	public static boolean checkAttackEnabled(Level level, LevelCharacter activeChar, LevelCharacter targetChar, boolean ranged) {
		// A target whose status isn't Normal can never be attacked, ranged or not.
		if (level == null || activeChar == null || targetChar == null || targetChar.status != LevelCharacter.CharStatuses.Normal)
			return false;
		if (ranged) {
			if (activeChar == targetChar)
				return true;
			ArrayList<int[]> visibleSquares = level.getCharVisibleSquares(activeChar);
			for (int[] vsq : visibleSquares) {
				if (vsq[0] == targetChar.row && vsq[1] == targetChar.col)
					return true;
			}
			return false;
		}
		int r1 = activeChar.row, c1 = activeChar.col, r2 = targetChar.row, c2 = targetChar.col;
		int dRow = Math.abs(r2 - r1), dCol = Math.abs(c2 - c1);
		// A gap of 2 along one axis only is the neighbouring square: from (2,2) to (2,4), the
		// separator at (2,3) must be open.
		if (dRow + dCol == 2 && (dRow == 0 || dCol == 0)) {
			return isOpen(level, (r1 + r2) / 2, (c1 + c2) / 2);
		}
		// From (2,2) to (4,4) the routes are (2,3) then (3,4), or (3,2) then (4,3).
		if (dRow == 2 && dCol == 2 && activeChar.isDiagonalAttackAllowed()) {
			// through the square in the same row, or through the one in the same column
			return isOpen(level, r1, (c1 + c2) / 2) && isOpen(level, (r1 + r2) / 2, c2) ||
				   isOpen(level, (r1 + r2) / 2, c1) && isOpen(level, r2, (c1 + c2) / 2);
		}
		return false;
	}

	private static boolean isOpen(Level level, int row, int col) {
		return LevelHelper.isEmptyOrVisibleDoor(level.getItemAtSquare(row, col));
	}
}
