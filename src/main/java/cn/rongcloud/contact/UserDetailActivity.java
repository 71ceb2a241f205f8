/*
 * Shows a user's profile by loading staff data, choosing a visitor or staff fragment for it, and
 * offering call and profile-edit actions. onCreate closes the screen when no user id is passed;
 * otherwise initStaffInfo asks StaffManager.loadStaffWithFallback for the staff record, keeps the
 * highest version seen in oldStaff and calls getData, which fetches the full record from the
 * server. getData merges both into a StaffInfo, installs the fragment through addFragment, records
 * name, alias and portrait, and passes the record on. Friend events and the profile editor's
 * result are later forwarded to the same fragment, and alias and name feed the saved display name.
 */
package cn.rongcloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.CallContext;
import cn.rongcloud.common.Const;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.Objects;

public class UserDetailActivity extends BaseActivity {

    private String userId;
    private String alias;
    private String name;
    private String portrait;
    /**
     * Keys under which onSaveInstanceState stores the display name and the portrait URL.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";
    /**
     * Newest staff record reported by loadStaffWithFallback, compared by version; getData copies
     * its alias, order and version into the record built from the server result.
     */
    private StaffInfo oldStaff;
    /**
     * Current detail fragment; it is null until the first successful getData, and every update
     * path checks it for null before use.
     */
    UserDetailBaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(Const.USER_ID);
        // Without a user id nothing can be loaded, so the screen closes before inflating the
        // layout or registering with EventBus.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        setContentView(R.layout.rce_activity_user_base_detail);
        initStaffInfo();
        // Registration lets the onEventMainThread methods receive events; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 根据用户类型切换不同的详情
     */

