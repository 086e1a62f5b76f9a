package com.lanleria.xquestbase.engine.handlers;

import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.LevelItem;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.engine.CardsHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

import java.util.ArrayList;

/**
 * Handles an item search done by a player (any type of item)
 */
public class ItemSearchHandler {

	/**
	 * Handles searching an item in the map
	 * 
	 * @param lc
	 *            the character that searches
	 * @param item
	 *            the Item that is searched
	 */
	public static ItemSearchHandlerResult searchItem(LevelCharacter lc, LevelItem item) {
		// Marks the item searched and counts the search achievement whatever the outcome,
		// including fixed prizes.
		ItemSearchHandlerResult result = new ItemSearchHandlerResult();

		item.hasBeenSearched = true;
		if (item.isSpecial) {
			GameContextSP.level.setSpecialItemSearched();
		}

		if (item.itemType == XQConsts.LevelItemTypes.armory) {
			// Armories never roll traps: they give either a fixed prize card or a random
			// purchasable card.
			if (item.prizeCardId > 0) { // is a special armory
				result.equipCard = CardsHelper.getSpecialCardById(item.prizeCardId);
			} else {
				result = searchArmory();
			}
		} else {
			// Fixed gold takes precedence over a fixed prize card when both are set.
			if (item.prizeGold > 0) {
				result.cardType = XQConsts.CardItemTypes.GoldChest;
				result.goldAmount = item.prizeGold;
			} else if (item.prizeCardId > 0) { // the item holds a fixed prize card
				result.equipCard = CardsHelper.getSpecialCardById(item.prizeCardId);
			} else if (item.itemType == XQConsts.LevelItemTypes.searchableDecoration) {
				// searchable decorations get a lower luck bonus
				result = searchRoom(true, lc.getLuckFactor() + .5f);
			} else {
				result = searchRoom(true, lc.getLuckFactor() + 1.1f);
			}
		}
		AchievementContext.ItemSearched(GameContext.ctx);
		if (result.cardType == XQConsts.CardItemTypes.EmptyChest) {
			AchievementContext.EmptyItemFound(GameContext.ctx);
		}
		return result;
	}

	/**
	 * Searches an armory card correctly, without traps
	 */
	private static ItemSearchHandlerResult searchArmory() {
		ItemSearchHandlerResult result = new ItemSearchHandlerResult();
		ArrayList<GameCardEquipment> availableCards = CardsHelper.getPurchasableCards(GameContext.ctx);
		// A null or empty card list leaves the result without an equipment card.
		if (availableCards != null && availableCards.size() > 0) {
			result.equipCard = availableCards.get(GameContext.rnd.nextInt(availableCards.size()));
		}
		return result;
	}

	/**
	 * Searches a room with a separate call from search items
	 * 
	 * @param allowTraps
	 *            enables or disabled traps and monsters cards
	 * @param luckFactor
	 *            factor used to increment search luck
	 */
	public static ItemSearchHandlerResult searchRoom(boolean allowTraps, float luckFactor) {
		ItemSearchHandlerResult result = new ItemSearchHandlerResult();
		// random lies in [0, 101). Bands are cut from the top down, each below the previous one:
		// chest 8L, purse 12L, trap 4, monster 8, then 4L, 4L, 4L, 8L, 4L, 8L, 8L, 8L for L =
		// luckFactor. With L = 1 and traps, a chest needs more than 92 and anything below 20
		// matches nothing.
		float random = (GameContext.rnd.nextFloat() * 101);
		// traps and monsters only take their share of the range when allowed
		float trapsRange = allowTraps ? 4 + 8 : 0;

		if (random > 100 - 8 * luckFactor) { // chance of chest increased by luck
			result.cardType = XQConsts.CardItemTypes.GoldChest;
			result.goldAmount = getGoldChestAmount();
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor)) { // chance of purse increased by luck
			result.cardType = XQConsts.CardItemTypes.GoldPurse;
			result.goldAmount = getGoldPurseAmount();
			return result;
		} else if (allowTraps && random > 100 - (8 * luckFactor + 12 * luckFactor + 4)) {
			result.cardType = XQConsts.CardItemTypes.TrapDamage;
			return result;
		} else if (allowTraps && random > 100 - (8 * luckFactor + 12 * luckFactor + 4 + 8)) {
			result.cardType = XQConsts.CardItemTypes.SpawnMonster;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor)) { // chance of others
																									// increased by
																									// luck
			result.cardType = XQConsts.CardItemTypes.DoubleAttackActions;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.DoubleMovementDice;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor
				+ 4 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddLargeDefenseDice;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor
				+ 4 * luckFactor + 8 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddMinorDefenseDice;
			return result;
		} else if (random > 100
				- (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor + 4 * luckFactor + 8 * luckFactor + 4 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddLargeAttackDice;
			return result;
		} else if (random > 100
				- (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor + 4 * luckFactor + 8 * luckFactor + 4 * luckFactor + 8 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddMinorAttackDice;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor
				+ 4 * luckFactor + 8 * luckFactor + 4 * luckFactor + 8 * luckFactor + 8 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddLargeLifePoints;
			return result;
		} else if (random > 100 - (8 * luckFactor + 12 * luckFactor + trapsRange + 4 * luckFactor + 4 * luckFactor
				+ 4 * luckFactor + 8 * luckFactor + 4 * luckFactor + 8 * luckFactor + 8 * luckFactor + 8 * luckFactor)) {
			result.cardType = XQConsts.CardItemTypes.AddMinorLifePoints;
			return result;
		}
		// Reached when random is below every threshold. Large luck factors push the thresholds
		// below zero, so this is never reached; for example, L = 2 with traps gives 100 - 148.
		return result;
	}

	/**
	 * Uses to get an amount of gold based on the same rules as the provided from
	 * game cards
	 */
	public static int getGoldChestAmount() {
		// 50..109 rounded down to a multiple of 10 gives 50, 60 ... 100; for example, 87 gives 80.
		int amount = 50 + GameContext.rnd.nextInt(60); // 6 possible values;
		return amount - amount % 10;
	}

	public static int getGoldPurseAmount() {
		// 10..69 rounded down the same way gives 10 to 60; for example, 34 gives 30.
		int amount = 10 + GameContext.rnd.nextInt(60); // 6 possible values;
		return amount - amount % 10;
	}
}
