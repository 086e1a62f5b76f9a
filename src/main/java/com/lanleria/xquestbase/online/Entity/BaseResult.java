/*
 * Fields shared by every server reply. Each subclass adds the payload of one call.
 */
package com.lanleria.xquestbase.online.Entity;

/**
 * Outcome of one server call: IsOk on success, HasError with a message to show otherwise.
 * ErrorCode keeps the server's reply when it was one of the shared error codes.
 */
public class BaseResult {
    public boolean IsOk;
    public boolean HasError;
    public boolean IsCancelled;
    public String ErrorCode;
    public String ErrorMessage;
}
