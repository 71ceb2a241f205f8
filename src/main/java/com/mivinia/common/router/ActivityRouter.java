/*
 * Starts activities by implicit intent action rather than by class. It also holds the action
 * names, extra keys, request codes, limits and mode values that callers and target screens share.
 * A single lazily created instance, reached through getInstance, builds a fresh Intent on each
 * call with the given action. It attaches a Bundle, task flags or the selection extras as asked,
 * then starts the Intent from the calling Activity, either plainly or for a result returned to
 * that Activity under the given request code.
 */
package com.mivinia.common.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityRouter {

    //    INTENT ACTION
    public static final String RONG_MAIN_ACTIVITY = "cn.rongcloud.sealmeeting.ui.activity.main.MainActivity";
    /**
     * Each action string must match an intent-filter action of its target activity; when none
     * matches, startActivity throws ActivityNotFoundException.
     */
    public static final String PIN_ADD_MEMBER_SELECT_ACTIVITY = "com.sougang.shougangtong.kit.ui.pin.PinAddMemberSelectActivity";
    public static final String PIN_RECEIVER_LIST_ACTIVITY = "com.sougang.shougangtong.kit.ui.pin.PinReceiverListActivity";
    public static final String USER_DETAIL_ACTIVITY = "cn.rongcloud.contact.UserDetailActivity";
    public static final String SG_MAIN_ACTIVITY = "com.sougang.shougangtong.kit.ui.MainActivity";
    public static final String START_MEETING_ACTIVITY = "cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity";
    public static final String LOGIN_ACTIVITY = "mivinia.com.cn.kit.ui.login.LoginActivity";
    //    INTENT KEY
    public static final String RECEIVER_ID_LIST_KEY = "receiver_id_list";
    public static final String PIN_IS_FROM_DETAIL_KEY = "pinIsFromDetail";
    //    REQUEST CODE
    public final static int REQUEST_CREATE_GROUP = 101;
    //    选择人数上限
    public static final int MAX_PICK_COUNT = 500;
    //    选择模式
    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;
    public static final int SELECT_MODE_TREE = 2;
    //    选择结果的Key
    public static final String SELECTED_CONTACTS_KEY = "selectedContacts";
    public static final int PICK_MODE_ONE = 1;
    public final static int REQUEST_PIN_SELECT = 5001;
    //    CONST KEY
    public static String USER_ID_KEY = "USER_ID";
    public static String RE_LOGIN = "reLogin";
    public static final String INITIAL_TAB_INDEX_KEY = "initialTabIndex";
    public static final int TAB_INDEX_DEFAULT = 1;
    /**
     * LIMIT_KEY, INITIAL_CHECKED_IDS_KEY, UNCHECKABLE_IDS_KEY, SELF_CHECK_FLAG_KEY and FROM_KEY
     * are the extra names buildSelectIntent writes, so the selecting screen has to read them under
     * these same names.
     */
    public static final String LIMIT_KEY = "limit";
    public static final String INITIAL_CHECKED_IDS_KEY = "initialCheckedIds";
    public static final String UNCHECKABLE_IDS_KEY = "uncheckableIds";
    public static final String SELF_CHECK_FLAG_KEY = "selfCheckFlag";
    public static final String PICKED_IDS_KEY = "pickedIds";
    public static final String FROM_KEY = "from";

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private ActivityRouter() {
    }

    public static ActivityRouter getInstance() {
        // The holder class is initialized on the first call here, so the instance is created
        // lazily, and JVM class initialization runs that creation once even across threads.
        return ActivityRouter.SingletonHolder.INSTANCE;
    }


    /**
     * 通过路径跳转
     */
    public void startActivityByAction(Activity currentContext, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The Intent carries only the action and no extras.
        currentContext.startActivity(intent);
    }

    public void startActivityWithBundle(Activity currentActivity, String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
    }

    public void startActivityForResultWithBundle(Activity currentActivity, String action, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        // The result arrives in currentActivity's onActivityResult with this requestCode, e.g.
        // REQUEST_CREATE_GROUP (101) or REQUEST_PIN_SELECT (5001).
        currentActivity.startActivityForResult(intent, requestCode);
    }

    public void startActivityWithFlags(Activity currentActivity, String action, boolean newTask, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        // With newTask, NEW_TASK together with CLEAR_TASK discards the existing task so the
        // started activity becomes its new root; with false this behaves like
        // startActivityWithBundle.
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
    }

    //创建选人Activity的Intent
    public void startSelectForResult(Activity currentActivity, String action, int requestCode, ArrayList<String> initialCheckedIds, ArrayList<String> uncheckableIds, int limit, int selfCheckFlag, int from) {
        currentActivity.startActivityForResult(buildSelectIntent(action, initialCheckedIds, uncheckableIds, limit, selfCheckFlag, from), requestCode);
    }

    /**
     * The ArrayList arguments go through putExtra's Serializable overload, and a null list is
     * stored as a null extra.
     */
    private Intent buildSelectIntent(String action, ArrayList<String> initialCheckedIds, ArrayList<String> uncheckableIds, int limit, int selfCheckFlag, int from) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(INITIAL_CHECKED_IDS_KEY, initialCheckedIds);
        intent.putExtra(UNCHECKABLE_IDS_KEY, uncheckableIds);
        intent.putExtra(LIMIT_KEY, limit);
        intent.putExtra(SELF_CHECK_FLAG_KEY, selfCheckFlag);
        intent.putExtra(FROM_KEY, from);
        return intent;
    }

    /**
     * Holds the single instance; its static field is set when this nested class is first
     * initialized.
     */
    private static class SingletonHolder {
        private static final ActivityRouter INSTANCE = new ActivityRouter();
    }
}
