/*
 * Handles the buttons of the install prompt shown by launchUniApp and keeps the values the later
 * download and launch need. The negative button only closes the prompt. The positive button
 * replaces the prompt with a loading dialog and asks StaffManager for the sub-app's update list,
 * which ProgramUpdateCallback then handles.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramParams;
import com.mivinia.uniappplugin.UniappBean;

import io.rong.imkit.utilities.PromptDialog;
import io.rong.imkit.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class UpdatePromptListener implements PromptDialog.OnPromptButtonClickedListener {
    final PromptDialog val$promptDialog;
    final Context val$context;
    final UniappBean val$bean;
    final String val$appName;
    final String val$wgtPath;
    final String val$appId;
    final JSONObject val$extraData;

    UpdatePromptListener(PromptDialog promptDialog, Context context, UniappBean uniappBean, String appName, String wgtPath, String appId, JSONObject jsonObject) {
        val$promptDialog = promptDialog;
        val$context = context;
        val$bean = uniappBean;
        val$appName = appName;
        val$wgtPath = wgtPath;
        val$appId = appId;
        val$extraData =  jsonObject;
    }

    @Override
    public void onNegativeButtonClicked() {
        val$promptDialog.dismiss();
    }

    @Override
    public void onPositiveButtonClicked() {
        val$promptDialog.dismiss();

        final LoadingDialog loadingDialog = LoadingDialog.create(val$context);
        loadingDialog.setDetailLabel("请稍后");
        loadingDialog.show();

        // 获取应用数据
        if (val$bean == null) {
            // 没有找到该应用
            loadingDialog.dismiss();
            // With no saved entry there is no sub-app id to request, so the flow ends as soon as
            // the loading dialog closes, with no message.
            return;
        }

        // serializeNulls makes fields left unset in UpdateProgramParams appear as null in the JSON
        // instead of being dropped.
        Gson gson = new GsonBuilder().serializeNulls().create();
        UpdateProgramParams params = new UpdateProgramParams();
        params.setResourceVersionCode(0);
        params.setResourceVersionName("0.0.0");
        params.setPlatformType("00"); // 00 android
        params.setAppId("YOUR_APP_ID"); // 用户端appid
        params.setSubappId(val$bean.getSubAppId()); // subappid
        List<UpdateProgramParams> paramsList = new ArrayList<UpdateProgramParams>();
        paramsList.add(params);

        // The request body is a JSON array holding this single entry.
        String requestBody = gson.toJson(paramsList);

        // 请求更新小程序资源
        StaffManager.getInstance().fetchSubAppUpdateList(requestBody, new ProgramUpdateCallback(this, loadingDialog));

    }
}
