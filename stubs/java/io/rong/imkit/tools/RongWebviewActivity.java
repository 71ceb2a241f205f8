// Stand-in for the IM UI kit's RongWebviewActivity: the web page of the "url" extra with the "title" extra,
// shown by the app's own BaseWebViewActivity.
package io.rong.imkit.tools;

public class RongWebviewActivity extends BaseWebViewActivity {
}
