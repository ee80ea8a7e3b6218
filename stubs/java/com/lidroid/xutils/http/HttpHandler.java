// Stand-in replacement of the xUtils HttpHandler API, written from the app's callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request, run on a background thread; its callbacks are posted to the main looper and it ends
 * in exactly one of onSuccess, onFailure or onCancelled.
 */
public class HttpHandler<T> implements Runnable {
	/** In this order: the last three are final. */
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpClient client;
	private final HttpRequest request;
	private final RequestCallBack<T> callBack;
	private final String target;
	private final long expiry;
	private volatile HttpRequestBase uriRequest;
	private State state = State.WAITING;

	/**
	 * @param target file to download into, or null to give the body as a String
	 * @param expiry how long a GET body stays in HttpUtils.sHttpCache; 0 or less: not cached
	 */
	public HttpHandler(HttpClient client, HttpRequest request, RequestCallBack<T> callBack, String target, long expiry) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
		this.target = target;
		this.expiry = expiry;
		main.post(callBack::onStart);
	}

	public synchronized State getState() {
		return state;
	}

	public boolean isCancelled() {
		return getState() == State.CANCELLED;
	}

	public void cancel() {
		cancel(true);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		HttpRequestBase running = uriRequest;
		if (move(State.CANCELLED) && running != null)
			running.abort();
	}

	/** Moves to the given state unless a final state was reached. */
	private synchronized boolean move(State to) {
		if (state.compareTo(State.FAILURE) >= 0)
			return false;
		state = to;
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object result = null;
		HttpException error = null;
		String msg = null;
		try {
			String url = request.getURI().toString();
			callBack.setRequestUrl(url);
			boolean cached = target == null && expiry > 0 && request.getMethod() == HttpRequest.HttpMethod.GET;
			result = cached ? HttpUtils.sHttpCache.get(url) : null;
			if (result == null) {
				uriRequest = request.toUriRequest();
				if (move(State.STARTED)) {
					HttpResponse response = client.execute(uriRequest);
					int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					move(State.LOADING);
					if (status >= 300) {
						msg = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
						error = new HttpException(status, response.getStatusLine().getReasonPhrase(), null);
					} else {
						result = read(entity);
						if (cached)
							HttpUtils.sHttpCache.put(url, (String) result, expiry);
					}
				}
			}
		} catch (Exception e) {
			error = new HttpException(0, e.toString(), e);
			msg = e.getMessage();
		}
		Object finalResult = result;
		HttpException finalError = error;
		String finalMsg = msg;
		main.post(() -> {
			if (!move(finalError == null ? State.SUCCESS : State.FAILURE))
				callBack.onCancelled();
			else if (finalError != null)
				callBack.onFailure(finalError, finalMsg);
			else
				callBack.onSuccess(new ResponseInfo<>((T) finalResult));
		});
	}

	/** Reads the body into a UTF-8 String, or into the target file (via a .tmp file), posting the progress. */
	private Object read(HttpEntity entity) throws IOException {
		long total = entity == null ? 0 : entity.getContentLength();
		File file = target == null ? null : new File(target);
		File tmp = target == null ? null : new File(target + ".tmp");
		if (tmp != null && tmp.getParentFile() != null)
			tmp.getParentFile().mkdirs();
		OutputStream out = tmp == null ? new ByteArrayOutputStream() : new FileOutputStream(tmp);
		try (InputStream in = entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent(); out) {
			byte[] buffer = new byte[8192];
			long current = 0;
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				current += n;
				long loaded = current;
				// Progress is posted for every buffer read and never for uploads; xUtils throttles
				// onLoading to the callback's rate and also reports upload progress.
				main.post(() -> {
					if (!isCancelled())
						callBack.onLoading(total, loaded, false);
				});
			}
		}
		if (tmp == null)
			return new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
		if (!tmp.renameTo(file))
			throw new IOException("cannot write " + file);
		return file;
	}
}
