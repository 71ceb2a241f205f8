package com.mivinia.shougangtong.lib.model;

/**
 * A friend request as the request list (GET /friends/requests) answers it and t_friend_request
 * stores it. state travels as its FriendStatus code and user_type as its UserType value; read_state is 1 once the request has
 * been seen.
 */
public class FriendRequestInfo {
    private String uid;
    private String requestId;
    private String name;
    private String portrait_url;
    private String content;
    private FriendStatus state;
    private Integer read_state;
    private int user_type;
    private Long create_dt;
    private Long update_dt;

    public FriendRequestInfo() {
    }

    public String getContent() {
        return content;
    }

    public Long getCreate_dt() {
        return create_dt;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    /**
     * 0 when the server sent no read state.
     */
    public Integer getRead_state() {
        return read_state == null ? 0 : read_state;
    }

    public String getRequestId() {
        return requestId;
    }

    public FriendStatus getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public Long getUpdate_dt() {
        return update_dt;
    }

    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portrait_url = portraitUrl;
    }

    public void setRead_state(int readState) {
        this.read_state = readState;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setState(FriendStatus state) {
        this.state = state;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
