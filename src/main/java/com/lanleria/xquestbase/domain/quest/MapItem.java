/*
 * One map cell: optional tile and item, separator flags, and special-character overrides for dice
 * and prizes.
 */
package com.lanleria.xquestbase.domain.quest;

public class MapItem {

	public EditorItem Tile;
	public EditorItem Item;
	public boolean IsHSep;
	public boolean IsVSep;

	public boolean IsSpecial;
	public String SpecialCharName;
	public int CustomAttackDice;
	public int CustomDefenseDice;
	public int PrizeGold;
	public int PrizeCardId;
	
}
