/*
 * Decides whether the current staff member may reach another user. Access is restricted only when
 * a check is requested and the staff member from AppSession is not an executive. In that case it
 * depends on friendship, either looked up in FriendSyncTask or supplied by the caller as a flag.
 */
package com.mivinia.shougangtong.lib.utils;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.model.StaffInfo;

/**
 * 访问权限检查器
 */
public class AccessChecker {

  // 需要校验且当前用户不是高管时，仅好友可访问
  public static boolean canAccess(String userId, boolean checkFriend) {
    // The current staff must be non-null whenever checkFriend is true; the && short-circuits
    // before isExecutive is called only when checkFriend is false.
    StaffInfo staffInfo = AppSession.getInstance().getCurrentStaff();
    if (checkFriend && !staffInfo.isExecutive()) {
      if (FriendSyncTask.getInstance().isFriend(userId)) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  public static boolean canAccessByFlag(boolean checkFriend, boolean hasFriend){
    StaffInfo staffInfo = AppSession.getInstance().getCurrentStaff();
    if (checkFriend && !staffInfo.isExecutive()) {
      if (hasFriend) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }
}
