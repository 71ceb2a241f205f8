/*
 * Hosts the call screen: onCreate inflates the layout, adds a CallLogFragment into the
 * callLog_content container and marks the first tab indicator child as selected. Tapping the
 * create tab opens the contact picker for a result with request code 100 and a selection cap of
 * CallConstants.MAX_PICKER_SELECTION (16). The action bar hides its option item and shows the call
 * title.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickActivity;

public class CallActivity extends BaseActivity {
    private ViewGroup tabIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_call);
        tabIndicator = (LinearLayout) findViewById(R.id.ll_tab_indicator);
        CallLogFragment fragment = new CallLogFragment();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.callLog_content, fragment);
        transaction.commit();
        // Runs after the fragment commit so the first tab starts highlighted; getChildAt(0) needs
        // the indicator layout to have at least one child.
        tabIndicator.getChildAt(0).setSelected(true);
    }

    public void onTabIndicatorItemClick(View view) {
        if (view.getId() == R.id.tiiv_call_create) {
            CallContactPickActivity.startCallContactPickActivityForResult(this, CallContactPickActivity.class, 100, null, null, null, CallConstants.MAX_PICKER_SELECTION, 1, From.CALL_CONTACT_PICK.getFrom());
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitleRes(R.string.rce_call);
    }
}
