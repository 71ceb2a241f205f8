/*
 * Full-screen image viewer. It takes the list of image URIs and the URI to start on from extras,
 * shows them in a ViewPager, and keeps a row of dot indicators in step with the selected page.
 * currentPosition links the page listener to the dots. Tapping an image closes the viewer without
 * an exit animation.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import io.rong.imageloader.core.ImageLoader;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.PicturePreviewAdapter;

import java.util.ArrayList;

public class ScanPicturesActivity extends BaseActivity {

    private static final String LOG_TAG = "ScanPicturesActivity";
    
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Replaced by the intent extra in onCreate; getData returns this same list.
     */
    private ArrayList<String> imageUris = new ArrayList<>();
    private PicturePreviewAdapter pagerAdapter;
    /**
     * Index of the highlighted dot, or -1 when the start URI is not in the list.
     */
    int currentPosition;
    
    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources turns the transition off, so the viewer closes without
        // animation.
        overridePendingTransition(0, 0);
    }

    public ArrayList<String> getData() {
        return imageUris;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_picture_preview_pager);
        viewPager = findViewById(R.id.view_pager);
        indicatorLayout = findViewById(R.id.indicator);

        Intent intent = getIntent();
        imageUris = intent.getStringArrayListExtra("image_uri_all");
        String imageUriCurrent = intent.getStringExtra("image_uri_current");
        // indexOf gives -1 if the start URI is absent, which leaves no dot highlighted until the
        // first page change.
        currentPosition = imageUris.indexOf(imageUriCurrent);

        pagerAdapter = new PicturePreviewAdapter(this, imageUris, new PicturePreviewAdapter.ImageClickListener() {
            @Override
            public void onImageClicked(String s) {
                closePreview();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              
            }
            @Override
            public void onPageSelected(int position) {
                // The old index goes first so the previous dot is reset before currentPosition
                // moves to the new page.
                updateIndicator(currentPosition, position);
                currentPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupIndicators(imageUris.size(), indicatorLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager = null;
        pagerAdapter = null;
        // Empties the image loader's memory cache once the viewer is closed.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Adds one dot per image, using the selected drawable for the dot at currentPosition, so
     * currentPosition must be set before this runs. The dot row is hidden when there are zero
     * images or one.
     */
    private void setupIndicators(int count, LinearLayout indicatorLayout){
        for (int i = 0; i < count; i++) {
            ImageView indicator = (ImageView) LayoutInflater.from(this).inflate(R.layout.rcm_moment_viewpager_indicator,null);
            if(i == currentPosition){
                indicator.setImageResource(R.drawable.rcm_scan_picture_indicator);
            }else{
                indicator.setImageResource(R.drawable.rcm_scan_picture_indicator_hover);
            }
            indicatorLayout.addView(indicator);
        }
        this.indicatorLayout.setVisibility(count <= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Moves the highlight from oldidx to idx. Nothing changes if there are no dots or either index
     * is past the end, and a negative index only skips its own side.
     */
    private void updateIndicator(int oldidx, int idx) {
        int count = indicatorLayout.getChildCount();
        if (count <= 0 || oldidx >= count || idx >= count ) return;
        if (oldidx >= 0) {
            ImageView oldIndicator = (ImageView) indicatorLayout.getChildAt(oldidx);
            oldIndicator.setImageResource(R.drawable.rcm_scan_picture_indicator_hover);
        }
        if (idx >= 0) {
            ImageView indicator = (ImageView) indicatorLayout.getChildAt(idx);
            indicator.setImageResource(R.drawable.rcm_scan_picture_indicator);
        }

    }

    /**
     * Goes through onBackPressed, which calls finish.
     */
    protected void closePreview() {
        onBackPressed();
    }

}
