/*
 * Shows the signed-in user's profile page: portrait, name, a department-and-duty line and the
 * company, plus entries for settings, security, skin, moments, about and cache clearing. Profile
 * data arrives by three routes: a server fetch on every onResume, EventBus staff-update events,
 * and StaffManager change callbacks, each refreshing an overlapping set of views. Those views are
 * bound in onCreateView, so every route relies on it having run first. onCreateView also runs the
 * app version check, unless a host has marked it done through setUpdateChecked and setVersionInfo,
 * and reports the outcome to the optional UpdateCheckListener. Registrations made in onCreate and
 * onCreateView are undone in onDestroy.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.PromptDialog;

import com.blankj.utilcode.util.FileUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.module.MomentModule;
import com.mivinia.shougangtong.kit.ui.setting.SecuritySettingActivity;
import com.mivinia.shougangtong.kit.ui.skin.SkinManageActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.update.AppUpdateManager;
import com.mivinia.shougangtong.kit.update.UpdateCheckListener;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.message2.SessionHolder;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.util.List;
import cn.rongcloud.util.Utils;

public class MeFragment extends Fragment implements View.OnClickListener, StaffManager.StaffChangeListener {

    private static final String TAG = MeFragment.class.getSimpleName();

    private AsyncImageView userPortrait;
    private TextView userNameView, dutyView, companyView;
    private RelativeLayout dutyLayout;
    private ImageView aboutRedDot;
    /**
     * Download link of the newer version; it is filled only by a non-forced result seen while
     * updateListener is set, and is handed to AboutActivity.
     */
    private String downloadUrl;
    /**
     * Latest version result, either from the check in onCreateView or injected through
     * setVersionInfo; it is passed to AboutActivity and exposed by getVersionInfo.
     */
    private AppVersionInfo versionInfo;
    private View meBgView, userTopBgView;
    /**
     * Short org name from the last successful server fetch; showStaffInfo and the
     * StaffInfoUpdateEvent handler use it as the prefix of the department line, so there is no
     * prefix until loadStaffInfo has succeeded once.
     */
    private String orgShortName;
    private ListItemTextView clearCacheItem;

    // 设置版本更新状态监听
    private UpdateCheckListener updateListener;
    /**
     * When true, onCreateView skips the server version check and replays the stored versionInfo
     * instead; only setUpdateChecked changes it.
     */
    private boolean updateChecked;

    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        // Adds the sizes of the app_webview and cache folders beside the files directory in the
        // app's data directory. These are the same two folders the clear-cache dialog empties, so
        // the shown size matches what clearing removes. Needs an attached context.
        long size = FileUtils.getLength(getContext().getFilesDir().getParent() + "/app_webview") + FileUtils.getLength(getContext().getFilesDir().getParent() + "/cache");
        String sizeStr = FileTypeUtils.formatFileSize(size);
        return sizeStr;
    }

    /**
     * 加载人员信息
     */
    public void loadStaffInfo() {
        StaffManager.getInstance().fetchStaffFromServer(RongIM.getInstance().getCurrentUserId(), new SimpleResultCallback<NewStaff>() {
            @Override
            public void onSuccessOnUiThread(NewStaff newStaff) {
                // Builds a StaffInfo from the fetched NewStaff getters; every other constructor
                // argument is an empty string or zero, and the staff id is passed a second time
                // near the end.
                StaffInfo staffInfo = new StaffInfo(newStaff.getStaffId(), newStaff.getStaffName(), newStaff.getMail(), newStaff.getPortraitUrl(), newStaff.getPortraitBigUrl(),
                        newStaff.getMobile1(), newStaff.getTelephone1(),
                        newStaff.getOrgId(), newStaff.getOrgName(), newStaff.getCompanyId(), newStaff.getStaffTitle(), "", 0, newStaff.getOrgPath(), "", newStaff.getState(), "", 0, "",
                        0, "", 0, 0, 0, "", "", "", "", "", "", newStaff.getStaffId(), 1);
                // Must be stored before showStaffInfo, because that method reads orgShortName to
                // build the department line.
                orgShortName = newStaff.getOrgShortName();

                showStaffInfo(staffInfo);
                // 更新单位名称
                updateCompanyName(staffInfo);
            }
        });

    }

    public AppVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public boolean isUpdateChecked() {
        return updateChecked;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result (-1 is Activity.RESULT_OK) for request code 40, the code
        // onClick uses when it opens either profile editor.
        if (resultCode != -1 || requestCode != 40) {
            return;
        }
        // The portrait and the name are applied independently; each non-empty value updates its
        // view and posts its own SessionHolder.SpareHolder event, so one result can post two
        // events.
        String url = data.getStringExtra(ExtraKeys.portrait);
        if (!TextUtils.isEmpty(url)) {
            userPortrait.setAvatar(Uri.parse(url));
            EventBus.getDefault().post(new SessionHolder.SpareHolder());
        }
        String name = data.getStringExtra(ExtraKeys.name);
        if (!TextUtils.isEmpty(name)) {
            userNameView.setText(name);
            // Redraws the avatar from the session's stored staff info, since updateAvatar also
            // passes the name to setAvatar.
            updateAvatar(AppSession.getInstance().getMyStaffInfo());
            EventBus.getDefault().post(new SessionHolder.SpareHolder());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_set_user_info) { //设置用户信息
            StaffInfo user = AppSession.getInstance().getMyStaffInfo();
            Intent intent;
            // Visitors get the visitor profile editor; everyone else, including the case where the
            // session has no staff info, gets the staff editor. Both are started with code 40 so
            // onActivityResult receives the edits.
            if (user != null && user.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }
            startActivityForResult(intent, 40);
        } else if (view.getId() == R.id.liv_me_setting) { //设置
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (view.getId() == R.id.rce_about_item) { //关于
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            // The about page receives whatever URL and version info the update check has left,
            // which stay null until a check result has set them.
            intent.putExtra("app_download_url", downloadUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);
        } else if (view.getId() == R.id.liv_setting_security) { //安全设置
            startActivity(new Intent(getActivity(), SecuritySettingActivity.class));
        } else if (view.getId() == R.id.liv_setting_clear_cache) { //清除缓存
            // Confirmation dialog with an empty title; nothing is deleted unless the positive
            // button is pressed.
            final PromptDialog promptDialog = PromptDialog.newInstance(getContext(), "", getString(R.string.rce_clear_cache_prompt), getString(R.string.rce_confirm));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    String webview_path = getContext().getFilesDir().getParent() + "/app_webview";
                    String cache_path = getContext().getFilesDir().getParent() + "/cache";
                    // Empties both folders rather than removing them, then measures again so the
                    // item shows what is left after deletion.
                    FileUtils.deleteAllInDir(webview_path);
                    FileUtils.deleteAllInDir(cache_path);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.rce_clear_cache_success), Toast.LENGTH_SHORT).show();
                    String cacheSize = getCacheSize();
                    clearCacheItem.setDetail(cacheSize);
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            promptDialog.show();
        } else if (view.getId() == R.id.liv_me_skin) { //换肤
            startActivity(new Intent(getActivity(), SkinManageActivity.class));
        } else if (view.getId() == R.id.liv_me_moment) { //同事圈
            MomentModule.openPublicMoment(view, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the bus events handled by the onEventMainThread methods and with the
        // network status manager; both are undone in onDestroy, not when the view is destroyed.
        EventBus.getDefault().register(this);
        com.mivinia.common.networkstatus.NetworkStatusManager.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);
        meBgView = view.findViewById(R.id.view_me_bg);
        userTopBgView = view.findViewById(R.id.ll_me_user_top_bg);
        // Backgrounds come from the skin library's resources so the active skin applies; the
        // SkinUseEvent handler repeats these two calls after a skin switch.
        meBgView.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(getActivity(), R.drawable.bg_bottom_corners_me));
        userTopBgView.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(getActivity(), R.drawable.rce_my_info_bg_gradient));

        userPortrait = view.findViewById(R.id.img_user_portrait);
        userNameView = view.findViewById(R.id.tv_user_name);
        dutyView = view.findViewById(R.id.tv_user_duty);
        companyView = view.findViewById(R.id.tv_user_company);
        dutyLayout = view.findViewById(R.id.rl_me_duty);
        view.findViewById(R.id.rl_set_user_info).setOnClickListener(this);
        view.findViewById(R.id.liv_me_setting).setOnClickListener(this);
        view.findViewById(R.id.liv_setting_security).setOnClickListener(this);
        view.findViewById(R.id.liv_me_skin).setOnClickListener(this);
        view.findViewById(R.id.liv_setting_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.liv_me_moment).setOnClickListener(this);
        // The moments entry is hidden entirely while the moments module is off.
        view.findViewById(R.id.liv_me_moment).setVisibility(MomentModule.isEnabled() ? View.VISIBLE : View.GONE);
        clearCacheItem = view.findViewById(R.id.liv_setting_clear_cache);
        aboutRedDot = view.findViewById(R.id.rce_about_red);
        ((RelativeLayout) view.findViewById(R.id.rce_about_item)).setOnClickListener(this);

        String cacheSize = getCacheSize();
        clearCacheItem.setDetail(cacheSize);
        // Added on every view creation but removed only in onDestroy.
        StaffManager.getInstance().addStaffChangeListener(this);
        // Without a prior check, asks AppUpdateManager for the latest version (second argument
        // false). Otherwise it posts showOAAppUpdateDialogEvent(true) and runs the stored
        // versionInfo through the same branching, with no network call.
        if (!isUpdateChecked()) {
            AppUpdateManager.checkAppVersion(getActivity(), false, new ResultCallback<AppVersionInfo>() {
                @Override
                public void onSuccess(AppVersionInfo appVersionInfo) {
                    versionInfo = appVersionInfo;
                    // A forceUpgrade of 0 is handled as an optional update: the listener gets
                    // true, the about item's red dot shows when the installed version code is
                    // lower (installed 12 against server 13 shows it, 13 against 13 does not), and
                    // the download URL is kept. Any other value is logged as forced and the
                    // listener gets false. With no listener set, only versionInfo changes.
                    if (versionInfo.getForceUpgrade() == 0) {
                        if (updateListener != null) {
                            updateListener.onChanged(true);
                            if (Utils.getVersionCode(getActivity()) < versionInfo.getVersionCode()) {
                                aboutRedDot.setVisibility(View.VISIBLE);
                            }
                            downloadUrl = versionInfo.getDownloadUrl();
                        }
                    } else {
                        LogHelper.logVerbose(TAG, "强制更新");

                        if (updateListener != null) {
                            updateListener.onChanged(false);
                        }
                    }

                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    // Building the log message is wrapped so that an exception from the error code
                    // cannot escape the callback.
                    try {
                        LogHelper.logVerbose(TAG, errorCode.getValue() + ":" + errorCode.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            EventBus.getDefault().post(new Event.showOAAppUpdateDialogEvent(true));
            versionInfo = getVersionInfo();
            // A null stored versionInfo leaves the listener, red dot and download URL untouched.
            if (versionInfo != null) {

                if (versionInfo.getForceUpgrade() == 0) {
                    if (updateListener != null) {
                        updateListener.onChanged(true);
                        if (Utils.getVersionCode(getActivity()) < versionInfo.getVersionCode()) {
                            aboutRedDot.setVisibility(View.VISIBLE);
                        }
                        downloadUrl = versionInfo.getDownloadUrl();
                    }
                } else {
                    LogHelper.logVerbose(TAG, "强制更新");

                    if (updateListener != null) {
                        updateListener.onChanged(false);
                    }
                }
            }

        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the staff listener added in onCreateView and the registrations made in onCreate.
        StaffManager.getInstance().removeStaffChangeListener(this);
        EventBus.getDefault().unregister(this);
        com.mivinia.common.networkstatus.NetworkStatusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Only events whose user id matches the session's own staff info change the page. Beyond what
     * showStaffInfo does, it writes the staff record to the local database and refreshes the
     * company line.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        if (staffInfo.getUserId().equals(AppSession.getInstance().getMyStaffInfo().getUserId())) {
            userNameView.setText(staffInfo.getName());
            String departmentName = "";
            if (!TextUtils.isEmpty(orgShortName)) {
                departmentName += orgShortName;
            }
            if (!TextUtils.isEmpty(staffInfo.getDuty())) {
                if (!TextUtils.isEmpty(departmentName)) {
                    departmentName += "-";
                }
                departmentName += staffInfo.getDuty();
            }
            if (!TextUtils.isEmpty(departmentName)) {
                onUserIdLoaded(staffInfo.getUserId());
                dutyView.setText(departmentName);
                dutyLayout.setVisibility(View.VISIBLE);
            } else {
                dutyLayout.setVisibility(View.GONE);
            }
            updateAvatar(staffInfo);
            StaffManager.getInstance().updateStaffInDb(staffInfo);

            // 更新单位名称
            updateCompanyName(staffInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume so that edits made in other screens appear when the user
        // comes back.
        loadStaffInfo();
    }

    private void updateCompanyName(StaffInfo staffInfo) {
        // Shows only the full name of the first company listed for the user; a null or empty list,
        // or an empty first full name, hides the company line.
        List<CompanyInfo> companyInfos = CompanyManager.getInstance().getStaffCompanyInfos(staffInfo.getUserId());
        if (companyInfos != null && companyInfos.size() > 0 && !TextUtils.isEmpty(companyInfos.get(0).getFullName())) {
            companyView.setText(companyInfos.get(0).getFullName());
            companyView.setVisibility(View.VISIBLE);
        } else {
            companyView.setVisibility(View.GONE);
        }
    }

    private void updateAvatar(StaffInfo user) {
        // A usable portrait URL is loaded with the default drawable as fallback; otherwise
        // setAvatar gets only the user id and name, again with the default drawable.
        if (!AvatarGenerator.isInvalidPortraitUrl(user.getPortraitUrl())) {
            userPortrait.setAvatar(user.getPortraitUrl(), user.getName(), user.getUserId(), R.drawable.rce_default_portrait);
        } else {
            userPortrait.setAvatar(user.getUserId(), user.getName(), R.drawable.rce_default_portrait);
        }
    }

    private void onUserIdLoaded(String userId) {
    }

    /**
     * A null argument only hides the duty row and leaves the avatar and name as they were.
     */
    public void showStaffInfo(StaffInfo userInfo) {
        if (userInfo != null) {
            updateAvatar(userInfo);
            userNameView.setText(userInfo.getName());

            // Department line example: orgShortName "Ops" with duty "Engineer" gives
            // "Ops-Engineer"; either one alone appears without the dash; if both are empty, the
            // duty row is hidden.
            String departmentName = "";
            if (!TextUtils.isEmpty(orgShortName)) {
                departmentName += orgShortName;
            }
            if (!TextUtils.isEmpty(userInfo.getDuty())) {
                if (!TextUtils.isEmpty(departmentName)) {
                    departmentName += "-";
                }
                departmentName += userInfo.getDuty();
            }
            if (!TextUtils.isEmpty(departmentName)) {
                onUserIdLoaded(userInfo.getUserId());
                dutyView.setText(departmentName);
                dutyLayout.setVisibility(View.VISIBLE);
            } else {
                dutyLayout.setVisibility(View.GONE);
            }
        } else {
            dutyLayout.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public void onStaffChanged(StaffInfo info) {
        updateAvatar(info);
        String name = info.getName();
        if (!TextUtils.isEmpty(info.getAlias()))
            name = info.getAlias();
        userNameView.setText(name);
    }

    /**
     * Must be set before onCreateView runs for a version result to reach the listener, show the
     * red dot or keep the download URL.
     */
    public void setUpdateListener(UpdateCheckListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Setting true before onCreateView makes it reuse versionInfo instead of asking the server.
     */
    public void setUpdateChecked(boolean updateChecked) {
        this.updateChecked = updateChecked;
    }

    public void setVersionInfo(AppVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * After a skin switch, reapplies both skinned backgrounds. The first ImmersionBar init turns
     * on automatic dark status-bar text; the second applies fitsSystemWindows and the skin's title
     * background colour to the status bar.
     */
    public void onEventMainThread(Event.SkinUseEvent event) {
        meBgView.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(getActivity(), R.drawable.bg_bottom_corners_me));
        userTopBgView.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(getActivity(), R.drawable.rce_my_info_bg_gradient));
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true)
                .init();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(getActivity(), io.rong.imkit.R.color.base_title_bg_color))
                .init();
    }
}
