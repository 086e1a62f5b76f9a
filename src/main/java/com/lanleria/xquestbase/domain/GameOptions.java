/*
 * Loads and saves the player's game options as one key per field in a private shared-preferences
 * file, with defaults for keys not yet stored.
 */
package com.lanleria.xquestbase.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanleria.xquestbase.common.ScreenManager;

public class GameOptions
{
	/**
	 * Values stored in gameTileCount.
	 */
	public static final int TILE_COUNT_NORMAL = 0;
	public static final int TILE_COUNT_LOWER = 1;
	public static final int TILE_COUNT_BIGGER = 3;
	public static final int TILE_COUNT_EXTRA_LOWER = 4;
	public static final int TILE_COUNT_HUGE = 5;
	
	
	//game preferences
	private static final String PREF_NAME = "xqgameoptions";
	private static final String PREF_AUTO_DICE = "gmautodice";
	private static final String PREF_HIDE_CHAR_STATS = "ghidecstats";
	private static final String PREF_TILE_SIZE = "gtilesize";
	private static final String PREF_MAP_SCROLL_SPEED = "gscrollspd";
	private static final String PREF_LIMIT_FPS = "glimitfps";
	
	//common
	public boolean enableAutoDice;
	public boolean hideCharStats;	
	public int gameTileCount;
	public int mapScrollSpeed; //0 - 15, 7 - normal
	public int limitFps;
	
	public static GameOptions load(Context context)
	{
		GameOptions options = new GameOptions();		
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		
		// Defaults: auto dice on, stats shown, tile count from ScreenManager, scroll speed 7 and a
		// frame limit of 25.
		options.enableAutoDice = sharedPrefs.getBoolean(PREF_AUTO_DICE, true);
		options.hideCharStats = sharedPrefs.getBoolean(PREF_HIDE_CHAR_STATS, false);
		options.gameTileCount = sharedPrefs.getInt(PREF_TILE_SIZE, ScreenManager.getDefaultTileCount(context));
		options.mapScrollSpeed = sharedPrefs.getInt(PREF_MAP_SCROLL_SPEED, GameCamera.DEFAULT_MAP_SCROLL_SETTING);
		options.limitFps = sharedPrefs.getInt(PREF_LIMIT_FPS, 25);
		
		// A stored extra-lower value is read back as lower, so load never returns
		// TILE_COUNT_EXTRA_LOWER.
		if (options.gameTileCount == TILE_COUNT_EXTRA_LOWER)
			options.gameTileCount = TILE_COUNT_LOWER;
				
		
		return options;
	}
	
	public void save(Context context)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameOptions.PREF_NAME, Activity.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();		
		
		ed.putBoolean(GameOptions.PREF_AUTO_DICE, this.enableAutoDice);
		ed.putBoolean(GameOptions.PREF_HIDE_CHAR_STATS, this.hideCharStats);
		ed.putInt(GameOptions.PREF_TILE_SIZE, this.gameTileCount);
		ed.putInt(GameOptions.PREF_MAP_SCROLL_SPEED, this.mapScrollSpeed);
		ed.putInt(GameOptions.PREF_LIMIT_FPS, this.limitFps);
		
		// commit writes synchronously.
		ed.commit();
	}
	
	
}
