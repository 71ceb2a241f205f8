/*
 * Supplies the actions shared by favorites detail binders and leaves view creation, binding and
 * opening to subclasses. Forwarding hands the item's message to ForwardActivity as a single
 * transmit. Deleting removes the favorite by uid and, after success, announces that uid on the
 * default EventBus.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;

import io.rong.eventbus.EventBus;

public abstract class BaseDetailBinder implements DetailBinder<UIFavoritesInfo> {

    @Override
    public abstract void bindView(View v, UIFavoritesInfo data);

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void onBind(UIFavoritesInfo data){

    }

    /**
     * Binds an item given without its type as the detail page.
     */
    public void bindData(View view, Object data) {
        // An argument that is not a UIFavoritesInfo throws ClassCastException here.
        bindDetail(view, (UIFavoritesInfo) data);
    }

    @Override
    public abstract void bindDetail(View v, UIFavoritesInfo data);

    @Override
    public abstract void openItem(View v, UIFavoritesInfo data);

    public void forward(View v, UIFavoritesInfo data) {
        Intent intent = new Intent(v.getContext(), ForwardActivity.class);

        intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
        intent.putExtra(ForwardConstants.EXTRA_MESSAGE, data.getMessage());
        v.getContext().startActivity(intent);
    }

    public void delete(final View v, final UIFavoritesInfo data) {
        // Only onTrueOnUiThread is overridden. On success it shows the toast and posts a
        // ValueHolder carrying the deleted uid, so subscribers can drop that favorite.
        FavoritesTask.getInstance().deleteFavorite(data.getFavoritesInfo().getUid(), new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(v.getContext(), R.string.rce_delete_success, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new FavoritesHolders.ValueHolder(data.getFavoritesInfo().getUid()));
            }
        });
    }

    @Override
    public abstract View newView(Context context, ViewGroup group);

}
