/*
 * Pairs an editor item with its connections to other generator items and checks whether any
 * connected item is a corridor.
 */
package com.lanleria.xquestbase.engine.autogen;

import com.lanleria.xquestbase.domain.quest.EditorItem;

import java.util.ArrayList;

public class GeneratorItem
{
	//	Base Properties
	public int w, h, row, col;
	public EditorItem item;
	public ArrayList<GenConnection> Connections = new ArrayList<GenConnection>();

	public GeneratorItem() {
	}

	/**
	 * Stops at the first matching connection; returns false when Connections is empty.
	 */
	public boolean HasCorridorConnection() {
		for (GenConnection connection : Connections) {
			// corridor items are recognised by their name prefix
			if (connection.Item.item.Name.startsWith("xcor"))
				return true;
		}
		return false;
	}
}
