/*
 * Builds the card lists the game deals out: at most one ability card for a hero or enemy type,
 * three numbered spell cards for each school a character holds, a fresh shop stock and quest prize
 * cards. It also looks up spell symbols, equipment texts and category names for display. Equipment
 * cards get their ids from getNextEquipmentCardId, which scans the static quest, level and hero
 * lists in SinglePlayerContext, GameContext and GameContextSP, so those lists must hold the
 * party's current cards before new ones are made. Every method is static and the class keeps no
 * state of its own.
 */
package com.lanleria.xquestbase.engine;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQConsts.EquipTypes;
import com.lanleria.xquestbase.common.XQConsts.SpellCategories;
import com.lanleria.xquestbase.common.XQConsts.SpellTypes;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

import java.util.ArrayList;

/**
 * The card catalogues: which spells a character holds, what the shop sells and the quest prizes.
 */
public class CardsHelper {

	/**
	 * Equipment the shop sells (and an armory may hold), in shop order.
	 */
	private static final EquipTypes[] PURCHASABLE_TYPES = {
		EquipTypes.short_sword, EquipTypes.broad_sword, EquipTypes.long_sword, EquipTypes.battle_axe, EquipTypes.great_axe,
		EquipTypes.war_hammer, EquipTypes.spear, EquipTypes.staff, EquipTypes.halberd,
		EquipTypes.throwing_dagger, EquipTypes.throwing_axe, EquipTypes.javelin,
		EquipTypes.buckler, EquipTypes.round_shield, EquipTypes.tower_shield,
		EquipTypes.leather_armor, EquipTypes.chain_mail, EquipTypes.plate_armor, EquipTypes.wizard_cloak,
		EquipTypes.leather_cap, EquipTypes.iron_helmet, EquipTypes.amulet_of_life, EquipTypes.amulet_of_spells,
		EquipTypes.ring_of_fortune, EquipTypes.ring_of_luck, EquipTypes.leather_boots, EquipTypes.boots_of_speed
	};

	/**
	 * Quest prizes, by a map item's PrizeCardId (1 is the first).
	 */
	private static final EquipTypes[] SPECIAL_TYPES = {
		EquipTypes.quest_sword, EquipTypes.quest_shield, EquipTypes.quest_amulet
	};

	/**
	 * Maps the hero's type to its one ability spell; a type with no case here leaves type null and
	 * the list empty. The last argument is 0, the count of cards already in the list, the same
	 * value getSpellsCardsForCharacter passes for its first card.
	 */
	public static ArrayList<GameCardSpell> getAbilitiesCardsForHero(Context ctx, Hero hero) {
		ArrayList<GameCardSpell> cards = new ArrayList<GameCardSpell>();
		SpellTypes type = null;
		switch (hero.heroType) {
			case warrior: type = SpellTypes.hero_ability_warrior; break;
			case dwarf: type = SpellTypes.hero_ability_dwarf; break;
			case wizard: type = SpellTypes.hero_ability_wizard; break;
			case ranger: type = SpellTypes.hero_ability_ranger; break;
			case cleric: type = SpellTypes.hero_ability_cleric; break;
			case assassin: type = SpellTypes.hero_ability_assassin; break;
			default:
		}
		if (type != null)
			cards.add(new GameCardSpell(ctx, SpellCategories.hero_ability, type, 0));
		return cards;
	}

	/**
	 * Same mapping for enemies: only the five enemy types listed give a card, and any other enemy
	 * gets an empty list.
	 */
	public static ArrayList<GameCardSpell> getAbilitiesCardsForEnemy(Context ctx, Enemy enemy) {
		ArrayList<GameCardSpell> cards = new ArrayList<GameCardSpell>();
		SpellTypes type = null;
		switch (enemy.enemyType) {
			case enemy_necromancer: type = SpellTypes.enemy_ability_necromancer; break;
			case enemy_daemon: type = SpellTypes.enemy_ability_daemon; break;
			case enemy_wolfshaman: type = SpellTypes.enemy_ability_wolfshaman; break;
			case enemy_witch: type = SpellTypes.enemy_ability_witch; break;
			case enemy_chaos_lord: type = SpellTypes.enemy_ability_chaos_lord; break;
			default:
		}
		if (type != null)
			cards.add(new GameCardSpell(ctx, SpellCategories.enemy_ability, type, 0));
		return cards;
	}

