package com.lanleria.xquestbase.engine.handlers;

import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.cards.GameCardItem;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

/**
 * Handles actions for a quest item used by players
 */
public class ItemHandler {

	private LevelCharacter ownerChar;
	private LevelCharacter targetChar;

	public enum ItemHandlerResults {
		None, SpawnEnemy
	}

	public ItemHandler(LevelCharacter ownerChar, LevelCharacter targetChar) {
		this.ownerChar = ownerChar;
		this.targetChar = targetChar;
	}

	/**
	 * Returns the character that uses the item
	 * 
	 * @return LevelCharacter
	 */
	public LevelCharacter getOwnerChar() {
		return ownerChar;
	}

	/**
	 * Returns the character used as target, can be the owner itself
	 * 
	 * @return target character
	 */
	public LevelCharacter getTargetChar() {
		return targetChar;
	}

	/**
	 * Handles Item effects, adding effects or immediate actions
	 */
	public static ItemHandlerResults handleItemEffects(LevelCharacter ownerChar, GameCardItem item) {
		ItemHandlerResults result = ItemHandlerResults.None;
		if (item.doubleAttacksActions) {
			// special use for this card, not an effect
			ownerChar.increaseCurrentAttackActions(1);
		} else if (item.increaseGold > 0) {
			ownerChar.increasePlayerGold(ownerChar,item.increaseGold);
			AchievementContext.GoldFound(GameContext.ctx, item.increaseGold);
		} else if (item.spawnEnemy) {
			// Nothing is applied here; the caller must spawn the enemy.
			result = ItemHandlerResults.SpawnEnemy;
		} else if (item.increaseLifePointsNotOverMax > 0) {
			ownerChar.increaseCurrentLifePoints(item.increaseLifePointsNotOverMax);
		} else {
			// Cards without an immediate action stay on the owner as lasting effects.
			ownerChar.itemEffects.add(item);
		}
		return result;
	}
}
