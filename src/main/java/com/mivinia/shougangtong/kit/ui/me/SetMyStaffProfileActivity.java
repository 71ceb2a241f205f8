/*
 * Shows the signed-in staff member's profile as one swipeable detail page per company they belong
 * to, with a crumb tab strip when there are two or more. initDetailLayout inflates the container
 * and, for staff users only, loads the company list asynchronously. The staff member's own company
 * is then moved to index 0, and setupPages builds one page per company, adds department rows,
 * binds the cached staff fields and rebinds each page once the server copy of the staff record
 * arrives. Pages, companies and crumb node ids share one index, so all three must keep the same
 * order. PageChangeListener keeps the tab highlight in step with the pager.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.TabCrumbView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.widget.CustomViewPagerOlder;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetMyStaffProfileActivity extends SetMyBaseProfileActivity {
    private CustomViewPagerOlder viewPager;
    private TabCrumbView tabCrumbView;
    /**
     * Page views in company order. The adapter serves these directly, and bindStaffInfo finds a
     * page's company by looking up the page's index in this list.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Replaced by the async result in initDetailLayout, and may then be null. Entry i matches page
     * i and crumb node id i.
     */
    private List<CompanyInfo> companies = new ArrayList<>();

    /**
     * Adapter over the prebuilt pageViews. Each page object is the View itself, so
     * isViewFromObject is an identity check, and instantiate and destroy only attach and detach
     * the stored view.
     */
    PagerAdapter pagerAdapter=new PagerAdapter(){
        @Override
        public int getCount()
        {
            return pageViews.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view==object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object)
        {
            container.removeView(pageViews.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        @Override
        public int getItemPosition(Object object)
        {
            // The default result keeps existing pages where they are when the data set changes.
            return super.getItemPosition(object);
        }
    };

    /**
     * Builds one crumb piece per company, the first as root. Each node id is the list index, so a
     * click maps straight to a pager page. It then highlights tab 0. The click handler uses
     * viewPager, which initDetailLayout assigns before this can run.
     */
    private void setupAvatarUpload() {
        tabCrumbView = findViewById(R.id.tab_crumb_view);
        tabCrumbView.setVisibility(View.VISIBLE);
        for (int i = 0; i < companies.size(); i++) {
            if (i == 0) {
                TabCrumbView.CrumbNode node = new TabCrumbView.CrumbNode(companies.get(i).getName(), i);
                tabCrumbView.setRootPiece(companies.get(i).getName(),node);
            }else{
                TabCrumbView.CrumbNode node = new TabCrumbView.CrumbNode(companies.get(i).getName(), i);
                tabCrumbView.addPiece(companies.get(i).getName(),node);
            }
        }

        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull Object object) {
                TabCrumbView.CrumbNode node = (TabCrumbView.CrumbNode)object;
                // false turns off the smooth scroll. The tab highlight is updated through
                // PageChangeListener.onPageSelected.
                viewPager.setCurrentItem(node.id, false);

            }
        });
        highlightTab(0);
    }

    /**
     * Finds the company whose id equals the staff member's company id and moves it to index 0,
     * keeping the others in order. Example: [A, B, C] with the staff member in C gives position 2,
     * then [C, A, B]. If nothing matches, or the match is already first, position stays 0 and the
     * list is unchanged. This must run before setupPages so that page 0 is the staff member's own
     * company.
     */
    private void logout() {
        int position = 0;
        for (int i = 0; i < companies.size(); i++) {
            if (staffInfo.getCompanyId().equals(companies.get(i).getId())) {
                position = i;
                break;
            }
        }
        if (position != 0) {
            CompanyInfo element = companies.remove(position);
            companies.add(0, element);
        }
    }

    /**
     * For each company, inflates a detail page, registers it, adds department rows, binds the
     * cached staff data and requests a fresh record for that page. With a null or empty list no
     * pages are built, and the pager is left with zero pages.
     */
    private void setupPages() {
        if (companies != null && companies.size() > 0) {
            // A single company needs no tab strip.
            if (companies.size() == 1) {
                tabCrumbView.setVisibility(View.GONE);
            } else {
                tabCrumbView.setVisibility(View.VISIBLE);
                setupAvatarUpload();
            }
            viewPager.setVisibility(View.VISIBLE);

            for (int i = 0; i < companies.size(); i++) {
                final View infoView = LayoutInflater.from(SetMyStaffProfileActivity.this).inflate(R.layout.rce_view_user_detail_info, null);
                // The page is added before binding because bindStaffInfo looks it up in pageViews
                // to choose its company.
                pageViews.add(infoView);
                List<OrganizationMemberInfo> list = OrganizationTask.getInstance().getCompanyMembers(staffInfo.getUserId(), companies.get(i));
                if (list != null && list.size() > 0) {
                    // Creates one clickable row per membership. bindStaffInfo later fills their
                    // text through bindDepartmentPath, which reads these rows by child index.
                    bindDepartments(list, infoView, i);
                }
                infoView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
                bindStaffInfo(staffInfo, infoView);
                // This runs one fetch per page, each for the current signed-in user. Each callback
                // replaces the shared staffInfo field and rebinds only the infoView it captured.
                StaffManager.getInstance().fetchStaffFromServer(RongIM.getInstance().getCurrentUserId(), new SimpleResultCallback<NewStaff>() {
                    @Override
                    public void onSuccessOnUiThread(NewStaff s) {
                        // The fields set below come from the fetched record. The remaining
                        // constructor slots are filled with empty strings or zeros.
                        staffInfo = new StaffInfo(s.getStaffId(), s.getStaffName(), s.getMail(),
                                s.getPortraitUrl(), s.getPortraitBigUrl(), s.getMobile1(), s.getTelephone1(),
                                s.getOrgId(), s.getOrgName(), s.getCompanyId(), s.getStaffTitle(),
                                "", 0, s.getOrgPath(), "", s.getState(), "", 0, "", 0,
                                "", 0, 0, 0,"","","","","",
                                "",s.getStaffId(),1);
                        staffInfo.setJobDate(dateToString(s.getJobDate(),"yyyy-MM-dd"));
                        staffInfo.setJobTitle(s.getJobTitle());
                        staffInfo.setDepartmentName(s.getOrgName());
                        staffInfo.setGw(s.getPostName());
                        try {
                            // If the entry date cannot be parsed, the age limit stays unset and
                            // the page is still rebound.
                            staffInfo.setAgeLimit(calculateTimeDifferenceByCalendar(s.getEntryDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        bindStaffInfo(staffInfo, infoView);
                    }
                });
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new PageChangeListener());
            viewPager.setCurrentItem(0, false);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Adds the company container under detailLayout and caches the crumb view and the pager before
     * any async result can use them. Only STAFF users start the company load; for any other user
     * type the pager never gets pages.
     */
    @Override
    protected void initDetailLayout() {
        super.initDetailLayout();

        View companyInfoView = LayoutInflater.from(this).inflate(R.layout.rce_fragment_company_info, null);
        detailLayout.addView(companyInfoView);
        detailLayout.setVisibility(View.VISIBLE);
        tabCrumbView = companyInfoView.findViewById(R.id.tab_crumb_view);
        viewPager = companyInfoView.findViewById(R.id.multipleDetailInfo);
        findViewById(R.id.liv_nickname).setVisibility(View.GONE);

        if (staffInfo.getUserType() == UserType.STAFF) {
            CompanyManager.getInstance().getStaffCompaniesAsync(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CompanyInfo> result) {
                    // The result replaces the list object. Both hasMultipleCompanies and
                    // setupPages accept null.
                    companies = result;
                    if (hasMultipleCompanies(result)) {
                        // Reordering is skipped for zero or one company because there is nothing
                        // to move.
                        logout();
                    }
                    setupPages();
                }
            });
        }
    }

    /**
     * Returns false for a null list or a list with zero or one element, and true for two or more.
     */
    private boolean hasMultipleCompanies(List<CompanyInfo> result) {
        if (result == null || result.size() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds one 48dp-high row per organization membership to the page's department layout. Each row
     * opens the member list of the last node in that membership's path, which is the deepest
     * organization. When the path is null or empty, the row passes a null id.
     */
    private void bindDepartments(List<OrganizationMemberInfo> list, View infoView, final int position) {

        List<String> temList = new ArrayList<>();
        LinearLayout departmentLayout = infoView.findViewById(R.id.layout_department_Info);
        for (int i = 0; i < list.size(); i++) {
            View itemView = SetMyStaffProfileActivity.this.getLayoutInflater().inflate(R.layout.rce_text_muti_company_list_item, null);
            departmentLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.rce_dimen_size_48)));
            // The last row's divider is hidden only when a duty value exists.
            if (i == list.size() - 1 && !TextUtils.isEmpty(staffInfo.getDuty())) itemView.findViewById(R.id.divider).setVisibility(View.GONE);

            String teampid = null;
            List<OrganizationPathInfo> pathInfo = list.get(i).getPath();
            if (pathInfo!=null&&pathInfo.size()>0){
                teampid = pathInfo.get(pathInfo.size()-1).getId();
            }
            final String organizationId = teampid;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrganizationMemberActivity.start(SetMyStaffProfileActivity.this, organizationId, true);
                }
            });
        }
    }

    /**
     * Called once with cached data and again after each fetch. It takes the page's index in
     * pageViews (0 if the page is not found) to pick its company, fills the department row text,
     * then lets values from the JSON extra override the plain staff fields.
     */
    @Override
    protected void bindStaffInfo(final StaffInfo staffInfo, View infoView) {
        super.bindStaffInfo(staffInfo, infoView);
        if (staffInfo != null) {
            int position = 0;
            for (int i = 0; i < pageViews.size(); i++) {
                if (pageViews.get(i).equals(infoView)) {
                    position = i;
                    break;
                }
            }
            // Needs companies to hold an entry at this index. Pages and companies are built in the
            // same loop, so their indexes match.
            bindDepartmentPath(companies.get(position).getId(), infoView, position);

            // Each override below is skipped when the parse result is null.
            JSONObject jsonStaffInfo = JSON.parseObject(staffInfo.getExtra());
            ListItemTextView livStaffStation = infoView.findViewById(R.id.liv_staff_station);
            // A gw value in the JSON extra, when present, replaces this one.
            livStaffStation.setDetail(staffInfo.getGw());
            if (jsonStaffInfo != null) {
                if (jsonStaffInfo.containsKey("gw")) livStaffStation.setDetail(jsonStaffInfo.getString("gw"));
            }
            ListItemTextView livStaffTitleGrade = infoView.findViewById(R.id.liv_staff_title_grade);
            if (jsonStaffInfo != null) {
                if (jsonStaffInfo.containsKey("zc")) livStaffTitleGrade.setDetail(jsonStaffInfo.getString("zc"));
            }
            ListItemTextView livStaffEntrance = infoView.findViewById(R.id.liv_staff_entrance);
            if (jsonStaffInfo != null) {
                // Counts calendar months between the entry month and now, ignoring days. Example:
                // entry month index 10 and current month index 0, three years later, gives 3*12 +
                // (0-10) = 26 months. 26 shows a 2-year part and a 2-month part. 24 shows the year
                // part followed by the fixed text used when the remainder is 0. 5 has no year part
                // and shows only the months.
                if (jsonStaffInfo.containsKey("rcrq")) {
                    String str = jsonStaffInfo.getString("rcrq");
                    if (!TextUtils.isEmpty(str)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = format.parse(str);
                            Calendar beginTime = Calendar.getInstance();
                            beginTime.setTime(date);
                            Calendar endTime = Calendar.getInstance();
                            int months = (endTime.get(Calendar.YEAR) - beginTime.get(Calendar.YEAR)) * 12 +
                                    (endTime.get(Calendar.MONTH) - beginTime.get(Calendar.MONTH));
                            livStaffEntrance.setDetail((months / 12 == 0 ? "" : months / 12 + "年") +
                                    (months % 12 == 0 ? "一个月" : months % 12 + "个月"));
                        } catch (ParseException e) {
                            // An unparsable date is only logged, and the row keeps its earlier
                            // text.
                            Log.e(SetMyStaffProfileActivity.class.getSimpleName(), e.toString());
                        }
                    }
                }
            }
            final ListItemTextView livStaffNumber = infoView.findViewById(R.id.liv_staff_number);
            View viewStaffNumber = infoView.findViewById(R.id.view_divider_staff_number);
            // The staff number shown is the user id. The row and its divider are shown or hidden
            // together.
            final String staffNumber = staffInfo.getUserId();
            if (!TextUtils.isEmpty(staffNumber)) {
                livStaffNumber.setVisibility(View.VISIBLE);
                viewStaffNumber.setVisibility(View.VISIBLE);
                livStaffNumber.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                livStaffNumber.setDetail(staffNumber);
            } else {
                livStaffNumber.setVisibility(View.GONE);
                viewStaffNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the company from the database and its memberships, then writes a label into each
     * existing department row, pairing membership index with child index. bindDepartments must
     * therefore have added at least as many rows. When infoView is null, the activity's own layout
     * is searched instead.
     */
    private void bindDepartmentPath(String companyId, View infoView, int i) {
        CompanyInfo companyInfo = CompanyManager.getInstance().getCompanyInfoFromDb(companyId);
        List<OrganizationMemberInfo> list = OrganizationTask.getInstance().getCompanyMembers(staffInfo.getUserId(), companyInfo);
        if (list != null && list.size() > 0) {
            int count = list.size();
            LinearLayout departmentLayout;
            if (infoView != null) {
                departmentLayout = infoView.findViewById(R.id.layout_department_Info);
            } else {
                departmentLayout = findViewById(R.id.layout_department_Info);
            }
            for (int index = 0; index < count; index++) {
                View itemView = departmentLayout.getChildAt(index);
                TextView detail = itemView.findViewById(R.id.detail);

                OrganizationMemberInfo info = list.get(index);
                List<OrganizationPathInfo> path = info.getPath();
                if (list != null && path != null && path.size() > 0) {
                    String text = "";
                    // A one-node path equal to this page's company shows that node's name. A
                    // one-node path that does not match leaves the text empty.
                    if (path.size() == 1 && path.get(0).getId().equals(companies.get(i).getId())) {
                        text = path.get(path.size()-1).getName();
                    } else if (path.size() > 1) {
                        // When the second node is a normal company, two nodes give "first-second".
                        // For deeper paths, that company is looked up: if it is independent, the
                        // label is the last two nodes; otherwise it is the second node and the
                        // last. Example: path [G, S, D, T] gives "D-T" when S is independent, and
                        // "S-T" otherwise.
                        if (path.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                            if (path.size() == 2) {
                                //两级部门
                                text = path.get(0).getName() + "-" + path.get(1).getName();
                            } else {
                                //多级部门
                                CompanyInfo company = CompanyManager.getInstance().getCompanyInfoFromDb(info.getPath().get(1).getId());
                                if (company != null && company.getCompanyType() == CompanyType.INDEPENDENT) {
                                    text = path.get(info.getPath().size() - 2).getName() + "-" + path.get(info.getPath().size() - 1).getName();
                                } else {
                                    text = path.get(1).getName() + "-" + path.get(info.getPath().size() - 1).getName();
                                }
                            }
                        } else {
                            // For other types, the label is the last two nodes joined by "-", or
                            // only the last node when the path has two nodes.
                            if (path.size() > 2) {
                                text = path.get(path.size() - 2).getName() + "-" + path.get(path.size() - 1).getName();
                            } else {
                                text = path.get(path.size() - 1).getName();
                            }
                        }
                    }
                    detail.setText(text);
                } else {
                    // A membership with a null or empty path shows the page's company name.
                    if (companies.get(i) != null) detail.setText(companies.get(i).getName());
                }
            }
        }


    }

    /**
     * Styles crumb piece i as selected (primary-colored child 0, normal text color, fake bold) and
     * every other piece as unselected. It relies on each piece being a ViewGroup with a TextView
     * at child 1, and on one piece existing per company.
     */
    private void highlightTab(int i) {
        for (int j = 0; j < companies.size(); j++) {
            ViewGroup node = (ViewGroup) tabCrumbView.getPieceView(j);
            View view1 = node.getChildAt(0);
            TextView view2 = (TextView) node.getChildAt(1);
            TextPaint tp = view2.getPaint();
            if (j == i) {
                view1.setBackgroundColor(getResources().getColor(R.color.color_primary));
                view2.setTextColor(getResources().getColor(R.color.color_normal_text));
                tp.setFakeBoldText(true);
            } else {
                view1.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                view2.setTextColor(getResources().getColor(R.color.color_gray_text));
                tp.setFakeBoldText(false);
            }
        }
    }
    /**
     * Keeps the crumb strip in step with swipes by highlighting the selected piece and scrolling
     * it into view.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            highlightTab(index);
            tabCrumbView.scrollToChildByPosition(index);
        }
    }
}
