/*
 * Parses the player-update reply, at most 500 characters. "8" sets AlreadyExists, "9" reports that
 * the player was not found, and anything else counts as success.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.UpdatePlayerResult;

public class UpdatePlayerParser {

    public static UpdatePlayerResult ParseResult(String httpResult) {
        UpdatePlayerResult result = new UpdatePlayerResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 500);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        if (r.equals("8")) {
            // Only AlreadyExists is set here, leaving both IsOk and HasError false.
            result.AlreadyExists = true;
        } else if (r.equals("9")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omPlayerNotFoundError);
        } else {
            result.IsOk = true;
        }

        return result;
    }
}
