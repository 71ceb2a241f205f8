/*
 * Loads a page for a link preview. fetch first validates the string as a URL, then passes the
 * request on to BooleanCallback with this object as the OkHttp callback. Each outcome reaches the
 * LinkCallback at most once: onInvalidUrl for a malformed string; onFailed for a network error, a
 * non-2xx response or a body read failure; onLoaded with the parsed Link.
 */
package com.mivinia.shougangtong.kit.share.callback;

import android.content.Context;

import com.mivinia.shougangtong.kit.share.model.Link;
import com.mivinia.shougangtong.kit.share.parser.LinkParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LinkFetcher implements Callback {
	/**
	 * Set only by fetch, so onResponse can hand the page address to the parser for resolving
	 * relative image paths.
	 */
	private URL url;
	private String link;
	private LinkCallback callback;

	public LinkFetcher(Context context, String link, LinkCallback callback){
		this.link = link;
		this.callback = callback;
	}

	public void fetch(){
		try{
			this.url = new URL(link);
			BooleanCallback.getInstance().request(link, this);
		}
		catch(MalformedURLException e){
			callback.onInvalidUrl();
		}
	}

	@Override
	public void onFailure(Call call, IOException e) {
		callback.onFailed();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		if (response.isSuccessful()) {
			ResponseBody body = response.body();
			if (body != null) {
				try {
					Link link = LinkParser.parse(this.url, body.string());
					callback.onLoaded(link);
				} catch (IOException e) {
					callback.onFailed();
				}
			}
		} else {
			response.close();
			callback.onFailed();
		}
	}
}
