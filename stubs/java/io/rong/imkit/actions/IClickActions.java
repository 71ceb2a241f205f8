// Stand-in for the IM UI kit's IClickActions: an action of the multi-select bar below a chat.
package io.rong.imkit.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

public interface IClickActions {
    String addTitle();
    Drawable obtainDrawable(Context context);
    void onClick(Fragment fragment);
}
