// Stand-in for the Umeng update service's answer: the latest version, read from com/umeng/update/latest.json.
package com.umeng.update;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class UpdateResponse {

	int versionCode;

	String versionName;

	String notes;

	static UpdateResponse latest() {
		try (Reader in = new InputStreamReader(
				UpdateResponse.class.getResourceAsStream("latest.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, UpdateResponse.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
