package com.lanleria.xquestbase.domain.quest;

import java.util.Comparator;

public class DownloadedQuestComparator implements Comparator<DownloadedQuest> {

	@Override
	public int compare(DownloadedQuest lhs, DownloadedQuest rhs) {
		// Oldest download sorts first. If either date is null the pair counts as equal, so such
		// quests have no defined place.
		if(lhs.DownloadDate!=null && rhs.DownloadDate!=null)
			return lhs.DownloadDate.compareTo(rhs.DownloadDate);
		return 0;
	}
	
}
