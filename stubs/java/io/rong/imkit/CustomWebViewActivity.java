// Stand-in for the IM UI kit's CustomWebViewActivity: the web page of the "url" extra with the "title" extra,
// shown by the app's own BaseWebViewActivity, with the kit's right-hand operate button (btn_operate_web_right) in the
// title bar, hidden until a screen shows it.
package io.rong.imkit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import io.rong.imkit.tools.BaseWebViewActivity;

public class CustomWebViewActivity extends BaseWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageButton operate = new ImageButton(this);
        operate.setId(R.id.btn_operate_web_right);
        operate.setImageResource(android.R.drawable.ic_menu_more);
        operate.setBackground(null);
        operate.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.imgbtn_nav_back).getParent()).addView(operate);
    }
}
