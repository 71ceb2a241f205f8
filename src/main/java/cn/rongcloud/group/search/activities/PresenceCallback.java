/*
 * Handles the result of a presence query for the edit screen. On success it rebuilds the
 * activity's loginEntityMap, grouped by member id and then by status title, and passes it to
 * onLoginStatusDataReady. When the result carries a positive duration, it posts a
 * ResubscribeRunnable on the main handler and stores it on the activity so onDestroy can cancel
 * it.
 */
package cn.rongcloud.group.search.activities;

import android.util.Log;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.PresenceInfo;

import java.util.HashMap;
import java.util.List;

class PresenceCallback extends SimpleResultCallback<PresenceInfo> {
    final GroupMemberListEditActivity activity;

    PresenceCallback(GroupMemberListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        Log.e(GroupMemberListEditActivity.class.getSimpleName(), errorCode.toString());
    }

    @Override
    public void onSuccessOnUiThread(PresenceInfo presenceInfo) {

        if (presenceInfo != null) {
            List<PresenceInfo.DatasEntity> datas = presenceInfo.getDatas();
            if (datas != null && datas.size() > 0) {
                // Replaced by each non-empty result. A null or empty list leaves the previous map
                // untouched. For a repeated target and title pair, the later entry wins.
                activity.loginEntityMap = new HashMap<>();
                //组合在线状态列表填充在线状态集合
                for (PresenceInfo.DatasEntity datasEntity : datas) {
                    //获取已有的引用或者创建新的用户在线状态集合对象
                    HashMap<String, LoginStatus> loginMap;
                    if (activity.loginEntityMap.containsKey(datasEntity.getTargetId())) {
                        loginMap = activity.loginEntityMap.get(datasEntity.getTargetId());
                    } else {
                        loginMap = new HashMap<>();
                    }
                    //添加新的类型的在线状态
                    loginMap.put(datasEntity.getTitle(), new LoginStatus(datasEntity.getTitle(), LoginStatus.LOGIN_STATUS.fromString(datasEntity.getValue()), datasEntity.getUpdateDt()));
                    activity.loginEntityMap.put(datasEntity.getTargetId(), loginMap);
                }
                //通知在线人员状态
                activity.onLoginStatusDataReady(activity.loginEntityMap);
            }

            long duration = presenceInfo.getDuration();
            if (duration > 0) {
                //配置定时重新订阅
                activity.reSubscribe = new ResubscribeRunnable(this);
                // Duration is in seconds, so 300 becomes a delay of 300000 ms.
                TaskManager.getInstance().getMainHandler().postDelayed(activity.reSubscribe, duration * 1000);
            }
        }

    }


}
