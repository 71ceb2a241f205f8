/*
 * Click callbacks for media views, overloaded for a Uri, for image and video Uris with a module
 * name, for a URL, or for a name and URL.
 */
package io.rongcloud.moment.touch;

import android.net.Uri;
import android.view.View;

public interface MediaClickListener {

  void onClickItem(View v, Uri uri);

  void onClickItem(
      View v, Uri imageView, Uri videoView, String moduleName);

  void onClickItem(View v, String url);

  void onClickItem(View v, String name, String url);
}
