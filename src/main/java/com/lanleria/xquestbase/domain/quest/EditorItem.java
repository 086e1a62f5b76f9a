/*
 * A placeable tile, item or character, with its name, file, kind and HRows by WCols size.
 */
package com.lanleria.xquestbase.domain.quest;

public class EditorItem {

	public String Name;
	public String FileName;
	public EditorItemTypes ItemType;
	public int HRows;
	public int WCols;
	
	public static enum EditorItemTypes{
		Tile,
		Item,
		Character
	}
}
