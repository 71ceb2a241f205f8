/*
 * Plain mutable holder for one call log record (type, status, number, duration and start time),
 * with a getter and a setter for each and no validation, so unset fields stay null or zero.
 */
package com.mivinia.shougangtong.lib.calllog;

public class CallLogEntry {
	private CallType callType;
	private CallStatus callStatus;
	private String number;
	private long duration;
	private long startTime;

	/**
	 * No-argument constructor; every field is filled later through the setters.
	 */
	public CallLogEntry() {
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}


	public long getDuration() {
		return duration;
	}


	public CallStatus getCallStatus() {
		return callStatus;
	}

	public CallType getCallType() {
		return callType;
	}

	public String getNumber() {
		return number;
	}

	public void setCallStatus(CallStatus callStatus) {
		this.callStatus = callStatus;
	}


	public void setDuration(long duration) {
		this.duration = duration;
	}


	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
