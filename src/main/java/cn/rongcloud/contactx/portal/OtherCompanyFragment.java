/*
 * Lists the root companies other than the current user's own, grouped by OtherCompanyAdapter into
 * company headers and department rows. onCreate builds the adapter from the enablePick argument
 * and sets this fragment as its header and department listener. onCreateView attaches the adapter
 * and starts the asynchronous company load, whose filtered result goes to setData. Header taps
 * expand or collapse a company; department taps go to an outside listener if one is set, or else
 * open the organization member screen.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;

import java.util.Iterator;
import java.util.List;

/**
 * @类描述：其它企业成员列表展示
 */
public class OtherCompanyFragment extends Fragment implements OnOrganizationItemClickListener, OnCompanyCategoryItemClickListener {
    protected OtherCompanyAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Optional handler for department taps; when it is null, onDepartItemClick opens the member
     * screen itself.
     */
    private OnOrganizationItemClickListener onOrganizationItemClickListener;

    private void loadData() {
        CompanyManager.getInstance().getAllRootCompaniesAsync(new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                // The result can arrive after the fragment has detached, in which case it is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // Removes the user's own company by id through the iterator, which avoids a
                // ConcurrentModificationException and leaves only the other companies.
                Iterator<CompanyInfo> it = companyInfos.iterator();
                while (it.hasNext()){
                    CompanyInfo info = it.next();
                    if (info.getId().equals(AppSession.getInstance().getMyStaffInfo().getCompanyId())) {
                        it.remove();
                    }
                }
                adapter.setData(companyInfos);
            }
        });
    }

    /**
     * Stores enablePick in the arguments so onCreate can read it back; an instance made with the
     * plain constructor has no arguments and defaults to false.
     */
    public static OtherCompanyFragment newInstance(boolean enablePick) {
        OtherCompanyFragment fragment = new OtherCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enablePick", enablePick);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 设置页面水印
     */
    private void setWaterMark(View view) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            view.setBackground(new WaterMark.Builder(getActivity()).build().getBitmapDrawable());
        }
    }

    @Override
    public void onCompanyCategoryItemClick(String target, boolean expand) {
        // Forwards the header's new state; the adapter ignores it when picking is enabled.
        adapter.expandCompany(target, expand);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean enablePick = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            enablePick = bundle.getBoolean("enablePick", false);
        }
        // The adapter is created here, before onCreateView attaches it to the list.
        adapter = new OtherCompanyAdapter(this, enablePick);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnCompanyCategoryItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setWaterMark(v);
        // Loading starts on each view creation, after the adapter is attached.
        loadData();
        return v;
    }
    @Override
    public void onDepartItemClick(String categoryId, String name) {
        if (onOrganizationItemClickListener != null) {
            onOrganizationItemClickListener.onDepartItemClick(categoryId, name);
        } else {
            Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
            // The department id is passed under the "organizationId" extra.
            intent.putExtra("organizationId", categoryId);
            startActivity(intent);
        }
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }
}
