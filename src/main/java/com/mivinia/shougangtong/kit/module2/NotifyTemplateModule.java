/*
 * Runs the parent module's initialization with the app key, then registers a NotifyMessageTemplate
 * with RongIM so matching notify messages get rendered.
 */
package com.mivinia.shougangtong.kit.module2;

import com.mivinia.shougangtong.kit.error.NotifyMessageTemplate;

import io.rong.imkit.RongIM;
import io.rong.sight.SightExtensionModule;

public class NotifyTemplateModule extends SightExtensionModule {
    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
        RongIM.registerMessageTemplate(new NotifyMessageTemplate());
    }
}
