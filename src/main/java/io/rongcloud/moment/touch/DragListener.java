/*
 * Decides whether each dragged item may move, and learns when the drag ends.
 */
package io.rongcloud.moment.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface DragListener {

  boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

  void onClearView();
}
