/*
 * Searches only among the staff currently checked in PickManager and shows each match as a row
 * with a remove button. search passes the checked ids and the keyword to StaffManager and keeps
 * the returned list in results. Pressing a row's remove button unchecks that staff in PickManager
 * and tells the SearchManager to drop the matching result. The module does no paging and reports
 * no category name or search word.
 */
package cn.rongcloud.picker.search;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.PickedStaffListAdapter;
import cn.rongcloud.picker.viewHolder.PickedStaffItemViewHolder;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.modules.SimpleSearchModule;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 已选中人员搜索模块
 */
public class PickedRemoveStaffSearchModule extends SimpleSearchModule<SearchStaffInfo>
    implements PickedStaffListAdapter.OnRemoveStaffButtonClickListener {

  /**
   * Latest list returned by search, used to find the entry for a removed staff id; null until the
   * first search answers.
   */
  private List<SearchStaffInfo> results;

  @Override
  public int getItemCount(List<SearchStaffInfo> searchResults) {
    return searchResults == null ? 0 : searchResults.size();
  }

  @Override
  public int getTotalSearchResultCount(List<SearchStaffInfo> searchResults) {
    return searchResults.size();
  }

  @Override
  public int getItemViewType(SearchStaffInfo searchStaffInfo, int position) {
    return R.layout.rce_contactx_check_list_item;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List<SearchStaffInfo> data) {
    // The holder receives this module as its remove-button listener.
    return new PickedStaffItemViewHolder(view, this);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo info, boolean isDark) {
    PickedStaffItemViewHolder pickedStaffItemViewHolder = (PickedStaffItemViewHolder) holder;
    // The holder's update takes a StaffInfo, so the displayed fields are copied into a fresh one.
    StaffInfo tmp = new StaffInfo();
    tmp.setName(info.getName());
    tmp.setId(info.getId());
    tmp.setPortraitUrl(info.getPortraitUrl());
    tmp.setDepartmentName(info.getDepartName());
    pickedStaffItemViewHolder.update(tmp);
  }

  @Override
  public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {

  }

  @Override
  public void search(String text) {
    // The checked ids are copied into a list at search time, so checks changed later do not affect
    // this request.
    Set<String> stringSet = PickManager.getInstance().getCheckedStaffIds();
    List<String> allKeys = new ArrayList<>(stringSet);

    StaffManager.getInstance()
        .searchStaffByIdList(text, allKeys, new SimpleResultCallback<List<SearchStaffInfo>>() {
          @Override
          public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
             // Stored before reporting, so remove clicks on the shown rows can find their entries.
             results = result;

            searchManager.onModuleSearchComplete(PickedRemoveStaffSearchModule.this, text, result);
          }
        });
  }

  @Override
  public void onRemoveStaffButtonClick(String staffId) {
    // The staff is unchecked first; then only the first result with that id is reported as
    // removed.
    PickManager.getInstance().checkStaff(staffId, false);
    for(SearchStaffInfo info: results){
      if(info.getId().equals(staffId)){
        searchManager.onSearchResultItemRemoved(this, info);
        break;
      }
    }
  }

  @Override
  public void resetOffset() {
    pageOffset = 0;
    currentPage=1;
    totalSearchResultCount = 0;
  }

  @Override
  public void changeOffset() {
  }

  @Override
  public int getPageOffset() {
    return pageOffset;
  }

  @Override
  public String getSearchWord() {
    return null;
  }

  @Override
  public String getCategoryName(Context context) {
    return null;
  }
}
