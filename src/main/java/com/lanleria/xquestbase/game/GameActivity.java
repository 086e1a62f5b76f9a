/*
 * Hosts the game surface and turns its outcomes into screen changes. onCreate wires in the view
 * and an optional saved-game name, and the view's game thread reports back through showGameOver,
 * showLevelComplete, handleGameError and handleGameLoadError. Back presses and onPause pause the
 * view and open a menu. Dismissing that menu with a choice either saves and leaves, or confirms
 * and leaves without saving; cancelling it resumes the game. disablePauseListener is set on every
 * exit path, so the onPause that follows finishing does not reopen the menu.
 */
package com.lanleria.xquestbase.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.LogHelper;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.controls.GameMenuDialog;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;
import com.lanleria.xquestbase.engine.storage.StorageHelper;
import com.lanleria.xquestbase.main.EndQuestActivity;
import com.lanleria.xquestbase.main.GameOverActivity;
import com.lanleria.xquestbase.main.LevelInfoActivity;

/**
 * Activity for running the game.
 * 
 */
public class GameActivity extends BaseActivity {

	/**
	 * Intent extra key; its string is handed to the view as the saved game file name, and without
	 * it the game thread starts a new game.
	 */
	public final static String EXTRA_LOAD_GAME = "loadgm";

	private GameView gameView;

	/**
	 * Set when the activity starts leaving and never cleared, so later onPause calls stop opening
	 * the menu.
	 */
	private boolean disablePauseListener;
	/**
	 * Set by the menu's cancel listener, so the dismiss that follows a cancel does not act on the
	 * menu result.
	 */
	private boolean dialogCancelled;
	/**
	 * Same role as dialogCancelled, for the leave-without-saving confirmation.
	 */
	private boolean confirmDialogCancelled;
	private GameMenuDialog menuDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			ScreenManager.init(this);

			// set content
			setContentView(R.layout.game);

			// keep the screen on while playing
			setKeepScreenOn();

			gameView = (GameView) findViewById(R.id.gameView);

			// The name must reach the view before its surface is created, because the game thread
			// copies it when it is built.
			if (this.getIntent() != null
					&& this.getIntent().getExtras() != null
					&& this.getIntent().getExtras().containsKey(EXTRA_LOAD_GAME)) {
				gameView.setSavedGameFileName(this.getIntent().getExtras()
						.getString(EXTRA_LOAD_GAME));
			}

		} catch (Exception e) {
			handleError(e, true);
		}

	}

	/**
	 * Forwards activity-level touches to the view and then to its engine; an exception counts as
	 * not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			if (this.gameView != null) {
				return this.gameView.onTouchEvent(event);
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (gameView != null) {
				gameView.dispose();

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Restored state is not used to rebuild the game: the user is told, any game thread is
	 * stopped, settings are reloaded into XQContext and the activity closes.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// App has been killed in the background
		try {
			Toast.makeText(this, R.string.gmDestroyed, Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
		}

		try {
			if (gameView != null) {
				gameView.dispose();
			}
		} catch (Exception e) {
		}

		try {
			XQContext.settings = GameSettings.load(this);
		} catch (Exception e) {
		}

		finish();

	}

	@Override
	public void onBackPressed() {
		openGameMenu();
	}

	private void resumeGame() {
		gameView.resume();
	}

	private void openGameMenu() {
		try {
			// A menu already open (back, then leaving the app) stays the only one.
			if (menuDialog != null && menuDialog.isShowing())
				return;
			// Reset on each open so an earlier cancel cannot suppress this menu's result.
			dialogCancelled = false;
			menuDialog = new GameMenuDialog(this);

			menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					if (!dialogCancelled && menuDialog != null) {
						if (menuDialog.getMenuResult() == GameMenuDialog.GameMenuResults.SaveAndExit) {
							saveAndExitGame();
						} else if (menuDialog.getMenuResult() == GameMenuDialog.GameMenuResults.ExitWithoutSave) {
							exitWithoutSaving();
						}
					}
					// Clearing the field lets the next openGameMenu build a fresh dialog instead
					// of returning early.
					menuDialog = null;

				}
			});

			menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					menuDialog = null;
					dialogCancelled = true;
					resumeGame();

				}
			});

			// Pausing first makes the game thread dim the screen once and stop updating until
			// resumeGame clears the pause.
			gameView.pause();
			menuDialog.show();

		} catch (Exception e) {
			// if we cant open menu, just tell the user
			Toast.makeText(this, "Error opening menu...", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {

			// Also reached when the user leaves while the menu is showing; openGameMenu then
			// returns early, so only one menu exists.
			if (!disablePauseListener) {
				openGameMenu();
			}
		} catch (Exception e) {
		}
	}

	protected void exitWithoutSaving() {

		confirmDialogCancelled = false;

		OkCancelDialog dialog = new OkCancelDialog(this, null, false);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// Reached only when the dialog is dismissed without a cancel, which ends the game
				// without saving.
				if (!confirmDialogCancelled) {
					stopAndFinish();
				}

			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				confirmDialogCancelled = true;
				resumeGame();

			}
		});

		dialog.show();

	}

	protected void saveAndExitGame() {

		try {
			// A failed save is logged and reported, but stats are still saved and the game still
			// exits.
			StorageHelper.saveGame(this, true, gameView.getGameEngine());
		} catch (Exception e) {

			Log.e("=GAME=", "Error saving data on exit game.", e);
			LogHelper.sendException(e);
			Toast.makeText(this, R.string.gmErrorSaving, Toast.LENGTH_LONG)
					.show();
		}
		AchievementContext.saveStats(this);
		stopAndFinish();
	}

	protected void stopAndFinish() {

		// stop signals the thread, waits for it to end and disposes the engine, so finish runs
		// with no game loop left drawing.
		gameView.stop();

		finish();

	}

	public void showGameOver() {
		try {
			AchievementContext.saveStats(this);
			// Set before starting the next screen so the resulting onPause does not open the menu.
			disablePauseListener = true;
			Intent intent = new Intent(this, GameOverActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			handleError(e, true);
		}

	}

	public void showLevelComplete() {
		disablePauseListener = true;
		GameContext.levelComplete();

		AchievementContext.saveStats(this);

		// A finished quest goes to the end screen without saving. Otherwise level state is cleaned
		// up, saved without an engine, and the level info screen follows.
		if (SinglePlayerContext.isQuestCompleted()) {
			// if quest is completed....
			try {
				Intent intent = new Intent(this, EndQuestActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				handleError(e, true);
			}

		} else {
			SinglePlayerContext.cleanupOnLevelComplete();

			try {
				StorageHelper.saveGame(this, false, null);
			} catch (Exception e) {

				Log.e("=GAME=", "Error saving data on level complete", e);
				LogHelper.sendException(e);
				Toast.makeText(this, R.string.gmErrorSaving, Toast.LENGTH_LONG)
						.show();
			}

			try {
				Intent intent = new Intent(this, LevelInfoActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				handleError(e, true);
			}
		}

	}

	public void handleGameError() {
		try {
			Toast.makeText(this, R.string.std_error_message, Toast.LENGTH_LONG)
					.show();
			finish();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	public void handleGameLoadError() {
		try {
			Toast.makeText(this, R.string.gmErrorLoading, Toast.LENGTH_LONG)
					.show();
			finish();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	@Override
	public void finish() {
		disablePauseListener = true;
		try {
			if (menuDialog != null) {
				// cancel fires the menu's cancel listener, which also clears the field and resumes
				// the view.
				menuDialog.cancel();
				menuDialog = null;
			}
		} catch (Exception e) {
		}

		super.finish();
	}

}
