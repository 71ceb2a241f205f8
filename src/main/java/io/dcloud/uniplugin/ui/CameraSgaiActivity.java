/*
 * Builds its layout in code, opens the camera through CameraUtils when the preview surface
 * appears, and releases it when the surface goes away. A shutter press takes one picture, writes
 * the JPEG bytes to a freshly named file, starts PhotoEditActivity on it and then closes. If
 * opening the camera or writing the file fails, the error is sent to the JS side and the activity
 * also closes.
 */
package io.dcloud.uniplugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.utils.CameraUtils;
import io.dcloud.uniplugin.utils.HBuilderUtils;
import io.dcloud.uniplugin.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The plugin's camera: a preview of the back camera and a shutter button. The photo is saved and
 * handed to PhotoEditActivity as a taken photo; a failure is reported to the JS side under
 * "photoResult" with code 0.
 */
public class CameraSgaiActivity extends Activity implements SurfaceHolder.Callback {

    private Button shutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shutter = new Button(this);
        shutter.setText("拍照");
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        preview.getHolder().addCallback(this);
        shutter.setOnClickListener(v -> {
            // Disabled before takePicture so a second press cannot start another capture while one
            // is running; the activity then finishes, so the button is never enabled again.
            shutter.setEnabled(false);
            CameraUtils.takePicture(null, null, (data, camera) -> savePhoto(data));
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On each surface creation the orientation is worked out first, then the camera opens,
            // then the preview starts on this holder, in that order.
            CameraUtils.calculateCameraPreviewOrientation(this);
            CameraUtils.openCamera(this, CameraUtils.DESIRED_PREVIEW_FPS);
            CameraUtils.startPreviewDisplay(holder);
        } catch (RuntimeException e) {
            report(e.toString());
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pairs with the opening in surfaceCreated, so leaving the screen frees the camera.
        CameraUtils.releaseCamera();
    }

    /** Writes the JPEG into the app's pictures folder and opens the editor on it. */
    void savePhoto(byte[] jpeg) {
        File dir = getExternalFilesDir("photo");
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is not available, so the photo
            // falls back to internal storage.
            dir = new File(getFilesDir(), "photo");
        }
        dir.mkdirs();
        File file = new File(dir, ImageUtils.getPhotoName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            report(e.toString());
            finish();
            return;
        }
        Intent intent = new Intent(this, PhotoEditActivity.class);
        intent.putExtra("photoPath", file.getAbsolutePath());
        intent.putExtra("isFromTakePhoto", true);
        startActivity(intent);
        // Finishing after starting the editor takes the camera off the back stack.
        finish();
    }

    private void report(String error) {
        JSONObject data = new JSONObject();
        data.put("code", 0);
        data.put("data", error);
        HBuilderUtils.sendPathData(this, "photoResult", data);
    }
}
