// Stand-in for the IM UI kit's IRongExtensionState: reacts to the input bar's voice/text toggle.
package io.rong.imkit;

import android.view.View;

public interface IRongExtensionState {
    void onClick(RongExtension extension, View v);
}
