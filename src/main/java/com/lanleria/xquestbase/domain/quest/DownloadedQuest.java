/*
 * Holds a quest's listing metadata together with its local download state. The copying constructor
 * takes the listed fields from a search result, marks the quest as downloaded at the current time,
 * and builds the local level file name from the quest id.
 */
package com.lanleria.xquestbase.domain.quest;

import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;
import com.lanleria.xquestbase.online.Entity.ListLevelsSingleResult;

import java.util.Date;

public class DownloadedQuest extends ListLevelsSingleResult {

	public DownloadedQuest() {
	}
	
	/**
	 * Object-typed fields are assigned directly, so they share the same instances as the source
	 * result. The no-argument constructor leaves every field at its default.
	 */
	public DownloadedQuest(ListLevelsSingleResult listLevelsSingleResult) {
		QuestId = listLevelsSingleResult.QuestId;
		QuestStatus = listLevelsSingleResult.QuestStatus;
		QuestTitle = listLevelsSingleResult.QuestTitle;
		QuestSupportedCultures = listLevelsSingleResult.QuestSupportedCultures;
		QuestAuthor = listLevelsSingleResult.QuestAuthor;
		QuestDifficulty = listLevelsSingleResult.QuestDifficulty;
		QuestSuggestedTeamSize = listLevelsSingleResult.QuestSuggestedTeamSize;
		QuestLevelsCount = listLevelsSingleResult.QuestLevelsCount;
		IsPaidAppOnly = listLevelsSingleResult.IsPaidAppOnly; 
		IsNexQuest = listLevelsSingleResult.IsNexQuest;
		QuestVersion = listLevelsSingleResult.QuestVersion;
		QuestVersionDate = listLevelsSingleResult.QuestVersionDate;
		DownloadsCount = listLevelsSingleResult.DownloadsCount;
		RatingsCount = listLevelsSingleResult.RatingsCount;
		RatingsAvgValue = listLevelsSingleResult.RatingsAvgValue;
		RatingIndicator = listLevelsSingleResult.RatingIndicator;
		
		IsDownloaded = true;
		DownloadDate = new Date();
		LevelFileName = OnlineStorageHelper.BuildQuestFileName(listLevelsSingleResult.QuestId);
	}
	
	public int MyRating;
	public String LevelFileName;

}
