package com.mivinia.shougangtong.lib.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A quote reply: after encode and decode the quoted text is decoded again, and a further reply keeps the quote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReferenceMessageTest {

    @Test
    public void quotedTextSurvivesEncodeAndFollowsTheNextReply() {
        String quoted = new String(TextMessage.obtain("lunch at noon?").encode(), StandardCharsets.UTF_8);
        ReferenceMessage reply = new ReferenceMessage(new ReferenceMessage("yes", "u2", "RC:TxtMsg", quoted).encode());

        assertEquals("u2", reply.getUserId());
        assertEquals("yes", reply.getEditSendText());
        assertTrue(reply.getReferenceContent() instanceof TextMessage);
        assertEquals("lunch at noon?", ((TextMessage) reply.getReferenceContent()).getContent());

        ReferenceMessage next = reply.buildSendText("see you");
        assertEquals("see you", next.getEditSendText());
        assertEquals("RC:TxtMsg", next.getObjName());
        assertEquals("lunch at noon?", ((TextMessage) new ReferenceMessage(next.encode()).getReferenceContent()).getContent());

        // a quoted kind the app does not decode shows no quoted content
        assertNull(new ReferenceMessage("ok", "u2", "RC:VcMsg", "{\"duration\":3}").getReferenceContent());
    }
}
