/*
 * Shows which members of a group have read a given message, on a two-page ViewPager with unread
 * members on page 0 and read members on page 1. onCreate builds the pages, title labels and
 * sliding cursor first, then reads the message from the intent and, only for group conversations,
 * requests the group's member list. The success callback splits members into read and unread using
 * the message's read-receipt map, then refreshCounts rewrites both title counts and fills each
 * page's grid or shows its prompt. Tapping a title switches the page, and PageChangeListener
 * slides the cursor and swaps the highlight color using the shared currentPage.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.contact.UserDetailActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 阅读人列表
 */
public class ReadReceiptDetailActivity extends BaseActivity {
    private static final String TAG = "ReadReceiptDetailActivity";
    /**
     * Left pixel offset that centres the cursor bitmap under the first title, set by initCursor.
     */
    private int cursorOffset;
    /**
     * Set in initCursor and read by PageChangeListener's field initializer, so initCursor has to
     * run before that listener is constructed.
     */
    private int screenWidth;
    /**
     * Index of the last selected page (0 unread, 1 read); starts at 0 to match the page shown
     * first.
     */
    private int currentPage;
    /**
     * Taken from the intent in onCreate; stays null if the extra is missing, which leaves every
     * count at zero.
     */
    private Message message;

    private TextView readText;
    private TextView unreadText;
    private GridView unreadGrid;
    private GridView readGrid;

    private TextView readPrompt;
    private TextView unreadPrompt;
    private ImageView cursorImage;
    private View readTabView;
    private View unreadTabView;

    ViewPager viewPager = null;
    /**
     * The order of this list fixes the page indices that the title click handlers and
     * PageChangeListener rely on: index 0 unread, index 1 read.
     */
    List<View> pageViews = new ArrayList<>();

    List<String> pageTitles = new ArrayList<>();


    private List<GroupMemberInfo> readMembers = new ArrayList<>();
    private List<GroupMemberInfo> unreadMembers = new ArrayList<>();


    /**
     * Hands out the prebuilt views in pageViews, using each view itself as the page key, which is
     * why isViewFromObject compares by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in pageViews so instantiateItem can
            // add the same instance back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


    };

    private void initViews() {
        viewPager = findViewById(R.id.view_pager_read_receipt);
        // Both pages inflate the same layout, so each has its own tv_prompt and gv_group_member;
        // those lookups must go through the page view, not the activity.
        readTabView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);
        unreadTabView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);
        pageViews.add(unreadTabView);
        pageViews.add(readTabView);

        readText = findViewById(R.id.tv_title_read);

        unreadText = findViewById(R.id.tv_title_unread);
        // The unread title starts highlighted because page 0, the first page shown, is the unread
        // page.
        unreadText.setTextColor(getResources().getColor(R.color.color_button_blue));
        readText.setTextColor(getResources().getColor(R.color.color_normal_text));
        // Both titles show 0 until the member request succeeds and refreshCounts overwrites them.
        int unreadNums = 0;
        String unreadString = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), unreadNums);
        unreadText.setText(unreadString);

        unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
            }
        });

        String readString = String.format(getResources().getString(R.string.rce_read_receipt_read_number), 0);
        readText.setText(readString);
        readText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });

        readPrompt = readTabView.findViewById(R.id.tv_prompt);
        unreadPrompt = unreadTabView.findViewById(R.id.tv_prompt);

        // Must precede the PageChangeListener construction below, because that listener computes
        // its slide distance from screenWidth when it is created.
        initCursor();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0, false);
    }

    private void loadGroupMembers() {


        // Only the success path is overridden here; without a successful result the titles keep
        // their zero counts and the grids stay empty.
        GroupTask.getInstance().getGroupMembers(message.getTargetId(), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberList) {

                // Classification has to finish first, since refreshCounts reads the read and
                // unread lists it fills.
                classifyMembers(groupMemberList);
                refreshCounts();

            }
        });
    }

    private void initCursor() {
        cursorImage = findViewById(R.id.img_title_cursor);
        int bitmapWidth = BitmapFactory.decodeResource(getResources(), R.drawable.rce_ic_read_message_member_cursor).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Centres the cursor within the first tab: with a 1080 px screen and 2 pages each tab is
        // 540 px wide, and a 60 px bitmap gives (540 - 60) / 2 = 240 px.
        cursorOffset = ((screenWidth / pageViews.size()) - bitmapWidth) / 2;
        Matrix matrix = new Matrix();
        // An image matrix takes effect only when the ImageView's scale type is MATRIX.
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Width of one tab and the distance the cursor slides between titles, e.g. 1080 / 2 = 540
         * px.
         */
        int one = screenWidth / pageViews.size();

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {

            Animation animation = null;
            switch (index) {
                case 0:
                    // The animation and color swap happen only when arriving from the other page;
                    // reselecting the same page leaves animation null and changes nothing.
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                        unreadText.setTextColor(getResources().getColor(R.color.color_button_blue));
                        readText.setTextColor(getResources().getColor(R.color.color_normal_text));
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                        unreadText.setTextColor(getResources().getColor(R.color.color_normal_text));
                        readText.setTextColor(getResources().getColor(R.color.color_button_blue));
                    }
                    break;

            }
            // Recorded even when no animation ran, so the next selection compares against the page
            // actually shown.
            currentPage = index;
            if (animation != null) {
                // The translation does not move the view's layout, so fill-after is what keeps the
                // cursor under the new title once the 300 ms animation ends.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursorImage.startAnimation(animation);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_read_receipt_detail);
        initViews();

        message = getIntent().getParcelableExtra(ExtraKeys.message);
        if (message == null) return;


        // Other conversation types load nothing and keep the zero counts.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            loadGroupMembers();
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        actionBarController.setOptionVisible(View.INVISIBLE);
        actionBarController.setTitle(getString(R.string.rce_read_receipt_detail_title));
    }


