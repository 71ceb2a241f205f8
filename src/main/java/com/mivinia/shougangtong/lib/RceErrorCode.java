package com.mivinia.shougangtong.lib;

/**
 * Codes are not unique: 10122, 10400, 10401 and 12000 each belong to two constants. Lookup scans
 * values() in declaration order, so the earlier one wins, e.g. valueOf(10400) gives
 * CONTACT_NOT_FOUND, never FRIEND_CAN_NOT_ADD_SELF. Reordering constants changes lookups.
 */
public enum RceErrorCode {
	/**
	 * network unknown error and http response error code ( 服务器原因 )
	 */
	HTTP_RESPONSE_ERROR_CODE(-10, "response error code"),
	/**
	 * unknown error
	 */
	UNKNOWN(-1, "unknown"),

	/**
	 * Error
	 */
	ERROR_CODE(1, "error"),
	/**
	 * error get access token , response header is empty
	 */
	ERROR_GET_ACCESS_TOKEN(14000, "error get access token , response header is empty"),
	/**
	 * error get user token , response is empty
	 */
	ERROR_GET_USER_TOKEN(14001, "error get user token , response is empty"),


	/**
	 * Success
	 */
	SUCCESS(10000, "success"),
	/**
	 * Not permited
	 */
	NOT_PERMITTED(10001, "not permitted"),
	/**
	 * Not support
	 */
	NOT_SUPPORT(10002, "not support"),
	/**
	 * Misc failure
	 */
	MISC_FAILURE(10003, "misc failure"),
	/**
	 * Not Implement
	 */
	NOT_IMPLEMENT(10004, "not implement"),
	/**
	 * Rong server failure
	 */
	RONG_SERVER_FAILURE(10005, "rong server failure"),
	/**
	 * Invalid parameter
	 */
	INVALID_PARAMETER(10006, "invalid parameter"),
	/**
	 * Not Modified
	 */
	NOT_MODIFIED(10007, "not modified"),


	/**
	 * User not found
	 */
	USER_NOT_FOUND(10100, "user not found"),
	/**
	 * Username and password not match
	 */
	USER_USERNAME_PASSWORD_NOT_MATCH(10101, "username and password not match"),
	/**
	 * Unauthorized
	 */
	USER_UNAUTHORIZED(10102, "unauthorized"),
	/**
	 * Password format error
	 */
	USER_PASSWORD_FORMAT_ERROR(10103, "password format error"),
	/**
	 * Nickname can not empty
	 */
	USER_NICKNAME_EMPTY(10104, "nickname cannot be empty"),
	/**
	 * Nickname too long
	 */
	USER_NICKNAME_TOO_LONG(10105, "nickname too long"),
	/**
	 * Portrait url can not empty
	 */
	USER_PORTRAIT_URL_EMPTY(10106, "portrait url cannot be empty"),
	/**
	 * Portrait url too long
	 */
	USER_PORTRAIT_URL_TOO_LONG(10107, "portrait url too long"),
	/**
	 * No login
	 */
	USER_NO_LOGIN(10108, "no login"),
	/**
	 * Empty username
	 */
	USER_EMPTY_USERNAME(10109, "empty username"),
	/**
	 * Empty password
	 */
	USER_EMPTY_PASSWORD(10110, "empty password"),
	/**
	 * User has been forbidden
	 */
	USER_DISABLED(10111, "user has been forbidden"),
	/**
	 * Get im token failure
	 */
	USER_GET_IM_TOKEN_FAILURE(10112, "get im token failure"),
	/**
	 * UserId can not empty
	 */
	USER_ID_EMPTY(10113, "user Id cannot be empty"),
	/**
	 * Password can not empty
	 */
	USER_PASSWORD_EMPTY(10114, "password cannot be empty"),
	/**
	 * Invalid phone number
	 */
	USER_INVALID_PHONE_NUMBER(10115, "invalid phone number"),
	/**
	 * send code over frequency
	 */
	USER_SEND_CODE_OVER_FREQUENCY(10116, "send code over frequency"),
	/**
	 * Verify code over time
	 */
	USER_VERIFY_CODE_OVER_TIME(10117, "verify code over time"),
	/**
	 * Not send code yet
	 */
	USER_NOT_SEND_CODE(10118, "not send code yet"),
	/**
	 * Not verify code yet
	 */
	USER_NOT_VERIFY_CODE(10119, "not verify code yet"),
	/**
	 * verify code error
	 */
	USER_VERIFY_CODE_ERROR(10120, "verify code error"),
	/**
	 * user exist
	 */
	USER_EXIST(10121, "user exist"),
	/**
	 * user blocked by super admin
	 */
	USER_BLOCKED(10122, "user blocked by admin"),

	/**
	 * old passsword invalid
	 */
	USER_OLD_PASSWORD_INVALID(10126, "old password invalid"),

