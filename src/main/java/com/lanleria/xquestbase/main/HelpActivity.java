/*
 * Shows the help layout, with the tutorial label visible only when the screen is started with
 * EXTRA_TUTORIAL set to true.
 */
package com.lanleria.xquestbase.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;

/**
 * How to play. MainActivity opens it from the help button, and with the boolean extra "etut" on
 * the first New Game: it is then the tutorial, and Continue goes on to the quest list so the New
 * Game tap is not lost. Without the extra, Continue closes it back to the menu.
 */
public class HelpActivity extends BaseActivity {

	/**
	 * The key is read with getBooleanExtra, so the starting intent must use this same string.
	 */
	public final static String EXTRA_TUTORIAL = "etut";

	private boolean isTutorial;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.help);
			initView();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 0);
	}

	private void initView()
	{
		initAllFonts();

		// A missing intent or a missing extra counts as not the tutorial.
		isTutorial = getIntent() != null && getIntent().getBooleanExtra(EXTRA_TUTORIAL, false);
		setViewVisibile(R.id.hlpTutorialLabel, isTutorial);
	}

	public void helpContinue(View v)
	{
		// finish runs in both cases; in the tutorial the quest list is started first, so it
		// replaces this screen on the stack.
		try {
			if (isTutorial)
				startActivity(new Intent(this, QuestSelectionActivity.class));
			finish();
		} catch (Exception e) {
			handleError(e, true);
		}
	}
}
