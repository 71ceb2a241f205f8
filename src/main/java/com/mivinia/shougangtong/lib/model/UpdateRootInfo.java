/*
 * Holds an update-check response: an app id, a nested UpdateInfo with the client version details,
 * and a flag saying whether the client must update, filled by Gson.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class UpdateRootInfo {
	String appId;
	/**
	 * The explicit key equals the field name, so renaming the field alone keeps the JSON mapping.
	 */
	@SerializedName("clientVersionInfo")
	UpdateInfo clientVersionInfo;
	boolean needUpdateClient;

	public String getAppId() {
		return appId;
	}

	public UpdateInfo getClientVersionInfo() {
		return clientVersionInfo;
	}

	public boolean getNeedUpdateClient() {
		return needUpdateClient;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setClientVersionInfo(UpdateInfo clientVersionInfo) {
		this.clientVersionInfo = clientVersionInfo;
	}

	public void setNeedUpdateClient(boolean needUpdateClient) {
		this.needUpdateClient = needUpdateClient;
	}
}
