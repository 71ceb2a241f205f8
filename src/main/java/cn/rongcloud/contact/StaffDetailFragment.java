/*
 * Shows a staff member's detail page as a pager with one page per company the member belongs to,
 * plus crumb tabs when there is more than one company. onCreateView inflates the detail layout,
 * then initCompanyDetailInfo starts two async requests: the member's organization entries grouped
 * by company, and the friend relationship with the viewer. Each success callback counts down a
 * shared two-count latch, and only when both have arrived does updateCompanyDetail build the
 * pages. Each page is filled by updateStaffUI, and the pager height is set from a row count.
 * Selecting a page updates the tab styling and recomputes the height, and an EventBus registration
 * kept between onCreate and onDestroy refreshes the displayed name.
 */
package cn.rongcloud.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.CustomViewPager;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.TabCrumbView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.FriendRelationship;
import com.mivinia.shougangtong.lib.model.FriendStatus;
import com.mivinia.shougangtong.lib.model.NewStaffPlurality;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Fields such as staffInfo, userId, name, isOpenWaterMark, btFriend, llChatButton and myStaffInfo
 * are not declared here, so they come from UserDetailBaseFragment.
 */
public class StaffDetailFragment extends UserDetailBaseFragment {
    private View detailView;
    private CustomViewPager multipleDetailInfoPager;
    private TabCrumbView tabCrumbView;
    /**
     * Created with a count of two in initCompanyDetailInfo, one count for each async callback.
     * Once it reaches zero it stays there, so any further updateUI call rebuilds the pages again.
     */
    private CountDownLatch countDownLatch;
    private LinearLayout pluralityLayout;
    /**
     * Holds the keys of map, with the main company moved to index 0 when there are several. Index
     * i here is also pager page i and the crumb node id i.
     */
    private List<CompanyInfo> companyInfoList = new ArrayList<>();
    /**
     * Organization member entries per company, as delivered by groupMembersByCompanyAsync; used to
     * pick each company page's department label.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> map;
    /**
     * The page views in pager order; the adapter below reads this list directly. It is cleared at
     * the start of every rebuild.
     */
    private List<ViewGroup> viewContainer = new ArrayList<>();
    private static final String TAG = "StaffDetailFragment";
    /**
     * Points at the name row of the most recently built page, because updateStaffUI reassigns it
     * for each page.
     */
    ListItemTextView mulName;

    /**
     * The page views themselves serve as the adapter's item keys, which is why isViewFromObject
     * compares by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        public int getCount() {
            return viewContainer.size();
        }

        // Keeping the default result means existing pages are not reshuffled on a data-set change;
        // updateCompanyDetail swaps content by calling setAdapter again instead.
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returning the same view that was added lets isViewFromObject match it by identity.
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainer.get(position));
        }
    };

    /**
     * 根据position获取当前页面的View个数
     *
     * @param position
     * @return
     */
    private int getViewCount(int position) {
        // Estimates page height as a count of rows rather than by measuring pixels. The count is:
        // visible ListItemTextView children of the basic-info block, all children of the
        // department block when it is visible, and visible ListItemTextView grandchildren under
        // each plurality entry. For example, 5 visible basic rows, 1 department row and one
        // plurality with 2 visible rows give 8. An empty viewContainer returns 0 before any page
        // is indexed.
        if (viewContainer.size() == 0) return 0;
        //基本信息的高度
        int baseInfoHeight = 0;
        ViewGroup baseInfo = viewContainer.get(position).findViewById(R.id.layout_user_detail_info);
        for (int i = 0; i < baseInfo.getChildCount(); i++) {
            View parent = baseInfo.getChildAt(i);
            if (parent instanceof ListItemTextView) {
                if (parent.getVisibility() == View.VISIBLE) {
                    baseInfoHeight++;
                }

            }
        }
        //部门信息的高度
        ViewGroup departmentInfo = viewContainer.get(position).findViewById(R.id.layout_department_Info);
        // Every department child counts here while the department block is visible.
        int departmentInfoHeight = departmentInfo.getVisibility() == View.VISIBLE ? departmentInfo.getChildCount() : 0;
        //其他兼职的高度
        int otherPartHeight = 0;
        ViewGroup pluralInfo = viewContainer.get(position).findViewById(R.id.line_plurality);
        for (int i = 0; i < pluralInfo.getChildCount(); i++) {
            // Each child of the plurality container is cast to ViewGroup, so anything added there
            // must be a view group.
            ViewGroup parent = (ViewGroup) pluralInfo.getChildAt(i);
            for (int j = 0; j < parent.getChildCount(); j++) {
                if (parent.getChildAt(j) instanceof ListItemTextView) {
                    if (parent.getChildAt(j).getVisibility() == View.VISIBLE) {
                        otherPartHeight++;
                    }
                }
            }
        }
        return baseInfoHeight + departmentInfoHeight + otherPartHeight;
    }

