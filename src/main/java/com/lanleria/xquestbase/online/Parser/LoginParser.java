/*
 * Parses the login reply, at most 500 characters. Reserved single-character codes are checked
 * first, and then the reply is read as player id, passcode and name separated by underscores.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.LoginResult;

public class LoginParser {

    public static LoginResult ParseResult(String httpResult) {
        LoginResult result = new LoginResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 500);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        if (r.equals("7")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omMaintenanceError);
            return result;
        }
        if (r.equals("8")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omVersionError);

            return result;
        }
        // "9" returns with neither IsOk nor HasError set, so callers must treat this all-false
        // result as its own outcome.
        if (r.equals("9")) {
            return result;
        }

        // "42_abcd_Sam" gives PlayerId "42", Passcode "abcd" and PlayerName "Sam". A name
        // containing an underscore is cut at it, and fewer than three parts is a data error.
        String[] parts = r.split("_");
        if (parts.length >= 3) {
            result.PlayerId = parts[0];
            result.Passcode = parts[1];
            result.PlayerName = parts[2];
            result.IsOk = true;
        } else {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omDataError);
            return result;
        }

        return result;
    }
}
