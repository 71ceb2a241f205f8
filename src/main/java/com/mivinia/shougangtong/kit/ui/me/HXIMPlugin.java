/*
 * Cordova plugin that lets web pages inside the app call native features by action name: log in
 * and get the user token, read skin-aware theme colors and images, show or hide the bottom tab,
 * open a page in the in-app web view, and share a link message to contacts through the forward
 * screen. `execute` picks one branch by comparing the action string and reads that branch's
 * arguments from the JSON array. It answers through the callback context, except where a branch
 * returns early. It returns false only for an empty action or an empty name string in the theme
 * branches.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.tools.BaseWebViewActivity;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class HXIMPlugin extends CordovaPlugin {
    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Log.e("bottomtab","action: " + action + "  args:  " + args.toString());
        // The application context is used for the resource lookups in the theme branches; activity
        // starts use the Cordova activity instead.
        Context applicationContext = this.cordova.getActivity().getApplicationContext();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        /**
         * 登录并返回用户token
         */
        if ("openIM".equals(action)) {

            // Login runs asynchronously, so the reply is sent later from the callback rather than
            // before `execute` returns.
            LoginManager.getInstance().login(this.cordova.getActivity(), new HttpClientHelper.ResultCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo result) {
                    // On success the token comes from the session store, not from the LoginInfo
                    // result, so login must have stored it there first.
                    String userToken = SessionStore.getInstance().getUserToken();
                    callbackContext.success(userToken);
                }

                @Override
                public void onFail(RceErrorCode errorCode, LoginInfo exception) {
                    callbackContext.error(errorCode.toString());
                }
            });

        }

        /**
         * 获取主题颜色
         */
        else if ("getThemeColor".equals(action)) {

            JSONObject result = new JSONObject();
            // With no argument the call returns true without calling success or error, so the
            // JavaScript side gets no reply.
            if (args == null || args.length() < 1) {

                return true;
            }
            String colorName = args.get(0).toString();
            if (TextUtils.isEmpty(colorName)) {
                return false;
            }
            // The argument is a comma-separated list of color resource names, for example "a,b",
            // which yields one JSON entry per name keyed by that name.
            String[] colorNames = colorName.split(",");
            for (int i = 0; i < colorNames.length; i++) {
                String name = colorNames[i];
                // getIdentifier resolves the name to a resource id in this app's package, and the
                // skin library then returns the active skin's value for that id.
                int id = applicationContext.getResources().getIdentifier(name, "color", applicationContext.getPackageName());
                int color = SkinCompatResources.getColor(applicationContext, id);
                // The int is ARGB, and %08x keeps all eight hex digits including alpha. For
                // example, opaque red 0xFFFF0000 becomes "#ffff0000" and 0x00112233 keeps its
                // leading zeros as "#00112233".
                String rawColor = String.format("%08x", color);
                result.put(name, "#" + rawColor);
            }
            callbackContext.success(result);
        }
        /**
         * 获取主题图片
         */
        else if ("getThemeImage".equals(action)) {

            JSONObject result = new JSONObject();
            if (args == null || args.length() < 1) {

                return true;
            }
            String imageName = args.get(0).toString();
            if (TextUtils.isEmpty(imageName)) {
                return false;
            }
            // Same comma-separated name list as the color branch, but each value is a Base64 PNG
            // string instead of a color.
            String[] imageNames = imageName.split(",");
            for (int i = 0; i < imageNames.length; i++) {
                String name = imageNames[i];
                int id = applicationContext.getResources().getIdentifier(name, "drawable", applicationContext.getPackageName());
                Drawable drawable = SkinCompatResources.getDrawable(applicationContext, id);
                // A name whose drawable comes back null is left out of the result instead of being
                // sent as an empty string.
                if (drawable != null) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    String base64Bitmap = bitmapToBase64(bitmap);
                    result.put(name, base64Bitmap);
                }
            }
            callbackContext.success(result);
        }
        /**
         * 控制APP是否显示bottom tab
         */
        else if ("showBottomTab".equals(action)) {
            if (args == null || args.length() < 0) {

                return true;
            }
            try {
                String isShow = args.get(0).toString();
                // "1" posts show (1) and any other non-empty value posts hide (0). An empty value
                // posts nothing but still reports success.
                if (!TextUtils.isEmpty(isShow)) {
                    EventBus.getDefault().post(new Event.ShowBottomTabEvent("1".equals(isShow) ? 1 : 0));
                }
                callbackContext.success();
            } catch (JSONException e) {
                e.printStackTrace();
                // An empty argument array makes args.get(0) throw JSONException, which is reported
                // here as an error.
                callbackContext.error(e.toString());
            }
        }
        /**
         * 在应用内打开网页
         */
        else if ("openUrl".equals(action)) {
            Intent intent = new Intent(applicationContext, BaseWebViewActivity.class);
            // The "url" and "fileName" keys are required: getString throws JSONException, which
            // leaves `execute` because this branch has no catch. fileName becomes the web view's
            // title.
            JSONObject jsonObject = args.getJSONObject(0);
            String url = jsonObject.getString("url");
            String fileName = jsonObject.getString("fileName");
            intent.putExtra("url", url);
            intent.putExtra("title", fileName);
            this.cordova.getActivity().startActivity(intent);

        }
        /**
         * 打开分享给联系人窗口
         */
        else if ("shareToContacts".equals(action)) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String title = jsonObject.getString("title");
                String subTitle = jsonObject.getString("subTitle");
                String contentUrl = jsonObject.getString("contentUrl");
                String imageUrl = jsonObject.getString("imageUrl");
                // An empty imageUrl is replaced by a fixed default icon address so the link
                // message always carries an image.
                CustomLinkMessage linkMsg = CustomLinkMessage.obtain(title, subTitle, contentUrl, TextUtils.isEmpty(imageUrl) ? "https://app.example/version_introduction/linkicon.png" : imageUrl);
                // The message has no target id and only the PRIVATE type; ForwardActivity receives
                // it as an extra and the user picks the recipients there.
                Message shareMessage = Message.obtain(null, Conversation.ConversationType.PRIVATE, linkMsg);
                Intent intent = new Intent(this.cordova.getActivity(), ForwardActivity.class);
                intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                intent.putExtra(ForwardConstants.EXTRA_MESSAGE, shareMessage);
                this.cordova.getActivity().startActivity(intent);
                callbackContext.success();

            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }

        }
        /**
         * 打开分享资讯给联系人窗口
         */
        else if ("shareNewsToContacts".equals(action)) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String title = jsonObject.getString("title");
                String subTitle = jsonObject.getString("subTitle");
                String contentUrl = jsonObject.getString("contentUrl");
                String imageUrl = jsonObject.getString("imageUrl");
                String shareparams = jsonObject.getString("shareparams");
                String url = contentUrl;
                // Appends the session code only if the URL has none yet. For example, "page?id=5"
                // becomes "page?id=5&code=C", "page" becomes "page?code=C", and "page?code=X" is
                // left as it is.
                url = !url.contains("&code") && !url.contains("?code")
                        ? url + (url.contains("?") ? "&" : "?") + "code=" + AppSession.getInstance().getCode() : url;
                CustomNewsLinkMessage linkMsg = CustomNewsLinkMessage.obtain(title, subTitle, url, imageUrl, shareparams);
                Message shareMessage = Message.obtain(null, Conversation.ConversationType.PRIVATE, linkMsg);
                Intent intent = new Intent(this.cordova.getActivity(), ForwardActivity.class);
                intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                intent.putExtra(ForwardConstants.EXTRA_MESSAGE, shareMessage);
                this.cordova.getActivity().startActivity(intent);
                callbackContext.success();

            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }

        }


        // Reached by every branch that did not return early, and also by any action name that
        // matches no branch.
        return true;
    }


    public String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap yields an empty string, so the caller still puts a key for that name.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
        // breaks into long output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }


}
