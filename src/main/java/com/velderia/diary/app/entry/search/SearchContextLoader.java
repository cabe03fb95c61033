package com.velderia.diary.app.entry.search;

import task.Task;
import task.ProgressListener;
import logging.Logger;

/**
 * loads the next page of a search and returns the extended search context
 *
 */
final class SearchContextLoader
		implements Task<EntrySearchContext> {

	/** tag for logging */
	private static final Logger LOG = Logger.forClass(SearchContextLoader.class);

	/** fetches more results */
	private final EntriesPageFetcher pageFetcher;

	/** search state to extend */
	private final EntrySearchContext searchContext;

	/** not used */
	private ProgressListener listener;

	SearchContextLoader(EntriesPageFetcher pageFetcher, EntrySearchContext searchContext) {
		this.pageFetcher = pageFetcher;
		this.searchContext = searchContext;
		listener = null;
	}

	@Override
	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public EntrySearchContext execute() {
		// No progress is reported through the listener.
		return loadResult();
	}

	/** attempts to fetch more entries and returns replacement search context */
	private EntrySearchContext loadResult() {
		// Fetching continues after the current page's limiter. The merge appends the new ids and
		// adopts the new page's limiter.
		EntriesPage newPage = pageFetcher.fetchPage(searchContext.queryPhrase, searchContext.entriesPage);
		EntriesPage entriesPage = EntriesPage.merge(searchContext.entriesPage, newPage);
		// This returns a new context and leaves the one given to the constructor unchanged.
		return searchContext.withEntriesPage(entriesPage);
	}
}
