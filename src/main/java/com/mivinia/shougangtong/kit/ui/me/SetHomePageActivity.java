/*
 * Lets the user choose which of five fixed pages the app opens on and saves that choice to the
 * server. onCreate builds the page list, checks the entry whose id matches the home page id stored
 * in the session, and binds the list to a RecyclerView. Tapping a row moves the single selection
 * and enables saving only when the tapped id differs from the stored one. The save button posts
 * the chosen id. On success the id is stored in the session, an event announces the new page and
 * the screen closes; on error a toast shows the message.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.AppSession;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.HomePageSetInfo;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;

import skin.support.content.res.SkinCompatResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home page setting page.
 */
public class SetHomePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView saveButton;
    private RecyclerView recyclerView;
    private HomePageSetAdapter adapter;

    /**
     * Stays null until a row is tapped; the item click listener is the only place that assigns it,
     * and onClick reads its id.
     */
    private HomePageSetInfo selectedInfo = null;
    /**
     * Stored home page id read once at start. Each tap is compared with it, so selecting the page
     * that is already set turns saving back off.
     */
    private String currentPageId = "";
    private ArrayList<HomePageSetInfo> pageInfos = new ArrayList<>();

    /**
     * Binds one row per page: the name text, plus the page's isSelected flag passed to setGone on
     * the checkbox view so the checkmark follows the flag.
     */
    class HomePageSetAdapter extends BaseQuickAdapter<HomePageSetInfo, BaseViewHolder> {
        public HomePageSetAdapter(int layoutResId, @Nullable List<HomePageSetInfo> pageInfos) {
            super(layoutResId, pageInfos);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomePageSetInfo item) {
            helper.setText(R.id.tv_home_name, item.getName());
            helper.setGone(R.id.img_home_checkbox, item.isSelected());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_home_page);
        setSaveEnabled(false);
        recyclerView = findViewById(R.id.rv_set_home_page);
        //初始化数据
        currentPageId = AppSession.getInstance().getHomePageId();
        pageInfos.add(new HomePageSetInfo("chat","消息",false));
        pageInfos.add(new HomePageSetInfo("contacts","通讯录",false));
        pageInfos.add(new HomePageSetInfo("workbench","工作",false));
        pageInfos.add(new HomePageSetInfo("news","新闻",false));
        pageInfos.add(new HomePageSetInfo("user","我的",false));
        // Stops at the first id match, so at most one row starts checked. For example, a stored id
        // of "news" checks index 3; an id matching no entry leaves every row unchecked.
        for (int i = 0;i<pageInfos.size();i++){
            if (pageInfos.get(i).getId().equals(currentPageId)){
                pageInfos.get(i).setSelected(true);
                break;
            }
        }
        adapter = new HomePageSetAdapter(R.layout.item_home_page_set, pageInfos);;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag before setting the tapped one keeps exactly one row
                // selected. If the stored id is "chat", tapping "contacts" enables save and
                // tapping "chat" again disables it.
                for (HomePageSetInfo info : pageInfos) {
                    info.setSelected(false);
                }
                selectedInfo = pageInfos.get(position);
                pageInfos.get(position).setSelected(true);
                if (currentPageId.equals(selectedInfo.getId())){
                    setSaveEnabled(false);
                }else {
                    setSaveEnabled(true);
                }
                // Refreshes the whole list because both the previously checked row and the new one
                // must be redrawn.
                SetHomePageActivity.this.adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Inflates the custom action bar: the back button finishes the screen, the title is set, and
     * the save text is routed to this activity's onClick. Skin colors are then applied to the bar
     * background, the back icon and both texts.
     */
    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View actionbarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton leftBtn = actionbarView.findViewById(R.id.imgbtn_custom_nav_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetHomePageActivity.this.finish();
            }
        });
        TextView titleTxt = actionbarView.findViewById(R.id.tv_custom_nav_title);
        titleTxt.setText(R.string.rce_setting_home_page);
        saveButton = actionbarView.findViewById(R.id.tv_custom_nav_option);
        saveButton.setText(R.string.rce_save);
        saveButton.setOnClickListener(this);

        ImageButton back = actionbarView.findViewById(R.id.imgbtn_custom_nav_back);
        actionbarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar)
                .setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        // 第一个参数是上下文，第二个是 drawable 的资源 ID
        back.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTxt.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Toggles clickability and switches the text between the title color and the disabled color.
     * It needs saveButton, which is assigned in onCreateActionBar.
     */
    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            saveButton.setClickable(true);
            saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        } else {
            saveButton.setClickable(false);
            saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_disable_text_color));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_custom_nav_option) {
            OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
            requestOption.context = this;
            HashMap map = new HashMap();
            // A final copy is captured by the callback, so the page stored on success is the one
            // that was sent, even if the user taps another row while the request runs.
            final HomePageSetInfo savedInfo = selectedInfo;
            // The request has a single parameter, startPage, holding the page id, for example
            // "workbench".
            map.put("startPage",savedInfo.getId());
            requestOption.params = map;
            requestOption.url= "https://app.example/api/openapi/startpage/saveconf";
            //接口返回数据
            requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
                @Override
                public void onSuccess(String response, String tag) {
                    // The session is updated only after the server accepts the change, so a failed
                    // request leaves the old home page in place locally.
                    AppSession.getInstance().setHomePageId(savedInfo.getId());
                    EventBus.getDefault().post(new Event.HomePageSetEvent(savedInfo));
                    SetHomePageActivity.this.finish();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    ToastUtils2.show("设置失败:"+error);
                }
            };
            OkGoUtils.post(requestOption);

        }
    }
}