    private void classifyMembers(List<GroupMemberInfo> members) {
        if ((unreadMembers == null) && (readMembers == null)) return;

        // Both lists are cleared before refilling so a repeated callback does not add members
        // twice.
        if (unreadMembers != null) {
            unreadMembers.clear();
        }

        if (readMembers != null) {
            readMembers.clear();
        }

        if (members == null || members.size() <= 0) {
            return;
        }

        // The current user is skipped; everyone else goes to read if their id is a key of the
        // receipt map, otherwise to unread.
        for (GroupMemberInfo member : members) {
            if (member.getMemberId().equals(RongIM.getInstance().getCurrentUserId())) {
                continue;
            }
            if (isReadBy(member)) {
                readMembers.add(member);
            } else {
                unreadMembers.add(member);
            }
        }

        // Adds readers who responded but are not in the fetched member list. Example: receipt keys
        // {a, b, x} and members [a, b, c] give read [a, b], unread [c], then a new entry for x is
        // appended to read.
        if (message.getReadReceiptInfo() == null) {
            return;
        }
        Map<String, Long> respondUserIdList = message.getReadReceiptInfo().getRespondUserIdList();
        if (respondUserIdList != null) {
            for (Map.Entry<String, Long> entry : respondUserIdList.entrySet()) {
                Object key = entry.getKey();

                if (containsMember(key.toString(), members) || containsMember(key.toString(), readMembers)) {
                    continue;
                }
                GroupMemberInfo info = new GroupMemberInfo();
                // Uses the cached user's name and portrait when available; otherwise the id
                // doubles as the name and the portrait stays empty, so the grid falls back to an
                // id-based avatar.
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(key.toString());
                if (userInfo != null) {
                    info.setId(key.toString());
                    info.setName(userInfo.getName());
                    info.setPortraitUrl(userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "");
                    info.setName(userInfo.getName());
                } else {
                    info.setId(key.toString());
                    info.setName(key.toString());
                    info.setPortraitUrl("");
                    info.setName(key.toString());
                }
                if (readMembers != null) {
                    readMembers.add(info);
                }
            }

        }
    }

