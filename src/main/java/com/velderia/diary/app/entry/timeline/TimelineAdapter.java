/*
 * Supplies the rows of the timeline RecyclerView. refresh pulls a TimelineSnapshot from the
 * TimelineLoader and swaps in, together, the row list, the day lookup, the marked entry ids and
 * the highlighted days, then redraws everything. Each row wraps one EntryData; binding looks up
 * the full Entry in the EntryLookup and its Day in the day map before filling the item view.
 * Positions outside the list map to a placeholder row with no entry, so neighbour checks at the
 * edges get null instead of an exception. The next and previous helpers scan rows for marked
 * entries or for the first row of a highlighted day, and TimelineNavigator relies on them.
 */
package com.velderia.diary.app.entry.timeline;

import app.scroll.SectionIndexer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.EntryData;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryLookup;
import app.diary.EntryTextFormatter;
import app.keys.KeyUtils;
import logging.Logger;
import app.recycler.ClickableAdapter;
import strings.StringUtils;
import app.theme.LineSpacingHelper;
import app.view.TimelineMode;
import views.ViewFinder;
import com.velderia.diary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

final class TimelineAdapter extends ClickableAdapter<TimelineAdapter.BaseViewHolder, TimelineAdapter.TimelineRow> implements SectionIndexer {
    private static final Logger LOGGER = Logger.forClass(TimelineAdapter.class);
    /**
     * Returned by getItemAt for out-of-range positions. It inherits the null getEntry and binds
     * nothing.
     */
    private static final TimelineRow EMPTY_ROW = new TimelineRow() {
        @Override
        long getKey() {
            return 1L;
        }

        @Override
        RowType getRowType() {
            return RowType.NULL;
        }

        @Override
        void bind(BaseViewHolder holder, int position, Entry entry, Day day, boolean showHeaderBorder, TimelineAdapter adapter) {

        }
    };
    private final TimelineLoader timelineLoader;
    private final EntryLookup entryStore;
    private final EntryTextFormatter formatter;
    private final LineSpacingHelper styler;
    /**
     * Read by EntryViewHolder at bind time, so rows already on screen keep their old layout until
     * they are bound again.
     */
    private boolean compact;
    /**
     * Replaced as a whole by refresh. Each field starts empty, so lookups made before the first
     * refresh find nothing.
     */
    private List<TimelineRow> rows;
    /**
     * An insertion-ordered map from day id to Day, used both for binding and for the day-based
     * highlight checks.
     */
    private LinkedHashMap<Long, Day> dayById;
    private Set<Long> markedIds;
    private Set<Day> highlightedDays;

