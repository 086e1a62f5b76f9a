/*
 * Robolectric tests for the game rules, built from heroes, cards and hand-made maps rather than a
 * running game. setUp resets the static state the engine shares — GameContext, XQContext settings
 * and SinglePlayerContext — before every test, so no test sees another's gold, equipment or team.
 * Each test then adds only the heroes and cards it needs. Helpers create cards, fill the quest's
 * equipment pool, tap rows on the equipment screen and build a small two-room level.
 */
package com.lanleria.xquestbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanleria.common.common.SerializationUtils;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.common.XQConsts.CardItemTypes;
import com.lanleria.xquestbase.common.XQConsts.EnemiesTypes;
import com.lanleria.xquestbase.common.XQConsts.EquipTypes;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.common.XQConsts.LevelItemTypes;
import com.lanleria.xquestbase.common.XQConsts.LevelTileTypes;
import com.lanleria.xquestbase.common.XQConsts.SpellCategories;
import com.lanleria.xquestbase.common.XQConsts.SpellTypes;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.LevelItem;
import com.lanleria.xquestbase.domain.LevelSquare;
import com.lanleria.xquestbase.domain.LevelTile;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.cards.GameCardItem;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.QuestStatus;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.CardsHelper;
import com.lanleria.xquestbase.engine.CharHelper;
import com.lanleria.xquestbase.engine.handlers.ItemHandler;
import com.lanleria.xquestbase.engine.handlers.ItemSearchHandler;
import com.lanleria.xquestbase.main.EquipmentSelectionActivity;
import com.lanleria.xquestbase.main.SpellSelectionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

