/*
 * Shows one pin attachment and lets the user download, open and preview it. The attachment comes
 * from the intent extras, or from a fetch of the pin's attachment list. Its name, size and
 * thumbnail are bound to the views, and a download status is worked out from the local file and a
 * JSON record in a per-uid temp file. One shared DownloadState holds the status and percent;
 * button taps and the two EventBus handlers change it, and updateViewForState redraws the progress
 * bar, size text and button label from it. A downloaded file opens through a .txt/.apk path or a
 * generic intent, and tapping an image thumbnail animates a screen-sized copy over the content.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.kit.ui.util.ImagePicker;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.message2.SessionHolder;
import com.mivinia.shougangtong.lib.model.PinAttachmentInfo;
import com.mivinia.shougangtong.lib.utils.StorageAndNetworkUtils;

import io.rong.common.FileUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.tools.RongWebviewActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bindAttachment, onBackPressed and the zoom code all dereference actionBar, which is assigned
 * only in onCreateActionBar.
 */
public class PinAttachPreviewActivity extends BaseActivity {



    /**
     * 未下载
     */
    public static final int NOT_DOWNLOAD = 0;
    /**
     * 已下载
     */
    public static final int DOWNLOADED = 1;

    /**
     * 正在下载
     */
    public static final int DOWNLOADING = 2;

    /**
     * 缓存文件被删除
     */
    public static final int DELETED = 3;

    /**
     * 下载错误
     */
    public static final int DOWNLOAD_ERROR = 4;

    /**
     * 下载取消
     */
    public static final int DOWNLOAD_CANCEL = 5;

    /**
     * Set when a success event arrives on this screen, while DOWNLOADED is chosen by
     * refreshDownloadState when the file is already on disk; the button opens the file in both
     * states.
     */
    public static final int DOWNLOAD_SUCCESS = 6;
    /**
     * 下载暂停
     */
    public static final int DOWNLOAD_PAUSE = 7;
    /**
     * 下载成功回调
     */
    public static final int ON_SUCCESS_CALLBACK = 100;
    /**
     * 下载进度回调
     */
    public static final int ON_PROGRESS_CALLBACK = 101;
    /**
     * 下载取消回调
     */
    public static final int ON_CANCEL_CALLBACK = 102;
    /**
     * 下载失败回调
     */
    public static final int ON_ERROR_CALLBACK = 103;
    // 文件类型
    private static final String TEXT_SUFFIX = ".txt";
    /**
     * handleSpecialFile matches these suffixes with endsWith on the full path, which is
     * case-sensitive, so a path ending in ".TXT" goes to the generic open intent instead.
     */
    private static final String APK_SUFFIX = ".apk";
    //文件下载权限申请
    public static final int REQUEST_CODE_PERMISSION = 104;
    /**
     * Mutable holder shared by the event handlers, the click listener and updateViewForState:
     * status holds one of the status constants above, and progress is a percent that is turned
     * into byte counts for display.
     */
    public class DownloadState {
        public int status;
        /**
         * Percent from 0 to 100; for example, 40 on a 2,000,000-byte attachment is shown as
         * 800,000 bytes downloaded.
         */
        public int progress;
        public String label;
    }
    /**
     * Created in onCreate before initView, so every listener and handler registered later reads a
     * non-null object.
     */
    private DownloadState state;
    /**
     * Only the DOWNLOAD_ERROR branch of updateViewForState adds to this list, and onDestroy
     * cancels every entry.
     */
    private List<Toast> toasts;
    private static final String TAG = PinAttachPreviewActivity.class.getSimpleName();

    /**
     * Last record parsed from tempFilePath. It is null when that file is empty or cannot be read,
     * and it is refreshed by refreshDownloadState, the error branch and the pause tap.
     */
    private DownloadInfo downloadInfo = null;

