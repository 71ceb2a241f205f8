/*
 * Installs, refreshes and removes sticker packages for the current user by pairing server calls
 * with a local download, unzip and database step. Most API methods build an
 * OkGoUtils.RequestOption and wrap the caller's callback so that errors pass through the base
 * handling first. addEmotion chains a server add, downLoadEmotion, saveEmotionInfoToDB, an
 * EmotionAddedEvent and a download-count request, in that order. updateEmotion chains
 * downloadUpdateEmotion and updateEmotionInfoToDB, and syncUserEmotion runs the same install or
 * refresh steps for every user-added package in the server's max-version list. Each package is
 * unzipped into a folder named after its zip file without the extension, and database rows are
 * keyed by the current user id and package id.
 */
package io.rong.imkit.emoticon.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;
import io.rong.imkit.emoticon.util.FileUtil;
import io.rong.imkit.emoticon.util.ZipUtils;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.model.EmotionStatus;
import io.rong.imkit.model.Event;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.widget.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods and keeps no state of its own between calls; each method reads the
 * current user id again when it needs one.
 */
public class StickerPackageApiTask {

    //==================================================公共==================================================
    /**
     * 删除自己的表情
     * @param context
     * @param emotionStatusId
     * @param mineOkGoStringCallBack
     */
    public static void deleteUsingEmotion(Context context, EmotionStatus emotionStatusId, MineOkGoStringCallBack mineOkGoStringCallBack) {
        // Sends the record id of the EmotionStatus, not a package id, as the id parameter of a GET
        // request; no local files or database rows are changed here, so any local cleanup is left
        // to the caller.
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = "https://app.example/api/openapi/userEmoji/del";
        HashMap param = new HashMap<>();
        param.put("id", emotionStatusId.getId());
        options.params = param;
        // On success the wrapper forwards code and message unchanged; on error it runs the base
        // onError first and then the caller's. The caller's callback is used without a null check,
        // so it must not be null.
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                mineOkGoStringCallBack.onSuccess(code, msg);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                mineOkGoStringCallBack.onError(error);
            }
        };
        OkGoUtils.get(options);
    }

    /**
     * 获取表情的详细信息
     * @param context
     * @param mineOkGoStringCallBack
     */
    public static void getAllEmotion(Context context, MineOkGoStringCallBack mineOkGoStringCallBack) {
        // Calls the same endpoint as syncUserEmotion but leaves showLoading untouched and hands
        // the raw response text to the caller without parsing it.
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = "https://app.example/api/openapi/emoji/getMaxVersionList";
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                mineOkGoStringCallBack.onSuccess(code, msg);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                mineOkGoStringCallBack.onError(error);
            }
        };
        OkGoUtils.get(options);
    }

    /**
     * 表情添加
     * @param context
     * @param emotionInfo
     * @param mineOkGoStringCallBack
     */
    public static void addEmotion(Context context, EmotionInfo emotionInfo, MineOkGoStringCallBack mineOkGoStringCallBack) {
        // A final alias of the context for use inside the nested callbacks below.
        final Context icontext;
        icontext = context;
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = "https://app.example/api/openapi/userEmoji/add";
        HashMap param = new HashMap<>();
        param.put("emojiMainId", emotionInfo.getId());
        param.put("emojiId", emotionInfo.getEmojiId());
        param.put("version", emotionInfo.getVersion());
        // The user id comes from the current session at call time and is sent as-is, even when no
        // user is logged in.
        param.put("userId", RongIM.getInstance().getCurrentUserId());
        options.params = param;
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                // The package is downloaded only after the server accepts the add, so a failed
                // registration never writes to disk or to the database.
                downLoadEmotion(icontext, emotionInfo, new MineOkGoStringCallBack() {
                    @Override
                    public void onSuccess(String code, String msg) {
                        // This runs after downLoadEmotion has unzipped the package, because
                        // saveEmotionInfoToDB reads the package config file from the extracted
                        // folder. Listeners then receive the event, the count request is sent with
                        // a null callback so its result is ignored, and the caller's success comes
                        // last.
                        saveEmotionInfoToDB(icontext, emotionInfo);
                        EventBus.getDefault().post(new Event.EmotionAddedEvent(emotionInfo));
                        addEmotionDownloadTimes(icontext, emotionInfo, null);
                        mineOkGoStringCallBack.onSuccess(code, msg);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // A failed download reaches the caller as the error string built by
                        // OkGoUtils.handleError, while the server-side add has already succeeded.
                        mineOkGoStringCallBack.onError(error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                mineOkGoStringCallBack.onError(error);
            }
        };
        // This is the only request in the class sent as POST; all the others use GET.
        OkGoUtils.post(options);
    }

    /**
     * 添加下载次数
     * @param context
     * @param emotionInfo
     * @param mineOkGoStringCallBack
     */
    public static void addEmotionDownloadTimes(Context context, EmotionInfo emotionInfo, MineOkGoStringCallBack mineOkGoStringCallBack) {
        // Unlike the other API methods, the callback is optional here: addEmotion and both install
        // paths in syncUserEmotion pass null and ignore the outcome.
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = "https://app.example/api/openapi/emoji/addCount";
        HashMap param = new HashMap<>();
        param.put("id", emotionInfo.getId());
        options.params = param;
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                // Each branch checks for null because callers may pass null when they ignore the
                // result.
                if (mineOkGoStringCallBack != null) {
                    mineOkGoStringCallBack.onSuccess(code, msg);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (mineOkGoStringCallBack != null) {
                    mineOkGoStringCallBack.onError(error);
                }
            }
        };
        OkGoUtils.get(options);
    }

    /**
     * 表情搜索
     * @param context
     * @param keyword
     * @param mineOkGoStringCallBack
     */
    public static void searchEmotion(Context context, String keyword, MineOkGoStringCallBack mineOkGoStringCallBack) {
        // The keyword is sent as the name parameter with no trimming or empty check, so a null or
        // empty keyword goes to the server unchanged.
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        HashMap param = new HashMap<>();
        param.put("name", keyword);
        options.params = param;
        options.url = "https://app.example/api/openapi/emoji/search";
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                mineOkGoStringCallBack.onSuccess(code, msg);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                mineOkGoStringCallBack.onError(error);
            }
        };
        OkGoUtils.get(options);
    }

    /**
     * 获取用户正在使用的表情
     * @param context
     * @param mineOkGoStringCallBack
     */
    public static void getUsingEmotion(Context context, MineOkGoStringCallBack mineOkGoStringCallBack) {
        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = "https://app.example/api/openapi/userEmoji/listByUserId";
        HashMap param = new HashMap<>();
        // The list is requested for the user logged in at call time, not for a user passed in by
        // the caller.
        param.put("userId", RongIM.getInstance().getCurrentUserId());
        options.params = param;
        options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                mineOkGoStringCallBack.onSuccess(code, msg);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                mineOkGoStringCallBack.onError(error);
            }
        };
        OkGoUtils.get(options);
    }

    /**
     * 表情更新
     * @param context
     */
    public static void syncUserEmotion(final Context context) {
        // Declared final outside the try so the download callbacks created later can reach
        // options.mineOkGoStringCallBack.
        final OkGoUtils.RequestOption options;
        // Any exception thrown while building the request or inside OkGoUtils.get is printed and
        // then swallowed, so the caller never sees a failure.
        try {
            options = new OkGoUtils.RequestOption();
            options.context = context;
            // Runs as a background sync, so the loading UI that the other requests may show is
            // turned off.
            options.showLoading = false;
            options.url = "https://app.example/api/openapi/emoji/getMaxVersionList";
            // The update branch below calls options.mineOkGoStringCallBack, which is this same
            // callback, with an empty code and message. The empty-message check at the top of
            // onSuccess makes that call a no-op instead of parsing and looping again.
            options.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
                @Override
                public void onSuccess(String code, String msg) {
                    // Empty response text, including the re-entry call from a finished update
                    // download, skips all processing.
                    if (!TextUtils.isEmpty(msg)) {
                        // Expects a JSON array of packages; an empty array or a null parse result
                        // does nothing.
                        final List<EmotionInfo> emotionInfoList = JSON.parseArray(msg, EmotionInfo.class);
                        if (emotionInfoList != null && emotionInfoList.size() > 0) {
                            for (int i = 0; i < emotionInfoList.size(); i++) {
                                final EmotionInfo emotionInfo = emotionInfoList.get(i);
                                // Only packages the server marks as user-added are checked; every
                                // other entry is skipped.
                                if (emotionInfo.isUserAdd()) {
                                    // Whether a package is installed is decided by its name on
                                    // disk, not by the database row.
                                    if (StickerPackageStorageTask.isStickerExist(emotionInfo.getName())) {
                                        // Both versions are parsed as integers, so a non-numeric
                                        // version string makes parseInt throw. For example, a
                                        // local version "2" and a server version "3" start a
                                        // refresh, while equal or lower server versions leave the
                                        // package alone. The local row is looked up by emojiId for
                                        // the current user.
                                        if (Integer.parseInt(StickerPackageTable.getLocalEmotion(StickerDbHelper.getInstance().getWritableDatabase(), RongIM.getInstance().getCurrentUserId(), emotionInfo.getEmojiId()).getVersion()) < Integer.parseInt(emotionInfo.getVersion())) {
                                            String downloadUrl = emotionInfo.getDownloadPath();
                                            if (TextUtils.isEmpty(downloadUrl)) {
                                                // An entry without a download path shows a toast and
                                                // the loop moves on to the next package.
                                                ToastUtils.s(context, "下载路径不存在！");
                                                continue;
                                            }
                                            String desFileDir = StickerPackageStorageTask.getStickerHomeDir();
                                            // For a URL ending in ".../cats.zip", fileNameOld is
                                            // "cats.zip" and fileName is "cats-update.zip". The
                                            // last path segment must contain a dot; without one,
                                            // lastIndexOf returns -1 and the substring call
                                            // throws.
                                            final String fileNameOld = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                                            final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.lastIndexOf(".")) + "-update.zip";
                                            File dirFile = new File(desFileDir);
                                            // The sticker home directory is created on first use
                                            // so FileCallback can write the zip into it.
                                            if (!dirFile.exists()) {
                                                dirFile.mkdirs();
                                            }
                                            // Tagging the request with the context lets OkGo
                                            // cancel it by that tag.
                                            OkGo.<File>get(downloadUrl)
                                                    .tag(context)
                                                    .execute(new FileCallback(desFileDir, fileName) {
                                                        @Override
                                                        public void onSuccess(Response<File> response) {
                                                            // The old package is deleted before extraction, and
                                                            // the new zip is unpacked into the folder named
                                                            // after the original file. For example,
                                                            // cats-update.zip is extracted into <path>/cats/, so
                                                            // the package path stays the same as after the first
                                                            // install.
                                                            StickerPackageStorageTask.deleteEmotionPackage(context, emotionInfo);
                                                            // The zip is written to getStickerHomeDir() but read
                                                            // back from getPath(context, userId), so both must
                                                            // resolve to the same directory for extraction to
                                                            // find the file.
                                                            String zipFile = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId()) + fileName;
                                                            String name = fileNameOld;
                                                            String targetPath = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId());
                                                            ZipUtils.decompressFile(zipFile, targetPath + name.substring(0, name.lastIndexOf(".")) + File.separator);
                                                            // The database is updated only after extraction,
                                                            // because updateEmotionInfoToDB reads the lists from
                                                            // the new package's config file.
                                                            updateEmotionInfoToDB(context, emotionInfo);
                                                            if (options.mineOkGoStringCallBack != null) {
                                                                options.mineOkGoStringCallBack.onSuccess("", "");
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Response<File> response) {
                                                            super.onError(response);
                                                            // Calls this same callback's onError, which only
                                                            // runs the base error handling.
                                                            if (options.mineOkGoStringCallBack != null) {
                                                                options.mineOkGoStringCallBack.onError(OkGoUtils.handleError(response));
                                                            }
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            super.onFinish();
                                                        }

                                                        @Override
                                                        public void downloadProgress(Progress progress) {
                                                            super.downloadProgress(progress);
                                                            float x = progress.fraction;
                                                        }
                                                    });
                                        }
                                    } else {
                                        //表情主包不存在
                                        {
                                            // A user-added package with no local copy is installed
                                            // the same way as downLoadEmotion, but without a
                                            // dialog, without a success toast and without a server
                                            // add request.
                                            String downloadUrl = emotionInfo.getDownloadPath();
                                            if (TextUtils.isEmpty(downloadUrl)) {
                                                ToastUtils.s(context, "下载路径不存在！");
                                            } else {
                                                String desFileDir = StickerPackageStorageTask.getStickerHomeDir();
                                                // Here the zip keeps the name from the URL, for
                                                // example cats.zip, and is extracted into
                                                // <path>/cats/.
                                                final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                                                File dirFile = new File(desFileDir);
                                                if (!dirFile.exists()) {
                                                    dirFile.mkdirs();
                                                }
                                                OkGo.<File>get(downloadUrl)
                                                        .tag(context)
                                                        .execute(new FileCallback(desFileDir, fileName) {
                                                            @Override
                                                            public void onSuccess(Response<File> response) {
                                                                String zipFile = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId()) + fileName;
                                                                String name = fileName;
                                                                String targetPath = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId());
                                                                ZipUtils.decompressFile(zipFile, targetPath + name.substring(0, name.lastIndexOf(".")) + File.separator);
                                                                // The package is saved to the database, listeners
                                                                // receive the event and the count request is sent,
                                                                // in the same order as in addEmotion.
                                                                saveEmotionInfoToDB(context, emotionInfo);
                                                                EventBus.getDefault().post(new Event.EmotionAddedEvent(emotionInfo));
                                                                StickerPackageApiTask.addEmotionDownloadTimes(context, emotionInfo, null);
                                                            }

                                                            @Override
                                                            public void onError(Response<File> response) {
                                                                super.onError(response);
                                                                // A failed install is only passed to the shared
                                                                // error handling, and its result is dropped. The
                                                                // loop does not wait for any download, so several
                                                                // packages can download at once.
                                                                OkGoUtils.handleError(response);
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                super.onFinish();
                                                            }

                                                            @Override
                                                            public void downloadProgress(Progress progress) {
                                                                super.downloadProgress(progress);
                                                                float x = progress.fraction;
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // If fetching the list fails, only the base error handling runs; nothing is
                    // reported further.
                    super.onError(error);
                }
            };
            OkGoUtils.get(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a package zip with a progress dialog, unzips it into a folder named after the zip,
     * and then calls onSuccess with an empty code and message. When the download path is empty, it
     * only shows a toast and never calls the callback, so a caller waiting for a result gets none.
     */
    public static void downLoadEmotion(Context context, EmotionInfo emotionInfo, MineOkGoStringCallBack mineOkGoStringCallBack) {
        String downloadUrl = emotionInfo.getDownloadPath();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String desFileDir = StickerPackageStorageTask.getStickerHomeDir();
            final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            File dirFile = new File(desFileDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The dialog is dismissed on both success and error, so it never stays open after the
            // request ends.
            LoadingDialog loadingDialog = LoadingDialog.create(context).setDetailLabel("正在下载");
            loadingDialog.show();
            OkGo.<File>get(downloadUrl)
                    .tag(context)
                    .execute(new FileCallback(desFileDir, fileName) {
                        @Override
                        public void onSuccess(Response<File> response) {
                            loadingDialog.dismiss();
                            // The success toast is shown before extraction, so it appears even if
                            // unzipping later fails.
                            ToastUtils.s(context, "表情已添加");
                            String zipFile = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId()) + fileName;
                            String name = fileName;
                            String targetPath = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId());
                            // For example, cats.zip is extracted into <path>/cats/. The file name
                            // must contain a dot, or the substring call throws.
                            ZipUtils.decompressFile(zipFile, targetPath + name.substring(0, name.lastIndexOf(".")) + File.separator);
                            if (mineOkGoStringCallBack != null) {
                                mineOkGoStringCallBack.onSuccess("", "");
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            loadingDialog.dismiss();
                            if (mineOkGoStringCallBack != null) {
                                mineOkGoStringCallBack.onError(OkGoUtils.handleError(response));
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // The fraction is scaled and truncated. For example, 0.374 becomes
                            // 37.4, the int cast makes it 37, and the label reads 37%.
                            int p = (int) (progress.fraction * 100);
                            loadingDialog.updateDetailLabel("下载中" + p + "%");
                        }
                    });
        } else {
            ToastUtils.s(context, "下载路径不存在！");
        }
    }

    /**
     * Works like downLoadEmotion, but saves the zip under a "-update.zip" name so it does not
     * overwrite the original zip file. It deletes the old package before extraction and does not
     * touch the database; updateEmotion does that after a successful download.
     */
    public static void downloadUpdateEmotion(Context context, EmotionInfo emotionInfo, MineOkGoStringCallBack mineOkGoStringCallBack) {
        String downloadUrl = emotionInfo.getDownloadPath();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String desFileDir = StickerPackageStorageTask.getStickerHomeDir();
            final String fileNameOld = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            // For ".../cats.zip", fileNameOld is "cats.zip" and fileName is "cats-update.zip"; a
            // URL whose last segment has no dot makes this substring throw.
            final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.lastIndexOf(".")) + "-update.zip";
            File dirFile = new File(desFileDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            LoadingDialog loadingDialog = LoadingDialog.create(context).setDetailLabel("正在更新");
            loadingDialog.show();
            OkGo.<File>get(downloadUrl)
                    .tag(context)
                    .execute(new FileCallback(desFileDir, fileName) {
                        @Override
                        public void onSuccess(Response<File> response) {
                            loadingDialog.dismiss();
                            // The old package is removed only after the new zip has arrived, so a
                            // failed download leaves the installed version in place.
                            StickerPackageStorageTask.deleteEmotionPackage(context, emotionInfo);
                            String zipFile = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId()) + fileName;
                            String name = fileNameOld;
                            String targetPath = StickerPackageStorageTask.getPath(context, RongIM.getInstance().getCurrentUserId());
                            // The extraction target is taken from the original file name, so the
                            // updated files replace those in the existing package folder.
                            ZipUtils.decompressFile(zipFile, targetPath + name.substring(0, name.lastIndexOf(".")) + File.separator);
                            if (mineOkGoStringCallBack != null) {
                                mineOkGoStringCallBack.onSuccess("", "");
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            loadingDialog.dismiss();
                            if (mineOkGoStringCallBack != null) {
                                mineOkGoStringCallBack.onError(OkGoUtils.handleError(response));
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            int p = (int) (progress.fraction * 100);
                            loadingDialog.updateDetailLabel("下载中" + p + "%");
                        }
                    });
        } else {
            ToastUtils.s(context, "下载路径不存在！");
        }
    }

    /**
     * Returns without writing when no user is logged in or when a row for this user and package id
     * already exists, so repeated calls do not insert duplicates.
     */
    public static void saveEmotionInfoToDB(Context context, EmotionInfo emotionInfo) {
        String userId = RongIM.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (StickerPackageTable.exist(StickerDbHelper.getInstance().getWritableDatabase(), userId, emotionInfo.getId())) {
            Logger.d("表情包已存在");
            return;
        }

        List<EmotionInfo> emotionInfoList = StickerPackageTable.getAllPackages(StickerDbHelper.getInstance().getWritableDatabase(), userId);
        // The new package goes to the end of the order. For example, with 3 packages already
        // stored it gets order 4.
        emotionInfo.setPackageOrder(emotionInfoList.size() + 1);

        // The package's own config file supplies the emoji id, description and resource lists.
        // When parsing yields no object, the lists keep the values the EmotionInfo already had.
        JSONObject jsonObject = JSON.parseObject(FileUtil.toString(StickerPackageStorageTask.getStickerPackageConfigFile(emotionInfo.getName())));
        if (jsonObject != null) {
            // Each key is optional, and a missing key leaves the matching list unchanged.
            if (jsonObject.containsKey("emojiIdList")) {
                String emojiIdList = jsonObject.getString("emojiIdList");
                emotionInfo.setEmojiIdList(JSON.parseArray(emojiIdList, Integer.class));
            }
            if (jsonObject.containsKey("emojiDescriptionList")) {
                String emojiDescriptionList = jsonObject.getString("emojiDescriptionList");
                emotionInfo.setEmojiDescriptionList(JSON.parseArray(emojiDescriptionList, String.class));
            }
            if (jsonObject.containsKey("emojiResourceList")) {
                String emojiResourceList = jsonObject.getString("emojiResourceList");
                emotionInfo.setEmojiResourceList(JSON.parseArray(emojiResourceList, String.class));
            }
        }
        StickerPackageTable.insert(StickerDbHelper.getInstance().getWritableDatabase(), userId, emotionInfo);
    }

    /**
     * Rewrites the row for an already installed package from its extracted config file. If no row
     * exists, it shows a toast and returns without inserting one, and it does not check first for
     * an empty user id.
     */
    public static void updateEmotionInfoToDB(Context context, EmotionInfo emotionInfo) {
        String userId = RongIM.getInstance().getCurrentUserId();
        String id = emotionInfo.getId();
        boolean isStickerinfoExit = StickerPackageTable.exist(StickerDbHelper.getInstance().getWritableDatabase(), userId, id);
        if (!isStickerinfoExit) {
            ToastUtils.s(context, "本地数据不存在");
            return;
        }
        List<EmotionInfo> emotionInfoList = StickerPackageTable.getAllPackages(StickerDbHelper.getInstance().getWritableDatabase(), userId);
        // The order is set to the stored package count plus one even though the package is already
        // stored. For example, 3 rows including this one give order 4.
        emotionInfo.setPackageOrder(emotionInfoList.size() + 1);
        JSONObject jsonObject = JSON.parseObject(FileUtil.toString(StickerPackageStorageTask.getStickerPackageConfigFile(emotionInfo.getName())));
        if (jsonObject != null) {
            if (jsonObject.containsKey("emojiIdList")) {
                String emojiIdList = jsonObject.getString("emojiIdList");
                emotionInfo.setEmojiIdList(JSON.parseArray(emojiIdList, Integer.class));
            }
            if (jsonObject.containsKey("emojiDescriptionList")) {
                String emojiDescriptionList = jsonObject.getString("emojiDescriptionList");
                emotionInfo.setEmojiDescriptionList(JSON.parseArray(emojiDescriptionList, String.class));
            }
            if (jsonObject.containsKey("emojiResourceList")) {
                String emojiResourceList = jsonObject.getString("emojiResourceList");
                emotionInfo.setEmojiResourceList(JSON.parseArray(emojiResourceList, String.class));
            }
        }
        // Writes the refreshed lists and order for the current user over the existing row.
        StickerPackageTable.update(StickerDbHelper.getInstance().getWritableDatabase(), userId, emotionInfo);
    }

    /**
     * Refreshes a package in two steps: downloadUpdateEmotion replaces the files, and only then
     * updateEmotionInfoToDB rewrites the row. Unlike addEmotion, it sends no server request, posts
     * no event and accepts a null callback.
     */
    public static void updateEmotion(final Context context, EmotionInfo emotionInfo, MineOkGoStringCallBack mineOkGoStringCallBack) {
        downloadUpdateEmotion(context, emotionInfo, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String msg) {
                // Runs only after a successful download and extraction, so a failed update leaves
                // the database row as it was.
                updateEmotionInfoToDB(context, emotionInfo);
                if (mineOkGoStringCallBack != null) {
                    mineOkGoStringCallBack.onSuccess("", "");
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (mineOkGoStringCallBack != null) {
                    mineOkGoStringCallBack.onError(error);
                }
            }
        });
    }
}
