/*
 * Lets the user write a feed post with text and up to nine images and publish it. selectedImages
 * backs a four-column grid, and an "ADD" entry in it stands for the add cell. Results from the
 * picker, the preview screen and drag-to-delete all edit that list, then refresh the adapter, the
 * placeholder margin below the grid and the publish button. Publishing uploads the images on a
 * worker thread whose callback posts SEND_WITH_IMAGES, or sends SEND_TEXT_ONLY directly.
 * handleMessage then fetches an id list, builds the feed, publishes it and returns the new feed
 * id, while a layout listener shows or hides the comment input view as the keyboard appears.
 */
package io.rongcloud.moment.kit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.DragListener;
import io.rongcloud.moment.touch.DragTouchHelper;
import io.rongcloud.moment.touch.StateChangeListener;
import io.rongcloud.moment.touch.SwipeDeleteListener;
import io.rongcloud.moment.touch.SwipeDragCallback;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.common.util.EmojiManager;
import io.rongcloud.moment.common.util.PermissionUtils;
import io.rongcloud.moment.common.util.PhotoPicker;
import io.rongcloud.moment.kit.adapter.ImageGridAdapter;
import io.rongcloud.moment.kit.views.CommentInputView;
import io.rongcloud.moment.kit.views.FeedGridLayoutManager;
import io.rongcloud.moment.kit.views.dialogs.LoadingDialog;
import io.rongcloud.moment.kit.views.dialogs.MessageDialog;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.compress.TaskScheduler;
import io.rongcloud.moment.lib.compress.task.UploadCallback;
import io.rongcloud.moment.lib.compress.task.UploadTask;
import io.rongcloud.moment.lib.file.ImageUtils;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.FeedType;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.MediaType;
import io.rongcloud.moment.lib.model.repo.FeedIdRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks.ResultCallback;
import io.rongcloud.moment.lib.net.NetCallbacks.ResultCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the drag helper's callbacks, the grid adapter's click listener and its own Handler
 * callback, so every edit to the image list happens inside this one class.
 */
public class CreateNewFeedActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        DragListener, StateChangeListener, SwipeDeleteListener, ImageGridAdapter.OnPreviewClickListener {

    private static final String TAG = CreateNewFeedActivity.class.getSimpleName();
    /**
     * Message codes for the handler; handleMessage switches on them to decide whether uploaded
     * image paths go into the feed.
     */
    private static final int SEND_TEXT_ONLY = 0;
    private static final int SEND_WITH_IMAGES = 1;
    /**
     * Request code for CreatePreviewPictureActivity; onActivityResult also handles codes 0 and 1,
     * which carry picker results.
     */
    private static final int REQUEST_PREVIEW_PICTURES = 0x67;

    /**
     * Key of the result extra that carries the published feed id back to the caller.
     */
    private static final String EXTRA_CREATE_SUCCESS_FEED_ID = "key_create_success_feed_id";
    /**
     * Backing list of the grid adapter: image entries followed by the "ADD" sentinel while there
     * is room. Every insert path trims it to nine entries, so a size of 1 means only the add cell
     * is left.
     */
    private ArrayList<String> selectedImages;
    private RecyclerView picturesRecyclerView;
    private ImageGridAdapter imageAdapter;
    private View deleteLayout;
    private TextView deleteTipsText;
    /**
     * Set when the drag helper enters drag state and cleared in onClearView; the grid's touch
     * listener checks it so that releasing a drag does not hide the input view.
     */
    private boolean isDragging;
    /**
     * Pixel width of one grid cell. initPictureList computes it and updatePlaceholderMargin reuses
     * it to size each row.
     */
    private int imageWidth;
    private EditText contentEditText;
    private CommentInputView commentInputView;
    private View titleOptionLayout;
    private RelativeLayout placeholderContainer;
    private TextView publishButton;
    private PhotoPicker mediaPicker;
    private LoadingDialog loadingDialog;
    private Handler handler;
    private UploadCallback uploadCallback;
    /**
     * Set when a drag starts and cleared only when the keyboard becomes visible, so after a drag,
     * taps on the grid leave the input view alone until the keyboard shows again.
     */
    private boolean isTouchActive;
    /**
     * Last keyboard state seen by the global layout listener, so that it acts only when the state
     * changes.
     */
    private boolean isKeyboardVisible;
    /**
     * Read from resources in onCreate; afterTextChanged cuts the content down to this many
     * characters.
     */
    private int maxContentLength;

