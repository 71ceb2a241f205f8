/*
 * Holds one pick in PickManager's shared state for the activity's lifetime. onCreate reads the
 * extras, starts the pick and restores saved checks. It then registers the activity as pick
 * listener and check-status listener, and only after that lets the base class build the content,
 * which it wraps with the summary bar. Each check change comes back through onCheckStatusUpdate
 * and redraws the count. Confirming from the bar or from the picked list reaches
 * onClickConfirmButton. onDestroy always unregisters, but ends the pick only when the activity is
 * finishing.
 */
package cn.rongcloud.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.organization.PickedStaffListActivity;
import cn.rongcloud.searchx.BaseSearchableActivity;

import com.mivinia.shougangtong.lib.conference.model.PhoneContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base of the contact pickers. It starts a pick in PickManager from the intent extras
 * (initialCheckedIds, uncheckableIds, limit, selfCheckFlag), shows the pick fragment in the
 * searchable container and a bar at the bottom with the picked count and a confirm button.
 * Confirm hands the checked staff ids to onClickConfirmButton; the count opens the list of
 * picked staff. The pick ends when the activity finishes.
 */
public abstract class BasePickActivity extends BaseSearchableActivity
        implements PickStaffListener, PickManager.OnCheckStatusUpdateListener {

    /**
     * Request code for the picked-list screen, matched in onActivityResult.
     */
    private static final int REQUEST_PICKED_LIST = 0x7001;

    protected LinearLayout summaryLinearLayout;
    protected TextView countTextView;
    protected TextView confirmTextView;
    /**
     * Read from the extras in onCreate before initPickManager passes it to PickManager.startPick;
     * subclasses read it through getSelfCheckFlag.
     */
    private int selfCheckFlag;

    /**
     * Starts the picker without asking for a result; the subclass's onClickConfirmButton decides
     * how the pick ends.
     */
    public static void startPickActivity(Activity activity, Class<? extends BasePickActivity> clazz,
                                         ArrayList<String> initialCheckedIds,
                                         ArrayList<String> uncheckableIds,
                                         int limit, int selfCheckFlag, int from) {
        activity.startActivity(buildIntent(activity, clazz, initialCheckedIds, uncheckableIds,
                limit, selfCheckFlag, from));
    }

    public static void startPickActivityForResult(Activity activity, Class<? extends BasePickActivity> clazz,
                                                  int requestCode,
                                                  ArrayList<String> initialCheckedIds,
                                                  ArrayList<String> uncheckableIds,
                                                  int limit, int selfCheckFlag, int from) {
        activity.startActivityForResult(buildIntent(activity, clazz, initialCheckedIds, uncheckableIds,
                limit, selfCheckFlag, from), requestCode);
    }

    private static Intent buildIntent(Activity activity, Class<? extends BasePickActivity> clazz,
                                      ArrayList<String> initialCheckedIds,
                                      ArrayList<String> uncheckableIds,
                                      int limit, int selfCheckFlag, int from) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("initialCheckedIds", initialCheckedIds);
        intent.putExtra("uncheckableIds", uncheckableIds);
        intent.putExtra("limit", limit);
        intent.putExtra("selfCheckFlag", selfCheckFlag);
        intent.putExtra("from", from);
        return intent;
    }

    /** The fragment first shown in the container. */
    protected abstract Fragment onResolvePickFragment();

    /** Called with the checked staff ids when the pick is confirmed. */
    protected abstract void onClickConfirmButton(List<String> pickedStaffIds);

    /** With phone contacts picked too; by default only the staff ids are passed on. */
    protected void onClickConfirmButton(List<String> pickedStaffIds, ArrayList<PhoneContact> phoneContacts) {
        // Subclasses that use phone contacts override this; otherwise the contacts are dropped and
        // only the staff ids reach the abstract method.
        onClickConfirmButton(pickedStaffIds);
    }

    protected void onClickConfirmButton() {
        // This is a copy, so later changes to the pick do not alter the list handed to the
        // subclass.
        ArrayList<String> pickedStaffIds = new ArrayList<>(PickManager.getInstance().getCheckedStaffIds());
        ArrayList<PhoneContact> phoneContacts = PickManager.getInstance().getCheckedContaceExcludeStaff();
        // A null contact list goes straight to the staff-only overload.
        if (phoneContacts != null) {
            onClickConfirmButton(pickedStaffIds, phoneContacts);
        } else {
            onClickConfirmButton(pickedStaffIds);
        }
    }

    @Override
    protected Fragment onResolveContentFragment() {
        return onResolvePickFragment();
    }

    protected int getSelfCheckFlag() {
        return selfCheckFlag;
    }

    /** Starts the pick in PickManager; the limit counts the staff that can still be picked. */
    protected void initPickManager(ArrayList<String> staffCheckedIds, List<String> staffUnCheckableIds, int maxLimit) {
        // selfCheckFlag must already be set, which onCreate does from the extras before calling
        // this.
        PickManager.getInstance().startPick(staffCheckedIds, staffUnCheckableIds, maxLimit, selfCheckFlag);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        ArrayList<String> initialCheckedIds = intent.getStringArrayListExtra("initialCheckedIds");
        ArrayList<String> uncheckableIds = intent.getStringArrayListExtra("uncheckableIds");
        // A missing limit means no practical cap, and a missing flag falls back to
        // FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE.
        int limit = intent.getIntExtra("limit", Integer.MAX_VALUE);
        selfCheckFlag = intent.getIntExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE);
        // The pick is started before the fragments (also restored ones) are created, because they
        // read the pick state and register their listeners with PickManager.
        initPickManager(initialCheckedIds, uncheckableIds, limit);
        // After the activity is recreated, the saved checks replace the initial ones the new pick
        // started with, so the user's changes survive.
        if (savedInstanceState != null && savedInstanceState.containsKey("checkedStaffIds")) {
            PickManager.getInstance().setCheckedStaffIds(new HashSet<>(savedInstanceState.getStringArrayList("checkedStaffIds")));
        }
        PickManager.getInstance().setPickStaffListener(this);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        // If the activity is finishing after this, no bar is built and countTextView stays null,
        // which updateCountView tolerates.
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // This must run after super.onCreate, because the content view it moves into the wrapper
        // is set there.
        addSummaryView();
        updateCountView();
    }

    /** Puts the count and confirm bar under the activity's content. */
    private void addSummaryView() {
        ViewGroup content = findViewById(android.R.id.content);
        // The content frame's first child is taken as the whole screen, so the subclass layout
        // must have a single root view.
        View root = content.getChildAt(0);
        content.removeView(root);
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the content fill everything above the fixed-height bar.
        wrapper.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // This converts dp to px. For example, at density 3 the 16 dp padding becomes 48 px and
        // the 50 dp bar becomes 150 px.
        float density = getResources().getDisplayMetrics().density;
        summaryLinearLayout = new LinearLayout(this);
        summaryLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        summaryLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        summaryLinearLayout.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) (16 * density);
        summaryLinearLayout.setPadding(padding, 0, padding, 0);

        countTextView = new TextView(this);
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        countTextView.setOnClickListener(v -> onPickSummaryViewClick());
        summaryLinearLayout.addView(countTextView,
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        countTextView.setGravity(Gravity.CENTER_VERTICAL);

        confirmTextView = new TextView(this);
        confirmTextView.setText(getString(R.string.rce_confirm));
        confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmTextView.setGravity(Gravity.CENTER);
        confirmTextView.setOnClickListener(v -> onClickConfirmButton());
        summaryLinearLayout.addView(confirmTextView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        wrapper.addView(summaryLinearLayout,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the number of checked staff; confirm is enabled only with at least one. */
    protected void updateCountView() {
        if (countTextView == null) {
            return;
        }
        // Only staff ids are counted; picked phone contacts are not part of this number.
        int count = PickManager.getInstance().getCheckedStaffIds().size();
        countTextView.setText(getString(R.string.rce_selected_contacts_count, count));
        updateCountEnable(count);
    }

    protected void updateCountEnable(int count) {
        // For example, 0 picks disables both views and fades confirm to 40% opacity, while 1 pick
        // enables them.
        boolean enable = count > 0;
        // countTextView is used without a null check here, so any direct caller must wait until
        // the bar exists.
        countTextView.setEnabled(enable);
        confirmTextView.setEnabled(enable);
        confirmTextView.setAlpha(enable ? 1.0f : 0.4f);
    }

    /** Opens the list of the staff picked so far; confirming there confirms the pick. */
    protected void onPickSummaryViewClick() {
        Intent intent = new Intent(this, PickedStaffListActivity.class);
        // Sends a snapshot of the checked ids as they are at the moment of the tap.
        intent.putStringArrayListExtra("ids", new ArrayList<>(PickManager.getInstance().getCheckedStaffIds()));
        startActivityForResult(intent, REQUEST_PICKED_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result confirms the pick; any other result returns to the picker without
        // confirming.
        if (requestCode == REQUEST_PICKED_LIST && resultCode == RESULT_OK) {
            onClickConfirmButton();
        }
    }

    @Override
    public void onCheckStatusUpdate(String id) {
        // This runs once for each id whose check state changes.
        updateCountView();
    }

    @Override
    public void onPickStaff(List<String> staffIds, boolean checked) {
        // PickManager has told onCheckStatusUpdate just before, which updated the count once already
    }

    @Override
    public void onPickStaffOverMaxLimit(int count) {
        // Shows the count PickManager passes in the limit message.
        Toast.makeText(this, getString(R.string.rce_pick_max_number, count), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the checked ids, which onCreate puts back into the restarted pick.
        outState.putStringArrayList("checkedStaffIds",
                new ArrayList<>(PickManager.getInstance().getCheckedStaffIds()));
    }

    @Override
    protected void onDestroy() {
        // Unregisters on every destroy, so an old instance never stays registered next to a
        // recreated one.
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        if (isFinishing()) {
            // A recreation does not end the pick here; the next onCreate restarts it from the
            // extras and the saved checks.
            PickManager.getInstance().shutdownPick();
        }
        super.onDestroy();
    }
}
