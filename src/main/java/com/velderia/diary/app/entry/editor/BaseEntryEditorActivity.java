/*
 * Runs the shared editor screen for a single diary entry. onCreate loads the entry and its day
 * from saved state, a recovery draft matched by token, or the launching intent, in that order of
 * priority, then starts an EntryEditorController with the chosen values. Back, close and menu
 * actions go through MenuBackHandler and SaveActions, which either store the entry through the
 * repository or drop the changes. While a RecoveryManager is active, each pause or loss of
 * top-resumed focus saves a draft or clears it. Subclasses shape the behaviour through hooks:
 * onPrepareIntent runs before the intent is read, and applyIntentToEntry runs only on a fresh
 * start.
 */
package com.velderia.diary.app.entry.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.DatePicker;

import dialogs.ConfirmDialogFragment;

import app.ui.ToolbarActivity;

import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryTextFormatter;
import app.diary.PreferenceStore;
import app.entry.DayChangeIntents;
import app.entry.EntryIntents;
import app.recovery.RecoveryManager;
import app.recovery.RecoverySnapshot;
import app.recovery.SnapshotProvider;
import app.recovery.SnapshotStore;
import app.theme.ThemeHelper;
import app.time.model.AppZone;
import app.time.model.CalendarDate;
import app.time.model.CalendarDateTime;
import app.time.util.DateTimeConversions;
import app.time.util.ZoneDefaults;

import callbacks.ActivityCallback;
import callbacks.ActivityLauncher;

import com.velderia.diary.R;
import com.velderia.diary.app.ApplicationWithGlobalResources;
import com.velderia.diary.app.exporter.ExporterCache;

import datepicker.DatePickerFragment;
import datepicker.DateSetListener;
import datepicker.DateSetListenerProvider;

import editing.AbstractEditHandler;
import editing.EditActions;
import editing.EditHandler;
import editing.ListenerToolbarMenuManager;

import insets.ViewUtils;

import logging.Logger;

import texts.DialogText;

import setup.ActivitySetup;

import bundles.BundleUtil;

import java.util.Random;

abstract class BaseEntryEditorActivity extends ToolbarActivity implements DateSetListenerProvider, SnapshotProvider {
	private static final Logger LOG = Logger.forClass(BaseEntryEditorActivity.class);

	/**
	 * Turns the picked calendar date into a Day and sends it through onDaySelected, which updates
	 * the controller and the menu.
	 */
	final class DatePickerListener extends DatePickerCallback {
		DatePickerListener() {
		}

		@Override
		protected void onDateChosen(DatePicker view, CalendarDate value) {
			onDaySelected(Day.fromDate(value));
		}
	}
	
	/**
	 * Kept static and given the activity only when it runs, so it casts back to this class. The
	 * delete confirmation passes it as the discard-button callback.
	 */
	private static final ActivityCallback deleteConfirmListener = new ActivityCallback() {

		@Override
		public void run(Activity activity) {
			((BaseEntryEditorActivity) activity).deleteAndExit();
		}
	};

	/**
	 * The unsaved-changes dialog in onCloseRequested passes this as its callback, and it leaves
	 * through discardAndExit.
	 */
	private static final ActivityCallback discardListener = new ActivityCallback() {

		@Override
		public void run(Activity activity) {
			((BaseEntryEditorActivity) activity)
					.discardAndExit();
		}
	};
	
	/**
	 * Supplies the random token stamped on each snapshot from getSnapshot. findDraftFromIntent
	 * later compares this token with the one in the intent.
	 */
	private static final Random random = new Random();

	/**
	 * Set from preferences in onCreate. PreferenceStore.isSaveAction and isCancelAction decide how
	 * it is read.
	 */
	private String backButtonBehavior;
	/**
	 * Built in the field initializer, before onCreate. SaveActions reads controller, entry and
	 * oldDay only when its methods are called, so those fields must be set by then.
	 */
	private final EditHandler backHandler = new MenuBackHandler(new SaveActions());
	// Data related state which needs saving/recovering
	private EntryDao repository = null;
	/**
	 * The day the stored entry is currently filed under. Saving moves it to the controller's day,
	 * and the next change check compares against this value.
	 */
	private Day oldDay = null;
	private Entry entry = null;
	/**
	 * Mirrors the last code passed to setResult, so onSaveInstanceState can keep it across
	 * recreation.
	 */
	private int resultCode = Activity.RESULT_CANCELED;
	private AppZone timeZone = null;
	// UI state that is included in the onSaveInstanceState bundle
	private EntryEditorController controller = null;
	private final ListenerToolbarMenuManager menuHandler = new ListenerToolbarMenuManager(
			backHandler).withDoneItem(R.id.item_done).withActionsItem(R.id.item_actions);
	private RecoveryManager recoveryManager = null;
	private final DateSetListener datePickerListener = new DatePickerListener();

