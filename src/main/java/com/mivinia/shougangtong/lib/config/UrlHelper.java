/*
 * Chooses one base address from a list supplied by the server; the configuration sync uses it for
 * the whiteboard and recording URLs.
 */
package com.mivinia.shougangtong.lib.config;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.TaskManager;

import java.util.List;

public class UrlHelper {

    /**
     * 优先选择与应用服务器协议相同的地址，并去掉末尾的"/"
     */
    public static String getConfigUrl(List<String> urls) {
        // A null or empty list gives an empty string.
        if (urls == null || urls.size() == 0)
            return "";
        String baseUrl = TaskManager.getInstance().getConfig().getAppServer();
        //按应用服务器的协议(http/https)匹配地址
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.toLowerCase().startsWith("http://")) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http://")) {
                    if ("/".equals(url.substring(url.length() - 1))) {
                        return url.substring(0, url.length() - 1);
                    }
                    return url;
                }
            }
        }
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.toLowerCase().startsWith("https://")) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://")) {
                    if ("/".equals(url.substring(url.length() - 1))) {
                        return url.substring(0, url.length() - 1);
                    }
                    return url;
                }
            }
        }

        if (TextUtils.isEmpty(urls.get(0)))
            return "";
        if ("/".equals(urls.get(0).substring(urls.get(0).length() - 1))) {
            return urls.get(0).substring(0, urls.get(0).length() - 1);
        } else {
            return urls.get(0);
        }
    }

}
