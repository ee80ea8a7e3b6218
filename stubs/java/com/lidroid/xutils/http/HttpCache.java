// Stand-in replacement of the xUtils HttpCache API, written from the app's callers.
package com.lidroid.xutils.http;

import java.util.HashMap;
import java.util.Map;

/** GET response bodies in memory, keyed by the full URL with its query, each until its expiry time. */
public class HttpCache {
	private static long defaultExpiryTime = 60 * 1000;
	/**
	 * These maps grow without limit; the xUtils HttpCache is a size-bounded LRU cache.
	 */
	private final Map<String, String> bodies = new HashMap<>();
	private final Map<String, Long> expiries = new HashMap<>();

	public static void setDefaultExpiryTime(long expiryTime) {
		defaultExpiryTime = expiryTime;
	}

	public static long getDefaultExpiryTime() {
		return defaultExpiryTime;
	}

	public synchronized String get(String url) {
		Long expiry = expiries.get(url);
		if (expiry != null && expiry < System.currentTimeMillis())
			remove(url);
		return bodies.get(url);
	}

	public synchronized void put(String url, String body, long expiry) {
		bodies.put(url, body);
		expiries.put(url, System.currentTimeMillis() + expiry);
	}

	public synchronized void remove(String url) {
		bodies.remove(url);
		expiries.remove(url);
	}

	public synchronized void clear() {
		bodies.clear();
		expiries.clear();
	}
}
