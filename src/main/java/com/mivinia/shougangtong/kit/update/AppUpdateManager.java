/*
 * Checks the server for a newer client build and, when one is offered, shows an update dialog
 * whose buttons either record a choice or start a download through UpdateService. checkAppVersion
 * turns the server reply into an AppVersionInfo and passes it to showUpdateDialog, which builds
 * every dialog on the static mContext. Download progress comes back through an UpdateCallback that
 * posts messages to mHandler, which drives the shared LoadingDialog. Each outcome also posts a
 * showOAAppUpdateDialogEvent: true when no update dialog is shown, false when one is about to
 * appear.
 */
package com.mivinia.shougangtong.kit.update;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.UpdateInfo;
import com.mivinia.shougangtong.lib.model.UpdateRootInfo;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;

import io.rong.eventbus.EventBus;
import cn.rongcloud.util.Utils;

public class AppUpdateManager {

	/**
	 * Message codes sent from the UpdateCallback methods to mHandler; MSG_START is sent but causes
	 * no action.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_ERROR = 3;

	/**
	 * Version currently offered, read later by the button listeners when they report to the caller
	 * and start the download.
	 */
	private static AppVersionInfo mAppVersionInfo;
	/**
	 * Context for every dialog, set by checkAppVersion and set back to null after a successful
	 * download or when a failed one is dismissed.
	 */
	private static Context mContext;
	/**
	 * Progress dialog created when a download starts; mHandler updates its label and dismisses it.
	 */
	private static LoadingDialog mLoadingDialog;

