/*
 * Plain settings with no logic: the numbers start at 0, the separation flags false and BossEnemy
 * null until the caller sets them.
 */
package com.lanleria.xquestbase.engine.autogen;

import com.lanleria.xquestbase.domain.quest.MapItem;

/**
 * Settings for one generated level. CorridorsFactor is read by the GeneratorEngine constructor,
 * so everything is set before the engine is created.
 */
public class GeneratorOptions {
	public int MaxRow;
	public int MaxCol;
	public int RoomsCount;
	/** 0 easy, 1 normal, 2 hard */
	public int DifficultyLevel;
	/** 0, 1 or 2: more corridor pieces with a higher factor */
	public int CorridorsFactor;
	public boolean SeparateHeroes2;
	public boolean SeparateHeroes4;
	/** The template's boss cell: its Item is the enemy, its other fields are copied on placing */
	public MapItem BossEnemy;
}
