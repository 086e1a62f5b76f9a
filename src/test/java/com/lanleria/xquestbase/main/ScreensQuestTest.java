/*
 * Walks the new-game flow under Robolectric: quest list, quest info, mode choice, team, shop and
 * equipment screens. Each test starts with cleared settings and a disposed SinglePlayerContext.
 * The screens share the quest, mode, heroes, gold and equipment through that static context, which
 * lets a test build a later screen with no intent at all. Tests either click through from the main
 * menu, following each started intent with the ScreensMenuTest helpers, or set up the context
 * directly with chooseQuest and build one screen alone. Screens that load in the background are
 * waited on by polling their wait view.
 */
package com.lanleria.xquestbase.main;

import static com.lanleria.xquestbase.main.ScreensMenuTest.follow;
import static com.lanleria.xquestbase.main.ScreensMenuTest.idle;
import static com.lanleria.xquestbase.main.ScreensMenuTest.openMain;
import static com.lanleria.xquestbase.main.ScreensMenuTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts.EquipTypes;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.engine.LevelHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * From New Game to the start of a quest: quest list, quest info, mode, team, shop and equipment.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensQuestTest {

	@Before
	public void setUp() {
		XQContext.settings = null;
		// Drops any quest, team or gold state that another test left in the static context.
		SinglePlayerContext.dispose();
	}

	/** Lets a screen's background loading finish, until its wait view is gone. */
	public static void waitUntilGone(Activity a, int waitViewId) throws InterruptedException {
		// Polls up to 1000 times, sleeping 10 ms and running main-looper tasks on each pass, which
		// gives the background loading about ten seconds at most. The assertion after the loop
		// turns a timeout into a test failure.
		for (int i = 0; i < 1000 && a.findViewById(waitViewId).getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(View.GONE, a.findViewById(waitViewId).getVisibility());
	}

	private static QuestSelectionActivity openQuestList() throws InterruptedException {
		// Marks the tutorial as already shown in stored settings before the menu opens, so that
		// New Game leads to QuestSelectionActivity, which follow then asserts.
		GameSettings.load(RuntimeEnvironment.getApplication()).setTutorialShown(RuntimeEnvironment.getApplication());
		MainActivity main = openMain();
		tapText(main, R.string.mainNewGame);
		QuestSelectionActivity qs = follow(main, QuestSelectionActivity.class).get();
		waitUntilGone(qs, R.id.qsWaitView);
		return qs;
	}

	/**
	 * Linear search of the adapter for the row whose item has this QuestId. It returns -1 when the
	 * quest is absent, and the calls that use the result then fail.
	 */
	private static int rowOfQuest(ListView list, String questId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (questId.equals(((EditorQuestInfo) list.getAdapter().getItem(i)).QuestId))
				return i;
		return -1;
	}

	@Test
	public void questListShowsMainQuestsAndSendsPaidOnlyToTheStore() throws Exception {
		QuestSelectionActivity qs = openQuestList();
		ListView list = (ListView) qs.findViewById(R.id.qsDataList);
		// All five main quests are listed.
		assertEquals(5, list.getAdapter().getCount());

		// Quest 4 is paid only. Its row shows the disabled mark and gray text, and clicking it
		// opens a market link while the list stays open.
		int arena = rowOfQuest(list, "4");
		View row = list.getAdapter().getView(arena, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.qsItemDisabled).getVisibility());
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.qsItemName)).getCurrentTextColor());
		list.performItemClick(row, arena, arena);
		assertEquals("market", shadowOf(qs).getNextStartedActivity().getData().getScheme());
		assertFalse(qs.isFinishing());

		// Quest 1 is playable. Tapping it sets the current quest with 2000 starting gold, opens
		// QuestInfoActivity and finishes the list screen.
		int tutorial = rowOfQuest(list, "1");
		row = list.getAdapter().getView(tutorial, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.qsItemDisabled).getVisibility());
		assertEquals(qs.getString(R.string.gmDifficultyEasy), ((TextView) row.findViewById(R.id.qsItemDifficulty)).getText().toString());
		list.performItemClick(row, tutorial, tutorial);
		assertEquals(QuestInfoActivity.class.getName(), shadowOf(qs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", SinglePlayerContext.currentQuest.QuestId);
		assertEquals(2000, SinglePlayerContext.currentQuestStatus.playerGold);
		assertTrue(qs.isFinishing());
	}

	/**
	 * Reads the text of the TextView with this id anywhere in the activity's window.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Reads the text of a TextView inside one view, such as a list row or an item card. A missing
	 * id or a view that is not a TextView fails the test.
	 */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void questInfoThenHardcoreModeLeadsToTeamSelection() throws Exception {
		QuestSelectionActivity qs = openQuestList();
		ListView list = (ListView) qs.findViewById(R.id.qsDataList);
		int quest = rowOfQuest(list, "2");
		// A null view is enough for performItemClick here, because the list acts on the position.
		list.performItemClick(null, quest, quest);
		QuestInfoActivity qi = follow(qs, QuestInfoActivity.class).get();
		EditorQuestInfo info = SinglePlayerContext.currentQuest;
		assertEquals(info.GetCurrentTranslatedData().Title, text(qi, R.id.qiTitleLabel));
		// The levels count is the size of the quest's level file list, shown as plain text.
		assertEquals("" + info.LevelsFileNames.size(), text(qi, R.id.qiLevelsCount));
		// Quest 2 suggests four players, and the team subtitle repeats this number later.
		assertEquals("4", text(qi, R.id.qiSuggestedPlayers));
		assertEquals(qi.getString(R.string.gmDifficultyNormal), text(qi, R.id.qiDifficulty));

		tapText(qi, R.string.scrContinue);
		assertTrue(qi.isFinishing());
		ModeSelectionActivity mode = follow(qi, ModeSelectionActivity.class).get();
		tapText(mode, R.string.msHardcore);
		// Hardcore is stored as game mode 1 in the quest status.
		assertEquals(1, SinglePlayerContext.currentQuestStatus.gameMode);
		assertTrue(mode.isFinishing());
		TeamSelectionActivity team = follow(mode, TeamSelectionActivity.class).get();
		assertEquals(team.getString(R.string.tsSubTitleNew, 4), text(team, R.id.subtitleLabel));
	}

	/** The quest as QuestSelectionActivity leaves it, with the given heroes in the first slots. */
	public static void chooseQuest(String questId, HeroesTypes... types) throws Exception {
		// The calls run in the order the screens would make them: quest selection, current quest,
		// mode 0, then team selection. Team selection comes before the loop, which fills existing
		// slots by index with set, hero i going to slot i.
		SinglePlayerContext.initQuestSelection();
		SinglePlayerContext.setCurrentQuest(LevelHelper.getMainQuestById(RuntimeEnvironment.getApplication(), questId));
		SinglePlayerContext.setMode(0);
		SinglePlayerContext.initTeamSelection();
		for (int i = 0; i < types.length; i++)
			SinglePlayerContext.playerHeroes.set(i, new Hero(RuntimeEnvironment.getApplication(), types[i], i));
	}

	@Test
	public void teamRemovesTappedHeroAndWarnsBelowSuggestedSize() throws Exception {
		chooseQuest("2");
		TeamSelectionActivity team = Robolectric.buildActivity(TeamSelectionActivity.class).setup().get();
		ListView list = (ListView) team.findViewById(R.id.tsDataList);
		// Two heroes come back from HeroSelectionActivity.
		list.performItemClick(null, 0, 0);
		Intent pick = shadowOf(team).getNextStartedActivity();
		SinglePlayerContext.playerHeroes.set(0, new Hero(team, HeroesTypes.warrior, 0));
		Hero dwarf = new Hero(team, HeroesTypes.dwarf, 1);
		SinglePlayerContext.playerHeroes.set(1, dwarf);
		shadowOf(team).receiveResult(pick, 1, null);
		// Slot 2 is still empty and shows its add-hero mark.
		View empty = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tsItemAddHero).getVisibility());

		// Tapping a hero removes it and the others move up.
		list.performItemClick(null, 0, 0);
		assertEquals(dwarf, SinglePlayerContext.playerHeroes.get(0));
		assertNull(SinglePlayerContext.playerHeroes.get(1));
		assertEquals(dwarf.name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tsItemName)).getText().toString());

		// Continuing with one hero when four are suggested shows a warning dialog with the
		// suggested size in its title.
		team.findViewById(R.id.tsBtnContinue).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof OkCancelDialog);
		assertEquals(team.getString(R.string.tsWarningTeamSize, 4), ((TextView) warning.findViewById(R.id.cdLabelTitle)).getText().toString());
		// Cancel keeps the team screen open and starts nothing.
		warning.findViewById(R.id.cdButtonCancel).performClick();
		idle();
		assertFalse(team.isFinishing());
		assertNull(shadowOf(team).getNextStartedActivity());

		team.findViewById(R.id.tsBtnContinue).performClick();
		// OK goes on to LevelInfoActivity and leaves playerHeroes holding only the one chosen
		// hero.
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonOk).performClick();
		idle();
		assertEquals(LevelInfoActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, SinglePlayerContext.playerHeroes.size());
		assertTrue(team.isFinishing());
	}

	/**
	 * Scans the direct children of the container for the card whose eiItemName text matches name.
	 * It returns null when there is none, which the tests use to show that an item is not listed.
	 */
	public static View card(Activity a, int listId, String name) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.eiItemName)).getText().toString()))
				return list.getChildAt(i);
		return null;
	}

	private static GameCardEquipment newCard(EquipTypes type, int id) {
		return new GameCardEquipment(RuntimeEnvironment.getApplication(), type, id);
	}

	@Test
	public void shopBuysAndSellsWithGoldForTheTeamOnly() throws Exception {
		chooseQuest("2", HeroesTypes.wizard);
		// Removes the empty team slots, so that the wizard alone is the team.
		SinglePlayerContext.removeUnselectedHeroes();
		// With 600 gold the staff and the cloak are affordable, while the amulet of spells shows
		// no buy button.
		SinglePlayerContext.currentQuestStatus.playerGold = 600;
		GameCardEquipment questAmulet = newCard(EquipTypes.quest_amulet, 1);
		// A quest amulet is already owned before the shop opens.
		SinglePlayerContext.currentQuestStatus.playerEquipmentCards.add(questAmulet);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		assertEquals("600", text(shop, R.id.shGoldLabel));

		// Only what the wizard may use is offered, and only what the gold covers can be bought.
		GameCardEquipment staff = newCard(EquipTypes.staff, 0), cloak = newCard(EquipTypes.wizard_cloak, 0);
		// A broad sword is not offered to a wizard at all.
		assertNull(card(shop, R.id.shList, newCard(EquipTypes.broad_sword, 0).name));
		assertEquals(View.INVISIBLE, card(shop, R.id.shList, newCard(EquipTypes.amulet_of_spells, 0).name).findViewById(R.id.eiBtnBuySell).getVisibility());
		View staffCard = card(shop, R.id.shList, staff.name);
		assertEquals("" + staff.goldCost, text(staffCard, R.id.eiItemCost));
		staffCard.findViewById(R.id.eiBtnBuySell).performClick();
		card(shop, R.id.shList, cloak.name).findViewById(R.id.eiBtnBuySell).performClick();
		// Expected gold is 600 minus both costs. The pool now holds the amulet plus the two
		// purchases, which makes 3 cards.
		int gold = 600 - staff.goldCost - cloak.goldCost;
		assertEquals("" + gold, text(shop, R.id.shGoldLabel));
		assertEquals(3, SinglePlayerContext.currentQuestStatus.playerEquipmentCards.size());

		// Switches the list to the team's owned cards, for selling.
		shop.findViewById(R.id.shSellContainer).performClick();
		View amuletCard = card(shop, R.id.shList, questAmulet.name);
		// The quest amulet cannot be sold, so its button is hidden.
		assertEquals(View.INVISIBLE, amuletCard.findViewById(R.id.eiBtnBuySell).getVisibility());
		View cloakCard = card(shop, R.id.shList, cloak.name);
		assertEquals(shop.getString(R.string.eiNotEquipped), text(cloakCard, R.id.eiItemEquipped));
		assertEquals(shop.getString(R.string.shSellItem), ((Button) cloakCard.findViewById(R.id.eiBtnBuySell)).getText().toString());
		// Selling credits getSellCost rather than goldCost, and the cloak leaves both the list and
		// the pool.
		cloakCard.findViewById(R.id.eiBtnBuySell).performClick();
		assertEquals("" + (gold + cloak.getSellCost()), text(shop, R.id.shGoldLabel));
		assertNull(card(shop, R.id.shList, cloak.name));
		assertEquals(2, SinglePlayerContext.currentQuestStatus.playerEquipmentCards.size());
	}

	/**
	 * Clicks the equip button on the named card in the equipment list, acting for the selected
	 * hero. That is the first hero unless another hero image was tapped.
	 */
	private static void equip(Activity a, GameCardEquipment eq) {
		card(a, R.id.esEquipList, eq.name).findViewById(R.id.eiBtnEquip).performClick();
	}

	@Test
	public void equipmentOnePerCategoryShieldRulesAndOneHeroPerCard() throws Exception {
		chooseQuest("2", HeroesTypes.warrior, HeroesTypes.wizard);
		SinglePlayerContext.removeUnselectedHeroes();
		GameCardEquipment sword = newCard(EquipTypes.short_sword, 1), broad = newCard(EquipTypes.broad_sword, 2),
				shield = newCard(EquipTypes.round_shield, 3), axe = newCard(EquipTypes.battle_axe, 4), staff = newCard(EquipTypes.staff, 5);
		ArrayList<GameCardEquipment> pool = SinglePlayerContext.currentQuestStatus.playerEquipmentCards;
		pool.add(sword); pool.add(broad); pool.add(shield); pool.add(axe); pool.add(staff);
		Hero warrior = SinglePlayerContext.playerHeroes.get(0), wizard = SinglePlayerContext.playerHeroes.get(1);
		EquipmentSelectionActivity es = Robolectric.buildActivity(EquipmentSelectionActivity.class).setup().get();

		// The broad sword replaces the short sword because both are in one category. The shield
		// fits beside the broad sword, so two items remain.
		equip(es, sword);
		equip(es, broad);
		equip(es, shield);
		assertEquals(2, warrior.equipments.size());
		assertTrue(warrior.equipments.contains(broad) && warrior.equipments.contains(shield));
		View broadCard = card(es, R.id.esEquipList, broad.name);
		assertEquals(es.getString(R.string.eiUnequipItem), ((Button) broadCard.findViewById(R.id.eiBtnEquip)).getText().toString());
		assertEquals(es.getString(R.string.eiEquipped, warrior.name), text(broadCard, R.id.eiItemEquipped));
		// The two-handed axe drops the sword and the shield; the shield drops the axe again.
		equip(es, axe);
		assertEquals(1, warrior.equipments.size());
		// The shield in turn drops the axe.
		equip(es, shield);
		assertEquals(1, warrior.equipments.size());
		assertTrue(warrior.equipments.contains(shield));
		// Equipping an item the hero already wears takes it off, leaving the warrior with nothing.
		equip(es, shield);
		assertTrue(warrior.equipments.isEmpty());

		equip(es, staff);
		// After the equip on the staff was tapped for the warrior, selecting the second hero image
		// leaves one card in the list. Equipping it there gives the staff to the wizard and not to
		// the warrior, since one card goes to one hero only.
		es.findViewById(R.id.esHeroImage2).performClick();
		assertEquals(1, ((ViewGroup) es.findViewById(R.id.esEquipList)).getChildCount());
		equip(es, staff);
		assertTrue(wizard.equipments.contains(staff));
		assertFalse(warrior.equipments.contains(staff));
	}
}