	/**
	 * 追加在更新说明末尾的换行符
	 */
	public static final String LINE_BREAK = "\n";

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first loads this
	 * class, and the dialog work below runs there whichever thread calls the UpdateCallback.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PROGRESS:
					// For msg.arg1 = 42, the rce_updating_txt format is filled with 42 and
					// rce_updating_rate is appended.
					mLoadingDialog.updateDetailLabel(String.format(mContext.getString(R.string.rce_updating_txt), msg.arg1) + mContext.getString(R.string.rce_updating_rate));
					break;
				case MSG_SUCCESS:
					mLoadingDialog.dismiss();
					// Releases the context, so a later dialog needs checkAppVersion to set it
					// again.
					mContext = null;
					break;
				case MSG_ERROR:
					// Not cancelable, so after a failed download the user must pick confirm or
					// cancel.
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setTitle(R.string.update_app_error)
							.setMessage(R.string.update_app_exit)
							.setPositiveButton(R.string.rce_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}
							})
							.setNegativeButton(R.string.rce_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
									mLoadingDialog.dismiss();
									mContext = null;
								}
							})
							.setCancelable(false);
					builder.show();
					break;
				case MSG_START:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 向服务器查询是否有新版本，有则弹出更新对话框。
	 *
	 * @param context
	 * @param isTrigger
	 * @param callback
	 */
	public static void checkAppVersion(final Context context, final boolean isTrigger, final ResultCallback<AppVersionInfo> callback) {

		// The installed build's version code is sent so the server can decide whether an update is
		// needed.
		int versionCode = Utils.getVersionCode(context);
		StaffManager.getInstance().fetchAppUpdate(versionCode, "4.1.3", new SimpleResultCallback<UpdateRootInfo>() {

			@Override
			public void onSuccessOnUiThread(UpdateRootInfo updateRootInfo) {
				// When no update is needed, other listeners are told no dialog will appear, and
				// the caller gets onFail with a fixed error code rather than onSuccess.
				if (!updateRootInfo.getNeedUpdateClient()) {
					EventBus.getDefault().post(new Event.showOAAppUpdateDialogEvent(true));
					if (callback != null) {
						callback.onFail(RceErrorCode.valueOf(12103));
					}
					return;
				}
				AppVersionInfo appVersionInfo = new AppVersionInfo();
				UpdateInfo updateInfo = updateRootInfo.getClientVersionInfo();
				appVersionInfo.setVersionName(updateInfo.getVersionName());
				appVersionInfo.setVersionCode(updateInfo.getVersionCode());
				appVersionInfo.setApp_size(updateInfo.getFileSizeInByte());
				appVersionInfo.setDownloadUrl(updateInfo.getDownloadUrl());
				appVersionInfo.setPlatform(updateInfo.getPlatformType());
				appVersionInfo.setReleaseNote(updateInfo.getDescription());
				// The mandatory flag becomes 1 or 0, and showUpdateDialog treats only 1 as a
				// forced upgrade.
				appVersionInfo.setForce_upgrade(updateInfo.getMandatory() ? 1 : 0);
				showUpdateDialog(isTrigger, appVersionInfo, callback);
			}

			@Override
			public void onFailOnUiThread(RceErrorCode errorCode) {
				super.onFailOnUiThread(errorCode);
				EventBus.getDefault().post(new Event.showOAAppUpdateDialogEvent(true));
				if (callback != null) {
					callback.onFail(errorCode);
				}
			}
		});

		// Assigned after the request is started; showUpdateDialog reads mContext when the server
		// result is delivered.
		mContext = context;
	}

	public static void showUpdateDialog(boolean isTrigger, AppVersionInfo versionInfo, ResultCallback<AppVersionInfo> callback) {
		// A dialog is skipped only for an automatic check, with reminders turned off, when the
		// offered code equals the ignored one. With ignored code 40, an automatic check offering
		// 40 returns here; one offering 41, or any user-triggered check, shows the dialog.
		if (!isTrigger && !SessionStore.getInstance().isUpdateRemind() && versionInfo.getVersionCode() == SessionStore.getInstance().getIgnoreVersionCode()) {
			if (callback != null) {
				callback.onSuccess(versionInfo);
			}
			EventBus.getDefault().post(new Event.showOAAppUpdateDialogEvent(true));
			return;
		} else {
			EventBus.getDefault().post(new Event.showOAAppUpdateDialogEvent(false));
			mAppVersionInfo = versionInfo;
			// Needs mContext from checkAppVersion; a null context here would fail when the dialog
			// is built.
			final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.show();
			dialog.setCancelable(false);
			// The content view is set after show(), replacing the dialog's default layout with
			// update_dialog.
			dialog.getWindow().setContentView(R.layout.update_dialog);
			dialog.getWindow().setBackgroundDrawable(null);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			final TextView releaseNote = (TextView) dialog.getWindow().findViewById(R.id.dialog_release_note);
			final TextView newVersion = (TextView) dialog.getWindow().findViewById(R.id.tv_new_version_code);
			final TextView updateNotRemind = (TextView) dialog.getWindow().findViewById(R.id.tv_update_not_remind);
			final TextView updateForce = (TextView) dialog.getWindow().findViewById(R.id.dialog_update_force);
			final LinearLayout updateRemind = (LinearLayout) dialog.getWindow().findViewById(R.id.ll_update_remind);
			final LinearLayout llUpdateFileSize = (LinearLayout) dialog.getWindow().findViewById(R.id.ll_update_file_size);
			final TextView newVersionName = (TextView) dialog.getWindow().findViewById(R.id.tv_new_version_name);
			final TextView updateCancel = (TextView) dialog.getWindow().findViewById(R.id.dialog_update_cancel);
			// A forced upgrade hides the remind and not-remind controls and shows only the forced
			// update button, so the user cannot defer.
			if (mAppVersionInfo.getForceUpgrade() == 1) {
				updateForce.setVisibility(View.VISIBLE);
				updateRemind.setVisibility(View.GONE);
				updateNotRemind.setVisibility(View.GONE);
			} else {
				updateForce.setVisibility(View.GONE);
				updateRemind.setVisibility(View.VISIBLE);
				updateNotRemind.setVisibility(View.VISIBLE);
			}
			final TextView newVersionAppSize = (TextView) dialog.getWindow().findViewById(R.id.tv_new_version_file_size);
			// The version name and version fields get the same formatted text.
			newVersionName.setText(String.format(mContext.getString(R.string.rce_version_update_v), mAppVersionInfo.getVersionName()));
			// 版本号
			newVersion.setText(String.format(mContext.getString(R.string.rce_version_update_v), mAppVersionInfo.getVersionName()));
			// 更新说明
			releaseNote.setText(mAppVersionInfo.getReleaseNote() + LINE_BREAK);

			updateNotRemind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turning reminders off and storing this version code makes later automatic
					// checks for the same version take the skip path in this method.
					SessionStore.getInstance().setUpdateRemind(false);
					SessionStore.getInstance().setIgnoreVersionCode(versionInfo.getVersionCode());
					if (callback != null) {
						callback.onSuccess(mAppVersionInfo);
					}
					dialog.dismiss();
				}
			});

			// Closing the dialog still reports success with the offered version, and the caller
			// cannot tell this apart from the other buttons.
			updateCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onSuccess(mAppVersionInfo);
					}
					dialog.dismiss();
				}
			});

			updateForce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onSuccess(mAppVersionInfo);
					}
					// Same steps as the normal update button: report to the caller, start the
					// download, register progress handling, then show the progress dialog.
					UpdateService.Builder
							.create(mAppVersionInfo.getDownloadUrl()).build(mContext);
					// Registered after the download is started. Each callback method only posts a
					// message, so every dialog change happens in mHandler.
					UpdateService.setUpdateCallback(new UpdateCallback() {

						@Override
						public void update(int progress) {
							Message message = Message.obtain();
							message.what = MSG_PROGRESS;
							message.arg1 = progress;
							mHandler.sendMessage(message);
						}

						@Override
						public void success() {
							Message message = Message.obtain();
							message.what = MSG_SUCCESS;
							mHandler.sendMessage(message);
						}

						@Override
						public void onError() {
							Message message = Message.obtain();
							message.what = MSG_ERROR;
							mHandler.sendMessage(message);
						}

						@Override
						public void start() {
							Message message = Message.obtain();
							message.what = MSG_START;
							mHandler.sendMessage(message);
						}
					});
					// The progress label starts at 0 percent, in the same format mHandler uses for
					// later updates.
					mLoadingDialog = LoadingDialog.create(mContext)
							.setCancellable(false)
							.setDetailLabel(String.format(mContext.getString(R.string.rce_updating_txt), 0)
									+ mContext.getString(R.string.rce_updating_rate));
					mLoadingDialog.show();
					// The update dialog is closed only after the progress dialog is showing.
					dialog.dismiss();
				}
			});
			// The normal update button, shown whether or not the upgrade is forced. It follows the
			// same download flow as the forced button.
			dialog.getWindow().findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onSuccess(mAppVersionInfo);
					}
					UpdateService.Builder
							.create(mAppVersionInfo.getDownloadUrl()).build(mContext);
					UpdateService.setUpdateCallback(new UpdateCallback() {

						@Override
						public void update(int progress) {
							Message message = Message.obtain();
							message.what = MSG_PROGRESS;
							message.arg1 = progress;
							mHandler.sendMessage(message);
						}

						@Override
						public void success() {
							Message message = Message.obtain();
							message.what = MSG_SUCCESS;
							mHandler.sendMessage(message);
						}

						@Override
						public void onError() {
							Message message = Message.obtain();
							message.what = MSG_ERROR;
							mHandler.sendMessage(message);
						}

						@Override
						public void start() {
							Message message = Message.obtain();
							message.what = MSG_START;
							mHandler.sendMessage(message);
						}
					});
					mLoadingDialog = LoadingDialog.create(mContext)
							.setCancellable(false)
							.setDetailLabel(String.format(mContext.getString(R.string.rce_updating_txt), 0)
									+ mContext.getString(R.string.rce_updating_rate));
					mLoadingDialog.show();
					dialog.dismiss();
				}
			});
		}
	}
}
