/*
 * Lets the user replace their moment cover with an album photo or a camera shot, after asking for
 * camera and storage permissions under request code 104. Picked or taken images go through
 * onActivityResult into compressImage, which shows the loading dialog and starts an UploadTask on
 * a new thread. The shared compressListener receives the result. On success the first returned
 * string is posted on EventBus as MomentHolders.LoadParams, and the screen closes after 1.5
 * seconds. photoFile and localCopyFile are temporary files deleted in onDestroy, and photoFile is
 * kept across recreation through saved state.
 */
package io.rongcloud.moment.kit.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import io.rong.eventbus.EventBus;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.common.util.PermissionUtils;
import io.rongcloud.moment.common.util.PhotoPicker;
import io.rongcloud.moment.kit.views.dialogs.LoadingDialog;
import io.rongcloud.moment.lib.MomentHolders;
import io.rongcloud.moment.lib.compress.task.UploadCallback;
import io.rongcloud.moment.lib.compress.task.UploadTask;
import io.rongcloud.moment.lib.file.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeCoverActivity extends BaseActivity {
    private final static String TAG = ChangeCoverActivity.class.getSimpleName();
    private LoadingDialog loadingDialog;
    private UploadCallback compressListener;
    /**
     * Compressed copy made for album or camera images; deleted in onDestroy.
     */
    private File localCopyFile;
    /**
     * Output of the crop step. It is read back under request code 3 and restored from saved state
     * in onCreate.
     */
    private File photoFile;
    private PhotoPicker imagePicker;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the album pick, started with a maximum of one image, so only
                // the first entry is used.
                case 1:
                    ArrayList<String> images = data.getStringArrayListExtra("key_select_images");
                    if (images != null && images.size() > 0) {
                        photoFile = imagePicker.cropImage(this, Uri.parse(images.get(0)));
                        // A null crop file means no crop step follows, so the picked original is
                        // compressed and uploaded at once; otherwise the upload waits for the
                        // request code 3 result.
                        if (photoFile == null) {
                            compressImage(images.get(0), true);
                        }
                    }
                    break;
                // Request code 0 is the camera shot: the URI kept by the picker is mapped to a
                // file path, and the photo is uploaded only if that file exists.
                case 0:
                    Uri uri = imagePicker.getPhotoUri();
                    if (uri != null) {
                        File file = new File(ImageUtils.getPathFromUri(uri, getContentResolver()));
                        if (file.exists()) {
                            compressImage(file.getAbsolutePath(),true);
                        }
                    }
                    break;
                // Crop result: photoFile is already the output, so it is uploaded without
                // compression. This relies on photoFile having been set in case 1 or restored in
                // onCreate.
                case 3:
                    compressImage(photoFile.getAbsolutePath(), false);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_change_cover);
        // Restores the crop output so that a request code 3 result still finds it after the
        // activity is recreated.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photo_file");
        ImageButton imageButton = findViewById(R.id.btn_back);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.rc_moment_change_cover);
        TextView selectPhoto = findViewById(R.id.tv_select_photo);
        TextView takePhoto = findViewById(R.id.tv_take_photo);
        imagePicker = new PhotoPicker(this);
        // Not cancelable, so the dialog stays until the upload callback or onDestroy dismisses it.
        loadingDialog = LoadingDialog.create(this)
                .setMessage(getResources().getString(R.string.rc_moment_loading))
                .setCancelable(false);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    imagePicker.setMaxSelectCount(1);
                    // Request code 1 routes the album result to case 1 of onActivityResult.
                    imagePicker.pickFromAlbum(1);
                }

            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    // Request code 0 routes the camera result to case 0 of onActivityResult.
                    imagePicker.takePhoto(0);
                }
            }
        });
        compressListener = new UploadCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                // A null or empty list counts as failure: the dialog closes, a toast reports it,
                // and the screen stays open.
                if (urls == null || urls.size() <= 0) {
                    loadingDialog.dismiss();
                    DeviceUtils.showToast(ChangeCoverActivity.this, getResources().getString(R.string.rc_moment_change_cover_failed));
                } else {
                    MomentHolders.LoadParams loadParams = new MomentHolders.LoadParams();
                    loadParams.momentId = urls.get(0);
                    // refresh tells listeners whether the private moment list launched this
                    // screen.
                    loadParams.refresh = getIntent().getBooleanExtra("change_cover_from_private_moment_list_activity", false);
                    EventBus.getDefault().post(loadParams);
                    // The dialog is not dismissed on this path. finish after 1500 ms leads to
                    // onDestroy, which dismisses it.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500L);
                }
            }

            @Override
            public void onError(int code) {
                // An error only closes the dialog. The code is not shown to the user, who can pick
                // again.
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop screen may outlive this instance; its result is read from photoFile.
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    protected void onDestroy() {
        // Each delete result is only logged, so a failed delete leaves the file in place.
        boolean delete = false;
        if (localCopyFile != null && localCopyFile.exists()) {
            delete = localCopyFile.delete();
        }
        Log.v(TAG, "compressedFile" + delete);
        delete = false;
        if (photoFile != null && photoFile.exists()) {
            delete = photoFile.delete();
        }
        Log.v(TAG, "compressedFile" + delete);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only denials for request code 104 are handled. A full grant needs no action here, and
        // the user taps a button again to continue.
        if (requestCode == 104 && !PermissionUtils.allGranted(grantResults)) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                // A permission with no rationale to show is collected; this includes ones denied
                // with "don't ask again". The settings dialog appears only if at least one
                // permission is collected.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Reuses the request code. onActivityResult has no case for 104, so
                            // returning from settings does nothing there.
                            startActivityForResult(intent, requestCode);
                        }
                    }
                };
                String message = getResources().getString(R.string.rc_moment_grant_permissions) + PermissionUtils.joinLocalizedNames(this, deniedPermissions);
                PermissionUtils.showConfirmDialog(this, message, listener);
            }
        }
    }

    private boolean checkPermissions() {
        // Request code 104 links this call to onRequestPermissionsResult. Both buttons ask for the
        // camera permission and both storage permissions together.
        return PermissionUtils.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, 104);
    }

    private void compressImage(String filePath, boolean isCompress) {
        // An empty path does nothing and shows no dialog.
        if (!TextUtils.isEmpty(filePath)) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                loadingDialog.show();
                String uri;
                // Album and camera images are compressed into localCopyFile, and its media store
                // URI is uploaded. The crop path uploads photoFile's URI directly. For example, an
                // album pick with no crop takes the first branch.
                if (isCompress) {
                    Uri originalUri = Uri.parse(filePath);
                    String compressedFilePath = ImageUtils.compressImage(originalUri, getContentResolver());
                    localCopyFile = new File(ImageUtils.getPathFromUri(Uri.parse(compressedFilePath), getContentResolver()));
                    uri = ImageUtils.getMediaStoreUri(this, localCopyFile).toString();
                } else {
                    uri = ImageUtils.getMediaStoreUri(this, photoFile).toString();
                }
                UploadTask uploadTask = new UploadTask(getApplicationContext(), Collections.singletonList(uri), compressListener);
                // Only the upload runs on a separate thread. Compression above runs on the calling
                // thread.
                new Thread(uploadTask).start();
            } else {
                // With no network nothing is uploaded, and a toast reports the error.
                loadingDialog.dismiss();
                DeviceUtils.showToast(this, getResources().getString(R.string.rc_moment_network_error));
            }
        }
    }
}
