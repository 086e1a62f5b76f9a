/*
 * Checked exception for a failed save or load.
 */
package com.lanleria.xquestbase.engine.storage;

/**
 * A saved game could not be written or read back.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 3188503741210370052L;

	public StorageException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause, so its stack trace is reported along with this
	 * one.
	 */
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
