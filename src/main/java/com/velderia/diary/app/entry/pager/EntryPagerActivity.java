/*
 * Shows diary entries one day per page in a ViewPager and routes every action on them to other
 * screens. A DaySlider built over the entry DAO holds the window of loaded days; EntryPagerAdapter
 * turns those days into pages, and EntryPagerListener wraps the pager, its tab strip and page
 * selection. Menu items, the add button and page fragments start other activities with request
 * codes, and onActivityResult maps each result back to moving the slider, refreshing pages or
 * recreating the activity. onCreate must build the slider before the adapter, and must give the
 * adapter its days before attaching it as the slider's listener. resumeLatch is open only between
 * onResume and onPause; posted title updates and the unlock redirect check it before doing
 * anything.
 */
package com.velderia.diary.app.entry.pager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velderia.diary.R;
import com.velderia.diary.app.ApplicationWithGlobalResources;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;
import com.velderia.diary.app.entry.multi_selection.EntryMultiSelectionActivity;
import com.velderia.diary.app.entry.rearrangement.EntryRearrangementActivity;
import com.velderia.diary.app.entry.search.EntrySearchActivity;
import com.velderia.diary.app.entry.timeline.TimelineActivity;
import com.velderia.diary.app.exporter.ExporterActivity;
import com.velderia.diary.app.exporter.ExporterCache;
import com.velderia.diary.app.gratitude_message.GratitudeMessageActivity;
import com.velderia.diary.app.html_export.BulkHtmlExportActivity;
import com.velderia.diary.app.html_export.HtmlExportActivity;
import com.velderia.diary.app.importer.ImporterLauncherActivity;
import com.velderia.diary.app.lock.LockerActivity;
import com.velderia.diary.app.lock.UnlockerActivity;
import com.velderia.diary.app.save_to_file.SaveToFileActivity;
import com.velderia.diary.app.setting.SettingsActivity;

import app.ads.BannerAds;
import com.google.android.gms.ads.AdView;
import app.calendar.CalendarCallbacks;
import app.calendar.CalendarDialogFragment;
import callbacks.ResultCallback;
import callbacks.ActivityLauncher;
import callbacks.BoundCallback;
import app.consent.ConsentHost;
import app.consent.ConsentManager;
import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryOrder;
import app.diary.PreferenceStore;
import app.diary.TextPreviewer;
import dialogs.ConfirmDialogFragment;
import app.entry.DayChangeIntents;
import app.entry.EntryCountChecker;
import app.entry.EntryEditPromptDialog;
import help.FeatureChecker;
import help.HelpDialog;
import setup.ActivitySetup;
import insets.ViewUtils;
import intents.IntentFactory;
import app.intent.LocaleSettingsOpener;
import app.recovery.RecoverySnapshotHeader;
import res.ResourceHelper;
import texts.DialogText;
import restart.AppRestarter;
import preferences.GratitudeMessageState;
import app.theme.DarkModeHelper;
import app.theme.ThemeHelper;
import app.time.model.AppZone;
import app.time.model.CalendarDateTime;
import app.time.util.ZoneDefaults;
import toolbar.ToolbarStyler;
import app.ui.ToolbarActivity;
import logging.Logger;
import util.NamedLatch;
import util.DoubleTapGuard;

import java.util.List;

/**
 * Implements the date picker and calendar callbacks so a day chosen elsewhere moves the pager, and
 * ConsentHost so a finished consent flow can refresh the ad and the privacy menu item.
 */
public class EntryPagerActivity extends ToolbarActivity implements DatePicker.OnDateChangedListener, CalendarCallbacks, ConsentHost {

	private static final Logger log = Logger.forClass(EntryPagerActivity.class);
	/**
	 * Each request code tells onActivityResult which launched activity a result belongs to.
	 */
	private static final int REQUEST_EDIT_ENTRY = 1;
	private static final int REQUEST_EXPORTER = 2;
	private static final int REQUEST_IMPORT = 3;
	private static final int REQUEST_SHOW_LOCK = 4;
	private static final int REQUEST_SEARCH = 5;
	private static final int REQUEST_SETTINGS = 7;
	private static final int REQUEST_HTML_EXPORT = 8;
	private static final int REQUEST_GRATITUDE_MESSAGE = 9;
	private static final int REQUEST_REARRANGE_ENTRY = 10;
	private static final int REQUEST_MULTI_SELECTION = 11;
	private static final int REQUEST_TIMELINE = 12;
	private static final int REQUEST_BULK_HTML_EXPORT = 13;
	private static final int REQUEST_EXPORT_ENTRY = 14;

	/**
	 * Runs the delayed page refresh after an entry is marked or unmarked.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Armed in onCreate only on a fresh start with no consent form pending, and cleared by the
	 * first onResume that reaches the timeline check.
	 */
	private boolean openTimelineOnResume = false;
	/**
	 * Snapshot of the day-of-week setting, taken in onCreate and again before settings open; the
	 * settings result compares against it to decide whether pages need rebuilding.
	 */
	private boolean dayOfWeekHidden = false;