	/**
	 * name invalid format
	 */
	USER_NAME_INVALID_FORMAT(10127, "name invalid format"),

	/**
	 * account is locked
	 */
	USER_ACCOUNT_LOCKED(10128, "account is locked"),
	/**
	 * Department not found
	 */
	EAB_DEPART_NOT_FOUND(10200, "department not found"),
	/**
	 * Name can not empty
	 */
	EAB_NAME_EMPTY(10201, "department name cannot be empty"),
	/**
	 * Invalid department id
	 */
	EAB_INVALID_DEPART_ID(10202, "invalid department id"),
	/**
	 * Parent department not found
	 */
	EAB_PARENT_DEPART_NOT_FOUND(10203, "parent department not found"),
	/**
	 * Invalid creator id
	 */
	EAB_INVALID_CREATOR_ID(10204, "invalid creator id"),
	/**
	 * Creator not found
	 */
	EAB_CREATOR_NOT_FOUND(10205, "creator not found"),
	/**
	 * Invalid manager id
	 */
	EAB_INVALID_MANAGER_ID(10206, "invalid manager id"),
	/**
	 * Manager not found
	 */
	EAB_MANAGER_NOT_FOUND(10207, "manager not found"),
	/**
	 * Invalid department member id
	 */
	EAB_INVALID_DEPART_MEMBER_ID(10208, "invalid depart member id"),
	/**
	 * Department member not found
	 */
	EAB_DEPART_MEMBER_NOT_FOUND(10209, "depart member not found"),
	/**
	 * Existed department uid
	 */
	EAB_DEPART_EXISTED_UID(10210, "existed department uid"),

	/**
	 * User Need Login
	 */
	USER_NEED_LOGIN(10154, "need reLogin"),
	/**
	 * contact not found
	 */
	CONTACT_NOT_FOUND(10400, "contact not found"),
	/**
	 * Invalid contact id
	 */
	CONTACT_INVALID_ID(10401, "invalid contact id"),
	/**
	 * Staff not found
	 */
	STAFF_NOT_FOUND(10500, "staff not found"),
	/**
	 * Username can not empty
	 */
	STAFF_USERNAME_EMPTY(10501, "username cannot be empty"),
	/**
	 * Username existed
	 */
	STAFF_USERNAME_EXISTED(10502, "username existed"),
	/**
	 * Email can not empty
	 */
	STAFF_EMAIL_EMPTY(10503, "email cannot be empty"),
	/**
	 * Email existed
	 */
	STAFF_EMAIL_EXISTED(10504, "email existed"),
	/**
	 * Invalid staff id
	 */
	STAFF_INVALID_ID(10505, "invalid staff id"),
	/**
	 * Existed staff uid
	 */
	STAFF_EXISTED_UID(10506, "existed staff uid"),
	/**
	 * Supervisor not found
	 */
	STAFF_SUPERVISOR_NOT_FOUND(10507, "supervisor not found"),
	/**
	 * Mobile can not empty
	 */
	STAFF_MOBILE_EMPTY(10508, "mobile cannot be empty"),
	/**
	 * Mobile existed
	 */
	STAFF_MOBILE_EXISTED(10509, "mobile existed"),
	/**
	 * No valid uid
	 */
	STAFF_NO_VALID_UID(10510, "no valid uid"),
	/**
	 * staff is deleted
	 */
	STAFF_IS_DELETED(10511, "staff is deleted"),


	/**
	 * group not found
	 */
	GROUP_NOT_FOUND(10600, "group not found"),
	/**
	 * Group name can not empty
	 */
	GROUP_NAME_EMPTY(10601, "group name cannot be empty"),
	/**
	 * Group name too long
	 */
	GROUP_NAME_TOO_LONG(10602, "group name too long"),
	/**
	 * Member up to maximum
	 */
	GROUP_MEMBER_TO_MAX(10603, "member up to maximum"),
	/**
	 * Group number up to maximum
	 */
	GROUP_NUMBER_TO_MAX(10604, "group number up to maximum"),
	/**
	 * Group member not found
	 */
	GROUP_MEMBER_NOT_FOUND(10605, "group member not found"),

