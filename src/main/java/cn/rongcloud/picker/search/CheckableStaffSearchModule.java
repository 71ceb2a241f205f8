/*
 * Supplies paged staff search results to a SearchManager as rows with a selection checkbox,
 * letting the user check or uncheck people through PickManager. search stores the keyword and asks
 * StaffManager for one page using the inherited currentPage and maxNumber. The callback turns each
 * returned record into a SearchStaffInfo and hands the list to onModuleSearchComplete; it hands
 * over null when nothing came back or the call failed. Each bound row reads its check status from
 * PickManager, and a click sends the row's staff id back to PickManager with the direction chosen
 * by isToCheck. Department paths looked up for rows are shared across all rows through pathMap.
 */
package cn.rongcloud.picker.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.OrganizationHelper;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.RobotDetailActivity;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.modules.StaffSearchModule;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.internal.SearchStaff;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可勾选的人员搜索模块
 */
public class CheckableStaffSearchModule extends StaffSearchModule {

  private static final String TAG = "CheckableStaffSearchModule";
  private Context context;
  protected SearchManager searchManager;
  private PickManager pickManager;
  /**
   * Department path strings keyed by staff id, filled by the asynchronous lookup in updateDetail
   * and read first on later binds, so rebinding the same person reuses the path instead of
   * requesting it again.
   */
  private Map<String, String> pathMap = new HashMap<>();

  private void setList(List<String> checkedStaffIds, List<SearchStaffInfo> uncheckedResult,
      List<SearchStaffInfo> orderedResult) {
    for (SearchStaffInfo staffInfo : uncheckedResult) {
      boolean isChecked = false;
      for (String checkedStaffId : checkedStaffIds) {
        if (checkedStaffId.equals(staffInfo.getId())) {
          isChecked = true;
        }
      }
      if (!isChecked) {
        orderedResult.add(staffInfo);
      }
    }
  }

  /**
   * Requests the page given by currentPage with up to maxNumber entries; every outcome ends in
   * exactly one onModuleSearchComplete call for this module and keyword.
   */
  private void getData(String text) {
    StaffManager.getInstance()
        .fetchMoreStaffSearch(text, currentPage, maxNumber,
            new SimpleResultCallback<SearchStaffBean>() {
              @Override
              public void onSuccessOnUiThread(SearchStaffBean result) {
                // A null response and an empty record list are both reported as null, so the
                // manager sees them the same as a search with no matches.
                if (result == null) {
                  searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, text, null);
                  return;
                }
                if (result.getRecords() == null || result.getRecords().size() == 0) {
                  searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, text, null);
                } else {
                  totalSearchResultCount = result.getTotal();
                  List<SearchStaff> searchStaffs = result.getRecords();
                  List<SearchStaffInfo> searchStaffInfos = new ArrayList<>();
                  for (int i = 0; i < searchStaffs.size(); i++) {
                    SearchStaff searchStaff = searchStaffs.get(i);
                    SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
                    searchStaffInfo.setId(searchStaff.getStaffId());
                    searchStaffInfo.setName(searchStaff.getStaffName());
                    // Every item carries the overall match total, not the size of this page.
                    searchStaffInfo.setCount(result.getTotal());
                    searchStaffInfo.setPortraitUrl(searchStaff.getPortraitUrl());
                    searchStaffInfo.setOrgNamePath(searchStaff.getOrgNamePath());  //搜索人员结果增加部门路径
                    searchStaffInfos.add(searchStaffInfo);
                  }
                  // The first argument is current page times page size plus the records received,
                  // e.g. page 2 with maxNumber 20 and 15 records gives 2 * 20 + 15 = 55.
                  setCurrentPage(result.getCurrent() * maxNumber + searchStaffInfos.size(),
                      result.getCurrent());
                  totalSearchResultCount = result.getTotal();
                  searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, text,
                      searchStaffInfos);
                }
              }

