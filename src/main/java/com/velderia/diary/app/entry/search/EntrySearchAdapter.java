/*
 * Shows the entries of an EntriesPage as rows, followed by one load-more row while the page has a
 * next page limiter. Each row's entry and day pair is built on demand by the page from an
 * LruEntrySource of capacity 30 over the given lookup. The activity swaps pages through
 * setEntriesPage, which redraws the whole list, and the load-more button forwards clicks to the
 * listener set by setLoadMoreListener. The view type is the layout resource id itself, and
 * consecutive rows from the same day hide their day labels.
 */
package com.velderia.diary.app.entry.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryLookup;
import app.diary.EntryTextFormatter;
import app.recycler.ClickableAdapter;
import app.theme.LineSpacingHelper;
import tuple.Pair;
import app.ui.LruEntrySource;
import logging.Logger;
import views.ViewFinder;

/**
 * list of search results, followed by a load more item while more results exist
 *
 */
final class EntrySearchAdapter
		extends ClickableAdapter<EntrySearchAdapter.EntryViewHolder, Pair<Entry, Day>> {

	/** tag for logging */
	private static final Logger LOG = Logger.forClass(EntrySearchAdapter.class);

	/** cached access to the entries */
	private final EntryLookup entryLoader;

	/** alters entry text for display */
	private final EntryTextFormatter formatter;

	/** applies line spacing to entry text */
	private final LineSpacingHelper lineSpacingHelper;

	/** current entries page */
	private EntriesPage entriesPage;

	/** notifies of more data needed, or null if not wanting */
	private OnLoadMoreListener loadMoreListener;

	EntrySearchAdapter(Context context, EntryLookup dataSource, EntryTextFormatter formatter) {
		super(context);
		// Ids come from getItemId: the entry id for entry rows and -1 for the load-more row.
		setHasStableIds(true);
		entryLoader = new LruEntrySource(dataSource, 30);
		this.formatter = formatter;
		lineSpacingHelper = new LineSpacingHelper(context);
		entriesPage = EntriesPage.EMPTY;
		loadMoreListener = null;
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		// getItemViewType returns a layout resource id, so the view type can be inflated directly.
		return inflate(parent, viewType);
	}

	@Override
	protected EntryViewHolder createViewHolder(View view, int viewType) {
		return new EntryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(EntryViewHolder holder, int position) {
		// The listener field is read at click time, so a listener set after binding still applies,
		// and a null one makes the click do nothing.
		if (holder.loadMoreButton != null) {
			holder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadMoreListener == null) {
						return;
					}
					loadMoreListener.onLoadMore();
				}
			});
		}
		boolean showDay = true;
		// For the load-more row the position equals the page size, so getItemAt gives null, the
		// entry binding is skipped and showDay stays true.
		Pair<Entry, Day> pair = getItemAt(position);
		if (pair != null) {
			Entry entry = pair.first();
			Day day = pair.second();
			if (holder.titleView != null) {
				lineSpacingHelper.applyLineSpacing(holder.titleView);
				holder.titleView.setText(formatter.truncateLong(entry.getText()));
			}
			if (holder.subtitleView != null) {
				holder.subtitleView.setText(formatter.formatDayFull(day));
			}
			if (entry.isMarked()) {
				holder.statusIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.statusIndicator.setVisibility(View.INVISIBLE);
			}
			if (holder.timeView != null) {
				holder.timeView.setText(formatter.formatDayLabel(day));
			}
			// Example: rows 4 and 5 share a day, so row 5 hides its subtitle and time while row 4
			// keeps them; row 0 always shows its day.
			if (position >= 1) {
				Pair<Entry, Day> previousPair = getItemAt(position - 1);
				if (previousPair != null) {
					if (day.equals(previousPair.second())) {
						showDay = false;
					}
				}
			}
		}
		if (holder.subtitleView != null) {
			if (showDay) {
				ViewFinder.setVisibility(holder.subtitleView, View.VISIBLE);
			} else {
				ViewFinder.setVisibility(holder.subtitleView, View.GONE);
			}
		}
		if (holder.timeView != null) {
			if (showDay) {
				ViewFinder.setVisibility(holder.timeView, View.VISIBLE);
			} else {
				ViewFinder.setVisibility(holder.timeView, View.GONE);
			}
		}
	}

	@Override
	protected Pair<Entry, Day> getItemAt(int position) {
		// Out-of-range positions, including the load-more row, yield null rather than an
		// exception.
		if (position < 0 || entriesPage.size() <= position) {
			return null;
		}
		return entriesPage.loadEntry(position, entryLoader);
	}

	@Override
	public int getItemCount() {
		// Example: a page of 30 entries with a limiter gives 31 items, the last being load-more;
		// the final page has no limiter and no extra row.
		return (entriesPage.size() + (entriesPage.hasNextPageLimiter()? 1 : 0));
	}

	/** deals with a change in result set */
	void setEntriesPage(EntriesPage entriesPage) {
		this.entriesPage = entriesPage;
		// The whole list is redrawn because the new page may differ at any position.
		notifyDataSetChanged();
	}

	/** erases value */
	void clearEntriesPage() {
		setEntriesPage(EntriesPage.EMPTY);
	}

	/** sets the listener of the load more item */
	void setLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || entriesPage.size() <= position) {
			// The load-more row has no entry, so it gets -1.
			return -1;
		}
		return entriesPage.getEntryId(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Position equal to the page size is the extra row, which getItemCount only adds when a
		// next page limiter exists.
		if (position == entriesPage.size()) {
			return R.layout.recycler_load_more;
		} else {
			return R.layout.recycler_entry_search_item;
		}
	}

	static final class EntryViewHolder
			extends RecyclerView.ViewHolder {

		final TextView titleView;
		final TextView subtitleView;
		final View statusIndicator;
		final TextView timeView;
		final Button loadMoreButton;

		public EntryViewHolder(View view) {
			super(view);
			titleView = ViewFinder.find(view, android.R.id.text1);
			subtitleView = ViewFinder.find(view, android.R.id.text2);
			statusIndicator = ViewFinder.find(view, R.id.status_indicator);
			timeView = ViewFinder.find(view, R.id.time_view);
			loadMoreButton = ViewFinder.find(view, android.R.id.button1);
		}
	}

	interface OnLoadMoreListener {

		/** called when more results are requested */
		void onLoadMore();
	}
}
