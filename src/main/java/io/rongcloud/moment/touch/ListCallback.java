/*
 * Loads a list of strings and delivers it through the given ResultCallback.
 */
package io.rongcloud.moment.touch;

import io.rongcloud.moment.lib.net.callback.ResultCallback;

import java.util.List;

public interface ListCallback {

  void load(ResultCallback<List<String>> callback);
}
