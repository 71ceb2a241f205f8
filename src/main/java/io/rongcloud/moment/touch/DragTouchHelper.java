/*
 * An ItemTouchHelper whose constructor casts its callback to SwipeDragCallback, so any other
 * callback type throws ClassCastException. The setters only forward listeners to that callback,
 * which raises the drag, state and delete events.
 */
package io.rongcloud.moment.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragTouchHelper extends ItemTouchHelper {

  public DragTouchHelper(ItemTouchHelper.Callback callback) {
    super(callback);
    this.callback = (SwipeDragCallback) callback;
  }

  public void setDragListener(DragListener dragListener) {
    callback.setDragListener(dragListener);
  }

  @Override
  public void startDrag(final RecyclerView.ViewHolder viewHolder) {
    super.startDrag(viewHolder);
  }

  SwipeDragCallback callback;

  public void setStateListener(StateChangeListener stateListener) {
    callback.setStateListener(stateListener);
  }

  public void setDeleteListener(SwipeDeleteListener deleteListener) {
    callback.setDeleteListener(deleteListener);
  }
}
