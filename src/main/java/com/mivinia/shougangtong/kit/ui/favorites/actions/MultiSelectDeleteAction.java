package com.mivinia.shougangtong.kit.ui.favorites.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.list.FavoritesListFragment;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.RceErrorCode;

import io.rong.eventbus.EventBus;
import io.rong.imkit.actions.IClickActions;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select action on the favorites list that removes the selected items. Like the single
 * remove in the item options it asks no confirmation. On success the uids are posted on the event
 * bus, and the list drops them and leaves multi-select.
 */
public class MultiSelectDeleteAction implements IClickActions {

    @Override
    public String addTitle() {
        return "删除";
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_delete);
    }

    @Override
    public void onClick(final Fragment fragment) {
        List<UIFavoritesInfo> list = ((FavoritesListFragment) fragment).getFavorites();
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<String> uids = new ArrayList<>();
        for (UIFavoritesInfo info : list) {
            uids.add(info.getFavoritesInfo().getUid());
        }
        final Context context = fragment.getContext();
        FavoritesTask.getInstance().deleteFavorites(uids, new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                if (context != null) {
                    Toast.makeText(context, R.string.rce_delete_success, Toast.LENGTH_SHORT).show();
                }
                EventBus.getDefault().post(new FavoritesHolders.StringListHolder(uids));
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                if (context != null) {
                    Toast.makeText(context, R.string.rce_delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
