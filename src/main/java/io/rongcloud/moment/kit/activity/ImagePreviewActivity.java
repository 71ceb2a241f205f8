/*
 * Shows a list of pictures full screen, one per page, with a select toggle whose state is shared
 * with SelectPicturesActivity. readIntent picks the list (one album's items from
 * SelectPicturesActivity.mItemMap, or the already checked modules in preview-only mode), and
 * initViews then builds the pager, the "n / total" title and the done button around currentIndex.
 * Swiping updates currentIndex, the title and the checkbox. The select area flips the current
 * module's checked flag and reports it back, so the shared count and the done label stay in step.
 * Tapping an image shows or hides the title bar; back returns RESULT_CANCELED and done returns
 * RESULT_OK.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.subscaleview.SubsamplingScaleImageView;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.adapter.ShowImageAdapter;

import java.io.File;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextView titleView;
    private TextView doneButton;
    private ImageView backButton;
    private ViewPager viewPager;
    private CheckBox checkBox;
    private View titleBar;
    /**
     * Index into imageModules of the page on screen; it starts from the "current_index" extra,
     * onPageSelected updates it, and the select toggle acts on the module at this index.
     */
    private int currentIndex;
    private PreviewAdapter previewAdapter;
    /**
     * The checked flags toggled here are set on the module objects that SelectPicturesActivity
     * handed out, so that screen sees the same flags.
     */
    private List<ShowImageAdapter.ImageModule> imageModules;
    private String albumKey;
    private boolean isTitleVisible = true;
    /**
     * Upper limit on how many pictures may be checked, 9 unless the intent says otherwise; it is
     * used both in the limit check and in the done label.
     */
    private int maxCheckedSize;
    private View selectCheck;
    private Boolean isOnlyPreview;

    /**
     * On API 28 and above the window is allowed to extend into the short-edge cutout area; on
     * older versions nothing is changed.
     */
    private void enableCutoutMode() {  //支持使用挖孔屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //窗口铺满挖孔屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // A system back press counts as cancelling, the same as btn_back.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view.getId() == R.id.btn_done) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (view.getId() == R.id.select_check) {  //选择按钮
            // Refuses only when the limit is reached and the current picture is still unchecked,
            // so unchecking at the limit still works; e.g. with a maximum of 9 and 9 checked,
            // tapping an unchecked picture shows the toast with 9 and returns.
            if (SelectPicturesActivity.getCheckedCount() == maxCheckedSize && !imageModules.get(currentIndex).checked) {
                DeviceUtils.showToast(getApplicationContext(), String.format(getResources().getString(R.string.rc_moment_picture_max_selected), maxCheckedSize));
                return;
            }
            // Flips the flag, mirrors it on the checkbox, then lets SelectPicturesActivity reorder
            // its checked list before the done label is refreshed with the new count.
            imageModules.get(currentIndex).checked = !imageModules.get(currentIndex).checked;
            checkBox.setChecked(imageModules.get(currentIndex).checked);
            SelectPicturesActivity.updateCheckListOrder(imageModules.get(currentIndex));
            updateDoneButton(SelectPicturesActivity.getCheckedCount());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_img_preview);
        // readIntent must run first, because initViews dereferences imageModules and currentIndex.
        readIntent();
        initViews();
        enableCutoutMode();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        String source = getResources().getString(R.string.rc_picture_preview_per);
        // The title is 1-based; e.g. position 2 of 5 pictures formats as (3, 5).
        titleView.setText(String.format(source, currentIndex + 1, imageModules.size()));
        checkBox.setChecked(imageModules.get(position).checked);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("current_index", 0);
            isOnlyPreview = intent.getBooleanExtra("is_only_preview", false);
            maxCheckedSize = intent.getIntExtra("max_checked_size", 9);
            // Outside preview-only mode the album key selects which album's list is paged; in
            // preview-only mode only the checked pictures are shown.
            if (!isOnlyPreview) {  //本地预览图片
                albumKey = intent.getStringExtra("current_album_key");
                imageModules = SelectPicturesActivity.mItemMap.get(albumKey);
            } else {
                imageModules = SelectPicturesActivity.getCheckedModules();
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        titleBar = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_left_title);
        String source = getResources().getString(R.string.rc_picture_preview_per);
        titleView.setText(String.format(source, currentIndex + 1, imageModules.size()));

        viewPager = findViewById(R.id.view_pager);
        previewAdapter = new PreviewAdapter();
        viewPager.setAdapter(previewAdapter);
        // The page is set before the listener is added, so this first jump does not reach
        // onPageSelected; the title and checkbox are set directly here for that reason.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);
        checkBox = (CheckBox) findViewById(R.id.img_check);
        // The checkbox does not handle taps itself; its state changes only through the
        // select_check branch of onClick.
        checkBox.setClickable(false);
        checkBox.setChecked(imageModules.get(currentIndex).checked);
        selectCheck = findViewById(R.id.select_check);
        selectCheck.setOnClickListener(this);
        updateDoneButton(SelectPicturesActivity.getCheckedCount());
    }

    private void setTitleVisible(boolean isVisible) {
        titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The argument is the current checked count; the label formats it over the limit (e.g. 3 of
     * 9), and the button is enabled only when the count is above zero.
     */
    private void updateDoneButton(int maxSize) {
        String source = getResources().getString(R.string.rc_complete_format);
        doneButton.setText(String.format(source, maxSize, this.maxCheckedSize));
        if (maxSize > 0) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(getResources().getColor(R.color.rcm_picsel_toolbar_send_text_normal));
        } else {
            doneButton.setEnabled(false);
            doneButton.setTextColor(getResources().getColor(R.color.rcm_picsel_toolbar_send_text_disable));
        }
    }

    private class PreviewAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Placeholder while loading and on failure, memory and disk caching, RGB_565 bitmaps, EXIF
         * orientation honoured and no scaling on decode.
         */
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rcm_default_image)
                .showImageOnFail(R.drawable.rcm_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .build();

        /**
         * Loads the bitmap with no target view. On completion it looks up the disk-cache file for
         * the uri and passes both the bitmap and the file uri to the view; the uri is null when
         * nothing is cached. Failure and cancel do nothing, so the view keeps whatever it already
         * shows.
         */
        private void loadImage(final SubsamplingScaleImageView imageView, int position) {
            String thumbnail = imageModules.get(position).path;
            imageView.setTag(thumbnail);

            ImageLoader.getInstance().loadImage(thumbnail, null, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    File file = ImageLoader.getInstance().getDiskCache().get(uri);
                    Uri fileUri = null;
                    if (file != null) {
                        fileUri = Uri.fromFile(file);
                    }
                    imageView.setBitmapAndFileUri(bitmap, fileUri);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            }, null);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageModules.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view for each page is added full size and returned as the page key;
            // isViewFromObject matches by identity.
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(container.getContext());
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(this);
            loadImage(imageView, position);
            return imageView;
        }

        @Override
        public void onClick(View view) {
            // Each tap on any image flips the shared flag and shows or hides the title bar to
            // match.
            isTitleVisible = !isTitleVisible;
            if (!isTitleVisible) {
                setTitleVisible(false);
            } else {
                setTitleVisible(true);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
