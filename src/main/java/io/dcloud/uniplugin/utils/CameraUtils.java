/*
 * Wraps the legacy android.hardware.Camera API around one static camera instance that every method
 * shares. openCamera opens a device and fixes the preview frame rate. It then applies preview and
 * picture sizes chosen by findBestPreviewResolution and findBestPictureResolution, each snapped to
 * a supported size by calculatePerfectSize. The preview, flash, focus and capture helpers act on
 * that instance until releaseCamera clears it. calculateCameraPreviewOrientation stores its result
 * in shared state that openCamera later applies as the display orientation, so it must run before
 * opening for that value to match the screen. Only one camera can be open at a time.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraUtils {

    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;
    public static final int DESIRED_PREVIEW_FPS = 30;

    /**
     * Largest allowed gap between a size's short/long ratio and the requested width/height ratio.
     * For example, 0.75 against 0.5625 differs by 0.1875 and is rejected.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    /**
     * 153600 pixels; findBestPreviewResolution drops any preview size with fewer pixels than this.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320; // normal screen

    // 1是前置
    private static int mCameraID = 1;
    /**
     * Preview rate in thousandths of a frame per second as returned by chooseFixedPreviewFps, e.g.
     * 30000 for 30 fps; it stays 0 until openCamera runs.
     */
    private static int mCameraPreviewFps;
    /**
     * Last result of calculateCameraPreviewOrientation. openCamera passes it to
     * setDisplayOrientation, so it is 0 there unless that method ran first.
     */
    private static int mOrientation;
    /**
     * The single open camera, null when closed. Helpers either check it for null or assume
     * openCamera has succeeded.
     */
    private static Camera mCamera;

    /**
     * Computes the clockwise rotation the preview needs for the current display rotation, for
     * whichever camera mCameraID names (1 before any openCamera call), and caches it in
     * mOrientation. For a front camera with orientation 270 at ROTATION_0, (270+0)%360 gives 270,
     * then 360-270 gives 90; this second step offsets the mirrored front preview. For a back
     * camera with orientation 90 at ROTATION_90, (90-90+360)%360 gives 0.
     */
    public static int calculateCameraPreviewOrientation(Activity activity){
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mOrientation = (info.orientation + degrees) % 360;
            mOrientation = (360 - mOrientation) % 360;
        } else {
            mOrientation = (info.orientation - degrees + 360) % 360;
        }
        return mOrientation;
    }

    /**
     * Picks the supported size closest to the expected one, and sorts the passed list in place by
     * ascending width as a side effect. The list must be non-empty because the first, narrowest
     * entry is the starting answer. An exact match ends the search. Once any size shares the width
     * or the height, only such sizes can replace the result, each needing a smaller difference in
     * the other dimension. Before that, a size wins only if both its width and height are closer.
     * Expecting 1280x720 from 640x480, 1280x800 and 1920x1080, the size 1280x800 shares the width
     * and is taken, and 1920x1080 can no longer win.
     */
    public static Camera.Size calculatePerfectSize(List<Camera.Size> sizes, int expectWidth, int expectHeight) {
        sortList(sizes); // 根据宽度进行排序
        Camera.Size result = sizes.get(0);
        boolean widthOrHeight = false; // 判断存在宽或高相等的Size
        // 辗转计算宽高最接近的值
        for (Camera.Size size: sizes) {
            // 如果宽高相等，则直接返回
            if (size.width == expectWidth && size.height == expectHeight) {
                result = size;
                break;
            }
            // 仅仅是宽度相等，计算高度最接近的size
            if (size.width == expectWidth) {
                widthOrHeight = true;
                if (Math.abs(result.height - expectHeight)
                        > Math.abs(size.height - expectHeight)) {
                    result = size;
                }
            }
            // 高度相等，则计算宽度最接近的Size
            else if (size.height == expectHeight) {
                widthOrHeight = true;
                if (Math.abs(result.width - expectWidth)
                        > Math.abs(size.width - expectWidth)) {
                    result = size;
                }
            }
            // 如果之前的查找不存在宽或高相等的情况，则计算宽度和高度都最接近的期望值的Size
            else if (!widthOrHeight) {
                if (Math.abs(result.width - expectWidth)
                        > Math.abs(size.width - expectWidth)
                        && Math.abs(result.height - expectHeight)
                        > Math.abs(size.height - expectHeight)) {
                    result = size;
                }
            }
        }
        return result;
    }

    // 选择固定的预览帧率
    // 选择第一个与期望值相等的固定帧率，没有则根据当前帧率范围估算
    public static int chooseFixedPreviewFps(Camera.Parameters parameters, int desiredThousandFps) {
        // Only ranges with equal bounds count, so 30000-30000 matches a request of 30000 but
        // 15000-30000 does not. A match is written into parameters, which the caller must still
        // apply to the camera.
        List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] entry : supportedFpsRanges) {
            if (entry[0] == entry[1] && entry[0] == desiredThousandFps) {
                parameters.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }
        // Without a fixed match nothing is set, and the current range yields only an estimate: a
        // fixed range returns its value, otherwise half the maximum, e.g. 15000-30000 gives 15000.
        int[] tmp = new int[2];
        parameters.getPreviewFpsRange(tmp);
        int guess;
        if (tmp[0] == tmp[1]) {
            guess = tmp[0];
        } else {
            guess = tmp[1] / 2;
        }
        return guess;
    }

    //自动聚焦
    public static void doAutoFocus () {
        // A one-element array lets the anonymous callback replace the Parameters reference, which
        // a captured plain local could not. This method requires an open camera.
        final Camera.Parameters[] parameters = {mCamera.getParameters()};
        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters[0]);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus (boolean b, Camera c) {
                // On success the focus is cancelled and the mode switched to continuous picture
                // focus, except on one device model matched by Build.MODEL, which stays in auto
                // mode. On failure the camera is left in auto mode.
                if (b) {
                    c.cancelAutoFocus();

                    if (!Build.MODEL.equals("KORIDY H30")) {
                        parameters[0] = c.getParameters();
                        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        c.setParameters(parameters[0]);
                    }else{
                        parameters[0] = c.getParameters();
                        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        c.setParameters(parameters[0]);
                    }
                }
            }
        });

    }

    // 找到最优的图片尺寸，若没找到则应用机器的默认尺寸
    public static Camera.Size findBestPictureResolution (int previewWidth, int previewHeight) {
        // Picks the picture size independently of the preview. Sizes are sorted from most to
        // fewest pixels, those whose aspect misses the requested ratio by more than
        // MAX_ASPECT_DISTORTION are removed, and the largest survivor is returned; if none
        // survives, the camera's current picture size is returned.
        Camera.Parameters cameraParameters = mCamera.getParameters();
        final List<Camera.Size> supportedPictureResolutions = cameraParameters.getSupportedPictureSizes();
        StringBuilder stringBuilder = new StringBuilder();
        for (Camera.Size size : supportedPictureResolutions) {
            stringBuilder.append(size.width).append('x').append(size.height).append(" ");
        }
        Camera.Size defaultPictureResolution = cameraParameters.getPictureSize();

        // 按分辨率降序排列
        List<Camera.Size> sortedSupportedPictureResolutions = new ArrayList<>(supportedPictureResolutions);
        Collections.sort(sortedSupportedPictureResolutions, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // Callers pass the window width and height, so in portrait this is below 1, e.g. 720/1280
        // = 0.5625.
        double screenAspectRatio = previewWidth/(double)previewHeight;

        // 根据Camera Preview的宽高比去除不合适的尺寸
        Iterator<Camera.Size> it = sortedSupportedPictureResolutions.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewResolution = it.next();
            int realWidth = supportedPreviewResolution.width;
            int realHeight = supportedPreviewResolution.height;

            // Each size is compared as short side over long side, so a landscape 1920x1080 becomes
            // 0.5625 and matches a 720x1280 portrait window.
            if (realWidth > realHeight) {
                int temp = realWidth;
                realWidth = realHeight;
                realHeight = temp;
            }

            double aspectRatio = realWidth/(double)realHeight;
            if (Math.abs(aspectRatio - screenAspectRatio) > MAX_ASPECT_DISTORTION) {
                it.remove();
            }
        }

        if (!sortedSupportedPictureResolutions.isEmpty()) {
            return sortedSupportedPictureResolutions.get(0);
        } else {
            return defaultPictureResolution;
        }
    }

    // 找到最优的预览图像尺寸
    public static Camera.Size findBestPreviewResolution(int previewWidth, int previewHeight) {
        // Uses the same descending pixel order and aspect filter as findBestPictureResolution,
        // plus a minimum pixel count.
        Camera.Parameters cameraParameters = mCamera.getParameters();
        Camera.Size defaultPreviewResolution = cameraParameters.getPreviewSize();

        List<Camera.Size> rawSupportedSizes = cameraParameters.getSupportedPreviewSizes();

        if (rawSupportedSizes == null) {
            return defaultPreviewResolution;
        }

        // 按分辨率降序排列
        List<Camera.Size> sortedSupportedPreviewResolutions = new ArrayList<>(rawSupportedSizes);
        Collections.sort(sortedSupportedPreviewResolutions, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        for (Camera.Size size : sortedSupportedPreviewResolutions) {
            stringBuilder.append(size.width).append('x').append(size.height).append(' ');
        }

        double screenAspectRatio = previewWidth/(double)previewHeight;

        // 移除低于320*480的预览尺寸
        Iterator<Camera.Size> it = sortedSupportedPreviewResolutions.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewResolution = it.next();
            int width = supportedPreviewResolution.width;
            int height = supportedPreviewResolution.height;
            // Sizes below MIN_PREVIEW_PIXELS are removed first, e.g. 320x240 with 76800 pixels.
            if (width * height < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            // 移除与屏幕尺寸不合适的尺寸
            if (width > height) {
                int temp = width;
                width = height;
                height = temp;
            }
            double aspectRatio = width/(double)height;
            if (Math.abs(aspectRatio - screenAspectRatio) > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }
            // 找到与手机尺寸一样的直接返回
            if (width == previewWidth && height == previewHeight) {
                return supportedPreviewResolution;
            }
        }

        // 如果有合适的尺寸，取分辨率最高的，如果没有，则取默认的分辨率
        if (!sortedSupportedPreviewResolutions.isEmpty()) {
            return sortedSupportedPreviewResolutions.get(0);
        }

        return defaultPreviewResolution;
    }

    public static int getCameraID() {
        return mCameraID;
    }

    // 获取预览帧率(帧数 * 1000)
    public static int getCameraPreviewThousandFps() {
        return mCameraPreviewFps;
    }

    // 获取图片的尺寸
    public static Camera.Size getPictureSize() {
        // Returns null when no camera is open.
        if (mCamera != null)
            return mCamera.getParameters().getPictureSize();

        return null;
    }

    public static int getPreviewOrientation(){
        return mOrientation;
    }

    // 获取预览的尺寸
    public static Camera.Size getPreviewSize () {
        if (mCamera != null)
            return mCamera.getParameters().getPreviewSize();

        return null;
    }

    /**
     * True only while the flash is in torch mode; false when no camera is open.
     */
    public static boolean isFlashLight() {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
                // open
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles between torch and off. Any mode other than torch, including a null mode, counts as
     * off and turns the torch on. Does nothing without an open camera.
     */
    public static void manageFlashLight() {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
                // 关闭
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(p);
            } else {
                // 开启
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(p);
            }
        }
    }

    // 只初始化一次，引用计数可以在外部实现
    public static void openCamera(Context context, int wantedThousandFps) {
        // 获取屏幕的分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The window size is read before the camera opens and becomes the target for both size
        // searches.
        int windowsWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;

        // Throws rather than reopening, so releaseCamera must run before another open.
        if (mCamera != null)
            throw new RuntimeException("camera already initialized!");

        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        // Takes the first back-facing camera and records its id, replacing the default front id.
        for (int cameraId = 0; cameraId < numCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(cameraId);
                mCameraID = cameraId;
                break;
            }
        }

        // If no back-facing camera was found, the platform default is tried; Camera.open() returns
        // null on a device without a back camera, and the next check turns that into an exception.
        if (mCamera == null) {
            mCamera = Camera.open();
            mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        if (mCamera == null)
            throw new RuntimeException("Unable to open camera");

        Camera.Parameters parameters = mCamera.getParameters();
        // The wanted rate is given in whole fps and scaled, e.g. 30 becomes 30000.
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, wantedThousandFps * 1000); // in 1000ths of fps
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.set("jpeg-quality", 100);
        // Applied before the size helpers, because setPreviewSize and setPictureSize each fetch
        // and reapply a fresh Parameters copy. Without this step the fps and JPEG settings made on
        // this copy would never reach the camera.
        mCamera.setParameters(parameters);
        Camera.Size mCameraPreviewSize = findBestPreviewResolution(windowsWidth, windowHeight);
        Camera.Size mCameraPictureSize = findBestPictureResolution(windowsWidth, windowHeight);
        // Each chosen size is matched again against the supported list by calculatePerfectSize
        // before being set.
        setPreviewSize(mCamera, mCameraPreviewSize.width, mCameraPreviewSize.height);
        setPictureSize(mCamera, mCameraPictureSize.width, mCameraPictureSize.height);
        mCamera.setDisplayOrientation(mOrientation);
    }

    // 只初始化一次，引用计数可以在外部实现
    public static void openCamera(Context context, int cameraID, int wantedThousandFps) {
        // 获取屏幕的分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowsWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;

        if (mCamera != null)
            throw new RuntimeException("camera already initialized!");

        // Opens exactly the given id. Unlike the other overload, it sets a recording hint instead
        // of JPEG format and quality.
        mCamera = Camera.open(cameraID);
        if (mCamera == null)
            throw new RuntimeException("Unable to open camera");

        mCameraID = cameraID;
        Camera.Parameters parameters = mCamera.getParameters();
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, wantedThousandFps * 1000); // in 1000ths of fps
        parameters.setRecordingHint(true);
        mCamera.setParameters(parameters);
        Camera.Size mCameraPreviewSize = findBestPreviewResolution(windowsWidth, windowHeight);
        Camera.Size mCameraPictureSize = findBestPictureResolution(windowsWidth, windowHeight);
        setPreviewSize(mCamera, mCameraPreviewSize.width, mCameraPreviewSize.height);
        setPictureSize(mCamera, mCameraPictureSize.width, mCameraPictureSize.height);
        mCamera.setDisplayOrientation(mOrientation);
    }

    // 释放摄像头资源
    public static void releaseCamera() {
        // Stops the preview before releasing, and clears the reference so openCamera can run
        // again; does nothing when no camera is open.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Applies whichever supported picture size calculatePerfectSize picks for width by height;
     * setPreviewSize below does the same for preview sizes.
     */
    public static void setPictureSize(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size perfectSize = CameraUtils.calculatePerfectSize(parameters.getSupportedPictureSizes(), width, height);
        parameters.setPictureSize(perfectSize.width, perfectSize.height);
        camera.setParameters(parameters);
    }

    public static void setPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size perfectSize = CameraUtils.calculatePerfectSize(parameters.getSupportedPreviewSizes(), width, height);
        parameters.setPreviewSize(perfectSize.width, perfectSize.height);
        camera.setParameters(parameters);
    }

    /**
     * Sorts by ascending width only; Collections.sort is stable, so sizes of equal width keep
     * their incoming order.
     */
    private static void sortList(List<Camera.Size> list) {
        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs.width > rhs.width) {
                    return 1;
                } else if (lhs.width < rhs.width) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Does nothing when no camera is open; stopPreview below behaves the same way.
     */
    public static void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Requires an open camera. If attaching the surface throws IOException, the error is only
     * logged and the preview is not started.
     */
    public static void startPreviewDisplay(SurfaceHolder holder) {
        if (mCamera == null)
            throw new IllegalStateException("Camera must be set when start preview");
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();

        } catch (IOException e) {
            Log.e(CameraUtils.class.getSimpleName(), e.toString());
        }
    }

    public static void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Ignored when no camera is open; otherwise the callbacks go straight to Camera.takePicture.
     */
    public static void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawPicturCallback, Camera.PictureCallback jpegPictureCallback) {
        if (mCamera != null) {
            mCamera.takePicture(shutterCallback, rawPicturCallback, jpegPictureCallback);
        }
    }

}
