/*
 * Reply to a login, carrying the player's id, passcode and name when one is found.
 */
package com.lanleria.xquestbase.online.Entity;

/**
 * Neither IsOk nor HasError means the device has no player yet.
 */
public class LoginResult extends BaseResult {
    public String PlayerId;
    public String Passcode;
    public String PlayerName;
}
