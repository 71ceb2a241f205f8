/*
 * A contact multi-pick screen that overrides the confirm step and the warning shown when too many
 * staff are picked. One Toast instance and the time it was last shown are shared between calls to
 * limit how often the warning appears.
 */
package com.mivinia.shougangtong.kit.ui;

import android.widget.Toast;

import cn.rongcloud.picker.portal.ContactMultiPickActivity;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

public class OASendToFriendSelectActivity extends ContactMultiPickActivity {
    /**
     * The Toast is created once, on the first over-limit call, and reused afterwards.
     */
    private Toast toast;
    private long lastToastTime;

    @Override
    protected void onClickConfirmButton(List<String> userIdLists) {
        String title = getIntent().getStringExtra("title");
        String subTitle = getIntent().getStringExtra("subTitle");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String contentUrl = getIntent().getStringExtra("contentUrl");
    }

    @Override
    public void onPickStaffOverMaxLimit(int count) {
        // The warning text is always formatted with 20, whatever count is passed in. Example
        // trace: a show at t=0 ms, a call at 2000 ms is skipped, and a call at 3500 ms shows the
        // toast again.
        if (toast == null) {
            toast = Toast.makeText(this, String.format(getString(R.string.rce_oa_forward_maximum), 20), Toast.LENGTH_SHORT);
            toast.show();
            lastToastTime = System.currentTimeMillis();
        } else {
            //为了避免短时间内显示多个toast同时显示，此处加此判断。
            // 保证只有一个toast显示,间隔显示时间大于3秒
            if (System.currentTimeMillis() - lastToastTime > 3000) {
                toast.show();
                lastToastTime = System.currentTimeMillis();
            }
        }

    }
}
