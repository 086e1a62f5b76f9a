/*
 * Turns an exception into report text: the stack trace as a string from ExceptionHelper, with an
 * optional description line before it, cut to its first 5000 characters. The shorter overloads
 * pass sendStackTrace as true and no description.
 */
package com.lanleria.xquestbase.common;

import com.lanleria.common.common.ExceptionHelper;

public class LogHelper {
	public static void sendException(Exception ex) {
		sendException(ex, true);
	}

	public static void sendException(Exception ex, boolean sendStackTrace) {
		sendException(ex, sendStackTrace, null);
	}

	public static void sendException(Exception ex, boolean sendStackTrace, String description) {
		String desc;
		if (description == null)
			desc = ExceptionHelper.stackTraceToString(ex);
		else
			desc = description + "\n" + ExceptionHelper.stackTraceToString(ex);

		// Example: a 6200-character trace is cut to its first 5000 characters, and a shorter one
		// is kept whole.
		if (desc != null && desc.length() > 5000) desc = desc.substring(0, 5000);
	}
}
