/*
 * Covers the screens reached from inside a level: level won, quest ended, the in-game menu,
 * loading and deleting saves, and achievements. Quest and hero choice, taps and the following of
 * started intents come from static helpers in ScreensMenuTest and ScreensQuestTest. setUp clears
 * the static settings and single-player state and reloads achievements, because that state
 * outlives each activity. startLevel brings up GameActivity with a level ready but no drawing
 * loop. The tests then call the activity's own handlers and check the next activity, the stored
 * saves, toasts and dialogs.
 */
package com.lanleria.xquestbase.game;

import static com.lanleria.xquestbase.main.ScreensMenuTest.firstOfClass;
import static com.lanleria.xquestbase.main.ScreensMenuTest.follow;
import static com.lanleria.xquestbase.main.ScreensMenuTest.idle;
import static com.lanleria.xquestbase.main.ScreensMenuTest.openMain;
import static com.lanleria.xquestbase.main.ScreensMenuTest.tapText;
import static com.lanleria.xquestbase.main.ScreensQuestTest.card;
import static com.lanleria.xquestbase.main.ScreensQuestTest.chooseQuest;
import static com.lanleria.xquestbase.main.ScreensQuestTest.text;
import static com.lanleria.xquestbase.main.ScreensQuestTest.waitUntilGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts.EquipTypes;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.controls.GameMenuDialog;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.controls.ShareButtonView;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;
import com.lanleria.xquestbase.engine.achievements.Achievement;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;
import com.lanleria.xquestbase.engine.achievements.AchievementHelper;
import com.lanleria.xquestbase.engine.storage.SavedGameFile;
import com.lanleria.xquestbase.engine.storage.StorageHelper;
import com.lanleria.xquestbase.main.AchievementsListActivity;
import com.lanleria.xquestbase.main.EndQuestActivity;
import com.lanleria.xquestbase.main.LevelInfoActivity;
import com.lanleria.xquestbase.main.LoadGameActivity;
import com.lanleria.xquestbase.main.MainActivity;
import com.lanleria.xquestbase.main.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens around a level: level won, in-game menu, loading saves, achievements.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensGameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static state left over from an earlier test is cleared, so each test starts without
		// settings or a chosen quest.
		XQContext.settings = null;
		SinglePlayerContext.dispose();
		AchievementContext.load(app);
	}

	/**
	 * GameActivity with its level loaded the way its view's game thread does it, but without
	 * starting the drawing loop (Robolectric gives a SurfaceView no canvas).
	 */
	private static ActivityController<GameActivity> startLevel() throws Exception {
		// setup() runs create, start and resume, and the GameView is then found in the laid-out
		// activity.
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameView view = (GameView) c.get().findViewById(R.id.gameView);
		// initGame then initNewGame is the order the view's game thread uses to load the level.
		view.initGame();
		view.getGameEngine().initNewGame();
		return c;
	}

	@Test
	public void wonLevelLeadsToNextLevelThenToTheEndOfTheQuest() throws Exception {
		chooseQuest("2", HeroesTypes.warrior);
		// Drops the empty hero slots, so the level starts with the single chosen warrior.
		SinglePlayerContext.removeUnselectedHeroes();
		GameActivity game = startLevel().get();
		// The 250 gold added here must be carried into the quest status once the level is won.
		GameContext.playerGold += 250;
		game.showLevelComplete();
		// Winning a level opens the between-levels screen and finishes the game activity.
		assertEquals(LevelInfoActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertEquals(1, SinglePlayerContext.currentQuestStatus.lastBeatenLevelNumber);
		assertEquals(250, SinglePlayerContext.currentQuestStatus.playerGold);
		SavedGameFile[] saves = StorageHelper.getSavedGamesList(game);
		assertEquals(1, saves.length);
		// Winning also writes a single save of the level-complete type.
		assertEquals(StorageHelper.SAVE_TYPE_LEVEL_COMPLETE, saves[0].saveType);

		// The quest has two levels: winning the second ends it.
		game = startLevel().get();
		game.showLevelComplete();
		EndQuestActivity end = follow(game, EndQuestActivity.class).get();
		EditorQuestTranslatedData data = SinglePlayerContext.currentQuest.GetCurrentTranslatedData();
		assertEquals(data.Title, text(end, R.id.eqTitleLabel));
		assertEquals(data.GameEndDescription, text(end, R.id.eqDescriptionLabel));
		// Finishing a main quest in normal mode unlocks an achievement, with a notice.
		assertTrue(AchievementContext.IsAchievementUnlocked("questnormal"));
		// The toast joins the unlock string and the newest unlocked achievement's description with
		// a line break.
		assertEquals(end.getString(R.string.gmUnlockedAchievement) + "\n" + AchievementContext.unlockedAchievements.get(AchievementContext.unlockedAchievements.size() - 1).Description,
				ShadowToast.getTextOfLatestToast());
		tapText(end, R.string.eqBackToMenu);
		assertTrue(end.isFinishing());
	}

	private static GameMenuDialog openMenu(GameActivity game) {
		// Back in a level opens the game menu; idle() runs the posted work so the dialog is
		// showing before it is read.
		game.onBackPressed();
		idle();
		return (GameMenuDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void gameMenuResumesSavesAndExitsWithoutSaving() throws Exception {
		chooseQuest("2", HeroesTypes.warrior);
		SinglePlayerContext.removeUnselectedHeroes();
		// In mode 1 the save button shows the count of saves allowed, "(3)" here.
		SinglePlayerContext.setMode(1);
		GameActivity game = startLevel().get();
		GameMenuDialog menu = openMenu(game);
		Button save = (Button) menu.findViewById(R.id.gmdButtonExitSave);
		assertEquals(game.getString(R.string.gmdExitSave) + " (3)", save.getText().toString());
		// Resume only closes the menu; the game keeps running.
		menu.findViewById(R.id.gmdButtonResume).performClick();
		idle();
		assertFalse(menu.isShowing());
		assertFalse(game.isFinishing());

		openMenu(game).findViewById(R.id.gmdButtonExitSave).performClick();
		idle();
		assertTrue(game.isFinishing());
		SavedGameFile[] saves = StorageHelper.getSavedGamesList(game);
		assertEquals(1, saves.length);
		// Exiting with save writes one save of the in-game type.
		assertEquals(StorageHelper.SAVE_TYPE_IN_GAME, saves[0].saveType);

		// Hardcore allows three saves a level; without saving, the exit is confirmed first.
		game = startLevel().get();
		// With 3 saves already used, the save button is hidden.
		GameContextSP.savesCount = 3;
		menu = openMenu(game);
		assertEquals(View.GONE, menu.findViewById(R.id.gmdButtonExitSave).getVisibility());
		menu.findViewById(R.id.gmdButtonExitNoSave).performClick();
		idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof OkCancelDialog);
		confirm.findViewById(R.id.cdButtonOk).performClick();
		idle();
		assertTrue(game.isFinishing());
		// Still one save, so exiting without saving wrote nothing new.
		assertEquals(1, StorageHelper.getSavedGamesList(game).length);
	}

	@Test
	public void leavingTheAppWithTheMenuOpenKeepsOneMenu() throws Exception {
		chooseQuest("2", HeroesTypes.warrior);
		SinglePlayerContext.removeUnselectedHeroes();
		ActivityController<GameActivity> c = startLevel();
		GameMenuDialog first = openMenu(c.get());
		// Pausing with the menu open must neither close it nor open a second one, so the latest
		// dialog is still the first.
		c.pause();
		idle();
		assertTrue(first.isShowing());
		assertEquals(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void loadGameListsSavesResumesBetweenLevelsAndDeletes() throws Exception {
		chooseQuest("3", HeroesTypes.warrior);
		SinglePlayerContext.removeUnselectedHeroes();
		SinglePlayerContext.setMode(1);
		// With level 1 beaten, the save made below is a between-levels save pointing at level 2.
		SinglePlayerContext.currentQuestStatus.lastBeatenLevelNumber = 1;
		// No engine is passed, so nothing from a running level is stored, only the quest status.
		StorageHelper.saveGame(app, false, null);
		String title = SinglePlayerContext.currentQuest.GetCurrentTranslatedData().Title;

		MainActivity main = openMain();
		tapText(main, R.string.mainLoadGame);
		LoadGameActivity loadGame = follow(main, LoadGameActivity.class).get();
		// The save list is loaded in the background; the rows are read only once the wait view is
		// gone.
		waitUntilGone(loadGame, R.id.lgWaitView);
		ListView list = (ListView) loadGame.findViewById(R.id.lgDataList);
		// Builds row 0's view straight from the adapter, so the check does not depend on the list
		// having been laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(loadGame.getString(R.string.lgItemTypeLevelComplete), text(row, R.id.lgItemSaveType));
		assertEquals(title, text(row, R.id.lgItemQuestName));
		// Level number 2 is the last beaten level 1 plus one.
		assertEquals(loadGame.getString(R.string.lgItemLevelNumber, 2), text(row, R.id.lgItemLevelNumber));
		// The hardcore marker is visible because the save was made in mode 1.
		assertEquals(View.VISIBLE, row.findViewById(R.id.lgItemHardcore).getVisibility());
		// Picking the save restores the quest, its progress and the team into the static context
		// and opens the between-levels screen.
		list.performItemClick(row, 0, 0);
		assertEquals(LevelInfoActivity.class.getName(), shadowOf(loadGame).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", SinglePlayerContext.currentQuest.QuestId);
		assertEquals(1, SinglePlayerContext.currentQuestStatus.lastBeatenLevelNumber);
		assertEquals(HeroesTypes.warrior, SinglePlayerContext.playerHeroes.get(0).heroType);
		assertTrue(loadGame.isFinishing());

		// A fresh LoadGameActivity is opened for the delete flow.
		loadGame = Robolectric.buildActivity(LoadGameActivity.class).setup().get();
		waitUntilGone(loadGame, R.id.lgWaitView);
		list = (ListView) loadGame.findViewById(R.id.lgDataList);
		// Delete asks for confirmation first; only OK removes the file, after which the list
		// reloads and shows its empty view.
		list.getAdapter().getView(0, null, list).findViewById(R.id.lgItemButtonDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(loadGame.getString(R.string.lgDeleteConfirm), text(confirm.getWindow().getDecorView(), R.id.cdLabelTitle));
		confirm.findViewById(R.id.cdButtonOk).performClick();
		idle();
		waitUntilGone(loadGame, R.id.lgWaitView);
		assertEquals(0, StorageHelper.getSavedGamesList(loadGame).length);
		assertEquals(View.VISIBLE, loadGame.findViewById(R.id.lgNoDataView).getVisibility());
	}

	private static Intent share(AchievementsListActivity list) {
		// Clicks the first share button found in the window and returns the inner share intent,
		// which the started intent carries under EXTRA_INTENT, as a chooser intent does.
		firstOfClass(list.getWindow().getDecorView(), ShareButtonView.class).performClick();
		return shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void achievementUnlockedInTheShopIsKeptListedAndShared() throws Exception {
		chooseQuest("2", HeroesTypes.warrior);
		SinglePlayerContext.removeUnselectedHeroes();
		GameCardEquipment plate = new GameCardEquipment(app, EquipTypes.plate_armor, 1);
		SinglePlayerContext.currentQuestStatus.playerEquipmentCards.add(plate);
		// Sales gold is preset so that selling the plate armor crosses the goldfromsales
		// threshold, as the toast check below shows.
		AchievementContext.stats.totalGoldFromSales = 14500;
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// Switches the shop to the sell list, where the plate's card offers the sell button.
		shop.findViewById(R.id.shSellContainer).performClick();
		card(shop, R.id.shList, plate.name).findViewById(R.id.eiBtnBuySell).performClick();
		String description = AchievementHelper.GetAchievementDescription(app, "goldfromsales");
		assertEquals(shop.getString(R.string.gmUnlockedAchievement) + "\n" + description, ShadowToast.getTextOfLatestToast());

		// Reloading from storage checks that the unlock made in the shop was saved.
		AchievementContext.load(app);
		assertTrue(AchievementContext.IsAchievementUnlocked("goldfromsales"));
		AchievementsListActivity achievements = Robolectric.buildActivity(AchievementsListActivity.class).setup().get();
		ListView list = (ListView) achievements.findViewById(R.id.acDataList);
		// The list shows the unlocked achievement first, marked achieved; the next row is not.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(AchievementHelper.GetAchievementTitle(app, "goldfromsales"), text(first, R.id.aciItemTitle));
		assertEquals(View.VISIBLE, first.findViewById(R.id.aciItemAchieved).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.aciItemAchieved).getVisibility());

		Intent shared = share(achievements);
		assertEquals(achievements.getString(R.string.ach_share_title), shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// With a single achievement unlocked, the share text is the share description formatted
		// with a count of 1.
		assertEquals(AchievementHelper.getFormattedString(achievements.getString(R.string.ach_share_description), 1),
				shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharingWithEveryAchievementNamesTheTopTrophy() {
		String[] ids = { "killedgoblow", "killedgobhigh", "killedundlow", "killedundhigh", "killedgiants", "killedevoked",
				"killedcreatlow", "killedcreathigh", "diceroll", "goldspent", "goldfromsales", "dungeoncompleted", "questtutorial",
				"questrandom", "questmain", "questrune", "questarena", "questdownloaded", "questnormal", "questhardcore", "questsolo",
				"trapsdiscovered", "trapsarmed", "trapsdisarmed", "spellscasted", "goldfound", "itemsearched", "itemsempty",
				"itemspassed", "purchequiptypes" };
		// All achievements are unlocked straight in memory, without playing.
		for (String id : ids)
			AchievementContext.unlockedAchievements.add(new Achievement(app, id));
		AchievementsListActivity achievements = Robolectric.buildActivity(AchievementsListActivity.class).setup().get();
		// Every achievement plus the four trophies.
		assertEquals(ids.length + 4, ((ListView) achievements.findViewById(R.id.acDataList)).getAdapter().getCount());
		String text = share(achievements).getStringExtra(Intent.EXTRA_TEXT);
		// The share text then opens with the line for trophy 4.
		assertTrue(text, text.startsWith(AchievementHelper.getFormattedString(app.getString(R.string.ach_share_trophy), app.getString(R.string.achTrophy4Title))));
	}
}
