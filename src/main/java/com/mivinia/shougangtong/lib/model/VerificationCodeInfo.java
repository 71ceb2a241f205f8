/*
 * Gson target whose verificationCode field is filled from the JSON key token and returned by
 * getCode.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class VerificationCodeInfo {
	@SerializedName("token")
	private String verificationCode;

	public String getCode() {
		return verificationCode;
	}

}
