/*
 * Variant of the group member search used to pick someone to mention. After the base click
 * handling, it ends the hosting screen with RESULT_OK, the clicked member as a UserInfo and
 * ALL_MEMBER set to false.
 */
package cn.rongcloud.search.newSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.common.Const;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.modules.GroupMemberSearchModule;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import io.rong.imlib.model.UserInfo;

public class GroupMentionMemberSearchModule extends GroupMemberSearchModule {

  @Override
  public void onItemClick(Context context, BackStackManager manager, SearchStaffInfo searchStaffInfo) {
    super.onItemClick(context, manager, searchStaffInfo);


    UserInfo userInfo = new UserInfo(searchStaffInfo.getId()
        , searchStaffInfo.getName(), Uri.parse(searchStaffInfo.getPortraitUrl()));

    Intent intent = new Intent();
    // False tells the caller that one member was picked rather than the whole group.
    intent.putExtra(Const.ALL_MEMBER, false);
    intent.putExtra(Const.USER_INFO, userInfo);

    if (context != null) {
      // The cast requires the context to be a FragmentActivity; a null context skips returning a
      // result.
      FragmentActivity activity = (FragmentActivity) context;
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }
}
