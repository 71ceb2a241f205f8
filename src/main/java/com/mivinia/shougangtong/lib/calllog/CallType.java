/*
 * Call kinds, each tied to a fixed integer code from 1 to 7; valueOf(int) maps a code back by a
 * linear search over values().
 */
package com.mivinia.shougangtong.lib.calllog;

public enum CallType {
	ORDINARY(1),
	AUDIO(2),
	VIDEO(3),
	CONFERENCE(4),// 会议
	BIZ_CALL(5),
	CONFERENCE_AUDIO(6),
	CONFERENCE_VIDEO(7);

	public int getValue() {
		return value;
	}

	public static CallType valueOf(int value) {
		CallType types[] = values();
		int i = 0;
		do {
			if (i >= types.length) {
				// An unknown code gives null rather than an exception.
				return null;
			}
			CallType type = types[i];
			if (value == type.value) {
				return type;
			}
			i++;
		} while (true);
	}

	private int value;

	private CallType(int value) {
		this.value = value;
	}


}
