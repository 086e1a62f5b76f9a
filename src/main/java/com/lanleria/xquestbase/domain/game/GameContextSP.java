/*
 * Static per-level state: the level, a saves count (reset by initNewGame and dispose) and the
 * heroes in play.
 */
package com.lanleria.xquestbase.domain.game;

import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.Level;

import java.util.ArrayList;

public class GameContextSP
{
    public static Level level;
    public static int savesCount;
    public static ArrayList<Hero> playerHeroes;
}
