// Stand-in replacement of the xUtils HttpException API, written from the app's callers.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status, or 0 when no response came (I/O error). */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
