// Stand-in for the IM UI kit's DebouncedOnClickListener: ignores clicks that follow the last one within half a second.
package io.rong.imkit.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    /** No click yet: the first one always counts. */
    private long last = -INTERVAL;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - last < INTERVAL) return;
        last = now;
        onDebouncedClick(v);
    }
}
