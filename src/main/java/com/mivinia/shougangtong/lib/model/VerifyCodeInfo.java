/*
 * Gson target whose code field is filled from the JSON key phone_number and returned by getCode.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeInfo {
	@SerializedName("phone_number")
	private String code;

	public String getCode() {
		return code;
	}

}