	/**
	 * Does nothing once resetSession has nulled the manager, or when autosave was never turned on.
	 */
	private void clearDraft() {
		if (recoveryManager != null) {
			recoveryManager.clear();
		}
	}

	@Override
	public void finish() {
		ActivityLauncher.hideKeyboard(this);
		super.finish();
	}

	/**
	 * Only sets the result and does not finish. RESULT_OK builds a day-change intent. Every other
	 * code, RESULT_FIRST_USER included, becomes a plain cancel with no intent.
	 */
	private void finishWithResult(int newResult, final Day newDay, final Entry saveEntry) {
		switch (newResult) {
		case Activity.RESULT_OK:
			Intent intent = buildResultIntent(newDay, saveEntry);
			returnResult(intent);
			break;
		case Activity.RESULT_CANCELED:
			cancelResult();
			break;
		case Activity.RESULT_FIRST_USER:
			cancelResult();
			break;
		default:
			cancelResult();
			break;
		}
	}

	/**
	 * Stores the code in resultCode first, so a later state save records what was actually set.
	 */
	private void setResultValue(int resultValue, Intent intent) {
		resultCode = resultValue;
		if (intent == null) {
			setResult(resultCode);
		} else {
			setResult(resultCode, intent);
		}
	}

	private void cancelResult() {
		setResultValue(Activity.RESULT_CANCELED, null);
	}

	private void returnResult(Intent intent) {
		setResultValue(Activity.RESULT_OK, intent);
	}

	/**
	 * The fragment manager throws IllegalStateException if the dialog is shown after state is
	 * saved. That exception is dropped, so the dialog just doesn't appear.
	 */
	private void showDeleteDialog() {
		try {
			ConfirmDialogFragment.showDialog(
					DialogText.of(R.string.discard_data_question),
					DialogText.of(R.string.discard_data_message),
					deleteConfirmListener,
					DialogText.of(R.string.discard),
					DialogText.of(android.R.string.cancel),
					getSupportFragmentManager());
		} catch (IllegalStateException ignored) {
		}
	}

	/**
	 * Saved state wins over the intent for the entry id. With no id, a fresh empty entry is made,
	 * stamped with the intent's timestamp if present. A null from loadFullEntry makes onCreate cancel.
	 */
	private Entry loadEntry(Bundle savedInstanceState, Intent intent) {
		if (savedInstanceState != null) {
			Long entryId = BundleUtil.getLong(savedInstanceState, "entryId");
			if (entryId != null) {
				return this.repository.loadFullEntry(entryId, true);
			}
		} else {
			Long entryId = EntryIntents.getEntryId(intent);
			if (entryId != null) {
				return this.repository.loadFullEntry(entryId, true);
			}
		}
		// Also reached when saved state has no entryId. The timestamp is then still read from the
		// intent, not from the bundle.
		Long timestamp = EntryIntents.getEntryTimestamp(intent);
		if (timestamp != null) {
			return Entry.EMPTY.withTimestamp(timestamp);
		}
		return Entry.EMPTY;
	}

	/**
	 * A null from either source makes onCreate cancel and finish.
	 */
	private Day loadOldDay(Bundle savedInstanceState, Intent intent) {
		Day oldDay;
		if (savedInstanceState != null) {
			oldDay = (Day) BundleUtil.get(
					savedInstanceState, "oldDay");
		} else {
			oldDay = EntryIntents.getDay(intent);
		}
		return oldDay;
	}

	/**
	 * Falls back to RESULT_CANCELED when there is no bundle or the key is missing, as on first
	 * creation.
	 */
	private int restoreResultCode(Bundle bundle) {
		Integer resultCode = null;
		if (bundle != null) {
			resultCode = BundleUtil.getInt(bundle, "resultCode");
		}
		return resultCode != null ? resultCode : Activity.RESULT_CANCELED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView so the requested orientation applies before the layout is
		// inflated.
		lockOrientationIfNeeded();
		ThemeHelper.applyTheme(this);
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.activity_entry_editor);
		ViewUtils.applyEditorInsets(findViewById(R.id.root));
		ViewUtils.styleSystemBars(getWindow(), getTheme());

