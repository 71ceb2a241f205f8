/*
 * Holds a login response: a code and message, an untyped fastjson JSONObject result, and an
 * optional typed AppUserLoginResult. Callers read the result through the JSONObject.
 */
package com.mivinia.shougangtong.lib.model;

import com.alibaba.fastjson.JSONObject;

public class YYZXLoginInfo {
	String code;
	String msg;
	JSONObject result;
	AppUserLoginResult appUserLoginResult;
	public AppUserLoginResult getAppUserLoginResult() {
		return appUserLoginResult;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setAppUserLoginResult(AppUserLoginResult appUserLoginResult) {
		this.appUserLoginResult = appUserLoginResult;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	/**
	 * Non-static inner class, so creating one with new needs an enclosing YYZXLoginInfo instance.
	 */
	class AppUserLoginResult{
		boolean loginSuccess;
		String userLoginMode;
		/**
		 * Kept as the raw string, with no parsing into a time value.
		 */
		String userLoginTime;
		public AppUserLoginResult() {}
		public String getUserLoginMode() {
			return userLoginMode;
		}
		public String getUserLoginTime() {
			return userLoginTime;
		}
		public boolean isLoginSuccess() {
			return loginSuccess;
		}
		public void setLoginSuccess(boolean loginSuccess) {
			this.loginSuccess = loginSuccess;
		}
		public void setUserLoginMode(String userLoginMode) {
			this.userLoginMode = userLoginMode;
		}
		public void setUserLoginTime(String userLoginTime) {
			this.userLoginTime = userLoginTime;
		}
		
	}
}