	private EntryPagerAdapter pagerAdapter;
	private EntryPagerListener pagerListener;
	private DaySlider daySlider;
	private LocaleSettingsOpener localeSettingsOpener;
	private GratitudeMessageState gratitudeMessageState;
	private AdView adView;
	private ConsentManager consentManager;

	private View timelineShortcut;
	private DateFormatter titleFormatter;
	/**
	 * Posted work checks this latch so it does nothing once the activity has paused.
	 */
	private NamedLatch resumeLatch;
	/**
	 * On each page selection the title is refreshed, and reaching either end of the loaded pages
	 * widens the slider's window by one step in that direction.
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updateTitle();

			// Extend the loaded range when the first or last page is reached
			if (position == 0) {
				// Example: swiping to position 0 while earlier days exist calls moveBack, which
				// shifts the pages, so the tab strip is re-scrolled after the change has been
				// applied.
				if (daySlider.hasPrevious()) {
					daySlider.moveBack();
					postScrollToSelectedTab();
				}
			} else {
				// The last position triggers advance only while the slider reports later days;
				// otherwise nothing is loaded.
				if (position == pagerAdapter.getCount() - 1) {
					if (daySlider.hasNext()) {
						daySlider.advance();
						postScrollToSelectedTab();
					}
				}
			}
		}
	};

	private PreferenceStore preferences;
	private String themeName;
	private final DoubleTapGuard doubleTapGuard = new DoubleTapGuard();

	/**
	 * Posting lets the scroll run after the current adapter and layout changes; a RuntimeException
	 * from the scroll is swallowed so it cannot end the activity.
	 */
	private void postScrollToSelectedTab() {
		pagerListener.post(new Runnable() {
			public void run() {
				try {
					pagerListener.scrollToSelectedTab();
				} catch (RuntimeException e) {
				}
			}
		});
	}

	/**
	 * Writes only when the flag actually changes, and ignores an entry with no id, so an unsaved
	 * entry is never written.
	 */
	private void updateEntryFlag(Entry entry, boolean flag) {
		if (entry.isMarked() != flag) {
			Long id = entry.getId();

			if (id != null) {
				preferences.getDataRepository().setMarked(id, flag);
			}
		}
	}

	/**
	 * Sharing is handed entirely to the sharer from preferences.
	 */
	private void shareEntryText(Entry entry, Day day) {
		preferences.getEntrySharer().shareEntry(entry);
	}

	/**
	 * Returning false when there is no consent manager lets the menu click fall through to super.
	 */
	private boolean showPrivacyOptions() {
		if (consentManager == null) {
			return false;
		}

		consentManager.loadConsentForm();
		return true;
	}

	/**
	 * Nothing opens when the current page carries no day.
	 */
	private void openCalendar() {
		Day day = pagerListener.getCurrentDay();

		if (day == null) {
			return;
		}

		CalendarDialogFragment.show(day, getSupportFragmentManager());
	}

	private void openHelp() {
		HelpDialog.show(getSupportFragmentManager());
	}

	/**
	 * Returns true only when setDay actually ran; false for a null day or a refused nested call.
	 */
	private boolean setSliderDay(Day day) {
		if (day == null) {
			return false;
		}

		// Refuses a nested call: scrollStateSuppressed is raised only around setDay and lowered in
		// finally even if setDay throws.
		if (pagerListener.scrollStateSuppressed) {
			return false;
		}

		pagerListener.scrollStateSuppressed = true;

		try {
			daySlider.setDay(day);
		} finally {
			pagerListener.scrollStateSuppressed = false;
		}

		return true;
	}

	/**
	 * Returns null when there is at least one entry day but setSliderDay refused it. With no
	 * entry days the day slider is left alone.
	 */
	private DatePickerFragment getDatePickerPage() {
		Day day = findLatestDay();

		if (day != null) {
			if (!setSliderDay(day)) {
				return null;
			}
		}

		// The date picker page is looked up as the pager's last fragment; any other fragment type
		// there gives null.
		Fragment fragment = pagerListener.getLastFragment();

		if (fragment instanceof DatePickerFragment) {
			return (DatePickerFragment) fragment;
		} else {
			return null;
		}
	}

