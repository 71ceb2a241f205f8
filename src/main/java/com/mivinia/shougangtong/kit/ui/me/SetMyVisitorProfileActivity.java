/*
 * Shows the visitor's own profile on a single detail page. The page is bound at once from the
 * cached staffInfo and rebound when loadStaffInfo returns a record with a higher version. The name
 * row shows an arrow and opens the name-editing screen with request code 100.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

public class SetMyVisitorProfileActivity extends SetMyBaseProfileActivity {
    private View detailView;

    @Override
    protected void initDetailLayout() {
        super.initDetailLayout();
        detailView = LayoutInflater.from(this).inflate(R.layout.rce_view_user_detail_info, null);
        detailLayout.addView(detailView);
        detailView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_name).setVisibility(View.GONE);
        // Binding before the async load shows cached data immediately.
        bindStaffInfo(staffInfo, detailView);
        StaffManager.getInstance().loadStaffInfo(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo info) {
                // Only a strictly newer version is rebound. An equal or older result leaves the
                // cached binding in place.
                if (staffInfo.getVersion() < info.getVersion()) {
                    bindStaffInfo(info, detailView);
                }
            }
        });

        findViewById(R.id.liv_nickname).setVisibility(View.GONE);
        ListItemTextView livName = findViewById(R.id.liv_name);
        livName.setArrowVisibility(View.VISIBLE);

        livName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SetMyVisitorProfileActivity.this, VisitorModifyNameActivity.class), 100);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
