/*
 * Drives the mini program photo editor and camera under Robolectric. Each editor test writes a
 * JPEG to app storage and starts PhotoEditActivity with its path in "photoPath". It waits until
 * the crop view holds a bitmap, clicks save or back, and waits for the activity to finish. It then
 * checks the activity result, the files left behind, or what reached the JS callback. The camera
 * test starts from UniAppModule.pushCamera and follows the started intents to the editor.
 */
package io.dcloud.uniplugin;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import io.dcloud.uniplugin.ui.PhotoEditActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uni.dcloud.io.uniplugin_module.R;

/** The mini programs' camera (W4) and photo editor (W3): a photo is taken or opened, saved and compressed into a new file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoEditTest {

    @Test
    public void savedPhotoIsCompressedIntoANewFile() throws Exception {
        // The photo goes in its own directory, so the listing at the end sees only what the editor
        // left there.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
        dir.mkdirs();
        File photo = new File(dir, "taken.jpg");
        // A plain 400x300 image is enough here; its size is not under test.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("photoPath", photo.getPath());
        // setup() runs the activity through create, start and resume before the test reads views.
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        // The working copy is decoded off the main thread and shown in the crop view.
        waitFor(() -> activity.findViewById(R.id.crop_image_view) != null
                && ((me.pqpo.smartcropperlib.view.CropImageView) activity.findViewById(R.id.crop_image_view)).getBitmap() != null);
        // The save click comes only after the wait, so there is an image loaded to save.
        activity.findViewById(R.id.tv_photo_edit_save).performClick();
        // Finishing is the sign that the save path has completed and a result is set.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isEdit", false));
        // The original is removed; the edited photo (and its compressed copy) stay beside it.
        assertFalse(photo.exists());
        File[] left = dir.listFiles();
        // Only "at least one" is asserted, so the count of kept copies may change without breaking
        // this test.
        assertTrue(left != null && left.length >= 1);
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedPhotoHandedBackToTheMiniProgramIsTheCompressedOne() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
        dir.mkdirs();
        File photo = new File(dir, "detailed.jpg");
        // a photo full of detail, well over the 300 KB that compression aims for
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels on every run. Random opaque colours (alpha forced by
        // 0xFF000000, 24 random RGB bits) over 921,600 pixels keep JPEG from shrinking the file
        // much.
        java.util.Random random = new java.util.Random(1);
        int[] pixels = new int[720 * 1280];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        bitmap.setPixels(pixels, 0, 720, 0, 0, 720, 1280);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A one-element array, because the anonymous callback cannot assign a captured local.
        String[] handedBack = new String[1];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("photoPath", photo.getPath())
                .putExtra("dCUniMPJSCallback", new io.dcloud.feature.unimp.DCUniMPJSCallback() {
                    @Override
                    public void invoke(Object result) {
                        handedBack[0] = (String) result;
                    }
                });
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        waitFor(() -> ((me.pqpo.smartcropperlib.view.CropImageView) activity.findViewById(R.id.crop_image_view)).getBitmap() != null);
        activity.findViewById(R.id.tv_photo_edit_save).performClick();
        waitFor(activity::isFinishing);
        // 300 * 1024 is 307,200 bytes; the handed-back file must not exceed it.
        assertTrue(new File(handedBack[0]).length() <= 300 * 1024);
    }

    @Test
    public void photoTakenWithThePluginCameraOpensInTheEditor() {
        // A plain host activity gives the module's UniSDKInstance a context, and its shadow
        // records the activities started from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The device's back and front cameras.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back camera at id 0 and a front camera at id 1 with ShadowCamera.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        com.mivinia.uniappplugin.UniAppModule module = new com.mivinia.uniappplugin.UniAppModule();
        module.mUniSDKInstance = new io.dcloud.feature.uniapp.common.UniSDKInstance(host);
        // pushCamera starts an activity from the host; getNextStartedActivity picks up that intent
        // to build it.
        module.pushCamera();
        Intent open = shadowOf(host).getNextStartedActivity();
        io.dcloud.uniplugin.ui.CameraSgaiActivity camera = Robolectric.buildActivity(io.dcloud.uniplugin.ui.CameraSgaiActivity.class, open).setup().get();
        // Relies on the camera layout order: child 0 of the root is the SurfaceView, and child 1
        // is the view clicked to take the photo.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        // No real surface exists under Robolectric, so the surface callback is invoked by hand
        // before shooting.
        camera.surfaceCreated(((android.view.SurfaceView) root.getChildAt(0)).getHolder());
        root.getChildAt(1).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFromTakePhoto", false));
        assertTrue(new File(edit.getStringExtra("photoPath")).isFile());
        // The camera closes once it has handed the saved photo to the editor.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void photoAskedForByTheMiniProgramHearsThatTheEditorWasLeftUnsaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.mivinia.uniappplugin.UniAppModule module = new com.mivinia.uniappplugin.UniAppModule();
        module.mUniSDKInstance = new io.dcloud.feature.uniapp.common.UniSDKInstance(host);
        Object[] answer = new Object[1];
        // The module keeps this callback; the editor opened afterwards, not this call, is what
        // answers it.
        module.getProtogenesisImg(null, data -> answer[0] = data);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "asked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("photoPath", photo.getPath());
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        waitFor(() -> ((me.pqpo.smartcropperlib.view.CropImageView) activity.findViewById(R.id.crop_image_view)).getBitmap() != null);
        // Leaves the editor by the back view without saving.
        activity.findViewById(R.id.rl_back).performClick();
        waitFor(() -> answer[0] != null);
        // The callback receives code 0 and the fixed text "未保存" in the path field, instead of a
        // file path.
        assertEquals(0, ((com.alibaba.fastjson.JSONObject) answer[0]).getIntValue("code"));
        assertEquals("未保存", ((com.alibaba.fastjson.JSONObject) answer[0]).getString("path"));
    }
}
