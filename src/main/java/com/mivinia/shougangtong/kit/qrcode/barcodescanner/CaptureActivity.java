/*
 * Drives a camera scan from preview frame to action. The camera opens only when the permission is
 * granted and the surface exists, so both onResume and surfaceCreated try it; onPause and
 * surfaceDestroyed close it. onPreviewFrame hands at most one frame at a time to a single worker
 * thread. A found text is posted back to the main thread, where handleDecode acts on it once per
 * activity. The group and log-in branches finish the screen only after an asynchronous server
 * answer arrives.
 */
package com.mivinia.shougangtong.kit.qrcode.barcodescanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity;
import com.mivinia.shougangtong.kit.qrcode.decode.DecodeFormats;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.RceWebActivity;
import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginToComputerActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.QrCodeLoginTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code with the back camera. Preview frames are decoded with zxing one at a time; the
 * first code found is returned as the "result" extra and acted on: a group code opens the group
 * chat for a member or the join screen otherwise, a PC log-in code ("RCE_LOGIN@login_token=...&
 * login_platform=...") is verified with the server and opens the log-in confirmation, a web link
 * opens in the in-app browser, any other text is shown on the result screen.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Key of the decoded text in the result intent; handleDecode sets it before routing, whatever
     * the kind of text.
     */
    public static final String EXTRA_RESULT = "result";
    /**
     * onRequestPermissionsResult closes the screen on denial only for this request code.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * A single worker thread runs decodes one after another, so the shared reader is never used by
     * two frames at once.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every frame; its hints are set once in onCreate and decode keeps them through
     * decodeWithState.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openCamera needs it for
     * setPreviewDisplay, and onResume checks it before opening.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Set in onPreviewFrame and cleared on the worker thread; volatile so the cleared value is
     * seen on the camera callback thread. Frames that arrive while it is true are dropped.
     */
    private volatile boolean decoding;
    /**
     * Set once, in handleDecode. After that no frame is decoded and openCamera returns early, so
     * coming back to the screen does not restart the camera.
     */
    private boolean handled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A one-element set, so zxing looks for QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, DecodeFormats.QR_CODE_FORMATS);
        // Text bytes in the code are read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(0xFFFFFFFF);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 96 dp in pixels; for example, a density of 3.0 gives 288 px above the bottom edge.
        hintParams.bottomMargin = (int) (96 * getResources().getDisplayMetrics().density);
        root.addView(hint, hintParams);
        setContentView(root);
        // The camera is not opened here; it waits for surfaceCreated, which this registration
        // delivers.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle("扫一扫");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, a request is made; otherwise the camera reopens only if the surface
        // still exists, as when returning after onPause. If the surface does not exist yet,
        // surfaceCreated opens the camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as a denial and closes
        // the screen.
        if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Closed before super.onPause so the camera is released whenever the screen is not in
        // front.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frames still queued are dropped. A decode already running may still post its text, and
        // handleDecode then returns if the activity is finishing.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The surface can be ready before the permission is granted, so the check is repeated
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        // Returns if the camera is already open, or if a code has already been handled.
        if (camera != null || handled) {
            return;
        }
        try {
            // Opens the first back-facing camera, and returns null when the device has none.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // Rotates only what is displayed, for a portrait screen. The frame bytes stay in
            // sensor orientation, which decoding does not depend on.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // A failure at any step releases whatever was opened, so a later openCamera can try
            // again.
            closeCamera();
            Toast.makeText(this, "相机打开失败，请检查相机是否被占用", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before the preview stops and the camera is released, so no
            // frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || handled || data == null) {
            return;
        }
        // The preview size is read here, on the callback thread, so the worker never touches the
        // Camera object.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set before execute, so the next frame is skipped even if the worker has not started yet.
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared whether or not a code was found, so after a miss the next frame is
                // tried.
                decoding = false;
                if (text != null) {
                    // handleDecode starts activities and closes the camera, so it runs on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(text);
                        }
                    });
                }
            }
        });
    }

    /** The text of the QR code in an NV21 preview frame, or null when none is found. */
    private String decode(byte[] data, int width, int height) {
        try {
            // The first width×height bytes of an NV21 frame are the luminance plane, so the full
            // frame is used, cropped at (0, 0, width, height) and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints from setHints. When no code is found zxing throws,
            // which the catch turns into null.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after every attempt, found or not, so no state carries over to the next frame.
            reader.reset();
        }
    }

    private void handleDecode(final String text) {
        // A second text posted before the first was handled is ignored.
        if (handled || isFinishing()) {
            return;
        }
        handled = true;
        closeCamera();
        // The result is set before any routing, so a caller that started this screen for a result
        // gets the text whichever branch runs.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        if (QRCodeManager.isGroupQrCode(text)) {
            final String groupId = QRCodeManager.parseGroupId(text);
            // Asks the server whether the current user is in the group. The screen stays open
            // until the answer comes and then finishes in either callback.
            GroupTask.getInstance().getGroupMember(groupId, AppSession.getInstance().getCurrentUserId(),
                    new SimpleResultCallback<GroupSingleMemberInfo>() {
                        @Override
                        public void onSuccessOnUiThread(GroupSingleMemberInfo memberInfo) {
                            if (memberInfo != null && memberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
                                RongCloudManager.rongIm.startGroupChat(CaptureActivity.this, groupId, null);
                            } else {
                                openJoinGroup(text);
                            }
                            finish();
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            // Only "member not found" leads to the join screen; any other error
                            // just closes the scan screen.
                            if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
                                openJoinGroup(text);
                            }
                            finish();
                        }
                    });
            return;
        }
        if (text.startsWith(QRCodeManager.LOGIN_PREFIX)) {
            // The rest after the prefix is made into a query string so Uri can split it. For
            // example, "a=1&b=2" becomes "?a=1&b=2", giving a → 1 and b → 2; a missing key yields
            // null.
            Uri code = Uri.parse("?" + text.substring(QRCodeManager.LOGIN_PREFIX.length()));
            final Intent login = new Intent(this, LoginToComputerActivity.class)
                    .putExtra(QRCodeManager.LOGIN_TOKEN_KEY, code.getQueryParameter(QRCodeManager.LOGIN_TOKEN_KEY))
                    .putExtra(QRCodeManager.LOGIN_PLATFORM_KEY, code.getQueryParameter(QRCodeManager.LOGIN_PLATFORM_KEY));
            // The log-in screen opens only once the server accepts the token; otherwise a toast is
            // shown and the screen closes.
            QrCodeLoginTask.getInstance().verifyLogin(code.getQueryParameter(QRCodeManager.LOGIN_TOKEN_KEY), new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    startActivity(login);
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    Toast.makeText(CaptureActivity.this, R.string.rce_qr_token_invalid, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return;
        }
        // Lower-cased only for the scheme test; the original text is passed on, so the case of the
        // link's path is kept.
        String lowerCaseText = text.toLowerCase();
        Intent intent;
        if (lowerCaseText.startsWith("http://") || lowerCaseText.startsWith("https://")) {
            intent = new Intent(this, RceWebActivity.class);
            intent.putExtra("url", text);
        } else {
            intent = new Intent(this, QRCodeResultActivity.class);
            intent.putExtra("qr_result", text);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Only starts the join screen; each caller finishes the scan screen itself afterwards.
     */
    private void openJoinGroup(String text) {
        Intent intent = new Intent(this, JoinGroupStatusActivity.class);
        intent.putExtra(JoinGroupStatusActivity.INTENT_JOIN_RESULT, text);
        startActivity(intent);
    }
}
