/*
 * Start-up task that, after the base initialization, registers the sight extension module as the
 * kit's secondary extension module.
 */
package com.mivinia.shougangtong;

import android.content.Context;

import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.TaskDispatcher;

import io.rong.sight.SightExtensionModule;

public class SightInitTask extends ITask {
    @Override
    protected void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        // 注册小视频扩展模块
        ProviderConfig.setSecondaryExtensionModule(new SightExtensionModule());
    }
}
