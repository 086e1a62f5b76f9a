/*
 * One quest offered by the server, plus three fields the device fills in. IsTestVersion and
 * getQuestVersionDateLocal turn the raw status and date text into display values. equals and
 * hashCode both use only QuestId, so hash sets, maps and list searches treat any two versions of
 * the same quest as one entry.
 */
package com.lanleria.xquestbase.online.Entity;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One quest of the server list. The subclass DownloadedQuest is saved with Jackson, which writes
 * every public field, so no bean-style getter may be added here (reading the list back would
 * fail on the unknown property). Two entries are equal when their QuestId is, so the saved list
 * can be searched with contains and remove.
 */
public class ListLevelsSingleResult {
    /** QuestStatus of a quest published as a test version; "R" is a release. */
    public static final String STATUS_TEST = "T";
    /** Wire format of QuestVersionDate, e.g. "2024-01-02". */
    public static final String VERSION_DATE_FORMAT = "yyyy-MM-dd";

    public String QuestId;
    public String QuestStatus;
    public String QuestTitle;
    public String QuestSupportedCultures;
    public String QuestAuthor;
    public String QuestDifficulty;
    public int QuestSuggestedTeamSize;
    public int QuestLevelsCount;
    public boolean IsPaidAppOnly;
    public boolean IsNexQuest;
    public int QuestVersion;
    public String QuestVersionDate;
    public int DownloadsCount;
    public int RatingsCount;
    public double RatingsAvgValue;
    public int RatingIndicator;

    // set on the device, not by the server
    public boolean IsDownloaded;
    public boolean IsNewVersion;
    public Date DownloadDate;

    public boolean IsTestVersion() {
        // The constant comes first, so a null QuestStatus gives false instead of throwing.
        return STATUS_TEST.equals(QuestStatus);
    }

    /**
     * The version date in the device's date format, or the text as received when it can't be read.
     */
    public String getQuestVersionDateLocal(Context context) {
        try {
            // Locale.US fixes the parsing whatever the device language. A null or misformatted
            // text throws here and falls to the catch.
            Date date = new SimpleDateFormat(VERSION_DATE_FORMAT, Locale.US).parse(QuestVersionDate);
            // Reformats in the date order chosen in the device settings.
            return android.text.format.DateFormat.getDateFormat(context).format(date);
        } catch (Exception ex) {
            return QuestVersionDate;
        }
    }

    @Override
    public int hashCode() {
        // Only QuestId feeds the hash, which matches equals. A null id hashes to 31 * 1 + 0 = 31.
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
        // Using getClass instead of instanceof means a DownloadedQuest never equals a plain entry,
        // even with the same QuestId.
        if (getClass() != obj.getClass())
            return false;
        ListLevelsSingleResult other = (ListLevelsSingleResult) obj;
        // Two entries whose ids are both null are equal.
        if (QuestId == null) {
            if (other.QuestId != null)
                return false;
        } else if (!QuestId.equals(other.QuestId))
            return false;
        return true;
    }
}
