/*
 * selectImage offers camera or album through PhotoPickerDialog and hands the choice to Picker. The
 * picker's CropListener calls upload with the cropped uri when there is one, else the original.
 * upload turns the uri into a local file, copying other apps' content into the picker's cache
 * path, and sends it through ThemeTask. For the own portrait, it then updates the staff portrait
 * before reporting. succeeded and failed notify both listener styles, so either, both or neither
 * may be set.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mivinia.shougangtong.kit.ui.widget.PhotoPickerDialog;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.config.enumconfig.UploadFileBusinessType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a portrait (camera or album, through ImagePicker and the system crop) and uploads the
 * result to the media server; the listener gets the remote url and the local file. The user's own
 * portrait is then also set as the user's portrait on the server before the listener hears of it.
 * The activity hands its results for ImagePicker's request codes to the picker.
 */
public class AvatarUploader {

    /**
     * Same events as OnUploadListener except for the name of the failure method; each registered
     * listener of either type is called.
     */
    public interface UploadListener {
        void onUploadSuccess(String portraitUrl, String localUrl);

        void onUploadFailed(RceErrorCode errorCode);
    }

    public interface OnUploadListener {
        void onUploadSuccess(String portraitUrl, String localUrl);

        void onUploadFail(RceErrorCode errorCode);
    }

    /** The ImagePicker of this uploader, named by what the picture belongs to. */
    public static class Picker extends ImagePicker {
        /**
         * Package-private, so only AvatarUploader creates its picker.
         */
        Picker(CropListener listener) {
            super(listener);
        }

        /**
         * setTargetId and setUserId both set the same seed, so the last call wins.
         */
        public void setTargetId(String targetId) {
            setSeed(targetId);
        }

        public void setUserId(String userId) {
            setSeed(userId);
        }

        public void setSavePath(String name) {
            setFileName(name);
        }

        public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    private final Activity activity;
    private final Picker picker;
    /**
     * Decides the picker's crop flag and whether a finished upload also updates the current user's
     * portrait on the server.
     */
    private final boolean ownPortrait;
    private UploadListener uploadListener;
    private OnUploadListener onUploadListener;

    public AvatarUploader(Activity activity, boolean ownPortrait) {
        this.activity = activity;
        this.ownPortrait = ownPortrait;
        // onCancel does nothing, so no listener hears when the user backs out.
        this.picker = new Picker(new ImagePicker.CropListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(Uri originUri, Uri cropUri) {
                // cropUri is null when no crop result came back, so the picked uri is uploaded as
                // it is.
                upload(cropUri != null ? cropUri : originUri);
            }
        });
        // ImagePicker's flag skips the crop: the own portrait is taken as picked, a group's is cropped.
        picker.setCropEnabled(ownPortrait);
    }

    private void upload(Uri uri) {
        String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath()
                : picker.resolveCachePath(activity, uri);
        // A null path leaves file null, which the exists check below turns into a failure.
        final File file = path == null ? null : new File(path);
        // An album's picture is another app's content: its bytes are read into that cache path.
        if ("content".equals(uri.getScheme()) && !uri.equals(picker.getOutputUri())) {
            // try-with-resources closes both streams; the bytes are copied in 8192-byte chunks.
            try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A failed copy deletes the partial file, so the check below reports failure
                // instead of uploading a truncated image.
                file.delete();
            }
        }
        // Fails with RceErrorCode.UNKNOWN when no readable local file resulted.
        if (file == null || !file.exists()) {
            failed(RceErrorCode.UNKNOWN);
            return;
        }
        ThemeTask.getInstance().uploadFile(file, UploadFileBusinessType.BUSINESS_MOMENT, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(final String url) {
                final String local = Uri.fromFile(file).toString();
                if (!ownPortrait) {
                    succeeded(url, local);
                    return;
                }
                // A second request: the listeners hear success only once both the upload and the
                // portrait update succeed, and the update's error code is reported if it fails.
                StaffManager.getInstance().updateStaffPortrait(AppSession.getInstance().getCurrentUserId(), url, new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        succeeded(url, local);
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        failed(errorCode);
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                failed(errorCode);
            }
        });
    }

    /**
     * Each listener is called independently, and either may be null.
     */
    private void succeeded(String url, String local) {
        if (uploadListener != null) {
            uploadListener.onUploadSuccess(url, local);
        }
        if (onUploadListener != null) {
            onUploadListener.onUploadSuccess(url, local);
        }
    }

    private void failed(RceErrorCode errorCode) {
        if (uploadListener != null) {
            uploadListener.onUploadFailed(errorCode);
        }
        if (onUploadListener != null) {
            onUploadListener.onUploadFail(errorCode);
        }
    }

    /**
     * getImagePicker, getImageSource and getPhotoPicker all return the same Picker, which receives
     * the activity's results.
     */
    public Picker getImagePicker() {
        return picker;
    }

    public Picker getImageSource() {
        return picker;
    }

    public Picker getPhotoPicker() {
        return picker;
    }

    /** Shows the camera / album choice. */
    public void selectImage() {
        final PhotoPickerDialog dialog = new PhotoPickerDialog(activity);
        dialog.setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                picker.takePhoto(activity);
            }
        });
        dialog.setAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                picker.pickFromAlbum(activity);
            }
        });
        dialog.show();
    }

    /**
     * Alias of selectImage, as is pickAvatar.
     */
    public void openPicker() {
        selectImage();
    }

    public void pickAvatar() {
        selectImage();
    }

    /** The pending camera output, kept across activity recreation. */
    public Uri getUploadUri() {
        // Null until the camera path has set an output uri in the picker.
        return picker.getOutputUri();
    }

    public void setUploadUri(Uri uri) {
        // Restores the camera output after recreation, so the returning photo is found and the
        // content-copy step is skipped for it.
        picker.setOutputUri(uri);
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        this.onUploadListener = listener;
    }
}
