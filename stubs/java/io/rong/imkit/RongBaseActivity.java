// Stand-in for the IM UI kit's RongBaseActivity: an activity whose content sits under an action bar
// that subclasses fill in onCreateActionbar.
package io.rong.imkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

public class RongBaseActivity extends FragmentActivity {
    public class ActionBar {
        private final FrameLayout container;

        ActionBar(FrameLayout container) { this.container = container; }

        /** Puts the layout in the action bar and returns its view. */
        public View setActionBar(int layoutId) {
            container.removeAllViews();
            return LayoutInflater.from(RongBaseActivity.this).inflate(layoutId, container, true);
        }
    }

    private LinearLayout root;
    private FrameLayout actionBarContainer;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBarContainer = new FrameLayout(this);
        int id = getResources().getIdentifier("rl_actionbar", "id", getPackageName());
        if (id != 0) actionBarContainer.setId(id);
        content = new FrameLayout(this);
        root.addView(actionBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        onCreateActionbar(new ActionBar(actionBarContainer));
    }

    protected void onCreateActionbar(ActionBar actionBar) {
    }

    @Override
    public void setContentView(int layoutResID) {
        if (content == null) { super.setContentView(layoutResID); return; }
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        if (content == null) { super.setContentView(view); return; }
        content.removeAllViews();
        content.addView(view);
    }
}
