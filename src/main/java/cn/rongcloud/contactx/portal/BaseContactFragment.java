/*
 * Hosts a contacts list and refills its BaseContactAdapter whenever the data may have changed.
 * onCreate gets the adapter from the subclass and registers for event-bus and star-contact
 * notifications, which onDestroy undoes; onCreateView attaches the adapter and applies the
 * watermark background. loadData is the single refresh path, called from onActivityCreated, from
 * each staff, alias, contact-update or company event, and from star changes. For a non-visitor it
 * chains four asynchronous calls (root companies, own company, company members, recent users) and
 * hands the results to adapter.setData on the UI thread, while a visitor only gets an adapter
 * reset.
 */
package cn.rongcloud.contactx.portal;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.RecentInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 所有通讯录页面
 */
public abstract class BaseContactFragment extends Fragment implements StaffManager.StarContactListener {

    private static final String TAG = BaseContactFragment.class.getSimpleName();

    /**
     * 展示列表
     */
    protected RecyclerView recyclerView;
    /**
     * 通讯录适配器
     */
    protected BaseContactAdapter adapter;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no logged-in user yet, loadData is retried once after 1000 ms on the main thread;
        // if the user is still missing then, loadData returns early and no further retry is
        // scheduled.
        if (AppSession.getInstance().getCurrentUser() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 1000L);
        } else {
            loadData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's whole life, from onCreate to onDestroy, not just while
        // its view exists.
        RongContext.getInstance().getEventBus().register(this);
        StaffManager.getInstance().addStarContactListener(this);
        // The adapter is created before onCreateView, so it outlives view recreation and already
        // exists when loadData callbacks arrive.
        adapter = onResolveAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before any data arrives; it shows whatever rows it already
        // holds.
        recyclerView.setAdapter(adapter);
        setWaterMark(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
        StaffManager.getInstance().removeStarContactListener(this);
    }

    /**
     * This and the three handlers below reload the whole list through loadData; the event contents
     * are not read.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent staffInfoUpdateEvent) {
        loadData();
    }

    public void onEventMainThread(Event.AliasChangedEvent aliasChangedEvent) {
        loadData();
    }

    public void onEventMainThread(Event.OnContactNeedUpdateEvent event) {
        loadData();
    }

    public void onEventMainThread(Event.StaffCompanyUpdateEvent event) {
        loadData();
    }

    /**
     * 解析所需要的适配器
     */
    protected abstract BaseContactAdapter onResolveAdapter();

    /**
     * A friend request only redraws the existing rows without reloading data.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onStarContactChanged() {
        loadData();
    }


    protected void setWaterMark(View view) {
        // The watermark is applied only when the feature is on and a user is logged in; without a
        // user the background stays unchanged and is not set later.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            if (AppSession.getInstance().getCurrentUser() == null) {
                return;
            }
            WaterMark watermark = new WaterMark.Builder(getActivity()).build();
            view.setBackground(watermark.getBitmapDrawable());
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Nothing loads without a current user; the delayed call in onActivityCreated relies on
        // this check.
        if (AppSession.getInstance().getCurrentUser() == null) {
            return;
        }
        // Visitors get only the leading rows from reset; the fetched recent list is ignored, and
        // reset itself calls no notify method.
        if (UserType.VISITOR.equals(AppSession.getInstance().getCurrentUser().getUserType())) {
            StaffManager.getInstance().getRecentStaffListAsync(new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                    adapter.reset();
                }
            });
        } else {
            // The company id is captured once at the start, so every callback in the chain uses
            // this value.
            final String companyId = AppSession.getInstance().getCurrentUser().getCompanyId();
            // Shared by the nested callbacks: the members callback fills it and both recent-user
            // outcomes pass it to setData.
            final List<OrganizationMemberInfo> organizationMemberInfos = new ArrayList<>();
            CompanyManager.getInstance().getAllRootCompaniesAsync(new SimpleResultCallback<List<CompanyInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                    // The user's own company is removed in place from the root list, so the
                    // remainder counts as other companies; for example, roots [A, B, C] with own
                    // company B leave a count of 2.
                    if (companyInfos != null) {
                        Iterator<CompanyInfo> iterator = companyInfos.iterator();
                        while (iterator.hasNext()) {
                            // 先取出元素，保证迭代器始终前进
                            CompanyInfo i = iterator.next();
                            if (AppSession.getInstance().getCurrentUser() != null
                                    && i.getId().equals(AppSession.getInstance().getCurrentUser().getCompanyId())) {
                                iterator.remove();
                            }
                        }
                    }
                    // A null list counts as zero other companies.
                    final int otherCompanyCount = companyInfos == null ? 0 : companyInfos.size();
                    CompanyManager.getInstance().getCompanyInfoAsync(companyId, new SimpleResultCallback<CompanyInfo>() {
                        @Override
                        public void onSuccessOnUiThread(final CompanyInfo companyInfo) {
                            OrganizationTask.getInstance().getCompanyMembersAsync(AppSession.getInstance().getCurrentUserId(), companyInfo, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<OrganizationMemberInfo> companyMembers) {
                                    organizationMemberInfos.addAll(companyMembers);
                                    // isAdded is checked before the next request and again before
                                    // setData, so no rows are built after the fragment has left
                                    // its activity.
                                    if (isAdded()) {
                                        StaffManager.getInstance().fetchRecentUserList(new SimpleResultCallback<List<RecentInfo>>() {
                                            @Override
                                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                                if (isAdded()) {
                                                    adapter.setData(companyInfo, organizationMemberInfos, null, otherCompanyCount);
                                                }
                                            }

                                            @Override
                                            public void onSuccessOnUiThread(List<RecentInfo> recentInfos) {
                                                String alias;
                                                List<StaffInfo> staffInfos = new ArrayList<>();
                                                // Each RecentInfo becomes a new StaffInfo copied
                                                // field by field; the alias comes from the locally
                                                // cached staff record and is set only when it is
                                                // non-empty.
                                                for (RecentInfo recentInfo : recentInfos) {
                                                    StaffInfo user = new StaffInfo();
                                                    StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(recentInfo.getUserId());
                                                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                                                        alias = staffInfo.getAlias();
                                                    } else {
                                                        alias = "";
                                                    }
                                                    user.setId(recentInfo.getUserId());
                                                    user.setHx_id(recentInfo.getId());
                                                    user.setName(recentInfo.getUserName());
                                                    user.setPortraitUrl(recentInfo.getPortraitUrl());
                                                    // The large portrait reuses the same URL as the
                                                    // small one.
                                                    user.setPortraitBigUrl(recentInfo.getPortraitUrl());
                                                    user.setDepartmentName(recentInfo.getOrgShortName());
                                                    user.setDuty(recentInfo.getStaffTitle());
                                                    if (!TextUtils.isEmpty(alias)) {
                                                        user.setAlias(alias);
                                                    }
                                                    staffInfos.add(user);
                                                }
                                                if (isAdded()) {
                                                    adapter.setData(companyInfo, organizationMemberInfos, staffInfos, otherCompanyCount);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
