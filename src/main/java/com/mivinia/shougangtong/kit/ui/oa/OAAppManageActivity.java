/*
 * Hosts three app-management tabs, each a fragment in one container, and switches between them by
 * showing one and hiding the previous one. onCreate clears fragments left in the container by an
 * earlier instance and adds only the first tab's fragment. It also wires each tab view to
 * switchTab, a matching title and its selected state. The other fragments are added the first time
 * their tab is chosen.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OAAppManageActivity extends BaseActivity{

    private FrameLayout fragmentContainer;
    private List<Fragment> fragments;


    /**
     * Index into fragments of the visible tab. It starts at TAB_ALL_INDEX to match the fragment
     * added in onCreate, so switchTab hides the right one.
     */
    private int currentTabIndex = TAB_ALL_INDEX;//默认为全部应用Tab

    public static final int TAB_ALL_INDEX = 0;
    public static final int TAB_MINE_INDEX = 1;
    public static final int TAB_UPDATE_INDEX = 2;

    /**
     * Set in onCreateActionBar; the tab click handlers use it to change the title.
     */
    private ActionBarController actionBarController;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_app_manage);
        fragmentContainer = (FrameLayout) findViewById(R.id.rl_fragment_container);
        AllAppFragment allAppFragment = AllAppFragment.newInstance();
        MineAppFragment mineAppFragment = MineAppFragment.newInstance();
        AppUpdateFragment appUpdateFragment = AppUpdateFragment.newInstance();
        fragments = new ArrayList<>();
        fragments.add(allAppFragment);
        fragments.add(mineAppFragment);
        fragments.add(appUpdateFragment);
        LinearLayout alltab = (LinearLayout)findViewById(R.id.ll_oa_app_manage_all);
        LinearLayout minetab = (LinearLayout)findViewById(R.id.ll_oa_app_manage_mine);
        LinearLayout updatetab = (LinearLayout)findViewById(R.id.ll_oa_app_manage_update);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After recreation the fragment manager can still hold fragments in this container from
        // the earlier instance. Removing them in the same transaction keeps a second set from
        // stacking under the new one.
        for (Fragment restored : manager.getFragments()) {
            if (restored.getId() == R.id.rl_fragment_container) {
                transaction.remove(restored);
            }
        }
        // commitAllowingStateLoss lets this commit proceed even if the activity state was already
        // saved.
        transaction.add(R.id.rl_fragment_container,fragments.get(TAB_ALL_INDEX)).commitAllowingStateLoss();
        alltab.setSelected(true);
        alltab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(TAB_ALL_INDEX);
                actionBarController.setTitle("全部应用");
                alltab.setSelected(true);
                minetab.setSelected(false);
                updatetab.setSelected(false);
            }
        });
        minetab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(TAB_MINE_INDEX);
                actionBarController.setTitle("我的应用");
                alltab.setSelected(false);
                minetab.setSelected(true);
                updatetab.setSelected(false);

            }
        });
        updatetab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(TAB_UPDATE_INDEX);
                actionBarController.setTitle("更新");
                alltab.setSelected(false);
                minetab.setSelected(false);
                updatetab.setSelected(true);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        super.onCreateActionBar(controller);
        controller.setOptionVisible(View.GONE);
        controller.setTitle("全部应用");
        actionBarController = controller;
    }

    /**
     * Choosing the current tab does nothing. Each step is its own commit, and commit only
     * schedules work, so the transactions run later in the order issued: hide the target; if it
     * was not yet added, remove it and then add it; show the target; hide the old tab. For
     * example, the first tap on TAB_MINE_INDEX adds and shows the mine fragment and hides the all
     * fragment.
     */
    private void switchTab(int tabIndex) {
        if (tabIndex == currentTabIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().hide(fragments.get(tabIndex)).commit();
        // isAdded is checked now, before the queued commits run, so a fragment chosen for the
        // first time is added by the queued transaction.
        if(!fragments.get(tabIndex).isAdded()){
           fm.beginTransaction().remove(fragments.get(tabIndex)).commit();
           fm.beginTransaction().add(R.id.rl_fragment_container, fragments.get(tabIndex)).commit();
        }
        fm.beginTransaction().show(fragments.get(tabIndex)).commit();
        fm.beginTransaction().hide(fragments.get(currentTabIndex)).commit();
        currentTabIndex = tabIndex;
    }
}
