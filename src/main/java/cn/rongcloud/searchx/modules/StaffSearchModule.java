/*
 * Searches staff by keyword and shows each person with a portrait, a highlighted name and an
 * organization path. search first makes sure the file-transfer robot's user info is in the local
 * database, fetching and saving it when absent. It then queries the server page by page with
 * currentPage and maxNumber. Server rows become SearchStaffInfo, and the robot is appended from
 * the local database when it matches the keyword, so it can appear even when the server returns
 * nothing. Results go to searchManager. A click goes to the listener when one is set, and
 * otherwise opens the robot or user detail screen.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.RobotDetailActivity;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.ModuleSearchResultFragment;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.internal.SearchStaff;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffSearchModule extends SimpleSearchModule<SearchStaffInfo> {

    private static final String TAG = "StaffSearchModule";

    private Map<String, String> pathMap = new HashMap<>();
    /**
     * Robot id read from the feature config when the instance is created. It is used to find the
     * robot in local results, to pick its icon and to route its clicks.
     */
    protected String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
    private UserBasicInfo robotUserInfoFromDb;
    private Context mContext;
    /**
     * StaffViewHolder.update sets this to the most recently bound item, so it follows binding
     * order rather than any selection.
     */
    protected SearchStaffInfo searchStaffInfo;

    /**
     * Advances the local database offset by one page; the server side pages through currentPage
     * instead.
     */
    @Override
    public void changeOffset() {
        pageOffset += pageSize;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_friend_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getResources().getString(R.string.rce_search);
    }

    /**
     * Adds one row for the footer: null gives 0 and an empty list gives 1.
     */
    @Override
    public int getItemCount(List<SearchStaffInfo> list) {
        return list == null ? 0 : list.size() + 1;
    }

    /**
     * Returns layout ids: position 1 maps to the footer, and every other position maps to the
     * staff row.
     */
    @Override
    public int getItemViewType(SearchStaffInfo item, int position) {
        int type = R.layout.rce_searchx_fragment_staff_result_item;
        if (position == 0) {
            type = R.layout.rce_searchx_fragment_staff_result_item;
        } else if (position == 1) {
            type = R.layout.rce_searchx_item_footview;
        }
        return type;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    /**
     * Places this module above PositionSearchModule, which returns 900.
     */
    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    /**
     * Ignores the list and returns the total kept from the last reply, including the robot
     * adjustment.
     */
    @Override
    public int getTotalSearchResultCount(List<SearchStaffInfo> list) {
        return totalSearchResultCount;
    }

    /**
     * Any holder that is not a footer is cast to BaseResultItemViewHolder, so subclasses may
     * supply their own row holders.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo item, boolean loadMore) {
        if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).update(loadMore);
        } else {
            ((BaseResultItemViewHolder) holder).update(item);
        }
    }

    /**
     * Returns null for layout ids other than the two that getItemViewType produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, int type, List<SearchStaffInfo> parent) {
        RecyclerView.ViewHolder holder = null;
        if (type == R.layout.rce_searchx_fragment_staff_result_item) {
            holder = new StaffViewHolder(view);
        } else if (type == R.layout.rce_searchx_item_footview) {
            holder = new FootViewHolder(view, parent);
        }
        return holder;
    }

    /**
     * Keeps the context after the base setup has stored searchManager and attachTag.
     */
    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        mContext = context;
    }

    /**
     * A set listener takes every click and the default screens are skipped. Otherwise the robot id
     * opens RobotDetailActivity and any other non-empty id opens UserDetailActivity. A null item
     * or an empty id only shows a toast saying the user id is empty.
     */
    @Override
    public void onItemClick(Context context, BackStackManager framework, SearchStaffInfo data) {
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(data);
        } else if (data != null && data.getId() != null && data.getId().equals(fileTransferRobotId)) {
            Intent intent = new Intent(context, RobotDetailActivity.class);
            intent.putExtra(Const.USER_ID, fileTransferRobotId);
            context.startActivity(intent);
        } else {
            if (data != null && !TextUtils.isEmpty(data.getId())) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra(Const.USER_ID, data.getId());
                context.startActivity(intent);
            } else {
                ToastUtils2.show("用户ID为空");
            }
        }
    }

    /**
     * Goes back to the first server page and the first local offset, and clears the total.
     */
    @Override
    public void resetOffset() {
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    /**
     * The robot lookup runs before every search. When the robot is not in the local database, the
     * search waits for fetchAndSaveUserInfo and then goes ahead whether that call succeeds or
     * fails.
     */
    @Override
    public void search(final String keyword) {
        robotUserInfoFromDb =
                StaffManager.getInstance().getRobotUserInfoFromDb(fileTransferRobotId);
        if (robotUserInfoFromDb != null) {
            doSearch(keyword);
        } else {
            StaffManager.getInstance()
                    .fetchAndSaveUserInfo(
                            fileTransferRobotId,
                            new SimpleResultCallback<UserBasicInfo>() {

                                @Override
                                public void onFailOnUiThread(RceErrorCode code) {
                                    doSearch(keyword);
                                }

                                @Override
                                public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                    robotUserInfoFromDb = userBasicInfo;
                                    doSearch(keyword);
                                }
                            });
        }
    }

    /**
     * Stores the keyword for getSearchWord before the request starts, so it is already set while
     * the reply is pending.
     */
    private void doSearch(String keyword) {
        searchKeyWord = keyword;
        getData(searchKeyWord);
    }

    /**
     * Requests page currentPage with maxNumber rows; the local robot lookup uses pageSize and
     * pageOffset instead.
     */
    private void getData(final String keyword) {
        StaffManager.getInstance()
                .fetchMoreStaffSearch(
                        keyword,
                        currentPage,
                        maxNumber,
                        new SimpleResultCallback<SearchStaffBean>() {

                            @Override
                            public void onFailOnUiThread(RceErrorCode code) {
                                // On failure, completion is reported for the whole search through
                                // onAllModuleSearchComplete, not as a result of this module.
                                super.onFailOnUiThread(code);
                                searchManager.onAllModuleSearchComplete(keyword);
                            }

                            @Override
                            public void onSuccessOnUiThread(SearchStaffBean byStaffTileBen) {
                                // A null reply reports null for this module and leaves the total
                                // unchanged.
                                if (byStaffTileBen == null) {
                                    searchManager.onModuleSearchComplete(
                                            StaffSearchModule.this, keyword, null);
                                    return;
                                }

                                // The total is stored before the empty check, and the branch below
                                // replaces it when the records are empty.
                                totalSearchResultCount =
                                        byStaffTileBen.getTotal();

                                if (byStaffTileBen.getRecords() == null
                                        || byStaffTileBen.getRecords().size() == 0) {
                                    // 请求不到搜索内容时，需要从数据库中搜索filetransferAssistant
                                    List<SearchStaffInfo> recordFromDb =
                                            StaffManager.getInstance()
                                                    .searchStaffPagedFromDb(
                                                            keyword,
                                                            fileTransferRobotId,
                                                            pageSize,
                                                            pageOffset);
                                    // Only rows whose id equals the robot id are kept, so the
                                    // total becomes the number of robot rows found locally, 0 when
                                    // none match.
                                    List<SearchStaffInfo> list = new ArrayList<>();
                                    for (int i = 0; i < recordFromDb.size(); i++) {
                                        SearchStaffInfo staffInfo = recordFromDb.get(i);
                                        if (staffInfo
                                                .getId()
                                                .equals(fileTransferRobotId)) {
                                            list.add(staffInfo);
                                        }
                                    }
                                    totalSearchResultCount = list.size();
                                    searchManager.onModuleSearchComplete(
                                            StaffSearchModule.this, keyword, list);
                                    return;
                                }

                                List<SearchStaff> dataList = byStaffTileBen.getRecords();
                                Log.e(
                                        ModuleSearchResultFragment.class.getSimpleName(),
                                        "currentPage:"
                                                + currentPage
                                                + "---dataSize:"
                                                + dataList.size()
                                                + "---totalSearchResultCount:"
                                                + totalSearchResultCount);
                                List<SearchStaffInfo> list = new ArrayList<>();

                                // Each row gets the reply's overall total as its count; match
                                // positions and alias are not set here.
                                for (int i = 0; i < dataList.size(); i++) {
                                    SearchStaff current = dataList.get(i);
                                    SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
                                    searchStaffInfo.setId(current.getStaffId());
                                    searchStaffInfo.setName(current.getStaffName());
                                    searchStaffInfo.setCount(byStaffTileBen.getTotal());
                                    searchStaffInfo.setOrgNamePath(current.getOrgNamePath());
                                    searchStaffInfo.setPortraitUrl(current.getPortraitUrl());
                                    list.add(searchStaffInfo);
                                }
                                // Looks up the robot in the local database with the same keyword,
                                // so it can be appended after the server rows.
                                List<SearchStaffInfo> need =
                                        StaffManager.getInstance()
                                                .searchStaffPagedFromDb(
                                                        keyword,
                                                        fileTransferRobotId,
                                                        pageSize,
                                                        pageOffset);
                                // Stops at the first robot row, so at most one robot is appended
                                // per page.
                                for (int i = 0; i < need.size(); i++) {
                                    SearchStaffInfo searchStaffInfo = need.get(i);
                                    if (searchStaffInfo.getId().equals(fileTransferRobotId)) {
                                        list.add(searchStaffInfo);
                                        break;
                                    }
                                }

                                // Counts the appended robot into the total. With a server total of
                                // 120, 50 server rows and the robot appended, the list has 51 rows
                                // and the total becomes 121. Without the robot it stays 120.
                                totalSearchResultCount += (list.size() - dataList.size());

                                // currentAmount is current times maxNumber plus the rows on this
                                // page. Page 1 with maxNumber 50 and 51 rows gives 1*50+51 = 101,
                                // and currentPage moves on by one.
                                setCurrentPage(
                                        byStaffTileBen.getCurrent() * maxNumber + list.size(),
                                        byStaffTileBen.getCurrent());
                                searchManager.onModuleSearchComplete(
                                        StaffSearchModule.this, keyword, list);
                            }
                        });
    }

    /** 是否需要去色 */
    protected boolean isHalfGrey() {
        return false;
    }

    /**
     * Row for one staff member; it checks isHalfGrey on every bind, so subclasses can grey out
     * rows.
     */
    private class StaffViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {
        private String id;

        public StaffViewHolder(View itemView) {
            super(itemView, true);
        }

        @Override
        public void update(SearchStaffInfo searchStaffInfo) {
            // Records this item on the module field first, on every bind.
            StaffSearchModule.this.searchStaffInfo = searchStaffInfo;
            id = searchStaffInfo.getId();

            // A portrait URL takes precedence. Without one, the robot gets its own drawable and
            // anyone else gets an avatar built from id and name, with the default portrait
            // drawable passed along.
            if (!TextUtils.isEmpty(searchStaffInfo.getPortraitUrl())) {
                portrait.setAvatar(
                        searchStaffInfo.getPortraitUrl(),
                        searchStaffInfo.getName(),
                        searchStaffInfo.getId(),
                        R.drawable.rce_default_portrait);
            } else {
                if (fileTransferRobotId != null
                        && fileTransferRobotId.equals(searchStaffInfo.getId())) {
                    portrait.setImageResource(R.drawable.common_file_robot);
                } else {
                    portrait.setAvatar(
                            searchStaffInfo.getId(),
                            searchStaffInfo.getName(),
                            R.drawable.rce_default_portrait);
                }
            }

            int matchStart = -1;
            int matchEnd = -1;
            String item = "";

            // An alias that has a match is shown alone with its own match range. Otherwise the
            // name is shown, prefixed by the alias in parentheses when an alias exists, and the
            // name's match range is shifted past that prefix.
            if (!TextUtils.isEmpty(searchStaffInfo.getAlias())
                    && searchStaffInfo.getAliasMatchStart() >= 0) {
                matchStart = searchStaffInfo.getAliasMatchStart();
                matchEnd = searchStaffInfo.getAliasMatchEnd();
                item = searchStaffInfo.getAlias();
            } else {
                int before = 0;
                if (!TextUtils.isEmpty(searchStaffInfo.getAlias())) {
                    item = "(" + searchStaffInfo.getAlias() + ")" + searchStaffInfo.getName();
                    // Adds two characters for the parentheses. Alias Bo and name Robert give
                    // (Bo)Robert with before 4, so a name match of 0 to 3 becomes 4 to 7.
                    before = searchStaffInfo.getAlias().length() + 2;
                } else {
                    item = searchStaffInfo.getName();
                    before = 0;
                }
                matchStart = before + searchStaffInfo.getNameMatchStart();
                matchEnd = before + searchStaffInfo.getNameMatchEnd();
            }

            title.setTextAndStyle(item, matchStart, matchEnd);
            if (id != null && !id.equals(searchStaffInfo.getId())) {
                return;
            }
            // The organization path line is hidden when empty, so a recycled row does not keep the
            // previous person's path.
            String detailText = searchStaffInfo.getOrgNamePath();
            if (TextUtils.isEmpty(detailText)) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setText(detailText);
                detail.setVisibility(View.VISIBLE);
            }

            // Greyed rows get a half-transparent portrait and title and do not take clicks. The
            // else branch restores full opacity and clickability, which a recycled row needs after
            // it has shown a greyed item.
            if (isHalfGrey()) {
                portrait.setImageAlpha(128);
                title.setAlpha(0.5f);
                itemView.setClickable(false);
                itemView.setEnabled(false);
            } else {
                portrait.setImageAlpha(255);
                title.setAlpha(1f);
                itemView.setClickable(true);
                itemView.setEnabled(true);
            }
        }
    }
}
