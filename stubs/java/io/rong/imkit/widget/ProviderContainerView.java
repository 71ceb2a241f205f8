// Stand-in for the IM UI kit's ProviderContainerView: holds the content view a provider made for a row,
// reusing one view per provider, placed left, right or centred.
package io.rong.imkit.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ProviderContainerView extends FrameLayout {
    private final Map<Class<?>, View> views = new HashMap<>();
    private View current;

    public ProviderContainerView(Context context) { super(context); }

    public <T extends IContainerItemProvider> View inflate(T provider) {
        View view = views.get(provider.getClass());
        if (view == null) {
            view = provider.newView(getContext(), this);
            views.put(provider.getClass(), view);
        }
        if (current != view) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            current = view;
        }
        return view;
    }

    public View getCurrentInflateView() { return current; }

    private void gravity(int g) {
        if (current != null) ((LayoutParams) current.getLayoutParams()).gravity = g;
        requestLayout();
    }

    public void containerViewLeft() { gravity(Gravity.LEFT); }
    public void containerViewRight() { gravity(Gravity.RIGHT); }
    public void containerViewCenter() { gravity(Gravity.CENTER_HORIZONTAL); }
}
