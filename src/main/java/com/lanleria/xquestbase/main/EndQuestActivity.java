/*
 * Shows the end-of-quest screen from the static SinglePlayerContext state. initView fills the
 * title and ending text from the current quest's translated data, then runs the achievement check.
 * With no current quest the activity finishes at once. checkAchievements reports completion to
 * AchievementContext, then shows the last unlocked achievement and clears it.
 */
package com.lanleria.xquestbase.main;

import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.AndHelper;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

public class EndQuestActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.end_quest_info);
			initView();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 5);
	}
	
	private void initView()
	{
		initAllFonts();
		hideIfProVersion(R.id.eqBtnGetPro);

		if (SinglePlayerContext.currentQuest != null)
		{
			EditorQuestTranslatedData data = SinglePlayerContext.currentQuest.GetCurrentTranslatedData();
			if (data != null)
			{
				setTextViewValue(R.id.eqTitleLabel, data.Title);
				setTextViewValue(R.id.eqDescriptionLabel, data.GameEndDescription);
			}
			
			// Runs even when the translated data is null, so achievements are still recorded
			// without the texts.
			checkAchievements();
		}
		else
			finish();
	}
	
	private void checkAchievements()
	{
		// The status is needed as well, because its gameMode is passed along with the quest and
		// heroes.
		if (SinglePlayerContext.currentQuest != null && SinglePlayerContext.currentQuestStatus != null)
		{
			AchievementContext.QuestCompleted(this, SinglePlayerContext.currentQuest, 
					SinglePlayerContext.currentQuestStatus.gameMode, 
					SinglePlayerContext.playerHeroes);
			if (AchievementContext.lastUnlockedAchievement != null)
			{
				ShowAchievementMessage(AchievementContext.lastUnlockedAchievement.Description);
				// Cleared after showing so the same unlock message is not displayed again by a
				// later check.
				AchievementContext.lastUnlockedAchievement = null;
			}
		}
	}
	
	public void endQuestRateGame(View v)
	{
		try
		{
			launchRate();
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	public void endQuestOpenUltimate(View v)
	{
		AndHelper.OpenUltimate(this);
	}
	
	public void endQuestBackToMenu(View v)
	{
		try
		{
			finish();
		}
		catch (Exception e)
		{
			handleError(e,false);
		}
	}
}