              @Override
              public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                // A failure ends the module's search the same way as an empty result, with null.
                searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, text, null);
              }
            });
  }

  @Override
  public void onInit(SearchManager searchManager, Context context) {
    super.onInit(searchManager, context);
    this.context = context;
    this.searchManager = searchManager;
    pickManager = PickManager.getInstance();
  }

  @Override
  public void search(String text) {
    // Kept so getSearchWord returns the keyword of the latest search.
    searchKeyWord = text;
    getData(text);
  }

  @Override
  public int getItemCount(List<SearchStaffInfo> searchResults) {
    // One slot beyond the results is reserved for the footer row; null results give zero slots and
    // therefore no footer.
    return searchResults == null ? 0 : searchResults.size() + 1;
  }

  @Override
  public int getTotalSearchResultCount(List<SearchStaffInfo> searchResults) {
    return totalSearchResultCount;
  }

  @Override
  public int getItemViewType(SearchStaffInfo searchStaffInfo, int position) {
    // Only position 1 maps to the footer layout and every other position to the checkable row,
    // e.g. with one result getItemCount is 2, position 0 is the staff row and position 1 the
    // footer.
    int type = R.layout.rce_searchx_fragment_base_checkable_result_item;
    switch (position) {
      case 0:
        break;
      case 1:
        type = R.layout.rce_searchx_item_footview;
        break;
    }
    return type;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List<SearchStaffInfo> data) {
    // A view type other than the two layouts above yields null.
    RecyclerView.ViewHolder holder = null;
    if (viewType == R.layout.rce_searchx_fragment_base_checkable_result_item) {
      holder = new CheckableStaffItemViewHolder(view);
    } else if (viewType == R.layout.rce_searchx_item_footview) {
      holder = new FootViewHolder(view, data);  //底部holder
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo info,
      boolean isDark) {
    if (holder instanceof FootViewHolder) {
      ((FootViewHolder) holder).update(isDark);
    } else {
      // Every holder that is not a footer is treated as a checkable row.
      CheckableStaffItemViewHolder h = (CheckableStaffItemViewHolder) holder;
      h.update(info);
    }
  }

  @Override
  public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {
    // A registered listener takes over clicks completely; otherwise the file-transfer robot opens
    // its own detail screen and everyone else opens the user detail screen in select mode.
    if (onSearchResultItemClickListener != null) {
      onSearchResultItemClickListener.onResultItemClick(item);
    } else if (item.getId().equals(fileTransferRobotId)) {
      Intent intent = new Intent(context, RobotDetailActivity.class);
      intent.putExtra(Const.USER_ID, fileTransferRobotId);
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, UserDetailActivity.class);
      intent.putExtra(Const.USER_ID, item.getId());
      intent.putExtra(Const.IS_SELECT, true);
      context.startActivity(intent);
    }
  }

  /**
   * True means a click should check the person: partly checked, partly uncheckable and unchecked
   * rows. CHECKED, UN_CHECKABLE, DISABLED and any other status give false, so clicking a checked
   * row unchecks it.
   */
  protected boolean isToCheck(CheckStatus status) {
    return status == CheckStatus.PART_CHECKED
        || status == CheckStatus.PART_UNCHECKABLE
        || status == CheckStatus.UN_CHECKED;
  }

  protected class CheckableStaffItemViewHolder
      extends BaseCheckableResultItemViewHolder<SearchStaffInfo>
      implements View.OnClickListener
  {

    private ImageView rightIcon;

    /**
     * Status from the most recent update, read by onClick to choose between checking and
     * unchecking.
     */
    private CheckStatus status;

    /**
     * Id of the staff last bound here, compared in the path callback so a late answer for an
     * earlier binding does not overwrite a recycled row.
     */
    private String boundId;

    public CheckableStaffItemViewHolder(View itemView) {
      super(itemView, false);
      rightIcon = itemView.findViewById(R.id.rce_right_icon);
      setItemView(rightIcon);
      itemView.setOnClickListener(this);
    }

    private void updateCheckBox(CheckStatus status) {
      // Clickability is restored on every bind because a recycled holder may have been made
      // unclickable by an earlier status.
      itemView.setClickable(true);
      switch (status) {
        case CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
          break;
        case PART_CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_part);
          break;
        // Uncheckable rows and, through the default branch, DISABLED rows stop taking clicks.
        case UN_CHECKABLE:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
          itemView.setClickable(false);
          break;
        case PART_UNCHECKABLE:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
          break;
        case UN_CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
          break;
        default:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
          itemView.setClickable(false);
          break;
      }
    }

    @Override
    public void onClick(View view) {
      // The tag is the staff id stored by update.
      String tag = (String) view.getTag();
      pickManager.checkStaff(tag, isToCheck(status));
    }

    protected void updateDetail(final SearchStaffInfo searchStaffInfo) {
      boundId = searchStaffInfo.getId();
      // Sources in order: the cached path, the path that came with the search result, then an
      // asynchronous lookup.
      String path = pathMap.get(searchStaffInfo.getId());
      if (!TextUtils.isEmpty(path)) {
        detail.setText(path);
        detail.setVisibility(View.VISIBLE);
      } else if (!TextUtils.isEmpty(searchStaffInfo.getOrgNamePath())) {
        detail.setText(searchStaffInfo.getOrgNamePath());
        detail.setVisibility(View.VISIBLE);
      } else {
        // Clears text left from a previous binding while the lookup runs.
        detail.setText("");
        OrganizationTask.getInstance()
            .getMemberPathAsync(searchStaffInfo.getId(), OrganizationType.STAFF,
                new SimpleResultCallback<List<OrganizationPathInfo>>() {
                  @Override
                  public void onSuccessOnUiThread(List<OrganizationPathInfo> result) {
                    String pathString = OrganizationHelper.getPathString(result);
                    // An empty path is cached too, but it fails the isEmpty check above, so such a
                    // person is looked up again on the next bind.
                    pathMap.put(searchStaffInfo.getId(), pathString);
                    // Applies the result only if this holder still shows the same person.
                    if (boundId == null || boundId.equals(searchStaffInfo.getId())) {
                      if (TextUtils.isEmpty(pathString)) {
                        detail.setVisibility(View.GONE);
                      } else {
                        detail.setText(pathString);
                        detail.setVisibility(View.VISIBLE);
                      }
                    }
                  }

                  @Override
                  public void onFailOnUiThread(RceErrorCode errorCode) {
                    if (boundId == null || boundId.equals(searchStaffInfo.getId())) {
                      detail.setVisibility(View.GONE);
                    }
                  }
                });
      }
    }

    @Override
    public void update(SearchStaffInfo item) {
      if (TextUtils.isEmpty(item.getPortraitUrl())) {
        portrait.setAvatar(item.getId(), item.getName(), R.drawable.rce_default_portrait);
      } else {
        portrait.setAvatar(item.getPortraitUrl(), item.getName(), item.getId(), R.drawable.rce_default_portrait);
      }

      int start = -1;
      int end = -1;
      String text = null;
      // When the alias itself matched, only the alias is shown and its match range is highlighted.
      if (!TextUtils.isEmpty(item.getAlias()) && item.getAliasMatchStart() >= 0) {
        start = item.getAliasMatchStart();
        end = item.getAliasMatchEnd();
        text = item.getAlias();
      } else {
        // Otherwise the alias, if any, is shown in parentheses before the name, so the name match
        // range shifts by alias length plus 2. For example, alias "Bob" and name match 0 to 5 give
        // text "(Bob)" + name with highlight 5 to 10.
        int appendLen = 0;
        if (!TextUtils.isEmpty(item.getAlias())) {
          text = "(" + item.getAlias() + ")" + item.getName();
          appendLen = item.getAlias().length() + 2;
        } else {
          text = item.getName();
        }
        start = item.getNameMatchStart() + appendLen;
        end = item.getNameMatchEnd() + appendLen;
      }
      // A start of -1 means no match, so the title is shown unstyled.
      if (start > -1) {
        title.setTextAndStyle(text, start, end);
      } else {
        title.setText(text);
      }
      checkBox.setVisibility(View.VISIBLE);
      /* 设置 tag，点击时据此识别人员 */
      String staffId = item.getId();
      // The row's staff id is read back by onClick.
      itemView.setTag(staffId);
      status = PickManager.getInstance().getStaffCheckStatus(staffId);
      // With no executive ids in PickManager, a person this user cannot access gets DISABLED
      // regardless of the stored status.
      if (PickManager.getInstance().isExecutiveIdsEmpty() && !AccessChecker.canAccess(item.getId(), item.isExecutive())) {
        status = CheckStatus.DISABLED;
      }

      updateCheckBox(status);
      updateDetail(item);
      // Inaccessible people are dimmed to half opacity whatever their check status.
      if (AccessChecker.canAccess(item.getId(), item.isExecutive())) {
        portrait.setImageAlpha(255);
        title.setAlpha(1f);
      } else {
        portrait.setImageAlpha(128);
        title.setAlpha(0.5f);
      }
    }
  }

  @Override
  public void resetOffset() {
    // Returns paging to its start (page 1, offset 0) and clears the total before a new search.
    pageOffset = 0;
    currentPage = 1;
    totalSearchResultCount = 0;
  }

  @Override
  public void changeOffset() {
    // Advances the offset by one page size.
    pageOffset += pageSize;
  }

  @Override
  public String getSearchWord() {
    return searchKeyWord;
  }

}
