/*
 * Registers a provider for file messages that keeps the inherited rendering, with progress hidden
 * and read state shown, but overrides item clicks with an empty body, so tapping a file does
 * nothing.
 */
package com.mivinia.shougangtong.kit.error;

import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.message.FileMessage;

/**
 * <P>禁用文件点击 </P>
 */
@ProviderTag(messageContent = FileMessage.class, showProgress = false, showReadState = true)
public class FileMessageItemProvider2 extends FileMessageItemProvider {
    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {

    }

}
