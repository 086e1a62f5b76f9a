/*
 * Fields of a save in its first layout, kept so such files can still be deserialized and handed to
 * SavedGameVersion2.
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
 * The first saved game format, read only: files named with fewer than nine parts. The quest id
 * was a number then; SavedGameVersion2 converts it.
 */
public class SavedGame implements Serializable {
	/**
	 * Java serialization matches this value against the one stored in the file, so changing it
	 * makes every save of this format unreadable.
	 */
	private static final long serialVersionUID = -6137650917232311834L;

	public Date saveTime;
	public String saveType;
	/**
	 * Stays numeric here; only the newer format keeps the quest id as text.
	 */
	public int questId;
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
}
