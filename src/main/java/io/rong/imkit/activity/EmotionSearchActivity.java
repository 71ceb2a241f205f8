/*
 * Searches sticker packages by a keyword submitted from a SearchBarView and lists the results,
 * each with its cover image, and highlights the keyword inside the name and the description;
 * tapping a result opens EmotionInfoActivity. The keyword field is set each time the soft-keyboard
 * search key is pressed and is read later by the adapter's convert when rows are bound, so
 * highlighting follows the most recently submitted keyword. The empty view's message, which also
 * highlights the keyword, is written before the request is sent and is blanked when the clear
 * button is pressed. A successful non-empty response replaces the whole result list.
 */
package io.rong.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.rong.imkit.R;
import io.rong.imkit.emoticon.task.StickerPackageApiTask;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.picture.tools.ScreenUtils;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.SearchBarListener;
import io.rong.imkit.widget.SearchBarView;
import io.rong.imkit.widget.StyledTextView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class EmotionSearchActivity extends Activity {

    RecyclerView rv_emotion_search_list;

    private EmotionSearchAdapter emotionSearchAdapter;

    private List<EmotionInfo> emotionSearchList;

    /**
     * A StyledTextView rather than a plain TextView, so that one range of the "no result" message
     * can be styled.
     */
    private StyledTextView emptyView;
    /**
     * Starts as "" so convert can call toLowerCase and length on it before any search has been
     * made.
     */
    private String keyword = "";

    private SearchBarView searchBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_search);

        // The title bar and the status bar both take the skin's title background colour.
        findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true)
                .init();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(SkinCompatResources.getColor(this, R.color.base_title_bg_color))
                .init();

        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmotionSearchActivity.this.finish();
            }
        });
        rv_emotion_search_list = findViewById(R.id.rv_emotion_search_list);
        rv_emotion_search_list.setLayoutManager(new LinearLayoutManager(this));
        emotionSearchList = new ArrayList<>();
        emotionSearchAdapter = new EmotionSearchAdapter(R.layout.item_emotion_search, emotionSearchList);
        rv_emotion_search_list.setAdapter(emotionSearchAdapter);
        rv_emotion_search_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.rc_divider_line_d3d3d3))
                .size(ScreenUtils.dip2px(this,0.5f))
                .build());
        // The text starts blank so no "no result" message appears before the first search.
        emptyView = new StyledTextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setText("");
        emptyView.setTextColor(Color.parseColor("#666666"));
        emptyView.setGravity(Gravity.CENTER);
        emotionSearchAdapter.setEmptyView(emptyView);
        searchBarView = findViewById(R.id.search_bar);
        searchBarView.setSearchBarListener(new SearchBarListener() {
            @Override
            public void onSearchStart(String text) {

            }

            @Override
            public void onClearButtonClick() {
                emotionSearchList.clear();
                emptyView.setText("");
                emotionSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSoftSearchKeyClick(String keyword) {
                // The keyword is stored before the request is sent so that convert highlights the
                // new keyword when the results are bound.
                EmotionSearchActivity.this.keyword = keyword;
                String text = String.format(getString(R.string.rce_search_no_result_previous_empty), keyword);
                // The highlight range is found with a case-insensitive indexOf inside the
                // formatted message. For example, if the keyword "cat" first appears at index 4,
                // the range is 4 to 7.
                int keywordStartIndex = text.toLowerCase().indexOf(keyword.toLowerCase());
                int keywordEndIndex = keywordStartIndex + keyword.length();
                emptyView.setTextAndStyle(text, keywordStartIndex, keywordEndIndex);
                //关闭软键盘
                Utils.closeKeyBoard(EmotionSearchActivity.this, searchBarView);
                // With an empty keyword no request is sent, although the message and the stored
                // keyword have already been updated and the keyboard closed.
                if (!TextUtils.isEmpty(keyword)) {
                    searchEmotion(keyword);
                } else {
                    ToastUtils.s(EmotionSearchActivity.this, "请输入搜索关键字！");
                }
            }
        });

        emotionSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(EmotionSearchActivity.this, EmotionInfoActivity.class);
                // Position indexes emotionSearchList, the list this adapter displays.
                intent.putExtra("emotionId", emotionSearchList.get(position).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * An inner class, so it can read the activity's current keyword and use the activity as the
     * Glide context.
     */
    class EmotionSearchAdapter extends BaseQuickAdapter<EmotionInfo, BaseViewHolder> {

        public EmotionSearchAdapter(int layoutResId, List<EmotionInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, EmotionInfo emotionInfo) {

            // For a name "Happy Cat" and the keyword "cat", the lowercase indexOf gives 6, so
            // characters 6 to 9 are styled.
            int keywordStartIndex = emotionInfo.getName().toLowerCase().indexOf(keyword.toLowerCase());
            int keywordEndIndex = keywordStartIndex + keyword.length();
            StyledTextView tv_emotion_search_name = helper.getView(R.id.tv_emotion_search_name);
            tv_emotion_search_name.setTextAndStyle(emotionInfo.getName(), keywordStartIndex, keywordEndIndex);

            // The description's range is computed on its own, so the keyword can be highlighted at
            // a different place than in the name, or in only one of the two.
            keywordStartIndex = emotionInfo.getDescription().toLowerCase().indexOf(keyword.toLowerCase());
            keywordEndIndex = keywordStartIndex + keyword.length();
            StyledTextView tv_emotion_search_desc = helper.getView(R.id.tv_emotion_search_desc);
            tv_emotion_search_desc.setTextAndStyle(emotionInfo.getDescription(), keywordStartIndex, keywordEndIndex);

            final ImageView iv_emotion_search_icon = helper.getView(R.id.iv_emotion_search_icon);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(EmotionSearchActivity.this).asBitmap();
            // With DiskCacheStrategy.NONE, no disk cache is kept, so each bind loads the cover
            // from its source again.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(emotionInfo.getCover())
                    .into(new BitmapImageViewTarget(iv_emotion_search_icon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(EmotionSearchActivity.this.getResources(), resource);
                            // The corner radius is given in pixels, not dp, so the amount of
                            // rounding varies with screen density.
                            circularBitmapDrawable.setCornerRadius(8.0f);
                            iv_emotion_search_icon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * A null or empty response returns early, leaving the previous results and the empty-view
     * message in place.
     */
    public void searchEmotion(String keyword) {
        StickerPackageApiTask.searchEmotion(this, keyword, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // The response is parsed before the list is cleared, so the old results are
                // removed only once the new list is in hand.
                List<EmotionInfo> list = JSON.parseArray(data, EmotionInfo.class);
                emotionSearchList.clear();
                emotionSearchList.addAll(list);
                emotionSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionSearchActivity.this, error);
            }
        });
    }

}
