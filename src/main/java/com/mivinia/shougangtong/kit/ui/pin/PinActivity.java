/*
 * Hosts a pin list fragment under three filter tabs (all, inbox, outbox) and a custom action bar
 * with a create button. The fragment reports new-pin counts through onUpdateNewPinInfo, which this
 * screen turns into unread badge state. Leaving by the back key or by the bar's back icon returns
 * that state to the caller in a RESULT_OK intent. A tab click changes the fragment's box type and
 * also restyles the tabs so only the clicked one is highlighted.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.PinTask;

public class PinActivity extends BaseActivity implements PinMessageFragment.PinUpdateListener, View.OnClickListener {

    private LinearLayout pinTypeLayout;
    private ImageView selectArrow;
    private TextView optionPinTitle;
    private TextView actionBarName;
    private ImageButton searchButton;
    private ImageButton callButton;
    private ImageButton addButton;
    private RelativeLayout pinOptionLayout;
    private TextView allPinTab;
    private TextView inboxPinTab;
    private TextView outboxPinTab;
    private PinMessageFragment pinListFragment;

    /**
     * Badge state returned to the caller. It is reset in onCreateActionBar and afterwards changed
     * only by the fragment's count callback.
     */
    private boolean unreadPinViewVisible;
    private String unreadPinText;
    private int unreadPinCount;

    /**
     * These extra keys are what the starting activity reads from the result. They carry the latest
     * values set by onUpdateNewPinInfo.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("pinUnreadViewVisible", unreadPinViewVisible);
        intent.putExtra("unreadPinText", unreadPinText);
        intent.putExtra("unreadPinCount", unreadPinCount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed here, so leaving by the key goes through finishWithResult
        // and the caller receives the unread state.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 重写返回键
            finishWithResult();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three tabs register this listener, so v is always one of them and the cast in
        // selectTab holds.
        if (v.getId() == R.id.pin_tv_1) {
            pinListFragment.setBoxType(PinTask.PinBoxType.ALL.getValue());
        } else if (v.getId() == R.id.pin_tv_2) {
            pinListFragment.setBoxType(PinTask.PinBoxType.INBOX.getValue());
        } else if (v.getId() == R.id.pin_tv_3) {
            pinListFragment.setBoxType(PinTask.PinBoxType.OUTBOX.getValue());
        }

        selectTab((TextView) v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pin);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
        // A fresh fragment is added on each onCreate. commitAllowingStateLoss commits even after
        // state has been saved. The listener is set right after, so the fragment's count reports
        // reach this activity.
        pinListFragment = new PinMessageFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.pinListFragment).commitAllowingStateLoss();
        pinListFragment.setUpdateListener(this);

        allPinTab = (TextView) findViewById(R.id.pin_tv_1);
        inboxPinTab = (TextView) findViewById(R.id.pin_tv_2);
        outboxPinTab = (TextView) findViewById(R.id.pin_tv_3);
        allPinTab.setOnClickListener(this);
        inboxPinTab.setOnClickListener(this);
        outboxPinTab.setOnClickListener(this);
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);

        // The bar layout is shared, so the views this screen does not use (the RTC button, name,
        // search and call) are hidden one by one.
        View view = actionBarController.inflateCustomView(R.layout.rce_actionbar_main);
        view.findViewById(R.id.imgBtn_actionbar_go_to_rtc).setVisibility(View.GONE);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        actionBarName = (TextView) view.findViewById(R.id.tv_actionbar_name);
        searchButton = (ImageButton) view.findViewById(R.id.imgBtn_actionbar_search);
        actionBarName.setVisibility(View.GONE);
        callButton = (ImageButton) view.findViewById(R.id.imgBtn_actionbar_call);
        addButton = (ImageButton) view.findViewById(R.id.imgBtn_actionbar_option_add);
        pinOptionLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_option);
        pinTypeLayout = (LinearLayout) view.findViewById(R.id.ll_pin_type);
        optionPinTitle = (TextView) view.findViewById(R.id.tv_actionbar_option_pin);
        selectArrow = (ImageView) view.findViewById(R.id.iv_pin_select_arrow);
        selectArrow.setVisibility(View.GONE);
        optionPinTitle.setText(getResources().getString(R.string.rce_pin_title));

        // Starts with no badge. These values hold until the fragment reports counts.
        unreadPinViewVisible = false;
        unreadPinText = "";
        unreadPinCount = 0;

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pin creation is started without asking for a result.
                Intent intent = new Intent(PinActivity.this, PinCreateActivity.class);
                PinActivity.this.startActivity(intent);
            }
        });

        pinOptionLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        getResources().getDrawable(R.drawable.icon_plus_right);
        // The icon and colors are fetched through the skin library so the current skin's resources
        // apply.
        addButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_plus_right));

        optionPinTitle = (TextView) view.findViewById(R.id.tv_actionbar_option_pin);
        optionPinTitle.setText(getResources().getString(R.string.rce_pin_title));

        ImageView leftIcon = view.findViewById(R.id.iv_back);
        view.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        leftIcon.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        optionPinTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
    }

    @Override
    public void onUpdateNewPinInfo(int confirmedCount, int unconfirmedCount) {
        // Confirmed counts take priority over unconfirmed ones. For example, 5 confirmed gives
        // text "5" and count 5. 150 confirmed gives the rce_no_read_message string and count 150.
        // 0 confirmed with 3 unconfirmed shows the badge with a single space and count 0.
        if (confirmedCount > 0) {
            unreadPinViewVisible = true;
            unreadPinCount = confirmedCount;
            if (confirmedCount > 0 && confirmedCount < 100) {
                unreadPinText = String.format("%s", confirmedCount);
            } else {
                unreadPinText = getString(R.string.rce_no_read_message);
            }
        } else if (unconfirmedCount > 0) {
            unreadPinViewVisible = true;
            unreadPinText = " ";
            unreadPinCount = 0;
        } else {
            unreadPinCount = 0;
            unreadPinViewVisible = false;
        }
    }

    private void selectTab(TextView pinTab) {
        // All three tabs get the unselected text color and no background first. The clicked tab
        // then gets white text and the my_blud_round background.
        allPinTab.setTextColor(getResources().getColor(R.color.text_color_item_selected));
        allPinTab.setBackground(null);
        inboxPinTab.setTextColor(getResources().getColor(R.color.text_color_item_selected));
        inboxPinTab.setBackground(null);
        outboxPinTab.setTextColor(getResources().getColor(R.color.text_color_item_selected));
        outboxPinTab.setBackground(null);
        pinTab.setTextColor(getResources().getColor(R.color.white));
        pinTab.setBackgroundResource(R.drawable.my_blud_round);
    }
}
