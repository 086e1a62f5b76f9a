/*
 * Reply to a message check, with the newest message number and text when there is one.
 */
package com.lanleria.xquestbase.online.Entity;

/**
 * HasNoData means the server has no message newer than the one asked about.
 */
public class InfoMessagesResult extends BaseResult {
    public boolean HasNoData;
    public int MessageNum;
    public String MessageText;
}