	/**
	 * member not in group
	 */
	MEMBER_NOT_IN_GROUP(10655, "member not in group"),
	/**
	 * Group member has existed
	 */
	GROUP_MEMBER_EXISTS(10606, "group member has existed"),
	/**
	 * Invalid group id
	 */
	GROUP_INVALID_ID(10607, "invalid group id"),
	/**
	 * Invalid group member id
	 */
	GROUP_INVALID_MEMBER_ID(10608, "invalid group member id"),
	/**
	 * Mapping depart not found
	 */
	GROUP_MAPPING_DEPART_NOT_FOUND(10609, "mapping depart not found"),
	/**
	 * Invalid mapping depart id
	 */
	GROUP_INVALID_MAPPING_DEPART_ID(10610, "invalid mapping depart id"),
	/**
	 * Lack of group type
	 */
	GROUP_NO_TYPE(10611, "lack of group type"),
	/**
	 * Existed group uid
	 */
	GROUP_EXISTED_UID(10612, "existed group uid"),
	/**
	 * Official group has existed
	 */
	GROUP_OFFICIAL_GROUP_EXISTS(10613, "official group has existed"),
	/**
	 * Mapping company not found
	 */
	GROUP_MAPPING_COMPANY_NOT_FOUND(10614, "mapping company not found"),
	/**
	 * Invalid mapping company id
	 */
	GROUP_INVALID_MAPPING_COMPANY_ID(10615, "invalid mapping company id"),

	/**
	 * group notice not found
	 */
	GROUP_NOTICE_NOT_FOUND(10639, "group notice not found"),


	/**
	 * group operation manager only
	 */
	GROUP_OPERATION_MANAGER_ONLY(10626, "group operation manager only"),

	/**
	 * Group has deleted
	 */
	GROUP_HAS_DELETED(10641, "group has deleted"),

	/**
	 * current staff not in group
	 */
	GROUP_STAFF_NOT_IN_GROUP(10630, "current staff not in group"),


	/**
	 * Company not found
	 */
	COMPANY_NOT_FOUND(10700, "company not found"),
	/**
	 * Invalid company id
	 */
	COMPANY_INVALID_ID(10701, "invalid company id"),
	/**
	 * Existed company uid
	 */
	COMPANY_EXISTED_UID(10702, "existed company uid"),
	/**
	 * empty company name
	 */
	COMPANY_EMPTY_NAME(10703, "empty company name"),
	/**
	 * empty company fullname
	 */
	COMPANY_EMPTY_FULLNAME(10704, "empty company fullname"),
	/**
	 * empty company group name
	 */
	COMPANY_EMPTY_GROUP_NAME(10705, "empty company group name"),
	/**
	 * existed official group
	 */
	COMPANY_EXISTED_OFFICIAL_GROUP(10706, "existed official group"),
	/**
	 * no official group by company
	 */
	COMPANY_NO_OFFICIAL_GROUP(10707, "no official group"),
	/**
	 * invalid favorite group id
	 */
	FAV_GROUP_INVALID_ID(10800, "invalid favorite group id"),
	/**
	 * mapping group not found
	 */
	FAV_GROUP_MAPPING_GROUP_NOT_FOUND(10801, "mapping group not found"),
	/**
	 * favorite group not existed
	 */
	FAV_GROUP_NOT_EXISTED(10802, "favorite group not existed"),
	/**
	 * mapping staff not found
	 */
	FAV_CONTACT_MAPPING_STAFF_NOT_FOUND(10900, "mapping staff not found"),
	/**
	 * favorite contact not existed
	 */
	FAV_CONTACT_NOT_EXISTED(10901, "favorite contact not existed"),
	/**
	 * not found scope
	 */
	USER_SETTING_NOT_FOUND_SCOPE(11000, "not found scope"),
	/**
	 * not found name
	 */
	USER_SETTING__NOT_FOUND_NAME(11001, "not found name"),
	/**
	 * invalid topic
	 */
	PRESENCE_INVALID_TOPIC(12000, "invalid topic"),
	/**
	 * The device is locked
	 */
	DEVICES_LOCKED(12302, "The device is locked"),
	/**
	 * get login token timeout
	 */
	QRCODE_LOGIN_TOKEN_TIMEOUT(10122, "login token timeout"),
	/**
	 * get login token invalid
	 */
	QRCODE_LOGIN_TOKEN_INVALID(10123, "login token invalid"),
	/**
	 * get login token polling
	 */
	QRCODE_LOGIN_TOKEN_POLLING(10124, "login token polling"),
	/**
	 * No participant
	 */
	CONFERENCE_NO_PARTICIPANT(11500,"No participant"),
	/**
	 * group not exist
	 */
	CONFERENCE_GROUP_NOT_EXIST(11501,"group not exist"),
	/**
	 * member busy
	 */
	CONFERENCE_MEMBER_BUSY(11502,"member busy"),
	/**
	 * conference not exist
	 */
	CONFERENCE_NOT_EXIST(11503,"conference not exist"),
	/**
	 * operation not allowed
	 */
	CONFERENCE_OPERATION_NOT_ALLOWED(11504,"operation not allowed"),
	/**
	 * conference not exist
	 */
	CONFERENCE_CONFERENCE_NOT_EXIST(11505,"operation not allowed"),
	/**
	 * member not in group
	 */
	CONFERENCE_MEMBER_NOT_IN_GROUP(11506,"member not in group"),
	/**
	 * remote error
	 */
	CONFERENCE_REMOTE_ERROR(11507,"remote error"),