		enableUpNavigation();

		PreferenceStore preferenceStore = new PreferenceStore(this);
		this.repository = preferenceStore.getDataRepository();
		menuHandler.attach(this);

		Intent intent = getIntent();
		// Called before anything reads the intent, so extras a subclass adds here are seen by
		// loadOldDay and loadEntry.
		onPrepareIntent(intent);
		RecoverySnapshot draftSnapshot = null;
		// When a snapshot token is present but the stored snapshot is missing or carries another
		// token, the editor cancels instead of opening without the draft.
		if (EntryIntents.hasRecoverySnapshotToken(intent)) {
			draftSnapshot = findDraftFromIntent(intent);
			if (draftSnapshot == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		oldDay = loadOldDay(savedInstanceState, intent);
		entry = loadEntry(savedInstanceState, intent);
		if (oldDay == null || entry == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The back callback is registered only after loading has worked. The early returns above
		// finish before it is added.
		getOnBackPressedDispatcher().addCallback(new BackCallback(this, true));
		
		// The zone is fixed once here. Later date-picker defaults, timestamp conversion and
		// time-picker values all use it.
		timeZone = ZoneDefaults.defaultZone();
		
		backButtonBehavior = preferenceStore.getEditorBackButtonBehavior();
		// Finish-only editors and the cancel preference both get the close-style up indicator.
		if (isFinishOnlyMode()) {
			applyCloseUpIndicator();
		} else if (PreferenceStore.isCancelAction(backButtonBehavior)) {
			applyCloseUpIndicator();
		}

		DateFormatter formatter = preferenceStore.getDateFormatter();
		
		final Day controllerDay;
		final Long controllerTimestamp;
		final boolean controllerMarked;
		final Entry datedEntry;
		// Saved state restores the day, timestamp and marked flag from the bundle, with oldDay and
		// the entry's flag as defaults. A draft supplies the day, timestamp and text. A fresh
		// start uses the entry itself after applyIntentToEntry.
		if (savedInstanceState != null) {
			controllerDay = BundleUtil.getDay(savedInstanceState, "editorViewEntryDay", oldDay);
			controllerTimestamp = BundleUtil.getLong(savedInstanceState, "editorViewEntryTimestamp");
			controllerMarked = BundleUtil.getBoolean(savedInstanceState, "editorViewEntryMarked", entry.isMarked());
			datedEntry = entry;
		} else if (draftSnapshot != null) {
			controllerDay = draftSnapshot.entryDay;
			controllerTimestamp = draftSnapshot.entryTimestamp;
			controllerMarked = entry.isMarked();
			datedEntry = entry.withText(draftSnapshot.entryText);
		} else {
			controllerDay = oldDay;
			controllerTimestamp = entry.getTimestamp();
			controllerMarked = entry.isMarked();
			datedEntry = applyIntentToEntry(entry, intent);
		}
		controller = new EntryEditorController(this, menuHandler, new EntryTextFormatter(formatter, timeZone));
		controller.loadEntry(datedEntry, controllerDay, controllerTimestamp, controllerMarked);
		// Refreshes the menu after loading so the done and actions items reflect the state just
		// loaded.
		menuHandler.refresh();

		// Autosave is used only when detaching is off, the backup preference is on and the
		// application is ApplicationWithGlobalResources. Otherwise recoveryManager stays null and
		// pausing saves nothing.
		if (shouldAllowDetach()) {
			recoveryManager = null;
		} else if (preferenceStore.isRecoveryBackupEnabled() && getApplication() instanceof ApplicationWithGlobalResources) {
			recoveryManager = ((ApplicationWithGlobalResources)getApplication()).getGlobalResources();
			this.menuHandler.setChangeListener(new SnapshotUpdateListener(recoveryManager, this));
		} else {
			recoveryManager = null;
		}

		// On recreation this puts back the earlier result. If that was RESULT_OK, the result
		// intent is rebuilt with controllerDay. On first creation it sets RESULT_CANCELED.
		resultCode = restoreResultCode(savedInstanceState);
		finishWithResult(resultCode, controllerDay, entry);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.entry_editor_actions, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu handler gets the first chance at an item, then this activity's own items, then
		// the superclass.
		return this.menuHandler.onItemSelected(item) || handleMenuItem(item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Only one snapshot is stored. It is used only when the intent's token equals the snapshot's
	 * token. A missing token or a missing snapshot gives null.
	 */
	private RecoverySnapshot findDraftFromIntent(Intent intent) {
		SnapshotStore snapshotStore = new PreferenceStore(this).getSnapshotStore();
		Long token = EntryIntents.getRecoverySnapshotToken(intent);
		RecoverySnapshot draft = snapshotStore.loadSnapshot();
		if (token == null || draft == null || !token.equals(draft.snapshotToken)) {
			return null;
		}
		return draft;
	}

	/**
	 * Called by BackCallback. It also applies to back presses that do not come from the toolbar.
	 */
	final void handleBack() {
		backHandler.onBackRequested();
	}

	/**
	 * When there is no recoveryManager (detach allowed, backup off, or after resetSession),
	 * pausing does nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (recoveryManager != null) {
			saveOrClearDraft();
		}
	}

	/**
	 * The refresh lets the menu reflect the changed state right away.
	 */
	void onDaySelected(Day newDay) {
		controller.setDay(newDay);
		menuHandler.refresh();
	}

	/**
	 * A null time becomes a null timestamp, which clears the entry's time.
	 */
	void onTimeSelected(CalendarDateTime newTime) {
		controller.setTimestamp(toTimestamp(newTime));
		menuHandler.refresh();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The star item stays hidden until a controller exists. Once it does, the controller sets
		// its checked state and the item is made visible.
		MenuItem toggleMenuItem = menu.findItem(R.id.item_toggle_starred);
		if (controller != null) {
			controller.applyCheckedState(toggleMenuItem);
			if (!toggleMenuItem.isVisible()) {
				toggleMenuItem.setVisible(true);
			}
		} else {
			toggleMenuItem.setVisible(false);
		}
		return true;
	}

	/**
	 * Hook: returning true keeps recoveryManager null, so no drafts are saved.
	 */
	protected boolean shouldAllowDetach() {
		return false;
	}

	/**
	 * Each call draws a new random token. It returns null when the controller has no text or no
	 * day. The entry id is passed on as-is.
	 */
	@Override
	public RecoverySnapshot getSnapshot() {
		final Entry currentEntry = this.entry;
		final Long entryId = currentEntry.getId();
		final String text = controller.getText();
		final Day currentDay = controller.getDay();
		final Long timestamp = controller.getTimestamp();
		final long token = random.nextLong();
		if (text == null || currentDay == null) {
			return null;
		}
		return new RecoverySnapshot(entryId, text, currentDay, timestamp, token);
	}

	/**
	 * Hook: when true, back and close always discard, and onCreate shows the close-style up
	 * indicator.
	 */
	protected boolean isFinishOnlyMode() {
		return false;
	}

	/**
	 * Hook run at the end of each successful save in SaveActions.apply.
	 */
	protected void onEntryChanged() {
	}

	/**
	 * Hook that may rewrite the launching intent before onCreate reads it.
	 */
	protected void onPrepareIntent(Intent intent) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only the entry id is kept, and onCreate reloads the entry from the repository. The
	 * controller's day, timestamp and star are kept under the "editorViewEntry" keys that onCreate
	 * reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (oldDay != null) {
			outState.putSerializable("oldDay", oldDay);
		}
		if (entry != null) {
			outState.putSerializable("entryId", this.entry.getId());
		}
		outState.putInt("resultCode", resultCode);
		// Save Controller State
		final boolean isStarred = controller.isStarred();
		final Long timestamp = controller.getTimestamp();
		final Day day = controller.getDay();
		outState.putSerializable("editorViewEntryMarked", isStarred);
		outState.putSerializable("editorViewEntryTimestamp", timestamp);
		outState.putSerializable("editorViewEntryDay", day);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A draft is written only when there are unsaved changes. Otherwise any earlier draft is
	 * removed so it is not offered again.
	 */
	private void saveOrClearDraft() {
		if (recoveryManager == null) {
			return;
		}
		if (backHandler.hasChanges()) {
			recoveryManager.saveFrom(this);
		} else {
			recoveryManager.clear();
		}
	}

	/**
	 * Hook used only on a fresh start, not on restore from saved state or a draft. By default the
	 * entry comes back unchanged.
	 */
	protected Entry applyIntentToEntry(Entry entry, Intent intent) {
		return entry;
	}

	private void deleteAndExit() {
		// Runs before the delete while the entry still exists in the repository.
		ExporterCache.refreshCache(entry, oldDay, this);
		this.repository.deleteEntry(entry);

		// Must precede resetSession, which nulls recoveryManager. Reversed, the stored draft would
		// not be cleared.
		clearDraft();
		// Runs after clearDraft because resetSession nulls the recovery manager.
		resetSession();
		// The Handler is tied to the current thread's looper, so the result and finish run on a
		// later turn, after the confirm callback has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				returnEntryResult();
				finish();
			}
		});
	}
	
	/**
	 * Also removes the change listener, so edits made after this point no longer update the
	 * snapshot.
	 */
	private void resetSession() {
		if (recoveryManager != null) {
			recoveryManager = null;
		}
		this.menuHandler.setChangeListener(null);
	}
	
	private void returnEntryResult() {
		// Built from the launching intent's day and entry id, not from the controller's current
		// values.
		Intent intent = DayChangeIntents.createDayIntent(EntryIntents.getDay(getIntent()), EntryIntents.getEntryId(getIntent()));
		returnResult(intent);
	}

	private void discardAndExit() {
		if (controller != null) {
			// The controller gets a chance to act on the menu handler before the draft is cleared
			// and the activity finishes.
			controller.beforeClose(menuHandler);
		}
		// Must precede resetSession for the same reason as in deleteAndExit.
		clearDraft();
		resetSession();
		finish();
	}

	@Override
	public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
		// Losing top-resumed focus, as in multi-window mode, saves or clears the draft just as
		// onPause does.
		if (!isTopResumedActivity && recoveryManager != null) {
			saveOrClearDraft();
		}
	}

