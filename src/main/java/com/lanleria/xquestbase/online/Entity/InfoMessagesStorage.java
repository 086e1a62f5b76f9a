/*
 * Persists one info message, its number and its text, in a private SharedPreferences file so the
 * last one seen survives restarts. storeMessage overwrites both keys and getLastMessage reads them
 * back.
 */
package com.lanleria.xquestbase.online.Entity;

import android.content.Context;
import android.content.SharedPreferences;

public class InfoMessagesStorage {

    private final static String PREF_NAME = "xqinfomessages";
    private final static String PREF_MESSAGE_NUM = "lastmessagenum";
    private final static String PREF_MESSAGE_TEXT = "lastmessagetext";

    /**
     * When nothing has been stored yet, the returned message has number 0 and null text rather
     * than being null. Null comes back only if reading the preferences throws.
     */
    public static InfoMessage getLastMessage(Context context) {
        try {
            InfoMessage lastMessage = new InfoMessage();
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            lastMessage.MessageNum = settings.getInt(PREF_MESSAGE_NUM, 0);
            lastMessage.MessageText = settings.getString(PREF_MESSAGE_TEXT, null);
            return lastMessage;
        } catch (Exception ex) {
        }
        return null;
    }

    public static void storeMessage(Context context, InfoMessage infoMessage) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_MESSAGE_NUM, infoMessage.MessageNum);
        editor.putString(PREF_MESSAGE_TEXT, infoMessage.MessageText);
        // commit writes synchronously, so a following getLastMessage sees the new values.
        editor.commit();
    }
}
