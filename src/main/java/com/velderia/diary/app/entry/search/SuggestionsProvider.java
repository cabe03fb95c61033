package com.velderia.diary.app.entry.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * recent query suggestions for the entry search
 *
 */
public final class SuggestionsProvider extends SearchRecentSuggestionsProvider {

	/** indicates what this provider can do */
	private static final int MODES = DATABASE_MODE_QUERIES;

	/** sets up the recent queries database */
	public SuggestionsProvider() {
		// The authority must match the provider's declaration. Query mode stores only the query
		// line.
		setupSuggestions("com.velderia.diary.app.entry.search.SuggestionsProvider", MODES);
	}
}