    TimelineAdapter(
            Context context,
            TimelineLoader dataRefresher,
            EntryLookup entryStore,
            EntryTextFormatter formatter
    ) {
        super(context);
        // Stable ids come from getStableId, so they follow the row's key rather than its position.
        setHasStableIds(true);
        timelineLoader = dataRefresher;
        this.entryStore = entryStore;
        this.formatter = formatter;
        styler = new LineSpacingHelper(context);
        compact = false;
        rows = Collections.emptyList();
        dayById = new LinkedHashMap<>(Collections.emptyMap());
        markedIds = Collections.emptySet();
        highlightedDays = Collections.emptySet();
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    abstract static class TimelineRow {
        EntryData getEntry() {
            return null;
        }

        abstract long getKey();

        /**
         * Combines the row type's view type with the row key through KeyUtils, so the id depends
         * on both.
         */
        final long getStableId() {
            return KeyUtils.combineKey(getRowType().getViewType(), getKey());
        }

        abstract RowType getRowType();

        abstract void bind(
                BaseViewHolder holder,
                int position,
                Entry prefetchedEntry,
                Day prefetchedDay,
                boolean showHeaderBorder,
                TimelineAdapter adapter
        );
    }

    private enum RowType {
        ENTRY,
        NULL;

        /**
         * Cached because values() returns a new array on every call. View types are ordinals, so
         * ENTRY is 0 and NULL is 1.
         */
        private static final RowType[] ALL = RowType.values();

        static RowType fromViewType(int viewType) {
            return ALL[viewType];
        }

        int getViewType() {
            return ordinal();
        }
    }

    private void addRows(List<TimelineRow> rows, List<EntryData> entries) {
        for (EntryData entry : entries) {
            TimelineRow row = createRow(entry);
            addIfNotNull(rows, row);
        }
    }

    private static void addIfNotNull(List<TimelineRow> destination, TimelineRow row) {
        if (row == null) {
            return;
        }
        destination.add(row);
    }

    /**
     * Rows keep the snapshot's entry order, one row per entry.
     */
    private List<TimelineRow> buildRows(TimelineSnapshot snapshot) {
        List<EntryData> orderedEntries = snapshot.getEntries();
        List<TimelineRow> next = new ArrayList<>(orderedEntries.size());

        addRows(next, orderedEntries);

        return next;
    }

    private TimelineRow createRow(EntryData entry) {
        return new EntryRow(entry);
    }

    /**
     * Scans forward from startPosition for the first row whose entry id is in markedIds. Returns
     * -1 when there is none or when the start is negative.
     */
    private int findMarkedAtOrAfter(int startPosition) {
        if (startPosition < 0) {
            return -1;
        }
        int index = startPosition;
        while (index < rows.size()) {
            EntryData candidate = rows.get(index).getEntry();
            if (candidate == null) {
                continue;
            }
            if (markedIds.contains(candidate.id)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Scans backward the same way as findMarkedAtOrAfter. A start of -1 skips the loop and returns
     * -1.
     */
    private int findMarkedAtOrBefore(int startPosition) {
        int index = startPosition;
        while (index >= 0) {
            EntryData candidate = rows.get(index).getEntry();
            if (candidate == null) {
                continue;
            }
            if (markedIds.contains(candidate.id)) {
                return index;
            }
            index--;
        }
        return -1;
    }

    /**
     * The mode is chosen from the data: any marked entry selects marked-entry navigation;
     * otherwise highlighted days are used.
     */
    private TimelineMode currentMode() {
        if (markedIds.isEmpty()) {
            return TimelineMode.YEARS_AGO_TODAY;
        }
        return TimelineMode.MARKED_ENTRIES;
    }

    private static int layoutFor(RowType type) {
        switch (type) {
            case ENTRY:
                return R.layout.list_item;
            case NULL:
                return 0;
        }
        throw new AssertionError(type);
    }

    private static BaseViewHolder holderFor(RowType type, View view) {
        switch (type) {
            case ENTRY:
                return new EntryRow.EntryViewHolder(view);
            case NULL:
                return new BaseViewHolder(view);
        }
        throw new AssertionError(type);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        RowType type = RowType.fromViewType(viewType);
        int layout = layoutFor(type);
        return inflate(parent, layout);
    }

    /**
     * A linear search that returns -1 when no row has the id.
     */
    int findPositionById(long entryId) {
        for (int index = 0; index < rows.size(); index++) {
            EntryData entry = rows.get(index).getEntry();
            if (entry == null) {
                continue;
            }
            if (entry.id == entryId) {
                return index;
            }
        }
        return -1;
    }

    int nextMarkedPosition(int currentVisiblePosition) {
        if (markedIds.isEmpty()) {
            return -1;
        }
        if (currentVisiblePosition < 0) {
            return -1;
        }
        // The search starts one past the current row, so repeated calls move forward instead of
        // returning the same row.
        int startPosition = currentVisiblePosition + 1;
        return findMarkedAtOrAfter(startPosition);
    }

    /**
     * Returns an empty label for positions without an entry, including out-of-range ones.
     */
    @Override
    public String getSectionText(int position) {
        Day day = dayAt(position);
        if (day == null) {
            return "";
        }
        return formatter.formatDayShort(day);
    }

    int nextPosition(int currentVisiblePosition) {
        switch (currentMode()) {
            case MARKED_ENTRIES:
                return nextMarkedPosition(currentVisiblePosition);
            case YEARS_AGO_TODAY:
                return nextHighlightedPosition(currentVisiblePosition);
        }
        return -1;
    }

    int nextHighlightedPosition(int currentVisiblePosition) {
        if (highlightedDays.isEmpty()) {
            return -1;
        }
        if (currentVisiblePosition < 0) {
            return -1;
        }
        for (int index = currentVisiblePosition + 1; index < rows.size(); index++) {
            if (isHighlightedAt(index)) {
                return index;
            }
        }
        return -1;
    }

    int previousPosition(int currentVisiblePosition) {
        switch (currentMode()) {
            case MARKED_ENTRIES:
                return previousMarkedPosition(currentVisiblePosition);
            case YEARS_AGO_TODAY:
                return previousHighlightedPosition(currentVisiblePosition);
        }
        return -1;
    }

    int previousMarkedPosition(int currentVisiblePosition) {
        if (markedIds.isEmpty()) {
            return -1;
        }
        if (currentVisiblePosition < 0) {
            return -1;
        }
        int startPosition = currentVisiblePosition - 1;
        return findMarkedAtOrBefore(startPosition);
    }

    /**
     * Position 0 has no earlier row, so it returns -1 before the loop runs.
     */
    int previousHighlightedPosition(int currentVisiblePosition) {
        if (highlightedDays.isEmpty()) {
            return -1;
        }
        if (currentVisiblePosition < 0) {
            return -1;
        }
        if (currentVisiblePosition == 0) {
            return -1;
        }
        for (int index = currentVisiblePosition - 1; index >= 0; index--) {
            if (isHighlightedAt(index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Never returns null, because out-of-range positions get EMPTY_ROW. This lets callers probe
     * position - 1 or position + 1 freely.
     */
    @Override
    protected TimelineRow getItemAt(int position) {
        if (position < 0 || position >= rows.size()) {
            return EMPTY_ROW;
        }
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A two-step lookup: the row's entry gives a day id, then dayById gives the Day. Returns null
     * when either step finds nothing.
     */
    Day dayAt(int position) {
        EntryData entry = getItemAt(position).getEntry();
        if (entry == null) {
            return null;
        }
        long dayId = entry.dayId;
        return dayById.get(dayId);
    }

    Long entryIdAt(int position) {
        EntryData entry = getItemAt(position).getEntry();
        if (entry == null) {
            return null;
        }
        return entry.id;
    }

    @Override
    public long getItemId(int position) {
        return getItemAt(position).getStableId();
    }

    boolean isMarked(long entryId) {
        return markedIds.contains(entryId);
    }

    boolean isMatchingMode(int currentVisiblePosition, long entryId) {
        switch (currentMode()) {
            case MARKED_ENTRIES:
                return isMarked(entryId);
            case YEARS_AGO_TODAY:
                return isHighlightedAt(currentVisiblePosition);
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).getRowType().getViewType();
    }

    /**
     * True only for the first row of a highlighted day. For example, rows on days A, A, B with A
     * highlighted give true at 0 only; with B highlighted, they give true at 2. At position 0 the
     * previous row is EMPTY_ROW, whose day is null, so the first row counts.
     */
    boolean isHighlightedAt(int currentVisiblePosition) {
        if (highlightedDays.isEmpty()) {
            return false;
        }
        Day currentDay = dayAt(currentVisiblePosition);
        if (currentDay == null) {
            return false;
        }
        if (!highlightedDays.contains(currentDay)) {
            return false;
        }
        Day previousDay = dayAt(currentVisiblePosition - 1);
        return !currentDay.equals(previousDay);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        RowType type = RowType.fromViewType(viewType);
        return holderFor(type, view);
    }

    /**
     * Loads synchronously, then replaces all four pieces of state before a single full redraw, so
     * the rows and their lookups change together.
     */
    void refresh() {
        TimelineSnapshot snapshot = timelineLoader.load();

        rows = Collections.unmodifiableList(buildRows(snapshot));
        dayById = snapshot.getDayById();
        markedIds = snapshot.getMarkedIds();
        highlightedDays = snapshot.getHighlightedDays();
        notifyDataSetChanged();
    }

    void setCompactMode(boolean compactMode) {
        compact = compactMode;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TimelineRow row = getItemAt(position);
        EntryData entry = row.getEntry();
        // Relies on position being in range, as RecyclerView passes it, so the row has an entry.
        long entryId = entry.id;
        long dayId = entry.dayId;

        Entry prefetchedEntry = entryStore.findEntry(entryId);
        Day prefetchedDay = dayById.get(dayId);

        // The border marks a change of day. For example, rows on day ids 5, 5, 7 give false,
        // false, true. Row 0 gets its divider from the position == 0 check in EntryViewHolder
        // instead.
        boolean showHeaderBorder = false;
        if (position >= 1) {
            EntryData previousEntry = getItemAt(position - 1).getEntry();
            if (previousEntry != null) {
                long previousDayId = previousEntry.dayId;
                showHeaderBorder = dayId != previousDayId;
            }
        }

        row.bind(holder, position, prefetchedEntry, prefetchedDay, showHeaderBorder, this);
    }

    /**
     * A row of entry data for the list.
     */
    private static final class EntryRow extends TimelineRow {
        private final EntryData entry;

        /**
         * Instantiates a new instance.
         *
         * @param entry The entry data for the row.
         */
        public EntryRow(EntryData entry) {
            this.entry = entry;
        }

        @Override
        EntryData getEntry() {
            return entry;
        }

        @Override
        long getKey() {
            return entry.id;
        }

        @Override
        RowType getRowType() {
            return RowType.ENTRY;
        }

        @Override
        void bind(BaseViewHolder holder, int position, Entry prefetchedEntry, Day prefetchedDay, boolean showHeaderBorder, TimelineAdapter adapter) {
            EntryViewHolder viewHolder = (EntryViewHolder) holder;
            viewHolder.bind(this, position, prefetchedEntry, prefetchedDay, showHeaderBorder, adapter);
        }

        static final class EntryViewHolder extends BaseViewHolder {
            private final View divider;
            private final TextView titleView;
            private final TextView subtitleView;
            private final View flagView;
            private final TextView dateView;

            EntryViewHolder(View converted) {
                super(converted);
                divider = ViewFinder.find(converted, R.id.divider);
                titleView = ViewFinder.find(converted, android.R.id.text1);
                subtitleView = ViewFinder.find(converted, android.R.id.text2);
                flagView = ViewFinder.find(converted, R.id.iconPin);
                dateView = ViewFinder.find(converted, R.id.textDate);
                converted.setClickable(true);
            }

            void bind(
                    EntryRow row,
                    int position,
                    Entry prefetchedEntry,
                    Day prefetchedDay,
                    boolean showHeaderBorder,
                    TimelineAdapter adapter
            ) {
                EntryTextFormatter formatter = adapter.formatter;
                LineSpacingHelper styler = adapter.styler;
                boolean compact = adapter.compact;

                // If either lookup failed, the view is left untouched.
                if (prefetchedEntry == null || prefetchedDay == null) {
                    return;
                }

                if (row != null) {
                    // The divider shows at the top of the list and wherever a new day begins.
                    if (position == 0 || showHeaderBorder) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }

                    if (titleView != null) {
                        styler.applyLineSpacing(titleView);
                        titleView.setText(formatter.truncateLong(prefetchedEntry.getText()));
                    }

                    if (subtitleView != null) {
                        StringBuilder details = new StringBuilder();
                        // Compact mode leaves the subtitle empty and moves the date and time into
                        // dateView instead.
                        if (!compact) {
                            String dateText = formatter.formatDayFull(prefetchedDay);
                            // emptyToNull drops the separator when there is no time. Example:
                            // "date  |  time" becomes just "date".
                            String timestampText = StringUtils.emptyToNull(formatter.formatEntryTimestamp(prefetchedEntry.getTimestamp(), prefetchedDay));
                            details.append(dateText);
                            if (timestampText != null) {
                                details.append("  |  ");
                                details.append(timestampText);
                            }
                        }
                        subtitleView.setText(details.toString());
                    }

                    if (prefetchedEntry.isMarked()) {
                        flagView.setVisibility(View.VISIBLE);
                    } else {
                        flagView.setVisibility(View.GONE);
                    }

                    if (dateView != null) {
                        if (!compact) {
                            // In non-compact mode, dateView gets the day label while the subtitle
                            // carries the full date and time.
                            String dateText = formatter.formatDayLabel(prefetchedDay);
                            dateView.setText(dateText);
                        } else {
                            // Compact mode puts the time first, as "time  |  full date", or shows
                            // just the date when there is no time.
                            StringBuilder itemContent = new StringBuilder();
                            String shortDate = formatter.formatDayFull(prefetchedDay);
                            String timestampText = StringUtils.emptyToNull(formatter.formatEntryTimestamp(prefetchedEntry.getTimestamp(), prefetchedDay));
                            if (timestampText != null) {
                                itemContent.append(timestampText).append("  |  ");
                            }
                            itemContent.append(shortDate);
                            dateView.setText(itemContent.toString());
                        }
                    }
                }

                // Both text views are forced visible on every bind that gets this far.
                if (subtitleView != null) {
                    ViewFinder.setVisibility(subtitleView, View.VISIBLE);
                }

                if (dateView != null) {
                    ViewFinder.setVisibility(dateView, View.VISIBLE);
                }
            }
        }
    }
}
