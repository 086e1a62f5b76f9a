/*
 * Runs the first stages shared by every response parser: ParseHttpResult checks the raw size and
 * ParseResult maps the server's reserved error replies. Both record failures on the passed
 * BaseResult instead of throwing, and callers run them in that order, stopping once HasError is
 * set.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.BaseResult;

public class CommonParser {

    /**
     * Returns the input unchanged, and only the flags on processedResult change. A reply longer
     * than validResponseSize, such as 6 characters against a limit of 5, is flagged as unexpected.
     * Whitespace-only text passes here and is caught by ParseResult.
     */
    public static String ParseHttpResult(String httpResult, BaseResult processedResult, int validResponseSize) {
        if (httpResult == null || httpResult.length() == 0) {
            processedResult.HasError = true;
            processedResult.ErrorMessage = XQRes2.getString(R.string.omEmptyResultError);
        } else if (httpResult.length() > validResponseSize) {
            processedResult.HasError = true;
            processedResult.ErrorMessage = XQRes2.getString(R.string.omUnexpectedError);
        }

        return httpResult;
    }

    public static void ParseResult(String result, BaseResult outResult) {
        if (result == null || result.trim().length() == 0) {
            outResult.HasError = true;
            outResult.ErrorMessage = XQRes2.getString(R.string.omEmptyResultError);
            return;
        }
        // These codes keep the raw code in ErrorCode and append it to the message, so "997" gives
        // the server-error text followed by " (997)".
        if (result.equals("998") || result.equals("997") || result.equals("996")) {
            outResult.HasError = true;
            outResult.ErrorCode = result;
            outResult.ErrorMessage = XQRes2.getString(R.string.omServerError) + " (" + result + ")";
            return;
        }
        if (result.equals("999")) {
            outResult.HasError = true;
            outResult.ErrorCode = result;
            outResult.ErrorMessage = XQRes2.getString(R.string.omParamsError);
            return;
        }
        // The text after the first underscore becomes the message: "XXX_Quota reached" yields
        // "Quota reached", while "XXX_a_b" keeps only "a". Any reply not matched in this method
        // leaves outResult untouched.
        if (result.startsWith("XXX")) {
            outResult.HasError = true;

            String[] parts = result.split("_");
            if (parts.length >= 2) {
                outResult.ErrorMessage = parts[1];
            } else {
                outResult.ErrorMessage = XQRes2.getString(R.string.omServerError) + " (!777!)";
            }
            return;

        }
    }
}
