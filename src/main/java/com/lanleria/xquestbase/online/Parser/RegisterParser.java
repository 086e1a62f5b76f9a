/*
 * Parses the registration reply, at most 500 characters, into a RegisterResult: "8" marks an
 * existing player, "9" a server error, and any other reply is the new player id.
 */
package com.lanleria.xquestbase.online.Parser;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.RegisterResult;

public class RegisterParser {

    public static RegisterResult ParseResult(String httpResult) {
        RegisterResult result = new RegisterResult();
        String r = CommonParser.ParseHttpResult(httpResult, result, 500);
        if (result.IsCancelled || result.HasError) return result;
        CommonParser.ParseResult(r, result);
        if (result.HasError) return result;

        // Returns early, so IsOk stays false when AlreadyExists is set.
        if (r.equals("8")) {
            result.AlreadyExists = true;
            return result;
        } else if (r.equals("9")) {
            result.HasError = true;
            result.ErrorMessage = XQRes2.getString(R.string.omServerError);
            return result;
        } else {
            // No format check is applied, so any text that cleared the shared checks, such as
            // "1234", becomes PlayerId.
            result.PlayerId = r;
        }

        result.IsOk = true;

        return result;
    }
}
