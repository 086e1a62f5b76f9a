/*
 * Edits the game settings held in the static XQContext.settings. loadSettings loads them if they
 * are not yet present, then mirrors them into checkboxes, tile-size and FPS radio buttons, and the
 * scroll-speed slider. saveSettings reads the controls back and saves gameOptions from onPause, so
 * changes are kept whenever the screen is left. The music and sound checkboxes instead save the
 * whole settings object immediately from their click handlers, and the music toggle starts or
 * releases MusicManager at once.
 */
package com.lanleria.xquestbase.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.GameCamera;
import com.lanleria.xquestbase.domain.GameOptions;
import com.lanleria.xquestbase.domain.GameSettings;

public class GameOptionsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.game_options);
			initView();
			loadSettings();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	private void initView()
	{
		initAllFonts();
		
		// The labels 20, 25 and 30 must match the limitFps values that loadSettings and
		// saveSettings compare and write.
		RadioButton radLowFps = (RadioButton)findViewById(R.id.goRadFpsLow);
		radLowFps.setText(String.valueOf(20));
		
		RadioButton radMedFps = (RadioButton)findViewById(R.id.goRadFpsMedium);
		radMedFps.setText(String.valueOf(25));
		
		RadioButton radHighFps = (RadioButton)findViewById(R.id.goRadFpsHigh);
		radHighFps.setText(String.valueOf(30));
	}
	
	private void loadSettings()
	{
		try
		{
			// Loaded lazily, so this screen works even if nothing has loaded the settings yet.
			if (XQContext.settings == null)
				XQContext.settings = GameSettings.load(this);
			
			setCheckboxChecked(R.id.goCheckMusic, XQContext.settings.isMusicOn);
			setCheckboxChecked(R.id.goCheckSfx, XQContext.settings.isSoundOn);
			setCheckboxChecked(R.id.goCheckAutoDice, XQContext.settings.gameOptions.enableAutoDice);
			setCheckboxChecked(R.id.goCheckHideCharStats, XQContext.settings.gameOptions.hideCharStats);
			
			// Any tile count that matches none of the known constants shows the Normal radio, and
			// it is saved as TILE_COUNT_NORMAL on pause.
			if (XQContext.settings.gameOptions.gameTileCount == GameOptions.TILE_COUNT_LOWER)
				setRadioChecked(R.id.goRadSizeSmaller, true);
			else if (XQContext.settings.gameOptions.gameTileCount == GameOptions.TILE_COUNT_BIGGER)
				setRadioChecked(R.id.goRadSizeBigger, true);
			else if (XQContext.settings.gameOptions.gameTileCount == GameOptions.TILE_COUNT_HUGE)
				setRadioChecked(R.id.goRadSizeHuge, true);
			else
				setRadioChecked(R.id.goRadSizeNormal, true);
		
			SeekBar sldScrollSpeed = (SeekBar)findViewById(R.id.goSldScrollSpeed);
			// The maximum is set before the progress because SeekBar clamps progress to its
			// current max, which defaults to 100.
			sldScrollSpeed.setMax(GameCamera.MAX_MAP_SCROLL_SETTING);
			sldScrollSpeed.setProgress(XQContext.settings.gameOptions.mapScrollSpeed);
		
			// Any value other than 20 or 30 shows Medium. For example, a stored 60 is shown as
			// Medium and saved back as 25.
			if (XQContext.settings.gameOptions.limitFps == 20)
				setRadioChecked(R.id.goRadFpsLow, true);
			else if (XQContext.settings.gameOptions.limitFps == 30)
				setRadioChecked(R.id.goRadFpsHigh, true);
			else
				setRadioChecked(R.id.goRadFpsMedium, true);
		}
		catch (Exception e) {
			handleError(e, true);
		}
	}
	
	private void saveSettings()
	{
		try
		{
			CheckBox chkAutoDice = (CheckBox)findViewById(R.id.goCheckAutoDice);
			XQContext.settings.gameOptions.enableAutoDice = chkAutoDice.isChecked();
		
			CheckBox chkHideCharStats = (CheckBox)findViewById(R.id.goCheckHideCharStats);
			XQContext.settings.gameOptions.hideCharStats = chkHideCharStats.isChecked();
		
			RadioButton radSizeSmaller = (RadioButton)findViewById(R.id.goRadSizeSmaller);
			RadioButton radSizeBigger = (RadioButton)findViewById(R.id.goRadSizeBigger);
			RadioButton radSizeHuge = (RadioButton)findViewById(R.id.goRadSizeHuge);
			// When no size radio is checked, it also falls through to TILE_COUNT_NORMAL.
			if (radSizeSmaller.isChecked())
				XQContext.settings.gameOptions.gameTileCount = GameOptions.TILE_COUNT_LOWER;
			else if (radSizeBigger.isChecked())
				XQContext.settings.gameOptions.gameTileCount = GameOptions.TILE_COUNT_BIGGER;
			else if (radSizeHuge.isChecked())
				XQContext.settings.gameOptions.gameTileCount = GameOptions.TILE_COUNT_HUGE;
			else
				XQContext.settings.gameOptions.gameTileCount = GameOptions.TILE_COUNT_NORMAL;
		
			SeekBar sldScrollSpeed = (SeekBar)findViewById(R.id.goSldScrollSpeed);
			XQContext.settings.gameOptions.mapScrollSpeed = sldScrollSpeed.getProgress();
		
			RadioButton radFpsLow = (RadioButton)findViewById(R.id.goRadFpsLow);
			RadioButton radFpsHigh = (RadioButton)findViewById(R.id.goRadFpsHigh);
			if (radFpsLow.isChecked())
				XQContext.settings.gameOptions.limitFps = 20;
			else if (radFpsHigh.isChecked())
				XQContext.settings.gameOptions.limitFps = 30;
			else
				XQContext.settings.gameOptions.limitFps = 25;
			
			// Saves only gameOptions. The music and sound flags are saved by their own handlers.
			XQContext.settings.gameOptions.save(this);
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on every pause covers leaving by Back as well as by switching apps.
		saveSettings();
	}
	
	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	public void gameOptionsCheckMusic(View v)
	{
		try
		{
			CheckBox chkMusic = (CheckBox)findViewById(R.id.goCheckMusic); 
			XQContext.settings.isMusicOn = chkMusic.isChecked();
			// Saved immediately rather than in onPause, so the choice persists even if
			// saveSettings fails.
			XQContext.settings.save(this);
			
			// Turning music off releases the player rather than pausing it. Turning it back on
			// starts playback again.
			if (XQContext.settings.isMusicOn)
				MusicManager.start(this, 0);
			else
				MusicManager.release();
		}
		catch (Exception e)
		{ }
	}
	
	public void gameOptionsCheckSfx(View v)
	{
		try
		{
			CheckBox chkSfx = (CheckBox)findViewById(R.id.goCheckSfx); 
			XQContext.settings.isSoundOn = chkSfx.isChecked();
			// Only the flag is stored and saved; no sound player is started or stopped here.
			XQContext.settings.save(this);
		}
		catch (Exception e)
		{ }
	}
}
