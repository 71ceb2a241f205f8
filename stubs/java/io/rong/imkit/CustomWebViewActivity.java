// Stand-in for the IM UI kit's CustomWebViewActivity: the web page of the "url" extra with the "title" extra,
// shown by the app's own BaseWebViewActivity.
package io.rong.imkit;

import io.rong.imkit.tools.BaseWebViewActivity;

public class CustomWebViewActivity extends BaseWebViewActivity {
}
