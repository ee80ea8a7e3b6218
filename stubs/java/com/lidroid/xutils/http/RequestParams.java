// Stand-in replacement of the xUtils RequestParams API, written from the app's callers.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Query string and body parameters; a body with a file is sent as multipart/form-data, else url-encoded UTF-8. */
public class RequestParams {
	private final List<NameValuePair> query = new ArrayList<>();
	private final List<NameValuePair> body = new ArrayList<>();
	private final List<String> fileNames = new ArrayList<>();
	private final List<File> files = new ArrayList<>();

	public void addQueryStringParameter(String name, String value) {
		query.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		body.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	public List<NameValuePair> getQueryStringParams() {
		return query;
	}

	public HttpEntity getEntity() throws IOException {
		if (files.isEmpty())
			return body.isEmpty() ? null : new UrlEncodedFormEntity(body, "UTF-8");
		String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : body)
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + pair.getValue() + "\r\n");
		for (int i = 0; i < files.size(); i++) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileNames.get(i)
					+ "\"; filename=\"" + files.get(i).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(Files.readAllBytes(files.get(i).toPath()));
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		// The whole body, files included, is built in memory before sending and reports no upload
		// progress, unlike xUtils, whose multipart entity streams the files and reports upload
		// progress.
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static void write(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
	}
}
