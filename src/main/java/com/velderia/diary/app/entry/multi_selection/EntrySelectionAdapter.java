/*
 * RecyclerView adapter showing a day's entries, each with a checkbox, a starred badge and a
 * selection highlight. rebuildRows loads entry data through EntryListLoader and wraps each item in
 * an EntryRow, which binds the text, timestamp, badge and selection state. Selection lives in the
 * SelectionManager shared with the activity and is keyed by entry id. Stable ids let RecyclerView
 * match rows to those ids. Bulk operations walk positions from last to first and notify only rows
 * whose state changed.
 */
package com.velderia.diary.app.entry.multi_selection;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import app.diary.Day;
import app.diary.EntryData;
import app.diary.EntryTextFormatter;
import util.ListUtil;
import logging.Logger;
import app.recycler.ClickableAdapter;
import app.recycler.ItemBinder;
import theme.ThemeAttributes;
import app.theme.LineSpacingHelper;
import views.ViewFinder;
import widgets.SelectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class EntrySelectionAdapter extends ClickableAdapter<EntrySelectionAdapter.EntryViewHolder, EntryData> {
    private static final Logger log = Logger.forClass(EntrySelectionAdapter.class);
    private final EntryListLoader entryLoader;
    private final Day day;
    /**
     * Empty until rebuildRows runs, so the item count is 0 before the first load.
     */
    private List<ItemBinder<EntryViewHolder, EntryData>> rows;
    private final EntryTextFormatter formatter;
    private final SelectionManager selection;
    private final LineSpacingHelper lineSpacingHelper;
    /**
     * Resolved once from the theme's colorSurfaceContainer attribute, with transparent as the
     * fallback.
     */
    private final int highlightColor;


    /**
     * subtitleView may be null, and bindViewHolder checks for that.
     */
    static final class EntryViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final TextView titleView;
        final TextView subtitleView;
        final View badgeView;
        final CompoundButton checkBox;

        public EntryViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.itemContainer);
            titleView = v.findViewById(android.R.id.text1);
            subtitleView = v.findViewById(android.R.id.text2);
            badgeView = v.findViewById(R.id.starredBadge);
            checkBox = v.findViewById(R.id.selectionCheckBox);
        }

    }

    @Override
    protected EntryViewHolder createViewHolder(View view, int entryType) {
        return new EntryViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int entryType) {
        // entryType is the layout id, because getItemViewType returns each row's layout id.
        return inflate(parent, entryType);
    }

    EntrySelectionAdapter(Context context, EntryListLoader entryLoader, EntryTextFormatter formatter, Day day, SelectionManager selectedItems) {
        super(context);
        // Stable ids come from getItemId, which returns the entry id.
        setHasStableIds(true);
        this.entryLoader = entryLoader;
        this.formatter = formatter;
        this.lineSpacingHelper = new LineSpacingHelper(context);
        this.day = day;
        this.selection = selectedItems;
        this.highlightColor = ThemeAttributes.resolveColor(context.getTheme(), R.attr.colorSurfaceContainer,
            Color.TRANSPARENT);
        this.rows = Collections.emptyList();
    }

    private final class EntryRow implements ItemBinder<EntryViewHolder, EntryData> {
        private final EntryData item;
        private final SelectionManager selection;
        private final int highlightColor;
        private EntryRow(EntryData item, SelectionManager selection, int highlightColor) {
            this.item = item;
            this.selection = selection;
            this.highlightColor = highlightColor;
        }

        /**
         * The background is set in both branches because recycled views keep the previous row's
         * color. A view reused from a selected row would otherwise stay highlighted.
         */
        private void applySelectionState(EntryViewHolder holder) {
            Long stableId = item.getId();
            if (stableId == null) {
                return;
            }
            boolean selected = selection.isSelected(stableId);
            holder.checkBox.setChecked(selected);
            if (selected) {
                holder.itemView.setBackgroundColor(highlightColor);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // The layout resource doubles as the view type.
        @Override
        public int getLayoutId() {
            return R.layout.entry_multi_select_item;
        }

        @Override
        public EntryData getItem() {
            return item;
        }

        @Override
        public void bindViewHolder(EntryViewHolder holder) {
            lineSpacingHelper.applyLineSpacing(holder.titleView);
            holder.titleView.setText(formatter.truncateLong(item.getText()));
            if (holder.subtitleView != null) {
                // The subtitle is hidden when the entry has no timestamp.
                if (item.getTimestamp() != null) {
                    holder.subtitleView.setText(formatter.formatEntryTimestamp(item.getTimestamp(), day));
                    ViewFinder.setVisibility(holder.subtitleView, View.VISIBLE);
                } else {
                    ViewFinder.setVisibility(holder.subtitleView, View.GONE);
                }
            }
            if (item.isMarked()) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            applySelectionState(holder);
        }
    }

    @Override
    public long getItemId(int position) {
        EntryData entry = getItemAt(position);
        // An entry without an id maps to -1, and that value is what removeSelected, areAllSelected
        // and selectAll then look up in the selection.
        if(entry.getId() == null)
            return -1L;
        return entry.getId();
    }

    @Override
    protected void attachClickListener(View v, EntryViewHolder holder) {
        // The listener sits on the inner container but passes the row's item view v to onClick.
        holder.container.setOnClickListener(__ -> onClick(v));
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getLayoutId();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    protected EntryData getItemAt(int position) {
        return rows.get(position).getItem();
    }

    /**
     * The store is changed first, then the selection is cleared, and then the rows are reloaded
     * from the store, so deleted entries drop out of the list.
     */
    void deleteSelected(EntryDeleter deleter) {
        deleter.deleteEntries(selection.getSelectedIds(), day);
        selection.clear();
        rebuildRows();
    }

    void removeSelected() {
        // Deselects each selected row and rebinds only those rows. The rows themselves remain.
        for (int position = getItemCount() - 1; position >= 0; position--) {
            long itemId = getItemId(position);
            if (selection.isSelected(itemId)) {
                selection.deselect(itemId);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns an empty list when nothing is selected. Otherwise it returns the selected entries in
     * display order, with capacity sized to the selection count.
     */
    List<EntryData> getSelectedEntries() {
        int selectionCount = selection.getCount();
        if (selectionCount <= 0) {
            return Collections.emptyList();
        }
        List<EntryData> selectedEntries = new ArrayList<>(selectionCount);
        for (int position = 0; position < getItemCount(); position++) {
            EntryData entry = getItemAt(position);
            if (selection.isSelected(entry.id)) {
                selectedEntries.add(entry);
            }
        }
        return selectedEntries;
    }

    /**
     * Returns true when there are no rows. For example, three rows with one unselected returns
     * false at that row.
     */
    boolean areAllSelected() {
        for (int position = getItemCount() - 1; position >= 0; position--) {
            long itemId = getItemId(position);
            if (!selection.isSelected(itemId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        rows.get(position).bindViewHolder(holder);
    }

    /**
     * Replaces the row list wholesale and leaves the selection untouched, so ids that are still
     * selected appear checked after the reload.
     */
    void rebuildRows() {
        List<EntryData> entries = entryLoader.loadEntries();
        rows = ListUtil.newList(entries.size());
        for (EntryData entry : entries) {
            rows.add(new EntryRow(entry, selection, highlightColor));
        }
        notifyDataSetChanged();
    }

    /**
     * Only unselected rows are selected and notified. For example, 5 rows with 2 already selected
     * give 3 notifications.
     */
    void selectAll() {
        for (int position = getItemCount() - 1; position >= 0; position--) {
            long itemId = getItemId(position);
            if (!selection.isSelected(itemId)) {
                selection.select(itemId);
                notifyItemChanged(position);
            }
        }
    }
}
