// Stand-in replacement of the xUtils HttpRequest API, written from the app's callers.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.net.URI;

/** A request's method, URL and parameters; its URI carries the query string parameters. */
public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST exist here; xUtils also offers PUT, DELETE, HEAD and other methods.
		 */
		GET, POST
	}

	private final HttpMethod method;
	private final String url;
	private RequestParams params;

	public HttpRequest(HttpMethod method, String url) {
		this.method = method;
		this.url = url;
	}

	public void setRequestParams(RequestParams params) {
		this.params = params;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public URI getURI() {
		String uri = url;
		if (params != null && !params.getQueryStringParams().isEmpty())
			uri += (uri.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
		return URI.create(uri);
	}

	/** The httpclient request to execute, with the body parameters as its entity for POST. */
	public HttpRequestBase toUriRequest() throws IOException {
		if (method == HttpMethod.GET)
			return new HttpGet(getURI());
		HttpPost post = new HttpPost(getURI());
		if (params != null)
			post.setEntity(params.getEntity());
		return post;
	}
}
