/*
 * Shows one contact's details in a fragment. onCreate reads a StaffInfo from the arguments and
 * reads several flags from the host activity's intent. onCreateView inflates the scroll view only
 * once and reuses it afterwards, then fills in the portrait and name. After the view is created,
 * the friend relationship is fetched and passed to updateUIWithFriendState, a hook that subclasses
 * fill in. Buttons start a private chat, place a call when feature config allows it, and accept a
 * pending friend request or open the invite screen. Alias, name and portrait live in fields, and
 * changes to them are pushed to the IM user-info cache and the event bus. onResume refreshes the
 * favorite star.
 */
package cn.rongcloud.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.common.Const;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.WaterMark;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.FriendRelationship;
import com.mivinia.shougangtong.lib.model.FriendStatus;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.BaseListener;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Objects;

public class UserDetailBaseFragment extends Fragment {
    private static final String TAG = "UserDetailBaseFragment";

    /**
     * Bundle keys for saved instance state. onSaveInstanceState writes them and initVariables
     * reads them back.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";
    protected String userId;
    /**
     * Starts empty, and the shown code only ever assigns non-empty aliases or the empty string. So
     * updateBaseInfo can call isEmpty on it without a null check.
     */
    protected String alias = "";

    protected ImageView favContactView;

    protected StaffInfo staffInfo;

    /**
     * Stays null until the getFriendRelationship callback from onViewCreated sets it. The friend
     * button listener and initFriendRequestView dereference it, so they must run after that
     * callback.
     */
    protected FriendRelationship friendRelationship;
    protected Button btFriend;

    private ImageView userPortrait;
    private TextView tvFriendRequestContent;
    private ScrollView view;
    private boolean fromFriendRequestList;
    private boolean isFromSearchSelect;
    protected OptionShowObserver optionShowObserver;
    private View rootView;
    protected LinearLayout basicInfoLayout;
    protected LinearLayout detailInfoLayout;
    protected LinearLayout friendRequestLayout;
    protected LinearLayout llChatButton;
    /**
     * Read from feature config in onCreate, before initView and the other view code read it.
     */
    protected boolean isOpenWaterMark;
    protected boolean hideFullName;
    protected String name;

    protected Button startCallBtn;
    /**
     * The signed-in user's own staff record. initView uses its user type to choose between the
     * staff and visitor conference-call settings, so it must not be null there.
     */
    protected StaffInfo myStaffInfo;
    /**
     * Only ever set from saved state. updateBaseInfo uses it as the last fallback when both alias
     * and name are empty.
     */
    private String displayName;
    protected String portrait;

    protected TextView showName;

