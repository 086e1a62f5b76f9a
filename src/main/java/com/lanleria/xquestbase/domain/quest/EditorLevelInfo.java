/*
 * Holds one level of a quest being edited: its number, file, per-culture texts and a grid of map
 * cells. The constructor assigns a random UUID, and equality and hashing use only that id, so two
 * copies with identical content but different ids stay distinct in sets and maps.
 */
package com.lanleria.xquestbase.domain.quest;

import com.lanleria.xquestbase.common.XQHelper;

import java.util.ArrayList;
import java.util.UUID;

public class EditorLevelInfo {

	public int LevelNumber;
	public String FileName;
	public ArrayList<EditorQuestTranslatedData> TranslatedItems;
	/**
	 * The constructor does not create this grid, so it stays null until something assigns it.
	 */
	public ArrayList<ArrayList<MapItem>> MapItems;
	public String LevelUniqueId;
	
	public EditorLevelInfo() {
		TranslatedItems = new ArrayList<EditorQuestTranslatedData>();
		LevelUniqueId = String.valueOf(UUID.randomUUID());
	}
	
	/**
	 * Looks first for an exact match on the current non-specific culture, then for the first
	 * culture id starting with "en" in any case, then takes the first entry. With an empty list,
	 * the final get throws IndexOutOfBoundsException.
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
		result = prime * result + ((LevelUniqueId == null) ? 0 : LevelUniqueId.hashCode());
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
		EditorLevelInfo other = (EditorLevelInfo) obj;
		if (LevelUniqueId == null) {
			if (other.LevelUniqueId != null)
				return false;
		} else if (!LevelUniqueId.equals(other.LevelUniqueId))
			return false;
		return true;
	}
}