	/**
	 * The three spells <category>1..3 of every school the character holds.
	 */
	public static ArrayList<GameCardSpell> getSpellsCardsForCharacter(Context ctx, LevelCharacter character) {
		ArrayList<GameCardSpell> cards = new ArrayList<GameCardSpell>();
		// A character with no schools gets an empty list, never null.
		if (character.spellsCategories == null)
			return cards;
		for (SpellCategories category : character.spellsCategories) {
			// Ability categories are left out here; their cards come from the two ability methods
			// above.
			if (category == SpellCategories.hero_ability || category == SpellCategories.enemy_ability)
				continue;
			for (int i = 1; i <= 3; i++) {
				// The spell type is the category's enum name followed by 1, 2 or 3, and the last
				// argument is the number of cards added so far. For schools fire then water this
				// gives fire1, fire2, fire3 with 0, 1, 2, then water1, water2, water3 with 3, 4,
				// 5. valueOf throws IllegalArgumentException if a school has no such constant.
				cards.add(new GameCardSpell(ctx, category, SpellTypes.valueOf(category.name() + i), cards.size()));
			}
		}
		return cards;
	}

	public static int getSpellCategorySmallSymbol(GameCardSpell spell) {
		switch (spell.spellCategory) {
			case fire: return R.drawable.spell_symbol_fire;
			case water: return R.drawable.spell_symbol_water;
			case air: return R.drawable.spell_symbol_air;
			case earth: return R.drawable.spell_symbol_earth;
			case heal: return R.drawable.spell_symbol_heal;
			case poison: return R.drawable.spell_symbol_poison;
			case evocation: return R.drawable.spell_symbol_evocation;
			case hero_ability: return R.drawable.spell_symbol_hero_ability;
			case enemy_ability: return R.drawable.spell_symbol_enemy_ability;
			default:
		}
		// 0 is never a valid Android resource id, so it marks a category with no symbol.
		return 0;
	}

	/**
	 * A quest prize, or null for an unknown id. Only found in play, so it takes the game's context.
	 */
	public static GameCardEquipment getSpecialCardById(int prizeCardId) {
		// Ids count from 1: id 2 gives SPECIAL_TYPES[1], quest_shield, while 0 or 4 give null.
		if (prizeCardId < 1 || prizeCardId > SPECIAL_TYPES.length)
			return null;
		// The new card's id comes after every held card, so it can't clash with an equipment card
		// the party already has.
		return new GameCardEquipment(GameContext.ctx, SPECIAL_TYPES[prizeCardId - 1], getNextEquipmentCardId());
	}

	/**
	 * New cards of every kind the shop sells, each with its own card id.
	 */
	public static ArrayList<GameCardEquipment> getPurchasableCards(Context ctx) {
		ArrayList<GameCardEquipment> cards = new ArrayList<GameCardEquipment>();
		// The next id is read once and then counted up locally, because the new cards aren't in
		// any list the scan reads. If the highest held id is 12, the 27 shop cards get ids 13 to
		// 39, and a second call made before any of them is held hands out 13 to 39 again.
		int cardId = getNextEquipmentCardId();
		for (EquipTypes type : PURCHASABLE_TYPES) {
			cards.add(new GameCardEquipment(ctx, type, cardId++));
		}
		return cards;
	}

