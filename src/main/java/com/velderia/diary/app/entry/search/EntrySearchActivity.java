package com.velderia.diary.app.entry.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import callbacks.ActivityLauncher;
import callbacks.ResultCallback;
import callbacks.BoundCallback;
import app.time.util.ZoneDefaults;
import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryTextFormatter;
import app.diary.PreferenceStore;
import dialogs.ConfirmDialogFragment;
import intents.IntentFactory;
import task.TaskResult;
import task.AsyncTaskFragment;
import task.TaskListener;
import task.Progress;
import app.entry.DayChangeIntents;
import app.recycler.ClickableAdapter;
import texts.DialogText;
import insets.ViewUtils;
import setup.ActivitySetup;
import strings.StringUtils;
import app.theme.ThemeHelper;
import app.time.model.AppZone;
import tuple.Pair;
import app.ui.ToolbarActivity;
import util.NamedLatch;
import logging.Logger;

import java.util.concurrent.ExecutionException;

/**
 * provides a way to search through the diary
 *
 */
public final class EntrySearchActivity
		extends ToolbarActivity
		implements TaskListener<EntrySearchContext> {

	/** tag for logging */
	private static final Logger LOG = Logger.forClass(EntrySearchActivity.class);

	/** finishes with the confirmed entry as result */
	private static final ResultCallback<Pair<Entry, Day>> RESULT_CALLBACK =
			new ResultCallback<Pair<Entry, Day>>() {
				// Being static, the callback holds no activity. The current instance is passed in
				// when the confirmation arrives, so it keeps working after recreation.
				@Override
				public void onResult(Activity activity, Pair<Entry, Day> result) {
					((EntrySearchActivity) activity).onEntrySelected(result);
				}
			};

	/** active while the activity is resumed */
	private NamedLatch loadLatch;

	/** manages starting and keeping live a search loader */
	private AsyncTaskFragment<EntrySearchContext> searchLoaderManager;

	/** current search state, or null when there is none */
	private EntrySearchContext searchContext;

	/** input section */
	private SearchView searchView;

	/** fetches more results when requested */
	private EntriesPageFetcher pageFetcher;

	/** formats text as appropriate for the context */
	private EntryTextFormatter entryFormatter;

	/** comprehensive entry search adapter */
	private EntrySearchAdapter adapter;

	/** list display */
	private RecyclerView recyclerView;

	/** no results display */
	private View emptyView;

	/** loading search display */
	private ProgressBar progressBar;

	/** loading next page display */
	private ProgressBar pageProgressBar;

	/** saves history so that recommendations can be made */
	private SearchHistoryStore recentSuggestions;

	/** whether submitted queries are saved to history */
	private boolean saveHistory;

	/** shows the state of saving history */
	private MenuItem saveHistoryItem;

	/** clears all history */
	private MenuItem clearHistoryItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.activity_search);
		ViewUtils.applyToolbarInsets(findViewById(R.id.toolbar));
		ViewUtils.styleSystemBars(getWindow(), getTheme());
		enableUpNavigation();
		// The latch starts closed. onResume opens it and onPause closes it.
		loadLatch = new NamedLatch("EntryFinderActivity.latch", false);
		PreferenceStore preferenceStore = new PreferenceStore(this);
		searchLoaderManager = AsyncTaskFragment.from(getSupportFragmentManager());
		restoreSearchContext(savedInstanceState);
		recentSuggestions = new SearchHistoryStore(this);
		saveHistory = preferenceStore.isKeepSearchHistories();
		searchView = findViewById(R.id.search_view);
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A null query becomes "" here, and EntriesPageFetcher does the same again before
				// querying.
				submitQuery(StringUtils.nullToEmpty(query));
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// when query starts over, make sure that search context is also reset
				if (!StringUtils.isSameQuery(currentQueryPhrase(), newText)) {
					resetSearch();
				}
				return false; // false lets the search view handle the change
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// clears the shown results when the query gets focus
				if (hasFocus) {
					// Focusing the field clears the results, which is why submitQuery and
					// loadNextPage clear focus before loading.
					resetSearch();
				}
			}
		});
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// Without a SearchManager the view gets no searchable info, and recent-query suggestions
		// are not wired up.
		if (searchManager != null) {
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			searchView.setSearchableInfo(info);
		}
		emptyView = findViewById(android.R.id.empty);
		progressBar = findViewById(R.id.progress_bar);
		pageProgressBar = findViewById(R.id.page_progress_bar);
		EntryDao dataSource = preferenceStore.getDataRepository();
		// This asks for 30 entries per page, but a page can hold more because the fetcher
		// completes the last day.
		pageFetcher = new EntriesPageFetcher(dataSource, 30);
		DateFormatter dateFormatter = preferenceStore.getDateFormatter();
		AppZone deviceZone = ZoneDefaults.defaultZone();
		entryFormatter = new EntryTextFormatter(dateFormatter, deviceZone);
		adapter = new EntrySearchAdapter(this, dataSource, entryFormatter);
		recyclerView = findViewById(android.R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ClickableAdapter.OnItemClickListener<Pair<Entry, Day>>() {
			@Override
			public void onItemClick(RecyclerView parent, View view, Pair<Entry, Day> item, int position) {
				// Taps are ignored while a load runs, so a selection cannot race the replacement
				// of the search context.
				if (searchLoaderManager.isRunning()) {
					return; // load mode
				}
				confirmEntrySelection(item);
			}
		});
		adapter.setLoadMoreListener(new EntrySearchAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A page request during a load is dropped rather than queued.
				if (searchLoaderManager.isRunning()) {
					return; // load mode
				}
				loadNextPage();
				recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			}
		});
		// empty search display
		refreshSearch();
		// The default result is cancelled, and only onEntrySelected replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
	}

	/** loads state */
	private void restoreSearchContext(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			searchContext = null;
		} else {
			// The stored context is copied through EntrySearchContext's copy constructor, which
			// puts the page ids and day mapping into fresh collections.
			EntrySearchContext storedContext = (EntrySearchContext) savedInstanceState.getSerializable("searchContext");
			if (storedContext == null) {
				searchContext = null;
			} else {
				searchContext = new EntrySearchContext(storedContext);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadLatch.setOpen(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		loadLatch.setOpen(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null context is simply not saved, and restoreSearchContext reads the missing key back
		// as null.
		if (searchContext != null) {
			outState.putSerializable("searchContext", searchContext);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search, menu);
		saveHistoryItem = menu.findItem(R.id.action_save_history);
		// Menu items are null until this runs, which is why both update methods check for null.
		updateSaveHistoryItem();
		clearHistoryItem = menu.findItem(R.id.action_clear_history);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clear-history visibility is recomputed each time the menu is prepared, so it follows
		// history saved or cleared since the last time.
		updateClearHistoryItem();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest search intent instead of the launching one.
		setIntent(intent);
		handleSearchIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		if (itemId == R.id.action_save_history) {
			toggleSaveHistory();
			return true;
		}
		if (itemId == R.id.action_clear_history) {
			clearHistory();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** intent factory */
	public static Intent createIntent(Context context) {
		Intent intent = IntentFactory.create(context, EntrySearchActivity.class);
		return intent;
	}

	@Override
	public void onProgress(Progress progress) {
	}

	@Override
	public void onComplete(TaskResult<EntrySearchContext> result) {
		// Progress is refreshed even when there is no result, so the bars never stay visible after
		// a load ends.
		updateProgress();
		if (result == null) {
			return;
		}
		try {
			// get throws ExecutionException when the background load failed. The previous context
			// then stays in place and a toast is shown.
			searchContext = result.getValue();
			updateResults();
		} catch (ExecutionException e) {
			showLoadError(e);
		}
	}

	/** erases search */
	private void resetSearch() {
		searchContext = null;
		updateResults();
	}

	/** toggles whether search history is kept */
	private void toggleSaveHistory() {
		PreferenceStore preferenceStore = new PreferenceStore(this);
		saveHistory = preferenceStore.toggleKeepSearchHistories();
		updateSaveHistoryItem();
	}

	/** clears all history after verifying choice */
	private void clearHistory() {
		ActivityLauncher.hideKeyboard(this);
		SearchHistoryDialogFragment.show(getSupportFragmentManager());
	}

	/** formats to clarify state */
	private void updateSaveHistoryItem() {
		if (saveHistoryItem == null) {
			return;
		}
		saveHistoryItem.setChecked(saveHistory);
	}

	/** shows the clear history item only when there is history */
	private void updateClearHistoryItem() {
		if (clearHistoryItem == null) {
			return;
		}
		if (recentSuggestions.getSuggestions().isEmpty()) {
			clearHistoryItem.setVisible(false);
		} else {
			clearHistoryItem.setVisible(true);
		}
	}

	/** query phrase of the current search, or null */
	private String currentQueryPhrase() {
		if (searchContext == null) {
			return null;
		} else {
			// A null phrase is returned as "" so it compares like the text typed into the search
			// view.
			return StringUtils.nullToEmpty(searchContext.queryPhrase);
		}
	}

	/** called when user searches using OS facilities */
	private void handleSearchIntent(Intent intent) {
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			return;
		}
		String query = intent.getStringExtra(SearchManager.QUERY);
		if (searchView != null && query != null) {
			// Passing true submits the query, so searches started by the OS go through
			// onQueryTextSubmit like typed ones.
			searchView.setQuery(query, true);
		}
	}

	/** performs search */
	private void submitQuery(String queryPhrase) {
		searchView.clearFocus();
		// A submit during a running load is dropped entirely, and the query is not saved to
		// history either.
		if (!searchLoaderManager.isRunning()) {
			if (saveHistory) {
				recentSuggestions.saveQuery(queryPhrase);
			}
			// Old results are cleared before the new load so they do not show under the new query.
			resetSearch();
			SearchContextLoader loader = new SearchContextLoader(pageFetcher, new EntrySearchContext(queryPhrase));
			searchLoaderManager.start(loader);
		}
		updateProgress();
	}

	/** loads the next page of the current search */
	private void loadNextPage() {
		searchView.clearFocus();
		if (!searchLoaderManager.isRunning()) {
			// The loader extends the current context. This is reached through the load more row,
			// which only exists while a non-null context is shown.
			searchLoaderManager.start(new SearchContextLoader(pageFetcher, searchContext));
		}
		updateProgress();
	}

	/** notify of any error condition in background search */
	private void showLoadError(ExecutionException cause) {
		showToast(getString(R.string.search_load_error));
	}

	/** displays toast with provided message */
	private void showToast(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** updates progress and results display */
	private void refreshSearch() {
		updateProgress();
		updateResults();
	}

	/** toggles visibility of progress display according to load state */
	private void updateProgress() {
		if (searchLoaderManager.isRunning()) {
			progressBar.setVisibility(View.VISIBLE);
			pageProgressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			pageProgressBar.setVisibility(View.GONE);
		}
	}

	/** displays appropriate display for results */
	private void updateResults() {
		// A null context hides both the list and the empty view, unlike a finished search with
		// zero hits, which shows the empty view.
		if (searchContext == null) {
			adapter.clearEntriesPage();
			recyclerView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		} else {
			adapter.setEntriesPage(searchContext.entriesPage);
			// The count includes the load more row when there is one.
			if (adapter.getItemCount() >= 1) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				recyclerView.requestFocus();
			} else {
				recyclerView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** finishes with the selected entry's day as result */
	private void onEntrySelected(Pair<Entry, Day> pair) {
		// If the pair, its day or its entry is missing, the activity stays open and the result
		// stays cancelled.
		if (pair == null) {
			return;
		}
		Day day = pair.second();
		if (day == null) {
			return;
		}
		Entry entry = pair.first();
		if (entry == null) {
			return;
		}
		Intent navigationIntent = DayChangeIntents.createDayIntent(day, entry.getId());
		setResult(RESULT_OK, navigationIntent);
		finish();
	}

	/** asks the user to confirm the selected entry */
	private void confirmEntrySelection(Pair<Entry, Day> pair) {
		Day day = pair.second();
		Entry entry = pair.first();
		DialogText body = DialogText.of(
				entryFormatter.formatDayFull(day) + "\n\n" + entryFormatter.truncatePreview(entry.getText()));
		// The callback carries the pair and routes the confirmation to RESULT_CALLBACK, which
		// finishes with that entry.
		ConfirmDialogFragment.showDialog(
				DialogText.of(R.string.do_search),
				body,
				new BoundCallback<Pair<Entry, Day>>(RESULT_CALLBACK, pair),
				DialogText.of(R.string.do_select_item),
				DialogText.of(android.R.string.cancel),
				getSupportFragmentManager());
	}
}
