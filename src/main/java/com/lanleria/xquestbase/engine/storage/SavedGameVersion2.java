/*
 * Holds a whole save as plain fields. The second constructor lifts a first-format SavedGame into
 * this shape.
 */
package com.lanleria.xquestbase.engine.storage;

import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.QuestStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A saved game, written with Java serialization. The quest part is always filled; the level, the
 * in-level heroes, the equipment and the turn only for saves made during a level.
 */
public class SavedGameVersion2 implements Serializable {
	/**
	 * Kept fixed so that files written earlier still match on deserialization; a new value would
	 * break them.
	 */
	private static final long serialVersionUID = 4402719386110267219L;

	public Date saveTime;
	/** StorageHelper.SAVE_TYPE_LEVEL_COMPLETE or SAVE_TYPE_IN_GAME */
	public String saveType;
	public int savedGameFormat;
	/**
	 * These fields don't exist in the first format, so a converted save keeps false here and 0 in
	 * questVersion.
	 */
	public boolean isDownloadedQuest;
	public int questVersion;
	public String questIdStr;
	public ArrayList<Hero> playerHeroes;
	public QuestStatus currentQuestStatus;

	public Level gameLevel;
	public ArrayList<GameCardEquipment> gamePlayerEquipmentCards;
	public ArrayList<Hero> gamePlayerHeroes;
	public int gamePlayerGold;
	public int gameLevelNumber;
	public int engineCurrentEnemyTurn;
	public int engineCurrentHeroTurn;
	public boolean engineIsEnemyTurn;
	public int savesCount;
	public String fileName;

	public SavedGameVersion2() {
	}

	public SavedGameVersion2(SavedGame oldSavedGame) {
		// Fields are assigned, not cloned, so the converted save shares its heroes, level and card
		// lists with the old object.
		this.saveTime = oldSavedGame.saveTime;
		this.saveType = oldSavedGame.saveType;
		// SAVE_FORMAT_OLD marks the result as coming from a first-format file.
		this.savedGameFormat = StorageHelper.SAVE_FORMAT_OLD;
		// The old numeric id becomes its decimal text: 7 gives "7".
		this.questIdStr = String.valueOf(oldSavedGame.questId);
		this.playerHeroes = oldSavedGame.playerHeroes;
		this.currentQuestStatus = oldSavedGame.currentQuestStatus;
		this.gameLevel = oldSavedGame.gameLevel;
		this.gamePlayerEquipmentCards = oldSavedGame.gamePlayerEquipmentCards;
		this.gamePlayerHeroes = oldSavedGame.gamePlayerHeroes;
		this.gamePlayerGold = oldSavedGame.gamePlayerGold;
		this.gameLevelNumber = oldSavedGame.gameLevelNumber;
		this.engineCurrentEnemyTurn = oldSavedGame.engineCurrentEnemyTurn;
		this.engineCurrentHeroTurn = oldSavedGame.engineCurrentHeroTurn;
		this.engineIsEnemyTurn = oldSavedGame.engineIsEnemyTurn;
		this.savesCount = oldSavedGame.savesCount;
		this.fileName = oldSavedGame.fileName;
	}
}
