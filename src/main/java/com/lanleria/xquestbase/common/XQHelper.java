/*
 * Reads the default Locale on every call, so a changed default shows at the next call.
 */
package com.lanleria.xquestbase.common;

import java.util.Locale;

public class XQHelper
{
    /**
     * The language of the current locale without its country, e.g. "en" or "it".
     */
    public static String GetCurrentNonSpecificCulture()
    {
        return Locale.getDefault().getLanguage();
    }
}
