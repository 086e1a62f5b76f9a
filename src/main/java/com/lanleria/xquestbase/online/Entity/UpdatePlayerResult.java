/*
 * Reply to a player update, adding the AlreadyExists flag to the shared fields.
 */
package com.lanleria.xquestbase.online.Entity;

public class UpdatePlayerResult extends BaseResult {
    public boolean AlreadyExists;
}