	private void showDatePicker() {
		Day targetDay = getCurrentDay();
		if (targetDay == null) {
			return;
		}
		CalendarDate dateValue = targetDay.toDateValue();
		// DatePicker months are zero-based, so March (3) is passed as 2. Tag 1 makes
		// getDialogListener return datePickerListener.
		DatePickerFragment.show(dateValue.getYear(),
				dateValue.getMonth() - 1, dateValue.getDayOfMonth(), 1,
				getSupportFragmentManager());
	}

	/**
	 * Prefers the controller's day and falls back to the day loaded at start.
	 */
	private Day getCurrentDay() {
		if (controller.getDay() != null) {
			return controller.getDay();
		} else {
			return oldDay;
		}
	}

	private abstract class DatePickerCallback implements DateSetListener {
		DatePickerCallback() {
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Moves the picker's zero-based month back to one-based, so monthOfYear 0 becomes
			// January (1).
			onDateChosen(view, new CalendarDate(year, monthOfYear + 1, dayOfMonth));
		}

		protected abstract void onDateChosen(DatePicker view, CalendarDate value);

		@Override
		public void onPrepare(DatePickerFragment fragment) {
			// Presets the picker to today in the editor's zone, not to the entry's day.
			CalendarDate date = CalendarDate.todayIn(timeZone);
			fragment.setDate(
					date.getYear(),
					date.getMonth() - 1,
					date.getDayOfMonth());
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.date_selection_hint);
		}
	}

	/**
	 * Connects the generic edit handler to this editor's controller, repository and draft.
	 */
	private final class SaveActions implements EditActions {
		@Override
		public boolean isModified() {
			// Compares the controller's values with the last saved entry and oldDay.
			return controller.isChanged(entry, oldDay);
		}

		@Override
		public void apply() {
			final String entryText = controller.getText();
			final Day day = controller.getDay();
			final Long timestamp = controller.getTimestamp();
			final boolean isMarked = controller.isStarred();

			// Called with both the old and the new day before the repository changes, so the cache
			// can account for a move between days.
			ExporterCache.refreshCacheOnChange(entry, oldDay, day,
					BaseEntryEditorActivity.this);
			// The repository's return value becomes the new entry, so later saves and
			// onSaveInstanceState use its id.
			entry = repository.replaceEntry(oldDay, day, entry
					.withText(entryText)
					.withTimestamp(timestamp).withMarked(isMarked));
			// Updating oldDay after saving means a second save with no further edits reports no
			// change.
			oldDay = day;
			menuHandler.refresh();
			// Once the entry is saved, the draft no longer holds anything unsaved.
			clearDraft();
			onEntryChanged();
		}

		@Override
		public void revert() {
			// Rebinds the last saved entry and day, dropping the controller's edits.
			controller.bind(entry, oldDay);
			menuHandler.refresh();
		}
	}

	@Override
	public DateSetListener getDialogListener(int tag) {
		// Only tag 1, the one showDatePicker uses, has a listener. Other tags get null.
		switch (tag) {
		case 1:
			return datePickerListener;
		default:
			return null;
		}
	}

	/**
	 * Returns true for the five items it handles and false otherwise, so onOptionsItemSelected
	 * passes other items to the superclass.
	 */
	private boolean handleMenuItem(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.item_discard) {
			showDeleteDialog();
			return true;
		} else if (itemId == R.id.item_toggle_starred) {
			controller.toggleStarred(item);
			menuHandler.refresh();
			return true;
		} else if (itemId == R.id.item_text) {
			controller.showTextDialog();
			return true;
		} else if (itemId == R.id.item_open) {
			showTimePicker();
			return true;
		} else if (itemId == R.id.item_pick_date) {
			showDatePicker();
			return true;
		}
		return false;
	}

	/**
	 * Converts in the editor's fixed zone. A null input gives null.
	 */
	private Long toTimestamp(CalendarDateTime dateTime) {
		if (dateTime == null) {
			return null;
		}
		return DateTimeConversions.toEpochMillisIn(dateTime, timeZone);
	}

	private void showTimePicker() {
		// The controller's timestamp holds epoch millis, read here in the editor's zone. It is null
		// when unset.
		CalendarDateTime savedTime = controller.getTimestamp() != null ? new CalendarDateTime(
				controller.getTimestamp().longValue(), timeZone) : null;
		CalendarDateTime nowTime = CalendarDateTime.nowIn(timeZone);

		// Sends the saved time, the current time and the day to the dialog together as an
		// EditorState.
		Day day = getCurrentDay();
		EntryTimePickerDialog.show(new EditorState(savedTime, nowTime, day),
				getSupportFragmentManager());
	}

	/**
	 * The source day comes from the launching intent and the target day is newDay. The entry id
	 * comes from the entry passed in.
	 */
	private Intent buildResultIntent(final Day newDay, final Entry saveEntry) {
		return DayChangeIntents.createDayChangeIntent(
				EntryIntents.getDay(getIntent()), newDay,
				saveEntry.getId());
	}

	private void lockOrientationIfNeeded() {
		// A true boolean resource locks the screen to sensor portrait. Otherwise the orientation
		// is left alone.
		boolean lockPortrait = getResources().getBoolean(
				R.bool.allow_portrait);
		if (lockPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	/**
	 * Finish-only editors always discard. Otherwise the back-button preference decides:
	 * save-on-back commits changes silently, while the alternative asks whether to discard them when
	 * there are changes.
	 */
	private final class MenuBackHandler extends AbstractEditHandler<SaveActions> {
		MenuBackHandler(SaveActions actions) {
			super(actions);
		}

		@Override
		public void onBackRequested() {
			if (isFinishOnlyMode()) {
				discardAndExit();
				return;
			}
			if (PreferenceStore.isSaveAction(backButtonBehavior)) {
				// When save-on-back finds no changes, it exits through discardAndExit, which also
				// clears any draft.
				if (hasChanges()) {
					commitAndClose();
				} else {
					discardAndExit();
				}
			} else {
				// With the other back preference, back acts like the close action and may ask
				// before discarding.
				onCloseRequested();
			}
		}

		@Override
		public void onCloseRequested() {
			if (isFinishOnlyMode()) {
				discardAndExit();
				return;
			}
			// The question is shown only when there are unsaved changes. With none, the editor
			// closes at once.
			if (hasChanges()) {
				try {
					ConfirmDialogFragment.showDialog(
							DialogText.of(R.string.save_question),
							DialogText.of(R.string.save_message),
							discardListener,
							DialogText.of(R.string.save),
							DialogText.of(R.string.keep_editing),
							getSupportFragmentManager());
				} catch (IllegalStateException ignored) {
				}
			} else {
				discardAndExit();
			}
		}

		@Override
		protected void commitAndClose() {
			// The day is read before commit, and the result is built from it and the entry.
			// resetSession then stops draft handling in onPause before the activity finishes.
			final Day day = getCurrentDay();
			commit();
			finishWithResult(Activity.RESULT_OK, day, entry);
			resetSession();
			BaseEntryEditorActivity.this.finish();
		}
	}
}
