/*
 * Told whenever a RecyclerView item's touch action state changes.
 */
package io.rongcloud.moment.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface StateChangeListener {

  void onStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
