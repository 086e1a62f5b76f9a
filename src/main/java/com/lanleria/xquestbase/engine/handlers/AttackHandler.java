package com.lanleria.xquestbase.engine.handlers;

import com.lanleria.xquestbase.domain.LevelCharacter;

/**
 * This handler is used to control an attack against other character<br>
 * <br>
 * The handler is used as follow:<br>
 * <br>
 * - Creation: an object of this class is created with the attacker and the
 * target characters<br>
 * <br>
 * - Store the Attack roll: when rolling, store the result in the handler<br>
 * <br>
 * - Resolution: once the defense has been rolled, resolve the attack by
 * substracting the defense from the attack, doubling the damage when the
 * attacker has double damage against the target. This calculation resolves in
 * a direct removal of life to the target LevelCharacter object
 */
public class AttackHandler {

	private LevelCharacter attackerChar;
	private LevelCharacter targetChar;

	private int attackValue;
	private int defenseAmount;

	/**
	 * Creates a new handler for an attack
	 * 
	 * @param attackerChar
	 *            the object representing the character attacker
	 * @param targetChar
	 *            the object representing the target character
	 */
	public AttackHandler(LevelCharacter attackerChar, LevelCharacter targetChar) {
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
	 * This method gets the result of the attack as an int
	 */
	public int getAttackValue() {
		return attackValue;
	}

	/**
	 * This method gets the result amount of defense
	 */
	public int getDefenseAmount() {
		return defenseAmount;
	}

	/**
	 * Must be called before handleResult; otherwise the attack value is still 0.
	 */
	public void setAttackValue(int attackValue) {
		this.attackValue = attackValue;
	}

	/**
	 * This method must be called when a defense roll has been done, passing
	 * the defense result to the handler
	 */
	public void handleResult(int defenseValue) {
		this.defenseAmount = defenseValue;

		// Example: attack 5, defense 2 gives 3, or 6 with double damage. Zero or negative damage
		// skips the double-damage check and still reaches removeLife unchanged.
		int damage = this.attackValue - this.defenseAmount;
		// double damage if the attacker has double damage against the target
		if (damage > 0 && attackerChar.hasDoubleDamage(targetChar)) {
			damage = damage * 2;
		}
		targetChar.removeLife(this.attackerChar, damage);
	}

	/**
	 * Finish all operations with this handler, so dispose all objects
	 */
	public void dispose() {
		// After dispose, handleResult throws because both characters are null, so dispose only
		// after the result is handled.
		this.attackerChar = null;
		this.targetChar = null;
	}
}
