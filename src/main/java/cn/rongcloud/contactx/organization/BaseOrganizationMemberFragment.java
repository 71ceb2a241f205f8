/*
 * Browses an organization tree one level at a time, with a breadcrumb bar of path nodes above a
 * member list whose adapter comes from the subclass. After the activity is created it applies an
 * optional watermark, wires both lists and loads the starting organization's ancestors into
 * organizationPathNodes. The last node in that list is taken as the shown organization. Drilling
 * into a department or subsidiary appends a node, tapping a breadcrumb truncates the list and back
 * removes the last node; each of these then calls showCurrentOrganizationMembers, which fetches
 * the children. Scroll positions are saved per organization on leaving it and restored once on
 * return.
 */
package cn.rongcloud.contactx.organization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;
import cn.rongcloud.searchx.common.OnBackPressedListener;
import cn.rongcloud.widget.HorizontalListView;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.NewContactInfo;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseOrganizationMemberFragment extends Fragment
        implements OnOrganizationItemClickListener,
        OnSubCompanyItemClickListener,
        OnBackPressedListener,
        ActionBarTitleProvider {
    private static final String TAG = OrganizationMemberAdapter.class.getSimpleName();

    /**
     * Argument keys read in onCreate: the organization to open first, and whether back moves up
     * the path.
     */
    public static final String INITIAL_ORGANIZATION_ID = "departId";
    public static final String SHOW_PARENT_ON_BACK_PRESSED = "showParentOnBackPressed";

    protected String currentOrganizationId;
    protected OrganizationMemberInfo currentOrganizationMemberInfo;
    protected List<OrganizationPathNode> organizationPathNodes;
    /**
     * Maps an organization id to the first visible row at the moment the user drilled out of it.
     * Entries are removed when restored, so each saved position is used once.
     */
    private Map<String, Integer> lastVisibleItemPositions = new HashMap<>();
    protected boolean showParentOnBackPressed = true;

    private OrganizationPathAdapter organizationPathAdapter;
    protected BaseOrganizationMemberAdapter organizationMemberAdapter;
    private HorizontalListView horizontalListView;
    protected LinearLayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentOrganizationId = arguments.getString(INITIAL_ORGANIZATION_ID);
            // getBoolean yields false when the arguments lack this key, so the true default only
            // holds when there are no arguments at all.
            showParentOnBackPressed = arguments.getBoolean(SHOW_PARENT_ON_BACK_PRESSED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(
                        R.layout.rce_contactx_module_organization_member_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View setup happens here because onCreateView only inflates the layout.
        if (getView() != null) {
            setWaterMark(getView());
            initBaseView(getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Falls back to a synchronous lookup when the async load has not yet set the info, and
        // gives an empty title if that also fails. An organization with no path, or an independent
        // company, is titled by its own name; otherwise the title is the first path entry's name,
        // e.g. a department with path [group, division] is titled "group".
        if (currentOrganizationMemberInfo == null) {
            currentOrganizationMemberInfo =
                    OrganizationTask.getInstance().getOrganizationInfo(currentOrganizationId);
        }
        if (currentOrganizationMemberInfo == null) {
            return "";
        }
        if (currentOrganizationMemberInfo.getPath() == null
                || currentOrganizationMemberInfo.getPath().isEmpty()
                || currentOrganizationMemberInfo.getCompanyType() == CompanyType.INDEPENDENT) {
            return currentOrganizationMemberInfo.getName();
        } else {
            return currentOrganizationMemberInfo.getPath().get(0).getName();
        }
    }

    protected void initBaseView(View contentView) {
        horizontalListView = contentView.findViewById(R.id.horizontalListViewEx);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The subclass must return a usable adapter, because onLoadCurrentOrganizationMembers
        // calls it directly.
        organizationMemberAdapter = onResolveAdapter();
        recyclerView.setAdapter(organizationMemberAdapter);

        organizationPathAdapter = new OrganizationPathAdapter();
        horizontalListView.setAdapter(organizationPathAdapter);
        horizontalListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                        // Tapping crumb p keeps nodes 0..p, e.g. [A, B, C, D] and a tap on B
                        // leaves [A, B] with B shown. Tapping the last crumb removes nothing and
                        // reloads it.
                        organizationPathNodes.subList(position + 1, organizationPathNodes.size()).clear();
                        showCurrentOrganizationMembers();
                    }
                });

        // The path list exists only from here on; the click and back handlers use it.
        organizationPathNodes = new ArrayList<>();
        loadOrganizationPathInfo();
    }

    protected abstract BaseOrganizationMemberAdapter onResolveAdapter();

    /**
     * Any id that is not made only of digits counts as the root, e.g. "1024" is not root while
     * "root" is.
     */
    public boolean isRootPath(String organizationid) {
        String regEx = "[0-9]*";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(organizationid);
        return !mat.matches();
    }

    protected void loadOrganizationPathInfo() {
        // The callback runs on the UI thread. It appends each ancestor from the path, then the
        // organization itself when it is a department or company and not already present. If the
        // data or its path is null nothing is shown, because showInitialData is never reached.
        OrganizationTask.getInstance()
                .getOrganizationInfoAsync(
                        currentOrganizationId,
                        new SimpleResultCallback<OrganizationMemberInfo>() {
                            @Override
                            public void onSuccessOnUiThread(OrganizationMemberInfo data) {
                                currentOrganizationMemberInfo = data;
                                if (data != null) {
                                    List<OrganizationPathInfo> pathInfos = data.getPath();
                                    if (pathInfos == null) {
                                        return;
                                    }
                                    for (OrganizationPathInfo pathInfo : pathInfos) {
                                        OrganizationPathNode organizationPathNode =
                                                new OrganizationPathNode(pathInfo.getId(), pathInfo.getName());
                                        organizationPathNodes.add(organizationPathNode);
                                    }
                                    OrganizationPathNode currentOrganizationPathNode =
                                            new OrganizationPathNode(data.getId(), data.getName());
                                    if (data.getType() == OrganizationType.DEPARTMENT
                                            || data.getType() == OrganizationType.NORMAL_COMPANY
                                            || data.getType() == OrganizationType.INDEPENDENT_COMPANY) {
                                        if (!organizationPathNodes.contains(currentOrganizationPathNode)) {
                                            organizationPathNodes.add(currentOrganizationPathNode);
                                        }
                                    }
                                    if (data.getType() == OrganizationType.INDEPENDENT_COMPANY) {}
                                    showInitialData();
                                }
                            }
                        });
    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether back was consumed: with the flag set it moves up one level while more
        // than one node remains.
        if (showParentOnBackPressed) {
            return showParentOrganizationMember();
        }
        return false;
    }

    @Override
    public void onDepartItemClick(String organizationId, String organizationName) {
        OrganizationPathNode organizationPathNode =
                new OrganizationPathNode(organizationId, organizationName);
        // A node already on the path is ignored, so no organization appears twice. The current
        // scroll position is saved before the switch so returning restores it.
        if (!organizationPathNodes.contains(organizationPathNode)) {
            lastVisibleItemPositions.put(
                    currentOrganizationId, layoutManager.findFirstVisibleItemPosition());
            organizationPathNodes.add(organizationPathNode);
            showCurrentOrganizationMembers();
        }
    }

    @Override
    public void onSubCompanyItemClick(String organizationId, String organizationName) {
        OrganizationPathNode organizationPathNode =
                new OrganizationPathNode(organizationId, organizationName);
        // Same flow as a department click, keyed by the subsidiary's id.
        if (!organizationPathNodes.contains(organizationPathNode)) {
            lastVisibleItemPositions.put(
                    currentOrganizationId, layoutManager.findFirstVisibleItemPosition());
            organizationPathNodes.add(new OrganizationPathNode(organizationId, organizationName));
            showCurrentOrganizationMembers();
        }
    }

    /**
     * After replacing the rows it restores the saved position for the now current organization, or
     * the top when none was saved. For example, leaving a list at row 12 and coming back scrolls
     * to row 12.
     */
    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> members) {
        organizationMemberAdapter.setOrganizationMemberInfos(members);
        organizationMemberAdapter.notifyDataSetChanged();

        Integer lastVisibleItemPosition = lastVisibleItemPositions.remove(currentOrganizationId);
        layoutManager.scrollToPositionWithOffset(
                lastVisibleItemPosition == null ? 0 : lastVisibleItemPosition, 0);
    }

    /**
     * Shows a loading dialog, refreshes currentOrganizationMemberInfo synchronously and fetches
     * the children. A null or non-numeric id is sent as "root". The dialog is dismissed on both
     * success and failure.
     */
    public void showCurOrgMembers(String organizationId) {
        LoadingDialog loadingDialog =
                LoadingDialog.create(getActivity()).setDetailLabel("\u52a0\u8f7d\u4e2d...");
        loadingDialog.show();

        currentOrganizationMemberInfo = OrganizationTask.getInstance().getOrganizationInfo(organizationId);
        // 到达根目录
        String path;
        if (organizationId == null || isRootPath(organizationId)) {
            path = "root";
        } else {
            path = organizationId;
        }

        StaffManager.getInstance()
                .fetchOrgChildren(
                        path,
                        new SimpleResultCallback<List<NewContactInfo>>() {
                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                super.onFailOnUiThread(errorCode);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccessOnUiThread(List<NewContactInfo> data) {
                                loadingDialog.dismiss();
                                // orgFlag becomes 1 when any child has type 1, and it is passed to
                                // the breadcrumb adapter through setEndData. Those children are
                                // named by their short organization name; the others use the tree
                                // name.
                                int orgFlag = 0;
                                List<BaseOrgMemberInfo> infoList = new ArrayList<>();
                                for (int i = 0; i < data.size(); i++) {
                                    BaseOrgMemberInfo baseOrgMemberInfo = new BaseOrgMemberInfo();
                                    NewContactInfo contactInfo = data.get(i);
                                    baseOrgMemberInfo.setId(contactInfo.getTreeId());
                                    if (data.get(i).getType() == 1) {
                                        orgFlag = 1;
                                        baseOrgMemberInfo.setName(contactInfo.getOrgShortName());
                                    } else {
                                        baseOrgMemberInfo.setName(contactInfo.getTreeName());
                                    }
                                    baseOrgMemberInfo.setType(contactInfo.getType());
                                    baseOrgMemberInfo.setPortraitUrl(contactInfo.getPortraitUrl());
                                    baseOrgMemberInfo.setTotal(contactInfo.getTotal());
                                    // The child's path list is flattened into an id string by
                                    // setResolvePath.
                                    baseOrgMemberInfo.setPath(setResolvePath(contactInfo.getPath()));
                                    baseOrgMemberInfo.setDept(data.get(i).getOrgShortName());
                                    baseOrgMemberInfo.setPostName(data.get(i).getPostName());
                                    baseOrgMemberInfo.setDuty(data.get(i).getStaffTitle());
                                    infoList.add(baseOrgMemberInfo);
                                }
                                if (currentOrganizationMemberInfo != null) {
                                    currentOrganizationMemberInfo.setType(1);
                                    currentOrganizationMemberInfo.setALl(true);
                                }
                                onLoadCurrentOrganizationMembers(infoList);
                                refreshOrgPathView(orgFlag);
                            }
                        });
    }

    private void refreshOrgPathView(final int orgFlag) {
        // The selection is posted so it runs after the bar has laid out the new data, scrolling to
        // the last crumb; with one crumb there is nothing to scroll.
        organizationPathAdapter.setOrganizationNames(organizationPathNodes);
        organizationPathAdapter.setEndData(orgFlag);
        organizationPathAdapter.notifyDataSetChanged();
        if (organizationPathAdapter.getCount() > 1) {
            horizontalListView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            horizontalListView.setSelection(organizationPathAdapter.getCount() - 1);
                        }
                    });
        }
    }

    /**
     * Joins the ids with a trailing slash each, e.g. ids 10 and 20 give "10/20/". A null or empty
     * list gives "".
     */
    private String setResolvePath(List<StaffList> data) {
        if (data == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (StaffList staffList : data) {
            stringBuilder.append(staffList.getId());
            stringBuilder.append("/");
        }
        return stringBuilder.toString();
    }

    protected void showCurrentOrganizationMembers() {
        if (organizationPathNodes.size() > 0) {
            // The shown organization is always the last node; with an empty path the previous id
            // is kept.
            currentOrganizationId =
                    organizationPathNodes.get(organizationPathNodes.size() - 1).getId();
        }
        organizationPathAdapter.setOrganizationNames(organizationPathNodes);
        organizationPathAdapter.notifyDataSetChanged();
        if (organizationPathAdapter.getCount() > 1) {
            horizontalListView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            horizontalListView.setSelection(organizationPathAdapter.getCount() - 1);
                        }
                    });
        }

        // When currentOrganizationMemberInfo is already set, which may still be the previous
        // organization's info, the children are fetched straight away. Otherwise the info for the
        // new id is loaded first and the fetch follows in its callback.
        if (currentOrganizationMemberInfo != null) {
            showCurOrgMembers(currentOrganizationId);
        } else {
            OrganizationTask.getInstance()
                    .getOrganizationInfoAsync(
                            currentOrganizationId,
                            new SimpleResultCallback<OrganizationMemberInfo>() {
                                @Override
                                public void onSuccessOnUiThread(OrganizationMemberInfo data) {
                                    currentOrganizationMemberInfo = data;
                                    showCurOrgMembers(currentOrganizationId);
                                }
                            });
        }
    }

    /**
     * Hook for the first display after the path loads; by default it behaves like any other
     * navigation.
     */
    protected void showInitialData() {
        showCurrentOrganizationMembers();
    }

    public boolean showParentOrganizationMember() {
        // The root node is never removed: with one node or none this returns false, so back is
        // left to the caller.
        if (organizationPathNodes.size() > 1) {
            organizationPathNodes.remove(organizationPathNodes.size() - 1);
            showCurrentOrganizationMembers();
            return true;
        } else {
            return false;
        }
    }

    protected void setWaterMark(View contentView) {
        // The watermark replaces the root view's background and is only applied when the feature
        // flag is on.
        if (FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark watermark = new WaterMark.Builder(getActivity()).build();
            contentView.setBackground(watermark.getBitmapDrawable());
        }
    }
}
