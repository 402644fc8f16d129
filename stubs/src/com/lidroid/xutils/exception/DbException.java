// Stand-in for xUtils 2.x com.lidroid.xutils.exception.DbException (written from the app's callers).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
