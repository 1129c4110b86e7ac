/*
 * Connects ItemTouchHelper drag events to an adapter implementing ItemTouchHelperContract. Each
 * step across a row becomes onRowMoved with the two adapter positions. Entering a drag gives
 * onRowSelected, and the end of the interaction gives onRowClear. The select and clear callbacks
 * fire only for MyTicketRecyclerViewAdapter rows.
 */
package com.zalririx.avatartiket.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zalririx.avatartiket.adapter.MyTicketRecyclerViewAdapter;

/**
 * Drag-to-reorder for the sale ticket list: rows move up and down, there is no swipe, and a drag
 * starts only from StartDragListener.requestDrag, not from a long press.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no swipe can start and onSwiped has nothing to do.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true reports the move as done, so the dragged holder is treated as standing at
        // the target position for the next step.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state counts as a selection. The idle call at the end is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof MyTicketRecyclerViewAdapter.ViewHolder) {
            mAdapter.onRowSelected((MyTicketRecyclerViewAdapter.ViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets the row view before the adapter is told the interaction ended.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof MyTicketRecyclerViewAdapter.ViewHolder) {
            mAdapter.onRowClear((MyTicketRecyclerViewAdapter.ViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(MyTicketRecyclerViewAdapter.ViewHolder myViewHolder);

        void onRowClear(MyTicketRecyclerViewAdapter.ViewHolder myViewHolder);
    }
}
