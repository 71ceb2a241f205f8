/*
 * Shows an organization tree one level at a time, with a breadcrumb row of path nodes on top and a
 * list of the current node's children below. initBaseView runs from onActivityCreated once the
 * view exists. It builds the path from the current organization's info, then loads that
 * organization's children through StaffManager.fetchOrgChildren. Clicking a department or
 * sub-company row appends a node and loads it; clicking a breadcrumb or pressing back trims the
 * path and reloads the new last node. organizationPathNodes is the shared navigation stack, and
 * lastVisibleItemPositions keeps the scroll position of each node the user drilled out of.
 * Subclasses supply the list adapter through onResolveAdapter.
 */
package cn.rongcloud.contactx.organization;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseOrganizationMemberHomeFragment
        extends Fragment
        implements OnOrganizationItemClickListener,
                   OnSubCompanyItemClickListener,
                   OnBackPressedListener,
                   ActionBarTitleProvider {

    /**
     * Argument key read in onCreate; it decides whether onBackPressed steps up one path level or
     * returns false.
     */
    public static final String SHOW_PARENT_ON_BACK_PRESSED = "showParentOnBackPressed";
    /**
     * Argument key for the organization id shown first; onCreate reads it into
     * currentOrganizationId.
     */
    public static final String INITIAL_ORGANIZATION_ID = "departId";

    private static final String TAG = OrganizationMemberAdapter.class.getSimpleName();

    private HorizontalListView horizontalListView;
    protected BaseOrganizationMemberAdapter organizationMemberAdapter;
    private OrganizationPathAdapter organizationPathAdapter;
    /**
     * First visible list position per organization id, saved just before drilling into a child and
     * removed once that organization's members are shown again. Example: at A, scrolled to row 7,
     * clicking B stores A→7; returning to A scrolls to row 7 and clears the entry, while B has no
     * entry and starts at row 0.
     */
    private Map<String, Integer> lastVisibleItemPositions = new HashMap<>();

    protected LinearLayoutManager layoutManager;
    protected String currentOrganizationId;
    protected OrganizationMemberInfo currentOrganizationMemberInfo;
    /**
     * Navigation stack from the top of the path to the node on screen; the last element is the
     * node whose children are listed. It is created in initBaseView, so the click and back
     * handlers rely on the view having been set up.
     */
    protected List<OrganizationPathNode> organizationPathNodes;
    /**
     * Stays true when the fragment has no arguments; onCreate overrides it when arguments exist.
     */
    protected boolean showParentOnBackPressed = true;

    /**
     * Pushes the current path and endFlag into the breadcrumb adapter and redraws it.
     */
    private void refreshOrgPathView(int endFlag) {
        organizationPathAdapter.setOrganizationNames(organizationPathNodes);
        organizationPathAdapter.setEndData(endFlag);
        organizationPathAdapter.notifyDataSetChanged();


        // With more than one node the last breadcrumb is selected, and it is posted so
        // setSelection runs on a later pass of the UI thread, after the data change has been
        // handled.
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
     * Called from initBaseView to build the adapter that is set on the member RecyclerView.
     */
    protected abstract BaseOrganizationMemberAdapter onResolveAdapter();

    /**
     * Loads and shows the children of one node. The loading dialog is dismissed in both the
     * success and the failure callback. currentOrganizationId is set to the requested id here.
     */
    private void showCurOrgMembers(String mCurrentOrgId) {
        LoadingDialog loadingDialog = LoadingDialog.create(getActivity()).setDetailLabel("加载中...");
        loadingDialog.show();
        // The id is stored before it is substituted, so a null or non-numeric id stays in
        // currentOrganizationId even though "root" is fetched; lastVisibleItemPositions is keyed
        // by this stored value.
        currentOrganizationId = mCurrentOrgId;

        // Ids that are null or not made only of digits are fetched as "root", per isRootPath:
        // "12345" is fetched as given, "D12" as "root".
        if (mCurrentOrgId == null || isRootPath(mCurrentOrgId)) {
            mCurrentOrgId = "root";
        }

        StaffManager.getInstance()
                .fetchOrgChildren(
                        mCurrentOrgId,
                        new SimpleResultCallback<List<NewContactInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<NewContactInfo> result) {
                                loadingDialog.dismiss();
                                List<BaseOrgMemberInfo> oraList = new ArrayList<BaseOrgMemberInfo>();

                                // Set to 1 when any returned child has type 1, and handed to the
                                // breadcrumb adapter's setEndData after the list is filled.
                                int endFlag = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    // Each child becomes a BaseOrgMemberInfo with the tree id as
                                    // id, an empty second argument, its type, its short org name
                                    // and its total. Portrait, department, tree name as post name,
                                    // and staff title are then copied on.
                                    BaseOrgMemberInfo info = new BaseOrgMemberInfo(result.get(i).getTreeId(),
                                            "", result.get(i).getType(),
                                            result.get(i).getOrgShortName(), result.get(i).getTotal()
                                    );
                                    info.setPortraitUrl(result.get(i).getPortraitUrl());
                                    info.setDept(result.get(i).getOrgShortName());
                                    info.setPostName(result.get(i).getTreeName());
                                    info.setDuty(result.get(i).getStaffTitle());
                                    oraList.add(info);
                                    if (result.get(i).getType() == 1) {
                                        endFlag = 1;
                                    }
                                }

                                // Members are shown before the breadcrumb refresh, and
                                // onLoadCurrentOrganizationMembers restores the saved scroll
                                // position for currentOrganizationId.
                                onLoadCurrentOrganizationMembers(oraList);
                                refreshOrgPathView(endFlag);
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                super.onFailOnUiThread(errorCode);
                                // On failure only the dialog is closed; the list keeps its
                                // previous rows, while currentOrganizationId was already set to
                                // the requested id.
                                loadingDialog.dismiss();
                            }
                        });
    }

    @Override
    public String getTitle() {
        // When loadOrganizationPathInfo's async result has not arrived yet, the info is fetched
        // synchronously from OrganizationTask on first use.
        if (currentOrganizationMemberInfo == null) {
            currentOrganizationMemberInfo =
                    OrganizationTask.getInstance()
                            .getOrganizationInfo(currentOrganizationId);
        }
        String title;
        // The title is the organization's own name when its path is empty or it is an independent
        // company; otherwise it is the name of the first path entry.
        if (currentOrganizationMemberInfo.getPath().isEmpty()
                || currentOrganizationMemberInfo.getCompanyType() == CompanyType.INDEPENDENT) {
            title = currentOrganizationMemberInfo.getName();
        } else {
            title = currentOrganizationMemberInfo.getPath().get(0).getName();
        }
        return title;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Watermark and view setup run here because both need getView(), and they are skipped when
        // onCreateView produced no view.
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            setWaterMark(getView());
            initBaseView(getView());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
          currentOrganizationId = bundle.getString(INITIAL_ORGANIZATION_ID);
          // Bundle.getBoolean yields false when the key is absent, so arguments without this flag
          // turn stepping up on back off.
          showParentOnBackPressed = bundle.getBoolean(SHOW_PARENT_ON_BACK_PRESSED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rce_contactx_module_organization_member_fragment, container, false);
    }

    @Override
    public void onDepartItemClick(String id, String name) {
        // A node already on the path is ignored, so a second click on the same row adds nothing;
        // the check relies on OrganizationPathNode's equality.
        OrganizationPathNode newNode = new OrganizationPathNode(id, name);
        if (!organizationPathNodes.contains(newNode)) {
            // The first visible row of the organization being left is saved under its id, so
            // onLoadCurrentOrganizationMembers can scroll back to it on return.
            int pos = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPositions.put(currentOrganizationId, pos);
            organizationPathNodes.add(newNode);
            showCurOrgMembers(id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void initBaseView(View rootView) {
        horizontalListView = rootView.findViewById(R.id.horizontalListViewEx);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        organizationMemberAdapter = onResolveAdapter();
        recyclerView.setAdapter(organizationMemberAdapter);
        organizationPathAdapter = new OrganizationPathAdapter();
        horizontalListView.setAdapter(organizationPathAdapter);
        // Tapping breadcrumb position p keeps nodes 0 to p and reloads node p.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 移除当前点击位置之后的item。例如当前点击的item是C，当前列表是ABCDE，则移除后的列表是ABC。
                organizationPathNodes.subList(position + 1, organizationPathNodes.size()).clear();
                showCurOrgMembers(organizationPathNodes.get(position).getId());
            }
        });
        // The stack must exist before the two loads below run; the path is built first, then the
        // children of currentOrganizationId are requested.
        organizationPathNodes = new ArrayList<>();
        loadOrganizationPathInfo();
        loadOrgMemberData();
    }

    /**
     * Appends each ancestor in the info's path, then the organization itself if it is a
     * department, normal company or independent company and not already present. Null info or a
     * null path adds nothing.
     */
    public void initOrgPathData(OrganizationMemberInfo organizationInfo) {
        if (organizationInfo != null) {
            List<OrganizationPathInfo> organizationPathInfoList = organizationInfo.getPath();
            if (organizationPathInfoList == null) {
                return;
            }
            for (OrganizationPathInfo organizationPathInfo : organizationPathInfoList) {
                OrganizationPathNode pathNode = new OrganizationPathNode(organizationPathInfo.getId(), organizationPathInfo.getName());
                organizationPathNodes.add(pathNode);
            }
            OrganizationPathNode pathNode = new OrganizationPathNode(organizationInfo.getId(), organizationInfo.getName());
            if (organizationInfo.getType() == OrganizationType.DEPARTMENT
                    || organizationInfo.getType() == OrganizationType.NORMAL_COMPANY
                    || organizationInfo.getType() == OrganizationType.INDEPENDENT_COMPANY) {
                if (!organizationPathNodes.contains(pathNode)) {
                    organizationPathNodes.add(pathNode);
                }
            }
        }
    }


    public boolean isRootPath(String path) {
        // Returns true when path is not made only of digits: "12345" gives false and "D12" gives
        // true. The pattern is compiled on each call.
        Pattern numPattern = Pattern.compile("[0-9]*");
        Matcher isRootPath = numPattern.matcher(path);
        return !isRootPath.matches();
    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (showParentOnBackPressed) {
            return showParentOrganizationMember();
        } else {
            return false;
        }
    }

    /**
     * Replaces the adapter's data, then scrolls to the position saved for currentOrganizationId
     * and removes it from the map, or scrolls to the top when none was saved.
     */
    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> organizationMembers) {
        organizationMemberAdapter.setOrganizationMemberInfos(organizationMembers);
        organizationMemberAdapter.notifyDataSetChanged();
        Integer pos = lastVisibleItemPositions.remove(currentOrganizationId);
        if (pos == null) {
            pos = 0;
        }
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    protected void loadOrgMemberData() {
        showCurOrgMembers(currentOrganizationId);
    }

    /**
     * Uses the cached info when present. Otherwise it requests the info asynchronously, and
     * because the user may drill down before the reply, the callback rebuilds the ancestors first
     * and re-appends nodes added in the meantime. Example: path [D] before the reply, and a reply
     * for X with path [Root, Co], gives [Root, Co, X, D].
     */
    protected void loadOrganizationPathInfo() {
        if (currentOrganizationMemberInfo != null) {
            initOrgPathData(currentOrganizationMemberInfo);
            return;
        } else {
            OrganizationTask.getInstance().getOrganizationInfoAsync(
                    currentOrganizationId,
                    new SimpleResultCallback<OrganizationMemberInfo>() {
                        @Override
                        public void onSuccessOnUiThread(OrganizationMemberInfo result) {
                            currentOrganizationMemberInfo = result;
                            List<OrganizationPathNode> laterNodes = new ArrayList<>(organizationPathNodes);
                            organizationPathNodes.clear();
                            initOrgPathData(currentOrganizationMemberInfo);
                            for (OrganizationPathNode node : laterNodes) {
                                if (!organizationPathNodes.contains(node)) {
                                    organizationPathNodes.add(node);
                                }
                            }
                            organizationPathAdapter.setOrganizationNames(organizationPathNodes);
                            organizationPathAdapter.notifyDataSetChanged();
                        }
                    }
            );
        }
    }

    @Override
    public void onSubCompanyItemClick(String id, String name) {
        // Same flow as onDepartItemClick: skip a node already on the path, save the current
        // organization's scroll position, push the node and load its children.
        OrganizationPathNode newNode = new OrganizationPathNode(id, name);
        if (!organizationPathNodes.contains(newNode)) {
            int pos = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPositions.put(currentOrganizationId, pos);
            organizationPathNodes.add(new OrganizationPathNode(id, name));
            showCurOrgMembers(id);
        }
    }

    protected void setWaterMark(View rootView) {
        // With the watermark feature on, the whole fragment background becomes the generated
        // watermark bitmap; otherwise the layout's background is kept.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            BitmapDrawable backgroundPic =
                    new WaterMark.Builder(getActivity())
                            .build()
                            .getBitmapDrawable();
            rootView.setBackground(backgroundPic);
        }
    }

    /**
     * Drops the last node and loads the new last one, returning true; with one node or none it
     * returns false so the caller can leave. Example: [A, B, C] becomes [A, B] and B's children
     * are loaded.
     */
    public boolean showParentOrganizationMember() {
        if (organizationPathNodes.size() > 1) {
            organizationPathNodes.remove(organizationPathNodes.size() - 1);
            int index = organizationPathNodes.size() - 1;
            showCurOrgMembers(organizationPathNodes.get(index).getId());
            return true;
        }
        return false;

    }
}
