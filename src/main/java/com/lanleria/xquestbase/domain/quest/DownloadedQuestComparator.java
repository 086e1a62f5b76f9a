package com.lanleria.xquestbase.domain.quest;

import java.util.Comparator;

public class DownloadedQuestComparator implements Comparator<DownloadedQuest> {

	@Override
	public int compare(DownloadedQuest lhs, DownloadedQuest rhs) {
		// Oldest download sorts first. Quests without a date come before all dated ones.
		if(lhs.DownloadDate!=null && rhs.DownloadDate!=null)
			return lhs.DownloadDate.compareTo(rhs.DownloadDate);
		return (lhs.DownloadDate!=null ? 1 : 0) - (rhs.DownloadDate!=null ? 1 : 0);
	}
	
}
