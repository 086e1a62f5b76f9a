package com.lanleria.xquestbase.engine.handlers;

import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;

/**
 * This handler is used to control a spell used by an LevelCharacter against
 * a target character
 */
public class SpellHandler {

	public enum SpellHandlerResults {
		None, RollDefenseDice, DisarmTrapsByDistance, AddEffectToEveryHero, EvokeEvilSprit, EvokeStoneDragon,
		DamageAllUndead
	}

	private LevelCharacter attackerChar;
	private LevelCharacter targetChar;

	private int damageAmount;
	private int defenseAmount;
	private int distanceAmount;

	/**
	 * Creates a new handler for a spell
	 * 
	 * @param attackerChar
	 *            the object representing the character attacker
	 * @param targetChar
	 *            the object representing the target character
	 */
	public SpellHandler(LevelCharacter attackerChar, LevelCharacter targetChar) {
		this.attackerChar = attackerChar;
		this.targetChar = targetChar;
	}

	/**
	 * Returns the character that attacks
	 * 
	 * @return LevelCharacter
	 */
	public LevelCharacter getAttackerChar() {
		return attackerChar;
	}

	/**
	 * Returns the character that is attacked
	 * 
	 * @return target character
	 */
	public LevelCharacter getTargetChar() {
		return targetChar;
	}

	/**
	 * Returns the damage amount done by the spell
	 */
	public int getDamageAmount() {
		return damageAmount;
	}

	/**
	 * Returns the amount required of dice defense against the spell
	 */
	public int getDefenseAmount() {
		return defenseAmount;
	}

	/**
	 * Returns the distance set for revealing as a result of the spell
	 */
	public int getDistanceAmount() {
		return distanceAmount;
	}

	/**
	 * Only the first matching spell property takes effect, except not-defendable damage, which may
	 * add a defendable roll or a skipped turn. RollDefenseDice means the caller must roll and then
	 * call handleResult.
	 */
	public SpellHandlerResults handleSpellEffects(GameCardSpell spell) {
		SpellHandlerResults result = SpellHandlerResults.None;
		if (spell.increaseLifePoints > 0) {
			targetChar.increaseCurrentLifePoints(spell.increaseLifePoints);
		} else if (spell.increaseLifePointsOnePerTurn > 0) {
			targetChar.increaseCurrentLifePoints(1); // first we increment 1, the rest is kept in the effect
			// The spell card itself is changed and then stored; for example, 3 heals 1 now and
			// keeps 2.
			spell.increaseLifePointsOnePerTurn--;
			targetChar.spellEffects.add(spell);
		} else if (spell.directDamageNotDefendable > 0) {
			// direct damage that cannot be defended
			targetChar.removeLife(attackerChar, spell.directDamageNotDefendable);

			// Follow-up parts apply only if the target is still Normal after the direct damage.
			if (targetChar.status == LevelCharacter.CharStatuses.Normal) {
				if (spell.directDamageDefendable > 0) {
					damageAmount = spell.directDamageDefendable;
					defenseAmount = spell.directDamageDefendable;
					result = SpellHandlerResults.RollDefenseDice;

				} else if (spell.directDamageDefendableWithDoubleDice > 0) {
					damageAmount = spell.directDamageDefendableWithDoubleDice;
					// Double dice means twice as many defense dice: damage 3 asks for 6.
					defenseAmount = spell.directDamageDefendableWithDoubleDice * 2;
					result = SpellHandlerResults.RollDefenseDice;
				} else if (spell.targetSkipTurn) {
					targetChar.spellEffects.add(spell);
					targetChar.spell();
				}
			}
		} else if (spell.directDamageDefendable > 0) {
			damageAmount = spell.directDamageDefendable;
			defenseAmount = spell.directDamageDefendable;
			result = SpellHandlerResults.RollDefenseDice;
		} else if (spell.directDamageDefendableWithDoubleDice > 0) {
			damageAmount = spell.directDamageDefendableWithDoubleDice;
			defenseAmount = spell.directDamageDefendableWithDoubleDice * 2;
			result = SpellHandlerResults.RollDefenseDice;
		} else if (spell.revealAndDisarmTrapsDistance > 0) {
			distanceAmount = spell.revealAndDisarmTrapsDistance;
			result = SpellHandlerResults.DisarmTrapsByDistance;
			targetChar.spell();
		} else if (spell.increaseEveryoneDefenseDiceCountUntilEnemyVisible > 0) {
			result = SpellHandlerResults.AddEffectToEveryHero;
		} else if (spell.evokeEvilSpirit) {
			result = SpellHandlerResults.EvokeEvilSprit;
		} else if (spell.evokeStoneDragon) {
			result = SpellHandlerResults.EvokeStoneDragon;
		} else if (spell.directDamageNotDefendableToAllUndead > 0) {
			// direct damage to every undead, without defense
			damageAmount = spell.directDamageNotDefendableToAllUndead;
			// No target is touched here; the caller applies damageAmount to every undead.
			result = SpellHandlerResults.DamageAllUndead;
		} else if (spell.takeControlOfEnemyMaxAttack > 0) {
			// The target becomes a player monster controlled by the attacker's charId.
			targetChar.isPlayerMonster = true;
			targetChar.evokerCharId = attackerChar.charId;
			targetChar.spell();
		} else {
			targetChar.spellEffects.add(spell);
			targetChar.spell();
		}
		return result;
	}

	/**
	 * Applies the spell damage reduced by the defense result
	 */
	public void handleResult(int defenseValue) {

		// There is no doubling here, unlike attacks. Defense above damage gives a negative value,
		// which is passed unchanged. damageAmount is set only by a RollDefenseDice result.
		int damage = this.damageAmount - defenseValue;
		targetChar.removeLife(this.attackerChar, damage);
	}

	/**
	 * Finish all operations with this handler, so dispose all objects
	 */
	public void dispose() {
		this.attackerChar = null;
		this.targetChar = null;
	}
}
