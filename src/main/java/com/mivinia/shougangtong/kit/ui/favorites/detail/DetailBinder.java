/*
 * Declares how a favorites detail binder creates its view, binds a list row or detail page, and
 * opens an item.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface DetailBinder<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View v, T data);

    void bindDetail(View v, T data);

    void openItem(View v, T data);
}
