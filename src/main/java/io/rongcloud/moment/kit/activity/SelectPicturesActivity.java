/*
 * Lets the user pick up to a capped number of device images from a three-column grid, grouped into
 * albums by parent folder, and returns the picked paths in the order they were checked. onCreate
 * wires the views, then setupViews builds the adapters and loadImages queries MediaStore once to
 * fill the static mItemMap and the album list. Check changes flow from ShowImageAdapter into
 * OnItemCheckChanged, which refreshes the bottom buttons and keeps orderCheckedList in click
 * order. Both statics are cleared on setup, and mItemMap again on destroy, so they hold only the
 * current session's selection state.
 */
package io.rongcloud.moment.kit.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.rong.imageloader.core.ImageLoader;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.AlbumAdapter;
import io.rongcloud.moment.kit.adapter.ShowImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPicturesActivity
        extends BaseActivity
        implements View.OnClickListener,
                ShowImageAdapter.CheckChangeListener,
                ShowImageAdapter.ItemClickListener,
                AlbumAdapter.AlbumClickListener {
    private static final String TAG = "SelectPicturesActivity";
    /**
     * Request code shared by both preview launches, so onActivityResult treats a grid tap and the
     * preview button alike.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Key of the mItemMap entry holding every loaded image; it is also the album key shown with a
     * localized label.
     */
    public static final String ALL_IMAGES_HASH_KEY = "all_images";
    /**
     * Static so ShowImageAdapter can count checks through getCheckedCount without a reference to
     * this screen; maps folder name to its images, plus the all-images entry.
     */
    public static Map<String, List<ShowImageAdapter.ImageModule>> mItemMap = new HashMap<>();
    /**
     * Entries of checked images in the order they were checked; this list, not the grid order, is
     * what gets returned.
     */
    public static ArrayList<String> orderCheckedList =
            new ArrayList<>();
    private RecyclerView recyclerView;
    private ShowImageAdapter imageAdapter;
    private AlbumAdapter albumAdapter;
    private ArrayList<AlbumAdapter.AlbumItem> albumItems =
            new ArrayList<>();
    /**
     * Read from the "max_checked_size" extra, default 9, and pushed into the adapter's limit.
     */
    private int maxCheckedSize;

    private TextView titleView;
    private TextView albumsButton;
    private TextView previewButton;
    private PopupWindow albumPopup;
    private View backButton;
    private View bottomBar;
    private TextView completeButton;
    private GridLayoutManager layoutManager;

    /**
     * Backing list for the all-images entry; the same list object goes into mItemMap, so checked
     * flags set through any album are seen here.
     */
    private List<ShowImageAdapter.ImageModule> imageModules = new ArrayList<>();
    /**
     * Folder names in first-seen order, filled while loading.
     */
    private List<String> albumKeys = new ArrayList<>();
    /**
     * Album currently shown, passed to the preview so it can index the same list as the grid
     * position.
     */
    private String currentAlbumKey = ALL_IMAGES_HASH_KEY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_select_pictures);

        recyclerView = findViewById(R.id.recycle_view);
        albumsButton = findViewById(R.id.select_albums);
        titleView = findViewById(R.id.title);
        completeButton = findViewById(R.id.text_view_action);
        bottomBar = findViewById(R.id.bottom_bar);

        bottomBar.setOnClickListener(this);
        backButton = findViewById(R.id.back);
        previewButton = findViewById(R.id.preview);
        previewButton.setTextColor(
                getResources().getColorStateList(R.color.rcm_select_color_preview));

        previewButton.setText(
                getResources().getString(R.string.rc_picture_preview_zero));

        // Preview starts disabled until refreshCompleteButton sees at least one checked image.
        previewButton.setEnabled(false);

        previewButton.setOnClickListener(this);
        titleView.setText(R.string.rc_picture);
        completeButton.setText(R.string.rc_complete);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);

        albumsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initPopupWindow();
        setupViews();
    }

    /**
     * Order matters: the shared statics are cleared before the query, and the adapter exists
     * before loadImages notifies it.
     */
    private void setupViews() {
        mItemMap.clear();
        orderCheckedList.clear();
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator =
                (SimpleItemAnimator)
                        recyclerView.getItemAnimator();
        // Turning off change animations stops a cell from cross-fading when it is rebound after a
        // check toggle.
        itemAnimator.setSupportsChangeAnimations(false);
        imageAdapter = new ShowImageAdapter(imageModules, this, recyclerView);
        maxCheckedSize = getIntent().getIntExtra("max_checked_size", 9);
        imageAdapter.setMaxCheckedSize(maxCheckedSize);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setCheckChangeListener(this);
        imageAdapter.setItemClickListener(this);
        // Runs while the list is still empty, so it only sets the flag; later binds read it.
        imageAdapter.setCheckMode(true);
        albumAdapter = new AlbumAdapter(this, albumItems, this);
        loadImages();
    }

    /**
     * Focusable plus outside-touchable lets a tap outside or the back key dismiss the album list.
     */
    private void initPopupWindow() {
        albumPopup = new PopupWindow();
        albumPopup.setFocusable(true);
        albumPopup.setOutsideTouchable(true);
    }

    /**
     * Returns the shared ordered list itself, not a copy.
     */
    private void confirmSelection() {

        ArrayList<String> checkedList = orderCheckedList;

        finishWithResult(checkedList);
    }

    /**
     * Builds mItemMap and albumItems from one MediaStore scan; returns at once if the map is
     * already filled.
     */
    private void loadImages() {

        if (mItemMap.size() != 0) {
            return;
        }

        // Column order fixes the indexes read below: 0 is the file path, 2 the row id; DATE_ADDED
        // is fetched but not read.
        String[] mProjection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns._ID
        };

        ContentResolver mContentResolver = getContentResolver();

        // Newest first by DATE_TAKEN, so the first image of each album list is its most recent and
        // becomes the album cover.
        Cursor query =
                mContentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mProjection,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    // 获取图片的路径
                    String path = query.getString(0);

                    if (path == null) {
                        // Inside a do-while, continue still runs moveToNext, so skipped rows do
                        // not stall the loop.
                        continue;
                    }

                    File file = new File(path);
                    int id = query.getInt(2);
                    // The module is keyed by a content URI built from the row id, not by the file
                    // path; that URI is what gets returned and loaded.
                    Uri uri =
                            Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    id + "");
                    ShowImageAdapter.ImageModule imageModule =
                            new ShowImageAdapter.ImageModule(uri.toString());

                    // Missing or zero-length files are dropped before they reach any list.
                    if (!file.exists() || file.length() == 0) {
                        continue;
                    }

                    // Added to the all-images list before the folder check, so a path with no
                    // slash still shows under all images but in no album.
                    imageModules.add(imageModule);
                    int firstIndex = path.lastIndexOf("/");

                    if (firstIndex == -1) {
                        continue;
                    }

                    // The album key is only the last folder name. For "/sdcard/DCIM/Camera/a.jpg"
                    // the last slash is at 19, the one before at 12, giving "Camera"; a file
                    // directly under root, like "/a.jpg", gets "/". Folders with the same last
                    // name share one album.
                    String parentFile = "/";

                    if (firstIndex != 0) {
                        int lastIndex = path.lastIndexOf("/", firstIndex - 1);
                        parentFile = path.substring(lastIndex + 1, firstIndex);
                    }

                    if (mItemMap.containsKey(parentFile)) {
                        mItemMap.get(parentFile).add(imageModule);
                    } else {
                        List<ShowImageAdapter.ImageModule> list = new ArrayList<>();
                        list.add(imageModule);
                        mItemMap.put(parentFile, list);
                        albumKeys.add(parentFile);
                    }

                } while (query.moveToNext());
            }
            query.close();
        }
        // Put after the scan so the loop's containsKey never sees this key.
        mItemMap.put(ALL_IMAGES_HASH_KEY, imageModules);
        imageAdapter.notifyDataSetChanged();
        // With no images the album list stays empty, since each entry below reads element 0 of its
        // list.
        if (imageModules.size() == 0) {
            return;
        }
        AlbumAdapter.AlbumItem allAlbumItem = null;
        // HashMap order is not defined, so folder albums appear in no fixed order; only the
        // all-images album is pinned first below.
        for (Map.Entry<String, List<ShowImageAdapter.ImageModule>> entry : mItemMap.entrySet()) {
            if (ALL_IMAGES_HASH_KEY.equals(entry.getKey())) {
                allAlbumItem =
                        new AlbumAdapter.AlbumItem(
                                entry.getKey(),
                                String.valueOf(entry.getValue().size()),
                                entry.getValue().get(0).path,
                                true);
                continue;
            }
            albumItems.add(
                    new AlbumAdapter.AlbumItem(
                            entry.getKey(),
                            String.valueOf(entry.getValue().size()),
                            entry.getValue().get(0).path,
                            false));
        }

        if (allAlbumItem != null) {
            albumItems.add(0, allAlbumItem);
        }
    }

    /**
     * Counts across all images, not just the shown album, so the limit applies to the whole
     * selection.
     */
    public static int getCheckedCount() {
        return getCheckedModules().size();
    }

    /**
     * Scans the all-images list for set checked flags; needs loadImages to have put that entry
     * first.
     */
    public static List<ShowImageAdapter.ImageModule> getCheckedModules() {
        List<ShowImageAdapter.ImageModule> checkedModules =
                new ArrayList<>();
        for (ShowImageAdapter.ImageModule image : mItemMap.get(ALL_IMAGES_HASH_KEY)) {
            if (image.checked) {
                checkedModules.add(image);
            }
        }
        return checkedModules;
    }

    /**
     * contains checks keep the list free of duplicates and make repeated calls harmless.
     */
    public static void updateCheckListOrder(ShowImageAdapter.ImageModule imageModule) {
        if (imageModule.checked) {
            if (!orderCheckedList.contains(imageModule.path)) {
                orderCheckedList.add(imageModule.path);
            }
        } else {
            if (orderCheckedList.contains(imageModule.path)) {
                orderCheckedList.remove(imageModule.path);
            }
        }
    }

    @Override
    public void OnItemCheckChanged(
            View v,
            int position,
            boolean checked,
            int selectedItemCount,
            ShowImageAdapter.ImageModule imageModule) {
        // selectedItemCount is computed by the adapter after the flag was written, so it already
        // includes this change.
        refreshCompleteButton(selectedItemCount);
        updateCheckListOrder(imageModule);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from preview finishes this screen with the current selection; a cancel instead
        // rebinds the grid and recounts, so checked flags changed on the shared modules show up.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                confirmSelection();
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE) {
                imageAdapter.notifyDataSetChanged();
                refreshCompleteButton(getCheckedCount());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // 返回
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.text_view_action) {
            // 完成
            confirmSelection();
        } else if (v.getId() == R.id.select_albums) {
            if (albumPopup.isShowing()) {
                albumPopup.dismiss();
            } else {
                showAlbumPopup(bottomBar);
            }
        } else if (v.getId() == R.id.preview) {
            // Preview-only launch sends no index or album, only the flag.
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("is_only_preview", true);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            v.getId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared map so a later screen starts its scan fresh, and frees the image
        // loader's memory cache.
        mItemMap.clear();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onItemClick(View v, int position, ShowImageAdapter.ImageModule imageModule) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("current_index", position);
        intent.putExtra("max_checked_size", maxCheckedSize);
        intent.putExtra("current_album_key", currentAlbumKey);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onItemClick(View v, String hashKey) {
        currentAlbumKey = hashKey;
        imageAdapter.setImageModules(mItemMap.get(hashKey));
        imageAdapter.notifyDataSetChanged();
        albumPopup.dismiss();
        // Only the label changes here; currentAlbumKey keeps the raw key.
        if (hashKey.equals(ALL_IMAGES_HASH_KEY)) {
            hashKey = getResources().getString(R.string.rc_picture_all);
        }
        albumsButton.setText(hashKey);
    }

    /**
     * Inflates a fresh content view each time but reuses the one albumAdapter, so album items are
     * built once.
     */
    private void showAlbumPopup(View parentView) {

        View contentView =
                getLayoutInflater().inflate(R.layout.rcm_moment_picture_pop_albums_list, null);
        RecyclerView albumList = contentView.findViewById(R.id.album_list);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumList.setAdapter(albumAdapter);

        View window = getWindow().getDecorView();

        int popWidth = window.getWidth();
        // 80 percent of the window height, e.g. 1920 px gives 1536 px, anchored to the top of the
        // decor view.
        int popHeight = (int) (0.8f * window.getHeight());

        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(popWidth, popHeight);
        contentView.setLayoutParams(mLayoutParams);

        albumPopup.setContentView(contentView);
        albumPopup.setWidth(popWidth);
        albumPopup.setHeight(popHeight);

        parentView.getHeight();
        albumPopup.showAtLocation(window, Gravity.TOP, 0, 0);
    }

    /**
     * Count 3 with max 9 fills the complete text with 3 and 9 and the preview text with 3; zero
     * disables both buttons and restores their plain labels.
     */
    private void refreshCompleteButton(int count) {
        String mSend =
                getResources().getString(R.string.rc_complete_format);
        String mSend1 =
                getResources().getString(R.string.rc_picture_preview);

        String mSendZero =
                getResources().getString(R.string.rc_picture_preview_zero);

        if (count > 0) {
            String format = String.format(mSend, count, maxCheckedSize);
            completeButton.setEnabled(true);
            completeButton.setText(format);
            completeButton.setTextColor(
                    getResources().getColor(R.color.rcm_picsel_toolbar_send_text_normal));

            previewButton.setEnabled(true);
            previewButton.setText(String.format(mSend1, count));
        } else {
            completeButton.setEnabled(false);
            completeButton.setText(getResources().getString(R.string.rc_complete));
            completeButton.setTextColor(
                    getResources().getColor(R.color.rcm_picsel_toolbar_send_text_disable));
            previewButton.setEnabled(false);
            previewButton.setText(mSendZero);
        }
    }

    /**
     * An empty selection ends as a cancel with no data; otherwise the list goes back under
     * "key_select_images".
     */
    private void finishWithResult(ArrayList<String> mList) {
        if (mList.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("key_select_images", mList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
