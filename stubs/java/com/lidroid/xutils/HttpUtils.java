// Stand-in replacement of the xUtils HttpUtils API, written from the app's callers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with an httpclient DefaultHttpClient on a background pool (plain http; connections
 * shared by all instances). GET bodies are cached in sHttpCache for the current expiry.
 */
public class HttpUtils {
	public static final HttpCache sHttpCache = new HttpCache();
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});
	private static final PoolingClientConnectionManager CONNECTIONS;

	static {
		SchemeRegistry schemes = new SchemeRegistry();
		// Only http is registered, so an https URL fails in this stub, unlike xUtils, which also
		// registers https.
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		CONNECTIONS = new PoolingClientConnectionManager(schemes);
		CONNECTIONS.setDefaultMaxPerRoute(3);
	}

	private final DefaultHttpClient httpClient = new DefaultHttpClient(CONNECTIONS);
	private long currentExpiry = HttpCache.getDefaultExpiryTime();

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connTimeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), connTimeout);
	}

	public void configSoTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpRequest request = new HttpRequest(method, url);
		request.setRequestParams(params);
		return start(request, callBack, null);
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return start(new HttpRequest(HttpRequest.HttpMethod.GET, url), callBack, target);
	}

	private <T> HttpHandler<T> start(HttpRequest request, RequestCallBack<T> callBack, String target) {
		HttpHandler<T> handler = new HttpHandler<>(httpClient, request, callBack, target, currentExpiry);
		EXECUTOR.execute(handler);
		return handler;
	}
}
