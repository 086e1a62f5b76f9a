/*
 * Holds a static Context set elsewhere; getString swallows any lookup failure instead of throwing,
 * so callers always get a non-null string.
 */
package com.lanleria.xquestbase.common;

import android.content.Context;

/**
 * String lookup for code that has no context of its own (the online client and its parsers).
 */
public class XQRes2
{
    public static Context ctx;

    public static String getString(int resId)
    {
        String s = null;
        try
        {
            s = ctx.getString(resId);
        }
        catch (Exception ex)
        {
        }

        // "???" covers a missing resource and a null context alike.
        return s == null ? "???" : s;
    }
}
