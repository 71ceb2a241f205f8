/*
 * Wraps the skin service's HTTP endpoints and the download of a skin file. Each request method
 * fills an OkGoUtils.RequestOption with the context, a parameter map and an endpoint, then hands
 * it to OkGoUtils.get or post. A wrapping MineOkGoStringCallBack forwards errors and the response
 * strings to the caller's callback. downloadSkin instead streams the file with OkGo into the
 * directory from SkinFileUtils.getSkinDir, after checking that the target path stays inside it.
 * SkinFileUtils.initSkinDir must have run before a download, since getSkinDir returns the
 * directory that call stored.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The type Skin api.
 */
public class SkinApi {
    /**
     * Fetch max version list.
     *
     * @param mContext the mContext
     * @param callback the callback
     */
    public static void fetchMaxVersionList(Context mContext, final MineOkGoStringCallBack callback) {
        // The option object carries everything OkGoUtils needs, so every field must be set before
        // the get call at the end.
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        // The raw map is handed to OkGoUtils unchanged; only the platform type is sent here.
        HashMap params = new HashMap<>();
        params.put("type", "android");
        requestOption.params = params;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/getMaxVersionList";
        // onError runs the base class's own handling through super before forwarding the message,
        // while onSuccess forwards both strings untouched; callback is used without a null check,
        // so callers must pass one.
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        // Results reach the caller only through the wrapper above, not through a return value.
        OkGoUtils.get(requestOption);
    }

    /**
     * Fetch holiday max version list.
     *
     * @param mContext the mContext
     * @param callback the callback
     */
    public static void fetchHolidayMaxVersionList(Context mContext, final MineOkGoStringCallBack callback) {
        // Same request shape as fetchMaxVersionList; only the endpoint differs.
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        HashMap params = new HashMap<>();
        params.put("type", "android");
        requestOption.params = params;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/getHolidayMaxVersionList";
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * Fetch current user skins.
     *
     * @param mContext the mContext
     * @param callback the callback
     */
    public static void fetchCurrentUserSkins(Context mContext, final MineOkGoStringCallBack callback) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        HashMap params = new HashMap<>();
        params.put("type", "android");
        // The user id comes from the current RongIM session at call time, so a user must be logged
        // in.
        params.put("userId", RongIM.getInstance().getCurrentUserId());
        requestOption.params = params;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/user/getByUserId";
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * Delete user skin.
     *
     * @param mContext the mContext
     * @param skinInfo the skinInfo
     * @param callback the callback
     */
    public static void deleteUserSkin(final Context mContext, final SkinInfo skinInfo, final MineOkGoStringCallBack callback) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        HashMap params = new HashMap<>();
        // Only the skin record's id is sent, with no user id or type, unlike addUserSkin.
        params.put("id", skinInfo.getId());
        requestOption.params = params;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/user/del";
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * Download skin.
     *
     * @param mContext the mContext
     * @param skinInfo the skin info
     * @param callback the callback
     */
    public static void downloadSkin(final Context mContext, final SkinInfo skinInfo, final MineOkGoStringCallBack callback) {
        // skinInfo must be non-null because its path is read before any check.
        String downloadUrl = skinInfo.getDownloadPath();
        // An empty download path stops here and reports the error to the caller, which shows it.
        if (TextUtils.isEmpty(downloadUrl)) {
            // Unlike the request methods, a null callback is tolerated on this path.
            if (callback != null)
                callback.onError("下载路径不存在！");
            return;
        }
        // A null directory here means initSkinDir has not run, and new File would then fail.
        String destFileDir = SkinFileUtils.getSkinDir();
        // For a skin named "Spring" the file becomes "Spring.skin", the same name pattern that
        // SkinFileUtils.isSkinDownloaded checks through getSkinFile.
        String name = skinInfo.getName() + ".skin";
        File destFile = new File(destFileDir);
        // The name is built from server data, so a name such as "../x" would resolve to
        // "../x.skin" outside the skin directory; that case is rejected before any file is
        // written.
        if (!isInsideDir(destFile, new File(destFile, name))) {
            if (callback != null)
                callback.onError("皮肤名称无效！");
            return;
        }
        // The directory chain is created before the download so FileCallback has somewhere to
        // write.
        if (!destFile.exists())
            destFile.mkdirs();
        // Tagging with the context lets OkGo cancel this request by that tag.
        OkGo.<File>get(downloadUrl)
                .tag(mContext)
                .execute(new FileCallback(destFileDir, name) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // fraction runs from 0 to 1 and is passed unscaled; a caller feeding
                        // SkinInfoDialog's bar, whose max is 100, must scale it, so 0.42 becomes
                        // 42.
                        float pro = progress.fraction;
                        callback.onProgress(pro);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        if (callback != null)
                            callback.onError(OkGoUtils.handleError(response));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (callback != null)
                            callback.onSuccess("", "");
                    }
                });
    }

    /**
     * Both paths are made canonical so ".." segments are resolved before comparing. The separator
     * is appended so a sibling such as "/a/skin2/x.skin" does not count as inside "/a/skin". An
     * IOException is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Add user skin.
     *
     * @param mContext the mContext
     * @param skinInfo the skinInfo
     * @param callback the callback
     */
    public static void addUserSkin(final Context mContext, final SkinInfo skinInfo, final MineOkGoStringCallBack callback) {
        // skinMainId is the record id from getId and skinId comes from getSkinId; both are sent
        // along with the version and the current user.
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        HashMap params = new HashMap<>();
        params.put("skinMainId", skinInfo.getId());
        params.put("skinId", skinInfo.getSkinId());
        params.put("type", "android");
        params.put("version", skinInfo.getVersion());
        params.put("userId", RongIM.getInstance().getCurrentUserId());
        requestOption.params = params;
        // Only this method sets showLoading, switching it off; the others keep the option's
        // default.
        requestOption.showLoading = false;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/user/add";
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            // This wrapper skips super.onError, so the base class's error handling does not run
            // for this request.
            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        // This is the only method in this class that uses post.
        OkGoUtils.post(requestOption);
    }

    /**
     * Search skins.
     *
     * @param mContext    the mContext
     * @param searchValue the search value
     * @param callback    the callback
     */
    public static void searchSkins(Context mContext, String searchValue, final MineOkGoStringCallBack callback) {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = mContext;
        HashMap params = new HashMap<>();
        // searchValue is sent as given; empty or null input is not filtered here.
        params.put("name", searchValue);
        params.put("type", "android");
        requestOption.params = params;
        requestOption.url = "https://app.skin-service.example/api/openapi/skin/search";
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(String response, String msg) {
                callback.onSuccess(response, msg);
            }
        };
        OkGoUtils.get(requestOption);
    }
}
