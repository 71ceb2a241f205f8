/*
 * Shows, for the pin whose uid arrives in the launching intent, which receivers have confirmed it
 * and which have not. The two lists sit in swipeable tabs, with a sliding cursor under the tab
 * titles. initViews builds both tab pages from one layout and sets up the cursor, then asks
 * PinTask for the receivers. The callback attaches each receiver's cached StaffInfo and splits
 * receivers into lists the two ReceiverAdapters already hold, sorts the confirmed list newest
 * first and refreshes both adapters. Page 0 is the unconfirmed tab and page 1 the confirmed tab in
 * the tab list, the title clicks and the page listener alike.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.PinReceiverInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class PinConfirmDetailActivity extends BaseActivity {

    private static final String TAG = PinConfirmDetailActivity.class.getSimpleName();

    private ImageView cursorImage;
    /**
     * Display width in pixels. initCursor sets it, and PageChangeListener later splits it evenly
     * between the tabs.
     */
    private int screenWidth;
    /**
     * Left inset in pixels that centres the cursor bitmap under the first tab. initCursor computes
     * it.
     */
    private int cursorOffset;
    private ViewPager viewPager = null;
    /**
     * Tab pages in pager order: index 0 is unconfirmed and index 1 is confirmed. Its size is the
     * tab count used in the cursor and page width sums.
     */
    private List<View> tabViews = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private View confirmedTab, unconfirmedTab;
    private TextView confirmedTitle, unconfirmedTitle;
    /**
     * The page shown before the latest selection. onPageSelected compares against it to pick the
     * direction of the cursor animation.
     */
    private int currentPage = 0; // 已确认、未确认两个TAB
    private TextView confirmedEmptyView, unconfirmedEmptyView;
    private ListView confirmedList, unconfirmedList;
    private Context context;
    private String pinUid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_confirm_detail);
        // Requires the launching intent to carry extras with a "uid" entry. It names the pin whose
        // receivers initViews fetches.
        pinUid = getIntent().getExtras().getString("uid");
        // Assigned before initViews, which reads context for the empty-view texts and for the
        // adapters.
        context = this;
        initViews();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        // Custom title bar with no option button and a back button that finishes the activity. Its
        // colours and back icon come from the current skin.
        View customNav = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        TextView titleTv = customNav.findViewById(R.id.tv_custom_nav_title);
        ImageView option = customNav.findViewById(R.id.imgbtn_custom_nav_option);
        option.setVisibility(View.GONE);
        ImageButton back = customNav.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinConfirmDetailActivity.this.finish();
            }
        });
        titleTv.setText(R.string.rce_pin_view_confirm_detail);
        customNav.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        back.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTv.setTextColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager_pin_confirm);
        // Both pages inflate the same tab layout, so their list and empty-text views share ids.
        // They are therefore found through each page view, not through the activity.
        unconfirmedTab = LayoutInflater.from(this).inflate(R.layout.rce_activity_pin_confirm_tab, null);
        confirmedTab = LayoutInflater.from(this).inflate(R.layout.rce_activity_pin_confirm_tab, null);

        // The order here fixes the page indexes: unconfirmed is page 0 and confirmed is page 1.
        // This must happen before initCursor, which divides by the tab count.
        tabViews.add(unconfirmedTab);
        tabViews.add(confirmedTab);

        confirmedTitle = findViewById(R.id.tv_title_confirmed);
        unconfirmedTitle = findViewById(R.id.tv_title_unconfirmed);
        // Colours start on the unconfirmed title to match page 0. Because currentPage also starts
        // at 0, the page listener recolours only after a real switch.
        unconfirmedTitle.setTextColor(getResources().getColor(R.color.color_button_blue));//初始化状态未确认
        confirmedTitle.setTextColor(getResources().getColor(R.color.color_normal_text));

        /**
         * 未确认
         */
        String unconfirmed = getResources().getString(R.string.rce_pin_unconfirm);
        unconfirmedTitle.setText(unconfirmed);
        unconfirmedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps without the scroll animation. The page listener still moves the cursor and
                // swaps the title colours.
                viewPager.setCurrentItem(0, false);
            }
        });
        /**
         * 已确认
         */
        String confirmed = getResources().getString(R.string.rce_pin_confirmed);
        confirmedTitle.setText(confirmed);
        confirmedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, false);
            }
        });

        confirmedEmptyView = confirmedTab.findViewById(R.id.pin_tv_no_data);
        unconfirmedEmptyView = unconfirmedTab.findViewById(R.id.pin_tv_no_data);

        confirmedEmptyView.setText(context.getResources().getString(R.string.rce_pin_all_unconfirmed));
        unconfirmedEmptyView.setText(context.getResources().getString(R.string.rce_pin_all_confirmed));

        // Sets screenWidth, so it must run before PageChangeListener is constructed at the end of
        // this method. That listener reads its page width from screenWidth only once.
        initCursor();

        confirmedList = confirmedTab.findViewById(R.id.list_confirm);
        unconfirmedList = unconfirmedTab.findViewById(R.id.list_confirm);

        // The result is delivered on the UI thread. A null or empty array leaves both lists
        // without adapters, and a failure only goes to the default handling.
        PinTask.getInstance().getPinReceiverInfos(pinUid, new SimpleResultCallback<PinReceiverInfo[]>() {
            @Override
            public void onSuccessOnUiThread(PinReceiverInfo[] receiverInfos) {
                if (receiverInfos != null && receiverInfos.length > 0) {
                    {
                        List<StaffInfo> confirmedStaffInfos = new ArrayList<>();
                        List<StaffInfo> unconfirmedStaffInfos = new ArrayList<>();
                        List<PinReceiverInfo> unconfirmedInfos = new ArrayList<>();
                        List<PinReceiverInfo> confirmedInfos = new ArrayList<>();
                        // The adapters get the still-empty receiver lists now and keep those same
                        // list objects. Filling the lists below and calling notifyDataSetChanged
                        // is therefore enough to show the data.
                        final BaseAdapter confirmedAdapter = new ReceiverAdapter(context, unconfirmedStaffInfos, confirmedInfos, true);
                        confirmedList.setAdapter(confirmedAdapter);
                        final BaseAdapter unconfirmedAdapter = new ReceiverAdapter(context, confirmedStaffInfos, unconfirmedInfos, false);
                        unconfirmedList.setAdapter(unconfirmedAdapter);

                        // Attaches whatever StaffInfo StaffManager returns at this moment. A null
                        // here makes the row load the staff later, in getView.
                        for (PinReceiverInfo receiverInfo : receiverInfos) {
                            receiverInfo.setStaffInfo(StaffManager.getInstance().getStaffInfo(receiverInfo.getReceiverUid()));
                        }
                        for (PinReceiverInfo receiverInfo : receiverInfos) {
                            // Any receiver not flagged as confirmed goes to the unconfirmed list.
                            // That list keeps the order in which receivers arrived.
                            if (receiverInfo.getConfirmed() == false) {
                                unconfirmedInfos.add(receiverInfo);
                            } else {
                                confirmedInfos.add(receiverInfo);
                            }
                        }
                        //展示的时候 处理完要按照confimTime 的降序排列
                        Collections.sort(confirmedInfos, new Comparator<PinReceiverInfo>() {
                            @Override
                            public int compare(PinReceiverInfo info1, PinReceiverInfo info2) {
                                // Returns 1 when info1 was confirmed earlier, so later times come
                                // first: times 100 and 200 sort as 200, 100. Equal times return 0
                                // and keep their input order, because Collections.sort is stable.
                                if (info1.getConfirmTime() < info2.getConfirmTime())
                                    return 1;
                                else if (info1.getConfirmTime() > info2.getConfirmTime())
                                    return -1;
                                else return 0;
                            }
                        });
                        unconfirmedAdapter.notifyDataSetChanged();
                        confirmedAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }
        });

        // The pager shows the prebuilt tab views. The listener is created here, after initCursor,
        // so its page width uses the measured screen width.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0, false);

    }

    /**
     * On a change of selected page, moves the cursor one tab width and swaps the title colours.
     * Scroll callbacks are ignored, so the cursor moves only on selection, not while dragging.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Evaluated once, when the listener is created: a 1080-pixel screen with two tabs gives
         * 540.
         */
        int pageWidth = screenWidth / tabViews.size();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            Animation animation = null;
            switch (position) {
                case 0:
                    // Only a move from page 1 animates, sliding from x 540 back to 0 in the
                    // example above. Reselecting page 0 builds no animation.
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(pageWidth, 0, 0, 0);
                        unconfirmedTitle.setTextColor(getResources().getColor(R.color.color_button_blue));
                        confirmedTitle.setTextColor(getResources().getColor(R.color.color_normal_text));

                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, pageWidth, 0, 0);
                        unconfirmedTitle.setTextColor(getResources().getColor(R.color.color_normal_text));
                        confirmedTitle.setTextColor(getResources().getColor(R.color.color_button_blue));
                    }
                    break;
            }
            // Recorded even when no animation ran, so the next selection compares against the page
            // now shown.
            currentPage = position;
            if (animation != null) {
                // Keeps the cursor at its end position after the 300 ms animation. Without this
                // the cursor would snap back to the first tab.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursorImage.startAnimation(animation);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        // Pages are the prebuilt views themselves: instantiateItem adds each view and returns it
        // as its key, so an identity comparison is enough.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in tabViews, so instantiateItem can add
            // the same view again later.
            container.removeView(tabViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tabViews.get(position));
            return tabViews.get(position);
        }
    };

    private void initCursor() {
        cursorImage = (ImageView) findViewById(R.id.img_pin_title_cursor);
        // The cursor bitmap is decoded only to learn its width in pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rce_ic_read_message_member_cursor);
        int cursorWidth = bitmap.getWidth();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Centres the cursor under the first tab: a 1080 screen, two tabs and a 60-wide bitmap
        // give (540 - 60) / 2 = 240. Integer division drops any odd pixel.
        cursorOffset = (screenWidth / tabViews.size() - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // Applies the offset through the image matrix, so the translate animations move the cursor
        // relative to this starting point.
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }


    /**
     * Lists one tab's receivers with name and avatar, plus the relative confirm time on the
     * confirmed tab only. The staff list argument is not kept; rows come only from values, which
     * is held by reference.
     */
    private class ReceiverAdapter extends BaseAdapter {
        private List<PinReceiverInfo> receivers;
        boolean showConfirmTime = false;
        Context context;

        ReceiverAdapter(Context context, List<StaffInfo> staff, List<PinReceiverInfo> values, boolean showConfirmTime) {
            this.receivers = values;
            this.context = context;
            this.showConfirmTime = showConfirmTime;
        }

        @Override
        public int getCount() {
            // Treats a null receiver list as empty.
            return (null != receivers ? receivers.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return receivers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. Their views are looked up on every call, since no holder
            // is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_pin_confirm, null);
            }

            final AsyncImageView portraitAv = (AsyncImageView) convertView.findViewById(R.id.iv_confirm_avater);
            final TextView nameTv = (TextView) convertView.findViewById(R.id.tv_confirm_name);
            final TextView timeTv = (TextView) convertView.findViewById(R.id.tv_confirm_time);
            if (showConfirmTime == true)
                timeTv.setVisibility(View.VISIBLE);
            else
                timeTv.setVisibility(View.GONE);

            final PinReceiverInfo pinReceiverInfo = receivers.get(position);
            final StaffInfo staffInfo = pinReceiverInfo.getStaffInfo();
            // Tags the name view with the receiver uid, so a late staff result can tell whether
            // this recycled row still belongs to that receiver.
            nameTv.setTag(pinReceiverInfo.getReceiverUid());
            if (staffInfo == null) {
                // The result arrives later and writes into the views captured here, only if the
                // row still shows this receiver when it arrives.
                nameTv.setText("");
                StaffManager.getInstance().loadStaffInfo(pinReceiverInfo.getReceiverUid(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        if (pinReceiverInfo.getReceiverUid() != null && pinReceiverInfo.getReceiverUid().equals(nameTv.getTag())) {
                            bindStaffInfo(result, nameTv, portraitAv, pinReceiverInfo.getReceiverUid());
                        }
                    }
                });
            } else {
                bindStaffInfo(staffInfo, nameTv, portraitAv, pinReceiverInfo.getReceiverUid());

            }
            // Set on every row, including on the unconfirmed tab, where the time view is hidden.
            timeTv.setText(DateUtils.formatRelativeTime(receivers.get(position).getConfirmTime()));


            // Avatar taps reach an empty listener, so they do nothing.
            portraitAv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        private void bindStaffInfo(StaffInfo staffInfo, TextView nameTv, AsyncImageView portraitAv, String receiverUid) {
            // Ignores staff whose user id differs from the row's receiver, so a mismatched result
            // never overwrites the row. The name falls back from alias to name to user id, taking
            // the first non-empty one.
            if (staffInfo.getUserId() != null && staffInfo.getUserId().equals(receiverUid)) {
                if (!TextUtils.isEmpty(staffInfo.getAlias()))
                    nameTv.setText(staffInfo.getAlias());
                else if (!TextUtils.isEmpty(staffInfo.getName()))
                    nameTv.setText(staffInfo.getName());
                else
                    nameTv.setText(staffInfo.getUserId());
                String portraitUrl = PortraitGenerator.getStaffPortraitUri(staffInfo);
                // Without a portrait URL, the avatar is built from user id and name with the
                // default portrait as placeholder. Otherwise the URL is loaded, with the same
                // fallback.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitAv.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
                } else {
                    portraitAv.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
                }
            }
        }
    }
}
