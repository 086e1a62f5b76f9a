package com.lanleria.xquestbase.engine.storage;

import android.content.Context;

import com.lanleria.common.common.StorageEngine;
import com.lanleria.xquestbase.common.JSonHelper;
import com.lanleria.xquestbase.domain.quest.DownloadedQuest;
import com.lanleria.xquestbase.domain.quest.DownloadedQuestComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.codehaus.jackson.type.TypeReference;

public class OnlineStorageHelper {
	public static final String FILE_NAME_SEPARATOR = "_";
	
	private static final String DL_QUESTS_FOLDER_NAME = "dls";
	private static final String DOWNLOADED_QUESTS_FILENAME = "dlquests.lst";
	private static final String QUEST_FILE_NAME_PREFIX = "DL";
	private static final String QUEST_FILE_NAME_EXTENSION = ".xqs";	
	
	/**
	 * Get list of downloaded quests
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<DownloadedQuest> GetDownloadedQuests(Context context) throws IOException {
		//initialize DL folder
		StorageEngine stEngine = new StorageEngine();
		stEngine.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME);
		
		byte[] buffer = stEngine.readFile(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME, DOWNLOADED_QUESTS_FILENAME);
		//object list is deserialized using TypeReference.
		ArrayList<DownloadedQuest> dlQuests = new ArrayList<DownloadedQuest>();

	    if (buffer != null)
	    {
			// The list file may be missing, which gives a null buffer, or it may deserialize to
			// null. Both cases end as an empty list.
			dlQuests = JSonHelper.deserialize(buffer, new TypeReference<ArrayList<DownloadedQuest>>() {});
		}
			
		if (dlQuests == null)
			dlQuests = new ArrayList<DownloadedQuest>();
		
		// Callers always get the list in DownloadedQuestComparator order. Saves append at the end,
		// and reading the list sorts it again.
		Collections.sort(dlQuests, new DownloadedQuestComparator());
		return dlQuests;
	}
	
	/**
	 * Get downloaded quest by QuestId or return NULL.
	 */
	public static DownloadedQuest GetDownloadedQuestById(Context context, String questId) throws IOException {
		ArrayList<DownloadedQuest> quests = GetDownloadedQuests(context);
		
		for (DownloadedQuest q : quests) {
			// Entries with a null QuestId are skipped, and the first match in sorted order is
			// returned.
			if (q.QuestId != null && q.QuestId.equals(questId)) {
				return q;
			}
		}
		return null;
	}
	
	/**
	 * Read quest file and return byte array.
	 */
	public static byte[] GetDownloadedQuestContents(Context context, DownloadedQuest quest) throws IOException {
		return GetDownloadedQuestContents(context, quest.LevelFileName);		
	}

	/**
	 * Read quest file and return byte array.
	 */
	public static byte[] GetDownloadedQuestContents(Context context, String levelFileName) throws IOException {
		StorageEngine stEngine = new StorageEngine();
		stEngine.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME);

		return stEngine.readFile(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME, levelFileName);
	}
	
	/**
	 * Save downloaded quest.
	 */
	public static void SaveDownloadedQuest(Context context, DownloadedQuest savedQuest, byte[] questContentsByte) throws IOException {
		ArrayList<DownloadedQuest> dlQuests = GetDownloadedQuests(context);
		
		//if level already exists in the list, delete it first
		if (dlQuests.contains(savedQuest)) 
			dlQuests.remove(savedQuest);
		
		//add quest to the list
		dlQuests.add(savedQuest);
		
		//save quest file
		SaveQuest(context, savedQuest, questContentsByte);
		
		//save list
		SaveLevelsList(context, dlQuests);
	}

	/**
	 * Save downloaded quest only (NOT file!).
	 */
	public static void SaveDownloadedQuestOnly(Context context, DownloadedQuest savedQuest) throws IOException {
		// Only the list metadata is rewritten. The quest file must already exist under
		// LevelFileName.
		ArrayList<DownloadedQuest> dlQuests = GetDownloadedQuests(context);
		
		//if level already exists in the list, delete it first
		if (dlQuests.contains(savedQuest)) 
			dlQuests.remove(savedQuest);
		
		//add quest to the list
		dlQuests.add(savedQuest);
		
		//save list
		SaveLevelsList(context, dlQuests);
	}

	/**
	 * Store downloaded quest file.
	 */
	public static void SaveQuest(Context context, DownloadedQuest savedQuest, byte[] questContentsByte) throws IOException {
		StorageEngine stEngine = new StorageEngine();
		stEngine.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME);
		stEngine.writeFile(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME, savedQuest.LevelFileName, questContentsByte);
	}
	
	/**
	 * Save downloaded quests list (NOT FILES!!!).
	 */
	private static void SaveLevelsList(Context context, ArrayList<DownloadedQuest> dlQuests) throws IOException {
		//serialize object to json
		StorageEngine stEngine = new StorageEngine();
		stEngine.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME);
		stEngine.writeFile(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME, DOWNLOADED_QUESTS_FILENAME, JSonHelper.serializeToByteArray(dlQuests));
	}
	
	
	/**
	 * Delete quest from list and delete quest file also.
	 */
	public static void DeleteDownloadedQuest(Context context, DownloadedQuest savedQuest) throws IOException {
		//delete quest file, ignoring failures
		try {
			StorageEngine stEngine = new StorageEngine();
			stEngine.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME);
			stEngine.deleteFile(context, "com.lanleria.xquestbase", DL_QUESTS_FOLDER_NAME, savedQuest.LevelFileName);
		} catch (Exception ex) {
		}
		
		ArrayList<DownloadedQuest> dlQuests = GetDownloadedQuests(context);
		
		//remove quest from the list
		dlQuests.remove(savedQuest); 
		
		//save list
		SaveLevelsList(context, dlQuests);		
	}
	
	/**
	 * For example, quest id "abc" gives "DL_abc.xqs".
	 */
	public static String BuildQuestFileName(String questId) {
		return QUEST_FILE_NAME_PREFIX + FILE_NAME_SEPARATOR + questId + QUEST_FILE_NAME_EXTENSION;
	}
}
