/*
 * Screen listing one day's entries with checkboxes for bulk delete, share, select all and
 * deselect. onCreate reads the Day extra and restores or creates the SelectionManager. It then
 * builds the loader, deleter, adapter and recycler in that order, since each takes what came
 * before. The activity and the adapter share one SelectionManager. After each selection change,
 * refreshUi updates the count in the subtitle and posts a menu invalidation. onPrepareOptionsMenu
 * then sets item visibility from the row count and the selection.
 */
package com.velderia.diary.app.entry.multi_selection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import app.ui.ToolbarActivity;
import bundles.BundleUtil;
import intents.IntentFactory;
import app.diary.Day;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.EntryTextFormatter;
import app.diary.PreferenceStore;
import callbacks.ActivityCallback;
import logging.Logger;
import app.recycler.EmptyAwareRecycler;
import texts.DialogText;
import setup.ActivitySetup;
import app.theme.ThemeHelper;
import app.time.util.ZoneDefaults;
import toolbar.ActionBarTitleHelper;
import dialogs.ConfirmDialogFragment;
import widgets.SelectionManager;
import insets.ViewUtils;

public final class EntryMultiSelectionActivity extends ToolbarActivity {

	private static final Logger log = Logger.forClass(EntryMultiSelectionActivity.class);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Static and holds no activity. The confirm dialog passes in the activity to run on, which is
	 * cast to this class.
	 */
	private static final ActivityCallback confirmListener = new ActivityCallback() {
		@Override
		public void run(Activity activity) {
			((EntryMultiSelectionActivity) activity).deleteSelectedEntries();
		}
	};
	private Day day;
	private PreferenceStore preferences;
	private EntryDao entryStore;
	private EntryListLoader entryLoader;
	private SelectionManager selection;
	private EntrySelectionAdapter adapter;
	private EmptyAwareRecycler recycler;
	private EntryTextFormatter formatter;
	private EntryDeleter deleter;

	/**
	 * Returns false when the intent has no day, and onCreate then finishes the screen.
	 */
	private boolean readDayExtra(Intent intent) {
		Day day = (Day) IntentFactory.getExtra(intent, "day");
		if (day == null) {
			return false;
		}
		this.day = day;
		return true;
	}

	/**
	 * The adapter deletes the selected entries, clears the selection and reloads the rows. The
	 * empty view and the subtitle count are then updated to match.
	 */
	private void deleteSelectedEntries() {
		adapter.deleteSelected(deleter);
		recycler.updateVisibility();
		refreshUi();
	}

	/**
	 * Only clears the selection. No entries are deleted and the rows stay in the list.
	 */
	private void removeSelectedFromList() {
		adapter.removeSelected();
		refreshUi();
	}

	/**
	 * Reads the same "day" extra that createIntent writes.
	 */
	public static Day getDayFromIntent(Intent intent) {
		return (Day) IntentFactory.getExtra(intent, "day");
	}

	public static Intent createIntent(Context context, Day day) {
		Intent intent = IntentFactory.create(context, EntryMultiSelectionActivity.class);
		intent.putExtra("day", day);
		return intent;
	}

	private void closeScreen() {
		finish();
	}

	/**
	 * Toggles the entry by id, rebinds only that row, then refreshes the count and the menu.
	 */
	private void onItemClicked(RecyclerView recycler, View view, EntryData item, int position) {
		if (item == null) {
			return;
		}
		selection.toggle(item.id);
		adapter.notifyItemChanged(position);
		refreshUi();
	}

	private void refreshOptionsMenu() {
		// Posting defers invalidateOptionsMenu to a later pass of the main loop rather than
		// calling it during the current one.
		mainHandler.post(this::invalidateOptionsMenu);
	}

	private void updateTitle() {
		setTitle(formatter.formatDay(day));
	}

	private void refreshUi() {
		updateSubtitle();
		refreshOptionsMenu();
	}

	private void updateSubtitle() {
		// The selectedFormat string receives the current count, for example 3 when three entries
		// are selected.
		String template = getString(R.string.selectedFormat, selection.getCount());
		ActionBarTitleHelper.setSubtitle(this, template);
	}

	private void reloadEntries() {
		adapter.rebuildRows();
		recycler.updateVisibility();
	}

