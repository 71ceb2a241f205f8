/*
 * Calls the Cordova plugin's shareToContacts action as a web page would, passing one link object.
 * It checks that the plugin answers OK and starts the forward screen with a link message built
 * from the link's fields. The forward screen is then built from that same intent to check that it
 * lists targets. Each test starts a fresh StandInServer, logs in first and stops the server
 * afterwards.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.mivinia.shougangtong.kit.ui.me.HXIMPlugin;
import com.mivinia.shougangtong.lib.StandInSession;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imlib.model.Message;

import server.StandInServer;

/** A web page shares a link to contacts through the app's Cordova plugin. */
@RunWith(RobolectricTestRunner.class)
public class ShareToContactsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedLinkOpensTheForwardScreenWithALinkMessage() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HXIMPlugin plugin = new HXIMPlugin();
        // The plugin starts activities through its cordova field. Binding it to a plain built
        // activity lets the started intent be read back from that activity's shadow.
        plugin.cordova = new CordovaInterfaceImpl(page);
        PluginResult[] answer = new PluginResult[1];
        // sendPluginResult is overridden to keep the answer instead of passing it to a web view,
        // which is why the web view argument can be null.
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        JSONObject link = new JSONObject().put("title", "Quarterly report").put("subTitle", "Q3")
                .put("contentUrl", "http://127.0.0.1:" + server.port() + "/report").put("imageUrl", "");
        // The arguments are a JSON array whose first element is the link object. Its imageUrl is
        // empty, and its contentUrl points at the local server.
        plugin.execute("shareToContacts", new JSONArray().put(link), callback);

        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), answer[0].getStatus());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), next.getComponent().getClassName());
        Message shared = next.getParcelableExtra(ForwardConstants.EXTRA_MESSAGE);
        assertTrue(shared.getContent() instanceof CustomLinkMessage);
        assertEquals("Quarterly report", ((CustomLinkMessage) shared.getContent()).getTitle());

        // The forward screen opens on it and lists where it can go.
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, next).setup().get();
        // At least two rows are expected, since the test only needs to see that the screen listed
        // targets for the message.
        assertTrue(forward.adapter.getItems().size() >= 2);
    }
}
