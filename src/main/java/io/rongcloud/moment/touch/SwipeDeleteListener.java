/*
 * Reports whether a dragged item is over the delete area, and when it is dropped there.
 */
package io.rongcloud.moment.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeDeleteListener {

  void onChildDeleteState(boolean show);

  void onChildDeleted(RecyclerView.ViewHolder deleteItem);
}
