// Stand-in replacement of the xUtils RetryHandler API, written from the app's callers.
package com.lidroid.xutils.http.client;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/** Retries a request up to maxRetries times after an I/O error, unless it was already sent and is not idempotent. */
public class RetryHandler extends DefaultHttpRequestRetryHandler {
	public RetryHandler(int maxRetries) {
		super(maxRetries, false);
	}
}
