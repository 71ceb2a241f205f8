/*
 * Robolectric tests of pin attachments and the pin box, run as u1 ("zhangsan"), with the pins
 * created by u2 ("lisi") through direct server requests. sendPin builds the request body by
 * joining strings and returns the new pin's uid, which the tests pass on to screens through intent
 * extras. Server-side setup, such as uploading a file or deleting a pin, is done before the screen
 * that depends on it is built. Screens that load data in the background are polled with
 * StandInSession.waitFor until the expected row, text or toast appears.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Pin attachments and the pin boxes (L7, L9) as zhangsan (u1), with pins that Li Si (u2) sends. */
@RunWith(RobolectricTestRunner.class)
public class PinAttachmentsTest {
    StandInServer server;
    /**
     * Root of the REST API on the loopback address and this test's server port; uploads and
     * attachment URLs are built from it.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        base = "http://127.0.0.1:" + server.port() + "/rce-api";
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Li Si's request to the server with a JSON body; the answer's result. */
    String asLisi(String method, String path, String body) throws Exception {
        // Signs in as lisi, sends the request with the given method, path and body, and returns
        // the raw answer text.
        return StandInSession.asUser(server.port(), "lisi", method, path, body);
    }

    String sendPin(String content, String attachments) throws Exception {
        // The content and the attachment objects are pasted in without escaping, so content must
        // not contain quotes; an empty attachments string gives an empty list.
        String answer = asLisi("POST", "/pins", "{\"content\":\"" + content + "\",\"receiver_ids\":[\"u1\"],\"attachments\":[" + attachments + "]}");
        // Reads result.uid from the answer, which is the uid of the new pin.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").get("uid").getAsString();
    }

    @Test
    public void attachmentDownloadsWithProgressAndOpensInAViewerApp() throws Exception {
        byte[] pdf = new byte[300 * 1024];
        // Each byte is i*31 cut to one byte, so the content varies from byte to byte; for example,
        // i = 9 gives 279, which is stored as 23. The byte-for-byte check at the end can then
        // catch truncated or shifted data.
        for (int i = 0; i < pdf.length; i++) pdf[i] = (byte) (i * 31);
        HttpURLConnection put = (HttpURLConnection) new URL(base + "/files/minutes.pdf").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream o = put.getOutputStream()) {
            o.write(pdf);
        }
        // The upload must succeed before the pin points at the file.
        assertEquals(200, put.getResponseCode());
        String pinUid = sendPin("Minutes attached", "{\"name\":\"minutes.pdf\",\"mime_type\":\"application/pdf\",\"size\":"
                + pdf.length + ",\"url\":\"" + base + "/files/minutes.pdf\"}");

        PinAttachmentListActivity list = Robolectric.buildActivity(PinAttachmentListActivity.class,
                new Intent().putExtra("pinUid", pinUid).putExtra("creatorName", "Li Si")).setup().get();
        ListView rows = list.findViewById(R.id.rce_lv_pin_general_list);
        StandInSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row is clicked with the view the adapter builds for position 0, as a user tap would
        // be.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PinAttachPreviewActivity.class.getName(), open.getComponent().getClassName());

        PinAttachPreviewActivity preview = Robolectric.buildActivity(PinAttachPreviewActivity.class, open).setup().get();
        Button button = preview.findViewById(R.id.rce_ac_btn_download_button);
        // The button shows the begin-download text once the preview is ready; contentEquals is
        // used because getText returns a CharSequence.
        StandInSession.waitFor(() -> preview.getString(io.rong.imkit.R.string.rc_ac_file_preview_begin_download).contentEquals(button.getText()));
        // storage permission granted earlier, as the screen asks for it on the first tap
        shadowOf(preview.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        String openText = preview.getString(io.rong.imkit.R.string.rc_ac_file_download_open_file_btn);
        StandInSession.waitFor(() -> openText.contentEquals(button.getText()));
        // The first click downloads the file; this second click, made after the label has changed
        // to the open-file text, opens it.
        button.performClick();

        Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        // The file reaches the viewer app as a content URI from the app's FileProvider authority,
        // not as a file path.
        assertEquals(preview.getPackageName() + ".FileProvider", viewer.getData().getAuthority());
        // the shared file is the downloaded one in the pin attachment folder
        java.io.File saved = new java.io.File(FilePreviewUtils.getFileSaveDir(preview), viewer.getData().getLastPathSegment());
        // The saved name keeps the base name and the extension with something added between them;
        // the name itself is the failure message.
        assertTrue(saved.getName(), saved.getName().startsWith("minutes ") && saved.getName().endsWith(".pdf"));
        assertArrayEquals(pdf, java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void tappingTheAttachmentOfAPinTakenBackBeforeItsDetailOpensSaysTheFileIsMissing() throws Exception {
        // The declared 1024-byte file is never uploaded; the test only needs the pin to have an
        // attachment entry.
        String pinUid = sendPin("Minutes attached", "{\"name\":\"minutes.pdf\",\"mime_type\":\"application/pdf\",\"size\":1024,\"url\":\""
                + base + "/files/minutes.pdf\"}");
        // The pin is fetched while it still exists, so the detail screen gets a complete pin
        // object.
        PinMessageInfo pin = PinTest.pin(pinUid);
        // Li Si deletes the pin, so the detail's request for its attachment fails
        asLisi("DELETE", "/pins/" + pinUid, null);
        PinDetailActivity detail = Robolectric.buildActivity(PinDetailActivity.class, new Intent().putExtra("messageInfo", pin)).setup().get();
        String failed = detail.getString(R.string.rce_pin_get_attachment_failed);
        // Waiting for the failure toast first ensures the tap below happens after the attachment
        // request has failed.
        StandInSession.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.ll_pin_attach).performClick();
        // The tap then shows the screen's fixed toast text instead of opening a file.
        StandInSession.waitFor(() -> "未获取到文件地址！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pdfViewerOpensAndAsksForStorageAccessWithoutWaitingForTheAnswer() throws Exception {
        // Should the screen wait for the answer, access is granted after 5 s so that the test ends.
        AtomicBoolean granted = new AtomicBoolean();
        Thread answer = new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            granted.set(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        });
        answer.start();
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, new Intent().putExtra("url", base + "/files/minutes.pdf")).setup().get();
        // Interrupting right after setup returns makes the thread quit without granting, provided
        // setup took less than 5 s.
        answer.interrupt();
        // Still false, so setup returned without waiting for the grant.
        assertFalse(granted.get());
        // The screen asked for READ_EXTERNAL_STORAGE during setup even though it did not wait for
        // the answer.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pinBoxTakesInAPinThatArrivesWhileOpenAndKeepsTheBoxInTheDatabase() throws Exception {
        PinActivity pins = Robolectric.buildActivity(PinActivity.class).setup().get();
        ListView list = PinTest.listIn(pins.getWindow().getDecorView());
        StandInSession.waitFor(() -> PinTest.rows(list).contains(PinTest.SEEDED));
        StandInSession.waitFor(() -> {
            // The same pin must also be stored in the local database under the ALL box, with uid
            // p1 and the seeded content.
            for (PinMessageInfo info : PinTask.getInstance().getPinsFromDb(PinTask.PinBoxType.ALL.getValue())) {
                if ("p1".equals(info.getUid()) && PinTest.SEEDED.equals(info.getContent())) return true;
            }
            return false;
        });

        // An empty attachments string sends a pin with no attachments.
        sendPin("Budget review on Friday", "");
        // The new pin appears while the screen stays open; nothing reopens or refreshes the
        // screen.
        StandInSession.waitFor(() -> PinTest.rows(list).contains("Budget review on Friday"));
    }
}
