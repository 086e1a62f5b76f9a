/*
 * Shows title, description, level count, suggested team size and difficulty of
 * SinglePlayerContext.currentQuest, and closes itself when there is no current quest. Continue
 * sends quest id "1" to team selection with mode 0, and every other quest to mode selection,
 * closing this screen in both cases.
 */
package com.lanleria.xquestbase.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;

public class QuestInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.quest_info);
			initView();
		} catch (Exception ex) {
			handleError(ex, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 1);
	}
	
	private void initView() {
		initAllFonts();
		// Without a current quest the screen finishes at once.
		if (SinglePlayerContext.currentQuest != null) {
			EditorQuestTranslatedData translatedData = SinglePlayerContext.currentQuest.GetCurrentTranslatedData();
			if (translatedData != null) {
				setTextViewValue(R.id.qiTitleLabel, translatedData.Title);
				setTextViewValue(R.id.qiDescriptionLabel, translatedData.Description);
			}
			
			// The level count is the number of entries in LevelsFileNames.
			setTextViewValue(R.id.qiLevelsCount, "" + SinglePlayerContext.currentQuest.LevelsFileNames.size());
			setTextViewValue(R.id.qiSuggestedPlayers, "" + SinglePlayerContext.currentQuest.SuggestedTeamSize);
			
			String difficultyText;
			// Difficulty 1 is easy and 3 is hard; any other value, such as 2 or 0, shows normal.
			if (SinglePlayerContext.currentQuest.Difficulty == 1) {
				difficultyText = this.getString(R.string.gmDifficultyEasy);
			} else if (SinglePlayerContext.currentQuest.Difficulty == 3) {
				difficultyText = this.getString(R.string.gmDifficultyHard);
			} else {
				difficultyText = this.getString(R.string.gmDifficultyNormal);
			}
			
			setTextViewValue(R.id.qiDifficulty, difficultyText);
		} else {
			finish();
		}		
	}
		
	public void questInfoContinue(View v) {
		try {
			// The literal is on the left so a null QuestId simply takes the else branch.
			if ("1".equals(SinglePlayerContext.currentQuest.QuestId)) {
				SinglePlayerContext.setMode(0);
				Intent intent = new Intent(this, TeamSelectionActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ModeSelectionActivity.class);
				startActivity(intent);
			}
			// Finishing means back from the next screen skips this one.
			finish();
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
}
