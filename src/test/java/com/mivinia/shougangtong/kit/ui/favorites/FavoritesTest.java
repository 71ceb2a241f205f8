/*
 * Drives the favourites screens under Robolectric after a login and checks each action twice: in
 * the UI, and in the favourites list the server returns. The view helpers work as a chain:
 * layOutLists sizes each RecyclerView it reaches so that rows get bound, findText and
 * findDescribed search for shown views, and row climbs from a matching text to the item view that
 * takes clicks. Favourites are added directly through FavoritesTask and read back with a POST to
 * /fav/all. Most steps are asynchronous, so tests poll with waitFor until the change appears.
 * setUp starts a server before each test and tearDown stops it afterwards.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.search.SearchBarView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatFragment;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesDetailActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesFilePreviewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesListActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesPicturePagerActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesSearchCenterActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesWebViewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.broadcast.MomentFavoritesReceiver;
import com.mivinia.shougangtong.kit.ui.favorites.service.FavoritesService;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Favourites (K): list, send, add, detail, search, file, removal and moments, against the stand-in server after zhangsan logs in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /** The text of zhangsan's seeded favourite (uid f1, a message from Li Si). */
    static final String SEEDED = "Remember the release on Friday";

    /**
     * Set by setUp for each test; its port feeds base() and every direct server query.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // start returns the running server; login comes after it, so it runs against the server
        // just started.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        // Stops this test's server; the next test's setUp starts its own.
        server.stop();
    }

    /** Lays the lists below the view out at phone size, so that their rows exist. */
    static void layOutLists(View view) {
        // A RecyclerView creates row views only during layout, so measuring and laying it out is
        // what lets findText see its rows.
        if (view instanceof RecyclerView) {
            // EXACTLY specs fix a 480 by 800 pixel size whatever the parent is.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        } else if (view instanceof ViewGroup) {
            // Recursion stops at a RecyclerView, so lists nested inside one are not laid out on
            // their own; other groups are walked child by child.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) layOutLists(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The shown view whose text is the given one, or null. */
    static TextView findText(View view, String text) {
        // Matches the whole text, not a substring; isShown rejects a view that is hidden itself or
        // sits under a hidden parent.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return (TextView) view;
        // Depth-first in child order, so the first shown match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows the text, once the lists of the activity are laid out. */
    static View row(Activity activity, String text) {
        // Layout runs on every call, so rows bound after data arrives become findable; this is why
        // waitFor loops can call row again and again.
        layOutLists(activity.getWindow().getDecorView());
        View view = findText(activity.getWindow().getDecorView(), text);
        // Null lets callers keep polling until the row appears, or until it is gone after a
        // removal.
        if (view == null) return null;
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The result is the RecyclerView's direct child, the item view that the tests click and
        // long-click, not the inner TextView.
        return view;
    }

    /** The shown view with the given content description, or null. */
    static View findDescribed(View view, String description) {
        // A null content description is compared as an empty string, so a view without one never
        // matches a non-empty description.
        if (description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDescribed(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Root of the server's REST paths for this test's port; file URLs put into messages are built
     * from it, so they point back at the same server.
     */
    String base() {
        return "http://127.0.0.1:" + server.port() + "/rce-api";
    }

    /** zhangsan's favourites as the server holds them. */
    List<JsonObject> favouritesOnServer() throws Exception {
        // Asks /fav/all from version 0 as the user through asUser, then unwraps
        // result.fav_contents; an empty array gives an empty list, which the bulk-removal test
        // checks.
        JsonArray list = JsonParser.parseString(StandInSession.asUser(server.port(), "zhangsan", "POST", "/fav/all", "{\"version\":0}")).getAsJsonObject()
                .getAsJsonObject("result").getAsJsonArray("fav_contents");
        List<JsonObject> favourites = new ArrayList<>();
        for (JsonElement e : list) favourites.add(e.getAsJsonObject());
        return favourites;
    }

    /**
     * Compares search_content for exact equality; callers pass the message text, such as "Lunch at
     * noon", so a text favourite must be stored with its text as search_content.
     */
    boolean onServer(String searchContent) throws Exception {
        for (JsonObject f : favouritesOnServer()) {
            if (searchContent.equals(f.get("search_content").getAsString())) return true;
        }
        return false;
    }

    /** Opens the favourites list as the chat's favourites plugin does and waits for the synced favourite's row. */
    /** Adds the message to the user's favourites on the server. */
    static void favourite(Message message) {
        // The success callback sets the flag on the UI thread and waitFor polls it, so this helper
        // returns only after the add has succeeded.
        AtomicBoolean added = new AtomicBoolean();
        // The favourite is built from the message as a chat would build it and wrapped in a
        // one-element list, because addFavorites takes a list.
        FavoritesTask.getInstance().addFavorites(Collections.singletonList(FavoritesMessageUtils.buildConversationFavorites(RuntimeEnvironment.getApplication(), message)),
                new SimpleResultCallback<InternalFavoritesListInfo>() {
                    @Override
                    public void onSuccessOnUiThread(InternalFavoritesListInfo info) {
                        added.set(true);
                    }
                });
        waitFor(added::get);
    }

    /**
     * The list syncs from the server after it starts; waiting for the seeded row means the first
     * sync and layout are done before a test touches any row.
     */
    FavoritesListActivity openList(Intent intent) {
        FavoritesListActivity list = Robolectric.buildActivity(FavoritesListActivity.class, intent).setup().get();
        waitFor(() -> row(list, SEEDED) != null);
        return list;
    }

    /** Waits for a text message to the conversation as the IM client stores it. */
    static boolean sentTo(String targetId, String text) {
        // Checks up to 20 stored messages of the private conversation and compares only text
        // contents; waitFor calls it again until the sent text is stored.
        for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 20)) {
            if (m.getContent() instanceof TextMessage && text.equals(((TextMessage) m.getContent()).getContent())) return true;
        }
        return false;
    }

    @Test
    public void listShowsTheSyncedFavouriteAndOpensIt() {
        // With no extras the list opens in browsing mode, where a tap opens the detail screen.
        FavoritesListActivity list = openList(new Intent());
        row(list, SEEDED).performClick();
        // Robolectric records the started intent instead of launching the screen, so the test can
        // read its component and extras.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(FavoritesDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row's data travels as a Parcelable under item_data; f1 is the uid of the
        // seeded favourite.
        UIFavoritesInfo item = started.getParcelableExtra("item_data");
        assertEquals("f1", item.getFavoritesInfo().getUid());
    }

    @Test
    public void tappingAFavouriteInTheChatPickerSendsItToTheChat() {
        Intent intent = new Intent();
        // These three extras put the list in single-forward mode for a private chat with u3, so a
        // tap asks for confirmation to send instead of opening the detail.
        intent.putExtra("support_single_forward", true);
        intent.putExtra("conversation_target_id", "u3");
        intent.putExtra("conversation_type", Conversation.ConversationType.PRIVATE.getValue());
        FavoritesListActivity list = openList(intent);
        row(list, SEEDED).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The confirmation must show the favourite's text; its send button is found by the app's
        // own send string.
        assertNotNull(findText(confirm.getWindow().getDecorView(), SEEDED));
        findText(confirm.getWindow().getDecorView(), list.getString(R.string.rce_send)).performClick();
        // Sending is asynchronous, so the conversation history is polled until the text is stored;
        // the list then finishes.
        waitFor(() -> sentTo("u3", SEEDED));
        assertTrue(list.isFinishing());
    }

    @Test
    public void checkedChatMessagesAreAddedToFavourites() throws Exception {
        AtomicBoolean sent = new AtomicBoolean();
        // A real sent message gives the chat a stored item with a known text to check; the two
        // nulls leave out the push content and push data.
        RongIM.getInstance().sendMessage(Message.obtain("u2", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Lunch at noon")), null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent.set(true);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The send callback arrives later, so the flag is awaited before the chat opens.
        waitFor(sent::get);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=u2"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ChatFragment conversation = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
        // The message list is looked up by name because rc_list belongs to the IM kit's resources,
        // not to this app's R class.
        ListView messages = conversation.getView().findViewById(chat.getResources().getIdentifier("rc_list", "id", chat.getPackageName()));
        AtomicReference<UIMessage> lunch = new AtomicReference<>();
        // Messages load asynchronously: the adapter may still be null, and the loop keeps the last
        // matching item.
        waitFor(() -> {
            for (int i = 0; messages.getAdapter() != null && i < messages.getAdapter().getCount(); i++) {
                Object item = messages.getAdapter().getItem(i);
                if (item instanceof UIMessage && ((UIMessage) item).getContent() instanceof TextMessage
                        && "Lunch at noon".equals(((TextMessage) ((UIMessage) item).getContent()).getContent())) lunch.set((UIMessage) item);
            }
            return lunch.get() != null;
        });
        // multi-select with the message checked, then the favourites action of the bar under the chat
        conversation.setMoreActionState(lunch.get());
        // Searched from the fragment's view, and only shown views match, so the action bar must be
        // visible once setMoreActionState has run.
        View favourite = findDescribed(conversation.getView(), "收藏");
        assertNotNull(favourite);
        favourite.performClick();
        // the action's toast comes once the favourite is stored on the server and in the local list
        waitFor(() -> chat.getString(R.string.rce_favorites_message_success).equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes only after the server has stored the favourite, so this check needs no
        // waiting.
        assertTrue(onServer("Lunch at noon"));
        // A newly opened list must show the new favourite next to the seeded one.
        FavoritesListActivity list = openList(new Intent());
        waitFor(() -> row(list, "Lunch at noon") != null);
    }

    @Test
    public void aLinkFavouriteOpensInTheWebViewAndIsRemovedThere() throws Exception {
        // The link points at this server's files path; its favourite must open in
        // FavoritesWebViewActivity with that URL unchanged.
        Message link = Message.obtain("u2", Conversation.ConversationType.PRIVATE,
                RichContentMessage.obtain("Release notes", "What is new", "", base() + "/files/notes.html"));
        link.setSenderUserId("u2");
        // These messages are built locally rather than received, so sender and UId are set by
        // hand, each with its own UId.
        link.setUId("link-1");
        favourite(link);
        // a shared link to an outside site opens as it was sent, with nothing of the user's session added
        Message outside = Message.obtain("u2", Conversation.ConversationType.PRIVATE,
                CustomLinkMessage.obtain("Trade fair", "Hall 3", "https://fair.example.org/hall?id=3", ""));
        outside.setSenderUserId("u2");
        outside.setUId("link-2");
        favourite(outside);

        // The list opens after both adds, and the new rows are awaited because they sync in after
        // the seeded one.
        FavoritesListActivity list = openList(new Intent());
        waitFor(() -> row(list, "Trade fair") != null);
        row(list, "Trade fair").performClick();
        // The url extra must equal the sent URL exactly, with no parameter appended.
        assertEquals("https://fair.example.org/hall?id=3", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
        waitFor(() -> row(list, "Release notes") != null);
        row(list, "Release notes").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(FavoritesWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(base() + "/files/notes.html", open.getStringExtra("url"));

        // Built from the recorded intent so the web screen starts as the tap would have started
        // it; its operate button must be visible.
        FavoritesWebViewActivity web = Robolectric.buildActivity(FavoritesWebViewActivity.class, open).setup().get();
        View operate = web.findViewById(R.id.btn_operate_web_right);
        assertEquals(View.VISIBLE, operate.getVisibility());
        operate.performClick();
        // Item 1 of the operate menu removes the favourite, and the screen finishes after the
        // removal.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(web::isFinishing);
        // Only the link favourite is gone; the seeded one is still on the server.
        assertFalse(onServer("Release notes"));
        assertTrue(onServer(SEEDED));
    }

    @Test
    public void anImageFavouriteOpensFullScreenAndIsSaved() throws Exception {
        // A blank 120 by 80 image encoded as JPEG; the same bytes are uploaded and later compared
        // with the saved file, so saving must keep the downloaded bytes unchanged.
        BufferedImage picture = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        // The PUT stores the file at /files/photo.jpg, the address the message's imageUri names.
        HttpURLConnection upload = (HttpURLConnection) new URL(base() + "/files/photo.jpg").openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        try (OutputStream o = upload.getOutputStream()) {
            o.write(jpeg.toByteArray());
        }
        assertEquals(200, upload.getResponseCode());
        // Built from JSON: content holds the Base64 thumbnail and imageUri the uploaded file;
        // NO_WRAP keeps line breaks out of the Base64, where they would break the JSON string.
        ImageMessage image = new ImageMessage(("{\"content\":\"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)
                + "\",\"imageUri\":\"" + base() + "/files/photo.jpg\"}").getBytes(StandardCharsets.UTF_8));
        Message photo = Message.obtain("u2", Conversation.ConversationType.PRIVATE, image);
        photo.setSenderUserId("u2");
        photo.setUId("photo-1");
        favourite(photo);

        FavoritesListActivity list = openList(new Intent());
        // The image row is found through its rc_img view instead of a text, then climbed up to the
        // item view.
        View imageRow = list.findViewById(R.id.rc_img);
        while (!(imageRow.getParent() instanceof RecyclerView)) imageRow = (View) imageRow.getParent();
        imageRow.performClick();
        FavoritesDetailActivity detail = Robolectric.buildActivity(FavoritesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.rce_image).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FavoritesPicturePagerActivity.class.getName(), full.getComponent().getClassName());

        // Storage permissions are granted before the pager starts, so saving can go ahead without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FavoritesPicturePagerActivity pager = Robolectric.buildActivity(FavoritesPicturePagerActivity.class, full).setup().get();
        // A long press must open a menu whose first item is the save-picture action.
        pager.findViewById(R.id.rce_fav_photoView).performLongClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(pager.getString(R.string.rce_save_picture), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picture is saved under the IM kit's image save path; the test waits until a file
        // appears there and compares its bytes with the JPEG.
        File saveDir = new File(RongUtils.getImageSavePath(pager));
        waitFor(() -> saveDir.list() != null && saveDir.list().length > 0);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saveDir.listFiles()[0].toPath()));
    }

    @Test
    public void detailShowsTheTextAndRemovesTheFavourite() throws Exception {
        FavoritesListActivity list = openList(new Intent());
        row(list, SEEDED).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        FavoritesDetailActivity detail = Robolectric.buildActivity(FavoritesDetailActivity.class, open).setup().get();
        assertNotNull(findText(detail.getWindow().getDecorView(), SEEDED));

        // onOptionClick is called directly instead of tapping the title button; item 1 of its menu
        // removes the favourite.
        detail.onOptionClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(detail::isFinishing);
        assertFalse(onServer(SEEDED));
        // The list opened earlier is still alive, and its row must disappear once the removal
        // reaches it, which is when row returns null.
        waitFor(() -> row(list, SEEDED) == null);
    }

    @Test
    public void searchFindsTheFavouriteByAWordOfIt() {
        // Starts with no intent; the query is typed and then submitted with the IME search action,
        // as the keyboard would submit it.
        FavoritesSearchCenterActivity search = Robolectric.buildActivity(FavoritesSearchCenterActivity.class).setup().get();
        EditText edit = ((SearchBarView) search.findViewById(R.id.search_bar)).getEditText();
        // Lowercase "release" must find the seeded text that contains "Release", so the test
        // expects a case-insensitive match.
        edit.setText("release");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(search, SEEDED) != null);
        row(search, SEEDED).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoritesDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void severalFavouritesAreRemovedAtOnce() throws Exception {
        FavoritesListActivity list = openList(new Intent());
        // A long press opens a menu; item 2 starts multi-select with the pressed favourite
        // checked.
        row(list, SEEDED).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Running the main looper's posted tasks lets the action bar appear before its visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View moreActions = list.findViewById(R.id.favorites_list_more_action);
        assertEquals(View.VISIBLE, moreActions.getVisibility());
        // the long-pressed favourite is checked; the second action of the bar removes the checked ones
        ((ViewGroup) moreActions).getChildAt(1).performClick();
        // With the only favourite removed the empty view shows; the server list must be empty and
        // the action bar hidden again.
        waitFor(() -> list.findViewById(R.id.favorites_empty_view).getVisibility() == View.VISIBLE);
        assertTrue(favouritesOnServer().isEmpty());
        assertEquals(View.GONE, moreActions.getVisibility());
    }

    @Test
    public void aFavouriteFileIsDownloadedAndItsPathKept() throws Exception {
        // A small text file is uploaded first, so the preview has something real to download.
        byte[] data = "quarterly figures".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection upload = (HttpURLConnection) new URL(base() + "/files/report.txt").openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        try (OutputStream o = upload.getOutputStream()) {
            o.write(data);
        }
        assertEquals(200, upload.getResponseCode());

        // The download target, favorites_files under the cache directory, is passed to the preview
        // as its save path.
        File saveDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "favorites_files");
        FileMessage file = new FileMessage(("{\"name\":\"report.txt\",\"size\":" + data.length + ",\"fileUrl\":\"" + base() + "/files/report.txt\"}").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent();
        intent.putExtra(FavoritesFilePreviewActivity.INTENT_FILE_MESSAGE, file);
        intent.putExtra(FavoritesFilePreviewActivity.INTENT_SAVE_PATH, saveDir.getPath());
        // The identify id ties the download to the seeded favourite f1.
        intent.putExtra(FavoritesFilePreviewActivity.INTENT_IDENTIFY_ID, "f1");
        FavoritesFilePreviewActivity preview = Robolectric.buildActivity(FavoritesFilePreviewActivity.class, intent).setup().get();
        assertNotNull(findText(preview.getWindow().getDecorView(), "report.txt"));
        // The download button is found by the IM kit's string resource, not by an id.
        findText(preview.getWindow().getDecorView(), preview.getString(io.rong.imkit.R.string.rc_ac_file_preview_begin_download)).performClick();

        // The preview sets its result when the download completes; the returned FileMessage must
        // carry the save path plus the file name, here favorites_files/report.txt.
        waitFor(() -> shadowOf(preview).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        FileMessage saved = shadowOf(preview).getResultIntent().getParcelableExtra(FavoritesFilePreviewActivity.INTENT_FILE_MESSAGE);
        assertEquals(new File(saveDir, "report.txt").getPath(), saved.getLocalPath().toString());
        assertArrayEquals(data, Files.readAllBytes(new File(saveDir, "report.txt").toPath()));
        // After the download the button must offer to open the file.
        assertNotNull(findText(preview.getWindow().getDecorView(), preview.getString(io.rong.imkit.R.string.rc_ac_file_download_open_file_btn)));
    }

    @Test
    public void aMomentSentToFavouritesIsSaved() throws Exception {
        Message moment = Message.obtain("u2", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Team outing photos are up"));
        moment.setSenderUserId("u2");
        moment.setUId("moment-1");
        Intent broadcast = new Intent("cn.rongcloud.rce.favorites.MomentBroadcastReceiver");
        // The moment travels under moment_message; the receiver is called directly with the same
        // intent that is later handed to the service.
        broadcast.putExtra("moment_message", moment);
        new MomentFavoritesReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        // the job the receiver queued runs as the scheduler would run it: the service handles the intent
        FavoritesService service = Robolectric.buildService(FavoritesService.class).create().get();
        // Reflection with setAccessible lets the test call onHandleWork whatever its access level.
        Method work = FavoritesService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, broadcast);
        // onServer throws checked exceptions that the waitFor lambda cannot pass on, so they are
        // rethrown as AssertionError and fail the test.
        waitFor(() -> {
            try {
                return onServer("Team outing photos are up");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void checkedFavouritesAreHandedToTheForwardScreen() {
        FavoritesListActivity list = openList(new Intent());
        // Same entry into multi-select as in the bulk removal: long press, item 2, then idle so
        // the action bar shows.
        row(list, SEEDED).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // the first action of the bar forwards the checked favourites
        ((ViewGroup) list.findViewById(R.id.favorites_list_more_action)).getChildAt(0).performClick();
        // The forward screen receives the checked favourites rebuilt as IM messages in a
        // parcelable list; one text favourite gives exactly one TextMessage with its text.
        Intent forward = shadowOf(list).getNextStartedActivity();
        assertEquals(com.mivinia.shougangtong.kit.ui.forward.ForwardActivity.class.getName(), forward.getComponent().getClassName());
        ArrayList<Message> messages = forward.getParcelableArrayListExtra(com.mivinia.shougangtong.kit.ui.forward.ForwardConstants.EXTRA_MESSAGE_LIST);
        assertEquals(1, messages.size());
        assertEquals(SEEDED, ((TextMessage) messages.get(0).getContent()).getContent());
    }

    @Test
    public void searchFindsAFavouriteByTextWithASlash() {
        // A slash in both the text and the query checks that a search term containing a slash
        // still matches; the favourite is added before the search screen opens.
        Message gate = Message.obtain("u2", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Meet at gate 3/4"));
        gate.setSenderUserId("u2");
        gate.setUId("gate-1");
        favourite(gate);
        FavoritesSearchCenterActivity search = Robolectric.buildActivity(FavoritesSearchCenterActivity.class).setup().get();
        EditText edit = ((SearchBarView) search.findViewById(R.id.search_bar)).getEditText();
        edit.setText("3/4");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(search, "Meet at gate 3/4") != null);
    }
}
