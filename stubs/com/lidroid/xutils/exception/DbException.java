/*
 * Stand-in for xUtils 2 (not served by any registry): a failed database operation, wrapping the
 * SQLite or reflection error behind it.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