    private void initCompanyDetailInfo(StaffInfo staffInfo) {
        // With no staff record the latch is never created, and neither callback is registered to
        // build the pages.
        if (staffInfo == null) {
            return;
        }
        initName(staffInfo);
        // A fresh latch for each call, counted down once by each of the two callbacks below, in
        // whichever order they finish.
        countDownLatch = new CountDownLatch(2);
        OrganizationTask.getInstance().groupMembersByCompanyAsync(userId, new SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>>() {
            @Override
            public void onSuccessOnUiThread(HashMap<CompanyInfo, List<OrganizationMemberInfo>> map) {
                StaffDetailFragment.this.map = map;
                // The keys come out of a HashMap in no defined order, so the main company is moved
                // to the front explicitly. With a single company the order does not matter.
                companyInfoList = new ArrayList<>(StaffDetailFragment.this.map.keySet());
                if (isMultipleCompany()) {
                    moveMainCompanyToFirst(companyInfoList);
                }
                updateUI();
            }
        });

        FriendSyncTask.getInstance().getFriendRelationship(userId, new SimpleResultCallback<FriendRelationship>() {
            @Override
            public void onSuccessOnUiThread(FriendRelationship friendRelationship) {
                StaffDetailFragment.this.friendRelationship = friendRelationship;
                // If userId is empty this callback never counts down, so the latch stays above
                // zero and the pages are not built.
                if (!TextUtils.isEmpty(userId)) {
                    updateUI();
                }
            }
        });
    }

