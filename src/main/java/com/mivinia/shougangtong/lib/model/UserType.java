/*
 * Lists user kinds, each with a text label and an int code used in stored records. valueOf(int)
 * maps a code back to its constant and throws IllegalArgumentException for any unknown code.
 */
package com.mivinia.shougangtong.lib.model;

/**
 * 用户类型，可能是正式职员，可能是访客，可能是应用，也可能是机器人
 * 
 */
public enum UserType {
	// 用户类型 0: 普通职员 1: 访客 2: 应用 3: 机器人
	STAFF("staff", 0), VISITOR("visitor", 1), APPLICATION("application", 2), ROBOT("robot", 3);

	private String msg;
	private int value;

	private UserType(String msg, int value) {
		this.msg = msg;
		this.value = value;
	}

	private void setMsg(String msg) {
		this.msg = msg;
	}

	private void setValue(int value) {
		this.value = value;
	}

	public String getMsg() {
		return msg;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear search; for example 4 matches no constant and throws, unlike StaffState.valueOf,
	 * which returns null.
	 */
	public static UserType valueOf(int value) {
		for (UserType type : UserType.values()) {
			if (value == type.getValue())
				return type;
		}
		throw new IllegalArgumentException("the user type can't handle, value = " + value);
	}

}
