/*
 * A plain holder pairing a message number with its text.
 */
package com.lanleria.xquestbase.online.Entity;

/**
 * The last server message kept on the device (see InfoMessagesStorage).
 */
public class InfoMessage {
    public int MessageNum;
    public String MessageText;
}
