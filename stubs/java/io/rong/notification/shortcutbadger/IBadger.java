// Stand-in for the IM SDK's launcher badge interface (one implementation per launcher).
package io.rong.notification.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface IBadger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
