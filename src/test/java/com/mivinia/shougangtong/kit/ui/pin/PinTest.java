/*
 * Robolectric tests of the pin screens, run as u1 ("zhangsan") against the server from
 * StandInSession.start, which holds pin p1 from u2 waiting for u1's confirmation. Actions of other
 * users go straight to the server through StandInSession.asUser, and server state is read back the
 * same way (confirmedOnServer, lisiGets) to show that actions in the UI reached it. The static
 * helpers walk view trees depth-first to find list views, texts and shown views, draw adapter rows
 * as text, and open a pin's detail from the list; PinAttachmentsTest reuses pin, listIn, rows and
 * SEEDED. Screens reached by clicks are built from the intent the previous activity started,
 * because Robolectric records started intents instead of launching them.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Pins (L) as zhangsan (u1) against the stand-in server; the seeded pin p1 from Li Si (u2) waits for zhangsan's confirmation. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Content of the seeded pin p1; tests find its row by this text.
     */
    static final String SEEDED = "Please review the design document";
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Settles pending session work before the server is stopped.
        StandInSession.settle();
        server.stop();
    }

    /** The shown view with that text, once the lists of the window are laid out at phone size. */
    static View shown(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the decor at an exact 480x800 makes list views create their row
        // children, which are only added during layout; without this, the rows would not be found.
        decor.layout(0, 0, 480, 800);
        return find(decor, text);
    }

    static ListView listIn(View view) {
        // The root itself counts. Children are searched in order, depth-first, and the first
        // ListView found wins; null if there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view below the given one whose text contains the text, shown or not. */
    static View withText(View view, String text) {
        // Matching uses contains, not equals, and ignores visibility; the first match in
        // depth-first order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view below the given one whose text contains the text. */
    public static View find(View view, String text) {
        // Same walk as withText, but a match must also be shown; texts inside a hidden parent fail
        // isShown and are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A request of another user to the server, logged in with the given name. */
    JsonObject asUser(String username, String method, String path) throws Exception {
        // The whole answer object is returned; callers read its "result" member.
        return JsonParser.parseString(StandInSession.asUser(server.port(), username, method, path, null)).getAsJsonObject();
    }

    static PinMessageInfo pin(String uid) {
        AtomicReference<PinMessageInfo> info = new AtomicReference<>();
        // getPinDetail answers asynchronously; the callback stores the pin on the UI thread, and
        // only the success path is handled here.
        PinTask.getInstance().getPinDetail(uid, new SimpleResultCallback<PinMessageInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo result) {
                info.set(result);
            }
        });
        // Polls until the callback has stored a pin.
        waitFor(() -> info.get() != null);
        return info.get();
    }

    boolean confirmedOnServer(String pinUid, String receiverUid) throws Exception {
        // The receivers are read as lisi, the account that created p1.
        JsonElement receivers = asUser("lisi", "GET", "/pins/" + pinUid + "/receivers").get("result");
        for (JsonElement e : receivers.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            // Returns the confirmed flag of the matching receiver; a uid that is not a receiver
            // fails with an AssertionError, not false.
            if (receiverUid.equals(r.get("receiver_uid").getAsString())) return r.get("confirmed").getAsBoolean();
        }
        throw new AssertionError(receiverUid + " is no receiver of " + pinUid);
    }

    @Test
    public void pinBoxListsTheReceivedPin() {
        PinActivity pins = Robolectric.buildActivity(PinActivity.class).setup().get();
        ListView list = listIn(pins.getWindow().getDecorView());
        // Header views take the first positions in the count, so the list has at least one pin row
        // only once the count is above the header count.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        // The first pin row is at the position equal to the header count; the view is built fresh
        // by the adapter.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView content = (TextView) withText(row, SEEDED);
        assertNotNull(content);
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void createdPinReachesTheReceiversInbox() throws Exception {
        PinCreateActivity create = Robolectric.buildActivity(PinCreateActivity.class).setup().get();
        EditText content = create.findViewById(R.id.rce_et_pin_create);
        content.setText("Stand-up moves to 10:00");
        create.findViewById(R.id.rce_rl_pin_receipt).performClick();
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(PinAddMemberSelectActivity.class.getName(), picker.getComponent().getClassName());
        StaffInfo lisi = new StaffInfo();
        lisi.setId("u2");
        lisi.setName("Li Si");
        Intent picked = new Intent().putParcelableArrayListExtra("selectedContacts", new ArrayList<>(Collections.singletonList(lisi)));
        // Returns the picker's result by hand with one StaffInfo under "selectedContacts", since
        // the picker activity is never really run.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, picked);
        // The send control is found by its shown text after layout; it is enabled once the pin has
        // both content and a receiver.
        TextView send = (TextView) shown(create, create.getString(R.string.rce_send));
        assertTrue(send.isEnabled());
        send.performClick();
        // Finishing the create screen marks that the send completed, so the inbox is read only
        // afterwards.
        waitFor(create::isFinishing);

        JsonArray inbox = asUser("lisi", "GET", "/pins/inbox").getAsJsonObject("result").getAsJsonArray("data");
        boolean found = false;
        // With |=, a single matching entry in the inbox makes found true.
        for (JsonElement e : inbox) found |= e.toString().contains("Stand-up moves to 10:00");
        assertTrue(found);
    }

    @Test
    public void attachmentEntryOfANewPinOffersCameraAndAlbum() throws Exception {
        // The ChatsTabTest helper taps the create-pin item of the main screen's plus menu.
        com.mivinia.shougangtong.kit.ui.MainActivity activity = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.plusMenuItem(R.id.menuItemCreatePIN);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinCreateActivity.class.getName(), open.getComponent().getClassName());

        PinCreateActivity create = Robolectric.buildActivity(PinCreateActivity.class, open).setup().get();
        // Both permissions are granted before the tap, so the tap is not held up by a permission
        // request.
        shadowOf(create.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.iv_set_pin_attach).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog must be a PhotoPickerDialog and must be showing.
        assertTrue(dialog instanceof com.mivinia.shougangtong.kit.ui.widget.PhotoPickerDialog && dialog.isShowing());
        // withText searches the dialog regardless of visibility, so this only checks that the
        // fixed entry text is present in it.
        assertNotNull(withText(dialog.getWindow().getDecorView(), "从相册选择"));
    }

    @Test
    public void confirmingInThePinDetailIsKeptByTheServer() throws Exception {
        // p1 starts unconfirmed on the server, so the final check shows a change.
        assertFalse(confirmedOnServer("p1", "u1"));
        Intent intent = new Intent().putExtra("messageInfo", pin("p1"));
        PinDetailActivity detail = Robolectric.buildActivity(PinDetailActivity.class, intent).setup().get();
        // The seeded comment carries its date.
        waitFor(() -> detail.findViewById(R.id.tv_pin_reply_time) != null);
        // The reply time must not be the text that formatTime gives for millisecond 0.
        assertFalse(((TextView) detail.findViewById(R.id.tv_pin_reply_time)).getText().toString().equals(com.mivinia.shougangtong.lib.utils.DateUtils3.formatTime(0, detail)));
        View confirm = detail.findViewById(R.id.confirm_bar);
        // The confirm bar shows once the detail has loaded, and it hides again after a successful
        // confirm.
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        waitFor(() -> confirm.getVisibility() == View.GONE);
        assertTrue(confirmedOnServer("p1", "u1"));
    }

    @Test
    public void confirmingSeveralPinsAtOnce() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The batch confirm API is called with a single uid; a refusal throws instead of setting
        // done.
        PinTask.getInstance().confirmPins(Collections.singletonList("p1"), new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                done.set(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                throw new AssertionError("refused: " + errorCode);
            }
        });
        waitFor(done::get);
        assertTrue(confirmedOnServer("p1", "u1"));
        // The pin can still be fetched after it is confirmed.
        assertNotNull(pin("p1"));
    }
    /** All list views below the view. */
    static void lists(View view, java.util.List<ListView> out) {
        // Every ListView is collected, including lists nested inside other lists, because the walk
        // continues into a ListView's own children.
        if (view instanceof ListView) out.add((ListView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of the list's rows as its adapter draws them. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // With no adapter the loop does not run and the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            java.util.List<View> texts = new ArrayList<>();
            collectTexts(row, texts);
            // Each row becomes its texts joined by '|', and each row ends with a newline; for
            // example, a row with the texts "A" and "B" becomes "A|B|\n".
            for (View t : texts) b.append(((TextView) t).getText()).append('|');
            b.append('\n');
        }
        return b.toString();
    }

    static void collectTexts(View view, java.util.List<View> out) {
        // Subclasses of TextView, such as Button and EditText, are collected too.
        if (view instanceof TextView) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void confirmationStatusListsWhoConfirmed() {
        Intent intent = new Intent().putExtra("uid", "p1");
        PinConfirmDetailActivity status = Robolectric.buildActivity(PinConfirmDetailActivity.class, intent).setup().get();
        java.util.List<ListView> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            lists(status.getWindow().getDecorView(), found);
            int rows = 0;
            for (ListView l : found) rows += l.getAdapter() == null ? 0 : l.getAdapter().getCount();
            // The status screen may split its rows over several lists, so the count adds up the
            // rows of all of them and waits for a total of 2.
            return rows == 2;
        });
        String all = "";
        for (ListView l : found) all += rows(l);
        // Both names must be listed, and no relative time for millisecond 0 may follow right after
        // the second name; the joined text is the failure message.
        assertTrue(all, all.contains("Zhang San") && all.contains("Wang Wu") && !all.contains("Wang Wu|" + com.mivinia.shougangtong.lib.utils.DateUtils.formatRelativeTime(0)));
    }

    @Test
    public void receiverListShowsTheReceiversNames() {
        Intent intent = new Intent().putStringArrayListExtra("receiver_id_list", new ArrayList<>(java.util.Arrays.asList("u2", "u3")))
                .putExtra("pinIsFromDetail", true);
        PinReceiverListActivity receivers = Robolectric.buildActivity(PinReceiverListActivity.class, intent).setup().get();
        ListView list = receivers.findViewById(R.id.rce_lv_pin_general_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String shown = rows(list);
        assertTrue(shown, shown.contains("Li Si") && shown.contains("Wang Wu"));
    }

    @Test
    public void attachmentListShowsThePinsFiles() throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/rce-api";
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/user/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = login.getOutputStream()) {
            // Logs in by hand as lisi and keeps the session cookie for the create request that
            // follows.
            o.write("{\"username\":\"lisi\",\"password\":\"123456\"}".getBytes(StandardCharsets.UTF_8));
        }
        String cookie = login.getHeaderField("Set-Cookie");
        HttpURLConnection create = (HttpURLConnection) new URL(base + "/pins").openConnection();
        create.setRequestMethod("POST");
        create.setDoOutput(true);
        create.setRequestProperty("Content-Type", "application/json");
        create.setRequestProperty("Cookie", cookie);
        try (OutputStream o = create.getOutputStream()) {
            o.write(("{\"content\":\"Slides attached\",\"receiver_ids\":[\"u1\"],\"attachments\":[{\"name\":\"slides.pdf\","
                    + "\"mime_type\":\"application/pdf\",\"size\":4096,\"url\":\"" + base + "/files/slides.pdf\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        String pinUid;
        try (InputStream in = create.getInputStream()) {
            // The uid of the new pin is read from result.uid in the answer body.
            pinUid = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("result").get("uid").getAsString();
        }
        Intent intent = new Intent().putExtra("pinUid", pinUid).putExtra("creatorName", "Li Si");
        PinAttachmentListActivity attachments = Robolectric.buildActivity(PinAttachmentListActivity.class, intent).setup().get();
        ListView list = attachments.findViewById(R.id.rce_lv_pin_general_list);
        // The screen builds the attachment list from the server, so the test waits for exactly one
        // row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String shown = rows(list);
        assertTrue(shown, shown.contains("slides.pdf") && shown.contains("Li Si"));
    }
    @Test
    public void tappingAPinPushOpensTheChatsTab() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        io.rong.push.notification.PushNotificationMessage push = new io.rong.push.notification.PushNotificationMessage();
        push.setObjectName("RCE:Pin");
        // The handler returns true only when it handles a push with this object name.
        assertTrue(new com.mivinia.shougangtong.kit.PushEventHandler().dispatchMessageAction(app, push));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("rong://" + app.getPackageName() + "/conversationlist?isFromPush=true", started.getDataString());
        assertEquals(0, started.getIntExtra("initialTabIndex", -1));
        assertEquals(com.mivinia.shougangtong.kit.ui.MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
    @Test
    public void rtcPinCountsThePickedReceiversAndAllowsSending() {
        com.mivinia.shougangtong.kit.ui.rtc.RTCMainActivity rtc = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.rtc.RTCMainActivity.class).setup().get();
        ((cn.rongcloud.widget.ClearWriteEditText) rtc.findViewById(R.id.edit_rtc_theme)).setText("Weekly sync");
        ((cn.rongcloud.widget.ClearWriteEditText) rtc.findViewById(R.id.edit_rtc_room_id)).setText("8812");
        View send = rtc.findViewById(R.id.tv_send_invite_message);
        // With a theme and a room id but no receivers, sending is still disabled.
        assertFalse(send.isEnabled());
        rtc.findViewById(R.id.rl_rtc_pin_receipt).performClick();
        Intent picker = shadowOf(rtc).getNextStartedActivity();
        assertEquals(PinAddMemberSelectActivity.class.getName(), picker.getComponent().getClassName());
        StaffInfo lisi = new StaffInfo();
        lisi.setId("u2");
        lisi.setName("Li Si");
        shadowOf(rtc).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedContacts", new ArrayList<>(Collections.singletonList(lisi))));
        // After one receiver is picked, the count label shows the count string with 1.
        assertEquals(rtc.getString(R.string.rtc_joined_number, 1), ((TextView) rtc.findViewById(R.id.rtc_pin_tv_receipt_number_one)).getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void confirmStatusOfASentPinShowsWhenTheReceiverConfirmed() throws Exception {
        // zhangsan sent a pin to Li Si from his other client; Li Si confirmed it on his.
        String uid = JsonParser.parseString(StandInSession.asUser(server.port(), "zhangsan", "POST", "/pins",
                "{\"content\":\"Budget due today\",\"receiver_ids\":[\"u2\"]}")).getAsJsonObject().getAsJsonObject("result").get("uid").getAsString();
        // The receiver confirms the pin before u1 opens the pin box.
        asUser("lisi", "POST", "/pins/" + uid + "/confirm");

        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        main.findViewById(R.id.base_title_right_button_1).performClick();
        PinActivity pins = Robolectric.buildActivity(PinActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(main, PinActivity.class)).setup().get();
        ListView list = listIn(pins.getWindow().getDecorView());
        AtomicReference<Integer> row = new AtomicReference<>();
        waitFor(() -> {
            // If several rows match, the later ones overwrite the earlier ones, so the last
            // matching row is chosen.
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof PinMessageInfo && "Budget due today".equals(((PinMessageInfo) item).getContent())) row.set(i);
            }
            return row.get() != null;
        });
        list.performItemClick(list.getAdapter().getView(row.get(), null, list), row.get(), row.get());
        PinDetailActivity detail = Robolectric.buildActivity(PinDetailActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(pins, PinDetailActivity.class)).setup().get();
        detail.findViewById(R.id.tv_pin_view_confirm_detail).performClick();
        PinConfirmDetailActivity status = Robolectric.buildActivity(PinConfirmDetailActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(detail, PinConfirmDetailActivity.class)).setup().get();

        java.util.List<ListView> found = new ArrayList<>();
        AtomicReference<View> confirmed = new AtomicReference<>();
        waitFor(() -> {
            found.clear();
            lists(status.getWindow().getDecorView(), found);
            for (ListView l : found) {
                for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                    View v = l.getAdapter().getView(i, null, l);
                    // The matching row is kept in its own right, because its time view is read
                    // from it.
                    if (withText(v, "Li Si") != null) confirmed.set(v);
                }
            }
            return confirmed.get() != null;
        });
        String time = ((TextView) confirmed.get().findViewById(R.id.tv_confirm_time)).getText().toString();
        // The confirm time must be shown and must not be the relative time for millisecond 0.
        assertFalse(time, time.isEmpty() || time.equals(com.mivinia.shougangtong.lib.utils.DateUtils.formatRelativeTime(0)));
    }

    /** From the chats tab's pin box, a pin with that content to Li Si, sent later; returns the pin box. */
    static PinActivity sendScheduled(String content) throws Exception {
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        main.findViewById(R.id.base_title_right_button_1).performClick();
        PinActivity pins = Robolectric.buildActivity(PinActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(main, PinActivity.class)).setup().get();
        pins.findViewById(R.id.imgBtn_actionbar_option_add).performClick();
        PinCreateActivity create = Robolectric.buildActivity(PinCreateActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(pins, PinCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.rce_et_pin_create)).setText(content);
        create.findViewById(R.id.rce_rl_pin_receipt).performClick();
        Intent picker = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(create, PinAddMemberSelectActivity.class);
        StaffInfo lisi = new StaffInfo();
        lisi.setId("u2");
        lisi.setName("Li Si");
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedContacts", new ArrayList<>(Collections.singletonList(lisi))));
        // Send later: tomorrow (the second day on the date wheel) at the picker's first hour and minute.
        create.findViewById(R.id.rc_pin_tv_schedule_send).findViewById(R.id.switch_button).performClick();
        create.findViewById(R.id.rc_pin_tv_schedule_send_time).performClick();
        android.app.Dialog time = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sets the first NumberPicker in the dialog to index 1, the second day; the pickers after
        // it keep their first values.
        com.mivinia.shougangtong.kit.ui.login.PasswordAndServerTest.find(time.getWindow().getDecorView(), android.widget.NumberPicker.class).setValue(1);
        // The OK button is found by the platform's ok string.
        withText(time.getWindow().getDecorView(), create.getString(android.R.string.ok)).performClick();
        shown(create, create.getString(R.string.rce_send)).performClick();
        // The create screen finishing shows that the send request has completed.
        waitFor(create::isFinishing);
        return pins;
    }

    /** Li Si's pin box and the notices the relay holds for him, as his other client gets them. */
    String lisiGets() throws Exception {
        // The two answers are joined so that one contains check covers both the pin box and the
        // relay.
        return StandInSession.asUser(server.port(), "lisi", "GET", "/pins", null) + StandInSession.asUser(server.port(), "lisi", "GET", "/im/pull?userId=u2", null);
    }

    @Test
    public void scheduledPinReachesTheReceiverAtItsTime() throws Exception {
        sendScheduled("Quarterly review tomorrow");
        // Before the clock moves on, the receiver's pin box and notices must not show the pin.
        assertFalse(lisiGets().contains("Quarterly review tomorrow"));
        // Moving the server clock two days ahead passes tomorrow at any hour and minute.
        server.setClock(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        String got = lisiGets();
        // The trailing quote makes the match end at the end of the JSON string, so the notice's
        // object name is exactly RCE:Pin.
        assertTrue(got, got.contains("Quarterly review tomorrow") && got.contains("RCE:Pin\""));
    }

    @Test
    public void scheduledPinShowsItsSendTimeAndDeletingItCancelsTheSend() throws Exception {
        PinActivity pins = sendScheduled("Quarterly review tomorrow");
        PinDetailActivity detail = detailOf(pins, "Quarterly review tomorrow");
        // The delay row shows the pin's scheduled send time.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pin_delay).getVisibility());

        detail.findViewById(R.id.imgbtn_custom_nav_option).performClick();
        // The popup item with id menuItemCreateGroup is the delete action in this menu.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuItemCreateGroup).performClick();
        waitFor(detail::isFinishing);
        // Pending work is settled so the cancel request's outcome is known before the toast is
        // checked.
        StandInSession.settle();
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(detail.getString(R.string.rce_pin_cancel_failed)));
        server.setClock(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        // Even after the scheduled time has passed, the deleted pin never reaches the receiver.
        assertFalse(lisiGets().contains("Quarterly review tomorrow"));
    }

    @Test
    public void commentMadeOnTheOpenPinDetailShowsThere() throws Exception {
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        main.findViewById(R.id.base_title_right_button_1).performClick();
        PinActivity pins = Robolectric.buildActivity(PinActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(main, PinActivity.class)).setup().get();
        PinDetailActivity detail = detailOf(pins, SEEDED);
        View confirm = detail.findViewById(R.id.confirm_bar);
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        // The pin is confirmed before commenting, following the same steps as the confirm test.
        waitFor(() -> confirm.getVisibility() == View.GONE);

        io.rong.imkit.RongExtension input = detail.findViewById(R.id.rce_pin_extension);
        input.getInputEditText().setText("Reviewed, two notes");
        // The send button inside the input bar is found by its text with ChatTest's helper.
        com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText(input, detail.getString(R.string.rce_send)).performClick();
        // The comment must appear in the comment area of the detail that is already open, without
        // reopening it.
        waitFor(() -> withText(detail.findViewById(R.id.ll_comment), "Reviewed, two notes") != null);
    }

    @Test
    public void pinWithAMeetingLinkInAPlainLineOpensWithItsText() throws Exception {
        String answer = StandInSession.asUser(server.port(), "lisi", "POST", "/pins",
                "{\"content\":\"Room booked, join at meeting://8812\",\"receiver_ids\":[\"u1\"],\"attachments\":[]}");
        String uid = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").get("uid").getAsString();
        PinDetailActivity detail = Robolectric.buildActivity(PinDetailActivity.class, new Intent().putExtra("messageInfo", pin(uid))).setup().get();
        TextView text = detail.findViewById(R.id.tv_pin_detail_msg);
        // The detail must show the content word for word, link text included.
        waitFor(() -> text.getText().toString().equals("Room booked, join at meeting://8812"));
    }

    /** Taps the pin list's row of that content once it is listed, and opens the detail it starts. */
    static PinDetailActivity detailOf(PinActivity pins, String content) {
        ListView list = listIn(pins.getWindow().getDecorView());
        AtomicReference<Integer> row = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof PinMessageInfo && content.equals(((PinMessageInfo) item).getContent())) row.set(i);
            }
            return row.get() != null;
        });
        list.performItemClick(list.getAdapter().getView(row.get(), null, list), row.get(), row.get());
        // The detail is built from the intent the row click started in the pin box.
        return Robolectric.buildActivity(PinDetailActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(pins, PinDetailActivity.class)).setup().get();
    }

    @Test
    public void sendIsOfferedAgainWhenTheScheduleIsSwitchedOff() {
        PinCreateActivity create = Robolectric.buildActivity(PinCreateActivity.class).setup().get();
        EditText content = create.findViewById(R.id.rce_et_pin_create);
        content.setText("Stand-up moves to 10:00");
        create.findViewById(R.id.rce_rl_pin_receipt).performClick();
        StaffInfo lisi = new StaffInfo();
        lisi.setId("u2");
        lisi.setName("Li Si");
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedContacts", new ArrayList<>(Collections.singletonList(lisi))));
        View schedule = create.findViewById(R.id.rc_pin_tv_schedule_send).findViewById(R.id.switch_button);
        // Switches the schedule on; no send time is picked.
        schedule.performClick();
        content.append(", room 2");
        TextView send = (TextView) shown(create, create.getString(R.string.rce_send));
        // With the schedule on and no time picked, send is disabled even though the content and
        // receiver are set.
        assertFalse(send.isEnabled());
        schedule.performClick();
        // Switching the schedule off enables send again.
        assertTrue(send.isEnabled());
    }

    @Test
    public void sendTimeTextThatDoesNotMatchReadsAsZero() {
        // Text that does not match the pattern gives 0, not an exception.
        assertEquals(0L, com.mivinia.shougangtong.lib.utils.DateUtils.parseToMillis("tomorrow 9:30", "yyyy/MM/dd HH:mm"));
    }
}
