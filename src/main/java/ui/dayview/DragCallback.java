/*
 * Lets the user drag day-list rows up or down and keeps each row's drag-handle look in step with
 * the drag. ItemTouchHelper reports each move through onMove, which asks DayAdapter to swap the
 * two positions, and reports drag start and end through onSelectedChanged and clearView, which
 * toggle EntryViewHolder.setDragging.
 */
package ui.dayview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

/**
 * Callback that enables dragging items up and down in a RecyclerView.
 */
final class DragCallback extends ItemTouchHelper.SimpleCallback {

    private static final Logger LOG = Logger.forClass(DragCallback.class);

    private final DayAdapter adapter;

    DragCallback(DayAdapter adapter) {
        // drag up and down, no swipe
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The helper may pass null when a selection is cleared; instanceof is false for null, so
        // clearView does the reset in that case.
        if (viewHolder instanceof DayAdapter.EntryViewHolder) {
            DayAdapter.EntryViewHolder entryViewHolder = (DayAdapter.EntryViewHolder) viewHolder;
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                entryViewHolder.setDragging(true);
            } else {
                entryViewHolder.setDragging(false);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DayAdapter.EntryViewHolder) {
            ((DayAdapter.EntryViewHolder) viewHolder).setDragging(false);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start only from EntryViewHolder.onTouch on the drag handle, not from a long press
        // anywhere on the row.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();
        // swapItems decides whether the move takes effect; true is returned either way.
        adapter.swapItems(sourcePos, targetPos);
        return true;
    }
}
