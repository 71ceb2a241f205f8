// Stand-in for the IM UI kit's MoreActionLayout: the bar of multi-select actions shown under a list.
package io.rong.imkit.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MoreActionLayout extends LinearLayout {
    private Fragment fragment;
    private final List<View> actionViews = new ArrayList<>();

    public MoreActionLayout(Context context) { super(context); setGravity(Gravity.CENTER); }
    public MoreActionLayout(Context context, AttributeSet attrs) { super(context, attrs); setGravity(Gravity.CENTER); }

    public void setFragment(Fragment fragment) { this.fragment = fragment; }

    public void addActions(List<IClickActions> actions) {
        for (final IClickActions action : actions) {
            // Each action shows its drawable over its title.
            TextView view = new TextView(getContext());
            view.setCompoundDrawablesWithIntrinsicBounds(null, action.obtainDrawable(getContext()), null, null);
            view.setText(action.addTitle());
            view.setGravity(Gravity.CENTER);
            view.setContentDescription(action.addTitle());
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { action.onClick(fragment); }
            });
            actionViews.add(view);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Enables the actions while some item is checked. */
    public void refreshView(boolean enabled) {
        for (View v : actionViews) { v.setEnabled(enabled); v.setAlpha(enabled ? 1f : 0.4f); }
    }
}
