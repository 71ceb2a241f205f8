package cn.rongcloud.base;

import android.app.Activity;
import android.content.Context;

import io.rong.imkit.RongConfigurationManager;

/**
 * Activity without the action bar frame. It only wraps the base context through
 * RongConfigurationManager, the same way BaseActivity does.
 */
public class BaseNoActionbarActivity extends Activity {
    /**
     * 覆盖应用默认的 Context.
     *
     * @param newBase 新的 Context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        /*
         * 覆盖 Activity 的 attachBaseContext 方法, 使用 ConfigurationContext 包装原始的 Context [newBase].
         */
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }
}
