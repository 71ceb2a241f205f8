/*
 * Holds a lightweight user record: id, name, portrait URL, a user type code, and the start and end
 * of a search match within it. Gson fills it using the snake_case JSON keys, and it travels
 * between Android components as a Parcelable whose write and read orders must stay in step.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户基本信息，只包含id,name,portrait_url等
 * 
 */
public class UserBasicInfo implements Parcelable {
	private String id = "";
	private String name = "";
	@SerializedName("portrait_url")
	private String portraitUrl = "";
	/**
	 * Kept as the raw code; default 0 reads as STAFF, and codes outside 0..3 make getUserType
	 * throw IllegalArgumentException.
	 */
	@SerializedName("user_type")
	private int userType;

	// 搜索匹配的起止位置
	private int matchStart;
	private int matchEnd;
	
	public UserBasicInfo(){}
	
	public String getId(){
		return id;
	}
	
	public int getMatchEnd() {
		return matchEnd;
	}

	public int getMatchStart() {
		return matchStart;
	}

	public String getName(){
		return name;
	}
	
	public String getPortraitUrl(){
		return portraitUrl;
	}
	
	public UserType getUserType(){
		return UserType.valueOf(userType);
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setMatchEnd(int matchEnd) {
		this.matchEnd = matchEnd;
	}

	public void setMatchStart(int matchStart) {
		this.matchStart = matchStart;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	/**
	 * A null type throws NullPointerException when getValue() is called.
	 */
	public void setUserType(UserType type){
		userType = type.getValue();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel layout is id, name, portraitUrl, userType, matchStart, matchEnd, and the Parcel
	 * constructor must read it in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(portraitUrl);
		dest.writeInt(userType);
		dest.writeInt(matchStart);
		dest.writeInt(matchEnd);
	}

	public static final Creator<UserBasicInfo> CREATOR = new Creator<UserBasicInfo>() {
		@Override
		public UserBasicInfo createFromParcel(Parcel in) {
			return new UserBasicInfo(in);
		}

		@Override
		public UserBasicInfo[] newArray(int size) {
			return new UserBasicInfo[size];
		}
	};

	protected UserBasicInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		portraitUrl = in.readString();
		userType = in.readInt();
		matchStart = in.readInt();
		matchEnd = in.readInt();
	}
	
	
}
