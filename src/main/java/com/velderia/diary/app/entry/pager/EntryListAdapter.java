/*
 * Feeds a RecyclerView the entries of one day, each wrapped in a binder that names its layout and
 * fills the row, followed by one shared spacer row. The list is empty until reloadItems reads the
 * entries from the store; after that the count is the number of entries plus one. Each binder's
 * layout id serves as the view type, and entry ids serve as stable item ids. Row binding uses the
 * formatter, the line spacing loaded in reloadItems, and the day given at construction for
 * timestamps.
 */
package com.velderia.diary.app.entry.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import app.diary.DayEntriesSource;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryTextFormatter;
import app.recycler.ClickableAdapter;
import app.recycler.ItemBinder;
import app.theme.LineSpacingHelper;
import util.ObjectUtils;
import logging.Logger;
import views.ViewFinder;
import util.ListUtil;

import java.util.Collections;
import java.util.List;

final class EntryListAdapter extends ClickableAdapter<EntryListAdapter.EntryViewHolder, Entry> {

    private static final Logger LOG = Logger.forClass(EntryListAdapter.class);

    /**
     * Holds the views looked up once per inflated row; binding checks detailText for null before
     * using it.
     */
    static final class EntryViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;
        final TextView detailText;
        final View badge;

        public EntryViewHolder(final View view) {
            super(view);
            this.titleText = ViewFinder.find(view, android.R.id.text1);
            this.detailText = ViewFinder.find(view, android.R.id.text2);
            this.badge = ViewFinder.find(view, R.id.starredBadge);
        }
    }

    private final DayEntriesSource entryStore;
    private final Day today;
    private final EntryTextFormatter formatter;
    private final LineSpacingHelper lineSpacingHelper;
    /**
     * Replaced as a whole on every reloadItems call; it starts empty, so the adapter reports zero
     * rows before the first load.
     */
    private List<ItemBinder<EntryViewHolder, Entry>> items;

    // Trailing row without an entry, shown after all entries of the day.
    private static final ItemBinder<EntryViewHolder, Entry> blankItem = new ItemBinder<>() {
        @Override
        public int getLayoutId() {
            return R.layout.entry_list_spacer;
        }

        @Override
        public Entry getItem() {
            return Entry.EMPTY;
        }

        @Override
        public void bindViewHolder(final EntryViewHolder view) {
            view.titleText.setText(null);
        }
    };

    EntryListAdapter(Context context, final DayEntriesSource entries, final EntryTextFormatter formatter, final Day today) {
        super(context);
        // Stable ids come from getItemId, which uses each row's entry id.
        setHasStableIds(true);
        this.entryStore = entries;
        this.formatter = formatter;
        this.lineSpacingHelper = new LineSpacingHelper(context);
        this.today = today;
        this.items = Collections.emptyList();
    }

    /**
     * An inner class, so every instance binds with the adapter's formatter, line spacing and
     * today.
     */
    private final class EntryItem implements ItemBinder<EntryViewHolder, Entry> {

        private final Entry entry;

        private EntryItem(Entry entry) {
            this.entry = entry;
        }

        @Override
        public int getLayoutId() {
            return R.layout.entry_list_item;
        }

        @Override
        public Entry getItem() {
            return entry;
        }

        @Override
        public void bindViewHolder(EntryViewHolder view) {
            // Uses the line spacing that reloadItems reloaded just before notifying.
            lineSpacingHelper.applyLineSpacing(view.titleText);
            view.titleText.setText(formatter.truncateLong(entry.getText()));
            if (view.detailText != null) {
                if (entry.getTimestamp() != null) {
                    // The timestamp is formatted relative to the adapter's today; with no
                    // timestamp the detail line is set to GONE, so it takes no space.
                    view.detailText.setText(formatter.formatEntryTimestamp(entry.getTimestamp(), today));
                    ViewFinder.setVisibility(view.detailText, View.VISIBLE);
                } else {
                    ViewFinder.setVisibility(view.detailText, View.GONE);
                }
            }
            // Both branches set the badge because holders are recycled and may still show a
            // previous row's state.
            if (entry.isMarked()) {
                view.badge.setVisibility(View.VISIBLE);
            } else {
                view.badge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return inflate(parent, viewType);
    }

    /**
     * Linear scan comparing each row's entry id with the argument through ObjectUtils.equal;
     * returns -1 when no row matches.
     */
    int indexOfDay(Long dayId) {
        for (int index = 0; index < this.items.size(); index++) {
            if (ObjectUtils.equal(this.items.get(index).getItem().getId(), dayId)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    protected Entry getItemAt(int pos) {
        return this.items.get(pos).getItem();
    }

    @Override
    public void onBindViewHolder(EntryViewHolder view, int pos) {
        this.items.get(pos).bindViewHolder(view);
    }

    @Override
    protected EntryViewHolder createViewHolder(View view, int viewType) {
        return new EntryViewHolder(view);
    }

    void reloadItems() {
        final List<Entry> dayEntries = this.entryStore.listEntries();
        // Capacity covers every entry plus the spacer row added after the loop.
        this.items = ListUtil.newList(dayEntries.size() + 1);
        for (final Entry entry : dayEntries) {
            this.items.add(new EntryItem(entry));
        }
        this.items.add(blankItem);
        this.lineSpacingHelper.loadLineSpacing();
        // A full data change, so every visible row is bound again with the new binders.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int pos) {
        final Entry entry = getItemAt(pos);

        // Rows whose entry has no id report NO_ID instead of an id.
        if (entry.getId() == null) {
            return RecyclerView.NO_ID;
        } else {
            return entry.getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The binder's layout id serves as the view type and reaches createItemView,
        // which inflates by it.
        return this.items.get(position).getLayoutId();
    }
}
