/*
 * Robolectric tests that drive the app's picture and file flows against a local server started per
 * test: camera and album avatars, a cropped group portrait, a saved QR card, a downloaded
 * attachment, and pictures and videos saved from a chat's media grid. setUp touches native bitmap
 * paths on the main thread, starts the server, logs in as zhangsan and grants camera and storage
 * permissions; tearDown settles and stops the server. The static helpers stand in for outside
 * apps: installApp registers an activity for an action, jpeg builds picture bytes, and writeOutput
 * writes them where the app's intent asked. Each test then waits through StandInSession.waitFor
 * and checks that the server or disk holds exactly the expected bytes.
 */
package com.mivinia.shougangtong.kit.ui.util;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonParser;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeGenerateActivity;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.me.SetMyBaseProfileActivity;
import com.mivinia.shougangtong.kit.ui.me.SetMyStaffProfileActivity;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.IntStatusCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.utils.StorageAndNetworkUtils;

import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Pictures from the camera (O5), their upload to the media store (O4), saving to the gallery (O6) and saving a short video (O7), as zhangsan (u1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * Started anew in setUp and stopped in tearDown; its port builds every file and API address
     * used below.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Native graphics is first used on the main thread: when an image-loading worker thread is the first to
        // reach its JNI class lookups, the host JVM aborts ("Class not found: java/nio/FloatBuffer").
        byte[] warm = jpeg(8, Color.WHITE);
        // Each of the following calls runs a different native bitmap path once: byte decode,
        // matrix rotation with filtering, pixel copy out and back in, and stream decode.
        Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(warm, 0, warm.length);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRotate(90);
        Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocate(decoded.getByteCount());
        decoded.copyPixelsToBuffer(pixels);
        pixels.rewind();
        decoded.copyPixelsFromBuffer(pixels);
        android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(warm));
        // The server is started only after the bitmap warm-up, and login needs it to be running.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // The app gets these three permissions without a prompt, so the camera and album flows
        // start at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // settle runs first, while the server still answers, so work the test set off can finish
        // before the port closes.
        StandInSession.settle();
        server.stop();
    }

    /** A device app whose activity takes the action (for image data, as the crop is asked). */
    static void installApp(String action, String packageName) throws Exception {
        // The activity is named by appending ".Main" to the package, so each fake app has one
        // activity.
        android.content.ComponentName component = new android.content.ComponentName(packageName, packageName + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        // Android only matches a typeless intent to a filter with no data type, so this filter
        // catches intents with no type.
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
        android.content.IntentFilter images = new android.content.IntentFilter(action, "image/*");
        images.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, images);
    }

    static byte[] jpeg(int size, int color) {
        // Builds a solid square of the given colour; for example, jpeg(64, Color.BLUE) gives a 64
        // by 64 blue picture, compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes the picture where the intent's EXTRA_OUTPUT (a FileProvider uri of the app's cache) points, as a camera or crop app does. */
    static void writeOutput(Activity activity, Intent intent, byte[] picture) throws Exception {
        // The app must have put a content uri under EXTRA_OUTPUT; these asserts fail early if it
        // sent a file uri or another authority.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".FileProvider", output.getAuthority());
        // Only the last path segment is kept, so the file lands straight in the cache dir, the
        // place this check expects the provider's path to map to.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), output.getLastPathSegment()))) {
            out.write(picture);
        }
    }

    static byte[] get(String url) throws Exception {
        // No status check is made; HttpURLConnection throws on an error status when getInputStream
        // is called, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void myAvatarFromTheCameraIsUploadedThroughTheSignedStore() throws Exception {
        // Without a registered camera app the profile screen has no activity to resolve
        // ACTION_IMAGE_CAPTURE.
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, "com.example.camera");
        SetMyBaseProfileActivity profile = Robolectric.buildActivity(SetMyBaseProfileActivity.class).setup().get();
        profile.findViewById(R.id.ll_set_user_info).performClick();
        // The option picked in the dialog leads to the camera intent asserted below.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();

        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = jpeg(64, Color.BLUE);
        writeOutput(profile, camera.intent, photo);
        // The camera result carries no data intent, as the picture was already written to
        // EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String base = "http://127.0.0.1:" + server.port() + "/files/";
        // The upload runs off the main thread, so the test polls until the current staff's
        // portrait url points into the server's /files/ store.
        StandInSession.waitFor(() -> {
            String url = StaffManager.getInstance().getCurrentStaff().getPortraitUrl();
            return url != null && url.startsWith(base);
        });
        // A byte-for-byte match shows that the uploaded file is the camera JPEG itself, not a
        // re-encoded copy.
        assertArrayEquals(photo, get(StaffManager.getInstance().getCurrentStaff().getPortraitUrl()));
    }

    /** The picture becomes my portrait on the server: the me tab shows it after going back, and another user gets its url. */
    @Test
    public void myAvatarFromTheAlbumIsUploadedAndSetAsMyPortrait() throws Exception {
        installApp(Intent.ACTION_PICK, "com.example.gallery");
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.tiiv_me).performClick();
        // Draining the main looper lets the me tab lay out, so rl_set_user_info exists before it
        // is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_set_user_info).performClick();
        // The profile screen is built from the intent that ChatsTabTest.started returns for this
        // class, so it gets the extras the main screen gave it.
        SetMyStaffProfileActivity profile = Robolectric.buildActivity(SetMyStaffProfileActivity.class,
                ChatsTabTest.started(main, SetMyStaffProfileActivity.class)).setup().get();
        profile.findViewById(R.id.ll_set_user_info).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();

        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // the album answers with its own content address of the picture
        Uri picked = Uri.parse("content://media/external/images/media/42");
        byte[] photo = jpeg(64, Color.MAGENTA);
        // The content resolver now returns the photo bytes for the picked uri, which the app must
        // read to upload.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(photo));
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        String base = "http://127.0.0.1:" + server.port() + "/files/";
        StandInSession.waitFor(() -> {
            String url = StaffManager.getInstance().getCurrentStaff().getPortraitUrl();
            return url != null && url.startsWith(base);
        });
        String url = StaffManager.getInstance().getCurrentStaff().getPortraitUrl();
        assertArrayEquals(photo, get(url));

        // back on the me tab, which refetches my record: it shows the picture, not the letter portrait
        profile.finish();
        // Pausing and resuming the main screen runs its resume path, which the comment above says
        // refetches the record.
        mainScreen.pause().resume();
        StandInSession.settle();
        ImageView portrait = main.findViewById(R.id.img_user_portrait);
        StandInSession.waitFor(() -> {
            if (!(portrait.getDrawable() instanceof BitmapDrawable)) return false;
            // 32,32 is the centre of the 64 by 64 picture; magenta is red 255, green 0, blue 255,
            // and the margins allow for JPEG loss.
            int pixel = ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(32, 32);
            return Color.red(pixel) > 230 && Color.green(pixel) < 25 && Color.blue(pixel) > 230;
        });
        // Reading u1's record as lisi shows that the portrait url was stored on the server, not
        // only kept locally.
        String lisisView = StandInSession.asUser(server.port(), "lisi", "GET", "/staffs/u1", null);
        assertEquals(url, JsonParser.parseString(lisisView).getAsJsonObject().getAsJsonObject("result").get("portrait_url").getAsString());
    }

    @Test
    public void groupPortraitFromTheCameraIsCroppedAndUploaded() throws Exception {
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, "com.example.camera");
        installApp("com.android.camera.action.CROP", "com.example.gallery");
        // Opens the detail screen for group g1 as a group conversation.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupChatDetailActivity.class)
                .putExtra(ExtraKeys.targetId, "g1")
                .putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.GROUP.getValue());
        GroupChatDetailActivity detail = Robolectric.buildActivity(GroupChatDetailActivity.class, open).setup().get();
        View portrait = detail.findViewById(R.id.groupPortrait);
        // Waits until the portrait has a click handler, as clicking before that would do nothing.
        StandInSession.waitFor(portrait::hasOnClickListeners);
        // the screen's later group lookups land before the new portrait is stored
        StandInSession.settle();
        portrait.performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();

        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 900-pixel red picture is written here, so the later byte check can tell it apart from
        // the cropped one.
        writeOutput(detail, camera.intent, jpeg(900, Color.RED));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is asked to work on the very file the camera wrote, and for a 600-pixel output
        // width.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        assertEquals(600, crop.intent.getIntExtra("outputX", 0));
        byte[] cropped = jpeg(600, Color.GREEN);
        writeOutput(detail, crop.intent, cropped);
        // The crop answers with an empty intent; its result is the file under its own
        // EXTRA_OUTPUT.
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        String base = "http://127.0.0.1:" + server.port() + "/files/";
        // The new portrait url is read from the group row in the local database, polled until it
        // points into the server's /files/ store.
        StandInSession.waitFor(() -> {
            GroupInfo group = GroupTask.getInstance().getGroupInfoFromDb("g1");
            return group != null && group.getPortraitUrl() != null && group.getPortraitUrl().startsWith(base);
        });
        // Matching the green cropped bytes, not the red camera bytes, proves the crop output was
        // what got uploaded.
        assertArrayEquals(cropped, get(GroupTask.getInstance().getGroupInfoFromDb("g1").getPortraitUrl()));
    }

    @Test
    public void savedGroupQrCardLandsInThePicturesForTheGallery() throws Exception {
        // Storage is marked mounted so the save path can write to external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeGenerateActivity.class)
                .putExtra(ExtraKeys.qrCodeType, String.valueOf(QRCodeManager.QRCodeType.GROUP))
                .putExtra(ExtraKeys.groupName, "Project Team")
                .putExtra(ExtraKeys.targetId, "g1");
        QRCodeGenerateActivity qr = Robolectric.buildActivity(QRCodeGenerateActivity.class, intent).setup().get();
        View decor = qr.getWindow().getDecorView();
        // Measuring and laying out the window at 480 by 800 gives the card view a real size, which
        // the saved image must match.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Pressing save should write the card, show the success toast and report the file to the
        // media scanner.
        qr.findViewById(R.id.rce_qr_save_phone).performClick();

        assertEquals(qr.getString(R.string.rce_save_success), ShadowToast.getTextOfLatestToast());
        List<String> scanned = new java.util.ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        // Exactly one path must have been scanned, and it must sit straight under the external
        // storage root.
        assertEquals(1, scanned.size());
        File card = new File(scanned.get(0));
        assertEquals(android.os.Environment.getExternalStorageDirectory(), card.getParentFile());
        byte[] png = java.nio.file.Files.readAllBytes(card.toPath());
        Bitmap saved = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        View cardView = qr.findViewById(R.id.rce_qr_code_card);
        // The decoded image has the same width and height as the card view, so the image was drawn
        // from that view at its laid-out size.
        assertEquals(cardView.getWidth(), saved.getWidth());
        assertEquals(cardView.getHeight(), saved.getHeight());
    }

    @Test
    public void fileOfTheSignedStoreDownloadsIntoTheAttachmentFolder() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The file is first PUT to u2's folder on the server, so the download below has content to
        // fetch.
        byte[] report = "Quarterly figures: 42".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String url = "http://127.0.0.1:" + server.port() + "/files/u2/report.txt";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (java.io.OutputStream o = put.getOutputStream()) {
            o.write(report);
        }
        assertEquals(200, put.getResponseCode());

        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // Only success is tracked here; done is set on the UI thread, and the test polls for it.
        ThemeTask.getInstance().downloadFile(url, "report.txt", new IntStatusCallback<okhttp3.ResponseBody>() {
            @Override
            public void onSuccessOnUiThread(okhttp3.ResponseBody body) {
                done.set(true);
            }

            @Override
            public void onStatus(int status) {
            }
        });
        StandInSession.waitFor(done::get);
        // The download must land under the app's attachment dir with the given name and the same
        // bytes.
        File saved = new File(StorageAndNetworkUtils.getAttachDir(RuntimeEnvironment.getApplication()), "report.txt");
        assertArrayEquals(report, java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    /** Puts a file on the stand-in server's file store and gives its address. */
    String upload(String path, byte[] data) throws Exception {
        // path must begin with a slash, such as "/files/u2/harbour.jpg"; a status other than 200
        // fails the test.
        String url = "http://127.0.0.1:" + server.port() + path;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (java.io.OutputStream o = put.getOutputStream()) {
            o.write(data);
        }
        assertEquals(200, put.getResponseCode());
        return url;
    }

    /** Li Si sends a message to zhangsan through the IM relay; returns once zhangsan's client holds it. */
    void fromLiSi(String objectName, String content, Class<?> type) throws Exception {
        // The message goes from u2 to u1 in a private conversation; objectName picks the message
        // kind and content is its JSON body.
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("from", "u2");
        body.addProperty("to", "u1");
        body.addProperty("conversationType", Conversation.ConversationType.PRIVATE.getValue());
        body.addProperty("objectName", objectName);
        body.addProperty("content", content);
        HttpURLConnection send = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        send.setRequestMethod("POST");
        send.setDoOutput(true);
        send.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream o = send.getOutputStream()) {
            o.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, send.getResponseCode());
        // Polls the private conversation with u2, up to 20 messages, until one holds content of
        // the given class, so callers know the message arrived.
        StandInSession.waitFor(() -> {
            for (io.rong.imlib.model.Message m : io.rong.imlib.RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)) {
                if (type.isInstance(m.getContent())) return true;
            }
            return false;
        });
    }

    /** Opens the chat's pictures and videos grid with Li Si, selects the one cell and saves it. */
    com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity saveFromGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class)
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.TARGET_ID, "u2");
        com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity grid = Robolectric.buildActivity(
                com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class, intent).setup().get();
        // Waits until an image cell is shown, so the grid has loaded the conversation's media.
        StandInSession.waitFor(() -> {
            View cell = grid.findViewById(R.id.imageView);
            return cell != null && cell.isShown();
        });
        // The checkboxes are looked for only after this action-bar button is pressed.
        grid.findViewById(R.id.rc_action_bar_ok).performClick();
        // the cell's box: the one the grid numbered (the date row's layout has a box too)
        ViewGroup cells = grid.findViewById(R.id.recycle_view);
        java.util.concurrent.atomic.AtomicReference<View> found = new java.util.concurrent.atomic.AtomicReference<>();
        StandInSession.waitFor(() -> {
            // If several boxes qualify, the last one found wins; the callers put a single media
            // message in the chat, so one is expected.
            for (int i = 0; i < cells.getChildCount(); i++) {
                View box = cells.getChildAt(i).findViewById(R.id.checkbox);
                if (box != null && box.getTag() != null && box.isShown()) found.set(box);
            }
            return found.get() != null;
        });
        View box = found.get();
        box.performClick();
        grid.findViewById(R.id.bottom_save).performClick();

        String saved = grid.getString(R.string.rce_save_success);
        // Saving runs off the main thread; the success toast marks when it is finished.
        StandInSession.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        return grid;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void pictureSavedFromTheConversationGridIsCopiedToThePublicPictures() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        byte[] photo = jpeg(32, Color.YELLOW);
        String url = upload("/files/u2/harbour.jpg", photo);
        // The image message carries the Base64 JPEG as its thumbnail and the uploaded file's url
        // as imageUri.
        fromLiSi("RC:ImgMsg", "{\"content\":\"" + android.util.Base64.encodeToString(photo, android.util.Base64.NO_WRAP) + "\",\"imageUri\":\"" + url + "\"}",
                io.rong.message.ImageMessage.class);
        saveFromGrid();
        File[] pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must be in the public Pictures folder, and its bytes must equal the
        // sent photo.
        assertEquals(1, pictures.length);
        assertArrayEquals(photo, java.nio.file.Files.readAllBytes(pictures[0].toPath()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void videoSavedFromTheConversationGridIsDownloadedAndCopied() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        byte[] clip = "ftypmp42 short video".getBytes();
        String url = upload("/files/u2/clip.mp4", clip);
        String thumb = android.util.Base64.encodeToString(jpeg(16, Color.BLUE), android.util.Base64.NO_WRAP);
        // size matches the clip's byte length; content holds a small Base64 JPEG used as the
        // thumbnail.
        fromLiSi("RC:SightMsg", "{\"sightUrl\":\"" + url + "\",\"duration\":5,\"name\":\"clip.mp4\",\"size\":" + clip.length + ",\"content\":\"" + thumb + "\"}",
                io.rong.message.SightMessage.class);
        com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity grid = saveFromGrid();
        // Videos are saved under the external storage root, in rc_image_default_saved_path
        // followed by "ExampleApp".
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), grid.getString(R.string.rc_image_default_saved_path) + "ExampleApp");
        // Only .mp4 files are counted, so other files in that folder do not affect the count.
        File[] videos = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertArrayEquals(clip, java.nio.file.Files.readAllBytes(videos[0].toPath()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void twoPicturesSavedFromTheConversationGridAreBothKept() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Two differently coloured pictures are uploaded and sent one at a time; each call waits
        // until its message arrives.
        for (String name : new String[]{"pier", "lighthouse"}) {
            byte[] photo = jpeg(32, "pier".equals(name) ? Color.YELLOW : Color.BLUE);
            String url = upload("/files/u2/" + name + ".jpg", photo);
            fromLiSi("RC:ImgMsg", "{\"content\":\"" + android.util.Base64.encodeToString(photo, android.util.Base64.NO_WRAP) + "\",\"imageUri\":\"" + url + "\"}",
                    io.rong.message.ImageMessage.class);
        }
        // Both image messages must be in history before the grid opens, or it could show only one
        // cell.
        StandInSession.waitFor(() -> io.rong.imlib.RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)
                .stream().filter(m -> m.getContent() instanceof io.rong.message.ImageMessage).count() >= 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class)
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.TARGET_ID, "u2");
        com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity grid = Robolectric.buildActivity(
                com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class, intent).setup().get();
        ViewGroup cells = grid.findViewById(R.id.recycle_view);
        java.util.List<View> boxes = new java.util.ArrayList<>();
        StandInSession.waitFor(() -> {
            View cell = grid.findViewById(R.id.imageView);
            return cell != null && cell.isShown();
        });
        String saved = grid.getString(R.string.rce_save_success);
        // the second save finds both pictures in the loader's cache
        for (int round = 0; round < 2; round++) {
            // Each round first lets a second of main-looper time pass, so work queued by the
            // previous round runs before the next click.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            grid.findViewById(R.id.rc_action_bar_ok).performClick();
            StandInSession.waitFor(() -> {
                // The list is cleared on every poll, so it holds only the boxes seen in the last
                // scan.
                boxes.clear();
                for (int i = 0; i < cells.getChildCount(); i++) {
                    View box = cells.getChildAt(i).findViewById(R.id.checkbox);
                    if (box != null && box.getTag() != null && box.isShown()) boxes.add(box);
                }
                return boxes.size() >= 2;
            });
            for (View box : boxes) box.performClick();
            // Clearing the toasts makes the wait below need a fresh success toast, not the one
            // left by the first round.
            ShadowToast.reset();
            grid.findViewById(R.id.bottom_save).performClick();
            StandInSession.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        }
        File[] pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Two rounds, each saving every selected box, must leave that many separate files; with
        // two boxes that is four, so the second save overwrote nothing.
        assertEquals(2 * boxes.size(), pictures.length);
    }
}
