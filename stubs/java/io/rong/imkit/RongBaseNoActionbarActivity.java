// Stand-in for the IM UI kit's RongBaseNoActionbarActivity: the kit's base activity without an action bar,
// in the language the app has chosen.
package io.rong.imkit;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class RongBaseNoActionbarActivity extends FragmentActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }
}
