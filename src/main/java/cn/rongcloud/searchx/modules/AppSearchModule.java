/*
 * Supplies app search results to the search screen and handles clicks on them. search() sends the
 * keyword to the public-service lookup and passes the list back to searchManager on the UI thread,
 * always as one batch. The inherited paging fields are only cleared by resetOffset, never moved
 * forward. Each row goes through AppItemViewHolder, which highlights the matched part of the name.
 * A click is routed by the item's home page URL to one of several screens: a fixed intent action,
 * a conversation, a mini program, or the in-app web page.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.util.Utils;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.UiResultCallback;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.SearchAppInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;
import com.mivinia.uniappplugin.UniappStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSearchModule extends SimpleSearchModule<SearchAppInfo> {

  @Override
  public String getCategoryName(Context context) {
    return context.getString(R.string.rce_search_app_category);
  }

  @Override
  public String getHint(Context context) {
    return context.getString(R.string.rce_search_category_app);
  }

  @Override
  public int getPageOffset() {
    // Stays at the value resetOffset sets, because changeOffset never moves it.
    return pageOffset;
  }

  @Override
  public String getSearchWord() {
    return searchKeyWord;
  }

  @Override
  public int getItemCount(List pagedData) {
    return pagedData == null ? 0 : pagedData.size();
  }

  @Override
  public int getTotalSearchResultCount(List result) {
    // Counts the whole result list with no null guard, unlike getItemCount, so callers must pass a
    // list.
    return result.size();
  }

  @Override
  public void resetOffset() {
    // Puts the paging state back on the first page with no results counted, ready for a new
    // keyword.
    pageOffset = 0;
    currentPage = 1;
    totalSearchResultCount = 0;
  }

  @Override
  public void search(final String keyword) {
    // An empty keyword sends no request, so searchManager gets no completion for it.
    if(TextUtils.isEmpty(keyword)){
      return;
    }
    PublicServiceManager.getInstance().searchAsync(keyword,new UiResultCallback<List<SearchAppInfo>>(){
      @Override
      public void onSuccessOnUiThread(List<SearchAppInfo> result) {
        // Hands back the keyword this request was sent with, together with its results, on the UI
        // thread.
        searchManager.onModuleSearchComplete(AppSearchModule.this, keyword, result);
      }
    });
  }

  /**
   * Left empty because search() brings back every match in one call, so there is no next page to
   * step to.
   */
  @Override
  public void changeOffset() {

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int itemViewType, List data) {
    // Each view type gets the same holder, so the cast in onBindViewHolder always holds.
    return new AppItemViewHolder(itemView,false);
  }

  @Override
  public int getItemViewType(SearchAppInfo appInfo, int position) {
    return R.layout.rce_searchx_fragment_app_result_item;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchAppInfo data, boolean isMore) {
    AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
    appItemViewHolder.update(data);
  }

  @Override
  public void onItemClick(Context context, BackStackManager backStackManager, SearchAppInfo resultItem) {
    // With no home page URL, the item is opened through its target id.
    if (TextUtils.isEmpty(resultItem.getHomePageUrl())) {
      // This one target id opens a screen through an implicit intent action instead of a
      // conversation.
      if (!TextUtils.isEmpty(resultItem.getTargetId())
          && "gwCO6FQPRkovtkV4Mkb4Js".equals(resultItem.getTargetId())) {
        Intent intent = new Intent();
        intent.setAction("com.mivinia.shougangtong.open.xxzx.list");
        context.startActivity(intent);
      } else {
        // Any other id opens a public-service conversation, with an empty title.
        RongIM.getInstance()
            .startConversation(context, Conversation.ConversationType.APP_PUBLIC_SERVICE,
                resultItem.getTargetId(), "");
      }
    } else {
      final String homePageUrl = resultItem.getHomePageUrl();
      final Uri entryUri = Uri.parse(homePageUrl);
      // An entry URL carrying appName and appId opens a uni-app mini program
      if (entryUri.getQueryParameterNames().contains("appName") && entryUri.getQueryParameterNames()
          .contains("appId")) {
        try {
          // Refreshes the token first, so the usertoken read from SessionStore in onSuccess is
          // current; the mini program only launches on success.
          LoginManager.getInstance().refreshTokenIfExpired(context, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
              try {
                final String userToken = SessionStore.getInstance().getUserToken();
                JSONObject data = new JSONObject();
                data.put("usertoken",userToken);
                final String appId = entryUri.getQueryParameter("appId");
                final String appName = entryUri.getQueryParameter("appName");
                // The package path is looked up by appName, while the appId from the same URL is
                // passed separately to the launcher.
                String wgtFilePath = UniappStore.getInstance().getWgtPath(context,appName);
                MiniProgramUtils.launchUniApp(context, wgtFilePath, appId, resultItem.getName(),data,false);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
              // On failure the error is only logged, and nothing opens.
              Log.e(AppSearchModule.class.getSimpleName(), errorCode.toString());
            }
          });
        } catch (Exception e) {

        }
      } else if ("zhaoshangyunying".equals(entryUri.getLastPathSegment())) {
        Intent intent = new Intent();
        intent.setAction("com.mivinia.shougangtong.flutter.zhaoshangyunying");
        context.startActivity(intent);
      } else {
        Intent intent = new Intent();
        // The action is built from this app's package name, and setPackage limits the intent to
        // this app.
        intent.setAction(context.getPackageName() + ".kit.ui.oa.RceWebViewActivity");
        // The target URL is run through handleJumpUrl together with the target id, so the raw home
        // page URL is not passed on.
        intent.putExtra(Const.URL, Utils.handleJumpUrl(context, homePageUrl, resultItem.getTargetId()));
        intent.putExtra("showOperateBtn", true);
        intent.putExtra("oaTitle", resultItem.getName());
        intent.putExtra("publicServiceName", resultItem.getName());
        intent.putExtra("oaImageUrl", resultItem.getPortraitUrl());
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
      }
    }
  }

  @Override
  public int getPriority() {
    return 601;
  }

  private class AppItemViewHolder extends BaseResultItemViewHolder<SearchAppInfo>{

    AppItemViewHolder(View itemView, boolean itemClickable) {
      super(itemView, itemClickable);
    }

    @Override
    public void update(SearchAppInfo data) {
      // A match start of -1 means the name did not match, so the title is shown plain.
      if(data.getNameMatchStart() == -1){
        title.setText(data.getName());
      } else {
        // Colors the matched range of the name with the default highlight color.
        title.setTextAndStyle(data.getName(),data.getNameMatchStart(),data.getNameMatchEnd());
      }
      // The portrait URL is parsed and turned back into a string before it is given to the avatar
      // view.
      String url = Uri.parse(data.getPortraitUrl()).toString();
      portrait.setAvatar(url);
    }
  }
}
