/*
 * Shows the level about to be played, taken from the static single-player state, and sends the
 * player to the shop, the equipment screen or the game. onCreate fills the view once, while
 * onResume refreshes only the gold after the shop or equipment screen returns. The button handlers
 * each start one activity, and handleError catches any failure. The back key opens a confirmation
 * dialog. Its cancel and dismiss listeners share dialogCancelled. On Android a cancelled dialog is
 * also dismissed, so the flag set on cancel is what stops the finish.
 */
package com.lanleria.xquestbase.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorLevelInfo;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.game.GameActivity;

/**
 * The screen between levels, started by TeamSelectionActivity, LoadGameActivity and GameActivity
 * with the quest, status and team in SinglePlayerContext. It shows the next level, the gold and
 * the team, opens the shop and the equipment screens, and starts the level.
 */
public class LevelInfoActivity extends BaseActivity {

	/**
	 * Image slots in team order. Heroes past the fourth are never shown, and slots past the team's
	 * size are hidden.
	 */
	private static final int[] HERO_IMAGES = { R.id.liHeroImage1, R.id.liHeroImage2, R.id.liHeroImage3, R.id.liHeroImage4 };

	/**
	 * Set by a dialog's cancel listener and read by its dismiss listener, as in
	 * TeamSelectionActivity.
	 */
	private boolean dialogCancelled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.level_info);
			// initView may call finish. The lifecycle still runs after that, but onResume touches
			// only the gold label.
			initView();
		} catch (Exception ex) {
			handleError(ex, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only on creation, so the music starts again
		// after the shop or the game.
		MusicManager.start(this, 1);
		// The shop changes the gold.
		if (SinglePlayerContext.currentQuestStatus != null)
			setTextViewValue(R.id.liGoldLabel, SinglePlayerContext.currentQuestStatus.playerGold);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen at once; it goes through exitGame's confirmation.
		exitGame();
	}

	/**
	 * Reads everything from SinglePlayerContext. A missing quest, status or team ends the screen
	 * before any view is filled.
	 */
	private void initView() {
		initAllFonts();

		// Without a quest in progress there is nothing to play, so the screen closes.
		if (SinglePlayerContext.currentQuest == null || SinglePlayerContext.currentQuestStatus == null
				|| SinglePlayerContext.playerHeroes == null) {
			finish();
			return;
		}

		int levelNumber = SinglePlayerContext.getCurrentLevelToPlay();
		// The level number is inserted into the lgItemLevelNumber format string. For example,
		// level 3 fills its placeholder with 3.
		setTextViewValue(R.id.liLevelNumber, getString(R.string.lgItemLevelNumber, levelNumber));
		try {
			// Quest "5" generates its map at play time from the same level file, which holds the
			// texts.
			EditorLevelInfo levelInfo = LevelHelper.loadLevel(this, SinglePlayerContext.currentQuest.IsDownloadedQuest,
					SinglePlayerContext.currentQuest.FileName, levelNumber);
			// A null level or null translated data throws inside the try, so the title and
			// description labels keep their earlier text.
			EditorQuestTranslatedData data = levelInfo.GetCurrentTranslatedData();
			setTextViewValue(R.id.liTitleLabel, data.Title);
			setTextViewValue(R.id.liDescriptionLabel, data.Description);
		} catch (Exception ex) {
			// The level can still be started without its texts.
			Log.e("LEVELINFO", "Error loading the level texts.", ex);
		}

		// Heroes dead in hardcore mode stay in the team but are not shown, as in the shop.
		for (int i = 0; i < HERO_IMAGES.length; i++) {
			// The cast requires each id in HERO_IMAGES to be an ImageView in level_info.
			ImageView img = (ImageView) findViewById(HERO_IMAGES[i]);
			// An index past the team's end counts as no hero. For example, a team of 2 hides slots
			// 3 and 4.
			Hero h = i < SinglePlayerContext.playerHeroes.size() ? SinglePlayerContext.playerHeroes.get(i) : null;
			if (h != null && SinglePlayerContext.isAliveOrNormalMode(h)) {
				img.setImageResource(h.getIconResId());
				img.setVisibility(View.VISIBLE);
			} else {
				// GONE takes no space in the layout, unlike INVISIBLE.
				img.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The public (View) signature is the one android:onClick handlers need. Renaming the method
	 * breaks any layout that refers to it.
	 */
	public void levelInfoShop(View v) {
		try {
			// No finish here. The shop and equipment screens return to this one, and onResume then
			// shows the new gold.
			startActivity(new Intent(this, ShopActivity.class));
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}

	public void levelInfoEquipment(View v) {
		try {
			startActivity(new Intent(this, EquipmentSelectionActivity.class));
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}

	public void levelInfoStart(View v) {
		try {
			// With no extras GameActivity starts level getCurrentLevelToPlay. It starts a new
			// LevelInfoActivity after a won level, so this one finishes.
			startActivity(new Intent(this, GameActivity.class));
			finish();
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}

	protected void exitGame() {
		try {
			// Reset on each call, so a cancel from an earlier dialog can't stop this one from
			// finishing.
			dialogCancelled = false;

			// Confirming finishes the screen and leaves the quest; MainActivity then clears it.
			OkCancelDialog dialog = new OkCancelDialog(this, getString(R.string.liExitConfirm), true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismiss follows both OK and cancel, so only the flag tells them apart.
					if (!dialogCancelled)
						finish();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialogCancelled = true;
				}
			});
			dialog.show();
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
}
