/*
 * Receives the outcome of a link-preview load: a parsed link, a failure, or an invalid URL.
 */
package com.mivinia.shougangtong.kit.share.callback;

import com.mivinia.shougangtong.kit.share.model.Link;

public interface LinkCallback {
	void onLoaded(Link link);
	void onFailed();

	void onInvalidUrl();
}
