/*
 * Checks picture QR recognition from one end to the other. ZXing renders a QR code into a PNG,
 * which is uploaded to the local server by PUT and sent from u2 to u1 as an image message through
 * the server's send endpoint. The test polls the client's history for that image and opens it in
 * ConversationPicturesPagerActivity. Once the current page shows the file the image loader cached
 * for the uploaded URL, it long-presses that page's view and picks the recognise entry in the
 * dialog. It ends by checking that the next started activity is RceWebActivity, with the encoded
 * link as its "url" extra.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.RceWebActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A QR code in a received picture (V3): long-press in the picture pager, "recognise", the link opens in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrInPictureTest {
    /**
     * Set by setUp from StandInSession.start so that tearDown stops the same instance after each
     * test.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        // The history lookup later reads the private conversation with u2, so the account logged
        // in here has to be the message's receiver, u1.
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page's picture: the view carrying the page position that reacts to a long press. */
    static View longClickable(View view, Object tag) {
        // Depth-first search with the parent checked before its children: a view matches only when
        // tag.equals its tag and it accepts long clicks, so a boxed page position matches an
        // Integer tag of the same value.
        if (tag.equals(view.getTag()) && view.isLongClickable()) return view;
        // Only a ViewGroup is searched further; a plain view that does not match ends its branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        // Null means nothing in this subtree matched; the caller's poll then keeps retrying.
        return null;
    }

    @Test
    public void linkInAPictureOpensInTheBrowser() throws Exception {
        String link = "https://app.example/news/7";
        // ZXing scales the code to the requested 200 by 200, and the bitmap uses the same size, so
        // each matrix cell maps to exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            // Set bits become black pixels and clear bits become white, which gives a plain
            // two-colour image.
            for (int x = 0; x < 200; x++) code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the module edges survive; the quality argument is ignored for PNG.
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        // This URL serves three purposes: it is the upload target, it is the message's imageUri,
        // and it is the key under which the image loader's disk cache is checked later.
        String url = "http://127.0.0.1:" + server.port() + "/rce-api/files/code.png";
        HttpURLConnection upload = (HttpURLConnection) new URL(url).openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        try (OutputStream o = upload.getOutputStream()) {
            o.write(png.toByteArray());
        }
        // getResponseCode performs the upload; any status other than 200 fails the test before a
        // message is sent.
        assertEquals(200, upload.getResponseCode());
        // Li Si sends the picture.
        JsonObject body = new JsonObject();
        body.addProperty("from", "u2");
        body.addProperty("to", "u1");
        body.addProperty("conversationType", Conversation.ConversationType.PRIVATE.getValue());
        body.addProperty("objectName", "RC:ImgMsg");
        // The content is a JSON string built by hand. The PNG goes in as base64 with NO_WRAP,
        // which keeps newlines out of the string, next to the uploaded URL.
        body.addProperty("content", "{\"content\":\"" + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP) + "\",\"imageUri\":\"" + url + "\"}");
        HttpURLConnection send = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        send.setRequestMethod("POST");
        send.setDoOutput(true);
        send.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = send.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, send.getResponseCode());
        // A lambda cannot assign a local, so the found message is held in an AtomicReference; if
        // several image messages are present, the last one iterated wins.
        AtomicReference<Message> image = new AtomicReference<>();
        waitFor(() -> {
            for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)) {
                if (m.getContent() instanceof io.rong.message.ImageMessage) image.set(m);
            }
            return image.get() != null;
        });

        // The received Message is handed to the pager under ExtraKeys.message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationPicturesPagerActivity.class).putExtra(ExtraKeys.message, image.get());
        ConversationPicturesPagerActivity pager = Robolectric.buildActivity(ConversationPicturesPagerActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager view = pager.findViewById(R.id.viewpager);
        AtomicReference<View> photo = new AtomicReference<>();
        waitFor(() -> {
            if (view.getAdapter() == null) return false;
            try {
                java.io.File original = io.rong.imageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
                if (original == null || !original.isFile() || !android.net.Uri.fromFile(original).toString().equals(((com.mivinia.shougangtong.kit.ui.preview.gallery.ImagePagerAdapter) view.getAdapter()).getImageUri(view.getCurrentItem()))) return false;
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
            // The page's view is found by the current item index, which relies on the tag holding
            // the page position.
            photo.set(longClickable(view, view.getCurrentItem()));
            return photo.get() != null;
        });
        photo.get().performLongClick();
        String recognise = pager.getString(R.string.rce_distinguish_picture);
        // The recognise text comes from R.string.rce_distinguish_picture, so the check follows the
        // app's resources; the poll waits until the latest dialog contains it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), recognise) != null);
        Dialog menu = ShadowDialog.getLatestDialog();
        withText(menu.getWindow().getDecorView(), recognise).performClick();
        // If nothing was started, started is null and the next line throws instead of failing an
        // assertion.
        Intent started = shadowOf(pager).getNextStartedActivity();
        assertEquals(RceWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("url"));
    }
}
