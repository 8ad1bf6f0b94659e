/*
 * Connects RecyclerView drag gestures to one move listener. Items can be dragged up, down, left or
 * right, but swiping and long-press dragging are both off, so a drag starts only when other code
 * calls startDrag on the ItemTouchHelper. While an item is being dragged its container view is
 * marked selected; when the drag ends, the mark is cleared unless the view holder still reports
 * itself selected.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.NamedPatientCustomizableAdapter;

public class DragSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public interface OnItemMoveListener {
        boolean moveItem(int fromPosition, int toPosition);
    }

    final OnItemMoveListener adapterCallback;

    public DragSwipeCallback(OnItemMoveListener callback) {
        // The four drag directions are allowed and the swipe mask is 0, so no swipe gesture is
        // ever reported to onSwiped.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
        this.adapterCallback = callback;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The listener's boolean decides whether ItemTouchHelper treats the move as done; both
        // positions are adapter positions at the moment of the move.
        return adapterCallback.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with a null holder when the state returns to idle; the
        // instanceof check also rejects null, so only active states of item holders get
        // highlighted.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof NamedPatientCustomizableAdapter.ItemViewHolder) {
            NamedPatientCustomizableAdapter.ItemViewHolder itemViewHolder = (NamedPatientCustomizableAdapter.ItemViewHolder) viewHolder;
            itemViewHolder.containerView.setSelected(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof NamedPatientCustomizableAdapter.ItemViewHolder) {
            NamedPatientCustomizableAdapter.ItemViewHolder itemViewHolder = (NamedPatientCustomizableAdapter.ItemViewHolder) viewHolder;
            // The highlight is kept if the holder's own selected flag is set, so a drag does not
            // erase a selection made elsewhere.
            if (!itemViewHolder.isSelected()) {
                itemViewHolder.containerView.setSelected(false);
            }
        }
    }
}
