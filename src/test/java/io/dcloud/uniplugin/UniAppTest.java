/*
 * Exercises mini program launch under Robolectric. Most tests start StandInServer through
 * StandInSession and log in, write a one-entry wgt zip, and launch through MiniProgramUtils or a
 * scanned QR code. They block on a Listener registered on the EventBus for
 * Event.UniAppStartResult, then check that the start succeeded, that the SDK sees the app, and
 * that UniappStore's used list ends with it. Two tests instead check the loading dialog on an
 * install with nothing to fetch, and how a file choice reaches a module callback.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;
import com.mivinia.uniappplugin.UniappBean;
import com.mivinia.uniappplugin.UniappStore;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import server.StandInServer;

/** Mini programs (W1): an installed wgt package is released to the run path, opened and logged as used. */
@RunWith(RobolectricTestRunner.class)
public class UniAppTest {
    /**
     * Kept in a field so tearDown can stop it even when a test fails midway. It stays null in the
     * file-picker test, which starts no server.
     */
    StandInServer server;

    /**
     * Receives the start result on the bus. The latch, counted from 1, lets the test thread block
     * until the first result arrives.
     */
    public static class Listener {
        final CountDownLatch started = new CountDownLatch(1);
        Event.UniAppStartResult result;

        public void onEvent(Event.UniAppStartResult r) {
            // Assigned before countDown, so the awaiting thread sees the result once the latch
            // releases.
            result = r;
            started.countDown();
        }
    }

    @After
    public void tearDown() {
        // Null check, because not every test starts a server.
        if (server != null) server.stop();
    }

    @Test
    public void installedMiniProgramIsReleasedOpenedAndLogged() throws Exception {
        server = StandInSession.start();
        StandInSession.login("lisi", "123456");
        Context context = RuntimeEnvironment.getApplication();
        File wgt = new File(MiniProgramUtils.getWgtPath(context, "__UNI__TEST"));
        // FileOutputStream does not create missing directories, so the parent is made first.
        wgt.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(wgt))) {
            // A minimal package: one index.html entry.
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<html></html>".getBytes());
            z.closeEntry();
        }
        Listener listener = new Listener();
        // Registered before launching, so a result posted during the launch is not missed.
        EventBus.getDefault().register(listener);
        JSONObject data = new JSONObject();
        // As the scan result screen opens a program (UniappHelper.openAppWithToken waits for a token refresh that
        // needs the stored account and password, which no present code stores).
        data.put("usertoken", com.mivinia.common.thread.SessionStore.getInstance().getUserToken());
        MiniProgramUtils.launchUniApp(context, wgt.getPath(), "__UNI__TEST", "Assets", data, false);
        StandInSession.await(listener.started);
        // Unregistered before the assertions, so a failure does not leave the listener on the
        // shared default bus.
        EventBus.getDefault().unregister(listener);

        // The result message is the assertion text, so a failed start shows its reason.
        assertTrue(listener.result.message, listener.result.success);
        // launchUniApp writes "platform" into the caller's data object, so the object passed in is
        // modified.
        assertEquals("android", data.getString("platform"));
        assertTrue(DCUniMPSDK.getInstance().isExistsApp("__UNI__TEST"));
        List<UniappBean> used = UniappStore.loadList(context);
        // The app just opened is the last entry in the used list.
        assertEquals("__UNI__TEST", used.get(used.size() - 1).getAppId());
    }

    @Test
    public void installWithNothingToDownloadClosesTheLoadingDialog() throws Exception {
        server = StandInSession.start();
        StandInSession.login("lisi", "123456");
        // Dialogs need an activity window, so this launch uses a real host activity rather than
        // the application context.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A program the server holds no resource for, so no entry comes back flagged for download.
        UniappBean bean = new UniappBean();
        bean.setAppId("__UNI__NONE");
        bean.setSubAppId("none");
        // Saved with only the app id and sub-app id set, before launching.
        UniappStore.addToSavedList(host, bean);
        MiniProgramUtils.launchUniApp(host, MiniProgramUtils.getWgtPath(host, "__UNI__NONE"), "__UNI__NONE", "None", new JSONObject(), false);
        // The launch first shows a confirm dialog. Clicking OK makes the next latest dialog the
        // loading one, which must be showing and then close on its own.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(io.rong.imkit.R.id.popup_dialog_button_ok).performClick();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        StandInSession.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void scannedAssetCodeOpensTheAssetMiniProgram() throws Exception {
        server = StandInSession.start();
        StandInSession.login("lisi", "123456");
        Context context = RuntimeEnvironment.getApplication();
        // The asset management package, installed.
        File wgt = new File(UniappStore.getInstance().getLegacyWgtPath(context, "zichanguanli"));
        wgt.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(wgt))) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<html></html>".getBytes());
            z.closeEntry();
        }
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        android.content.Intent scanned = new android.content.Intent(context, com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity.class)
                .putExtra("qr_result", "portal://openPuyuanApp/asset?type=device&code=A-1001");
        // setup() runs onCreate, which reads the "qr_result" extra and starts the launch with no
        // further calls.
        org.robolectric.Robolectric.buildActivity(com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity.class, scanned).setup();
        StandInSession.await(listener.started);
        EventBus.getDefault().unregister(listener);
        assertTrue(listener.result.message, listener.result.success);
        // The scanned code must end with "__UNI__99061E3" as the most recently used app.
        assertEquals("__UNI__99061E3", UniappStore.loadList(context).get(UniappStore.loadList(context).size() - 1).getAppId());
    }

    @Test
    public void fileChosenForTheMiniProgramReachesItsCallbackAsPaths() {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Storage permissions are granted first, so selectFile goes on to start the picker.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.mivinia.uniappplugin.UniAppModule module = new com.mivinia.uniappplugin.UniAppModule();
        module.mUniSDKInstance = new io.dcloud.feature.uniapp.common.UniSDKInstance(host);
        Object[] answer = new Object[1];
        // Parameters maxNum 2 and fileTypes ["pdf"] become the picker extras maxSelectNum 2 and a
        // JSON string of the types.
        module.selectFile(com.alibaba.fastjson.JSONObject.parseObject("{\"maxNum\":2,\"fileTypes\":[\"pdf\"]}"), data -> answer[0] = data);

        android.content.Intent picker = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(io.rong.imkit.activity.FileManagerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("maxSelectNum", 0));
        assertEquals("[\"pdf\"]", picker.getStringExtra("fileTypes"));
        // The file picker answers the request with the chosen files.
        io.rong.imkit.model.FileInfo file = new io.rong.imkit.model.FileInfo();
        file.setFilePath("/sdcard/report.pdf");
        java.util.HashSet<io.rong.imkit.model.FileInfo> chosen = new java.util.HashSet<>();
        chosen.add(file);
        // The picker result is fed to onActivityResult directly, with the module's request code
        // and a set of FileInfo under "sendSelectedFiles".
        module.onActivityResult(com.mivinia.uniappplugin.UniAppModule.REQUEST_CODE_SELECT_FILE, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("sendSelectedFiles", chosen));
        // The callback receives the chosen paths as a JSON array string.
        assertEquals("[\"/sdcard/report.pdf\"]", answer[0]);
    }
}