/**
 * The game rules: dice counts, cards, the shop's catalogue, the equipment rules and attack reach.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		GameContext.init(ctx);
		XQContext.settings = GameSettings.load(ctx);
		XQContext.settings.isSoundOn = false;
		// Gold is cleared on GameContext because ItemHandler pays chests there, as the gold chest
		// test checks.
		GameContext.playerGold = 0;
		GameContext.playerEquipmentCards = null;
		// dispose runs before the fresh status and empty team are set, so every test starts from
		// these new objects.
		SinglePlayerContext.dispose();
		SinglePlayerContext.currentQuestStatus = new QuestStatus();
		SinglePlayerContext.playerHeroes = new ArrayList<Hero>();
	}

	private GameCardEquipment equip(EquipTypes type, int cardId) {
		// The caller picks cardId. Tests give distinct ids to cards held at the same time.
		return new GameCardEquipment(ctx, type, cardId);
	}

	private GameCardItem item(CardItemTypes type) {
		// Amount 0. The gold chest test needs an amount, so it builds its own card.
		return new GameCardItem(ctx, type, 0, 1000);
	}

	@Test
	public void diceCountsAddEquipmentItemsAndSpells() {
		Hero wizard = new Hero(ctx, HeroesTypes.wizard, 0);	// attack 1
		wizard.equipments.add(equip(EquipTypes.staff, 1));
		// The staff adds one die to the wizard's base of 1.
		assertEquals(2, wizard.getCurrentAttackDiceCount());
		ItemHandler.handleItemEffects(wizard, item(CardItemTypes.AddMinorAttackDice));
		// AddMinorAttackDice adds one more, giving 3.
		assertEquals(3, wizard.getCurrentAttackDiceCount());
		wizard.spellEffects.add(new GameCardSpell(ctx, SpellCategories.hero_ability, SpellTypes.hero_ability_warrior, 0));
		ItemHandler.handleItemEffects(wizard, item(CardItemTypes.AddLargeAttackDice));
		assertEquals(6, wizard.getCurrentAttackDiceCount());	// 1+1+1+3+2, capped
		wizard.currentAttackOrSearchActions = 1;
		wizard.setHasAttacked(true);	// the item bonuses are spent on the attack
		assertEquals(5, wizard.getCurrentAttackDiceCount());

		Hero warrior = new Hero(ctx, HeroesTypes.warrior, 1);	// attack 3, defense 2, movement 2
		warrior.equipments.add(equip(EquipTypes.battle_axe, 2));
		warrior.equipments.add(equip(EquipTypes.short_sword, 3));
		assertEquals(4, warrior.getCurrentAttackDiceCount());	// a fixed count ends the scan
		warrior.equipments.add(equip(EquipTypes.chain_mail, 4));
		// Chain mail raises defence from the warrior's 2 to 4.
		assertEquals(4, warrior.getCurrentDefenseDiceCount());
		ItemHandler.handleItemEffects(warrior, item(CardItemTypes.AddMinorDefenseDice));
		assertEquals(5, warrior.getCurrentDefenseDiceCount());
		warrior.setHasDefended(true);
		// Defending spends the minor defence bonus, back to 4.
		assertEquals(4, warrior.getCurrentDefenseDiceCount());
		assertEquals(1, warrior.getCurrentMovementDiceCount());	// heavy armour
		ItemHandler.handleItemEffects(warrior, item(CardItemTypes.DoubleMovementDice));
		// DoubleMovementDice doubles the count reduced by heavy armour, from 1 to 2.
		assertEquals(2, warrior.getCurrentMovementDiceCount());
		warrior.equipments.add(equip(EquipTypes.boots_of_speed, 5));
		// Boots of speed add a movement bonus of 2 on top of the dice.
		assertEquals(2, warrior.getMovementBonus());
	}

	@Test
	public void itemCardsPayGoldHealAndKeepTheirAmountWhenSaved() {
		Hero ranger = new Hero(ctx, HeroesTypes.ranger, 0);
		// The card is cloned through serialization, like a saved card, and init rebuilds its
		// description. The description must still quote the amount 80.
		GameCardItem gold = SerializationUtils.clone(new GameCardItem(ctx, CardItemTypes.GoldChest, 80, 1000));
		gold.init(ctx, 0);	// as a loaded character re-inits its items
		assertTrue(gold.description.contains("80"));
		ranger.equipments.add(equip(EquipTypes.ring_of_fortune, 1));
		ItemHandler.handleItemEffects(ranger, gold);
		assertEquals(120, GameContext.playerGold);	// 80 with the ring's +50%
		// A gold chest takes effect at once and leaves no lasting effect on the hero.
		assertTrue(ranger.itemEffects.isEmpty());

		ranger.currentLifePoints = 1;
		ItemHandler.handleItemEffects(ranger, item(CardItemTypes.AddLargeLifePoints));
		// AddLargeLifePoints heals from 1 to 5.
		assertEquals(5, ranger.currentLifePoints);

		GameCardItem monster = item(CardItemTypes.SpawnMonster);
		assertNotNull(monster.spawnEnemyType);
		// SpawnMonster does nothing to the hero; the handler returns SpawnEnemy for the caller to
		// act on.
		assertEquals(ItemHandler.ItemHandlerResults.SpawnEnemy, ItemHandler.handleItemEffects(ranger, monster));
		// A null item type falls back to EmptyChest.
		assertEquals(CardItemTypes.EmptyChest, new GameCardItem(ctx, null, 0, 1000).itemType);

		// a search roll below every band finds nothing
		GameContext.rnd = new Random() {
			@Override
			public float nextFloat() {
				return 0f;
			}
		};
		assertEquals(CardItemTypes.EmptyChest, ItemSearchHandler.searchRoom(false, 1f).cardType);
	}

	@Test
	public void shopCatalogueGivesNewCardsAndSellingPaysHalf() {
		Hero warrior = new Hero(ctx, HeroesTypes.warrior, 0);
		Hero wizard = new Hero(ctx, HeroesTypes.wizard, 1);
		SinglePlayerContext.playerHeroes.addAll(Arrays.asList(warrior, wizard));
		// pool is the live list in the quest status, so sellEquipment's changes show through it.
		ArrayList<GameCardEquipment> pool = SinglePlayerContext.currentQuestStatus.playerEquipmentCards;

		ArrayList<GameCardEquipment> shop = CardsHelper.getPurchasableCards(ctx);
		HashSet<EquipTypes> kinds = new HashSet<EquipTypes>();
		HashSet<Integer> ids = new HashSet<Integer>();
		for (GameCardEquipment card : shop) {
			kinds.add(card.equipType);
			ids.add(card.cardId);
			assertFalse(card.isQuestItem);
			assertTrue(card.goldCost > 0 && card.getImageResId() != 0 && card.name.length() > 0);
		}
		// At least 25 kinds of equipment, and the ids are unique because the id set is as large as
		// the list.
		assertTrue(kinds.size() >= 25);
		assertEquals(shop.size(), ids.size());

		GameCardEquipment plate = null;
		for (GameCardEquipment card : shop)
			if (card.equipType == EquipTypes.plate_armor)
				plate = card;
		assertTrue(plate.IsHeroAllowed(HeroesTypes.warrior));
		assertFalse(plate.IsHeroAllowed(HeroesTypes.wizard));
		pool.add(plate);
		// the hero wears a copy, which is the same card
		GameCardEquipment worn = SerializationUtils.clone(plate);
		worn.init(ctx);
		// Equality must hold between the pool card and the hero's copy; the contains check and the
		// sale below rely on it.
		assertEquals(plate, worn);
		assertEquals(5, worn.defenseDiceCount);
		warrior.equipments.add(worn);
		// With plate armour in the pool, the catalogue must leave out every card the team already
		// owns.
		for (GameCardEquipment card : CardsHelper.getPurchasableCards(ctx))
			assertFalse(pool.contains(card));

		// Selling removes the card from the pool and from the hero wearing the copy. It pays half
		// the price, rounded down by integer division; for example, a cost of 101 pays 50.
		SinglePlayerContext.sellEquipment(plate);
		assertTrue(pool.isEmpty());
		assertTrue(warrior.equipments.isEmpty());
		assertEquals(plate.goldCost / 2, SinglePlayerContext.currentQuestStatus.playerGold);

		// Special card 1 is a quest item, while an unknown id such as 99 gives null.
		GameCardEquipment prize = CardsHelper.getSpecialCardById(1);
		assertTrue(prize.isQuestItem);
		assertNull(CardsHelper.getSpecialCardById(99));
	}

	private GameCardEquipment addToPool(EquipTypes type) {
		// Ids follow the pool size from 1, so each added card gets the next id.
		GameCardEquipment card = equip(type, SinglePlayerContext.currentQuestStatus.playerEquipmentCards.size() + 1);
		SinglePlayerContext.currentQuestStatus.playerEquipmentCards.add(card);
		return card;
	}

	/**
	 * Clicks the row whose eiItemName text matches. A missing name fails the test with that name
	 * as the message.
	 */
	private static void tapCard(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.eiItemName)).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static ArrayList<EquipTypes> worn(Hero hero) {
		ArrayList<EquipTypes> types = new ArrayList<EquipTypes>();
		for (GameCardEquipment card : hero.equipments)
			types.add(card.equipType);
		return types;
	}

	@Test
	public void oneCardPerCategoryAndNoShieldWithTwoHandedWeapons() {
		Hero warrior = new Hero(ctx, HeroesTypes.warrior, 0);
		SinglePlayerContext.playerHeroes.add(warrior);
		GameCardEquipment sword = addToPool(EquipTypes.short_sword);
		GameCardEquipment broad = addToPool(EquipTypes.broad_sword);
		GameCardEquipment buckler = addToPool(EquipTypes.buckler);
		GameCardEquipment axe = addToPool(EquipTypes.battle_axe);
		GameCardEquipment helmet = addToPool(EquipTypes.iron_helmet);
		// setup runs the activity through create, start and resume, so the list is built from the
		// pool before any tap.
		EquipmentSelectionActivity screen = Robolectric.buildActivity(EquipmentSelectionActivity.class).setup().get();
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.esEquipList);

		tapCard(list, sword.name);
		tapCard(list, buckler.name);
		tapCard(list, helmet.name);
		tapCard(list, broad.name);
		// Sword, buckler and helmet go on in that order. The broad sword then replaces the short
		// sword and is added at the end of the list.
		assertEquals(Arrays.asList(EquipTypes.buckler, EquipTypes.iron_helmet, EquipTypes.broad_sword), worn(warrior));
		tapCard(list, axe.name);
		// The battle axe replaces the broad sword and also takes off the buckler.
		assertEquals(Arrays.asList(EquipTypes.iron_helmet, EquipTypes.battle_axe), worn(warrior));
		tapCard(list, buckler.name);
		// Wearing the buckler again takes off the axe, leaving the helmet and the buckler.
		assertEquals(Arrays.asList(EquipTypes.iron_helmet, EquipTypes.buckler), worn(warrior));
	}

	/** A 5 x 11 map: a 3 x 4 room on the left and a 1 x 2 room on the right, all open. */
	private Level map() {
		Level level = new Level();
		// Squares are indexed [row][col].
		level.squares = new LevelSquare[5][11];
		LevelTile left = tile(0, 0, 3, 4);
		LevelTile right = tile(0, 8, 1, 2);
		for (int r = 0; r < 5; r++) {
			for (int c = 0; c < 11; c++) {
				level.squares[r][c] = new LevelSquare();
				// Columns 0 to 6 of every row get the left tile, and columns 8 to 10 of row 0 get
				// the right one. Column 7 and rows 1 to 4 of columns 8 to 10 have no tile.
				level.squares[r][c].tile = c <= 6 ? left : (r == 0 && c >= 8 ? right : null);
			}
		}
		return level;
	}

	private static LevelTile tile(int row, int col, int rows, int cols) {
		LevelTile tile = new LevelTile();
		tile.tileType = LevelTileTypes.room;
		tile.row = row;
		tile.col = col;
		tile.heightRows = rows;
		tile.widthCols = cols;
		return tile;
	}

	private Hero at(HeroesTypes type, int row, int col) {
		// The id is row * 10 + col; for example, row 2, col 3 gives 23.
		Hero hero = new Hero(ctx, type, row * 10 + col);
		hero.row = row;
		hero.col = col;
		return hero;
	}

	private static void put(Level level, int row, int col, LevelItemTypes type) {
		LevelItem item = new LevelItem();
		item.itemType = type;
		level.squares[row][col].item = item;
	}

	@Test
	public void attackReachNeedsAnOpenSideDiagonalWeaponsOrSight() {
		Level level = map();
		Hero active = at(HeroesTypes.warrior, 2, 2);
		Hero above = at(HeroesTypes.dwarf, 0, 2);
		Hero diagonal = at(HeroesTypes.elf, 0, 0);
		Hero farInRoom = at(HeroesTypes.cleric, 2, 6);
		Hero otherRoom = at(HeroesTypes.ranger, 0, 10);

		// The dwarf is two rows up in the same column. The square between them, 1,2, decides each
		// result below.
		assertTrue(CharHelper.checkAttackEnabled(level, active, above, false));
		put(level, 1, 2, LevelItemTypes.wall);
		// A wall on the square between them blocks the attack; a door does not.
		assertFalse(CharHelper.checkAttackEnabled(level, active, above, false));
		put(level, 1, 2, LevelItemTypes.door);
		assertTrue(CharHelper.checkAttackEnabled(level, active, above, false));
		above.status = LevelCharacter.CharStatuses.Dead;
		// A dead target can't be attacked.
		assertFalse(CharHelper.checkAttackEnabled(level, active, above, false));

		// 0,0 is diagonal to 2,2, two squares away. It is out of reach without the spear and in
		// reach with it.
		assertFalse(CharHelper.checkAttackEnabled(level, active, diagonal, false));
		active.equipments.add(equip(EquipTypes.spear, 1));
		assertTrue(CharHelper.checkAttackEnabled(level, active, diagonal, false));
		// 2,6 is in the same room but four columns away, beyond even the spear.
		assertFalse(CharHelper.checkAttackEnabled(level, active, farInRoom, false));

		// With the last argument true, being in the same room is enough. 0,10 lies in the other
		// tile, so it is still out of reach.
		assertTrue(CharHelper.checkAttackEnabled(level, active, farInRoom, true));
		assertFalse(CharHelper.checkAttackEnabled(level, active, otherRoom, true));
		assertTrue(CharHelper.checkAttackEnabled(level, active, active, true));
	}

	@Test
	public void buffsUntilNoEnemyInSightEndWhenOnlyThePlayersCreaturesPlay() {
		Level level = map();
		level.playingEnemies = new ArrayList<Enemy>();
		Enemy minion = new Enemy();
		minion.isPlayerMonster = true;
		level.playingEnemies.add(minion);
		Hero dwarf = new Hero(ctx, HeroesTypes.dwarf, 0);
		dwarf.spellEffects.add(new GameCardSpell(ctx, SpellCategories.hero_ability, SpellTypes.hero_ability_dwarf, 0));
		// The only enemy is the player's own monster, so hasPlayingEnemies is passed as false and
		// beginTurn drops the dwarf's ability.
		dwarf.beginTurn(level.hasPlayingEnemies());
		assertTrue(dwarf.spellEffects.isEmpty());
	}

	@Test
	public void spellSchoolsLeftForAWizardAreOnlyElemental() {
		Hero first = new Hero(ctx, HeroesTypes.wizard, 0);
		first.spellsCategories.addAll(Arrays.asList(SpellCategories.fire, SpellCategories.water));
		Hero second = new Hero(ctx, HeroesTypes.wizard, 1);
		SinglePlayerContext.playerHeroes.addAll(Arrays.asList(first, second));
		// checkAutoFill gives the second wizard the schools the first left free, air and earth,
		// and returns true.
		assertTrue(new SpellSelectionDialog(ctx, second).checkAutoFill());
		assertEquals(Arrays.asList(SpellCategories.air, SpellCategories.earth), second.spellsCategories);
	}

	@Test
	public void abilitiesAndSpellCardsFollowTheCharacter() {
		Hero cleric = new Hero(ctx, HeroesTypes.cleric, 0);
		// initForNewGame gives the cleric three heal spells and then its ability card, in that
		// order.
		cleric.initForNewGame(ctx);
		ArrayList<SpellTypes> types = new ArrayList<SpellTypes>();
		for (GameCardSpell spell : cleric.spells)
			types.add(spell.spellType);
		assertEquals(Arrays.asList(SpellTypes.heal1, SpellTypes.heal2, SpellTypes.heal3, SpellTypes.hero_ability_cleric), types);

		Enemy daemon = new Enemy();
		daemon.enemyType = EnemiesTypes.enemy_daemon;
		ArrayList<GameCardSpell> abilities = CardsHelper.getAbilitiesCardsForEnemy(ctx, daemon);
		daemon.spells = abilities;
		// The daemon's ability card counts as castable on itself, and its category has a small
		// symbol.
		assertTrue(daemon.hasSpellsCastableOnSelf());	// the AI casts it
		assertTrue(CardsHelper.getSpellCategorySmallSymbol(abilities.get(0)) != 0);
	}
}
