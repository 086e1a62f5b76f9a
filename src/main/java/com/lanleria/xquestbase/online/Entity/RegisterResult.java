/*
 * Reply to a registration, with the new player id or the AlreadyExists flag.
 */
package com.lanleria.xquestbase.online.Entity;

public class RegisterResult extends BaseResult {
    public boolean AlreadyExists;
    public String PlayerId;
}
