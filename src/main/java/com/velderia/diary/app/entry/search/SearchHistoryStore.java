package com.velderia.diary.app.entry.search;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.List;

/**
 * recent search queries, kept in the database of the SuggestionsProvider
 *
 */
final class SearchHistoryStore {

	/** authority of SuggestionsProvider */
	private static final String AUTHORITY = "com.velderia.diary.app.entry.search.SuggestionsProvider";

	/** context for the content resolver */
	private final Context context;

	/** writes and clears the recent queries */
	private final SearchRecentSuggestions suggestions;

	SearchHistoryStore(Context context) {
		this.context = context;
		suggestions = new SearchRecentSuggestions(context, AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}

	/** stores the query; the second line must be null in query mode */
	void saveQuery(String query) {
		suggestions.saveRecentQuery(query, null);
	}

	/** stored queries, newest first, or an empty list */
	List<String> getSuggestions() {
		List<String> queries = new ArrayList<>();
		Uri uri = Uri.parse("content://" + AUTHORITY + "/suggestions");
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"query"}, null, null, "date DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				queries.add(cursor.getString(0));
			}
		}
		return queries;
	}

	/** removes every stored query */
	void clear() {
		suggestions.clearHistory();
	}
}
