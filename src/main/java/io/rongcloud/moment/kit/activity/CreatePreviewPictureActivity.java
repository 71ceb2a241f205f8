/*
 * Lets the user page through the images chosen for a new moment, delete them one at a time, and
 * hand the remaining paths back to the caller. It reuses the ViewPager and adapter that exist once
 * the parent's onCreate has run, and adds its own action bar with back and delete buttons.
 * currentIndex follows the pager so that the title reads position of total. Both exits, back and
 * deleting the last image, go through finishWithResult.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.DeviceUtils;

import java.util.ArrayList;

/**
 * 图片预览界面，创建朋友圈界面
 */
public class CreatePreviewPictureActivity extends ScanPicturesActivity implements View.OnClickListener {

    /**
     * 顶部标题控件
     */
    private TextView titleText;

    /**
     * actionBar父布局
     */
    private FrameLayout actionBarContainer;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 删除按钮
     */
    private View deleteButton;

    /**
     * ViewPager
     */
    private ViewPager viewPager;

    /**
     * Read from the ViewPager after super.onCreate; deletePicture notifies it after removing a
     * path from imagePaths.
     */
    private PagerAdapter pagerAdapter;


    /**
     * 当前图片的索引
     */
    private int currentIndex;

    /**
     * Action Bar 是否展示（切换后为 true 时展示，为 false 时隐藏）
     */
    private boolean barsHidden = true;

    /**
     * 传入的照片路径集合
     */
    private ArrayList<String> imagePaths;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added to the window, so this
        // call comes ahead of super.onCreate. The views below can only be looked up after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        findViewById(R.id.indicator).setVisibility(View.GONE);
        actionBarContainer = findViewById(R.id.action_bar_container);
        // The layout extends under the status bar, which is why the action bar container is pushed
        // down by the status bar height next.
        findViewById(R.id.content_view).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // 初始化 ActionBar
        //set margin top for actionbar
        int statusHeight = DeviceUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) actionBarContainer.getLayoutParams();
        lp2.topMargin = statusHeight;
        actionBarContainer.setLayoutParams(lp2);
        actionBarContainer.setVisibility(View.VISIBLE);
        getLayoutInflater().inflate(R.layout.rcm_create_preview_action_bar, actionBarContainer, true);
        deleteButton = actionBarContainer.findViewById(R.id.btn_delete);
        titleText = actionBarContainer.findViewById(R.id.tv_left_title);

        // 设置返回和删除按钮的点击事件
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 初始化viewpager
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = viewPager.getAdapter();
        imagePaths = getData();
        // Defaults to the first image when the caller passes no index.
        currentIndex = getIntent().getIntExtra("current_index", 0);
        viewPager.setCurrentItem(currentIndex);
        updateTitle();

        // Viewpager监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with both swipes and programmatic page changes, so
                // delete acts on the page shown and the title stays correct.
                currentIndex = position;
                updateTitle();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finishWithResult();
        } else if (view.getId() == R.id.btn_delete) {
            // 删除当前图片
            deletePicture(currentIndex);
        }
    }

    @Override
    protected void closePreview() {
        // Instead of leaving the preview, this hook switches between full screen with the bar
        // hidden and the normal layout.
        toggleFullScreen();
    }

    /**
     * Example with three images: deleting index 2 leaves two and moves to page 1, and
     * onPageSelected then refreshes currentIndex and the title. Deleting index 0 while others
     * remain keeps page 0, whose number does not change, so the title is updated directly.
     * Deleting the only image ends the screen with an empty list.
     */
    private void deletePicture(int currentIndex) {
        // 执行删除图片的逻辑
        imagePaths.remove(currentIndex);
        pagerAdapter.notifyDataSetChanged();
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex - 1);
        } else if (currentIndex == 0 && imagePaths.size() > 0) {
            viewPager.setCurrentItem(currentIndex);
            updateTitle();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("selected_images", imagePaths);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void updateTitle() {
        String title = getResources().getString(R.string.rc_picture_preview_per);
        // Uses a one-based position, e.g. index 1 of three paths gives the arguments 2 and 3.
        titleText.setText(String.format(title, currentIndex + 1, imagePaths.size()));
    }

    private void toggleFullScreen() {
        // barsHidden starts true, so the first toggle sets it false, enters full screen and hides
        // the bar; the next toggle restores both.
        barsHidden = !barsHidden;
        if (!barsHidden) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            setBarsVisible(false);
        } else {
            // 退出全屏显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setBarsVisible(true);
        }
    }

    private void setBarsVisible(boolean visible) {
        // The bar sits below a status-bar-height margin, so hiding it fully needs that height plus
        // moment_dimens_size_48; e.g. 144 px plus 72 px moves it up 216 px.
        int number = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_48) + DeviceUtils.getStatusBarHeight(this);

        if (!visible) {
            ViewCompat.animate(actionBarContainer).translationY(-number).start();
        } else {
            ViewCompat.animate(actionBarContainer).translationY(0).start();
        }

    }

}
