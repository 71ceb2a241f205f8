/*
 * Enables long-press dragging of items in four directions with swiping off, and forwards events to
 * optional listeners. A drop in the band above the list's bottom edge counts as a delete.
 * getAnimationDuration runs when the item is released and sets pendingDelete. The next onChildDraw
 * that still finds the item in the band fires onChildDeleted once, and clearView resets the flag.
 */
package io.rongcloud.moment.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;

public class SwipeDragCallback extends ItemTouchHelper.Callback {

  private final String TAG = SwipeDragCallback.class.getSimpleName();
  private DragListener dragListener;
  private StateChangeListener stateListener;

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // items of view type 101 cannot be dragged
    int dragFlags =
        viewHolder.getItemViewType() == 101
            ? 0
            : ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    // No swipe flags, so onSwiped is never reached.
    int absoluteDirection = 0;
    return makeMovementFlags(dragFlags, absoluteDirection);
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean onMove(
      final RecyclerView recyclerView,
      final RecyclerView.ViewHolder source,
      final RecyclerView.ViewHolder target) {
    // Without a drag listener every move is refused and items stay in place.
    if (dragListener != null) return dragListener.onItemMove(source, target);
    else return false;
  }

  public void setDragListener(DragListener dragListener) {
    this.dragListener = dragListener;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Clearing the flag stops a release that ended outside the band from deleting during a later
    // drag.
    pendingDelete = false;
    if (dragListener != null) dragListener.onClearView();
  }

  @Override
  public long getAnimationDuration(
      RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
    pendingDelete = true;
    return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
  }

  private SwipeDeleteListener deleteListener;
  private boolean pendingDelete;

  @Override
  public void onChildDraw(
      Canvas c,
      RecyclerView recyclerView,
      RecyclerView.ViewHolder viewHolder,
      float dX,
      float dY,
      int actionState,
      boolean isCurrentlyActive) {
    // 检查 dY 是否到达 RecyclerView 底部的删除区域
    float threshold =
        recyclerView.getHeight()
            - viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_63)
            - viewHolder.itemView.getBottom();
    // The threshold is the distance from the item's laid-out bottom to the band. For example, a
    // list of 1000, a band of 150 and an item bottom of 400 give 450, so dY of 450 or more is in
    // the band.
    boolean isEdge = dY >= threshold;
    if (deleteListener != null) {
      // Called on every drawn frame, so the listener may get the same state many times.
      deleteListener.onChildDeleteState(isEdge);
      if (pendingDelete && isEdge) {
        pendingDelete = false;
        deleteListener.onChildDeleted(viewHolder);
      }
    }
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
    // Forwarded unchanged, including the idle state with a null holder when a drag ends.
    if (stateListener != null) stateListener.onStateChanged(viewHolder, actionState);
  }

  public void setStateListener(StateChangeListener stateListener) {
    this.stateListener = stateListener;
  }

  public void setDeleteListener(SwipeDeleteListener deleteListener) {
    this.deleteListener = deleteListener;
  }
}