	private void startBulkHtmlExport() {
		Intent intent = BulkHtmlExportActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_BULK_HTML_EXPORT);
	}

	/**
	 * Guards against a finishing activity and a repeated tap before looking at the current page.
	 */
	private void onAddEntryClicked() {
		if (isFinishing()) {
			return;
		}

		if (!doubleTapGuard.mayProceed()) {
			return;
		}

		AppZone zone = ZoneDefaults.defaultZone();
		Day currentPage = pagerListener.getCurrentDay();

		if (currentPage == null) {
			return;
		}

		Day today = Day.todayIn(zone);

		// Days compare by their number, so today or any later page opens the editor for that page
		// at once.
		if (currentPage.toNumber() >= today.toNumber()) {
			openEntryEditor(currentPage, zone);
			return;
		}

		// For a past page the stored policy decides. Example: on yesterday's page, "confirm" shows
		// a dialog, "false" opens the editor for today, and any other value opens it for
		// yesterday.
		String policy = preferences.getNewPastEntryEnabled();

		// On the add page a "false" policy is raised to "confirm", so the user is asked instead of
		// being sent silently to today.
		if ("false".equals(policy) && isOnAddPage()) {
			policy = "confirm";
		}

		if ("confirm".equals(policy)) {
			// If the fragment manager refuses to show the dialog with an IllegalStateException,
			// the tap is dropped.
			try {
				NewEntryDayDialog.show(currentPage, today, getSupportFragmentManager());
			} catch (IllegalStateException e) {
			}
		} else {
			if ("false".equals(policy)) {
				openEntryEditor(today, zone);
			} else {
				openEntryEditor(currentPage, zone);
			}
		}
	}

	/**
	 * The timestamp is the current time in the zone, cut to the whole minute. Example:
	 * 14:37:52.481 becomes the epoch millis of 14:37:00.000. It is null when automatic
	 * timestamping does not apply to the day.
	 */
	private void openEntryEditor(Day day, AppZone zone) {
		boolean useTimestamp = preferences.isAutomaticTimestampingApplicable(day, zone);
		Long timestamp = useTimestamp ? CalendarDateTime.nowIn(zone).withSecond(0).withMillis(0).atZone(zone).toEpochMillis() : null;

		Intent intent = EntryEditorActivity.createNewEntryIntent(this, day, timestamp);
		startActivityForResult(intent, REQUEST_EDIT_ENTRY);
	}

	/**
	 * Returns true only when an editor was started from a saved draft. A disabled backup, a
	 * missing header, a null intent or a failure while building the intent all give false; a
	 * failure also shows a toast.
	 */
	private boolean resumePendingDraft() {
		if (!preferences.isRecoveryBackupEnabled()) {
			return false;
		}

		RecoverySnapshotHeader draft = preferences.getSnapshotStore().loadHeader();

		if (draft == null) {
			return false;
		}

		try {
			Intent intent = EntryEditorActivity.createIntentFromDraft(this, draft);

			if (intent == null) {
				return false;
			}

			startActivityForResult(intent, REQUEST_EDIT_ENTRY);
			return true;
		} catch (RuntimeException e) {
			Toast.makeText(this, getString(R.string.draft_restore_failed), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void openSearch() {
		if (isFinishing()) {
			return;
		}

		Intent intent = EntrySearchActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_SEARCH);
	}

	private void openExporter() {
		Intent intent = ExporterActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_EXPORTER);
	}

	private void openGratitudeMessage() {
		Intent intent = GratitudeMessageActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_GRATITUDE_MESSAGE);
	}

	private void openHtmlExport() {
		Intent intent = HtmlExportActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_HTML_EXPORT);
	}

	private void openImporter() {
		Intent intent = ImporterLauncherActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_IMPORT);
	}

	private void openLocker() {
		Intent intent = IntentFactory.create(this, LockerActivity.class);
		startActivityForResult(intent, REQUEST_SHOW_LOCK);
	}

	private void openMultiSelection(Day day) {
		Intent intent = EntryMultiSelectionActivity.createIntent(this, day);
		startActivityForResult(intent, REQUEST_MULTI_SELECTION);
	}

	private void openRearrangement(Day day) {
		Intent intent = EntryRearrangementActivity.createIntent(this, day);
		startActivityForResult(intent, REQUEST_REARRANGE_ENTRY);
	}

	/**
	 * The current day-of-week setting is recorded before settings open so the settings result can
	 * detect a change.
	 */
	private void openSettings() {
		dayOfWeekHidden = preferences.isDayOfWeekHidden();
		Intent intent = SettingsActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_SETTINGS);
	}

	private void openTimeline() {
		if (isFinishing()) {
			return;
		}

		Intent intent = TimelineActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_TIMELINE);
	}

	/**
	 * The pager finishes right after starting the unlocker, so it is not left in the back stack.
	 */
	private void openUnlocker() {
		Intent intent = IntentFactory.create(this, UnlockerActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * True when the adapter reports the current position as its add page.
	 */
	private boolean isOnAddPage() {
		return pagerAdapter.isAddPage(pagerListener.getCurrentPosition());
	}

	private void removeDay(Day day) {
		daySlider.removeDay(day);
	}

	/**
	 * The exporter cache is refreshed with the entry before the row is deleted. The day is then
	 * reloaded, which may drop it from the slider.
	 */
	private void deleteEntry(Entry entry, Day day) {
		EntryDao dao = preferences.getDataRepository();
		ExporterCache.refreshCache(entry, day, this);
		dao.deleteEntry(entry);
		refreshDay(day, dao);
	}

	/**
	 * Reads through a new PreferenceStore rather than the field; returns the most recent day with
	 * entries, or null when there are none.
	 */
	private Day findLatestDay() {
		PreferenceStore store = new PreferenceStore(this);
		EntryDao dao = store.getDataRepository();
		List<Day> days = dao.listLatestDays(1);

		if (days.isEmpty()) {
			return null;
		}

		return days.get(0);
	}

	// Counts the activities in this task; a second copy of this activity on top counts as one
	private int countTaskActivities() {
		ActivityManager manager;
		List<ActivityManager.RunningTaskInfo> tasks;
		ComponentName own;
		ComponentName top;
		// Starts at 1, so a missing service, no matching task or a SecurityException lets onCreate
		// continue.
		int result = 1;

		try {
			manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			if (manager != null) {
				// On newer platforms this call returns only the caller's own tasks, which is all
				// the loop needs, since it matches the current task id.
				tasks = manager.getRunningTasks(Integer.MAX_VALUE);

				for (ActivityManager.RunningTaskInfo task : tasks) {
					if (task.id != getTaskId()) {
						continue;
					}

					// With exactly two activities, the task counts as 1 when another activity is
					// on top or when this instance is the root. Example: with another activity at
					// the bottom and this one on top, not root, the result is 2 and onCreate
					// finishes.
					if (task.numActivities == 2) {
						own = getComponentName();

						if (own != null && task.topActivity != null && !own.equals(task.topActivity)) {
							result = 1;
						} else if (isTaskRoot()) {
							result = 1;
						} else {
							result = task.numActivities;
						}
					} else {
						// Any other count is returned as is; for example 3 makes onCreate finish
						// and 1 lets it continue.
						result = task.numActivities;
					}

					break;
				}
			}
		} catch (SecurityException e) {
		}

		return result;
	}

	private boolean handleMenuItem(MenuItem item) {
		// Items with a submenu still open it. Other items are consumed without action while the
		// double-tap guard refuses them, so super never sees them.
		if (!item.hasSubMenu() && !doubleTapGuard.mayProceed()) {
			return true;
		}

		// Every matched id returns true, so super never handles it.
		int id = item.getItemId();

		if (id == R.id.menu_entries_export) {
			openExporter();
			return true;
		}

		if (id == R.id.menu_entries_import) {
			openImporter();
			return true;
		}

		if (id == R.id.menu_show_lock) {
			openLocker();
			return true;
		}

		// This id opens the calendar dialog.
		if (id == R.id._menu_share) {
			openCalendar();
			return true;
		}

		if (id == R.id.menu_search) {
			openSearch();
			return true;
		}

		if (id == R.id.menu_timeline) {
			openTimeline();
			return true;
		}

		if (id == R.id.menu_export_html) {
			openHtmlExport();
			return true;
		}

		if (id == R.id.menu_bulk_html_export) {
			startBulkHtmlExport();
			return true;
		}

		if (id == R.id.menu_locale_settings) {
			localeSettingsOpener.openAppLocaleSettings();
			return true;
		}

		if (id == R.id.action_help) {
			openHelp();
			return true;
		}

		if (id == R.id.action_settings) {
			openSettings();
			return true;
		}

		// The privacy item reports whether the consent form could be requested; false passes the
		// click on to super.
		if (id == R.id.menu_trash) {
			return showPrivacyOptions();
		}

		if (id == R.id.menu_gratitude) {
			openGratitudeMessage();
			return true;
		}

		// Unknown ids return false so onOptionsItemSelected hands them to super.
		return false;
	}

	/**
	 * The privacy options item is shown only when a consent manager exists and consent has been
	 * obtained.
	 */
	private boolean isPrivacyOptionsAvailable() {
		return consentManager != null && consentManager.isConsentObtained();
	}

	/**
	 * Any previous banner is recycled and the field cleared first, so adView stays null until the
	 * posted build runs; that build is skipped if the activity was destroyed in between.
	 */
	private void loadBannerAd() {
		BannerAds.recycle(adView);
		adView = null;

		FrameLayout parent = findViewById(R.id.ad_container);

		parent.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) {
					return;
				}
				adView = BannerAds.createBannerFromResource(EntryPagerActivity.this, parent, R.string.snackbar_msg, Gravity.BOTTOM);
			}
		});
	}

	private void refreshDay(Day day, EntryDao dao) {
		EntryOrder order = preferences.getOrder();
		List<Entry> entries = dao.listEntriesForDay(day, order);

		// A day left with no entries is dropped from the day slider unless empty-day pages are
		// retained; otherwise its page is just refreshed.
		if (entries.isEmpty() && !daySlider.isEmptyDayPageRetained()) {
			removeDay(day);
			// After the empty day is removed, the date picker page is pointed at it instead.
			showDayInPager(day);
		} else {
			refreshDayPage(day);
		}
	}

	/**
	 * Refreshes only the day named in the result; a result with no day refreshes every loaded
	 * page.
	 */
	private void onMultiSelectionResult(int requestCode, int resultCode, Intent data) {
		Day day = EntryMultiSelectionActivity.getDayFromIntent(data);

		if (day != null) {
			EntryDao dao = preferences.getDataRepository();
			refreshDay(day, dao);
		} else {
			refreshFragments();
		}
	}

	/**
	 * Used for timeline results that did not choose a day: the pages are reloaded and the current
	 * day reselected.
	 */
	private void onRearrangementResult(int requestCode, int resultCode, Intent data) {
		reopenCurrentDay();
	}

	/**
	 * Does nothing before onCreate has built the listener; the posted work is skipped while the
	 * activity is paused.
	 */
	private void updateTitle() {
		if (pagerListener == null) {
			return;
		}

		pagerListener.post(new Runnable() {
			public void run() {
				if (!resumeLatch.isOpen()) {
					return;
				}

				Day today = pagerListener.getCurrentDay();
				CharSequence title;

				// A page with a day gets the formatted day as its title; any other page takes the
				// adapter's page title. The day, possibly null, is also saved as the last opened
				// day.
				if (today != null) {
					title = titleFormatter.formatDay(today);
				} else {
					title = pagerAdapter.getPageTitle(pagerListener.getCurrentPosition());
				}

				setTitle(title);
				preferences.setLastOpenedDay(today);
			}
		});
	}

	/**
	 * Only EntriesOfDayFragment instances among the attached fragments are reloaded; other pages
	 * are left alone.
	 */
	private void refreshFragments() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for (Fragment fragment : fragments) {
			if (fragment instanceof EntriesOfDayFragment) {
				((EntriesOfDayFragment) fragment).refresh();
			}
		}
	}

	/**
	 * After reloading pages, the current day goes through onTodaySelected so a day that lost all
	 * its entries is handled; with no current day, the pager moves to the latest entry day.
	 */
	private void reopenCurrentDay() {
		refreshFragments();
		Day day = pagerListener.getCurrentDay();

		if (day != null) {
			onTodaySelected(day);
		} else {
			onCloseRequested();
		}
	}

	/**
	 * A negative position means the day is not loaded, so nothing happens. Otherwise the page at
	 * that position is selected, cast to EntriesOfDayFragment and reloaded.
	 */
	private void refreshDayPage(Day day) {
		long val = DayIdHelper.getDayId(day);
		int position = pagerAdapter.positionForId(val);

		if (position >= 0) {
			pagerListener.selectTab(position);
			EntriesOfDayFragment fragment = (EntriesOfDayFragment) pagerListener.getFragmentAt(position);
			fragment.refresh();
		}
	}

	private void updatePrivacyOptionsItem() {
		MenuItem privacyItem = privacyOptionsItem;

		if (privacyItem != null) {
			boolean visible = isPrivacyOptionsAvailable();
			privacyItem.setVisible(visible);
		}
	}

	/**
	 * The shortcut is shown only while the timeline is the preferred view.
	 */
	private void updateTimelineShortcut() {
		int visibility = preferences.isTimelinePreferred() ? View.VISIBLE : View.GONE;
		timelineShortcut.setVisibility(visibility);
	}

	/**
	 * Set in onCreateOptionsMenu and null before it, which updatePrivacyOptionsItem allows for.
	 */
	private MenuItem privacyOptionsItem;

	/**
	 * A static callback captures no activity; it receives the activity when it fires and the entry
	 * and day through BoundCallback.
	 */
	private static final ResultCallback<EntryDayPair> deleteConfirmListener = new ResultCallback<EntryDayPair>() {
		@Override
		public void onResult(Activity activity, EntryDayPair pair) {
			((EntryPagerActivity) activity).deleteEntry(pair.entry, pair.day);
		}
	};

	void openMultiSelectionFor(Day day) {
		openMultiSelection(day);
	}

	/**
	 * Needs a saved entry: a null id throws when it is unboxed.
	 */
	void saveEntryToFile(Entry entry) {
		long val = entry.getId().longValue();
		Intent intent = SaveToFileActivity.createIntent(this, val);
		startActivityForResult(intent, REQUEST_EXPORT_ENTRY);
	}

	void openRearrangementFor(Day day) {
		openRearrangement(day);
	}

	void shareEntry(Entry entry, Day day) {
		shareEntryText(entry, day);
	}

	/**
	 * Entries are listed only to count them. A day with at least one entry is chosen normally; an
	 * empty day goes through onInvalidDateChosen.
	 */
	@Override
	public void onTodaySelected(Day day) {
		PreferenceStore store = new PreferenceStore(this);

		if (store.getDataRepository().listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED).size() >= 1) {
			onDateChosen(day);
		} else {
			onInvalidDateChosen(day);
		}
	}

	/**
	 * The page refresh runs 500 ms later on the main thread.
	 */
	void unmarkEntry(Entry entry, Day day) {
		updateEntryFlag(entry, false);
		mainHandler.postDelayed(() -> refreshDayPage(day), 500L);
	}

	/**
	 * The date picker range is widened to include the day before it is selected; without a date
	 * picker page nothing changes.
	 */
	public void showDayInPager(Day day) {
		DatePickerFragment fragment = getDatePickerPage();

		if (fragment != null) {
			fragment.ensureDayInRange(day);
			fragment.selectDay(day);
			pagerListener.selectTab(-1);
			postScrollToSelectedTab();
		}
	}

	/**
	 * Once consent is settled, the privacy item visibility is recomputed and a new banner is
	 * loaded.
	 */
	@Override
	public void onConsentFlowComplete() {
		updatePrivacyOptionsItem();
		loadBannerAd();
	}

	/**
	 * Returns early if the slider refused the day. A day with no page still gets a title update,
	 * while a found page is selected and its tab scrolled into view.
	 */
	@Override
	public void onDateChosen(Day day) {
		if (!setSliderDay(day)) {
			return;
		}

		long val = DayIdHelper.getDayId(day);
		int position = pagerAdapter.positionForId(val);

		if (position >= 0) {
			pagerListener.selectTab(position);
			postScrollToSelectedTab();
		}

		updateTitle();
	}

	void openNewEditor(Day day) {
		openEntryEditor(day, ZoneDefaults.defaultZone());
	}

	/**
	 * A large entry gets a prompt dialog first; any other entry opens the editor directly with its
	 * id.
	 */
	void openEditorForDate(Day day, Entry entry) {
		if (isFinishing()) {
			return;
		}

		if (!doubleTapGuard.mayProceed()) {
			return;
		}

		if (entry == null) {
			return;
		}

		Long id = entry.getId();
		EntryDao dao = preferences.getDataRepository();

		if (EntryCountChecker.isLargeEntry(entry, dao)) {
			EntryEditPromptDialog.show(day, id, 1, getSupportFragmentManager());
		} else {
			Intent intent = EntryEditorActivity.createEditEntryIntent(this, day, id);
			startActivityForResult(intent, REQUEST_EDIT_ENTRY);
		}
	}

	/**
	 * With empty-day pages retained, the empty day gets a normal page; otherwise it is shown on
	 * the date picker page.
	 */
	@Override
	public void onInvalidDateChosen(Day day) {
		if (daySlider.isEmptyDayPageRetained()) {
			onDateChosen(day);
		} else {
			showDayInPager(day);
		}
	}

	/**
	 * Moves to the latest entry day. With no entries, it moves to today only when empty-day pages
	 * are retained; otherwise it does nothing.
	 */
	@Override
	public void onCloseRequested() {
		Day day = findLatestDay();

		if (day == null) {
			if (daySlider.isEmptyDayPageRetained()) {
				onDateChosen(Day.today());
			}
		} else {
			onDateChosen(day);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning result extends the unlock expiration, so coming back from a child
		// activity does not trigger the lock.
		preferences.extendUnlockExpiration();

		// Only a successful edit refreshes the gratitude message state.
		if (requestCode == REQUEST_EDIT_ENTRY && resultCode == RESULT_OK) {
			gratitudeMessageState.refresh();
		}

		// A timeline result of 1 carries a chosen day and is handled like a search result
		if (requestCode == REQUEST_TIMELINE && resultCode == RESULT_FIRST_USER) {
			requestCode = REQUEST_SEARCH;
			resultCode = RESULT_OK;
		}

		// A successful lock screen finishes the pager.
		if (requestCode == REQUEST_SHOW_LOCK && resultCode == RESULT_OK) {
			finish();
		} else if ((requestCode == REQUEST_EDIT_ENTRY || requestCode == REQUEST_SEARCH) && resultCode == RESULT_OK) {
			// The effective day moves the slider. A second day in the result that differs from it
			// is refreshed too.
			Day currentDay = DayChangeIntents.getEffectiveDay(data);
			Day newDay = DayChangeIntents.getDay(data);

			if (currentDay != null) {
				// Same guard as setSliderDay, but without its early exit, so a result is
				// applied even if the flag was already raised.
				pagerListener.scrollStateSuppressed = true;

				try {
					daySlider.setDay(currentDay);
				} finally {
					pagerListener.scrollStateSuppressed = false;
				}

				if (newDay != null && !newDay.equals(currentDay)) {
					refreshDayPage(newDay);
				}

				long entryVal = DayIdHelper.getDayId(currentDay);
				int position = pagerAdapter.positionForId(entryVal);

				// When the page exists it is reloaded and scrolled to the returned entry, offset
				// by the tab height; otherwise only the title is updated.
				if (position >= 0) {
					pagerListener.selectTab(position);
					EntriesOfDayFragment fragment = (EntriesOfDayFragment) pagerListener.getFragmentAt(position);
					fragment.refresh();
					Long id = DayChangeIntents.getEntryId(data);

					if (id != null) {
						fragment.scrollToEntryId(id, pagerListener.getTabHeight());
					}
				} else {
					updateTitle();
				}

				postScrollToSelectedTab();
			}
		} else {
			// Reached by every other request and by edit or search results that were not OK; codes
			// without a case, such as the export entry, change nothing.
			switch (requestCode) {
				case REQUEST_REARRANGE_ENTRY:
					refreshFragments();
					break;

				case REQUEST_MULTI_SELECTION:
					onMultiSelectionResult(requestCode, resultCode, data);
					break;

				// A timeline result that did not choose a day reloads the pages and reselects the
				// current day.
				case REQUEST_TIMELINE:
					onRearrangementResult(requestCode, resultCode, data);
					break;

				case REQUEST_EXPORT_ENTRY:
					break;

				case REQUEST_SETTINGS: {
					String newTheme = themeName;

					// A missing or changed theme name recreates the activity and restarts the app
					// after hiding the keyboard.
					if (newTheme == null || !newTheme.equals(ThemeHelper.getThemeName(preferences))) {
						ActivityLauncher.hideKeyboard(this);
						recreate();
						AppRestarter.restart(this);
					} else {
						// The day slider keeps the empty-day setting it was built with, so a change
						// needs a recreate.
						if (daySlider.isEmptyDayPageRetained() != preferences.isEmptyDayPageRetained()) {
							recreate();
						} else {
							boolean hidden = preferences.isDayOfWeekHidden();

							if (dayOfWeekHidden != hidden) {
								dayOfWeekHidden = hidden;
								reopenCurrentDay();
							} else {
								refreshFragments();
							}
						}
					}

					// Runs after every settings result, since the timeline preference may have
					// changed.
					updateTimelineShortcut();
					break;
				}
				case REQUEST_IMPORT:
					reopenCurrentDay();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Cleared first so the early returns below leave the timeline check off.
		openTimelineOnResume = false;

		// A second instance finishes before preferences, views or the pager exist. After finish()
		// in onCreate the system goes straight to onDestroy, which only touches adView, so the
		// early return leaves nothing half-built in use.
		if (countTaskActivities() >= 2) {
			finish();
			return;
		}

		preferences = new PreferenceStore(this);
		dayOfWeekHidden = preferences.isDayOfWeekHidden();
		preferences.initDarkThemePolicy();
		DarkModeHelper.applyNightMode(this);
		themeName = ThemeHelper.applyTheme(this);

		// On a fresh start with the lock active, the unlocker replaces this screen before any
		// content view is set.
		if (state == null) {
			if (preferences.isLockActive()) {
				openUnlocker();
				return;
			}
		}

		preferences.migrateNewPastEntryEnabled();
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.fragment_entry_pager_activity);
		ViewUtils.applyInsets(findViewById(R.id.main_layout));
		ViewUtils.styleSystemBars(getWindow(), getTheme());
		Toolbar toolbar = findViewById(R.id.toolbar);

		if (ResourceHelper.getBoolean(getResources(), R.bool.enable_dark_status_bar, true)) {
			ToolbarStyler.apply(toolbar, 1);
		}

		localeSettingsOpener = new LocaleSettingsOpener(this);
		gratitudeMessageState = preferences.getGratitudeMessageState();

		if (state == null) {
			preferences.recordFirstAppLaunch();
		}

		adView = null;

		consentManager = new ConsentManager(this);
		consentManager.requestConsentUpdate();

		resumeLatch = new NamedLatch("EntryPagerActivity.latch", false);

		EntryDao dao = preferences.getDataRepository();
		// The slider reads its days from the DAO; the listener is attached further down.
		daySlider = new DaySlider(dao, 30);

		if (state == null) {
			// When reopening, the saved day is selected. If the slider ends up with no selected
			// day, onTodaySelected runs for it 300 ms later to pick a valid page.
			Day day = preferences.getLastOpenedDayIfReopening();

			if (day != null) {
				daySlider.setSelectedDay(day, preferences.isEmptyDayPageRetained());

				if (daySlider.getSelectedDay() == null) {
					final Day finalDay = day;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							onTodaySelected(finalDay);
						}
					}, 300L);
				}
			} else {
				// With no day to reopen, the slider starts at today under the current empty-day
				// setting.
				daySlider.setSelectedDay(Day.today(), preferences.isEmptyDayPageRetained());
			}
		} else {
			daySlider.restoreState(state);

			// The saved day slider was built under a different empty-day setting, so it is reset to
			// today and, once onCreate has returned, moved to the latest entry day.
			if (daySlider.isEmptyDayPageRetained() != preferences.isEmptyDayPageRetained()) {
				daySlider.setSelectedDay(Day.today(), preferences.isEmptyDayPageRetained());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onCloseRequested();
					}
				});
			}
		}

		titleFormatter = preferences.getDateFormatter();
		// The adapter takes the fragment manager and gets its saved state back before receiving
		// the slider's days.
		pagerAdapter = new EntryPagerAdapter(preferences, getSupportFragmentManager());

		if (state != null) {
			pagerAdapter.restoreState(state);
		}

		// The adapter gets its saved state before the days, and the listener is attached
		// afterwards so only later day slider changes reach it.
		pagerAdapter.updateDays(daySlider);
		daySlider.setListener(pagerAdapter.dayListener);
		pagerListener = new EntryPagerListener(this, pagerAdapter, pageChangeListener);

		// On a fresh start the listener selects tab -2; a restored state keeps the adapter's
		// restored selection.
		if (state == null) {
			pagerListener.selectTab(-2);
		}

		FloatingActionButton fabAdd = findViewById(R.id.fab_add_entry);
		fabAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddEntryClicked();
			}
		});
		View shortcut = findViewById(R.id.timeline_shortcut);
		shortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTimeline();
			}
		});
		timelineShortcut = shortcut;
		updateTimelineShortcut();

		// The timeline check is armed only on a fresh start with no consent form pending.
		if (state == null) {
			if (consentManager.isConsentRequired()) {
				return;
			}

			openTimelineOnResume = true;
		}
	}

	/**
	 * The help item is only ever made visible here, when the feature checker reports it available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fragment_entry_pager, menu);

		MenuItem item = menu.findItem(R.id.action_help);
		if (item != null) {
			FeatureChecker checker = new FeatureChecker(this);
			if (checker.isAvailable()) {
				item.setVisible(true);
			}
		}

		// Kept so consent updates can toggle the privacy-options item after the menu is built.
		privacyOptionsItem = menu.findItem(R.id.menu_trash);
		updatePrivacyOptionsItem();
		return true;
	}

	/**
	 * Any change on the date picker only refreshes the title.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		updateTitle();
	}

	@Override
	protected void onDestroy() {
		BannerAds.recycle(adView);
		super.onDestroy();
	}

	/**
	 * Items handled by handleMenuItem stop there; the rest go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Closing the latch makes posted title updates and the unlock redirect skip while paused.
	 */
	@Override
	protected void onPause() {
		BannerAds.pause(adView);
		super.onPause();
		preferences.extendUnlockExpiration();
		resumeLatch.setOpen(false);
	}

	/**
	 * Visibility of the locale and gratitude items is recomputed each time the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem localeItem = menu.findItem(R.id.menu_locale_settings);

		if (localeItem != null) {
			localeItem.setVisible(localeSettingsOpener.isLocaleSettingsSupported());
		}

		MenuItem gratitudeItem = menu.findItem(R.id.menu_gratitude);

		if (gratitudeItem != null) {
			boolean shouldShow = gratitudeMessageState.isMessageVisible();
			gratitudeItem.setVisible(shouldShow);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Unless the activity is finishing, an active lock skips all normal resume work and posts the
	 * unlocker, which starts only if the activity is still resumed when the post runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BannerAds.resume(adView);
		resumeLatch.setOpen(true);

		if (isFinishing() || !preferences.isLockActive()) {
			updateTitle();

			// A resumed draft takes precedence; detached handling and the one-time timeline check wait
			// for a later resume.
			if (!resumePendingDraft()) {
				if (getApplication() instanceof ApplicationWithGlobalResources) {
					ApplicationWithGlobalResources app = (ApplicationWithGlobalResources) getApplication();

					// A detached application state reloads the current day once, then the flag is
					// cleared.
					if (app.isDetached()) {
						reopenCurrentDay();
						app.setDetached(false);
					}
				}

				// The flag is cleared before the preference check, so the timeline check happens
				// at most once per fresh start.
				if (openTimelineOnResume) {
					openTimelineOnResume = false;

					if (preferences.isTimelinePreferred()) {
						openTimeline();
					}
				}
			}

			return;
		}

		pagerListener.post(new Runnable() {
			public void run() {
				if (resumeLatch.isOpen()) {
					openUnlocker();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Both saves are read back in onCreate: day slider first, then adapter.
		daySlider.saveState(state);
		pagerAdapter.saveState(state);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The message is the localized text, a blank line and a short preview of the entry; confirming
	 * deletes through deleteConfirmListener.
	 */
	public void showDeleteConfirm(Entry entry, Day day) {
		TextPreviewer previewer = new TextPreviewer();
		ConfirmDialogFragment.showDialog(DialogText.of(R.string.delete_entry_title), DialogText.of(getString(R.string.delete_entry_message) + "\n\n" + previewer.previewShort(entry.getText())), new BoundCallback<>(deleteConfirmListener, new EntryDayPair(entry, day)), DialogText.of(R.string.delete_entry_button), DialogText.of(android.R.string.cancel), getSupportFragmentManager());
	}

	/**
	 * Same delayed refresh as unmarkEntry, after setting the flag.
	 */
	void markEntry(Entry entry, Day day) {
		updateEntryFlag(entry, true);
		mainHandler.postDelayed(() -> refreshDayPage(day), 500L);
	}

}