    /**
     * Needs an attached activity because it reads the activity's intent extras. After recreation
     * it restores the portrait and display name that onSaveInstanceState stored; a missing key
     * leaves the field null.
     */
    private void initVariables(Bundle savedInstanceState) {
        myStaffInfo = AppSession.getInstance().getCurrentStaffInfo();
        fromFriendRequestList = getActivity().getIntent().getBooleanExtra(Const.FROM_FRIEND, false);
        hideFullName = getActivity().getIntent().getBooleanExtra(Const.HIDE_FULL_NAME, false);
        isFromSearchSelect = getActivity().getIntent().getBooleanExtra(Const.IS_SELECT, false);

        if (savedInstanceState != null) {
            portrait = savedInstanceState.getString(PORTRAIT);
            displayName = savedInstanceState.getString(DISPLAY_NAME);
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = (ScrollView) inflater
                .inflate(R.layout.rce_fragment_base_user_detail, container, false);
        detailInfoLayout = view.findViewById(R.id.ll_detail_info);
        basicInfoLayout = view.findViewById(R.id.ll_user_basic_info);
        userPortrait = view.findViewById(R.id.img_user_portrait);
        showName = view.findViewById(R.id.tv_show_name);
        llChatButton = view.findViewById(R.id.ll_chat_button_group);
        favContactView = view.findViewById(R.id.favContact);
        btFriend = view.findViewById(R.id.button_friend);
        tvFriendRequestContent = view.findViewById(R.id.tv_friend_request_content);
        startCallBtn = view.findViewById(R.id.btn_start_call);
        friendRequestLayout = view.findViewById(R.id.ll_friend_request_content);
        // In search-select mode the chat button group and the conversation button are hidden, so
        // the screen only shows details.
        if (isFromSearchSelect) {
            llChatButton.setVisibility(View.GONE);
            view.findViewById(R.id.btn_start_conversation).setVisibility(View.GONE);
        }

        // The call button appears only outside search-select mode, when audio or video is enabled,
        // and when the conference-call setting for the user's type allows it. For example, a staff
        // user with audio on but conferenceCallEnableAsStaff false gets no visibility change here,
        // so the button keeps the visibility the layout declares.
        if (!isFromSearchSelect) {
            if (FeatureConfigManager.getInstance()
                    .getFeature(FeatureConfigManager.ConfigType.CONFIG_AUDIO) || FeatureConfigManager
                    .getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VIDEO)) {
                boolean enable =
                        myStaffInfo.getUserType().equals(UserType.STAFF) ? FeatureConfigManager
                                .getInstance().conferenceCallEnableAsStaff()
                                : FeatureConfigManager.getInstance()
                                        .conferenceCallEnableAsVisitor();
                if (enable) {
                    startCallBtn.setVisibility(View.VISIBLE);
                    startCallBtn.setText(R.string.rce_call);
                }
            } else {
                startCallBtn.setVisibility(View.GONE);
            }
        } else {
            startCallBtn.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_start_conversation)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTextChatClick(v);
                    }
                });
        // The watermark uses the signed-in user's name as its content and is set as the scroll
        // view's background. The divider is recolored to match.
        if (isOpenWaterMark) {
            String nickName = AppSession.getInstance().getCurrentStaffInfo().getName();
            WaterMark build =
                    new WaterMark.Builder(getActivity()).setContent(nickName).build();
            view.setBackground(build.getBitmapDrawable());

            view.findViewById(R.id.view_divider_pm_down)
                    .setBackgroundColor(getResources().getColor(R.color.color_activity_bg));
        }
        return view;
    }

    /**
     * The argument key "staffInfo" must match the one onCreate reads.
     */
    public static UserDetailBaseFragment newInstance(StaffInfo staffInfo) {
        UserDetailBaseFragment fragment = new UserDetailBaseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The conversation title is the alias when there is one, otherwise the name. Nothing happens
     * once the fragment is detached from its activity.
     */
    private void onTextChatClick(View v) {
        String finalUserName = name;
        if (!TextUtils.isEmpty(this.alias)) {
            finalUserName = this.alias;
        }
        if (null != getActivity()) {
            ImManager.rongIm.startConversation(getActivity(), Conversation.ConversationType.PRIVATE,
                    userId, finalUserName);
        }
    }

    /**
     * Only called from upDateStaffInfo after the stored staffInfo exists and portrait is set. It
     * returns early unless the user ids match and Utils.isUserInfoChanged reports a change. It
     * then updates the shown name, the IM cache and the event bus.
     */
    private void refreshUserInfo(StaffInfo staffInfo) {
        if (!this.staffInfo.getUserId().equals(staffInfo.getUserId()) || !Utils.isUserInfoChanged(this.staffInfo, staffInfo)) {
            return;
        }
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(),
                Uri.parse(portrait));
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            userInfo.setAlias(staffInfo.getAlias());
        }
        if (showName != null) {
            showName.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        }
        ImManager.rongIm.refreshUserInfoCache(userInfo);
        // The event carries the list position from the activity intent, or -1 when there is none.
        // getActivity must be non-null here.
        RongContext.getInstance().getEventBus()
                .post(new Event.StaffInfoUpdateEvent(staffInfo,getActivity().getIntent().getIntExtra(Const.POSITION, -1)));
    }


    private void saveUserInfoToRecent(String name, String portrait) {
        StaffManager.getInstance().saveRecentContact(name, portrait);

    }

    /**
     * Each call replaces the button's listener. true accepts the pending request through
     * FriendSyncTask; false opens InviteFriendActivity.
     */
    private void setFriendRequestButtonClickListener(final boolean toAgreeRequest) {

        btFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                if (toAgreeRequest) {
                    // The network is checked before the request so that an offline tap gives an
                    // immediate toast.
                    if (!Utils.isNetWorkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.rce_tips_net_work_error,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FriendSyncTask.getInstance()
                            .acceptFriendRequest(friendRelationship.getRequestId(),
                                    new BooleanCallback() {
                                        @Override
                                        public void onFalseOnUiThread(RceErrorCode code) {
                                            LogHelper.logError(TAG,
                                                    "Accept request failed " + code);
                                            // On timeout the relationship is marked TIME_OUT and
                                            // the button is redrawn in add-friend mode. A second
                                            // tap then opens the invite screen, carrying the old
                                            // request id.
                                            if (code.equals(
                                                    RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                                                Toast.makeText(getActivity(),
                                                        getString(R.string.rce_friends_request_timeout),
                                                        Toast.LENGTH_SHORT).show();
                                                friendRelationship.setStatus(
                                                        FriendStatus.TIME_OUT);
                                                initFriendRequestView(false);
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        getString(
                                                                R.string.rce_operation_failed),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onTrueOnUiThread() {
                                            Toast.makeText(getActivity(),
                                                    R.string.rce_request_friend_accepted,
                                                    Toast.LENGTH_SHORT).show();
                                            // On success the relationship is marked as a friend
                                            // locally, and FriendAcceptRequestEvent is posted with
                                            // this user id.
                                            friendRelationship.setFriend(true);
                                            RongContext.getInstance().getEventBus()
                                                    .post(new Event.FriendAcceptRequestEvent(
                                                            userId));
                                        }
                                    });
                } else {
                    Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                    // The request id is forwarded only when it is non-empty; the user id is always
                    // sent.
                    if (!TextUtils.isEmpty(friendRelationship.getRequestId())) {
                        intent.putExtra(Const.REQUEST_ID, friendRelationship.getRequestId());
                    }
                    intent.putExtra(Const.USER_ID, userId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on every onCreateView call, after initView. When the feature is enabled, its
     * content-less watermark replaces the background that initView set on the same view.
     */
    private void setSelectGroupWaterMark(View view) {
        boolean wartermarkEnable = FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        if (!wartermarkEnable) {
            return;
        }

        WaterMark waterMark = new WaterMark.Builder(getActivity()).build();
        BitmapDrawable bitmapDrawable = waterMark.getBitmapDrawable();
        view.setBackground(bitmapDrawable);
    }

    private void showBaseInfo(View view, StaffInfo staffInfo) {
        // Name and alias are copied from the stored staffInfo field. The alias is overwritten only
        // when the parameter's alias is non-empty, so an existing alias survives an empty one.
        name = this.staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            alias = this.staffInfo.getAlias();
        }
        // Glide loads the portrait with 4px rounded corners, and the default portrait is shown
        // both while loading and on error.
        Glide.with(getActivity())
                .load(Uri.parse(portrait))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(4)))
                .placeholder(R.drawable.rce_default_portrait)
                .error(R.drawable.rce_default_portrait)
                .into(userPortrait);
        userPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =
                        new Intent(getActivity(), UserBigPortraitActivity.class);
                // The full-size viewer takes the first available URL: the big portrait, then the
                // normal portrait URL, then the generated portrait string.
                if (AvatarGenerator.isUrlAvailable(UserDetailBaseFragment.this.staffInfo.getPortraitBigUrl())) {
                    intent.putExtra(Const.PORTRAIT, UserDetailBaseFragment.this.staffInfo.getPortraitBigUrl());
                } else if (AvatarGenerator.isUrlAvailable(UserDetailBaseFragment.this.staffInfo.getPortraitUrl())) {
                    intent.putExtra(Const.PORTRAIT, UserDetailBaseFragment.this.staffInfo.getPortraitUrl());
                } else {
                    intent.putExtra(Const.PORTRAIT, portrait);
                }
                startActivity(intent);
            }
        });
        // isAdded guards getResources, which needs the fragment to be attached.
        if (isOpenWaterMark && isAdded()) {
            view.findViewById(R.id.ll_user_basic_info)
                    .setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * 展示员工信息
     *
     * @param view
     * @param staffInfo
     */
    private void showStaffInfo(View view, StaffInfo staffInfo) {
        // upDateStaffInfo can call this before the view exists or with null data, so both cases
        // are no-ops. The portrait URI is recomputed from the staff record before any loading.
        if (staffInfo == null || rootView == null) {
            return;
        }
        basicInfoLayout.setVisibility(View.VISIBLE);
        this.portrait = PortraitGenerator.getStaffPortraitUri(staffInfo);
        Glide.with(getActivity())
                .load(Uri.parse(portrait))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(4)))
                .placeholder(R.drawable.rce_default_portrait)
                .error(R.drawable.rce_default_portrait)
                .into(userPortrait);
        showBaseInfo(view, staffInfo);
    }

    /**
     * 拨打电话
     *
     * @param number 电话号码
     */
    protected void dial(String number) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // If startActivity fails, for example because no app handles the intent, a toast is
            // shown instead.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.rce_unavailable_function, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public String getAlias() {
        return alias;
    }

    protected FriendRelationship getFriendRelationship() {
        return friendRelationship;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * 获取当前联系人的收藏状态
     */
    public void getState() {
        // Called on every resume. A non-empty flag from checkFavoriteStatus shows the star, and an
        // empty flag or a failure hides it.
        StaffManager.getInstance().checkFavoriteStatus(
                RongIM.getInstance().getCurrentUserId(), userId,
                new SimpleResultCallback<String>() {

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        favContactView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccessOnUiThread(String favFlag) {
                        if (!TextUtils.isEmpty(favFlag.toString())) {
                            favContactView.setVisibility(View.VISIBLE);
                        } else {
                            favContactView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * 初始化手机行动
     */
    protected void initCellPhoneAction(final ListItemTextView livCellPhone) {
        // Attaches a copy-or-call popup to the phone row. A null row is ignored.
        if (livCellPhone == null) {
            return;
        }

        livCellPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank numbers are ignored, and so are numbers containing an asterisk.
                if (TextUtils.isEmpty(livCellPhone.getDetail())
                        || TextUtils.isEmpty(livCellPhone.getDetail().trim())) {
                    return;
                }
                if (livCellPhone.getDetail().trim().contains("*")) {
                    return;
                }
                // The item order fixes the indexes handled below: 0 copies and 1 dials.
                String[] items =
                        {getString(R.string.rce_user_copy), getString(R.string.rce_user_call)};

                OptionsPopupDialog.newInstance(getContext(), items).setOptionsPopupDialogListener(
                        new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getContext()
                                            .getApplicationContext()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip has a null label and holds the raw detail text,
                                    // without trimming.
                                    ClipData clipData = ClipData
                                            .newPlainText(null, livCellPhone.getDetail());
                                    clipboard.setPrimaryClip(clipData);
                                    Toast.makeText(getContext(), getString(R.string.rce_user_copy_success), Toast.LENGTH_SHORT)
                                            .show();
                                } else if (which == 1) {
                                    if (!TextUtils.isEmpty(livCellPhone.getDetail())) {
                                        dial(livCellPhone.getDetail());
                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 初始化好友请求发送View
     *
     * @param toAgreeRequest
     */
    protected void initFriendRequestView(boolean toAgreeRequest) {
        // true shows the "agreed" label with a 20-unit top margin and the request message. false
        // shows "add friends" with a 96-unit margin. The layout-params cast requires the button's
        // parent to be a LinearLayout, and rootView and friendRelationship must already be set.
        btFriend.setVisibility(View.VISIBLE);
        if (toAgreeRequest) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) btFriend.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_20);
            btFriend.setLayoutParams(layoutParams);
            btFriend.setText(R.string.rce_friends_request_agreed);
            rootView.findViewById(R.id.ll_friend_request_content).setVisibility(View.VISIBLE);
            tvFriendRequestContent.setText(friendRelationship.getContent());
            // With the watermark on, the request-content divider is recolored and the text
            // background made transparent so the watermark shows through.
            if (isOpenWaterMark) {
                view.findViewById(R.id.view_divider_friend_request_content)
                        .setBackgroundColor(getResources().getColor(R.color.color_activity_bg));
                view.findViewById(R.id.tv_friend_request_content)
                        .setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

        } else {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) btFriend.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_96);
            btFriend.setLayoutParams(layoutParams);
            btFriend.setText(R.string.rce_add_friends);
        }
        setFriendRequestButtonClickListener(toAgreeRequest);
    }

    protected void initStarContactInfo() {
        // Loads the stored record for the current staff id asynchronously; nothing is loaded when
        // staffInfo is null.
        if (staffInfo != null) {
            StaffManager.getInstance().loadStaffFromDbAsync(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo uiThreadStaffInfo) {
                    if (rootView == null) {
                        return;
                    }

                }
            });

        }
    }

    protected boolean isFromFriendRequestList() {
        return fromFriendRequestList;
    }

    protected boolean isFromSearchSelect() {
        return isFromSearchSelect;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, staffInfo, userId and name stay null. The alias is copied only when
        // non-empty, so otherwise it stays "".
        if (getArguments() != null) {
            staffInfo = getArguments().getParcelable("staffInfo");
            if (staffInfo != null) {
                userId = staffInfo.getUserId();
                name = staffInfo.getName();
                if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                    alias = staffInfo.getAlias();
                }
            }
        }

        // Must be set before initVariables and before onCreateView, which builds the watermark
        // from it.
        isOpenWaterMark = FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);

        initVariables(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        /**
         * 防止保存界面布局时，rootView重新初始化而导致重复添加view
         */
        if (rootView != null) {
            // A reused rootView may still belong to an old parent. A view can have only one
            // parent, and adding one that already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Only the first call inflates and fills the view. rootView is assigned before
            // showStaffInfo because that method returns early while rootView is null.
            rootView = initView(inflater, container);

            initStarContactInfo();
            showStaffInfo(rootView, staffInfo);
        }
        // Applied on every call, including when the view is reused.
        setSelectGroupWaterMark(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        getState();
    }

    /**
     * The portrait is saved only when known. The display name saved is the alias, or the name when
     * the alias is empty; for example, alias "" and name "Sam" saves "Sam".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (portrait != null) {
            outState.putString(PORTRAIT, portrait);
        }

        outState.putString(DISPLAY_NAME, TextUtils.isEmpty(alias) ? name : alias);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched every time the view is created. The subclass hook runs only when userId is
        // non-empty, which is not the case when the fragment had no staff argument.
        FriendSyncTask.getInstance()
                .getFriendRelationship(userId, new SimpleResultCallback<FriendRelationship>() {
                    @Override
                    public void onSuccessOnUiThread(FriendRelationship uiThreadFriendRelationship) {
                        friendRelationship = uiThreadFriendRelationship;
                        if (!TextUtils.isEmpty(userId)) {
                            updateUIWithFriendState();
                        }
                    }
                });
    }

    /**
     * Safe to call before the view exists, because a null layout is skipped.
     */
    protected void setFriendRequestContentVisible(boolean show) {
        if (friendRequestLayout != null) {
            if (show) {
                friendRequestLayout.setVisibility(View.VISIBLE);
            } else {
                friendRequestLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setOptionObserver(OptionShowObserver observer) {
        optionShowObserver = observer;
    }

    /**
     * The portrait URI is computed and written back into the incoming record. The first time, the
     * user id is adopted and the IM cache refreshed directly. Later, the old user id is kept and
     * refreshUserInfo handles the update. That call must come before this.staffInfo is replaced,
     * because it compares the old record with the new one.
     */
    public void upDateStaffInfo(StaffInfo staffInfo) {
        initStarContactInfo();
        if (staffInfo != null) {
            this.portrait = PortraitGenerator.getStaffPortraitUri(staffInfo);
            staffInfo.setPortraitUrl(this.portrait);
            if (this.staffInfo == null) {
                userId = staffInfo.getUserId();
                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(),
                        Uri.parse(portrait));
                if(!TextUtils.isEmpty(staffInfo.getAlias())){
                    userInfo.setAlias(staffInfo.getAlias());
                }
                ImManager.rongIm.refreshUserInfoCache(userInfo);
            } else {
                userId = this.staffInfo.getUserId();
                refreshUserInfo(staffInfo);
            }
            this.staffInfo = staffInfo;
        }

        // Called even for a null argument; showStaffInfo returns early in that case.
        showStaffInfo(rootView, staffInfo);
    }

    /**
     * Empty hook that subclasses can override.
     */
    protected void updateFriendInfo(FriendInfo friendInfo) {
    }

    /**
     * Empty hook run from the onViewCreated relationship callback once friendRelationship is set.
     */
    protected void updateUIWithFriendState() {
    }

    /**
     * Applies the results carried by an intent. A missing alias extra counts as "", so an alias of
     * "x" and no extra clears the alias and posts AliasChangedEvent. Because the stored staffInfo
     * is updated only for a non-empty alias, it keeps "x" in that case.
     */
    public void updateBaseInfo(Intent data) {
        if (data != null) {
            String lastAlias = "";
            if (!TextUtils.isEmpty(data.getStringExtra(Const.ALIAS))) {
                lastAlias = data.getStringExtra(Const.ALIAS);
            }
            if (!Objects.equals(alias, lastAlias)) {
                alias = lastAlias;
                RongContext.getInstance().getEventBus()
                        .post(new Event.AliasChangedEvent(userId, alias,getActivity().getIntent().getIntExtra(Const.POSITION, -1)));
            }
            boolean bFavChanged = data.getBooleanExtra(Const.FAV_CONTACT_CHANGED, false);
            if (!TextUtils.isEmpty(lastAlias)) {
                staffInfo.setAlias(alias);
            }
            // The shown name falls back from the alias to the name, then to the restored display
            // name.
            String showNameStr = alias;
            if (alias.isEmpty()) {
                if (TextUtils.isEmpty(name)) {
                    showNameStr = displayName;
                } else {
                    showNameStr = name;
                }
            }
            showName.setText(showNameStr);
            // A missing portrait is generated from the name and user id, so the cache entry always
            // has a URI.
            if (TextUtils.isEmpty(portrait)) {
                portrait = PortraitGenerator.getPortraitUri(name, userId);
            }
            UserInfo userInfo = new UserInfo(userId, name, Uri.parse(portrait));
            // The cache entry's alias is set to the shown name, so it holds the name even when no
            // alias exists.
            userInfo.setAlias(showNameStr);
            ImManager.rongIm.refreshUserInfoCache(userInfo);

            // On a favorite change the star is toggled locally instead of being queried again, and
            // star-contact listeners are notified through StaffManager.
            if (bFavChanged) {
                StaffManager.getInstance().notifyStarContactChanged();
                favContactView
                        .setVisibility(favContactView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the superior by id asynchronously and writes that person's name into the
     * liv_superior row of the given view. An empty id does nothing. isAdded guards the resource
     * lookup for the watermark background.
     */
    protected void updateManagerInfo(String superIorId, final View view) {
        if (TextUtils.isEmpty(superIorId)) {
            return;
        }
        StaffManager.getInstance()
                .getStaffWithDepartment(superIorId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo uiThreadStaffInfo) {
                        ((ListItemTextView) view.findViewById(R.id.liv_superior))
                                .setDetail(uiThreadStaffInfo.getName());
                        if (isOpenWaterMark && isAdded()) {
                            view.findViewById(R.id.liv_superior)
                                    .setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));

                        }
                    }
                });
    }

    /**
     * Callback with a single showOption(boolean) method. setOptionObserver stores it in a
     * protected field for subclasses.
     */
    public interface OptionShowObserver extends BaseListener {

        void showOption(boolean show);

    }

}
