/*
 * Lets the player pick the single-player mode. The normal handler stores mode 0 and the hardcore
 * handler stores mode 1 in SinglePlayerContext. Both then open team selection and close this
 * screen.
 */
package com.lanleria.xquestbase.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

@SuppressWarnings("deprecation")
public class ModeSelectionActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.mode_selection);
			initView();
		}
		catch (Exception ex) {
			handleError(ex, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses music argument 1, where the main menu and the other screens here use 0.
		MusicManager.start(this, 1);
	}
	
	//============================================================================
	// Initialization

	/**
	 * Initialize the view
	 */
	private void initView()
	{
		initAllFonts();
	}

	//============================================================================
	// Handlers

	public void modeSelNormal(View v)
	{
        selectGameMode(0);
	}
	
	public void modeSelHardcore(View v)
	{
		selectGameMode(1);
	}
	
	//============================================================================
	// Actions

	/**
	 * The game mode was selected, continue to team selection.
	 */
	private void selectGameMode(int mode)
	{
        try {
        	// The mode must be set before team selection starts, since it is stored in
        	// SinglePlayerContext rather than passed in the intent.
        	SinglePlayerContext.setMode(mode);
        	// Continue
            startActivity(new Intent(this, TeamSelectionActivity.class));
            // Finishing removes this screen from the back stack, so going back from team selection
            // does not return here.
            finish();
        }
        catch (Exception ex) {
            handleError(ex, false);
        }
	}
}