    @Override
    public boolean handleMessage(Message msg) {
        final List<String> imagePaths = (List<String>) msg.obj;
        final int what = msg.what;
        MomentManager.getInstance().fetchIdList(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                FeedRepo feedRepo = new FeedRepo();
                FeedContent feedContent = new FeedContent();
                switch (what) {
                    case SEND_TEXT_ONLY: {
                        feedContent.setText(contentEditText.getText().toString());
                        break;
                    }
                    // Each uploaded path fills both of the first two MediaData fields, and the
                    // third field is left empty.
                    case SEND_WITH_IMAGES: {
                        List<MediaData> mediaList = new ArrayList<>();
                        for (String path : imagePaths) {
                            MediaData imageData = new MediaData(path, path, "", MediaType.IMAGE.getValue());
                            mediaList.add(imageData);
                        }
                        feedContent.setMediaData(mediaList);
                        feedContent.setText(contentEditText.getText().toString());
                        break;
                    }
                }
                // A null or empty id list leaves org ids unset instead of setting an empty list.
                if (strings != null && strings.size() > 0) {
                    feedRepo.setOrgIds(strings);
                }
                // The text is trimmed only for this check and is sent untrimmed. For example, one
                // image with "  " gives TYPE_IMAGE, and no images with "hi" gives TYPE_TEXT. If
                // neither images nor text are present, no feed type is set.
                boolean hasImages = feedContent.getMediaData() != null && !feedContent.getMediaData().isEmpty();
                boolean hasTextContent = !TextUtils.isEmpty(feedContent.getText().trim());
                if (hasImages && hasTextContent) {
                    feedRepo.setFeedType(FeedType.TYPE_TEXT_AND_IMAGE.getValue());
                } else if (!hasImages && hasTextContent) {
                    feedRepo.setFeedType(FeedType.TYPE_TEXT.getValue());
                } else if (hasImages) {
                    feedRepo.setFeedType(FeedType.TYPE_IMAGE.getValue());
                }
                feedRepo.setContentBean(feedContent);
                feedRepo.setStatus(0);
                feedRepo.setUserId(RongIMClient.getInstance().getCurrentUserId());
                MomentsManager.getInstance().publishFeed(feedRepo, new ResultCallback2<FeedIdRepo>() {
                    @Override
                    public void onSuccess(FeedIdRepo feedIdRepo) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CREATE_SUCCESS_FEED_ID, feedIdRepo.getFeedId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        publishButton.setEnabled(true);
                        loadingDialog.dismiss();
                        // The character-limit error gets its own toast; every other error code
                        // shows the network message.
                        if (errorCode == MomentErrorCode.UP_TO_LIMIT_CHARS) {
                            DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_limit_chars_for_content));
                            return;
                        }
                        DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_network_error));
                    }
                });
            }

            @Override
            public void onError(MomentErrorCode errorCode) {
                publishButton.setEnabled(true);
                loadingDialog.dismiss();
                DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_network_error));
            }
        });
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Only this case checks the result code; the other cases return early only when no
                // data intent comes back.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                Uri fileUri = mediaPicker.getPhotoUri();
                if (fileUri != null) {
                    File file = new File(ImageUtils.getPathFromUri(fileUri, getContentResolver()));
                    if (file.exists()) {
                        // The file is scanned first, and the list changes only once the scan
                        // reports back; the URI the scan reports is what gets stored.
                        MediaScannerConnection.scanFile(this, new String[]{fileUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                // List, adapter and button updates are posted from the
                                // scan-completion callback rather than run inside it.
                                TaskScheduler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With fewer than two entries, the list is empty or holds
                                        // only "ADD", so the new image goes to the front.
                                        // Otherwise it goes just before the last entry, which is
                                        // the add cell.
                                        if (selectedImages.size() < 2) {
                                            selectedImages.add(0, uri.toString());
                                        } else {
                                            selectedImages.add(selectedImages.size() - 1, uri.toString());
                                        }
                                        // Trimming from the end drops the add cell first. With
                                        // eight images plus "ADD", the new image lands at index 8
                                        // and "ADD" moves to index 9, where it is removed, leaving
                                        // nine images.
                                        if (selectedImages.size() > 9) {
                                            for (int i = selectedImages.size() - 1; i >= 9; i--) {
                                                selectedImages.remove(i);
                                            }
                                        }
                                        // Sizes 5 and 9 are where the four-column grid gains its
                                        // second and third row, so the placeholder margin below it
                                        // has to grow.
                                        if (selectedImages.size() == 5 || selectedImages.size() == 9) {
                                            updatePlaceholderMargin();
                                        }
                                        imageAdapter.notifyDataSetChanged();
                                        publishButton.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            case REQUEST_PREVIEW_PICTURES:
                if (data == null) return;
                ArrayList<String> images = data.getStringArrayListExtra("selected_images");
                // The preview returns images only, so the add cell is put back whenever there is
                // room for more.
                if (images.size() < 9) images.add("ADD");
                // The list is replaced when the count changed, or when the result has nine
                // entries. Equal sizes can still differ there: nine images previewed down to eight
                // come back as eight plus "ADD", still nine entries. As a second example, three
                // images plus "ADD" coming back as two give 2 + 1 = 3 against 4, so the list is
                // replaced.
                if (images.size() != selectedImages.size() || images.size() == 9) {
                    selectedImages.clear();
                    selectedImages.addAll(images);
                    // With only "ADD" left and no text there is nothing to publish.
                    if (selectedImages.size() == 1 && TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                        publishButton.setEnabled(false);
                    }
                    imageAdapter.notifyDataSetChanged();
                    updatePlaceholderMargin();
                }
                break;
            case 1:
                if (data == null) return;
                ArrayList<String> imagePaths = data.getStringArrayListExtra("key_select_images");
                if (imagePaths != null && imagePaths.size() > 0) {
                    // Row count before the insert, rounded up over four columns: 4 entries give (4
                    // + 3) / 4 = 1 row and 5 give 2. The margin is updated only when the row count
                    // grows.
                    int beforeSize = (selectedImages.size() + 3) / 4;
                    if (selectedImages.size() < 2) {
                        selectedImages.addAll(0, imagePaths);
                    } else {
                        selectedImages.addAll(selectedImages.size() - 1, imagePaths);
                    }
                    if (selectedImages.size() > 9) {
                        for (int i = selectedImages.size() - 1; i >= 9; i--) {
                            selectedImages.remove(i);
                        }
                    }
                    int afterSize = (selectedImages.size() + 3) / 4;
                    if (afterSize > beforeSize) updatePlaceholderMargin();
                    imageAdapter.notifyDataSetChanged();
                    publishButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        hideCommentInput();
        if (selectedImages.size() > 1 || !TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.showDialog(this,
                    getResources().getString(R.string.rc_moment_discard_changes),
                    getResources().getString(R.string.rc_moment_cancel),
                    getResources().getString(R.string.rc_moment_quit),
                    false,
                    new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return;
        }
        finish();
    }

    @Override
    public void onChildDeleteState(boolean ready) {
        int backgroundColor = (ready) ? getResources().getColor(R.color.rcm_color_bg_delete_image_selected) :
                getResources().getColor(R.color.rcm_color_bg_delete_image);
        String text = ready ? getResources().getString(R.string.rc_tips_delete_image_delete) :
                getResources().getString(R.string.rc_tips_delete_image);
        deleteLayout.setBackgroundColor(backgroundColor);
        deleteTipsText.setText(text);
    }

    @Override
    public void onChildDeleted(RecyclerView.ViewHolder viewHolder) {
        // The cell is hidden, and then the list entry at its adapter position is removed.
        viewHolder.itemView.setVisibility(View.GONE);
        selectedImages.remove(viewHolder.getAdapterPosition());
        imageAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
        int imageCount = selectedImages.size();
        // A size of 8 whose last entry is an image means the list held nine images and no add
        // cell, so "ADD" is appended again.
        if (imageCount == 8 && !selectedImages.get(imageCount - 1).equals("ADD")) {
            selectedImages.add("ADD");
            imageAdapter.notifyItemInserted(selectedImages.size() - 1);
        }
        // imageCount is read before any re-append. At 4, the list fell from five entries to four,
        // leaving one row. At 8, it either fell from nine entries with "ADD" to two rows, or is
        // back at nine after re-appending "ADD" and keeps three rows. The margin update runs 300
        // ms later through TaskScheduler.
        if (imageCount == 4 || imageCount == 8) {
            TaskScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePlaceholderMargin();
                }
            }, 300L);
        }
        if (selectedImages.size() == 1 && TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            publishButton.setEnabled(false);
        }
    }

    @Override
    public void onClearView() {
        // Ends a drag by clearing the drag flag and resetting the translationZ of the grid, the
        // title bar and the delete bar to zero.
        isDragging = false;
        ViewCompat.setTranslationZ(picturesRecyclerView, 0.0f);
        ViewCompat.setTranslationZ(titleOptionLayout, 0.0f);
        ViewCompat.setTranslationZ(deleteLayout, 0.0f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.text_view_action) {
            publishFeed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_create_moment);
        selectedImages = getIntent().getStringArrayListExtra("key_select_images");
        titleOptionLayout = findViewById(R.id.layout_title_text_option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleOptionLayout.setOutlineProvider(null);
        }
        placeholderContainer = (RelativeLayout) findViewById(R.id.placeholder_container);
        placeholderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentInput();
            }
        });
        deleteLayout = findViewById(R.id.rl_delete);
        deleteTipsText = (TextView) findViewById(R.id.tv_delete_tips);
        picturesRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_review_pictures);
        commentInputView = (CommentInputView) findViewById(R.id.civ_input_comment);
        picturesRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move events pass through untouched, and returning false always leaves
                // the RecyclerView's own handling in place. Only a release with no drag under way,
                // and none since the keyboard last appeared, hides the input view.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && !isDragging && !isTouchActive) {
                    hideCommentInput();
                }
                return false;
            }
        });
        initContentEditText();
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.GONE);
        publishButton = (TextView) findViewById(R.id.text_view_action);
        publishButton.setText(R.string.rc_text_publish_feed);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setTextColor(getResources().getColorStateList(R.color.rcm_select_color_publish));
        // The button starts enabled only when the caller passed at least one image.
        if (selectedImages == null || selectedImages.size() == 0) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
        }
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        initPictureList();
        updatePlaceholderMargin();
        mediaPicker = new PhotoPicker(this);
        loadingDialog = LoadingDialog.create(this).setCancelable(false);
        // Bound to the main looper so that handleMessage and the publish calls it starts run on
        // the UI thread, even when uploadCallback is called from the upload thread.
        handler = new Handler(Looper.getMainLooper(), this);
        this.uploadCallback = new UploadCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // Hands the uploaded list to the handler as SEND_WITH_IMAGES; the null check skips
                // sending if the handler is unset.
                Message message = Message.obtain();
                message.what = SEND_WITH_IMAGES;
                message.obj = list;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(final int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 1 gets the picture-missing message and any other code the
                        // network one; in either case publishing is re-enabled and the dialog
                        // closed.
                        if (code == 1) {
                            DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_picture_not_exist_error));
                        } else {
                            DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_network_error));
                        }
                        publishButton.setEnabled(true);
                        loadingDialog.dismiss();
                    }
                });
            }
        };
        this.maxContentLength = getResources().getInteger(R.integer.rcm_max_chars_count_content);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before teardown, since a successful publish finishes the
        // screen with the dialog still showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int pos) {
        RLog.d(TAG, "onItemClick " + pos);
        if (selectedImages.get(pos).equals("ADD")) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Request code 104 is matched in onRequestPermissionsResult. The picker may select as
            // many images as there are free slots, and 9 - size + 1 counts the add cell as free:
            // two images plus "ADD" give 9 - 3 + 1 = 7, for nine in total.
            if (PermissionUtils.requestPermissions(this, permissions, 104)) {
                mediaPicker.setMaxSelectCount(9 - selectedImages.size() + 1);
                mediaPicker.showPickerDialog();
            }
        } else {
            Intent intent = new Intent(this, CreatePreviewPictureActivity.class);
            ArrayList<String> imagePaths;
            // The preview gets images only, so the last entry is dropped as the add cell unless
            // the list holds nine images.
            if (selectedImages.size() == 9 && !selectedImages.get(8).equals("ADD")) {
                imagePaths = new ArrayList<>(selectedImages.subList(0, selectedImages.size()));
            } else {
                imagePaths = new ArrayList<>(selectedImages.subList(0, selectedImages.size() - 1));
            }
            intent.putStringArrayListExtra("image_uri_all", imagePaths);
            intent.putExtra("current_index", pos);
            startActivityForResult(intent, REQUEST_PREVIEW_PICTURES);
        }
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder dragViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        // the trailing "add" cell (view type 101) cannot be moved
        if (dragViewHolder.getItemViewType() != targetViewHolder.getItemViewType() || dragViewHolder.getItemViewType() == 101) {
            return false;
        }
        int fromPosition = dragViewHolder.getAdapterPosition();
        int toPosition = targetViewHolder.getAdapterPosition();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(selectedImages, i, i + 1);
            }
        }
        if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(selectedImages, i, i - 1);
            }
        }
        imageAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 104:
                if (!PermissionUtils.allGranted(grantResults)) {
                    List<String> refusedPermissions = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            refusedPermissions.add(permission);
                        }
                    }
                    if (refusedPermissions.size() > 0) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, requestCode);
                                }
                            }
                        };
                        String message = getResources().getString(R.string.rc_moment_grant_permissions);
                        message += PermissionUtils.joinLocalizedNames(this, refusedPermissions);
                        PermissionUtils.showConfirmDialog(this, message, listener);
                    }
                }
                break;

        }
    }

    @Override
    public void onStateChanged(RecyclerView.ViewHolder viewHolder, int actionStat) {
        if (actionStat == ItemTouchHelper.ACTION_STATE_DRAG) {
            isDragging = true;
            isTouchActive = true;
            animateDeleteLayout(true);
        } else if (actionStat == ItemTouchHelper.ACTION_STATE_IDLE) {
            animateDeleteLayout(false);
        }
    }

    private void initPictureList() {
        // Guarantees a list and appends the add cell when there is room; when nine entries are
        // passed in, no add cell is added.
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        if (selectedImages.size() < 9) {
            selectedImages.add("ADD");
        }
        // calc picture width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four cells share 80% of the screen width minus four moment_dimens_size_8 gaps. For
        // example, 1080 px wide with a 24 px gap gives (864 - 96) / 4 = 192 px per cell.
        int marginPadding = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_8) * 4;
        float percent = 0.8f;
        imageWidth = (int) ((dm.widthPixels * percent - marginPadding) / 4);

        FeedGridLayoutManager layoutManager = new FeedGridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        picturesRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageGridAdapter(this, imageWidth, selectedImages);
        imageAdapter.setOnItemClickListener(this);
        picturesRecyclerView.setAdapter(imageAdapter);

        // Connects the drag, state and delete callbacks to this activity, so onItemMove,
        // onStateChanged, onChildDeleteState and onChildDeleted receive the grid's gestures.
        DragTouchHelper action = new DragTouchHelper(new SwipeDragCallback());
        action.setDragListener(this);
        action.setStateListener(this);
        action.setDeleteListener(this);
        action.attachToRecyclerView(picturesRecyclerView);
    }

    private void updatePlaceholderMargin() {
        // Pushes the placeholder below the grid by the grid's height: one row for up to four
        // entries, two for five to eight and three for nine or more. Each case adds
        // moment_dimens_size_160 and moment_dimens_size_18, plus a moment_dimens_size_8 gap
        // between rows. The count includes the add cell, so four images plus "ADD" make five
        // entries and two rows.
        int selectCount = selectedImages.size();
        int totalMargin = 0;
        if (selectCount < 5) {
            totalMargin = imageWidth + getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_160) +
                    getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_18);
        }
        if (selectCount > 4 && selectCount < 9) {
            totalMargin = imageWidth * 2 + getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_8) +
                    getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_160) +
                    getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_18);
        }
        if (selectCount >= 9) {
            totalMargin = imageWidth * 3 + getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_8) * 2 +
                    getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_160) +
                    getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_18);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) placeholderContainer.getLayoutParams();
        params.topMargin = totalMargin;
        placeholderContainer.setLayoutParams(params);
    }

    private void publishFeed() {
        // Without a network connection the method stops here with a toast, before anything is
        // disabled.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            DeviceUtils.showToast(CreateNewFeedActivity.this, getResources().getString(R.string.rc_moment_network_error));
            return;
        }
        // The button stays disabled until an error callback re-enables it, so a second tap cannot
        // start a second publish.
        publishButton.setEnabled(false);
        loadingDialog.show();
        // More than one entry means at least one image besides the add cell. The upload runs on a
        // new thread and reports through uploadCallback, while a text-only feed goes straight to
        // the handler.
        if (selectedImages != null && selectedImages.size() > 1) {
            Thread uploadThread = new Thread(new UploadTask(getApplicationContext(), selectedImages, uploadCallback));
            uploadThread.start();
        } else {
            handler.sendEmptyMessage(SEND_TEXT_ONLY);
        }
    }

    private void hideCommentInput() {
        // Hides the keyboard and resets the emoji panel before hiding the input view itself.
        commentInputView.hideKeyboard();
        commentInputView.resetEmojiPanel();
        commentInputView.setVisibility(View.GONE);
    }

    private void initContentEditText() {
        commentInputView.setVisibilityFlags(3);
        contentEditText = (EditText) findViewById(R.id.content_edit_text);
        // The input view edits the screen's own content field instead of a field of its own.
        commentInputView.setExternalEditText(contentEditText);
        contentEditText.addTextChangedListener(new TextWatcher() {
            // Range recorded by onTextChanged so that afterTextChanged can inspect just the
            // inserted characters.
            private int changeStart;
            private int changeCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.changeStart = start;
                this.changeCount = count;
                // Publishing stays possible whenever there is an image; without one it needs
                // non-blank text.
                if (selectedImages != null && selectedImages.size() > 1) {
                    publishButton.setEnabled(true);
                } else if (s != null && s.toString().trim().length() != 0) {
                    publishButton.setEnabled(true);
                } else {
                    publishButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Overlong input is cut to maxContentLength, and the emoji pass is skipped for
                // that change.
                if (s.length() > maxContentLength) {
                    s.delete(maxContentLength, s.length());
                    String prompt = getResources().getString(R.string.rc_moment_limit_chars_for_content,
                            maxContentLength);
                    DeviceUtils.showToast(CreateNewFeedActivity.this, prompt);
                    return;
                }
                int fromIndex = changeStart;
                int toIndex = changeStart + changeCount;
                // Only the newly inserted range is checked; typing one character at index 5 checks
                // the range from 5 to 6.
                CharSequence changed = s.subSequence(fromIndex, toIndex);
                if (EmojiManager.containsEmoji(changed.toString())) {
                    // The watcher is removed while the text is replaced so that setText does not
                    // re-enter it. Afterwards, the cursor goes after the inserted range.
                    contentEditText.removeTextChangedListener(this);
                    contentEditText.setText(EmojiManager.replaceEmojis(s.toString()), TextView.BufferType.SPANNABLE);
                    contentEditText.setSelection(changeStart + changeCount);
                    contentEditText.addTextChangedListener(this);
                }
            }
        });
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus resets the emoji panel.
                if (hasFocus) commentInputView.resetEmojiPanel();
            }
        });
        final View decorView = findViewById(R.id.rl_content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the part of the root view below the visible
                // frame exceeds 15% of its height. For example, a root height of 2000 with a frame
                // bottom of 1200 hides 800 px, which is above 300.
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                double adjustRate = 0.15;
                boolean keyboardVisible = ((double) (screenHeight - rect.bottom)) > screenHeight * adjustRate;
                // Only a change of state is acted on. Showing the keyboard also clears
                // isTouchActive and shows the input view, while hiding it hides the input view
                // unless the emoji panel is open.
                if (keyboardVisible == isKeyboardVisible) return;
                if (keyboardVisible) {
                    isKeyboardVisible = true;
                    isTouchActive = false;
                    commentInputView.setVisibility(View.VISIBLE);
                } else {
                    isKeyboardVisible = false;
                    if (!commentInputView.isEmojiShown()) {
                        hideCommentInput();
                    }
                }

            }
        });
    }

    private void animateDeleteLayout(boolean show) {
        // Showing slides the delete bar up by its own height, fades it in and raises its z to 3.
        // Hiding slides it back and fades it to zero alpha but leaves it VISIBLE.
        int deleteLayoutHeight = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_63);
        if (show) {
            deleteLayout.setVisibility(View.VISIBLE);
            ViewCompat.animate(deleteLayout).translationZ(3.0f).translationY(-deleteLayoutHeight).alpha(1.0f).start();
        } else {
            ViewCompat.animate(deleteLayout).translationY(0.0f).alpha(0.0f).start();
        }
    }

}
