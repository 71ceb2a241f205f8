// Stand-in for the IM UI kit's IExtensionClickListener: the input bar's callbacks (send, toggles, plugins, text).
package io.rong.imkit;

import android.net.Uri;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imkit.plugin.IPluginModule;

public interface IExtensionClickListener extends TextWatcher {
    void onSendToggleClick(View v, String text);
    void onImageResult(List<LocalMedia> selectedMedias);
    void onLocationResult(double lat, double lng, String poi, Uri thumb);
    void onSwitchToggleClick(View v, ViewGroup inputBoard);
    void onVoiceInputToggleTouch(View v, MotionEvent event);
    void onEmoticonToggleClick(View v, ViewGroup extensionBoard);
    void onPluginToggleClick(View v, ViewGroup extensionBoard);
    void onMenuClick(int root, int sub);
    void onEditTextClick(EditText editText);
    boolean onKey(View v, int keyCode, KeyEvent event);
    void onExtensionCollapsed();
    void onExtensionExpanded(int h);
    void onPluginClicked(IPluginModule pluginModule, int position);
    void onPhrasesClicked(String content, int index);
}
