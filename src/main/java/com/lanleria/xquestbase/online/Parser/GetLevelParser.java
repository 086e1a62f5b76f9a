/*
 * Parses a level download reply of up to 5000000 characters into a GetLevelResult whose
 * LevelContents holds the raw reply text.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.GetLevelResult;

public class GetLevelParser {

    public static GetLevelResult ParseResult(String httpResult) {
        GetLevelResult result = new GetLevelResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 5000000);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        // "4" and "5" are reserved status replies. Every other reply that survived the shared
        // checks is taken verbatim as the level's contents, with no further validation.
        if (r.equals("4")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omQuestNotFoundError);
        } else if (r.equals("5")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omServerError);

        } else {
            result.LevelContents = r;
            result.IsOk = true;
        }

        return result;
    }
}
