/*
 * Pairs a side with the generated room reached through it.
 */
package com.lanleria.xquestbase.engine.autogen;

/**
 * A link from a generated room to the room on its given side.
 */
public class GenConnection {
	public GeneratorEngine.Directions Direction;
	public GeneratorItem Item;
}