	/**
	 * Equipment cards are equal by card id, so a new card takes an id above every card the party
	 * holds: the quest's pool and heroes, and the level's copies of them.
	 */
	private static int getNextEquipmentCardId() {
		// Starting from 0 means the first card ever made gets id 1. Any source list may be null,
		// and null heroes, which stand for empty team slots, are skipped.
		int maxId = 0;
		if (SinglePlayerContext.currentQuestStatus != null)
			maxId = getMaxCardId(SinglePlayerContext.currentQuestStatus.playerEquipmentCards, maxId);
		maxId = getMaxCardId(GameContext.playerEquipmentCards, maxId);
		if (SinglePlayerContext.playerHeroes != null)
			for (Hero h : SinglePlayerContext.playerHeroes)
				if (h != null)
					maxId = getMaxCardId(h.equipments, maxId);
		if (GameContextSP.playerHeroes != null)
			for (Hero h : GameContextSP.playerHeroes)
				if (h != null)
					maxId = getMaxCardId(h.equipments, maxId);
		return maxId + 1;
	}

	/**
	 * Returns the larger of maxId and the biggest card id in the list; a null list or a null card
	 * leaves maxId as it was.
	 */
	private static int getMaxCardId(ArrayList<GameCardEquipment> cards, int maxId) {
		if (cards != null)
			for (GameCardEquipment card : cards)
				if (card != null && card.cardId > maxId)
					maxId = card.cardId;
		return maxId;
	}

	/**
	 * One line for each bonus of the card.
	 */
	public static String getEquipmentDescription(Context ctx, GameCardEquipment eq) {
		// Each nonzero or true bonus adds one localized line, in the order below; a card with no
		// bonus gives an empty string.
		ArrayList<String> lines = new ArrayList<String>();
		if (eq.attackDiceCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescAttackDice, eq.attackDiceCount));
		if (eq.increaseAttackDiceCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseAttack, eq.increaseAttackDiceCount));
		if (eq.defenseDiceCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescDefenseDice, eq.defenseDiceCount));
		if (eq.increaseDefenseDiceCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseDefense, eq.increaseDefenseDiceCount));
		if (eq.decreaseMovementDiceCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescDecreaseMovement, eq.decreaseMovementDiceCount));
		if (eq.increaseMovementDirectCount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseMovement, eq.increaseMovementDirectCount));
		if (eq.increaseLifeAmount > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseLife, eq.increaseLifeAmount));
		if (eq.increaseGoldFactor > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseGold, Math.round(eq.increaseGoldFactor * 100)));
		if (eq.increaseLuckFactor > 0)
			lines.add(ctx.getString(R.string.gmEquipDescIncreaseLuck, Math.round(eq.increaseLuckFactor * 100)));
		if (eq.allowDiagonalAttack)
			lines.add(ctx.getString(R.string.gmEquipDescDiagonal));
		if (eq.canBeThrown)
			lines.add(ctx.getString(R.string.gmEquipDescThrown));
		if (eq.allowRecoverSpell)
			lines.add(ctx.getString(R.string.gmEquipDescRecoverSpell));
		if (eq.forbidShield)
			lines.add(ctx.getString(R.string.gmEquipDescTwoHanded));
		if (eq.isQuestItem)
			lines.add(ctx.getString(R.string.gmEquipDescQuestItem));
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// The separator goes before every line but the first, so the text has no leading or
			// trailing newline.
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * A string resource id, so that it needs no context.
	 */
	public static int getEquipmentCategoryName(XQConsts.EquipCategories category) {
		// A null category throws NullPointerException at the switch, as switching on a null enum
		// always does.
		switch (category) {
			case Weapon: return R.string.gmEquipCategoryWeapon;
			case Ranged: return R.string.gmEquipCategoryRanged;
			case Shield: return R.string.gmEquipCategoryShield;
			case Armor: return R.string.gmEquipCategoryArmor;
			case Helmet: return R.string.gmEquipCategoryHelmet;
			case Amulet: return R.string.gmEquipCategoryAmulet;
			case Ring: return R.string.gmEquipCategoryRing;
			case Boots: return R.string.gmEquipCategoryBoots;
			default:
		}
		// Any category without a case falls back to the generic unknown string.
		return R.string.std_unknown;
	}
}
