/*
 * Parses the reply to a rating submission, limited to 5 characters. Exactly "1" means success, and
 * any other reply that passed the shared checks is reported as a server error.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.RateLevelResult;

public class RateLevelParser {

    public static RateLevelResult ParseResult(String httpResult) {
        RateLevelResult result = new RateLevelResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 5);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        if (r.equals("1")) {
            result.IsOk = true;
        } else {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omServerError);
        }

        return result;
    }
}
