/*
 * Carries one culture's texts for a quest or level: its title, its description and the two
 * end-of-game messages.
 */
package com.lanleria.xquestbase.domain.quest;

public class EditorQuestTranslatedData {

	public String CultureId;
	public String CultureDisplayName;
	public String Title;
	public String Description;
	public String GameEndDescription;
	public String GameOverDescription;
	
	/**
	 * Identity is CultureId only, so two translations for the same culture count as equal even
	 * when their texts differ, and a null id equals only another null id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((CultureId == null) ? 0 : CultureId.hashCode());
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
		EditorQuestTranslatedData other = (EditorQuestTranslatedData) obj;
		if (CultureId == null) {
			if (other.CultureId != null)
				return false;
		} else if (!CultureId.equals(other.CultureId))
			return false;
		return true;
	}
	
}