	/**
	 * duty not found
	 */
	DUTY_NOT_FOUND(13000,"duty not found"),


	/**
	 * argument error
	 */
	ARGUMENT_ERROR(30000,"argument error"),
	/**
	 * network error
	 */
	NETWORK_ERROR(40000,"network error"),


	/**
	 * 登录失败，token过期
	 */
	LOGIN_TOKEN_FAIL(9100,"login fail,token go out"),
	/**
	 * can not add yourself
	 */
	FRIEND_CAN_NOT_ADD_SELF(10400,"can not add yourself"),
	/**
	 * request not exist ,please check
	 */
	FRIEND_REQUEST_NOT_EXIST(10401,"request not exist"),
	/**
	 * friend not found
	 */
	FRIEND_NOT_FOUND(10402,"friend not found"),
	/**
	 * request is timeout
	 */
	FRIEND_REQUEST_TIMEOUT(10403,"request is timeout"),
	/**
	 * friendship is created
	 */
	FRIEND_ALREADY_CREATED(10404,"friendship is created"),
	/**
	 * read pin data from db error
	 */
	PIN_GET_LIST_FROM_DB_ERROR(12000,"read pin data from db error"),
	/**
	 * not in receiver list
	 */
	PIN_NOT_IN_RECEIVER_LIST(11400,"not in receiver list"),
	/**
	 * not the creator of the pin
	 */
	PIN_NOT_THE_CREATOR(11401,"not the creator of the pin"),
	/**
	 * not confirmed
	 */
	PIN_NOT_CONFIRMED(11402,"not confirmed"),
	/**
	 * pin has been deleted
	 */
	PIN_NOT_EXIST(11403,"pin has been deleted"),
	/**
	 * pin has been sent
	 */
	PIN_ALREADY_SENT(11404,"pin has been sent"),
	/**
	 * pin still not send
	 */
	PIN_NOT_SEND(11405,"pin still not send");
	/**
	 * Not final: the static factories rewrite code and msg on the shared constants, and every
	 * holder of that constant in the process sees the change.
	 */
	private int code;
	private String msg;

	RceErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Always returns the one HTTP_RESPONSE_ERROR_CODE constant. A later call overwrites the
	 * values, so a reference kept from an earlier call reports the newer code and message. After
	 * buildHttpErrorCode(502, m), getValue() is 502, not -10, and valueOf(502) matches this
	 * constant because it is declared first.
	 */
	public static RceErrorCode buildHttpErrorCode(int code, String msg) {
		HTTP_RESPONSE_ERROR_CODE.code = code;
		HTTP_RESPONSE_ERROR_CODE.msg = msg;
		return HTTP_RESPONSE_ERROR_CODE;
	}

	/**
	 * A known code returns its constant with the built-in message, and msg is ignored. An unknown
	 * code goes to HTTP_RESPONSE_ERROR_CODE carrying the server's code and msg.
	 */
	public static RceErrorCode valueOfByHttp(int errorCode, String msg) {
		for (RceErrorCode suplaErrorCode : RceErrorCode.values()) {
			if (errorCode == suplaErrorCode.getValue()) {
				return suplaErrorCode;
			}
		}
		return buildHttpErrorCode(errorCode, msg);
	}

	public String getMessage() {
		return msg;
	}

	/**
	 * For UNKNOWN and HTTP_RESPONSE_ERROR_CODE this may differ from the declared -1 and -10 once a
	 * factory has rewritten them.
	 */
	public int getValue() {
		return code;
	}

	@Override
	public String toString() {
		// Shows the current, possibly rewritten, code and message, not the constant name.
		return "RceErrorCode{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				'}';
	}

	/**
	 * An unknown code yields UNKNOWN with its code set to the input: valueOf(555) returns UNKNOWN
	 * with getValue() 555. Once HTTP_RESPONSE_ERROR_CODE has been rewritten, valueOf(-10) also
	 * falls through to UNKNOWN.
	 */
	public static RceErrorCode valueOf(int errorCode) {
		for (RceErrorCode suplaErrorCode : RceErrorCode.values()) {
			if (errorCode == suplaErrorCode.getValue()) {
				return suplaErrorCode;
			}
		}
		UNKNOWN.code = errorCode;
		return UNKNOWN;
	}

	/**
	 * Unlike valueOfByHttp, this always replaces the matched constant's message, so a later
	 * valueOf(10600) still carries the text passed here until another call changes it. A null msg
	 * is stored as given.
	 */
	public static RceErrorCode valueOf(int errorCode, String msg) {
		RceErrorCode errorCode1 = valueOf(errorCode);
		errorCode1.msg = msg;
		return errorCode1;
	}

}