    private void addFragment(StaffInfo staffInfo) {
        // A null record adds nothing. VISITOR yields a VisitorDetailFragment and STAFF a
        // StaffDetailFragment; each call replaces whatever fragment sits in detail_content, so
        // every getData result installs a new fragment.
        if (staffInfo != null) {
            FragmentTransaction fragmentTransition = this.getSupportFragmentManager().beginTransaction();
            switch (staffInfo.getUserType()) {
                case VISITOR:
                    fragment = VisitorDetailFragment.newInstance(staffInfo);
                    break;
                case STAFF:
                    if (staffInfo.getUserType() == null
                            || !(staffInfo.getUserType() == UserType.VISITOR)) {
                        fragment = StaffDetailFragment.newInstance(staffInfo);
                    } else {
                        fragment = VisitorDetailFragment.newInstance(staffInfo);
                    }
                    break;
            }
            fragmentTransition.replace(R.id.detail_content, fragment);
            fragmentTransition.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
    }

    /**
     * Friend updates that arrive before any fragment exists are dropped.
     */
    public void onEventMainThread(Event.FriendInfoEvent event) {
        FriendInfo friendInfo = event.getFriendInfo();
        if (fragment != null) {
            fragment.updateFriendInfo(friendInfo);
        }
    }

    /**
     * 显示拨号对话框
     */
    private void buildMultiDialog() {
        // Option order matters: index 0 starts a video call and index 1 a voice call in the
        // listener below.
        String callMethod[] = new String[] {
                getString(R.string.rce_start_video),
                getString(R.string.rce_start_voice)
        };

        OptionsPopupDialog.newInstance(this, callMethod).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which == 0) {
                            CallContext.startSingleVideoCall(UserDetailActivity.this, userId);
                        } else if (which == 1) {
                            CallContext.startSingleAudioCall(UserDetailActivity.this, userId);
                        }
                    }
                }).show();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);

        this.actionBar = actionBar;
        // On the current user's own profile the option is hidden; the unconditional hide that
        // follows also hides it for other users until isOptionVisible decides once server data
        // arrives.
        if (!TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(ImManager.rongIM.getCurrentUserId())
                && userId.equals(ImManager.rongIM.getCurrentUserId())) {
            actionBar.setOptionVisible(View.GONE);
        }

        this.actionBar = actionBar;
        actionBar.setOptionVisible(View.GONE);

        actionBar.setTitle(R.string.rce_title_personal_data);
    }

    private void updateFragmentInfo(Intent intent) {
        if (fragment != null) {
            fragment.updateBaseInfo(intent);
        }
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent();
        Log.e(UserDetailActivity.class.getSimpleName(),getPackageName() + ".kit.ui.setting.SetUserProfileActivity");
        // The profile editor is reached through an implicit action built from the package name,
        // and setPackage limits resolution to this app.
        intent.setAction(getPackageName() + ".kit.ui.setting.SetUserProfileActivity");
        intent.putExtra(Const.USER_ID, userId);
        intent.putExtra(Const.USER_ALIAS, alias);
        intent.putExtra(Const.USER_NAME, name);
        intent.setPackage(getPackageName());
        // Request code 41 is the one matched in onActivityResult.
        startActivityForResult(intent, 41);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 41 that carries data updates the fragment and alias;
        // non-OK results go to super, while OK results do not.
        if (resultCode == RESULT_OK) {
            if (requestCode == 41) {
                if (data != null) {
                    updateFragmentInfo(data);
                    alias = data.getStringExtra(Const.ALIAS);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initStaffInfo() {
        // Both callbacks follow the same rule: a null record is ignored, and a record is kept only
        // when none is held yet or its version is higher. For example, with oldStaff at version 3
        // a record at version 5 replaces it and triggers getData, while a later record at version
        // 5 is ignored. A failure in either callback still calls getData, so the server fetch can
        // run more than once.
        StaffManager.getInstance().loadStaffWithFallback(userId,
                new SimpleResultCallback<StaffInfo>() {

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorMsg) {
                        super.onFailOnUiThread(errorMsg);
                        getData(userId);
                    }

                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (staffInfo == null) {
                            return;
                        }
                        if (oldStaff == null
                                || oldStaff.getVersion() < staffInfo.getVersion()) {
                            oldStaff = staffInfo;
                            alias = oldStaff.getAlias();
                            getData(userId);
                        }

                    }
                }, new SimpleResultCallback<StaffInfo>() {

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorMsg) {
                        super.onFailOnUiThread(errorMsg);
                        getData(userId);
                    }

                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (staffInfo == null) {
                            return;
                        }
                        if (oldStaff == null
                                || oldStaff.getVersion() < staffInfo.getVersion()) {
                            oldStaff = staffInfo;
                            alias = oldStaff.getAlias();
                            getData(userId);
                        }

                    }
                });
    }

    public void getData(String userId) {
        StaffManager.getInstance().fetchStaffFromServer(userId,
                new SimpleResultCallback<NewStaff>() {

                    @Override
                    public void onSuccessOnUiThread(NewStaff newStaff) {
                        // Most fields come from the server record; alias, order and version are
                        // carried over from oldStaff when it exists, and an empty stored alias is
                        // not copied.
                        StaffInfo staffInfo = new StaffInfo();
                        if (oldStaff != null) {
                            if (!TextUtils.isEmpty(oldStaff.getAlias())) {
                                staffInfo.setAlias(oldStaff.getAlias());
                            }
                            staffInfo.setOrder(oldStaff.getOrder());
                            staffInfo.setVersion(oldStaff.getVersion());
                        }
                        staffInfo.setId(newStaff.getStaffId());
                        staffInfo.setName(newStaff.getStaffName());
                        staffInfo.setEmail(newStaff.getMail());
                        // The company id comes from the signed-in user's session, not from the
                        // fetched record.
                        staffInfo.setCompanyId(AppSession.getInstance().getCurrentUserInfo().getCompanyId());
                        staffInfo.setPortraitUrl(newStaff.getPortraitUrl());
                        staffInfo.setPortraitBigUrl(newStaff.getPortraitBigUrl());
                        staffInfo.setMobile(newStaff.getMobile1());
                        staffInfo.setTel(newStaff.getTelephone1());
                        // Duty first joins org short name and title with no separator, e.g. Sales
                        // and Manager give SalesManager; before the fragment update below it is
                        // reset to the title alone.
                        staffInfo.setDuty(newStaff.getOrgShortName() + newStaff.getStaffTitle());
                        staffInfo.setState(
                                Objects.requireNonNull(StaffInfo.StaffState.valueOf(newStaff.getState())));
                        staffInfo.setDisplay_mobile(1);
                        staffInfo.setGw(newStaff.getPostName());
                        staffInfo.setExecutive(newStaff.isManager());
                        staffInfo.setNewStaffPluralities(newStaff.getNewStaffPluralities());
                        // Parent org name and short org name are joined with a slash, e.g. Head
                        // Office and Sales give Head Office/Sales.
                        staffInfo.setOrgPathName(newStaff.getParentOrgName() + "/" + newStaff.getOrgShortName());
                        staffInfo.setOrgId(newStaff.getOrgId());
                        // Order matters: addFragment must run before the fragment null check
                        // below, and initBaseStaffInfo refreshes the name, alias and portrait that
                        // onOptionClick and onSaveInstanceState read.
                        isOptionVisible(newStaff);
                        addFragment(staffInfo);
                        initBaseStaffInfo(staffInfo);
                        if (fragment != null) {
                            staffInfo.setDuty(newStaff.getStaffTitle());
                            fragment.upDateStaffInfo(staffInfo);
                        }
                    }
                });
    }

    /**
     * Only other users' profiles change the option: managers hide it and everyone else shows it,
     * while for the current user it stays as onCreateActionBar left it. userId is non-null here
     * because onCreate closes the screen otherwise.
     */
    private void isOptionVisible(NewStaff newStaff) {
        if (!userId.equals(ImManager.rongIM.getCurrentUserId())) {
            if (newStaff.isManager()) {
                actionBar.setOptionVisible(View.GONE);
            } else {
                actionBar.setOptionVisible(View.VISIBLE);
            }
        }
    }

    private void initBaseStaffInfo(StaffInfo staffInfo) {
        name = staffInfo.getName();
        alias = staffInfo.getAlias();
        portrait = staffInfo.getPortraitUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (portrait != null) {
            outState.putString(PORTRAIT, portrait);
        }
        String displayName;
        // The display name prefers a non-empty alias over the name; with both unset, null is
        // stored under DISPLAY_NAME.
        if (!TextUtils.isEmpty(alias)) {
            displayName = alias;
        } else {
            displayName = name;
        }
        outState.putString(DISPLAY_NAME, displayName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the video-or-voice chooser built by buildMultiDialog for this profile's user.
     */
    public void onCallButtonClick(View view) {
        buildMultiDialog();
    }
}
