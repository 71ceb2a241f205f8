/*
 * Shows a swipeable guide of three pages. Each page holds an animated GIF that Glide loads from a
 * drawable resource and sets to play once. All page views are inflated up front in onCreate and
 * kept in pageViews, so index i of pageViews always matches guideImages[i]. The adapter and the
 * page-change listener both rely on that match. When a page is selected its GIF is loaded again so
 * it replays. The last page's "next" view marks the guide as shown and opens either the login or
 * the main screen, depending on the "needLogin" extra.
 */
package com.mivinia.shougangtong.kit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

    private ViewPager viewPager;
    private List<View> pageViews;
    /**
     * The page count comes from this array. Adding an image adds a page, provided item_guide
     * supplies both iv_guide and view_next.
     */
    private int[] guideImages = {R.drawable.guide_img_1, R.drawable.guide_img_2, R.drawable.guide_img_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pageViews = new ArrayList<>();
        viewPager = findViewById(R.id.vp_guide);
        View guideView;
        for (int i = 0; i < guideImages.length; i++) {
            guideView = View.inflate(this, R.layout.item_guide, null);
            ImageView imageView = guideView.findViewById(R.id.iv_guide);
            // The memory cache is skipped, so each load builds a new drawable instead of reusing
            // one from memory. The disk cache keeps only the source data.
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(this)
                    .asGif()
                    .load(guideImages[i])
                    .apply(requestOptions)
                    .listener(new RequestListener<GifDrawable>() {      //android 自带 gif播放无限循环;
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A loop count of 1 makes each GIF stop after one pass. Returning
                            // false lets Glide still put the drawable into the ImageView.
                            resource.setLoopCount(1);
                            return false;
                        }
                    }).into(imageView);

            pageViews.add(guideView);
        }
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position indexes both pageViews and guideImages, so both lists must
                // stay the same length.
                View v = pageViews.get(position);
                ImageView imageView = v.findViewById(R.id.iv_guide);
                if (imageView != null){
                    RequestOptions requestOptions = new RequestOptions()
                            .fitCenter()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA);
                    Glide.with(GuideActivity.this)
                            .asGif()
                            .load(guideImages[position])
                            .apply(requestOptions)
                            .listener(new RequestListener<GifDrawable>() {      //android 自带 gif播放无限循环;
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    resource.setLoopCount(1);
                                    return false;
                                }
                            }).into(imageView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The guide starts on the first page, whose GIF is already loading from the loop above.
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves the prebuilt views and never inflates new ones. The same View object is added again
     * each time its page comes back into range.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * The view must leave the pager here, because a View can have only one parent and
         * instantiateItem adds the same object again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));

            // Every page layout must contain view_next, or the setOnClickListener calls below fail
            // with a null reference.
            View goView = views.get(position).findViewById(R.id.view_next);

            // With three pages, positions 0 and 1 move forward one page, and position 2 leaves the
            // guide.
            if (position != views.size() - 1) {
                goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On page 0 this selects page 1; on page 1 it selects page 2.
                        int currentItem = viewPager.getCurrentItem() + 1;
                        viewPager.setCurrentItem(currentItem);
                    }
                });
            } else {
                goView.setOnClickListener(new View.OnClickListener() {
                    private Intent intent;
                    @Override
                    public void onClick(View v) {
                        // The guide is marked as shown through AppUtils before the next screen
                        // starts.
                        AppUtils.setGuideShowed(GuideActivity.this);
                        // A missing extra counts as false, so the default target is MainActivity.
                        if (getIntent().getBooleanExtra("needLogin", false)){
                            intent = new Intent(GuideActivity.this, LoginActivity.class);
                        }else {
                            intent = new Intent(GuideActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // Finishing removes the guide from the back stack, so pressing back from
                        // the next screen does not return here.
                        finish();
                    }
                });
            }
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }
}
