/*
 * Uni-app module whose JS methods open native screens and send their results back to JS. Staff and
 * file picking use startActivityForResult, and onActivityResult chooses a branch by request code.
 * Photo results come through a broadcast receiver, which getProtogenesisImg registers once and
 * onActivityDestroy removes. The camera and photo-edit screens are started without a result. Every
 * JS method that expects a reply stores its callback in the one shared uniJSCallback field. A
 * later call therefore replaces the callback of an earlier one that has not finished.
 */
package com.mivinia.uniappplugin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.ui.CameraSgaiActivity;
import io.dcloud.uniplugin.ui.PhotoEditActivity;
import io.rong.imkit.activity.FileManagerActivity;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imkit.picture.tools.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UniAppModule extends UniModule {

    /**
     * Request codes 1000 to 1003. onActivityResult compares them to choose a branch, so they must
     * stay distinct.
     */
    public static int REQUEST_CODE = 1000;
    public static int REQUEST_CODE_SELECT_IMAGE = 1001;
    public static int REQUEST_CODE_SELECT_STAFF = 1002;
    public static int REQUEST_CODE_SELECT_FILE = 1003;
    /**
     * Shared by every flow. It is set by getProtogenesisImg, selectStaff and selectFile (after
     * selectFile's checks pass), and read by the receiver and by onActivityResult.
     */
    private UniJSCallback uniJSCallback;

    /**
     * Stops a second registration on repeat calls and makes sure unregisterReceiver runs only for
     * a registered receiver.
     */
    private boolean mPhotoReceiverRegistered = false;

    private BroadcastReceiver mPhotoResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the photo action is handled. A broadcast without the extras gives a null path
            // and a code of 0.
            if (intent.getAction().equals("com.mivinia.sgai.photo")) {
                //获取原生传过来的数据
                if (uniJSCallback != null) {
                    String path = intent.getStringExtra("path");
                    int code = intent.getIntExtra("code", 0);
                    JSONObject object = new JSONObject();
                    object.put("path", path);
                    object.put("code", code);
                    String data = object.toString();
                    // Passes the JSONObject itself, with keys "path" and "code", to JS. For
                    // example, path "/a.jpg" and code 1 arrive as {"path":"/a.jpg","code":1}.
                    uniJSCallback.invoke(object);//返回数据给uniApp
                }
            }
        }
    };


    @UniJSMethod(uiThread = true)
    public void getProtogenesisImg(Object obj, UniJSCallback callback) {
        // Registers the callback; the result comes later through the photo broadcast.
        uniJSCallback = callback;
        // If no SDK instance is attached, the callback is still stored but no receiver is
        // registered, so nothing will arrive.
        if (!mPhotoReceiverRegistered && mUniSDKInstance != null) {
            // On API 33 and later the three-argument form with RECEIVER_NOT_EXPORTED is used,
            // which keeps broadcasts from other apps from reaching this receiver. The SDK context
            // is cast to Activity, so it must be one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((Activity) mUniSDKInstance.getContext()).registerReceiver(mPhotoResultReceiver,
                        new IntentFilter("com.mivinia.sgai.photo"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                ((Activity) mUniSDKInstance.getContext()).registerReceiver(mPhotoResultReceiver,
                        new IntentFilter("com.mivinia.sgai.photo"));
            }
            mPhotoReceiverRegistered = true;
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Resets the flag after unregistering, so a later getProtogenesisImg call registers the
        // receiver again.
        if (mPhotoReceiverRegistered && mPhotoResultReceiver != null && mUniSDKInstance != null) {
            ((Activity) mUniSDKInstance.getContext()).unregisterReceiver(mPhotoResultReceiver);
            mPhotoReceiverRegistered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The staff branch replies only on RESULT_OK with a non-empty "selectedStaffIds" string.
        // Cancelling, or an empty selection, leaves the JS callback uncalled.
        if (requestCode == REQUEST_CODE_SELECT_STAFF && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("selectedStaffIds");
                if (!TextUtils.isEmpty(path)) {
                    uniJSCallback.invoke(path);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            // This branch does not check resultCode. A null list is sent to JS as null.
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result == null) {
                uniJSCallback.invoke(null);
                return;
            }
            List<String> paths = new ArrayList<>();
            // Collects each item's original path. For two picked images a and b, JS receives the
            // string ["a","b"].
            for (int i = 0; i < result.size(); i++) {
                String path = result.get(i).getOriginalPath();
                paths.add(path);
            }
            String str = JSON.toJSONString(paths);
            Log.e(UniAppModule.class.getSimpleName(), str);
            uniJSCallback.invoke(str);
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
            // Any result other than RESULT_OK, or a missing extra, sends an empty string. This
            // lets JS tell a cancellation from a list.
            if (resultCode == Activity.RESULT_OK) {
                Serializable sendSelectedFiles = data.getSerializableExtra("sendSelectedFiles");
                if (sendSelectedFiles != null) {
                    List<String> files = new ArrayList<>();
                    // The extra is cast to a HashSet of FileInfo. Paths follow the set's iteration
                    // order, not the order in which the user picked them.
                    HashSet<FileInfo> sets = (HashSet<FileInfo>) sendSelectedFiles;
                    for (FileInfo item : sets) {
                        files.add(item.getFilePath());
                    }
                    String str = JSON.toJSONString(files);
                    Log.e(UniAppModule.class.getSimpleName(), str);
                    uniJSCallback.invoke(str);
                } else {
                    uniJSCallback.invoke("");
                }
            } else {
                uniJSCallback.invoke("");
            }

        } else if (requestCode == REQUEST_CODE && data.hasExtra("respond")) {
            String result = data.getStringExtra("respond");
            Log.e(UniAppModule.class.getSimpleName(), "原生页面返回----" + result);
        } else {
            // Any other request code goes to the base module.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void pushCamera() {
        if (mUniSDKInstance != null) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), CameraSgaiActivity.class);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }


    @UniJSMethod(uiThread = true)
    public void startEditPhoto() {
        if (mUniSDKInstance != null) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), PhotoEditActivity.class);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }


    @UniJSMethod(uiThread = true)
    public void selectStaff(Object obj, UniJSCallback callback) {
        uniJSCallback = callback;

        if (mUniSDKInstance != null) {
            Intent intent = new Intent();
            // An implicit intent whose action is the host package name plus
            // ".action.SimpleContactSinglePick". It resolves only if the host app declares that
            // action.
            intent.setAction(mUniSDKInstance.getContext().getPackageName() + ".action.SimpleContactSinglePick");
            intent.putExtra("limit", 1);
            intent.putExtra("overLimitPrompt", "最多可选择1位提报人");
            intent.putExtra("selfCheckFlag", 2);
            intent.putExtra("from", 108);
            intent.putExtra("showParentOnBackPressed", false);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_STAFF);
        }
    }

    @UniJSMethod(uiThread = true)
    public void selectFile(JSONObject obj, UniJSCallback callback) {

        // A null callback returns at once, because there would be no way to report anything.
        if (callback == null) {
            return;
        }

        if (obj == null) {
            callback.invoke("请检查参数！");
            return;
        }

        // A missing "maxNum" key is an error, but a present one is read with getIntValue. A
        // non-numeric value there is not rejected here.
        if (!obj.containsKey("maxNum")) {
            callback.invoke("请检查参数！");
            return;
        }

        int maxNum = obj.getIntValue("maxNum");
        // Stored only after validation, so a bad call does not replace another flow's pending
        // callback.
        uniJSCallback = callback;
        if (mUniSDKInstance == null) {
            callback.invoke("");
        } else {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean result = true;
            // Below M these permissions are granted at install, so result stays true and the
            // picker opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < mPermissionList.length; i++) {
                    // 循环判断是否有未授予的权限
                    if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
            }
            if (result) {
                Intent intent = new Intent(mUniSDKInstance.getContext(), FileManagerActivity.class);
                intent.putExtra("maxSelectNum", maxNum);
                intent.putExtra("title", "选择文件");
                // fileTypes is passed as JSON text. For example, ["pdf","doc"] is sent as the
                // string ["pdf","doc"].
                if (obj.containsKey("fileTypes")) {
                    JSONArray fileTypes = obj.getJSONArray("fileTypes");
                    intent.putExtra("fileTypes", fileTypes.toString());
                }
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
            } else {
                // No permission request is made here. JS gets an error string and the user sees a
                // toast.
                callback.invoke("error : dot not have storage permission");
                ToastUtils.s(mUniSDKInstance.getContext(), "请授予存储权限！");
            }
        }

    }

}
