/*
 * Lets the user search the members of one group and hands the chosen member back to the activity
 * that started it. The group id and admin id come from the launch Intent and go into a
 * GroupMemberSearchModule, which reports clicks back here. A click ends the activity with
 * RESULT_OK and the member as a UserInfo extra.
 */
package cn.rongcloud.search.newSearch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.rongcloud.common.Const;
import cn.rongcloud.searchx.BaseSearchActivity;
import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.searchx.modules.GroupMemberSearchModule;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import io.rong.imlib.model.UserInfo;

public class GroupMemberSearchActivity extends BaseSearchActivity implements OnSearchResultItemClickListener {

  private String groupId;
  private String groupAdminId;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Both extras are read before super.onCreate, so the fields are already set during any
    // base-class setup that runs inside it.
    groupId = getIntent().getStringExtra("groupId");
    groupAdminId = getIntent().getStringExtra("groupAdminId");
    super.onCreate(savedInstanceState);
  }

  @Override
  public SearchableModule onResolveSearchableModule() {
    GroupMemberSearchModule searchable = new GroupMemberSearchModule();
    searchable.setGroupId(groupId);
    searchable.setGroupAdminId(groupAdminId);
    searchable.setOnSearchResultItemClickListener(this);
    return searchable;
  }

  @Override
  public void onResultItemClick(Object data) {
    Intent intent = new Intent();

    // The cast holds only when the module's result items are SearchStaffInfo; any other type
    // throws ClassCastException.
    SearchStaffInfo info = (SearchStaffInfo) data;
    UserInfo userInfo = new UserInfo(info.getId(), info.getName(), Uri.parse(info.getPortraitUrl()));
    intent.putExtra(Const.USER_INFO, userInfo);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
