/*
 * Writes and reads serialized save games in the app's "saves" folder and keeps that folder
 * trimmed. saveGame copies state from the static SinglePlayerContext, GameContext and
 * GameContextSP fields into a SavedGameVersion2. It names the file with ten "_"-separated metadata
 * tokens that SavedGameFile parses back, then prunes older files. The listing sorts names in
 * descending order, so the highest counter comes first. That ordering drives both the next counter
 * and which saves the cleanups delete. Loading reads the format from the file name, deserializes
 * the object and writes it back into those static contexts.
 */
package com.lanleria.xquestbase.engine.storage;

import android.content.Context;
import android.util.Log;

import com.lanleria.common.common.SerializationUtils;
import com.lanleria.common.common.StorageEngine;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.engine.GameEngine;
import com.lanleria.xquestbase.engine.LevelHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class StorageHelper {
	/**
	 * cleanupSavesInGame keeps only this many in-game saves per quest and deletes the older ones.
	 */
	public static final int MAX_IN_GAME_SAVES_PER_QUEST = 5;
	
	private static final String STD_PACKAGE_NAME = "com.lanleria.xquestbase";
	private static final String SAVES_FOLDER_NAME = "saves";
	private static final String FILE_EXTENSION = ".sav";
	/**
	 * Save types are written as the third file-name token and compared as strings by the cleanups.
	 */
	public static final String SAVE_TYPE_LEVEL_COMPLETE = "0";
	public static final String SAVE_TYPE_IN_GAME = "1";
	
	//old format
	public static final int SAVE_FORMAT_OLD = 0;
	
	//new format
	public static final int SAVE_FORMAT_2_0 = 1;
	/**
	 * Shared with SavedGameFile, which splits names on it. As a split regex, "_" matches only
	 * itself.
	 */
	public static final String FILE_SEP = "_";
	/**
	 * A fixed 14-digit stamp keeps the second token the same width in every name.
	 */
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";
	
	/**
	 * In-game saves also capture the level, the in-game cards, heroes and gold, and whose turn it
	 * is. Level-complete saves store only quest progress and the heroes. Any failure is logged and
	 * rethrown as StorageException.
	 */
	public static void saveGame(Context context, boolean isInGame, GameEngine gameEngine) throws StorageException {
		try {
			SavedGameVersion2 savedGameVersion2 = new SavedGameVersion2();
			savedGameVersion2.saveTime = new Date();
			savedGameVersion2.saveType = isInGame ? StorageHelper.SAVE_TYPE_IN_GAME : StorageHelper.SAVE_TYPE_LEVEL_COMPLETE;
			
			// questVersion is set only for downloaded quests; otherwise it keeps whatever
			// SavedGameVersion2 starts with.
			if (SinglePlayerContext.currentQuest.IsDownloadedQuest) {
				savedGameVersion2.isDownloadedQuest = true;
				savedGameVersion2.questVersion = SinglePlayerContext.currentQuest.DownloadedInfo.QuestVersion;
			}
			
			savedGameVersion2.savedGameFormat = SAVE_FORMAT_2_0; //new format
			
			//save game play info
			savedGameVersion2.questIdStr = SinglePlayerContext.currentQuest.QuestId;
			savedGameVersion2.playerHeroes = SinglePlayerContext.playerHeroes;
			savedGameVersion2.currentQuestStatus = SinglePlayerContext.currentQuestStatus;
			
			//save in-game specific save
			if (isInGame) {
				savedGameVersion2.gameLevel = GameContextSP.level;
				savedGameVersion2.gamePlayerEquipmentCards = GameContext.playerEquipmentCards;
				savedGameVersion2.gamePlayerHeroes = GameContextSP.playerHeroes;
				savedGameVersion2.gamePlayerGold = GameContext.playerGold;
				savedGameVersion2.gameLevelNumber = GameContext.levelNumber;
				
				savedGameVersion2.engineCurrentEnemyTurn = gameEngine.currentEnemyTurn;
				savedGameVersion2.engineCurrentHeroTurn = gameEngine.currentHeroTurn;
				savedGameVersion2.engineIsEnemyTurn = gameEngine.isEnemyTurn;
				
				// The count is raised before it is copied, so the stored value includes this save.
				GameContextSP.savesCount++;
				savedGameVersion2.savesCount = GameContextSP.savesCount;
			}
			
			//save to file
			StorageEngine stEngine = new StorageEngine();
			// The returned directory is reused for the counter lookup and for the cleanup after
			// the write.
			File savesDirectory = stEngine.createDirectoryIfNotExist(context, STD_PACKAGE_NAME, SAVES_FOLDER_NAME);
			// The name has to be built before writing, because its counter comes from the files
			// already present.
			savedGameVersion2.fileName = buildFileName(savesDirectory, savedGameVersion2);
			stEngine.writeFile(context, STD_PACKAGE_NAME, SAVES_FOLDER_NAME, savedGameVersion2.fileName, SerializationUtils.serialize(savedGameVersion2));
			
			//cleanup other files
			if (isInGame) {
				// Cleanup runs after the write, so the new file is among those counted and kept.
				cleanupSavesInGame(savesDirectory, savedGameVersion2.questIdStr, savedGameVersion2.currentQuestStatus.lastBeatenLevelNumber);
			} else {
				cleanupSavesOnLevelComplete(savesDirectory, savedGameVersion2.questIdStr, savedGameVersion2.currentQuestStatus.lastBeatenLevelNumber);
			}
		} catch (Exception ex) {
			Log.e("=STORAGE=", "Error saving game.", ex);
			throw new StorageException(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds counter_stamp_type_questId_level_heroes_format_downloaded_version_mode.sav. For
	 * example, counter 7, type "1", quest "q1", level 3, two heroes, format 1, not downloaded,
	 * version 0 and mode 0 give "0007_<stamp>_1_q1_3_2_1_0_0_0.sav", whose tokens 0-9 match
	 * SavedGameFile's indexes.
	 */
	private static String buildFileName(File savesDirectory, SavedGameVersion2 savedGameVersion2) {
		// If the newest file starts with "0012", this gives 13, formatted as "0013". An empty
		// folder gives 1.
		int counter = getLastUsedCounter(savesDirectory) + 1;
		
		// Zero-padding to four digits lets string order follow counter order up to 9999.
		DecimalFormat df = new DecimalFormat("0000");
		
		String fileName = df.format(counter);
		fileName += FILE_SEP;
		fileName += (new SimpleDateFormat(DATE_FORMAT)).format(savedGameVersion2.saveTime);
		fileName += FILE_SEP;
		fileName += savedGameVersion2.saveType;
		fileName += FILE_SEP;
		fileName += savedGameVersion2.questIdStr;
		fileName += FILE_SEP;
		fileName += savedGameVersion2.currentQuestStatus.lastBeatenLevelNumber;
		fileName += FILE_SEP;
		fileName += (savedGameVersion2.playerHeroes != null ? savedGameVersion2.playerHeroes.size() : 0);
		fileName += FILE_SEP;
		fileName += savedGameVersion2.savedGameFormat;
		fileName += FILE_SEP;
		fileName += (savedGameVersion2.isDownloadedQuest ? 1 : 0);
		fileName += FILE_SEP;
		fileName += savedGameVersion2.questVersion;
		fileName += FILE_SEP;
		fileName += savedGameVersion2.currentQuestStatus.gameMode;
		fileName += FILE_EXTENSION;
		return fileName;
	}

	/**
	 * Relies on getSavedGamesList's descending name order, so files[0] holds the highest counter.
	 * A file whose name failed to parse reports counter 0.
	 */
	private static int getLastUsedCounter(File savesDirectory) {
		try {
			SavedGameFile[] files = getSavedGamesList(savesDirectory);
			if (files != null && files.length > 0) {
				return files[0].counter;
			} else
				return 0;
		} catch (Exception ex) {
			Log.e("=STORAGE=", "Error getting last counter.", ex);
			return 0;
		}
	}

	private static void cleanupSavesOnLevelComplete(File savesDirectory, String questId, int lastBeatenLevelNumber) {
		// Only after level 3 or later. With level 5 beaten, level-complete saves of this quest
		// below level 4 are deleted, so levels 4 and 5 remain.
		if (lastBeatenLevelNumber > 2) {
			try {
				
				SavedGameFile[] files = getSavedGamesList(savesDirectory);
				//delete level complete saves of this quest older than the previous level
				for (SavedGameFile file : files) {
					// Calling equals on the constant first means files whose names failed to
					// parse, with a null saveType, never match.
					if (StorageHelper.SAVE_TYPE_LEVEL_COMPLETE.equals(file.saveType)
					&& file.questId.equals(questId) && file.lastBeatenLevelNumber < lastBeatenLevelNumber-1) {
						file.file.delete();
					}
				}
			} catch (Exception ex) {
				Log.e("=STORAGE=", "Error cleaning saves on complete.", ex);
			}
		}
	}

	/**
	 * Walks the list newest first and counts this quest's in-game saves. With seven of them, the
	 * sixth and seventh, the oldest two, are deleted.
	 */
	private static void cleanupSavesInGame(File savesDirectory, String questId, int lastBeatenLevelNumber) {
		//allow only MAX_IN_GAME_SAVES_PER_QUEST per quest
		try {
			SavedGameFile[] files = getSavedGamesList(savesDirectory);
			int count = 0;
			
			//files are sorted newest first, so the oldest in-game saves get deleted
			for (int i=0; i<files.length; i++) {
				SavedGameFile file = files[i];
				if (StorageHelper.SAVE_TYPE_IN_GAME.equals(file.saveType)
				&& file.questId.equals(questId)) {
					count++;
					if (count > MAX_IN_GAME_SAVES_PER_QUEST) {
						file.file.delete();
					}
				}
			} 
		} catch (Exception ex) {
			Log.e("=STORAGE=", "Error cleaning saves in game.", ex);
		}
	}

	/**
	 * Creates the saves folder when it is missing, then lists it.
	 */
	public static SavedGameFile[] getSavedGamesList(Context context) {
		StorageEngine stEngine = new StorageEngine();
		File savesDirectory = stEngine.createDirectoryIfNotExist(context, STD_PACKAGE_NAME, SAVES_FOLDER_NAME);
		return getSavedGamesList(savesDirectory);
	}

	/**
	 * Only regular files are listed, so subfolders are skipped. listFiles returns null when the
	 * path is not a readable directory, and an empty array is returned in that case.
	 */
	private static SavedGameFile[] getSavedGamesList(File savesDirectory) {
		SavedGameFile[] result = new SavedGameFile[0];
		
		File[] files = savesDirectory.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		
		//sort by filename, descending
		if (files != null && files.length > 0) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File file1, File file2) {
					return file2.getName().compareTo(file1.getName());
				}
			});
			
			result = new SavedGameFile[files.length];
			
			for (int i=0; i<files.length; i++) {
				result[i] = new SavedGameFile(files[i]);
			}
		}
		
		return result;
	}

	public static void loadLevelCompleteSavedGame(Context context, SavedGameFile savedFile) throws StorageException {
		loadSavedGame(context, savedFile, false, null);
	}

	/**
	 * The format is read from the name of the given path, so a renamed file can take the wrong
	 * deserialization branch.
	 */
	public static void loadInGameSavedGame(Context context, String fileName, GameEngine gameEngine) throws StorageException {
		SavedGameFile savedFile = new SavedGameFile(new File(fileName));
		loadSavedGame(context, savedFile, true, gameEngine);
	}
	
	/**
	 * Loads quest progress and heroes into SinglePlayerContext. When isInGame is true, it also
	 * rebuilds the level and the turn state on gameEngine, which must then be non-null. The
	 * level-complete path passes null but never reaches that branch.
	 */
	private static void loadSavedGame(Context context, SavedGameFile savedFile, boolean isInGame, GameEngine gameEngine) throws StorageException {
		try {
			//read object from file
			FileInputStream fiStream = new FileInputStream(savedFile.file);
			SavedGameVersion2 savedGame = null;
			
			// Old-format files hold a SavedGame, which the SavedGameVersion2 constructor converts
			// so that the rest of the method handles a single type.
			if (savedFile.savedGameFormat == SAVE_FORMAT_OLD) {
				SavedGame oldSavedGame = (SavedGame) SerializationUtils.deserialize(fiStream);
				savedGame = new SavedGameVersion2(oldSavedGame);
			} else {
				savedGame = (SavedGameVersion2) SerializationUtils.deserialize(fiStream);
			}
			fiStream.close();
			
			if (savedGame == null)
				throw new StorageException("Deserialized saved game is NULL!");
			
			if (savedGame.currentQuestStatus == null)
				throw new StorageException("Deserialized currentQuestStatus is NULL!");

			if (savedGame.playerHeroes == null)
				throw new StorageException("Deserialized playerHeroes is NULL!");
			
			// Quest selection is reset before the loaded quest is set as current.
			SinglePlayerContext.initQuestSelection();
			
			// The downloaded flag is passed along with the id, so the matching quest is looked up.
			EditorQuestInfo quest = LevelHelper.getQuestById(context, savedGame.questIdStr, savedGame.isDownloadedQuest);
			if (quest == null)
				throw new StorageException("Quest ID "+savedGame.questIdStr+" does not exist!");

			SinglePlayerContext.setCurrentQuest(quest);
			SinglePlayerContext.currentQuestStatus = savedGame.currentQuestStatus;
			
			//initialize equipment cards
			if (SinglePlayerContext.currentQuestStatus.playerEquipmentCards == null) {
				SinglePlayerContext.currentQuestStatus.playerEquipmentCards = new ArrayList<GameCardEquipment>();
			} else {
				//initialize equipment cards
				for (GameCardEquipment equipment : SinglePlayerContext.currentQuestStatus.playerEquipmentCards) {
					// Equipment cards and heroes come back from deserialization and each needs
					// init(context) before use.
					equipment.init(context);
				}
			}

			SinglePlayerContext.playerHeroes = savedGame.playerHeroes;
			
			//init all heroes
			for (Hero hero : SinglePlayerContext.playerHeroes) {
				hero.init(context);
			}
			
			if (isInGame) {
				//check if the needed elements are in place
				if (savedGame.gamePlayerHeroes == null)
					throw new StorageException("Deserialized gamePlayerHeroes is NULL!");

				if (savedGame.gameLevel == null)
					throw new StorageException("Deserialized gameLevel is NULL!");
				
				if (savedGame.gameLevel.squares == null)
					throw new StorageException("Deserialized squares is NULL!");
					
				GameContext.levelNumber = savedGame.gameLevelNumber;
				GameContext.playerGold = savedGame.gamePlayerGold;
				
				GameContextSP.savesCount = savedGame.savesCount;
				
				//initialize equipment cards
				GameContext.playerEquipmentCards = savedGame.gamePlayerEquipmentCards;
				
				if (GameContext.playerEquipmentCards == null) {
					GameContext.playerEquipmentCards = new ArrayList<GameCardEquipment>();
				} else {
					//initialize equipment cards
					for (GameCardEquipment equipment : GameContext.playerEquipmentCards) {
						equipment.init(context);
					}
				}
				
				GameContextSP.playerHeroes = savedGame.gamePlayerHeroes;

				//init all heroes
				for (Hero hero : GameContextSP.playerHeroes) {
					hero.init(context);
					hero.initAsset();
				}
				
				//init level
				GameContextSP.level = savedGame.gameLevel;
				// Parent and camera are attached before the heroes and squares are restored.
				GameContextSP.level.setParent(gameEngine);
				GameContextSP.level.setCamera(gameEngine.getCamera());
				
				// Heroes are assigned to the level before restoreHeroes runs, and every square is
				// initialised before restoreHeroes and restoreEnemies run.
				GameContextSP.level.heroes = GameContextSP.playerHeroes;

				for (int j=0; j<GameContextSP.level.squares.length; j++) {
					for (int i=0; i<GameContextSP.level.squares[j].length; i++) {
						GameContextSP.level.squares[j][i].init();
					}
				}
				
				//init heroes and enemies in the level
				GameContextSP.level.restoreHeroes();
				GameContextSP.level.restoreEnemies();
				
				//set other important params
				gameEngine.currentEnemyTurn = savedGame.engineCurrentEnemyTurn;
				gameEngine.currentHeroTurn = savedGame.engineCurrentHeroTurn;
				gameEngine.isEnemyTurn = savedGame.engineIsEnemyTurn;						
			}
			
		} catch (StorageException staEx) {
			// StorageException passes through unchanged. Any other Throwable, including Errors, is
			// wrapped.
			throw staEx;
		} catch (Throwable ex) {
			throw new StorageException(ex.getMessage(), ex);
		}
	}

	public static void deleteGame(File savedFile) {
		// Whether the delete succeeded is not checked.
		savedFile.delete();
	}
}
