// Stand-in replacement of the xUtils ResponseInfo API, written from the app's callers.
package com.lidroid.xutils.http;

/** The result of a successful request: the body as a String, or the downloaded File. */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