    private AsyncImageView fileTypeImage;
    private Button downloadButton;
    private FrameLayout buttonContainer;
    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private ImageButton cancelButton;
    private TextView fileNameView;
    private TextView fileSizeView;
    private String fileName;
    /**
     * Directory from FilePreviewUtils, set only in bindAttachment; the event handlers build
     * localFile from it, so they rely on bindAttachment having run.
     */
    private String saveDir;
    /**
     * Per-uid path from FileUtils.getTempFilePath that holds the JSON download record read by
     * readDownloadInfo.
     */
    private String tempFilePath;
    /**
     * Name the file has on disk. It starts as the attachment's saved name and is replaced by
     * onFileNameChanged during a download; when it is null, fileName is used instead.
     */
    private String savedName;
    private BaseActivity.ActionBarController actionBar;
    /**
     * Becomes true only once a thumbnail of a downloaded image has been decoded; the thumbnail tap
     * listener zooms only when it is set.
     */
    private boolean previewShown = false;
    /**
     * Expected location of the downloaded file, saveDir plus savedName or fileName. It stays null
     * until bindAttachment runs, and refreshDownloadState treats null like a missing file.
     */
    private File localFile;

    //附件属性
    private PinAttachmentInfo attachmentInfo;
    private LinearLayout fileDetailInfo;
    //图片放大预览控件
    private LinearLayout contentContainer;
    private ImageView expandedImage;
    /**
     * Zoom animation in progress. The listener clears it on end or cancel, so a new zoom cancels
     * only one that is still running.
     */
    private Animator animator;

    //当前已下载的字节数
    private long downloadedBytes;

