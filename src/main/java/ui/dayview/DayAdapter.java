/*
 * Backs a RecyclerView of one day's entries and supports reordering them by drag. loadItems pulls
 * entries from DayEntrySource and wraps each in a DayItem, which binds its row and supplies the
 * layout id that also serves as view type. DragCallback calls swapItems while a row moves, and the
 * fragment later calls saveSortedOrder to store the list order. Both act only when the source's
 * order is by creation time, ascending or descending; under any other order drags change nothing.
 */
package ui.dayview;

import com.velderia.diary.R;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.Day;
import app.diary.EntryData;
import app.diary.EntryDao;
import app.diary.EntryDataMutable;
import app.diary.EntryOrder;
import app.diary.EntryTextFormatter;
import app.recycler.ClickableAdapter;
import app.recycler.ItemBinder;
import app.theme.LineSpacingHelper;

import util.ListUtil;
import logging.Logger;
import sorting.SortOrderPolicy;
import sorting.SortOrderUpdater;
import views.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DayAdapter extends ClickableAdapter<DayAdapter.EntryViewHolder, EntryData> {
    private static final Logger LOG = Logger.forClass(DayAdapter.class);

    /**
     * Non-static so onTouch can reach the adapter's itemTouchHelper, which stays null until
     * setItemTouchHelper runs.
     */
    final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        final TextView title;
        final TextView subtitle;
        final View flag;
        final View dragHandle;
        final View dragHandleActive;

        public EntryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
            flag = itemView.findViewById(R.id.starredBadge);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            dragHandleActive = itemView.findViewById(R.id.drag_handle_active);
            // A layout may lack the handle view; without it no touch listener is set.
            if (dragHandle != null) {
                dragHandle.setOnTouchListener(this);
            }
            setDragging(false);
        }

        /**
         * Set the dragging status.
         * When dragging, the inactive drag handle hides, the active one shows.
         */
        void setDragging(boolean dragging) {
            // Does nothing unless both handle views exist, so a layout with only one keeps its
            // inflated visibility.
            if (dragHandle == null || dragHandleActive == null) {
                return;
            }
            if (dragging) {
                dragHandle.setVisibility(View.INVISIBLE);
                dragHandleActive.setVisibility(View.VISIBLE);
            } else {
                dragHandle.setVisibility(View.VISIBLE);
                dragHandleActive.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Pass through the touch event from the dragHandle to whatever starts dragging for the
         * ItemTouchHelper.
         */
        @Override
        public boolean onTouch(View dragHandleView, MotionEvent motionEvent) {
            // Returning false leaves the event unconsumed, so normal touch handling still sees it.
            if (itemTouchHelper == null) {
                return false;
            }
            // Only the initial press starts the drag; later moves and the release are still
            // consumed by returning true.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }

    private final class DayItem implements ItemBinder<EntryViewHolder, EntryData> {
        private final EntryData entry;

        private DayItem(EntryData entry) {
            this.entry = entry;
        }

        /**
         * Layout of one entry row, also used as the view type.
         */
        @Override
        public int getLayoutId() {
            // getItemViewType returns this value and createItemView inflates the view type
            // directly, so every view type must be a valid layout resource id.
            return R.layout.entry_drag_item;
        }

        @Override
        public EntryData getItem() {
            return entry;
        }

        @Override
        public void bindViewHolder(EntryViewHolder h) {
            lineSpacingHelper.applyLineSpacing(h.title);
            h.title.setText(formatter.truncateLong(entry.getText()));
            if (h.subtitle != null) {
                // Without a timestamp the subtitle is hidden with GONE so it takes no space; since
                // holders are reused, the VISIBLE branch restores it for entries that have one.
                if (entry.getTimestamp() != null) {
                    h.subtitle.setText(formatter.formatEntryTimestamp(entry.getTimestamp(), day));
                    ViewFinder.setVisibility(h.subtitle, View.VISIBLE);
                } else {
                    ViewFinder.setVisibility(h.subtitle, View.GONE);
                }
            }
            // Both branches set visibility because a recycled holder may still show the flag from
            // a marked entry.
            if (entry.isMarked()) {
                h.flag.setVisibility(View.VISIBLE);
            } else {
                h.flag.setVisibility(View.GONE);
            }
        }
    }

    private final DayEntrySource orderSource;
    private final EntryTextFormatter formatter;
    private final LineSpacingHelper lineSpacingHelper;
    private final Day day;
    /**
     * Immutable empty list until loadItems replaces it; swapItems and saveSortedOrder work on
     * whichever list is current.
     */
    private List<ItemBinder<EntryViewHolder, EntryData>> items;
    /**
     * Set by the fragment after construction; EntryViewHolder.onTouch checks it for null before
     * starting a drag.
     */
    private ItemTouchHelper itemTouchHelper;

    DayAdapter(Context context, DayEntrySource orderSource, EntryTextFormatter formatter, Day day) {
        super(context);
        // getItemId supplies entry ids, so RecyclerView can keep rows matched to entries across
        // notifyDataSetChanged.
        setHasStableIds(true);
        this.orderSource = orderSource;
        this.formatter = formatter;
        this.lineSpacingHelper = new LineSpacingHelper(context);
        this.day = day;
        items = Collections.emptyList();
        itemTouchHelper = null;
    }

    /**
     * Swap two items while dragging; only done when sorted by creation time.
     * The order is persisted later with {@link #saveSortedOrder(EntryDao)}
     */
    void swapItems(int fromPosition, int toPosition) {
        // For example, with items A, B, C a drag from 0 to 1 yields B, A, C and notifies the move;
        // under any other order the list and display stay as they were.
        EntryOrder order = orderSource.getOrder();
        if (order == EntryOrder.ORDER_BY_WHEN_CREATED || order == EntryOrder.ORDER_BY_WHEN_CREATED_DESC) {
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Save the sort orders from the current item list into storage.
     */
    void saveSortedOrder(EntryDao repository) {
        EntryOrder order = orderSource.getOrder();
        ArrayList<EntryDataMutable> entries;
        if (order == EntryOrder.ORDER_BY_WHEN_CREATED || order == EntryOrder.ORDER_BY_WHEN_CREATED_DESC) {
            entries = new ArrayList<>(items.size());
            for (ItemBinder<EntryViewHolder, EntryData> item : items) {
                entries.add(new EntryDataMutable(item.getItem()));
            }
            // The saved list runs opposite to the display: displayed C, B, A is handed over as A,
            // B, C, the same order an ascending view of that arrangement would give.
            if (order == EntryOrder.ORDER_BY_WHEN_CREATED_DESC) {
                Collections.reverse(entries);
            }
            persistOrder(repository, entries);
        }
    }

    private void persistOrder(EntryDao repository, List<EntryDataMutable> entries) {
        // A new updater and policy are made for each save, so nothing carries over between saves.
        new SortOrderUpdater(new SortOrderPolicy()).save(repository, entries);
    }

    void loadItems() {
        List<EntryData> entries = orderSource.loadEntries();
        // Each call rebuilds the whole list from storage, dropping any drag order not yet saved.
        items = ListUtil.newList(entries.size());
        for (EntryData entry : entries) {
            items.add(new DayItem(entry));
        }
        notifyDataSetChanged();
    }

    void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        int layoutId = viewType;
        return inflate(parent, layoutId);
    }

    @Override
    protected EntryData getItemAt(int position) {
        return items.get(position).getItem();
    }

    @Override
    public void onBindViewHolder(EntryViewHolder viewHolder, int position) {
        items.get(position).bindViewHolder(viewHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        EntryData item = getItemAt(position);
        // Entries without an id map to NO_ID, which RecyclerView treats as having no stable id.
        if (item.getId() == null) {
            return RecyclerView.NO_ID;
        } else {
            return item.getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutId();
    }

    @Override
    protected EntryViewHolder createViewHolder(View itemView, int viewType) {
        return new EntryViewHolder(itemView);
    }
}
