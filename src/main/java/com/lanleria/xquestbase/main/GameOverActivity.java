/*
 * Fills the layout with the current quest's translated title and game over text. It starts the
 * music on every resume and closes when the back-to-menu button is pressed.
 */
package com.lanleria.xquestbase.main;

import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;

/**
 * Shown by GameActivity when the heroes lose a level: the quest title and its game over text. Only
 * MainActivity lies below it, so back to the menu is a plain finish.
 */
public class GameOverActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any failure while building the screen goes to BaseActivity.handleError with true, as in
		// the other screens here.
		try {
			setContentView(R.layout.game_over);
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

		// With no current quest there is nothing to show, so the screen closes at once.
		if (SinglePlayerContext.currentQuest != null)
		{
			EditorQuestTranslatedData data = SinglePlayerContext.currentQuest.GetCurrentTranslatedData();
			// With no translated data, the labels keep whatever the layout sets.
			if (data != null)
			{
				setTextViewValue(R.id.govTitleLabel, data.Title);
				setTextViewValue(R.id.govDescriptionLabel, data.GameOverDescription);
			}
		}
		else
			finish();
	}

	/**
	 * Public, with a single View argument: the form a layout's onClick attribute calls.
	 */
	public void gameOverBackToMenu(View v)
	{
		finish();
	}
}