    private boolean isReadBy(GroupMemberInfo member) {
        // True only when the receipt map exists, is non-empty and has this member's id as a key.
        return message != null
                && message.getReadReceiptInfo() != null
                && message.getReadReceiptInfo().getRespondUserIdList() != null
                && message.getReadReceiptInfo().getRespondUserIdList().size() > 0
                && message.getReadReceiptInfo().getRespondUserIdList().containsKey(member.getMemberId());
    }

    private boolean containsMember(String memberId, List<GroupMemberInfo> members) {
        // Linear scan by member id; returns false for a null or empty list.
        if (members != null && members.size() > 0) {
            for (GroupMemberInfo info : members) {
                if (memberId.equals(info.getMemberId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshCounts() {
        int readCount = 0;
        if (message != null && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().getRespondUserIdList() != null) {
            // The read count is the size of the receipt map, not of readMembers, so it also counts
            // the current user's own entry if the map has one.
            readCount = message.getReadReceiptInfo().getRespondUserIdList().size();
        }
        String readString = String.format(getResources().getString(R.string.rce_read_receipt_read_number), readCount);
        readText.setText(readString);


        int unreadCount = 0;
        if (unreadMembers != null) {
            unreadCount = unreadMembers.size();
        }

        String unreadString = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), unreadCount);
        unreadText.setText(unreadString);

        // Each page's grid is looked up inside its own page view because both pages share one
        // layout.
        if (readTabView != null && unreadTabView != null) {
            readGrid = readTabView.findViewById(R.id.gv_group_member);

            unreadGrid = unreadTabView.findViewById(R.id.gv_group_member);

            // An empty read list shows the read prompt with whatever text its layout gives it,
            // while an empty unread list sets the all-read text.
            if ((readMembers != null) && (readMembers.size() > 0)) {
                MemberAdapter memberAdapter = new MemberAdapter(this, readMembers);
                readGrid.setAdapter(memberAdapter);
            } else {
                readPrompt.setVisibility(View.VISIBLE);
            }

            if ((unreadMembers != null) && (unreadMembers.size() > 0)) {
                MemberAdapter memberAdapter = new MemberAdapter(this, unreadMembers);
                unreadGrid.setAdapter(memberAdapter);
            } else {
                unreadPrompt.setVisibility(View.VISIBLE);
                unreadPrompt.setText(getResources().getString(R.string.rce_read_receipt_all_read));
            }
        }
    }

    /**
     * Fills a page's grid with one avatar and display name per member; tapping an avatar opens
     * UserDetailActivity for that member's id.
     */
    private class MemberAdapter extends BaseAdapter {

        private List<GroupMemberInfo> members;
        Context context;

        MemberAdapter(Context context, List<GroupMemberInfo> members) {
            this.members = members;
            this.context = context;
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when one is given and inflates a new item only otherwise.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.rce_activity_read_receipt_grid_item, null);
            }
            AsyncImageView imageView = view.findViewById(R.id.iv_avatar);
            TextView textView = view.findViewById(R.id.tv_username);
            final GroupMemberInfo member = members.get(i);
            // The shown name comes from GroupTask for this group and member, with the member's
            // stored name passed as the fallback.
            String name = GroupTask.getInstance().getMemberDisplayName(message.getTargetId(), member.getMemberId(), member.getName());
            textView.setText(name);
            String portraitUrl = member.getPortraitUrl();
            // With no portrait URL the avatar is built from the member id and name instead.
            if (TextUtils.isEmpty(portraitUrl)) {
                imageView.setAvatar(member.getMemberId(), member.getName(), R.drawable.rce_default_portrait);
            } else {
                imageView.setAvatar(portraitUrl, member.getName(), member.getMemberId(), R.drawable.rce_default_portrait);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReadReceiptDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra(ExtraKeys.userId, member.getMemberId());
                    startActivity(intent);
                }
            });
            // Only the last item gets 8 dp of bottom padding; other items reset it to 0 because a
            // recycled view may still carry that padding.
            if (i == members.size() - 1) {
                textView.setPadding(0, 0, 0, RongUtils.dip2px(8));
            } else {
                textView.setPadding(0, 0, 0, 0);
            }

            return view;
        }
    }
}
