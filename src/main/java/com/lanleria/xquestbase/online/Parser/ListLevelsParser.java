/*
 * Parses the quest catalogue reply into a ListLevelsResult, with records separated by "|" and each
 * record's fields by "_". Every non-blank record becomes one ListLevelsSingleResult, in reply
 * order. The reply "5" yields an empty list that still counts as success.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.online.Entity.ListLevelsResult;
import com.lanleria.xquestbase.online.Entity.ListLevelsSingleResult;

public class ListLevelsParser {

    public static ListLevelsResult ParseResult(String httpResult) {
        ListLevelsResult result = new ListLevelsResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 5000000);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        if (!r.equals("5")) {
            // The pipe is escaped because split takes a regular expression. split drops trailing
            // empty pieces, and blank ones are skipped below.
            String[] records = r.split("\\|");
            for (int i = 0; i < records.length; ++i) {
                if (records[i] != null && records[i].trim().length() > 0) {
                    result.Results.add(ParseLine(records[i]));
                }
            }
        }

        result.IsOk = true;
        return result;
    }

    /**
     * A record with fewer than 16 fields still produces an entry, left with its default field
     * values, so the list length matches the number of non-blank records. Fields beyond index 15
     * are ignored.
     */
    private static ListLevelsSingleResult ParseLine(String record) {
        ListLevelsSingleResult entry = new ListLevelsSingleResult();
        if (record != null && record.length() > 0) {
            String[] fields = record.split("_");
            if (fields != null && fields.length >= 16) {
                entry.QuestId = fields[0];
                entry.QuestStatus = fields[1];
                entry.QuestTitle = fields[2];
                entry.QuestSupportedCultures = fields[3];
                entry.QuestAuthor = fields[4];
                entry.QuestDifficulty = fields[5];
                // Numeric fields go through tryParse, so a malformed value becomes 0 instead of
                // aborting the whole list. The flags are true for any nonzero number, so "2"
                // counts as set.
                entry.QuestSuggestedTeamSize = tryParse(fields[6]);
                entry.QuestLevelsCount = tryParse(fields[7]);
                entry.IsPaidAppOnly = (tryParse(fields[8]) != 0);
                entry.IsNexQuest = (tryParse(fields[9]) != 0);
                entry.QuestVersion = tryParse(fields[10]);
                entry.QuestVersionDate = fields[11];
                entry.DownloadsCount = tryParse(fields[12]);
                entry.RatingsCount = tryParse(fields[13]);
                entry.RatingsAvgValue = tryParseDouble(fields[14]);
                entry.RatingIndicator = tryParse(fields[15]);
            }
        }

        return entry;
    }

    /**
     * Returns 0 for null, empty or non-numeric text such as "abc".
     */
    private static int tryParse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return 0;
    }

    private static double tryParseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception ex) {
        }
        return 0;
    }

}