	private void showDeleteDialog() {
		ConfirmDialogFragment.showDialog(
		    DialogText.of(R.string.confirmEntryDeleteTitle),
		    DialogText.of(R.string.confirmEntryDeleteMessage),
		    confirmListener,
		    DialogText.of(R.string.delete),
		    DialogText.of(android.R.string.cancel),
		    getSupportFragmentManager());
	}

	private void onShareClicked() {
		shareSelectedEntries();
	}

	private void selectAll() {
		adapter.selectAll();
		refreshUi();
	}

	private void initEntryLoader() {
		entryLoader = new EntryListLoader(entryStore, day, preferences.getOrder());
	}

	private void initDeleter() {
		deleter = new EntryDeleter(this, entryStore);
	}

	private void initAdapter() {
		EntrySelectionAdapter newAdapter = new EntrySelectionAdapter(this, entryLoader, formatter, day, selection);
		newAdapter.setOnItemClickListener(this::onItemClicked);
		adapter = newAdapter;
	}

	private void initRecyclerView() {
		recycler = new EmptyAwareRecycler(findViewById(R.id.recyclerView))
		    .useLinearLayout()
		    .addDivider()
		    .setAdapter(adapter);
	}

	/**
	 * A SelectionManager saved by onSaveInstanceState under "selectionManager" is reused.
	 * Otherwise a new one is created with a null listener.
	 */
	private void restoreSelection(Bundle savedInstanceState) {
		SelectionManager savedSelection = (SelectionManager) BundleUtil.get(savedInstanceState, "selectionManager");
		if (savedSelection != null) {
			selection = savedSelection;
		} else {
			SelectionManager selectionManager = new SelectionManager();
			selectionManager.setListener(null);
			selection = selectionManager;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.activity_mass_select);
		ViewUtils.applyInsets(findViewById(R.id.main_layout));
		ViewUtils.styleSystemBars(getWindow(), getTheme());
        enableUpNavigation();
		preferences = new PreferenceStore(this);
		entryStore = preferences.getDataRepository();
		formatter = new EntryTextFormatter(preferences.getDateFormatter(), ZoneDefaults.defaultZone());

		Intent intent = getIntent();
		if (!readDayExtra(intent)) {
			// The result codes 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK. On success the
			// original intent, which carries the day, is returned as the result data.
			setResult(0);
			finish();
			return;
		}
		setResult(-1, intent);
		// The selection must exist before initAdapter, because the adapter keeps this same
		// reference.
		restoreSelection(savedInstanceState);
		initEntryLoader();
		initDeleter();
		initAdapter();
		initRecyclerView();
		updateTitle();
		// Rows are loaded before refreshUi so that the first menu preparation sees the real row
		// count.
		reloadEntries();
		refreshUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.entry_list_multi_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			closeScreen();
			return true;
		}

		if (itemId == R.id.deleteMenuItem) {
			showDeleteDialog();
			return true;
		}

		if (itemId == R.id.exportMenuItem) {
			onShareClicked();
			return true;
		}

		if (itemId == R.id.selectAllMenuItem) {
			selectAll();
			return true;
		}

		if (itemId == R.id.deselectMenuItem) {
			removeSelectedFromList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem deleteItem = menu.findItem(R.id.deleteMenuItem);
		MenuItem exportItem = menu.findItem(R.id.exportMenuItem);
		MenuItem selectAllItem = menu.findItem(R.id.selectAllMenuItem);
		MenuItem deselectItem = menu.findItem(R.id.deselectMenuItem);
		// With no rows, every item is hidden. With a selection, select all hides once every row is
		// selected. With no selection, only select all shows.
		if (adapter.getItemCount() <= 0) {
			deleteItem.setVisible(false);
			exportItem.setVisible(false);
			selectAllItem.setVisible(false);
			deselectItem.setVisible(false);
		} else if (selection.hasSelection()) {
			deleteItem.setVisible(true);
			exportItem.setVisible(true);
			selectAllItem.setVisible(!adapter.areAllSelected());
			deselectItem.setVisible(true);
		} else {
			deleteItem.setVisible(false);
			exportItem.setVisible(false);
			selectAllItem.setVisible(true);
			deselectItem.setVisible(false);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// restoreSelection reads this key back when the activity is recreated.
		outState.putSerializable("selectionManager", selection);
	}

	private void shareSelectedEntries() {
		// Shares the selected entries in the order the rows show them.
		preferences.getEntrySharer().shareEntries(adapter.getSelectedEntries());
	}
}
