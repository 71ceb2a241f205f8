/*
 * Gets images for an Activity from the camera or the in-app picture selector, with an optional
 * square crop. The dialog's two choices call takePhoto with request code 0 and pickFromAlbum with
 * code 1, and cropImage uses code 3. Results reach the host Activity's onActivityResult. There,
 * getPhotoUri gives the camera file path that createImageFile stored during takePhoto.
 */
package io.rongcloud.moment.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import io.rong.common.RLog;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoPicker {

    private static final String TAG = "c";

    /**
     * Kept so the click handlers can dismiss the dialog after starting the chosen action.
     */
    private AlertDialog dialog;
    private Activity activity;
    /**
     * A plain file path parsed as a Uri, not the FileProvider content Uri given to the camera.
     */
    private Uri photoUri;
    /**
     * Passed to the selector as max_checked_size; 9 unless setMaxSelectCount changes it.
     */
    private int maxSelectCount = 9;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes an empty JPEG in the external storage root, named from the current millisecond time,
     * or returns null when storage is not mounted. A failed create is only logged, so the File may
     * not exist on disk.
     */
    private File createCropFile() {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File photo = new File(Environment.getExternalStorageDirectory(),
                    "crop_file_" + System.currentTimeMillis() + ".jpg");
            try {
                if (photo.createNewFile()) {
                    Log.v(TAG, "createNewFile  succeed");
                }
            } catch (IOException e) {
                RLog.e(TAG, e.toString());
            }
            return photo;
        }
        return null;
    }

    public void showPickerDialog() {
        dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.rcm_moment_dialog_select_pictures);

        TextView takePhoto = (TextView) window.findViewById(R.id.tv_taking_pictures);
        TextView photoAlbum = (TextView) window.findViewById(R.id.tv_selecting_albums);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(0);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        photoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum(1);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * Names the file from local time to the second plus the unique suffix that createTempFile
     * adds. It is placed in the public Pictures directory, and its path is recorded in photoUri as
     * a side effect.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        photoUri = Uri.parse(image.getAbsolutePath());
        return image;
    }

    public Uri getPhotoUri() {
        return this.photoUri;
    }

    /**
     * Returns after only logging if the file or its content Uri cannot be made. The authority is
     * the package name plus .FileProvider. Nothing starts when no camera activity resolves.
     */
    public void takePhoto(int requestCode) {
        Uri photoUri = null;
        try {
            File photoFile = createImageFile();
            photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", photoFile);
        } catch (Exception e) {
            RLog.e(TAG, e.toString());
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Every activity able to handle the capture intent gets read and write access to the
            // Uri, so whichever camera app runs can write the photo.
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(takePictureIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, photoUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.grantUriPermission(packageName, photoUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // With EXTRA_OUTPUT set, the camera writes the full image to the file instead of
            // putting a thumbnail in the result.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(takePictureIntent, requestCode);
        }
    }

    public void pickFromAlbum(int requestCode) {
        Intent selectPictureIntent = new Intent(activity, SelectPicturesActivity.class);
        selectPictureIntent.putExtra("max_checked_size", maxSelectCount);
        activity.startActivityForResult(selectPictureIntent, requestCode);
    }

    /**
     * Uses the activity parameter, not the constructor's. Returns null without starting anything
     * when no activity handles the crop action. Otherwise it asks for a 1:1 crop at 512 by 512
     * JPEG, written to the new crop file rather than returned as data. It then launches the first
     * matching activity explicitly and returns that file.
     */
    public File cropImage(Activity activity, Uri uri) {
        File file = null;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() == 0) {
            return null;
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        file = createCropFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        Intent i = new Intent(intent);
        if (list != null) {

            ResolveInfo res = null;
            try {
                res = list.get(0);
                i.setComponent(new ComponentName(
                        res.activityInfo.packageName,
                        res.activityInfo.name));
                activity.startActivityForResult(i, 3);
            } catch (NullPointerException ex) {
                Log.v(TAG, "list NullPointerException");
            }
        }
        return file;
    }
}
