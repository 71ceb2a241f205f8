/*
 * Lets the user search remote skins by keyword, list the results with the match highlighted and a
 * rounded preview, and apply one through a dialog. onCreate builds the list and its empty view,
 * and caches the user's current skin through fetchCurrentSkin. The action bar's search bar calls
 * searchSkins, which refills searchResults, the list SearchAdapter shows. Tapping a row opens
 * showApplyDialog, which either goes back to the built-in skin or registers, downloads if needed,
 * records and loads a remote skin, then posts SkinUseEvent. onEventMainThread restyles this
 * screen's bar when that event arrives, and the EventBus registration made in onCreate is removed
 * in onDestroy.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.lib.model.Event;

import cn.rongcloud.widget.LoadingDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.picture.tools.ScreenUtils;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.SearchBarListener;
import io.rong.imkit.widget.SearchBarView;
import io.rong.imkit.widget.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class SkinSearchActivity extends BaseActivity {
    /**
     * Shown by the adapter when there are no results. Each search sets it to a "no result" message
     * with the keyword styled, and clearing the search blanks it.
     */
    private StyledTextView emptyView;

    /**
     * The last submitted query. SearchAdapter.convert reads it to highlight matches, so it is set
     * in onSoftSearchKeyClick before searchSkins binds any rows.
     */
    private String               keyword;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<SkinInfo>       searchResults;
    private SearchAdapter        adapter;
    private RecyclerView         recyclerView;
    /**
     * The user's active skin as reported by the server, or the built-in skin. It is passed to
     * deleteUserSkin when the user goes back to the built-in skin.
     */
    SkinInfo currentSkin;
    /**
     * Builds the record for the built-in skin, with a fixed id and the local flag set. It is used
     * when the server reports no skin and after reverting to the default theme.
     */
    final SkinInfo createLocalSkin() {
        SkinInfo localSkin = new SkinInfo();
        localSkin.setName("经典蓝");
        localSkin.setLocalSkin(true);
        localSkin.setSkinId("skin_local_shouganglan");
        return localSkin;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_search);
        // Registration lets onEventMainThread receive SkinUseEvent, including events this screen
        // posts itself; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        recyclerView = findViewById(R.id.rv_skin_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Thin dividers between rows, half a dp tall.
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(io.rong.imkit.R.color.rc_divider_line_d3d3d3))
                .size(ScreenUtils.dip2px(this, .5f))
                .build());

        emptyView = new StyledTextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Starts blank so that an empty list shows nothing before the first search.
        emptyView.setText("");
        emptyView.setTextColor(Color.parseColor("#666666"));
        emptyView.setGravity(Gravity.CENTER);

        searchResults = new ArrayList<>();
        // Reuses the emotion search item layout, whose view ids convert fills in.
        adapter = new SearchAdapter(R.layout.item_emotion_search, searchResults);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into searchResults, the
                // adapter's data list.
                showApplyDialog(searchResults.get(position));
            }
        });

        // Loads currentSkin up front so it is ready if the user picks the built-in skin; the
        // callback itself does nothing.
        fetchCurrentSkin(new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String skinId, String json) {
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar){
        super.onCreateActionBar(actionBar);
        // Replaces the default bar with a custom one holding a back button and a search bar.
        View contextView = actionBar.inflateCustomView(R.layout.actionbar_skin_search);
        ImageView iv_back = contextView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Icons and colours come from SkinCompatResources so that they follow the skin active when
        // the screen opens.
        iv_back.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        SearchBarView searchBar = contextView.findViewById(R.id.search_bar);
        searchBar.setSearchBarListener(new SearchBarListener() {
            @Override
            public void onSearchStart(String query) {

            }

            @Override
            public void onSoftSearchKeyClick(String result) {
                // The keyword is stored before searching, so that rows bound later highlight the
                // right text.
                keyword = result;
                String tips = String.format(getString(R.string.rce_search_no_result_previous_empty), result);
                // The keyword is found in the message without regard to case, and start/end mark
                // the span that setTextAndStyle styles. For example, if "red" sits at index 8 of
                // the message, the range is 8 to 11.
                int start = tips.toLowerCase().indexOf(result.toLowerCase());
                int end = start + result.length();
                emptyView.setTextAndStyle(tips, start, end);

                // The keyboard is closed whether or not the query is valid.
                Utils.closeKeyBoard(SkinSearchActivity.this, searchBar);

                // An empty query only shows a toast; no request is sent and the current results
                // stay.
                if (!TextUtils.isEmpty(result)) {
                    searchSkins(result);
                } else {
                    ToastUtils.s(SkinSearchActivity.this, "请输入搜索关键字！");
                }
            }

            @Override
            public void onClearButtonClick() {
                // Clearing the search empties the shared list and blanks the empty-view message.
                searchResults.clear();
                emptyView.setText("");
                adapter.notifyDataSetChanged();
            }
        });

        // The bar background and back icon are resolved through the skin library when the bar is
        // built.
        contextView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        iv_back.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(Event.SkinUseEvent event) {
        findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        ((ImageButton) findViewById(R.id.imgbtn_nav_back)).setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        ((TextView) findViewById(R.id.tv_nav_title)).setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        // 状态栏的颜色 深色

        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color))
                .init();

    }

    private void searchSkins(String keyword) {
        // Sends the keyword to the server. An error shows a toast and leaves the list unchanged.
        SkinApi.searchSkins(this, keyword, new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils2.show(error);
            }

            @Override
            public void onSuccess(String url, String json) {
                // An empty response body is treated as no matches, so the list is emptied and the
                // empty view appears.
                if (TextUtils.isEmpty(json)) {
                    searchResults.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // The response is parsed before the list is cleared, so a parse exception
                    // leaves the previous results in place.
                    List<SkinInfo> resultList = JSON.parseArray(json, SkinInfo.class);
                    searchResults.clear();
                    searchResults.addAll(resultList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void fetchCurrentSkin(MineOkGoStringCallBack callback) {
        // Sets currentSkin from the server reply and then calls callback.onSuccess with empty
        // strings. Only the success path is forwarded to callback.
        SkinApi.fetchCurrentUserSkins(this, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String skinId, String json) {
                // An empty reply means the user has no remote skin, so the built-in skin is used.
                if (TextUtils.isEmpty(json)) {
                    currentSkin = createLocalSkin();
                    callback.onSuccess("","");
                } else {
                    currentSkin = JSON.parseObject(json, SkinInfo.class);
                    callback.onSuccess("","");
                }
            }
        });
    }

    private void showApplyDialog(SkinInfo info) {
        // A one-element array lets the nested callbacks change the flag. While it is true, both
        // "use" and "cancel" only show a wait message.
        final boolean[] downloading = {false};
        final SkinInfoDialog dialog = new SkinInfoDialog(this, info);
        dialog.setListener(new SkinInfoDialog.OnSkinDialogListener() {
            @Override
            public void onUseSkin() {
                // Going back to the built-in skin removes the server record of currentSkin. It
                // then restores the default theme, marks every stored skin as not in use, posts
                // the event and resets currentSkin.
                if (info.isLocalSkin()) {
                    SkinApi.deleteUserSkin(SkinSearchActivity.this, currentSkin, new MineOkGoStringCallBack() {

                        @Override
                        public void onError(String error) {
                            super.onError(error);
                            ToastUtils2.show(error);
                        }

                        @Override
                        public void onSuccess(String url, String json) {
                            skin.support.SkinCompatManager.getInstance().restoreDefaultTheme();

                            List<SkinInfo> skins = SkinDao.querySkins(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                    RongIM.getInstance().getCurrentUserId());
                            // Each stored row for this user is rewritten with its using flag off,
                            // so no skin stays marked active.
                            for (int i = 0; i < skins.size(); i++) {
                                skins.get(i).setUsing(false);
                                SkinDao.updateSkin(SkinDatabaseHelper.getInstance()
                                                .getWritableDatabase(),
                                        RongIM.getInstance().getCurrentUserId(),
                                        skins.get(i));
                            }
                            // Posting the event carries the chosen skin id, and this screen and
                            // other listeners restyle in response.
                            EventBus.getDefault().post(new Event.SkinUseEvent(info.getSkinId()));
                            currentSkin = createLocalSkin();

                            info.setUsing(true);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Blocks a second use request while a download is already running.
                    if (downloading[0]) {
                        ToastUtils2.show("皮肤正在下载，请稍后...");
                    } else {
                        // The skin is first registered with the server for this user. Only on
                        // success is it marked in use, and currentSkin is refetched so it matches
                        // the server.
                        SkinApi.addUserSkin(SkinSearchActivity.this, info, new MineOkGoStringCallBack() {
                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastUtils2.show(error);
                            }

                            @Override
                            public void onSuccess(String skinId, String json) {
                                info.setUsing(true);

                                fetchCurrentSkin(new MineOkGoStringCallBack() {
                                    @Override
                                    public void onSuccess(String skinId, String json) {
                                    }
                                });


                                // If the file is not on disk yet, it is downloaded with progress
                                // shown. Otherwise it is applied straight from disk.
                                if (!SkinFileUtils.isSkinDownloaded(info.getDownloadPath())) {
                                    // The flag is set before the request, so taps made during the
                                    // download only show a toast.
                                    downloading[0] = true;

                                    // Built with the label at 0 percent and made non-cancellable;
                                    // onProgress updates the label.
                                    final LoadingDialog loadingDialog = LoadingDialog.create(SkinSearchActivity.this)
                                            .setCancellable(false)
                                            .setDetailLabel(String.format(getString(R.string.rce_updating_txt), 0)
                                                    + getString(R.string.rce_updating_rate));
                                    dialog.setProgressVisibility(View.VISIBLE);

                                    SkinApi.downloadSkin(SkinSearchActivity.this, info, new MineOkGoStringCallBack() {

                                        @Override
                                        public void onError(String error) {
                                            // Clearing the flag on error lets the user retry or
                                            // close the dialog.
                                            downloading[0] = false;

                                            super.onError(error);
                                            ToastUtils2.show(error);

                                            dialog.setProgressVisibility(View.INVISIBLE);
                                            loadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onProgress(float progress) {
                                            super.onProgress(progress);
                                            dialog.setProgressVisibility(View.VISIBLE);
                                            // Progress arrives as a fraction and is shown as a
                                            // whole percent, for example 0.375 becomes 37.
                                            dialog.setProgress((int)(progress * 100));

                                            loadingDialog.updateDetailLabel(String.format(getString(R.string.rce_updating_txt), (int)(progress * 100))
                                                    + getString(R.string.rce_updating_rate));
                                        }

                                        @Override
                                        public void onSuccess(String url, String json) {
                                            downloading[0] = false;

                                            // The file name is the skin name plus ".skin". The
                                            // strategy Integer.MAX_VALUE equals
                                            // UserSkinPathProvider.MAX_TYPE, so the skin library
                                            // resolves the file inside the current user's skin
                                            // directory.
                                            skin.support.SkinCompatManager.getInstance().loadSkin(info.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                                @Override
                                                public void onStart() {
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    // The event is posted only when loading succeeds; a
                                                    // failed load is silent here.
                                                    EventBus.getDefault().post(new Event.SkinUseEvent(info.getSkinId()));
                                                }

                                                @Override
                                                public void onFailed(String msg) {
                                                }
                                            }, Integer.MAX_VALUE);

                                            dialog.setProgressVisibility(View.INVISIBLE);

                                            // The stored flags are reset before info, which is
                                            // already marked in use, is saved, so exactly this
                                            // skin is left active among the rows written.
                                            List<SkinInfo> skins = SkinDao.querySkins(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                    RongIM.getInstance().getCurrentUserId());
                                            for (int i = 0; i < skins.size(); i++) {
                                                skins.get(i).setUsing(false);
                                                SkinDao.updateSkin(SkinDatabaseHelper.getInstance()
                                                                .getWritableDatabase(),
                                                        RongIM.getInstance().getCurrentUserId(),
                                                        skins.get(i));
                                            }

                                            // containsSkin chooses between update and insert, so
                                            // each skin id keeps a single row per user.
                                            if (SkinDao.containsSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                    RongIM.getInstance().getCurrentUserId(),
                                                    info.getSkinId()))
                                                SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                        RongIM.getInstance().getCurrentUserId(),
                                                        info);
                                            else
                                                SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                        RongIM.getInstance().getCurrentUserId(),
                                                        info);

                                            loadingDialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // A skin that is already on disk gets the same database
                                    // bookkeeping, but this runs before the skin is loaded.
                                    List<SkinInfo> skins = SkinDao.querySkins(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                            RongIM.getInstance().getCurrentUserId());
                                    for (int i = 0; i < skins.size(); i++) {
                                        skins.get(i).setUsing(false);
                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance()
                                                        .getWritableDatabase(),
                                                RongIM.getInstance().getCurrentUserId(),
                                                skins.get(i));
                                    }
                                    info.setUsing(true);

                                    if (SkinDao.containsSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                            RongIM.getInstance().getCurrentUserId(),
                                            info.getSkinId()))
                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                RongIM.getInstance().getCurrentUserId(),
                                                info);
                                    else
                                        SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                RongIM.getInstance().getCurrentUserId(),
                                                info);

                                    skin.support.SkinCompatManager.getInstance().loadSkin(info.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                        @Override
                                        public void onStart() {
                                            Log.e("onStart", "onStart");
                                        }

                                        @Override
                                        public void onSuccess() {
                                            EventBus.getDefault().post(new Event.SkinUseEvent(info.getSkinId()));
                                            Log.e("onSuccess", "onSuccess");
                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                            Log.e("onFailed", msg);
                                        }
                                    }, Integer.MAX_VALUE);
                                    // The dialog closes right away, without waiting for the load
                                    // result.
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }


            @Override
            public void onCancel() {
                // Cancel is refused while downloading, so the dialog and its progress stay visible
                // until the download ends.
                if (downloading[0]) {
                    ToastUtils2.show("皮肤正在下载，请稍后...");
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds each SkinInfo into a search row, showing its name with the keyword highlighted and a
     * rounded preview image.
     */
    class SearchAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<SkinInfo, com.chad.library.adapter.base.BaseViewHolder> {

        public SearchAdapter(int layoutResId, List<SkinInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final com.chad.library.adapter.base.BaseViewHolder helper, SkinInfo skin) {
            // The description line of the reused layout is hidden for skins.
            helper.setGone(R.id.tv_emotion_search_desc, false);

            // The highlight range is found without regard to case. For example, the name "Ocean
            // Blue" with keyword "blue" gives start 6 and end 10.
            int start = skin.getName().toLowerCase().indexOf(keyword.toLowerCase());
            int end = start + keyword.length();
            ((StyledTextView) helper.getView(io.rong.imkit.R.id.tv_emotion_search_name)).setTextAndStyle(skin.getName(), start, end);

            final ImageView iv_icon = (ImageView) helper.getView(R.id.iv_emotion_search_icon);
            // The preview is loaded as a bitmap without disk caching. The target is overridden so
            // that the bitmap is wrapped in a drawable with rounded corners of radius 8 pixels.
            Glide.with(SkinSearchActivity.this)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(skin.getShowImgPath())
                    .into(new BitmapImageViewTarget(iv_icon) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable roundedDrawable =
                                    RoundedBitmapDrawableFactory.create(SkinSearchActivity.this.getResources(), resource);
                            roundedDrawable.setCornerRadius(8f);
                            iv_icon.setImageDrawable(roundedDrawable);
                        }
                    });
        }
    }
}
