/*
 * Holds audio, tutorial, prompt and license flags in a private preferences file, and loads the
 * nested GameOptions from that class's own file. Each set method sets its flag to true and
 * persists just that key at once. save writes only the music and sound flags; the other flags and
 * gameOptions are not written by it.
 */
package com.lanleria.xquestbase.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GameSettings
{	
	public boolean isMusicOn;
	public boolean isSoundOn;
	public boolean isTutorialShown;
	
	public boolean isAQ2PromptShown;
	
	public boolean isLicenseOk;
	public GameOptions gameOptions;
	
	private static final String PREF_MUSIC_ON = "musicon";
	private static final String PREF_SOUND_ON = "soundon";
	private static final String PREF_TUTORIAL_SHOWN = "tutorshow";
	
	/**
	 * The stored key string differs from the field name; changing it would drop values already
	 * saved on devices.
	 */
	private static final String PREF_LICENSE_OK = "soundmusic";
	private static final String PREF_AQ2_PROMPT = "aqpromtt";
	
	private static final String PREF_NAME = "xqsettingsprefs";
	
	public static GameSettings load(Context context)
	{
		GameSettings settings = new GameSettings();		
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameSettings.PREF_NAME, Activity.MODE_PRIVATE);
		
		// Music and sound default on; the other flags default off until set.
		settings.isMusicOn = sharedPrefs.getBoolean(PREF_MUSIC_ON, true);
		settings.isSoundOn = sharedPrefs.getBoolean(PREF_SOUND_ON, true);
		settings.isTutorialShown = sharedPrefs.getBoolean(PREF_TUTORIAL_SHOWN, false);
		
		settings.isLicenseOk = sharedPrefs.getBoolean(PREF_LICENSE_OK, false);
		settings.isAQ2PromptShown = sharedPrefs.getBoolean(PREF_AQ2_PROMPT, false);		

		// Options come from a separate preferences file.
		settings.gameOptions = GameOptions.load(context);
				
		return settings;
	}
	
	public void setTutorialShown(Context context)
	{
		// The field is set before writing, so memory and storage agree.
		this.isTutorialShown = true;
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameSettings.PREF_NAME, Activity.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();		
		ed.putBoolean(GameSettings.PREF_TUTORIAL_SHOWN, this.isTutorialShown);
		ed.commit();				
	}
	
	public void setAQ2PromptShown(Context context)
	{
		this.isAQ2PromptShown = true;
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameSettings.PREF_NAME, Activity.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();		
		ed.putBoolean(GameSettings.PREF_AQ2_PROMPT, this.isAQ2PromptShown);
		ed.commit();				
	}

	public void setLicenseOk(Context context)
	{
		this.isLicenseOk = true;		
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameSettings.PREF_NAME, Activity.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();		
		ed.putBoolean(GameSettings.PREF_LICENSE_OK, this.isLicenseOk);
		ed.commit();						
	}
	
	public void save(Context context)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(GameSettings.PREF_NAME, Activity.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();		
		
		// Only music and sound are written here.
		ed.putBoolean(GameSettings.PREF_MUSIC_ON, this.isMusicOn);
		ed.putBoolean(GameSettings.PREF_SOUND_ON, this.isSoundOn);
		
		ed.commit();		
	}
}
