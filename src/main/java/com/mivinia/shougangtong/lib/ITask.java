/*
 * Base for tasks run by a TaskDispatcher. The dispatcher calls the package-private lifecycle
 * methods, and each forwards to a protected hook that subclasses override; the hooks do nothing by
 * default. initialize stores the context and dispatcher and, when the dispatcher has no HTTP
 * client yet, creates one shared by all tasks on it. getTaskDispatcher recovers a missing
 * dispatcher, or restarts the app when it can't.
 */
package com.mivinia.shougangtong.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.EABConfig;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.ImageDownloader2;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imlib.RongIMClient;

public abstract class ITask {
	public enum ReLoginType {
		TYPE_PASSWORD_CHANGED, TYPE_LOGIN_EXPIRED, TYPE_NOT_LOGIN, TYPE_ACCOUNT_DISABLE
	}

	protected Context context;
	protected TaskDispatcher taskDispatcher;
	/**
	 * Evaluated on the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String tag = this.getClass().getSimpleName();


	protected void initialize(Context context, TaskDispatcher dispatcher) {
		this.context = context;
		this.taskDispatcher = dispatcher;

		// Only the first task initialized with a client-less dispatcher builds the client; later
		// tasks reuse it. A null context skips creation.
		if (taskDispatcher.getHttpClient() == null && context != null) {
			EABConfig config = new EABConfig.Builder()
					.setAppServer("https://app.example:18443/rce-api")
					.imageDownloader(new ImageDownloader2(context)).build();
			ErrorInterceptor errorInterceptor = new ErrorInterceptor();
			HttpClientHelper httpClient = new HttpClientHelper(context, config.getAppServer(), errorInterceptor);
			this.taskDispatcher.setHttpClient(httpClient);
		}
	}

	/**
	 * Recovery runs in three stages, and each stage runs only if the one before left the
	 * dispatcher null. Each stage also posts a caught exception to the crash reporter, tagged with
	 * the current user id.
	 */
	public TaskDispatcher getTaskDispatcher() {
		if (taskDispatcher == null) {
			Log.e(tag, "getTaskDispatcher:  is null 1");

			CrashReport.setUserId(AppSession.getInstance().getUserId());
			CrashReport.postCatchedException(new Throwable("getTaskDispatcher:  is null 1"));
			taskDispatcher = TaskManager.getInstance().getDispatcher();
		}

		if (taskDispatcher == null) {
			Log.e(tag, "getTaskDispatcher:  is null 2");

			CrashReport.setUserId(AppSession.getInstance().getUserId());
			CrashReport.postCatchedException(new Throwable("getTaskDispatcher:  is null 2"));

			// The second stage re-initializes TaskManager with a fresh config and opens the
			// session's database on the new dispatcher before returning it.
			EABConfig config = new EABConfig.Builder()
					.setAppServer("https://app.example:18443/rce-api")
					.imageDownloader(new ImageDownloader2(context)).build();
			TaskManager.init(context, config);
			taskDispatcher = TaskManager.getInstance().getDispatcher();
			if (taskDispatcher != null) {
				taskDispatcher.initDb(AppSession.getInstance().getDbName());
			}
		}


		if (taskDispatcher == null) {
			Log.e(tag, "getTaskDispatcher:  is null 3");

			CrashReport.setUserId(AppSession.getInstance().getUserId());
			CrashReport.postCatchedException(new Throwable("getTaskDispatcher:  is null 3"));
			// The last resort waits 1.5 s, then sets an RTC alarm for the current time that
			// launches the splash activity. Android S and later require an explicit mutability
			// flag on the PendingIntent, hence the version branch.
			try {
				Thread.sleep(1500);
				//获取AlarmManager系统服务
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				//包装需要启动的Activity的Intent
				Intent intent = new Intent();
				intent.setClassName("com.mivinia.shougangtong", "com.mivinia.shougangtong.kit.ui.SplashActivity");
				PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					pendingIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				//触发的起始时间
				long firstime = System.currentTimeMillis();
				//进行闹铃注册
				alarmManager.set(AlarmManager.RTC, firstime, pendingIntent);
			} catch (Exception e) {
				Log.e(tag, "getTaskDispatcher:is null 4" + e.toString());

				CrashReport.setUserId(AppSession.getInstance().getUserId());
				CrashReport.postCatchedException(new Throwable("getTaskDispatcher:  is null 4" + e.toString()));
				e.printStackTrace();
			}

			// The process is killed even if scheduling the alarm threw, so the app may then not
			// restart on its own.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
		return taskDispatcher;
	}

	/**
	 * Returned by getSyncDataCount; the default of 0 applies to every user type unless a subclass
	 * overrides it.
	 */
	protected int getUserTypeCode(UserType type) {
		return 0;
	}

	protected void onReLogin2(ReLoginType type) {

	}

	protected void onLoginError(RceErrorCode errorCode, LoginInfo loginInfo) {

	}

	protected void onConfigUpdate(ConfigInfo configInfo) {

	}

	protected void onLoginSuccess2(LoginInfo info) {

	}

	protected void onUserTypeAction(UserType userType, TaskCallback taskCallback) {

	}

	protected void onConnectionError(RongIMClient.ConnectionErrorCode errorCode) {

	}

	protected void onNotify(final String targetId) {

	}

	protected void onStaffUpdate(String topic, StaffInfo staffInfo) {

	}

	protected void onLogout() {

	}

	protected void onDestroy() {
	}

	// The lifecycle calls of TaskDispatcher, each handed to the hook that subclasses override.
	void onLoginInfoUpdated(LoginInfo loginInfo) {
		onLoginSuccess2(loginInfo);
	}

	int getSyncDataCount(UserType userType) {
		return getUserTypeCode(userType);
	}

	void syncData(UserType userType, TaskCallback callback) {
		onUserTypeAction(userType, callback);
	}

	void onLoginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
		onLoginError(errorCode, loginInfo);
	}

	void onReLogin(ReLoginType type) {
		onReLogin2(type);
	}

	/**
	 * onSessionStart always runs before onNotify, and both receive the connected user id.
	 */
	void onConnectSuccess(String userId) {
		onSessionStart(userId);
		onNotify(userId);
	}

	/**
	 * The IM connection of userId is up.
	 */
	protected void onSessionStart(String userId) {
	}

	void onConnectFail(RongIMClient.ConnectionErrorCode errorCode) {
		onConnectionError(errorCode);
	}

	void onConfigChanged(ConfigInfo configInfo) {
		onConfigUpdate(configInfo);
	}

	/**
	 * Lets syncData report its outcome back: execute on completion, fail with an error code.
	 */
	abstract static class TaskCallback {
		abstract void execute(ITask task);

		abstract void fail(ITask task, RceErrorCode errorCode);
	}
}
