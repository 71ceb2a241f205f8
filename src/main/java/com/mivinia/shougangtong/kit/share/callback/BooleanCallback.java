package com.mivinia.shougangtong.kit.share.callback;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shared HTTP client that fetches the page behind a shared link; the answer goes to the given callback.
 */
public class BooleanCallback {
	private static BooleanCallback instance;
	private final OkHttpClient client = new OkHttpClient();

	private BooleanCallback() {
	}

	public static synchronized BooleanCallback getInstance() {
		if (instance == null) {
			instance = new BooleanCallback();
		}
		return instance;
	}

	public void request(String url, Callback callback) {
		Request request = new Request.Builder().url(url).get().build();
		client.newCall(request).enqueue(callback);
	}
}