    /**
     * Adds one fixed-height row showing the staff record's organization path name. Its click opens
     * the member list of staffInfo's own organization, on every page. On multi-company pages
     * updateCompanyDetail may overwrite the text afterwards through updateDepartmentInfo, but the
     * click target stays the same.
     */
    private void initDepartmentView(View view, StaffInfo staffInfo) {
        final String organizationId = staffInfo.getOrgId();
        LinearLayout layoutDepartmentInfo = view.findViewById(R.id.layout_department_Info);
        View detailView = getLayoutInflater().inflate(R.layout.rce_text_muti_company_list_item, null);
        TextView detail = detailView.findViewById(R.id.detail);
        layoutDepartmentInfo.addView(detailView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.rce_dimen_size_48)));
        detail.setText(staffInfo.getOrgPathName());
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizationMemberActivity.start(getActivity(), organizationId, true);
            }
        });

    }

    /**
     * Builds one crumb per company, with the crumb id equal to its list index. The first entry
     * becomes the root piece and the rest are appended. Tapping a crumb jumps the pager to that
     * index without animation.
     */
    private void initMultipleCompanyTabView() {
        tabCrumbView = detailView.findViewById(R.id.tab_crumb_view);
        if (isOpenWaterMark) {
            tabCrumbView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        tabCrumbView.setVisibility(View.VISIBLE);
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                if (i == 0) {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.setRootPiece(companyInfoList.get(i).getName(), crumbNode);
                } else {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.addPiece(companyInfoList.get(i).getName(), crumbNode);
                }
            }
        }
        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull Object piece) {
                TabCrumbView.CrumbNode node = (TabCrumbView.CrumbNode) piece;
                multipleDetailInfoPager.setCurrentItem(node.id, false);
            }
        });
        // Styles the first tab as selected to match the pager, which starts at page 0.
        setSelectedTabCrumbView(0);
    }

    private void initName(StaffInfo staffInfo) {
        // An alias, when set, takes precedence over the real name in the header.
        showName.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        initStarContactInfo();
    }

    private boolean isMultipleCompany() {
        // True only for two or more companies; an empty or single-entry list yields a single-page
        // layout.
        return companyInfoList != null && companyInfoList.size() > 1;
    }

    /**
     * Finds the first company whose id equals staffInfo's company id and moves it to index 0,
     * keeping the others in their relative order. For example, [A, B, C] with main company C
     * becomes [C, A, B]. If there is no match, position stays 0 and the list is unchanged.
     * Exceptions are logged, not rethrown.
     */
    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfoList) {
        try {
            if (companyInfoList != null && !companyInfoList.isEmpty()) {
                int position = 0;
                for (int i = 0; i < companyInfoList.size(); i++) {
                    CompanyInfo companyInfo = companyInfoList.get(i);
                    if (companyInfo != null && companyInfo.getId() != null && staffInfo != null && staffInfo.getCompanyId() != null && staffInfo.getCompanyId().equals(companyInfo.getId())) {
                        position = i;
                        break;
                    }
                }
                if (position != 0) {
                    CompanyInfo mainCompanyInfo = companyInfoList.remove(position);
                    companyInfoList.add(0, mainCompanyInfo);
                }
            }
        } catch (Exception e) {
            Log.e(StaffDetailFragment.class.getSimpleName(), e.toString());
        }


    }

    /**
     * Puts the staff record into the arguments bundle under "staffInfo"; the staffInfo field used
     * throughout this class is inherited rather than read here.
     */
    public static StaffDetailFragment newInstance(StaffInfo staffInfo) {

        Bundle args = new Bundle();
        StaffDetailFragment fragment = new StaffDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void resizeViewPager() {
        // Skips resizing when there is no pager yet or the fragment is detached, since
        // getResources needs an attached fragment.
        if (multipleDetailInfoPager == null || !isAdded() || getActivity() == null) return;
        CustomViewPager viewPager = multipleDetailInfoPager;
        // Sizes the pager for page 0 only, which matches setCurrentItem(0) just before; other
        // pages are sized in onPageSelected. Height is rows × size_48 plus the row count rounded
        // up to even × size_0_5. For example, 7 rows give 7 × size_48 + 8 × size_0_5.
        float viewPagerHeightBasePx = getViewCount(0) * getResources().getDimension(R.dimen.rce_dimen_size_48);
        //分割线数量向上取为偶数
        int ceilDividerOffset = getViewCount(0) % 2 != 0 ? getViewCount(0) + 1 : getViewCount(0);
        float dividerHeightPx = ceilDividerOffset * getResources().getDimension(R.dimen.rce_dimen_size_0_5);
        viewPager.setCurrentPositionHeight((int) (viewPagerHeightBasePx + dividerHeightPx));
    }

    /**
     * 设置当前被选中的位置样式
     *
     * @param position
     */
    private void setSelectedTabCrumbView(int position) {
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                ViewGroup item = (ViewGroup) tabCrumbView.getPieceView(i);
                View pieceLine = item.getChildAt(0);
                TextView pieceText = (TextView) item.getChildAt(1);
                TextPaint tp = pieceText.getPaint();
                if (i == position) {
                    pieceLine.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    pieceText.setTextColor(getResources().getColor(R.color.color_normal_text));
                    tp.setFakeBoldText(true);
                } else {
                    pieceLine.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                    pieceText.setTextColor(getResources().getColor(R.color.color_gray_text));
                    tp.setFakeBoldText(false);
                }
            }
        }

    }

    /**
     * 根据当前登录人的权限判断是否添加获取相册图片的入口
     */
    private void showAlbumLayout() {
        // The album stub is inflated only when the current user's staff record is found and is not
        // a visitor. Each onCreateView inflates a new detailView, so each stub is inflated at most
        // once.
        StaffInfo currentInfo = StaffManager.getInstance().getStaffInfo(RongIMClient.getInstance().getCurrentUserId());
        if (currentInfo != null && currentInfo.getUserType() != UserType.VISITOR) {
            ViewStub stub = detailView.findViewById(R.id.view_stub_album_layout);
            stub.inflate();
        }
    }

    private void updateCompanyDetail() {
        // Returns early once the fragment is detached, because the callbacks can arrive after the
        // view is gone.
        if (!isAdded() || getActivity() == null) return;
        // Discards pages from any earlier build so that a rebuild does not duplicate them.
        viewContainer.clear();
        multipleDetailInfoPager = detailView.findViewById(R.id.multipleDetailInfo);
        if (isMultipleCompany()) {
            // Tabs are built only for two or more companies; with one company, the company name is
            // shown as a row inside the page instead.
            initMultipleCompanyTabView();
        }
        //更新好友单向关系状态
        updateUiWithFriendRelation();
        if (companyInfoList != null && companyInfoList.size() != 0) {
            if (companyInfoList != null) {
                for (int i = 0; i < companyInfoList.size(); i++) {
                    // A detached activity skips the page for that company, leaving fewer pages
                    // than companies.
                    if (getActivity() == null) {
                        continue;
                    }
                    ViewGroup pagerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_module_view_user_detail_info_fragment, null);
                    ListItemTextView enterpriseName = pagerView.findViewById(R.id.liv_enterprise_name);

                    if (isOpenWaterMark) {
                        pagerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        LinearLayout layoutDetailInfo = pagerView.findViewById(R.id.layout_user_detail_info);
                        layoutDetailInfo.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        enterpriseName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                    }
                    if (isMultipleCompany()) {
                        //如果存在多个就职企业，隐藏pagerView中的就职企业View
                        enterpriseName.setVisibility(View.GONE);
                    } else {
                        enterpriseName.setVisibility(View.VISIBLE);
                        // On this single-company branch there is exactly one entry, so index 0 is
                        // that company.
                        CompanyInfo info = companyInfoList.get(0);
                        if (info != null && !TextUtils.isEmpty(info.getName())) {
                            enterpriseName.setTitle(info.getName());
                        }
                    }
                    viewContainer.add(pagerView);
                    // Every page takes its staff rows from the same staffInfo. With several
                    // companies the department label comes from this company's member data when
                    // the grouping has it.
                    initDepartmentView(pagerView, staffInfo);
                    // The map lookup works because the list entries are the map's own key objects.
                    // Single-company pages skip this and keep the organization path name set by
                    // initDepartmentView.
                    List<OrganizationMemberInfo> memberInfos = isMultipleCompany() && map != null ? map.get(companyInfoList.get(i)) : null;
                    if (memberInfos != null && !memberInfos.isEmpty() && memberInfos.get(0) != null) {
                        updateDepartmentInfo(pagerView.findViewById(R.id.layout_department_Info), memberInfos.get(0), companyInfoList.get(i));
                    }
                    pagerView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
                    updateStaffUI(pagerView);
                }
            }
        } else {
            // With no company groups at all, there is one page without the enterprise row, the
            // department block or their dividers. getViewCount then counts no department rows.
            ViewGroup pagerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_module_view_user_detail_info_fragment, null);
            ListItemTextView enterpriseName = pagerView.findViewById(R.id.liv_enterprise_name);

            if (isOpenWaterMark) {
                pagerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                LinearLayout layoutDetailInfo = pagerView.findViewById(R.id.layout_user_detail_info);
                layoutDetailInfo.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                enterpriseName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            enterpriseName.setVisibility(View.GONE);
            viewContainer.add(pagerView);
            pagerView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            pagerView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
            pagerView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
            updateStaffUI(pagerView);
        }

        multipleDetailInfoPager.setVisibility(View.VISIBLE);
        // Setting the adapter again after the pages change makes the pager instantiate the new
        // views from viewContainer.
        multipleDetailInfoPager.setAdapter(mPagerAdapter);
        multipleDetailInfoPager.addOnPageChangeListener(new PageChangeListener());
        multipleDetailInfoPager.setCurrentItem(0, false);
        // Runs last, because getViewCount reads the pages just built.
        resizeViewPager();
    }

    /**
     * Despite its name, pagerView here is the department block; R.id.detail resolves to the row
     * added by initDepartmentView. The label is chosen from the member's path. A null or empty
     * path shows the company name. A single entry whose id equals the company id shows its name;
     * any other single-entry path shows an empty label.
     */
    private void updateDepartmentInfo(View pagerView, OrganizationMemberInfo memberInfo, CompanyInfo info) {
        TextView textView = pagerView.findViewById(R.id.detail);
        List<OrganizationPathInfo> list = memberInfo.getPath();
        if (list != null && list.size() > 0) {
            String detail = "";
            if (list.size() == 1 && list.get(0).getId().equals(info.getId())) {
                detail = list.get(list.size() - 1).getName();
            } else if (list.size() > 1) {
                // When the second path entry is a normal company, a two-entry path shows
                // "first-second". Longer paths look that company up locally: for an independent
                // one they show the last two names, otherwise "second-last". For example, [Group,
                // SubCo, Dept, Team] gives "Dept-Team" if SubCo is independent and "SubCo-Team" if
                // not.
                if (list.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                    if (list.size() == 2) {
                        detail = list.get(0).getName() + "-" + list.get(1).getName();
                    } else {
                        CompanyInfo info1 = CompanyManager.getInstance().getCompanyInfoFromDb(memberInfo.getPath().get(1).getId());//根据ID获取下一机构信息,判断是否是独立子公司
                        if (info1 != null && info1.getCompanyType() == CompanyType.INDEPENDENT) {
                            detail = list.get(memberInfo.getPath().size() - 2).getName() + "-" + list.get(memberInfo.getPath().size() - 1).getName();
                        } else {
                            detail = list.get(1).getName() + "-" + list.get(memberInfo.getPath().size() - 1).getName();
                        }
                    }
                } else {
                    // When the second entry is not a normal company, paths with three or more
                    // entries show the last two names, and two-entry paths show only the last.
                    if (list.size() > 2) {
                        detail = list.get(list.size() - 2).getName() + "-" + list.get(list.size() - 1).getName();
                    } else {
                        detail = list.get(list.size() - 1).getName();
                    }
                }
            }
            textView.setText(detail);
        } else {
            if (info != null) {
                textView.setText(info.getName());
            }
        }
    }

    private void updateStaffUI(View pagerView) {
        // Reassigned for each page, so after a multi-company build it refers to the last page's
        // name row.
        mulName = pagerView.findViewById(R.id.liv_name);
        ListItemTextView cellPhone = pagerView.findViewById(R.id.liv_cellphone);
        ListItemTextView phone = pagerView.findViewById(R.id.liv_phone);
        ListItemTextView email = pagerView.findViewById(R.id.liv_email);
        ListItemTextView post = pagerView.findViewById(R.id.liv_post);
        ListItemTextView gw = pagerView.findViewById(R.id.liv_staff_station);
        if (isOpenWaterMark) {
            mulName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            cellPhone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            phone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            email.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            post.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            gw.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        mulName.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        mulName.setDetail(name);
        // checkPrivacy is triggered only when the staff member has a mobile number and the
        // CONFIG_PRIVACY feature is off.
        if (!TextUtils.isEmpty(staffInfo.getMobile()) && !FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY)) {
            AppSession.getInstance().checkPrivacy();
        }

        // Mobile and landline are shown, and made actionable, only when AccessChecker allows it
        // for the executive flag and friendship. Otherwise they are blanked and get no click
        // action. The friendship is available here because pages are built only after the
        // relationship callback has run.
        if (!AccessChecker.canAccessByFlag(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
            cellPhone.setDetail("");
        } else {
            cellPhone.setDetail(staffInfo.getMobile());
            initCellPhoneAction(cellPhone);
        }
        if (!AccessChecker.canAccessByFlag(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
            phone.setDetail("");
        } else {
            phone.setDetail(staffInfo.getTel());
            initCellPhoneAction(phone);
        }
        // Executives never show an email address.
        email.setDetail(!staffInfo.isExecutive() ? staffInfo.getEmail() : "");
        // The email listener is attached only for a non-executive whose address has non-whitespace content.
        if (!staffInfo.isExecutive() && !TextUtils.isEmpty(staffInfo.getEmail()) && !TextUtils.isEmpty(staffInfo.getEmail().trim())) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option order fixes the indexes: 0 copies the row's displayed text to the
                    // clipboard, and 1 sends a mailto intent. The intent is started only when
                    // Utils.checkIntent accepts it; otherwise a not-found toast is shown.
                    if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                        ArrayList<String> itemList = new ArrayList<>();
                        itemList.add(getString(R.string.rce_user_copy));
                        itemList.add(getString(R.string.rce_user_send_email));
                        final String[] items = itemList.toArray(new String[]{});
                        OptionsPopupDialog.newInstance(StaffDetailFragment.this.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) StaffDetailFragment.this.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData textCd = ClipData.newPlainText(null, email.getDetail());
                                    clipboard.setPrimaryClip(textCd);
                                    Toast.makeText(StaffDetailFragment.this.getContext(), getString(R.string.rce_user_copy_success), Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    Intent data = new Intent(Intent.ACTION_SENDTO);
                                    data.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                                    if (Utils.checkIntent(getActivity(), data)) {
                                        startActivity(data);
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                                .show();

                    }
                }
            });
        }
        post.setDetail(staffInfo.getDuty());
        // With the org-structure feature off, the department and post rows and their dividers are
        // hidden. That also drops them from getViewCount's total.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            pagerView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            pagerView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
            pagerView.findViewById(R.id.liv_post).setVisibility(View.GONE);
            pagerView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
        }
        gw.setDetail(staffInfo.getGw());
        // A "gw" key in the extra JSON overrides the station value taken from the staff record.
        JSONObject jsonObject = JSON.parseObject(staffInfo.getExtra());
        if (jsonObject != null && jsonObject.containsKey("gw")) {
            gw.setDetail(jsonObject.getString("gw"));
        }
        ListItemTextView staffNo = pagerView.findViewById(R.id.liv_staff_number);
        View view = pagerView.findViewById(R.id.view_divider_staff_number);
        // The staff-number row is forced visible on every page and shows the user id.
        String staffNumber = staffInfo.getUserId();
        staffNo.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        staffNo.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        staffNo.setDetail(staffNumber);

        updateManagerInfo(staffInfo.getSupervisorId(), pagerView);
        // Reassigned per page; every page receives its own copy of all plurality entries.
        pluralityLayout = pagerView.findViewById(R.id.line_plurality);
        addPluralityView(pluralityLayout, staffInfo.getNewStaffPluralities());
    }

    private void updateUI() {
        // Called once by each async callback; the first call only lowers the count, and the second
        // reaches zero and builds the pages.
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0) {
            updateCompanyDetail();
        }
    }

    private void updateUiWithFriendRelation() {
        // This local flag decides whether the options menu may show. It stays false only when the
        // page was opened from a friend-request list for a non-friend, or when opened from search
        // selection.
        boolean isFriend = false;
        boolean isSelf = userId.equals(myStaffInfo.getUserId());
        // Opened from a friend-request list for a non-friend: the viewer's own profile hides the
        // friend button, and anyone else gets the request view, passing whether the status is
        // INVITED.
        if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
            if (isSelf) {
                btFriend.setVisibility(View.GONE);
            } else {
                initFriendRequestView(getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
            }
        } else {
            isFriend = true;
            if (isSelf) {
                llChatButton.setVisibility(View.GONE);
            } else if (getFriendRelationship().isFriend()) {
                llChatButton.setVisibility(View.VISIBLE);
            } else {
                if (UserType.STAFF.equals(staffInfo.getUserType())) {
                    llChatButton.setVisibility(View.VISIBLE);
                } else {
                    initFriendRequestView(getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
                }
            }
        }
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            isFriend = false;
        }
        if (optionShowObserver != null) {
            // Shows options only when allowed and at least one of mobile or staff number is
            // non-empty. Because && binds tighter than ||, the expression equals isFriend &&
            // !(mobile empty && staffNo empty).
            optionShowObserver.showOption((TextUtils.isEmpty(staffInfo.getMobile()) && TextUtils.isEmpty(staffInfo.getStaffNo()) || !isFriend) ? false : true);
        }
    }

    public void addPluralityView(ViewGroup root, List<NewStaffPlurality> list) {
        // A null list adds nothing; an empty list also adds nothing.
        if (list == null) return;
        for (NewStaffPlurality newStaffPlurality : list) {
            root.addView(pluralityView(newStaffPlurality));
        }
    }

    /**
     * Null checks let this run before onCreateView or after the view is gone.
     */
    public void hideView() {
        if (llChatButton != null) {
            llChatButton.setVisibility(View.GONE);
        }
        if (detailView != null) {
            detailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so staff-update events reach onEventMainThread
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and then attached to the inherited container. This must happen
        // before showAlbumLayout and initCompanyDetailInfo, which both look up views inside
        // detailView.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_module_fragment_company_info_detail, null);
        detailInfoLayout.addView(detailView);
        showAlbumLayout();
        initCompanyDetailInfo(staffInfo);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates only the name row referenced by mulName, which is the last page built. It also
     * updates the inherited name field, so a later rebuild shows the new name on every page.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        if (mulName != null) {
            mulName.setDetail(staffInfo.getName());
        }
        this.name = staffInfo.getName();
    }

    /**
     * Builds one plurality entry with department and post rows. The arrow appears only when there
     * is an organization name, but the click always opens that plurality's organization member
     * list.
     */
    public View pluralityView(NewStaffPlurality newStaffPlurality) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rce_module_view_user_detail_info_plurality_fragment, null);
        ListItemTextView liv_staff_plurality_department = view.findViewById(R.id.liv_staff_plurality_department);
        ListItemTextView liv_staff_plurality_post = view.findViewById(R.id.liv_staff_plurality_post);
        if (!TextUtils.isEmpty(newStaffPlurality.getOrgName())) {
            liv_staff_plurality_department.setArrowVisibility(View.VISIBLE);
        }
        liv_staff_plurality_department.setDetail(newStaffPlurality.getOrgName());
        liv_staff_plurality_post.setDetail(newStaffPlurality.getPostName());
        liv_staff_plurality_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizationMemberActivity.start(getActivity(), newStaffPlurality.getOrgId(), true);
            }
        });
        return view;
    }

    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // When the friend info is for the profile being shown, a visitor viewer copies the
        // friend's telephone into the staff mobile. The friend-request content and button are then
        // hidden. The chat button is shown whether or not the id matches.
        if (userId.equals(friendInfo.getId())) {
            if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                staffInfo.setMobile(friendInfo.getTel());
            }
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
        }
        llChatButton.setVisibility(View.VISIBLE);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps tabs and pager height in step with the shown page, using the same height formula
         * as resizeViewPager but with the selected page's row count.
         */
        @Override
        public void onPageSelected(int i) {
            setSelectedTabCrumbView(i);
            tabCrumbView.scrollToChildByPosition(i);
            //按当前页的条目数计算viewpager高度
            float viewPagerHeightBase = getViewCount(i) * getResources().getDimension(R.dimen.rce_dimen_size_48);
            //分割线数量向上取为偶数
            int ceilDividerOffset = getViewCount(i) % 2 != 0 ? getViewCount(i) + 1 : getViewCount(i);
            float dividerHeight = ceilDividerOffset * getResources().getDimension(R.dimen.rce_dimen_size_0_5);
            multipleDetailInfoPager.setCurrentPositionHeight((int) (viewPagerHeightBase + dividerHeight));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
