package com.mivinia.shougangtong.lib.calllog;

/**
 * How a call ended for the current user, as stored in t_call_log_detail.call_status.
 */
public enum CallStatus {
	OUTGOING(1),
	INCOMING(2),
	MISSED(3),
	REJECTED(4);

	private final int value;

	CallStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Maps a stored int back to its status; an unknown value returns null.
	 */
	public static CallStatus valueOf(int value) {
		for (CallStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}
}
