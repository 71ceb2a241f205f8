package com.mivinia.shougangtong.kit.update;

public interface UpdateCallback {

	/**
	 * 下载中
	 * @param progress 下载进度
	 */
	void update(int progress);

	/**
	 * 下载完成
	 */
	void success();

	/**
	 * 下载失败
	 */
	void onError();

	/**
	 * Download started; AppUpdateManager posts MSG_START and ignores it.
	 */
	void start();
}
