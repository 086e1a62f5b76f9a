package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.online.Entity.ListLevelsResult;
import com.lanleria.xquestbase.online.Entity.ListLevelsSingleResult;

public class ListLevelsParser {

    /**
     * The reply is a list of records separated by "|". "5" means an empty list, which still counts
     * as success.
     */
    public static ListLevelsResult ParseResult(String httpResult) {
        ListLevelsResult result = new ListLevelsResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 5000000);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        if (!r.equals("5")) {
            String[] rx = r.split("\\|");
            for (int i = 0; i < rx.length; ++i) {
                // Whitespace-only segments are skipped, so they add no empty entries.
                if (rx[i] != null && rx[i].trim().length() > 0) {
                    result.Results.add(ParseLine(rx[i]));
                }
            }
        }

        result.IsOk = true;
        return result;
    }

    /**
     * Each record needs at least 16 underscore-separated fields in fixed order, so no field may
     * contain "_". A shorter record still yields an entry, with every field left unset.
     */
    private static ListLevelsSingleResult ParseLine(String httpResult) {
        ListLevelsSingleResult procRes = new ListLevelsSingleResult();
        if (httpResult != null && httpResult.length() > 0) {
            String[] x = httpResult.split("_");
            if (x != null && x.length >= 16) {
                procRes.QuestId = x[0];
                procRes.QuestStatus = x[1];
                procRes.QuestTitle = x[2];
                procRes.QuestSupportedCultures = x[3];
                procRes.QuestAuthor = x[4];
                procRes.QuestDifficulty = x[5];
                procRes.QuestSuggestedTeamSize = tryParse(x[6]);
                procRes.QuestLevelsCount = tryParse(x[7]);
                // Flags are true for any nonzero integer; unparsable text counts as false.
                procRes.IsPaidAppOnly = (tryParse(x[8]) != 0);
                procRes.IsNexQuest = (tryParse(x[9]) != 0);
                procRes.QuestVersion = tryParse(x[10]);
                procRes.QuestVersionDate = x[11];
                procRes.DownloadsCount = tryParse(x[12]);
                procRes.RatingsCount = tryParse(x[13]);
                procRes.RatingsAvgValue = tryParseDouble(x[14]);
                procRes.RatingIndicator = tryParse(x[15]);
            }
        }

        return procRes;
    }

    /**
     * Unparsable text gives 0, so a malformed count cannot be told apart from a real zero.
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
