/*
 * Renders a throwable's full printed stack trace, nested causes included, into a String instead of
 * an output stream.
 */
package com.lanleria.common.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

    public static String stackTraceToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
