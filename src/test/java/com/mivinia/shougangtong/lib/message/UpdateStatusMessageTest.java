/*
 * Checks UpdateStatusMessage, which reads commandType and operationType from JSON by their enum
 * constant names. One test follows a favourite deletion from received bytes through encode and
 * decode, then through a Parcel, checking that the id list and long version survive each step. The
 * other shows that a command name with no matching constant gives null for both types instead of
 * failing.
 */
package com.mivinia.shougangtong.lib.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sync command decides what the app fetches again: favourites added or deleted by id, a
 * password change, an unknown command that must be ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateStatusMessageTest {

    @Test
    public void favouriteDeleteSurvivesEncodeAndParcel() {
        // The type fields hold the exact constant names (Fav_Content, FAVORITES_DELETE), not
        // numeric codes.
        String json = "{\"commandType\":\"Fav_Content\",\"operationType\":\"FAVORITES_DELETE\","
                + "\"idList\":[\"f1\",\"f2\"],\"version\":1700000000000}";
        UpdateStatusMessage received = new UpdateStatusMessage(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(UpdateStatusMessage.CommandType.Fav_Content, received.getCommandType());
        assertEquals(UpdateStatusMessage.OperationType.FAVORITES_DELETE, received.getOperationType());

        // Decoding the message's own encode output checks that encode writes every field the
        // constructor reads back.
        UpdateStatusMessage decoded = new UpdateStatusMessage(received.encode());
        assertEquals(UpdateStatusMessage.CommandType.Fav_Content, decoded.getCommandType());
        assertEquals(UpdateStatusMessage.OperationType.FAVORITES_DELETE, decoded.getOperationType());
        assertEquals(Arrays.asList("f1", "f2"), decoded.getIdList());
        // The version exceeds the int range, so the comparison needs the long literal; an
        // int-typed read would not equal it.
        assertEquals(1700000000000L, decoded.getVersion());

        Parcel parcel = Parcel.obtain();
        decoded.writeToParcel(parcel, 0);
        // Rewinds to 0 after writing, because reading starts at the current data position.
        parcel.setDataPosition(0);
        UpdateStatusMessage unparceled = UpdateStatusMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(UpdateStatusMessage.OperationType.FAVORITES_DELETE, unparceled.getOperationType());
        assertEquals(Arrays.asList("f1", "f2"), unparceled.getIdList());
    }

    @Test
    public void commandsAreReadByNameAndUnknownOnesByNothing() {
        UpdateStatusMessage password = new UpdateStatusMessage(
                "{\"commandType\":\"Password_Updated\",\"id\":\"u1\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(UpdateStatusMessage.CommandType.Password_Updated, password.getCommandType());
        assertEquals("u1", password.getId());

        UpdateStatusMessage unknown = new UpdateStatusMessage(
                "{\"commandType\":\"Robot_Updated\"}".getBytes(StandardCharsets.UTF_8));
        // An unknown command name gives null instead of throwing. The absent operationType is null
        // as well.
        assertNull(unknown.getCommandType());
        assertNull(unknown.getOperationType());
    }
}
