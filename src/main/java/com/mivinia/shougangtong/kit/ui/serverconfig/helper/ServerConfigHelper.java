/*
 * Keeps a list of server entries as one JSON string in the private preferences file RceSp under
 * the key serverConfig, and fetches a configuration document from a chosen server. Each list
 * operation reads the whole list through getServerConfigs, changes it in memory, then writes it
 * all back through saveServerConfigs. The check flag marks a selected entry, set by checkAddress
 * and cleared by clearChecked. fetchServerConfigs returns before its request finishes and reports
 * through ResultCallback.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.utils.TrustAllSslHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServerConfigHelper {
    public static final String SERVER_CONFIG_KEY = "serverConfig";


    /**
     * onSuccess runs on the main thread with a body already read into memory; onError can run on
     * the main thread or on an OkHttp worker thread, depending on where the failure happened.
     */
    public interface ResultCallback{
        void onSuccess(Response response) throws IOException;
        void onError(Exception e);
    }

    /**
     * A new client is built per call with three-second connect, read and write timeouts. The path
     * /configuration/all is appended to address as given, so a base ending in a slash produces a
     * double slash.
     */
    public static void fetchServerConfigs(String address, final ResultCallback resultCallback){

        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(3L, TimeUnit.SECONDS).
                readTimeout(3L, TimeUnit.SECONDS).
                writeTimeout(3L, TimeUnit.SECONDS).
                sslSocketFactory(TrustAllSslHelper.createTrustAllSslContext().getSocketFactory(), TrustAllSslHelper.defaultTrustManager()). //允许自签名HTTPS
                hostnameVerifier(TrustAllSslHelper.allowAllHostnames). //允许自签名HTTPS
                build();

        String completeURL = address + "/configuration/all";

        Request request = new Request.Builder().
                url(completeURL).
                get().
                build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() { // Called when the HTTP response was successfully returned by the remote server.
            // The callback may proceed to read the response body with {@link Response#body}.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 如果想要成功地响应中更新view的话，则需要post到主线程中进行
                // OkHttp在执行请求的时候默认会开启子线程，所以在非UI线程中做更新View的操作
                final Response bufferedResponse;
                try {
                    // peekBody with Long.MAX_VALUE copies the whole body into memory, so the
                    // response can be closed in the finally block before the main thread reads the
                    // copy.
                    bufferedResponse = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
                } catch (IOException e) {
                    if(resultCallback != null){
                        resultCallback.onError(e);
                    }
                    return;
                } finally {
                    response.close();
                }
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(resultCallback != null){
                            try {
                                resultCallback.onSuccess(bufferedResponse);
                            } catch (IOException e) {
                                // An IOException thrown by onSuccess is routed to onError on the
                                // main thread, so one response can reach both methods.
                                resultCallback.onError(e);
                            }
                        }
                    }
                });
            }
            // Called when the request could not be executed due to cancellation, a connectivity problem or timeout.
            // Because networks can fail during an exchange, it is possible that the remote server accepted the
            // request before the failure.
            @Override
            public void onFailure(Call call, IOException e) {
                // Network, timeout and cancel failures reach onError here on OkHttp's thread,
                // without a post to the main handler.
                if(resultCallback != null){
                    resultCallback.onError(e);
                }
            }
        });
     }

    /**
     * Rejects null, and any address already stored even in another letter case, with a toast and
     * false. Otherwise it appends the entry and sorts by addressAddTemp, largest first: stored 300
     * and 100 plus a new 200 give 300, 200, 100. With nothing stored, it saves a one-entry list.
     */
    public static boolean addServerConfig(Context context, ServerConfigBean serverConfigBean){
        if(serverConfigBean == null){
            return false;
        }

        List<ServerConfigBean> list = getServerConfigs(context);
        if(list != null){
            Gson gson = new Gson();
            for (int i = 0; i < list.size(); i++) {
                ServerConfigBean serverConfigBean2 = list.get(i);
                if(serverConfigBean2.getAddress().toLowerCase().equals(serverConfigBean.getAddress().toLowerCase())){
                    boolean isCheck = serverConfigBean2.isCheck();
                    //地址已存在
                    Toast.makeText(context, context.getString(R.string.server_add_url_already_exists), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // A second read gives a fresh list, and the new entry is saved only through this copy.
            List<ServerConfigBean> list2 = getServerConfigs(context);
            if(list2 != null){
                list2.add(serverConfigBean);

                //排序
                Collections.sort(list2, new Comparator<ServerConfigBean>() {
                    @Override
                    public int compare(ServerConfigBean o1, ServerConfigBean o2) {
                        if(o1.getAddressAddTemp() > o2.getAddressAddTemp()){
                            return -1;
                        }
                        if(o1.getAddressAddTemp() < o2.getAddressAddTemp()){
                            return 1;
                        }
                        return 0;
                    }
                });
            }

            saveServerConfigs(context, list2);
        } else {
            List<ServerConfigBean> newList = new ArrayList<>();
            newList.add(serverConfigBean);
            saveServerConfigs(context, newList);
        }
        return true;
    }

    /**
     * Removes an address but refuses when one entry or fewer is stored.
     */
    public static boolean removeAddressConfig(Context context, String address){
        return removeAddressConfigAllowingLast(context, address, false);
    }

    /**
     * @param allowRemoveLast 是否允许删除最后一个地址
     */
    public static boolean removeAddressConfigAllowingLast(Context context, String address, boolean allowRemoveLast){
        if(context == null){
            LogHelper.logInfo("ServerConfigHelper-removeAddressConfig", "context is null");

            return false;
        }

        List<ServerConfigBean> list = getServerConfigs(context);
        if(list != null){
            // The guard counts entries without looking at address, so with zero or one stored
            // entry nothing is removed, even when address matches nothing.
            if(list.size() <= 1 && !allowRemoveLast){
                Toast.makeText(context, context.getString(R.string.server_del_last_no_delete), Toast.LENGTH_SHORT).show();
                return false;
            }
            Gson gson = new Gson();
            for (Iterator<ServerConfigBean> iterator = list.iterator(); iterator.hasNext();){
                ServerConfigBean configBean = iterator.next();
                // Matching is exact and case-sensitive, unlike the duplicate check in
                // addServerConfig, and every matching entry is removed; the list is saved and true
                // returned even when none matched.
                if(configBean.getAddress().equals(address)){
                    iterator.remove();
                }
            }

            //保存
            saveServerConfigs(context, list);
            return true;
        }
        return false;
    }

    /**
     * Sets the check flag on each entry whose address equals address and clears it on all others,
     * so an unknown address leaves every entry unchecked. Returns the list, or null when nothing
     * is stored; an empty list is returned without a save.
     */
    public static List<ServerConfigBean> checkAddress(Context context, String address){
        List<ServerConfigBean> list = getServerConfigs(context);
        if(list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                ServerConfigBean serverConfigBean = list.get(i);
                if(serverConfigBean.getAddress().equals(address)){
                    serverConfigBean.setCheck(true);
                } else{
                    serverConfigBean.setCheck(false);
                }
            }
            //保存
            saveServerConfigs(context, list);
        }
        return list;
    }

    /**
     * Returns the flag of the first entry with an exactly equal address, and false for a null or
     * empty address, an unknown one, or no stored list.
     */
    public static boolean isAddressChecked(Context context, String address){
        if(address == null || address.isEmpty()){
            return false;
        }
        List<ServerConfigBean> list = getServerConfigs(context);
        if(list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                ServerConfigBean serverConfigBean = list.get(i);
                if(serverConfigBean.getAddress().equals(address)){
                    return serverConfigBean.isCheck();
                }
            }
        }
        return false;
    }

    public static void clearChecked(Context context){
        List<ServerConfigBean> list = getServerConfigs(context);
        if(list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                ServerConfigBean serverConfigBean = list.get(i);
                if(serverConfigBean.isCheck()){
                    serverConfigBean.setCheck(false);
                }
            }
            //保存
            saveServerConfigs(context, list);
        }
    }

    /**
     * Returns null when the key is absent, holds an empty string, or holds text Gson cannot parse,
     * since the exception is swallowed. Each call parses a new list, so a caller's edits are lost
     * unless saved.
     */
    public static List<ServerConfigBean> getServerConfigs(Context context){
        SharedPreferences spRce = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        String json = spRce.getString(SERVER_CONFIG_KEY, "");
        if(!json.isEmpty()){
            Gson gson = new Gson();
            Type type = new TypeToken<List<ServerConfigBean>>(){}.getType();
            try {
                List<ServerConfigBean> list = gson.fromJson(json, type);
                if(list != null){
                    if(list.size() > 0){
                        for (int i = 0; i < list.size(); i++) {
                            ServerConfigBean configBean = list.get(i);
                            configBean.isCheck();
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * commit writes synchronously and returns whether it succeeded; a null list is stored as the
     * text null, which getServerConfigs reads back as null.
     */
    public static boolean saveServerConfigs(Context context, List<ServerConfigBean> list){
        Gson gson = new Gson();
        SharedPreferences spRce = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spRce.edit();
        String json = gson.toJson(list); // 转成json字符串存储
        editor.putString(SERVER_CONFIG_KEY, json);
        return editor.commit();
    }
}
