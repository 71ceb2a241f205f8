/*
 * Builds the profile page one user sees of another when visitor accounts are involved, on top of
 * the shared detail screen in UserDetailBaseFragment. onCreateView attaches an extra detail block
 * to the base layout and keeps it hidden. updateUIWithFriendState then decides which name, rows,
 * chat button and friend-request controls appear, based on whether the viewer is a visitor,
 * whether the profile is the viewer's own, the friend relationship and where the page was opened
 * from. updateFriendInfo re-runs that decision when friend data for this user arrives, and every
 * branch strips staff-only rows through setVisitorViewVisibility.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.FriendStatus;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

public class VisitorDetailFragment extends UserDetailBaseFragment {

    private static final String TAG = "VisitorDetailFragment";

    private View detailView = null;

    /**
     * The staff record is stored as a Parcelable under the key "staffInfo" in the fragment
     * arguments, which Android keeps when it recreates the fragment.
     */
    public static VisitorDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle bundle = new Bundle();
        VisitorDetailFragment userDetailFragment = new VisitorDetailFragment();
        bundle.putParcelable("staffInfo", staffInfo);
        userDetailFragment.setArguments(bundle);
        return userDetailFragment;
    }

    /**
     * Hides the phone, email, department, post and superior rows together with their dividers,
     * leaving the staff-number row shown only when the staff number is non-empty. It reads
     * detailView and staffInfo, so it may only run after onCreateView has inflated the block.
     */
    private void setVisitorViewVisibility() {
        detailView.findViewById(R.id.liv_phone).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_superior).setVisibility(View.GONE);

        detailView.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);

        ListItemTextView listItemTextView =
                detailView.findViewById(R.id.liv_staff_number);
        View divideView = detailView.findViewById(R.id.view_divider_staff_number);
        String number = staffInfo.getStaffNo();
        if (!TextUtils.isEmpty(number)) {
            listItemTextView.setVisibility(View.VISIBLE);
            divideView.setVisibility(View.VISIBLE);
            listItemTextView.setBackground(
                    getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            listItemTextView.setDetail(number);
        } else {
            listItemTextView.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The block is inflated without a parent and then added to detailInfoLayout from the base
        // class. It starts GONE and becomes visible only through updateVisitorUI or
        // showVisitorOwnUI.
        detailView =
                LayoutInflater.from(getActivity()).inflate(R.layout.rce_module_view_user_detail_info, null);
        detailInfoLayout.addView(detailView);
        detailView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // Ignores updates for other users. For this user it copies the phone number into staffInfo
        // so updateVisitorUI shows it, hides the request content and add-friend button, then
        // rebuilds the page.
        if (userId.equals(friendInfo.getId())) {
            staffInfo.setMobile(friendInfo.getTel());
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
            updateUIWithFriendState();
        }
    }

    @Override
    protected void updateUIWithFriendState() {
        // This flag ends up in optionShowObserver. The friend-request branches compute it from the
        // INVITED status, hand it to initFriendRequestView and then reset it to false, so the
        // observer hears false in those cases.
        boolean showOptionShow = true;
        // Each pass starts with the divider and detail block hidden so an earlier state does not
        // linger; only the branches that reach updateVisitorUI or showVisitorOwnUI show the block
        // again.
        detailView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
            // 自身是访客处理
            if (userId.equals(myStaffInfo.getUserId())) {
                // 显示自身的visitor UI
                showVisitorOwnUI(myStaffInfo);
                // Returns early because showVisitorOwnUI has already told the observer false and
                // hidden the chat button, so the search-select step below has nothing to add.
                return;
            } else if (getFriendRelationship().isFriend()) {
                // 有好友关系的访客
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                // 无好友关系的另外一个访客
                String userName = staffInfo.getName();
                if (!hideFullName) {
                    showName.setText(userName);
                } else {
                    // When full names are hidden the last character is masked, e.g. "abc" becomes
                    // "ab*". A null or empty name is passed through unchanged, which keeps
                    // substring away from a zero length.
                    String targetName = TextUtils.isEmpty(userName) ? userName
                            : userName.substring(0, userName.length() - 1) + "*";
                    showName.setText(targetName);
                }

                llChatButton.setVisibility(View.GONE);
                // An alias, when set, replaces the full or masked name set just above.
                if (!TextUtils.isEmpty(alias)) {
                    showName.setText(alias);
                }
                setVisitorViewVisibility();
                showOptionShow =
                        getFriendRelationship().getStatus() != null
                                && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(showOptionShow);
                showOptionShow = false;
            }
        } else {
            // A non-friend opened from the friend request list gets the request controls and the
            // reduced updateFriendUI view, whose detail block stays hidden.
            if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
                showOptionShow =
                        getFriendRelationship().getStatus() != null
                                && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(showOptionShow);
                showOptionShow = false;
                updateFriendUI();
            } else if (getFriendRelationship().isFriend()) {
                // 是他的好友
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                // 非好友
                if (UserType.STAFF.equals(staffInfo.getUserType())) {
                    llChatButton.setVisibility(View.VISIBLE);
                    // A viewer who is not an executive cannot start a one-to-one chat with an
                    // executive, so the chat button shown just above is hidden again.
                    if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                        // 我不是公司高管，则无法进行跟高管的单聊
                        llChatButton.setVisibility(View.GONE);
                    }
                    updateVisitorUI();
                } else {
                    showOptionShow =
                            getFriendRelationship().getStatus() != null
                                    && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                    initFriendRequestView(showOptionShow);
                    showOptionShow = false;
                    showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
                    setVisitorViewVisibility();
                }
            }
        }
        // Runs after every branch except the own-profile one: a page opened from a search
        // selection never offers chat or the option.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            showOptionShow = false;
        }
        if (optionShowObserver != null) {
            optionShowObserver.showOption(showOptionShow);
        }
    }

    /**
     * Shows the viewer's own visitor profile from myStaffInfo rather than staffInfo. It hides the
     * option, chat and friend buttons, fills the name and phone rows, and lets initCellPhoneAction
     * attach the phone row's action.
     */
    private void showVisitorOwnUI(StaffInfo myStaffInfo) {
        if (optionShowObserver != null) {
            optionShowObserver.showOption(false);
        }
        detailView.setVisibility(View.VISIBLE);
        llChatButton.setVisibility(View.GONE);
        btFriend.setVisibility(View.GONE);
        setVisitorViewVisibility();
        showName.setText(myStaffInfo.getName());
        ListItemTextView liv_name = detailView.findViewById(R.id.liv_name);
        ListItemTextView liv_cellphone = detailView.findViewById(R.id.liv_cellphone);
        liv_cellphone.setDetail(myStaffInfo.getMobile());
        initCellPhoneAction(liv_cellphone);
        liv_name.setDetail(myStaffInfo.getName());
    }

    /**
     * Reduced view for the friend request list: it sets the header name and strips the staff rows
     * and the name row, and it leaves the detail block in the hidden state that
     * updateUIWithFriendState set.
     */
    private void updateFriendUI() {
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        setVisitorViewVisibility();
        ListItemTextView liv_name = detailView.findViewById(R.id.liv_name);
        ListItemTextView liv_cellphone = detailView.findViewById(R.id.liv_cellphone);
        View view_divider_phone = detailView.findViewById(R.id.view_divider_phone);
        liv_name.setVisibility(View.GONE);
        view_divider_phone.setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
    }

    /**
     * 更新访客信息界面
     */
    private void updateVisitorUI() {
        // Used for friends and for staff profiles. The header prefers the alias, while the name
        // row below always carries the real name from staffInfo.
        detailView.setVisibility(View.VISIBLE);

        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        setVisitorViewVisibility();
        ListItemTextView liv_name = detailView.findViewById(R.id.liv_name);
        liv_name.setVisibility(View.VISIBLE);
        liv_name.setDetail(staffInfo.getName());
        ListItemTextView liv_cellphone = detailView.findViewById(R.id.liv_cellphone);
        View view_divider_phone = detailView.findViewById(R.id.view_divider_phone);
        // The privacy setting (display_mobile) decides the cellphone row: when numbers are hidden
        // the row and its divider are hidden, otherwise the row is filled and initCellPhoneAction
        // wires its action.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY)) {
            liv_cellphone.setVisibility(View.GONE);
            view_divider_phone.setVisibility(View.GONE);
            return;
        }
        // The number may come from updateFriendInfo, which copies the friend record's phone into
        // staffInfo.
        liv_cellphone.setDetail(staffInfo.getMobile());
        initCellPhoneAction(liv_cellphone);
        liv_cellphone.setVisibility(View.VISIBLE);
    }
}
