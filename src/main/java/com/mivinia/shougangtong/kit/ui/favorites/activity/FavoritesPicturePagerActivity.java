/*
 * Shows one favorited image message full screen and offers save, forward and QR-code actions on a
 * long press. onCreate reads the Message from the intent and calls loadImage, which shows the
 * local thumbnail first and swaps in the full image when ImageLoader finishes. A failed load shows
 * a retry control that calls loadImage again. A long press decodes a QR code from the thumbnail
 * file, then showOptionsDialog builds the option list and hands it to OptionsClickListener, which
 * calls back into savePicture or forwardMessage, or starts a group lookup through
 * GroupMemberCallback. The join-group screen that lookup can open reports back through
 * onActivityResult, which closes the viewer.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.kit.ui.preview.CircleProgressView;

import io.rong.common.FileUtils;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongBaseNoActionbarActivity;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoritesPicturePagerActivity extends RongBaseNoActionbarActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Zoomable view that first gets the decoded thumbnail and then the full bitmap together with
     * its disk-cache file URI.
     */
    private SubsamplingScaleImageView photoView;
    private RelativeLayout pictureContainer;
    private ImageView refreshView;
    private TextView descriptionView;
    /**
     * Made visible when loading starts and hidden on completion or failure; only its visibility is
     * changed here.
     */
    private CircleProgressView progressView;
    /**
     * Content of message, cast once in onCreate; the first load and every retry read its thumbnail
     * and remote URIs.
     */
    private ImageMessage imageMessage;
    private Message message;
    /**
     * Request codes for startActivityForResult. GroupMemberCallback passes the literal 1 when it
     * opens the join screen, which matches REQUEST_JOIN_GROUP, so that result reaches the finish
     * branch in onActivityResult.
     */
    private static final int REQUEST_FORWARD = 0;
    private static final int REQUEST_JOIN_GROUP = 1;

    private void scanQrCode() {
        if (message.getContent() instanceof ImageMessage) {
            final String[] split = ((ImageMessage) message.getContent()).getThumUri().toString().split("file://");
            // On success the decoded text goes straight to showOptionsDialog, which then adds the
            // identify entry.
            QRCodeManager.discernFromPath(split[1], new QRCodeManager.ResultCallback() {
                @Override
                public void onSucceeded(Bitmap bitmap, String str) {
                    showOptionsDialog(message, str);
                }

                @Override
                public void onFailed() {
                    // 识别失败时在子线程中再从文件解码一次
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Result bitmap1 = QRCodeManager.decodeQrFromFile(split[1]);
                            // showOptionsDialog builds a dialog, which needs a Looper, so it runs
                            // on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null Result or empty text means no QR code was read, so
                                    // the dialog is built without the identify entry.
                                    if (bitmap1 == null || TextUtils.isEmpty(bitmap1.toString())) {
                                        showOptionsDialog(message, null);

                                    } else {
                                        showOptionsDialog(message, bitmap1.toString());
                                    }
                                }
                            });
                        }
                    }).start();

                }
            });
        } else {
            // Non-image content cannot be scanned, so the dialog gets no QR text.
            showOptionsDialog(message, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the join-group request closes the viewer, on RESULT_OK or JOIN_SUCCESS. Results for
        // REQUEST_FORWARD are ignored.
        if ((resultCode == RESULT_OK || resultCode == JoinGroupStatusActivity.JOIN_SUCCESS) && requestCode == REQUEST_JOIN_GROUP) {
            FavoritesPicturePagerActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The retry icon reloads with the same thumbnail and remote URIs. A tap on the background
        // or on the image closes the viewer.
        if (v.getId() == R.id.refresh_loading) {
            loadImage(imageMessage.getThumUri(), imageMessage.getRemoteUri(),
                    null);
        } else if (v.getId() == R.id.picture_container) {
            finish();
        } else if (v.getId() == R.id.rce_fav_photoView) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_fr_image);
        Intent intent = getIntent();
        // The intent must carry a Message whose content is an ImageMessage, because the cast below
        // is unchecked.
        message = intent.getParcelableExtra("message");
        imageMessage = (ImageMessage) message.getContent();
        pictureContainer = findViewById(R.id.picture_container);
        photoView = findViewById(R.id.rce_fav_photoView);
        progressView = findViewById(R.id.rce_fav_progress);

        refreshView = findViewById(R.id.refresh_loading);
        descriptionView = findViewById(R.id.description);

        pictureContainer.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        // A long press on the image is the only way to open the options dialog.
        photoView.setOnLongClickListener(this);

        // No progress listener is passed, so the progress view is only shown and hidden and never
        // given a percentage.
        loadImage(imageMessage.getThumUri(), imageMessage.getRemoteUri(),
                null);
    }

    @Override
    public boolean onLongClick(View view) {

        scanQrCode();
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Loads the full image from ImageUrl and uses thumUri only as a placeholder while it loads.
     * All view changes happen in the listener callbacks, so calling this again, as the retry tap
     * does, simply restarts the same sequence.
     */
    private void loadImage(final Uri thumUri, Uri ImageUrl, ImageLoadingProgressListener progressListener) {
        // Both caches are on, so a retry or a later save can reuse the result. ImageScaleType.NONE
        // keeps the full size for zooming, and RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().loadImage(ImageUrl.toString(), null, options, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                refreshView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String uri, View arg1, Bitmap bitmap) {
                // The disk-cache file is looked up by the same URI string. If the image is not in
                // the disk cache, filePath stays null and only the bitmap is handed to the view.
                File file = ImageLoader.getInstance().getDiskCache().get(uri);
                Uri filePath = null;
                if (file != null) {
                    filePath = Uri.fromFile(file);
                }
                refreshView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                photoView.setBitmapAndFileUri(bitmap, filePath);
            }

            @Override
            public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
                // On failure the retry icon and the description appear. Tapping refresh_loading
                // runs loadImage again.
                refreshView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String uri, View arg1) {
                // The thumbnail is decoded from its local path and shown fitted to width while the
                // full image loads. BitmapFactory.decodeFile returns null when the file cannot be
                // decoded.
                Bitmap local = BitmapFactory.decodeFile(thumUri.getPath());
                photoView.setBitmapFitX(local);
                progressView.setVisibility(View.VISIBLE);
            }
        }, progressListener);
    }

    /**
     * Builds the option labels in a fixed order: save always, then forward unless the send status
     * is FAILED or CANCELED, then identify only for a non-empty scanResult, and cancel last. For
     * example, a failed message with no QR code gives [save, cancel].
     */
    private void showOptionsDialog(final Message message, final String scanResult) {

        final String save = getString(R.string.rce_save_picture);
        final String forward = getString(R.string.rce_transfer_picture);
        final String distinguish = getString(R.string.rce_distinguish_picture);
        final String cancel = getString(R.string.rce_cancel);
        List<String> items = new ArrayList<String>();
        items.add(save);
        if (!(
                (message.getSentStatus() == Message.SentStatus.FAILED) || (message.getSentStatus() == Message.SentStatus.CANCELED))) {
            items.add(forward);
        }
        if (!TextUtils.isEmpty(scanResult)) {
            items.add(distinguish);
        }

        items.add(cancel);
        // The listener gets the label list and each label string, and matches a tapped index back
        // to its label, so positions can shift without breaking the actions.
        final OptionsPopupDialog optionsDialog = OptionsPopupDialog.newInstance(this, items.toArray(new String[items.size()]));
        optionsDialog.setOptionsPopupDialogListener(new OptionsClickListener(this, items, save, message, forward,
                distinguish, scanResult, cancel, optionsDialog));
        optionsDialog.show();
    }

    /**
     * Sends an implicit forward intent limited to this app's package, carrying a one-element
     * message list. The result comes back under REQUEST_FORWARD, which onActivityResult ignores.
     */
    final void forwardMessage(Message message) {
        ArrayList<Message> arrayList = new ArrayList<>();
        arrayList.add(message);
        Intent intent = new Intent();
        intent.setAction("cn.rongcloud.action.Forward");
        intent.putParcelableArrayListExtra("message_list", arrayList);
        intent.putExtra("single_transmit", false);
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_FORWARD);
    }

    final void savePicture(final Message message) {
        // If the storage permissions are not already granted, this method returns and does not
        // resume the save after the prompt, so the user has to choose save again.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        if (!(message.getContent() instanceof ImageMessage)) {
            return;
        }
        final ImageMessage imageMessage = (ImageMessage) message.getContent();
        final Uri sourceUri;
        // A local copy is preferred. The remote URI is used only when the local URI is null.
        if (imageMessage.getLocalUri() == null) {
            sourceUri = imageMessage.getRemoteUri();
        } else {
            sourceUri = imageMessage.getLocalUri();
        }

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // A modal spinner that touches outside cannot close. It is shown when loading starts and
        // dismissed in both the failure and the completion callbacks.
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        dialog.setContentView(progressBar);
        dialog.setCanceledOnTouchOutside(false);

        // Loads with the loader's default options. The disk-cache lookup in onLoadingComplete uses
        // this same sourceUri string as its key.
        ImageLoader.getInstance().loadImage(sourceUri.toString(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                dialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The toast is posted to the main looper, so it shows no matter which thread calls
                // back.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(FavoritesPicturePagerActivity.this, FavoritesPicturePagerActivity.this.getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A cached file is copied byte for byte. Only when there is none is the decoded
                // bitmap written out as a new file.
                File cacheFile = ImageLoader.getInstance().getDiskCache().get(sourceUri.toString());
                // The file name is the current time in milliseconds plus ".jpg", so two saves made
                // in the same millisecond would get the same name.
                String name = System.currentTimeMillis() + ".jpg";
                String savePath = RongUtils.getImageSavePath(FavoritesPicturePagerActivity.this);
                File saveFile = null;
                if (cacheFile != null) {
                    saveFile = FileUtils.copyFile(cacheFile, savePath + File.separator, name);
                } else {
                    saveFile = FileUtils.convertBitmap2File(loadedImage, savePath + File.separator, name);
                }

                if (saveFile != null && saveFile.exists()) {
                    // Scanning the new path makes it visible to the media store. This runs only
                    // when a file was actually written.
                    MediaScannerConnection.scanFile(FavoritesPicturePagerActivity.this, new String[]{savePath + File.separator + name}, null, null);
                }

                dialog.dismiss();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FavoritesPicturePagerActivity.this, FavoritesPicturePagerActivity.this.getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
