/*
 * Parses the info-message reply, at most 3000 characters, into a number and a text, where "5"
 * signals that no message is available.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.InfoMessagesResult;

public class InfoMessagesParser {

    public static InfoMessagesResult ParseResult(String httpResult) {
        InfoMessagesResult result = new InfoMessagesResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 3000);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        // HasNoData is set without IsOk or HasError, so callers must check it separately.
        if (r.equals("5")) {
            result.HasNoData = true;
            return result;
        } else {
            // The expected form is number_text, so "12_Welcome" gives MessageNum 12 and text
            // "Welcome", and any text after a second underscore is dropped. A non-numeric first
            // part makes parseInt throw out of this method.
            String[] parts = r.split("_");
            if (parts.length >= 2) {
                result.MessageNum = Integer.parseInt(parts[0]);
                result.MessageText = parts[1];
                result.IsOk = true;
            } else {
                result.HasError = true;
                result.ErrorMessage = XQRes2.getString(R.string.omDataError);
                return result;
            }

        }

        return result;
    }
}
