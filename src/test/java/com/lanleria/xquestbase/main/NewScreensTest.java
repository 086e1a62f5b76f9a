/*
 * Walks the screens before and after a level: help and tutorial, hero selection, the
 * between-levels screen and game over. Each step checks the intent the current screen started,
 * then builds the next activity from that same intent through open, so a wrong target fails at
 * once. Quest and team live in the static SinglePlayerContext, which setUp disposes and
 * chooseTutorialQuest fills as quest selection leaves it. The helpers click views by their text or
 * by list position, idle the main looper so dialogs and click handlers finish, and read list
 * adapters directly.
 */
package com.lanleria.xquestbase.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.common.XQConsts.SpellCategories;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Help/tutorial, hero selection, the between-levels screen and game over, opened the way the app
 * opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	@Before
	public void setUp() {
		// Drops the quest and team left by an earlier test.
		SinglePlayerContext.dispose();
	}

	private static void idle() {
		// Runs everything queued on the main looper, so shown dialogs and posted click work have
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// A null intent or another target class fails here, before the activity is built.
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void clickText(Activity a, int textId) {
		ArrayList<View> views = new ArrayList<View>();
		// Only the first view whose text matches the string resource is clicked.
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Quest "1" chosen as QuestSelectionActivity leaves it. */
	private static EditorQuestInfo chooseTutorialQuest() throws Exception {
		SinglePlayerContext.initQuestSelection();
		EditorQuestInfo quest = LevelHelper.getMainQuestById(RuntimeEnvironment.getApplication(), "1");
		SinglePlayerContext.setCurrentQuest(quest);
		// 2000 gold is what the between-levels screen is expected to show.
		SinglePlayerContext.currentQuestStatus.playerGold = 2000;
		SinglePlayerContext.setMode(0);
		return quest;
	}

	@Test
	public void firstNewGameShowsTutorialThenQuestList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickText(main, R.string.mainNewGame);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The first new game passes the "etut" extra as true, which puts the help screen in
		// tutorial mode.
		assertTrue(intent.getBooleanExtra("etut", false));

		HelpActivity help = open(HelpActivity.class, intent);
		assertEquals(View.VISIBLE, help.findViewById(R.id.hlpTutorialLabel).getVisibility());
		help.findViewById(R.id.hlpBtnContinue).performClick();
		// In tutorial mode, Continue goes on to quest selection and finishes help.
		assertEquals(QuestSelectionActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());

		// The help button opens plain help, which closes back to the menu.
		main.findViewById(R.id.mainBtnHelp).performClick();
		help = open(HelpActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, help.findViewById(R.id.hlpTutorialLabel).getVisibility());
		help.findViewById(R.id.hlpBtnContinue).performClick();
		// Plain help starts nothing and only finishes, which returns to the menu.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(help.isFinishing());
	}

	@Test
	public void heroSelectionAddsPickedHeroWithSpellsToFirstEmptySlot() throws Exception {
		chooseTutorialQuest();
		TeamSelectionActivity team = Robolectric.buildActivity(TeamSelectionActivity.class).setup().get();
		// Continue stays disabled while the team has no heroes.
		assertFalse(team.findViewById(R.id.tsBtnContinue).isEnabled());

		ShadowActivity.IntentForResult req = pickEmptySlot(team);
		HeroSelectionActivity heroes = open(HeroSelectionActivity.class, req.intent);
		// Eight heroes are offered while the team is empty.
		assertEquals(8, count(heroes));
		int wizard = rowOf(heroes, HeroesTypes.wizard);
		clickRow(heroes, wizard);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SpellSelectionDialog);
		// Backing out of the spell choice adds nobody.
		dialog.onBackPressed();
		idle();
		assertNull(SinglePlayerContext.playerHeroes.get(0));
		assertFalse(heroes.isFinishing());

		clickRow(heroes, wizard);
		dialog = ShadowDialog.getLatestDialog();
		// Picking fire and then water completes the wizard's spell choice, which adds him and
		// closes the list with result code 1.
		dialog.findViewById(R.id.ssFireItem).performClick();
		dialog.findViewById(R.id.ssWaterItem).performClick();
		idle();
		Hero hero = SinglePlayerContext.playerHeroes.get(0);
		assertEquals(HeroesTypes.wizard, hero.heroType);
		assertTrue(hero.spellsCategories.contains(SpellCategories.fire) && hero.spellsCategories.contains(SpellCategories.water));
		assertTrue(heroes.isFinishing());
		assertEquals(1, shadowOf(heroes).getResultCode());
		// The result has to be handed back to the team screen by hand before Continue is enabled.
		shadowOf(team).receiveResult(req.intent, shadowOf(heroes).getResultCode(), null);
		assertTrue(team.findViewById(R.id.tsBtnContinue).isEnabled());

		// The wizard is no longer offered; a hero without spells goes straight into slot 1.
		heroes = open(HeroSelectionActivity.class, pickEmptySlot(team).intent);
		// The wizard is taken, so 7 heroes remain, and rowOf finds no wizard row.
		assertEquals(7, count(heroes));
		assertEquals(-1, rowOf(heroes, HeroesTypes.wizard));
		clickRow(heroes, rowOf(heroes, HeroesTypes.warrior));
		assertEquals(HeroesTypes.warrior, SinglePlayerContext.playerHeroes.get(1).heroType);
		// The warrior fills slot 1, the first empty one, and slot 2 stays empty.
		assertNull(SinglePlayerContext.playerHeroes.get(2));
		// Each added hero gets its own charId.
		assertTrue(hero.charId != SinglePlayerContext.playerHeroes.get(1).charId);
		assertEquals(1, shadowOf(heroes).getResultCode());
	}

	private static ShadowActivity.IntentForResult pickEmptySlot(TeamSelectionActivity team) {
		ListView list = (ListView) team.findViewById(R.id.tsDataList);
		// indexOf(null) gives the first empty slot; it is also the list position clicked, so rows
		// must follow playerHeroes order.
		int slot = SinglePlayerContext.playerHeroes.indexOf(null);
		list.performItemClick(null, slot, slot);
		ShadowActivity.IntentForResult req = shadowOf(team).getNextStartedActivityForResult();
		// The team screen asks for a hero with request code 1, the code the result is fed back
		// with.
		assertEquals(1, req.requestCode);
		return req;
	}

	private static int count(HeroSelectionActivity heroes) {
		return ((ListView) heroes.findViewById(R.id.hsDataList)).getAdapter().getCount();
	}

	private static int rowOf(HeroSelectionActivity heroes, HeroesTypes type) {
		ListView list = (ListView) heroes.findViewById(R.id.hsDataList);
		// Linear scan of the adapter items; -1 means the type is not offered.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Hero) list.getAdapter().getItem(i)).heroType == type)
				return i;
		return -1;
	}

	private static void clickRow(HeroSelectionActivity heroes, int row) {
		ListView list = (ListView) heroes.findViewById(R.id.hsDataList);
		// A freshly built row view is passed as the clicked view, since the list is not laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** A full team as HeroSelectionActivity fills it, then Continue on the team screen. */
	private static Intent continueToLevelInfo() throws Exception {
		chooseTutorialQuest();
		TeamSelectionActivity team = Robolectric.buildActivity(TeamSelectionActivity.class).setup().get();
		HeroesTypes[] types = { HeroesTypes.warrior, HeroesTypes.dwarf, HeroesTypes.ranger, HeroesTypes.cleric };
		for (int i = 0; i < types.length; i++)
			SinglePlayerContext.playerHeroes.set(i, new Hero(team, types[i], i));
		team.findViewById(R.id.tsBtnContinue).performClick();
		idle();
		Intent intent = shadowOf(team).getNextStartedActivity();
		assertEquals(LevelInfoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void levelInfoShowsNextLevelAndOpensShopEquipmentAndGame() throws Exception {
		LevelInfoActivity li = open(LevelInfoActivity.class, continueToLevelInfo());
		EditorQuestInfo quest = SinglePlayerContext.currentQuest;
		// The expected title comes from loading level 1 of the chosen quest, the level a new game
		// starts on.
		String title = LevelHelper.loadLevel(li, false, quest.FileName, 1).GetCurrentTranslatedData().Title;
		assertFalse(title.isEmpty());
		assertEquals(title, text(li, R.id.liTitleLabel));
		assertEquals(li.getString(R.string.lgItemLevelNumber, 1), text(li, R.id.liLevelNumber));
		assertEquals("2000", text(li, R.id.liGoldLabel));
		// The fourth hero image is visible because the team has four heroes.
		assertEquals(View.VISIBLE, li.findViewById(R.id.liHeroImage4).getVisibility());

		li.findViewById(R.id.liBtnShop).performClick();
		assertEquals(ShopActivity.class.getName(), shadowOf(li).getNextStartedActivity().getComponent().getClassName());
		li.findViewById(R.id.liBtnEquipment).performClick();
		assertEquals(EquipmentSelectionActivity.class.getName(), shadowOf(li).getNextStartedActivity().getComponent().getClassName());

		li.findViewById(R.id.liBtnStart).performClick();
		Intent game = shadowOf(li).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// The game is started with no extras; it takes its level from the static quest state.
		assertNull(game.getExtras());
		assertTrue(li.isFinishing());
	}

	@Test
	public void levelInfoRefreshesGoldAndAsksBeforeLeaving() throws Exception {
		ActivityController<LevelInfoActivity> c = Robolectric.buildActivity(LevelInfoActivity.class, continueToLevelInfo()).setup();
		LevelInfoActivity li = c.get();
		// What the shop leaves behind is shown on return.
		SinglePlayerContext.currentQuestStatus.playerGold = 1500;
		// Gold changed while the screen was in the background, as the shop leaves it, is shown
		// again after pause and resume.
		c.pause().resume();
		assertEquals("1500", text(li, R.id.liGoldLabel));

		// Back asks for confirmation first: Cancel keeps the screen, OK finishes it.
		li.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OkCancelDialog);
		assertEquals(li.getString(R.string.liExitConfirm), ((TextView) dialog.findViewById(R.id.cdLabelTitle)).getText().toString());
		dialog.findViewById(R.id.cdButtonCancel).performClick();
		idle();
		assertFalse(li.isFinishing());

		li.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonOk).performClick();
		idle();
		assertTrue(li.isFinishing());
	}

	@Test
	public void lostLevelShowsGameOverAndGoesBackToMenu() throws Exception {
		EditorQuestInfo quest = chooseTutorialQuest();
		// The activity is only created, not resumed, which is enough to call showGameOver.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
		game.showGameOver();

		// Game over opens a screen showing the quest's title and game-over text; its button
		// finishes it to go back to the menu.
		GameOverActivity over = open(GameOverActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals(quest.GetCurrentTranslatedData().Title, text(over, R.id.govTitleLabel));
		String description = quest.GetCurrentTranslatedData().GameOverDescription;
		assertFalse(description.isEmpty());
		assertEquals(description, text(over, R.id.govDescriptionLabel));
		over.findViewById(R.id.govBtnBackToMenu).performClick();
		assertTrue(over.isFinishing());
	}
}