    /**
     * Reads the "pinAttachInfo" and "pinUid" extras and binds the views. The attachment is bound
     * at once when it already has a saved name; otherwise binding waits for the fetched attachment
     * list.
     */
    private void initView() {
        setContentView(R.layout.rce_activity_pin_attach_preview);
        toasts = new ArrayList<Toast>();

        Intent intent = getIntent();
        attachmentInfo = intent.getParcelableExtra("pinAttachInfo");
        String pinUid = intent.getStringExtra("pinUid");
        // The pin uid falls back to the attachment's own pin uid when the intent does not carry
        // one.
        if (pinUid == null && attachmentInfo != null) {
            pinUid = attachmentInfo.getPinUid();
        }

        fileTypeImage = (AsyncImageView) findViewById(R.id.rce_ac_iv_file_type_image);
        fileNameView = (TextView) findViewById(R.id.rce_ac_tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.rce_ac_tv_file_size);
        progressContainer = (FrameLayout) findViewById(R.id.rce_ac_fl_download_progress);
        progressBar = (ProgressBar) findViewById(R.id.rce_ac_pb_download_progress);
        cancelButton = (ImageButton) findViewById(R.id.rce_ac_ib_cancel_download_progress);
        downloadButton = (Button) findViewById(R.id.rce_ac_btn_download_button);
        buttonContainer = (FrameLayout) findViewById(R.id.fl_button_container);
        fileTypeImage.setAvatar("");
        //图片预览
        contentContainer = (LinearLayout) findViewById(R.id.ll_content_container);
        expandedImage = (ImageView) findViewById(R.id.iv_expanded_image);
        //文件详情
        fileDetailInfo = (LinearLayout) findViewById(R.id.rce_ac_ll_download_file_detail_info);

        cancelButton.setVisibility(View.GONE);

        // The fetch callback runs on the UI thread. It swaps in the listed entry whose uid matches
        // the intent's attachment, or takes the first entry when the intent had none. When no uid
        // matches, the intent copy is kept.
        if (attachmentInfo == null || attachmentInfo.getSavedName() == null) {
            PinTask.getInstance().getPinAttachments(pinUid, new SimpleResultCallback<List<PinAttachmentInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<PinAttachmentInfo> attachmentInfos) {
                    if (attachmentInfo != null) {
                        for (PinAttachmentInfo info : attachmentInfos) {
                            if (info.getUid().equals(attachmentInfo.getUid())) {
                                attachmentInfo = info;
                                break;
                            }
                        }
                    } else {
                        attachmentInfo = attachmentInfos.get(0);
                    }
                    // bindAttachment must run first, because it sets localFile and tempFilePath,
                    // which refreshDownloadState reads.
                    bindAttachment();
                    refreshDownloadState();
                }
            });
        } else {
            bindAttachment();
            refreshDownloadState();
        }

        // Listeners are attached before any fetch returns, so an early tap reads the initial
        // status 0, which is NOT_DOWNLOAD.
        setClickListeners();
    }

    @Override
    public void onBackPressed() {
        // While the expanded image is showing, back reverses what zoomToPreview did (alphas back
        // to 1, action bar shown) instead of closing the screen.
        if (expandedImage != null && expandedImage.getVisibility() == View.VISIBLE) {
            progressContainer.setAlpha(1);
            downloadButton.setAlpha(1);
            fileDetailInfo.setAlpha(1);
            actionBar.setActionBarVisible(View.VISIBLE);
            expandedImage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets EventBus deliver the two onEventMainThread methods on the main thread;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        state = new DownloadState();
        initView();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        this.actionBar = actionBar;
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The loop is wrapped in try so that a failing cancel cannot stop super.onDestroy from
        // running.
        try {
            for (Toast toast : toasts) {
                toast.cancel();
            }
        } catch (Exception e) {
            Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
        }
        super.onDestroy();
    }

    /**
     * Handles only media-file events whose uid equals the attachment's uid; events for other uids,
     * and every event while attachmentInfo is null, are dropped.
     */
    public void onEventMainThread(Event.MediaFileEvent event) {
        if(attachmentInfo!=null){
            if (!TextUtils.isEmpty(attachmentInfo.getUid()) && attachmentInfo.getUid().equals(event.getUid())) {
                switch (event.getCallBackType()) {
                    case ON_SUCCESS_CALLBACK:
                        state.status = DOWNLOAD_SUCCESS;

                        downloadButton.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.GONE);
                        downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_open_file_btn));
                        try {
                            // localFile is rebuilt here because onFileNameChanged may have changed
                            // savedName during the download.
                            localFile = new File(saveDir, savedName != null ? savedName : fileName);
                            if (FilePreviewUtils.isImageFile(fileName)) {
                                previewShown = true;
                                // Decodes the image at the rce_dimen_size_120 dimension on both
                                // axes for the thumbnail; any failure is only logged and the type
                                // icon stays.
                                Bitmap bitmap = ImagePicker.decodeRotated(Uri.parse("file://" + localFile.getAbsolutePath()), PinAttachPreviewActivity.this, (int) getResources().getDimension(R.dimen.rce_dimen_size_120), (int) getResources().getDimension(R.dimen.rce_dimen_size_120));
                               fileTypeImage.setImageBitmap(bitmap);
                            }
                        }catch (Exception e){
                            Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
                        }

                        updateViewForState();
                        break;
                    case ON_PROGRESS_CALLBACK:
                        // The pause tap sets DOWNLOAD_PAUSE before the client stops, so progress
                        // events still in flight are ignored here instead of switching the screen
                        // back to DOWNLOADING.
                        if (state.status != DOWNLOAD_CANCEL && state.status != DOWNLOAD_PAUSE) {
                            state.progress = event.getProgress();
                            state.status = DOWNLOADING;
                            updateViewForState();
                        }

                        break;
                    case ON_CANCEL_CALLBACK:

                        break;
                    case ON_ERROR_CALLBACK:
                        // Once the user has cancelled, a later error event no longer changes the
                        // screen.
                        if (state.status != DOWNLOAD_CANCEL) {
                            state.status = DOWNLOAD_ERROR;
                            updateViewForState();
                        }
                        break;
                }
            }
        }

    }


    /**
     * 打开->加载本地文件
     *
     * @param fileName 文件名
     * @param filePath 文件路径
     */
    public void openFile(String fileName, String filePath) {
        // handleSpecialFile gets first try. A .txt, or an existing .apk, stops here, while a
        // missing .apk falls through to the generic intent below. A failed start or a null intent
        // shows the "can not open" toast.
        if (!handleSpecialFile(fileName, filePath)) {
            Intent intent = FileTypeUtils.getOpenFileIntent(fileName, filePath);
            if (intent != null) {
                try {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(io.rong.imkit.R.string.rc_ac_file_preview_can_not_open_file), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    Toast.makeText(this, getString(io.rong.imkit.R.string.rc_ac_file_preview_can_not_open_file), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, getString(io.rong.imkit.R.string.rc_ac_file_preview_can_not_open_file), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the keys filePath, url, length and isDownLoading; missing keys take optString/optLong
     * defaults (empty string, 0) and false for isDownLoading. On malformed JSON the error is
     * logged and the object is still returned, not null.
     */
    private DownloadInfo parseDownloadInfo(String downloadKey) {
        DownloadInfo downloadInfo = new DownloadInfo();
        try {
            JSONObject object = new JSONObject(downloadKey);
            downloadInfo.setFilePath(object.optString("filePath"));
            downloadInfo.setUrl(object.optString("url"));
            downloadInfo.setLength(object.optLong("length"));
            downloadInfo.setDownLoading(object.optBoolean("isDownLoading", false));
        } catch (JSONException e) {
            Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
        }
        return downloadInfo;
    }

    /**
     * Marks DOWNLOADING and shows the progress area before the request goes out. Progress and
     * completion reach the screen only through the EventBus handlers; this callback's only effect
     * is recording savedName.
     */
    private void startDownload() {
        state.status = DOWNLOADING;
        progressContainer.setVisibility(View.VISIBLE);
        downloadButton.setText(getResources().getString(io.rong.imkit.R.string.rc_cancel));
        PinTask.getInstance().downloadAttachment(attachmentInfo.getUid(), attachmentInfo.getAttachUrl(), fileName, saveDir,  attachmentInfo.getPinUid(), new IRongCallback.IDownloadMediaFileCallback() {
                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onFileNameChanged(String s) {
                        savedName = s;
                    }
                });
    }

    /**
     * Picks a status from localFile and the temp record. A missing file with a known attachment
     * gives NOT_DOWNLOAD and drops the record. An existing file with no record gives DOWNLOADED.
     * An existing file with an isDownLoading record gives DOWNLOADING if the client reports it
     * active, otherwise DOWNLOAD_PAUSE. With a record, a null localFile and no attachment, it
     * returns without redrawing.
     */
    private void refreshDownloadState() {
        if(attachmentInfo != null){
            tempFilePath = FileUtils.getTempFilePath(this, attachmentInfo.getUid());
        }
        downloadInfo = readDownloadInfo();
        if ((localFile == null || !localFile.exists()) && attachmentInfo != null) {
            if (downloadInfo != null && !TextUtils.isEmpty(tempFilePath)) {
                // A record with no matching local file is removed as stale before the status falls
                // back to NOT_DOWNLOAD.
                FileUtils.removeFile(tempFilePath);
            }
            state.status = NOT_DOWNLOAD;
        } else if (downloadInfo == null) {
            if (localFile != null) {
                if (localFile.exists()) {
                    state.status = DOWNLOADED;
                } else {
                    state.status = DELETED;
                }
            }
        } else if (localFile != null) {
            if (localFile.exists()) {
                // When the record does not say isDownLoading, the status is left as it was and the
                // view is only redrawn.
                if (downloadInfo.isDownLoading() && attachmentInfo != null) {
                    if (RongIMClient.getInstance().isFileDownloading(attachmentInfo.getUid())) {
                        state.status = DOWNLOADING;
                    } else {
                        state.status = DOWNLOAD_PAUSE;
                    }
                }
            } else {
                FileUtils.removeFile(tempFilePath);
                state.status = DELETED;
            }
        } else {
            return;
        }

        updateViewForState();
    }


    /**
     * Returns null when reading the temp file throws or the content is empty; otherwise it returns
     * whatever parseDownloadInfo builds.
     */
    private DownloadInfo readDownloadInfo() {
        String downloadKey;
        DownloadInfo downloadInfo = null;
        try {
            downloadKey = FileUtils.getStringFromFile(tempFilePath);
            if (!TextUtils.isEmpty(downloadKey)) {
                downloadInfo = parseDownloadInfo(downloadKey);
            }
        } catch (Exception e) {
            Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
        }
        return downloadInfo;
    }

    /**
     * Each status sets only some views, and the rest keep their earlier values. Byte text is
     * worked out from the percent and rounded to the nearest byte: 37% of 5,000,000 gives
     * 1,850,000.5, which the cast turns into 1,850,000.
     */
    private void updateViewForState() {
        switch (state.status) {
            case DOWNLOAD_CANCEL:
                progressContainer.setVisibility(View.GONE);
                progressBar.setProgress(0);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_preview_begin_download));
                fileSizeView.setText(FileTypeUtils.formatFileSize(attachmentInfo.getSize()));
                Toast.makeText(PinAttachPreviewActivity.this, getString(io.rong.imkit.R.string.rc_ac_file_preview_download_cancel), Toast.LENGTH_SHORT).show();
                break;
            case DOWNLOADED:
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_open_file_btn));
                break;
            case DOWNLOAD_ERROR:
                progressContainer.setVisibility(View.VISIBLE);
                downloadInfo = readDownloadInfo();
                if (downloadInfo != null) {
                    // Percent from the record uses long integer division: 750 of 3000 bytes gives
                    // 75000/3000 = 25.
                    state.progress = (int) (downloadInfo.currentFileLength() * 100 / downloadInfo.getLength());
                }
                progressBar.setProgress(state.progress);
                fileSizeView.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_progress_pause, FileTypeUtils.formatFileSize((long) (attachmentInfo.getSize() * ((double) state.progress / 100) + 0.5)), FileTypeUtils.formatFileSize(attachmentInfo.getSize())));
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_preview_download_resume));
                Toast toast = Toast.makeText(PinAttachPreviewActivity.this, getString(io.rong.imkit.R.string.rc_ac_file_preview_download_error), Toast.LENGTH_SHORT);
                if (state.status != DOWNLOAD_CANCEL) {
                    toast.show();
                }
                // The toast is kept so that onDestroy can cancel it if it is still showing when
                // the screen closes.
                toasts.add(toast);
                break;
            case DOWNLOADING:
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(state.progress);
                // The estimate is also kept in downloadedBytes, which the pause tap recomputes the
                // same way.
                downloadedBytes = (long) ((double) attachmentInfo.getSize() * ((double) state.progress / 100) + 0.5);
                fileSizeView.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_progress_tv, FileTypeUtils.formatFileSize(downloadedBytes), FileTypeUtils.formatFileSize(attachmentInfo.getSize())));
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_cancel));
                break;
            case DELETED:
                fileSizeView.setText(FileTypeUtils.formatFileSize(attachmentInfo.getSize()));
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_preview_begin_download));
                break;
            case NOT_DOWNLOAD:
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_preview_begin_download));
                break;
            case DOWNLOAD_SUCCESS:
                progressContainer.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_open_file_btn));
                fileSizeView.setText(FileTypeUtils.formatFileSize(attachmentInfo.getSize()));
                break;
            case DOWNLOAD_PAUSE:
                progressContainer.setVisibility(View.VISIBLE);
                long downloadedSize;
                if (downloadInfo != null) {
                    // With a record, the bytes already on disk are shown as they are; without one,
                    // the display falls back to the percent-of-size estimate.
                    state.progress = (int) (downloadInfo.currentFileLength() * 100 / downloadInfo.getLength());
                    downloadedSize = downloadInfo.currentFileLength();
                } else {
                    downloadedSize = (long) (attachmentInfo.getSize() * ((double) state.progress / 100) + 0.5);
                }
                progressBar.setProgress(state.progress);
                fileSizeView.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_progress_pause, FileTypeUtils.formatFileSize(downloadedSize), FileTypeUtils.formatFileSize(attachmentInfo.getSize())));
                downloadButton.setText(getString(io.rong.imkit.R.string.rc_ac_file_preview_download_resume));
                break;
        }

    }

    /**
     * Needs a non-null attachmentInfo. It sets fileName, tempFilePath, saveDir, savedName and
     * localFile. If the file already exists it labels the button "open" and decodes an image
     * thumbnail, leaving the icon when decoding returns null.
     */
    private void bindAttachment() {
        tempFilePath = FileUtils.getTempFilePath(this, attachmentInfo.getUid());
        fileName = attachmentInfo.getName();
        fileTypeImage.setAvatar("");
        fileNameView.setText(fileName);
        fileSizeView.setText(FilePreviewUtils.formatFileSize(attachmentInfo.getSize()));


        saveDir = FilePreviewUtils.getFileSaveDir(this);
        savedName = attachmentInfo.getSavedName();
        try {
            localFile = new File(saveDir, savedName != null ? savedName : fileName );
        } catch (Exception e) {
            Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
        }
        if (localFile != null && localFile.exists()) {
            downloadButton.setText(getString(R.string.rce_pin_attach_preview_open_file));
            if (FilePreviewUtils.isImageFile(fileName)) {
                previewShown = true;
                Bitmap bitmap = ImagePicker.decodeRotated(Uri.parse("file://" + localFile.getAbsolutePath()), PinAttachPreviewActivity.this, (int) getResources().getDimension(R.dimen.rce_dimen_size_120), (int) getResources().getDimension(R.dimen.rce_dimen_size_120));
               if(bitmap!=null){
                   fileTypeImage.setImageBitmap(bitmap);
               }

            }
        }
        actionBar.setTitle(fileName);
    }


    /**
     * The download button's action depends on state.status: the start states go to the permission
     * check, DOWNLOADING pauses, the finished states open localFile, and DOWNLOAD_PAUSE resumes.
     */
    private void setClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View view) {
                switch (state.status) {
                    case NOT_DOWNLOAD:
                    case DELETED:
                    case DOWNLOAD_ERROR:
                    case DOWNLOAD_CANCEL:
                        checkPermissionAndDownload();
                        break;
                    case DOWNLOADING:
                        // The status changes before pauseDownloadMediaFile so that later progress
                        // events are ignored by onEventMainThread.
                        state.status = DOWNLOAD_PAUSE;
                        RongCloudManager.rongIMClient.pauseDownloadMediaFile(attachmentInfo.getUid(), null);
                        downloadButton.setText(getResources().getString(io.rong.imkit.R.string.rc_ac_file_preview_download_resume));
                        downloadInfo = readDownloadInfo();
                        downloadedBytes = (long) (attachmentInfo.getSize() * ((double) state.progress / 100) + 0.5);
                        fileSizeView.setText(getString(io.rong.imkit.R.string.rc_ac_file_download_progress_pause, FileTypeUtils.formatFileSize(downloadedBytes), FileTypeUtils.formatFileSize(attachmentInfo.getSize())));
                        break;
                    case DOWNLOADED:
                    case DOWNLOAD_SUCCESS:
                        if (localFile != null) {
                            openFile(fileName, localFile.getAbsolutePath());
                        }
                        break;
                    case DOWNLOAD_PAUSE:
                        // Resuming is refused while the connection status is NETWORK_UNAVAILABLE,
                        // and the status stays DOWNLOAD_PAUSE.
                        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                            Toast.makeText(PinAttachPreviewActivity.this, getString(io.rong.imkit.R.string.rc_notice_network_unavailable), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        state.status = DOWNLOADING;
                        startDownload();
                        downloadButton.setText(getResources().getString(io.rong.imkit.R.string.rc_cancel));
                        break;
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels by URL through ThemeTask, then deletes a file named fileName in the
                // directory from StorageAndNetworkUtils. The local variable shadows the localFile
                // field, which stays unchanged. The views reset only when the delete returns true.
                ThemeTask.getInstance().cancelDownload(attachmentInfo.getAttachUrl());
                String moduleDir = StorageAndNetworkUtils.getAttachDir(getApplicationContext());
                File localFile = new File(moduleDir,fileName);
                boolean isSuccess = localFile.delete();
                if (isSuccess) {
                    progressBar.setProgress(0);
                    downloadButton.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.GONE);
                    downloadButton.setText(getString(R.string.rce_pin_file_download_btn));

                }
            }
        });

        fileTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms only when the name is an image type and a thumbnail has already been
                // decoded, so the file is known to exist.
                if (FilePreviewUtils.isImageFile(fileName) && previewShown) {
                    zoomToPreview(fileTypeImage, expandedImage);
                }
            }
        });
    }
    //权限申请控制
    private void checkPermissionAndDownload() {
        // When the permission is missing, this only asks for it with REQUEST_CODE_PERMISSION and
        // does not start a download here.
        String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermissions = PermissionCheckUtil.checkPermissions(this, needPermissions);
        if (!hasPermissions) {
            PermissionCheckUtil.requestPermissions(this, needPermissions, REQUEST_CODE_PERMISSION);
        } else {
            startDownload();
        }
    }
    /**
     * 尝试通过SDK打开特殊类型的文件，如apk、txt等。
     *
     * @param filename 文件名
     * @param filePath 文件路径
     * @return 是否成功打开此类文件
     */
    protected boolean handleSpecialFile(String filename, String filePath) {
        if (filePath.endsWith(TEXT_SUFFIX)) {
            Intent intent = new Intent(this, RongWebviewActivity.class);
            intent.setPackage(getPackageName());
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(MultiDexApp.getContext(),
                        MultiDexApp.getContext().getPackageName() + MultiDexApp.getContext().getResources().getString(io.rong.imkit.R.string.rc_authorities_fileprovider), new File(filePath));
                intent.putExtra("url", uri.toString());
            } else {
                intent.putExtra("url", "file://" + filePath);
            }
            intent.putExtra("title", filename);
            startActivity(intent);
            return true;
        } else if (filePath.endsWith(APK_SUFFIX)) {
            File file = new File(filePath);
            // A missing .apk returns false after the toast, so openFile then tries the generic
            // intent.
            if (!file.exists()) {
                Toast.makeText(this, getString(io.rong.imkit.R.string.rc_file_not_exist), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri;
                try {
                    uri = FileProvider.getUriForFile(this, getPackageName() + getString(io.rong.imkit.R.string.rc_authorities_fileprovider), file);
                } catch (Exception e) {
                    // A FileProvider failure is rethrown unchecked, so it propagates out of
                    // openFile and its caller.
                    throw new RuntimeException("Please check IMKit Manifest FileProvider config.");
                }
                Intent intentNew = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
                intentNew.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.startActivity(intentNew);
            } else {
                Intent intentNew = new Intent(Intent.ACTION_VIEW);
                // Below API 24 the install intent uses a file URI and starts in a new task.
                intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentNew.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intentNew);
            }
            return true;
        }
        return false;
    }

    /**
     * getLast works as a phase code: 1 shows the progress bar at percent getFirst and hides the
     * button, and 2 shows the "open" button and decodes an image thumbnail. Nothing here checks a
     * uid, so every IndexPairHolder event posted while registered acts on this screen.
     */
    public final void onEventMainThread(SessionHolder.IndexPairHolder indexPair) {
        switch (indexPair.getLast()) {
            case 1:
                if (progressBar != null && downloadButton != null && buttonContainer != null && progressContainer != null) {
                    downloadButton.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setProgress(indexPair.getFirst());
                }
                break;
            case 2:
                downloadButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                downloadButton.setText(getString(R.string.rce_pin_attach_preview_open_file));
                try {
                    // Here the file is looked up under the saved name first and fileName second.
                    localFile = new File(saveDir, savedName != null ? savedName : fileName);
                    if (FilePreviewUtils.isImageFile(fileName)) {
                        previewShown = true;
                        Bitmap bitmap = ImagePicker.decodeRotated(Uri.parse("file://" + localFile.getAbsolutePath()), PinAttachPreviewActivity.this, (int) getResources().getDimension(R.dimen.rce_dimen_size_120), (int) getResources().getDimension(R.dimen.rce_dimen_size_120));
                        fileTypeImage.setImageBitmap(bitmap);
                    }
                }catch (Exception e){
                    Log.e(PinAttachPreviewActivity.class.getSimpleName(), e.toString());
                }

                break;
        }
    }
    /**
     * Cancels any running zoom, decodes the file at screen size through TaskManager's handler,
     * then posts the view work and the 200 ms animation to the main handler.
     */
    private void zoomToPreview(final ImageView thumbView, final ImageView expandedImageView) {
        if (animator != null) {
            animator.cancel();
        }
        TaskManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String fileDir = FilePreviewUtils.getFileSaveDir(PinAttachPreviewActivity.this);
                // The path is rebuilt from FilePreviewUtils rather than read from the localFile
                // field, using savedName or the attachment name.
                final File localFile = new File(fileDir, savedName != null ? savedName : attachmentInfo.getName());
                int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                final Bitmap source = ImagePicker.decodeRotated(Uri.parse(localFile.getAbsolutePath()), PinAttachPreviewActivity.this, width, height);
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        expandedImageView.setImageBitmap(source);
                        final Rect startBounds = new Rect();
                        final Rect finalBounds = new Rect();
                        final Point globalOffset = new Point();
                        thumbView.getGlobalVisibleRect(startBounds);
                        contentContainer.getGlobalVisibleRect(finalBounds, globalOffset);
                        // Both rects are shifted into the container's coordinates, since View.X
                        // and View.Y are animated relative to a parent.
                        startBounds.offset(-globalOffset.x, -globalOffset.y);
                        finalBounds.offset(-globalOffset.x, -globalOffset.y);
                        float startScale;
                        float finalScale = 1;
                        // The start rect is widened along one axis to match the container's aspect
                        // ratio, so the image only scales. For a 120×120 thumbnail and a 1080×1600
                        // container, 0.675 < 1 takes the else branch: startScale = 120/1080 ≈
                        // 0.111, startHeight ≈ 177.8, so top and bottom move out by about 28.9 px.
                        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
                            startScale = (float) startBounds.height() / finalBounds.height();
                            float startWidth = startScale * finalBounds.width();
                            float deltaWidth = (startWidth - startBounds.width()) / 2;
                            startBounds.left -= deltaWidth;
                            startBounds.right += deltaWidth;
                        } else {
                            startScale = (float) startBounds.width() / finalBounds.width();
                            float startHeight = startScale * finalBounds.height();
                            float deltaHeight = (startHeight - startBounds.height()) / 2;
                            startBounds.top -= deltaHeight;
                            startBounds.bottom += deltaHeight;
                        }
                        // Alpha 0 hides these views while they keep their layout space, and back
                        // or a tap on the image sets them back to 1.
                        progressContainer.setAlpha(0);
                        downloadButton.setAlpha(0);
                        fileDetailInfo.setAlpha(0);
                        actionBar.setActionBarVisible(View.GONE);
                        expandedImageView.setVisibility(View.VISIBLE);
                        // A top-left pivot makes the scale grow from the X/Y point being animated,
                        // which the bounds maths assumes.
                        expandedImageView.setPivotX(0);
                        expandedImageView.setPivotY(0);
                        AnimatorSet set = new AnimatorSet();
                        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left))
                                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top))
                                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, finalScale))
                                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, finalScale));
                        set.setDuration(200);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animator = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                animator = null;
                            }
                        });
                        set.start();
                        animator = set;
                        // Tapping the expanded image restores the screen just as onBackPressed
                        // does.
                        expandedImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressContainer.setAlpha(1);
                                downloadButton.setAlpha(1);
                                fileDetailInfo.setAlpha(1);
                                actionBar.setActionBarVisible(View.VISIBLE);
                                expandedImageView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }
}
