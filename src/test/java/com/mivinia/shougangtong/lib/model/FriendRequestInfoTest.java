/*
 * Gson parses a friend request sync answer (a version plus a data array) into
 * InternalFriendRequestInfo. The test then checks that numeric state and user_type codes become
 * FriendStatus and UserType constants, how absent fields default, and that a status converts back
 * from its own code.
 */
package com.mivinia.shougangtong.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.model.internal.InternalFriendRequestInfo;

import org.junit.Test;

/**
 * Friend request sync stores each request by its state code; the new-friends list shows INVITED
 * requests with an accept button and TIME_OUT ones as expired.
 */
public class FriendRequestInfoTest {

    @Test
    public void requestStatesKeepTheirCodesFromServerToDatabase() {
        // The first entry has user_type and create_dt but no read_state. The second has read_state
        // but neither of the others, so each entry exercises different defaults.
        String json = "{\"version\":5,\"data\":["
                + "{\"uid\":\"u1\",\"requestId\":\"r1\",\"state\":1,\"user_type\":1,\"create_dt\":10},"
                + "{\"uid\":\"u2\",\"requestId\":\"r2\",\"state\":4,\"read_state\":1}]}";
        InternalFriendRequestInfo answer = new Gson().fromJson(json, InternalFriendRequestInfo.class);

        FriendRequestInfo invited = answer.getFriendRequestInfoList().get(0);
        assertEquals(FriendStatus.INVITED, invited.getState());
        assertEquals(UserType.VISITOR, invited.getUserType());
        // A missing read_state reads as 0, not null, while a missing update_dt stays null.
        assertEquals(0, invited.getRead_state().intValue());
        assertEquals(Long.valueOf(10), invited.getCreate_dt());
        assertNull(invited.getUpdate_dt());

        FriendRequestInfo expired = answer.getFriendRequestInfoList().get(1);
        assertEquals(FriendStatus.TIME_OUT, expired.getState());
        // Code 4 maps to TIME_OUT and back, so getValue and getFriendStatus agree for this state.
        assertEquals(FriendStatus.TIME_OUT, FriendStatus.getFriendStatus(expired.getState().getValue()));
        assertEquals(1, expired.getRead_state().intValue());
        assertEquals(5, answer.getVersion());
    }
}
