/*
 * Shows the staff already picked, in a list fragment built from the id list passed in the
 * launching intent, with a confirm action in the action bar. The screen listens to the shared pick
 * manager from creation to destruction and keeps the title count and the confirm action's look in
 * step with the number of checked staff. Confirming returns RESULT_OK and closes the screen.
 */
package cn.rongcloud.picker.organization;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.search.PickedRemoveStaffSearchModule;
import cn.rongcloud.searchx.SimpleSearchActivity;

public class PickedStaffListActivity extends BaseActivity
        implements View.OnClickListener, PickManager.OnCheckStatusUpdateListener {
    private PickedStaffListFragment fragment;
    private TextView textView;

    private void init() {
        // The ids come from the intent's "ids" string list extra.
        fragment = PickedStaffListFragment.newFragment(getIntent().getStringArrayListExtra("ids"));
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, fragment).commit();
    }

    private void updateActionBar() {
        int size = PickManager.getInstance().getCheckedStaffIds().size();
        // With nothing picked, the confirm text stops accepting clicks and turns gray, while the
        // title still shows the count, for example 0.
        if (size == 0) {
            textView.setClickable(false);
            textView.setTextColor(getResources().getColor(R.color.color_gray_text));
        }
        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), size));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckStatusUpdate(String changedStaffId) {
        updateActionBar();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm text view uses this listener, so any click here means confirm.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragment is added and removed again in onDestroy.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        init();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        this.actionBar = actionBar;
        // The built-in option is hidden, and a confirm text view is placed at the right of the
        // action bar instead.
        actionBar.setOptionVisible(View.GONE);
        RelativeLayout relativeLayout = findViewById(R.id.rl_actionbar);
        textView = new TextView(this);
        textView.setOnClickListener(this);
        textView.setText(R.string.rce_confirm);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin =
                (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
        relativeLayout.addView(textView, layoutParams);

        actionBar.setBackDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        textView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        // Runs only after the confirm text view exists, since updateActionBar may disable it.
        updateActionBar();
    }

    @Override
    protected void onDestroy() {
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroy();
    }

    @Override
    public void onOptionClick() {
        // Opens the simple search screen with PickedRemoveStaffSearchModule as its module.
        SimpleSearchActivity.startSearchActivity(this, PickedRemoveStaffSearchModule.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
