/*
 * Turns the server reply to a delete-download request into a DeleteDownloadResult, accepting at
 * most 5 characters and treating only "1" as success.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.DeleteDownloadResult;

public class DeleteDownloadParser {

    public static DeleteDownloadResult ParseResult(String httpResult) {
        DeleteDownloadResult result = new DeleteDownloadResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 5);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        // Any reply that passed the shared checks but is not exactly "1", for example "0", becomes
        // a generic server error.
        if (r.equals("1")) {
            result.IsOk = true;
        } else {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omServerError);
        }

        return result;
    }
}
