/*
 * Wraps each new base context through MomentManager before the framework attaches it to the
 * activity.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Context;

import io.rongcloud.moment.common.MomentManager;

public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MomentManager.getInstance().wrapContext(newBase));
    }
}
