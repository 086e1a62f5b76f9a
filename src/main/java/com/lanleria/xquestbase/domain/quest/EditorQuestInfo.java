/*
 * Describes a quest under editing: its id, file, current and published version numbers and dates,
 * author, difficulty, team size, per-culture texts and the file names of its levels. The
 * constructor gives it a random UUID as QuestId and empty text and level lists. Equality and
 * hashing depend on QuestId alone. The two transient fields link it to a downloaded copy and are
 * skipped by serializers that honour transient.
 */
package com.lanleria.xquestbase.domain.quest;

import com.lanleria.xquestbase.common.XQHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class EditorQuestInfo{
	public String QuestId;
	public String FileName;
	public int CurrentVersionNumber;
	public int PubTestVersionNumber;
	public int PubReleaseVersionNumber;
	public Date CurrentVersionDate;
	public Date PubTestVersionDate;
	public Date PubReleaseVersionDate;
	
	public Date PubTestDate;
	public Date PubReleaseDate;
	public String Author;
	public boolean IsPaidAppOnly;
	
	public int Difficulty;
	public int SuggestedTeamSize;
	
	public ArrayList<EditorQuestTranslatedData> TranslatedItems;
	public ArrayList<String> LevelsFileNames;
	
	public boolean IsPublishedTest;
	public boolean IsPublishedRelease;
	
	//Not saved on disk
	public transient DownloadedQuest DownloadedInfo;
	public transient boolean IsDownloadedQuest;
	
	public EditorQuestInfo() {
		QuestId=String.valueOf(UUID.randomUUID());
		TranslatedItems=new ArrayList<EditorQuestTranslatedData>();
		LevelsFileNames=new ArrayList<String>();
	}
	
	/**
	 * Uses the same fallback order as the level version: exact culture match, then any id starting
	 * with "en", then the first entry. An empty TranslatedItems list makes the last step throw.
	 */
	public EditorQuestTranslatedData GetCurrentTranslatedData(){
		String currentCulture=XQHelper.GetCurrentNonSpecificCulture();
		if(currentCulture!=null)
			for(EditorQuestTranslatedData etd:TranslatedItems)
				if(currentCulture.equals(etd.CultureId))
					return etd;
		
		for(EditorQuestTranslatedData etd:TranslatedItems)
			if(etd.CultureId!=null && etd.CultureId.toLowerCase().startsWith("en"))
				return etd;
		
		return TranslatedItems.get(0);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((QuestId == null) ? 0 : QuestId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EditorQuestInfo other = (EditorQuestInfo) obj;
		if (QuestId == null) {
			if (other.QuestId != null)
				return false;
		} else if (!QuestId.equals(other.QuestId))
			return false;
		return true;
	}
}
