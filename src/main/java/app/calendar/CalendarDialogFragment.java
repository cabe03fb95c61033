package app.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.fragment.app.I_2;
import androidx.fragment.app.o_2;
import androidx.viewpager.widget.ViewPager;

import app.diary.Day;
import app.diary.PreferenceStore;
import app.time.model.YearMonthDate;

import app.dialogs.FragmentUtil;
import app.util.BundleUtil;
import app.util.UiPoster;
import app.fragments.ArgsBuilder;
import app.fragments.FragmentUtils;
import app.logging.Logger;
import app.views.ViewFinder;

/**
 * Month-picker dialog. It reports every outcome through CalendarCallbacks and keeps the visible
 * month across saved-state restores.
 */
public final class CalendarDialogFragment extends o_2 implements View.OnClickListener, CalendarPagerAdapter.SelectionListener {

	private static final Logger log = Logger.forClass(CalendarDialogFragment.class);
	private static final String tag = FragmentUtils.getTag(CalendarDialogFragment.class);
	private CalendarCallbacks listener;
	private PagerSyncListener pagerSync;
	private CalendarPagerAdapter adapter;
	private View primaryView;
	private View secondaryView;
	private View menuAnchor;

	/**
	 * May return null. Callers must bail out, as showMenu does.
	 */
	private Context getSafeContext() {
		Context context = P();
		if (context != null) {
			return context;
		}
		return null;
	}

	private void dismissDialog(I_2 fragmentManager) {
		FragmentUtil.dismissDialogs(fragmentManager);
	}

	private void notifyClose() {
		m2();
		if (listener != null) {
			listener.onCloseRequested();
		}
	}

	private void notifyToday() {
		m2();
		if (listener != null) {
			listener.onTodaySelected(Day.today());
		}
	}

	/**
	 * Exactly one of the close and today buttons is visible, chosen by the stored jump preference.
	 */
	private void updateViewsVisibility(PreferenceStore preferenceStore) {
		if (preferenceStore.isPreferredJumpDestinationLastDay()) {
			primaryView.setVisibility(View.VISIBLE);
			secondaryView.setVisibility(View.GONE);
		} else {
			primaryView.setVisibility(View.GONE);
			secondaryView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshViews(PreferenceStore preferenceStore) {
		updateViewsVisibility(preferenceStore);
	}

	public static void show(Day day, final I_2 fragmentManager) {
		FragmentUtil.removeExisting(fragmentManager);

		// The selected day travels as an argument so S0 can read it back under the same
		// "selectedDay" key.
		final o_2 dialog = new app.calendar.CalendarDialogFragment();
		ArgsBuilder.of(dialog)
				.put("selectedDay", day);

		// Showing is deferred through UiPoster rather than done inline.
		UiPoster.postDelayed(() -> FragmentUtils.showFragment(dialog, fragmentManager, tag), 0L);
	}

	/**
	 * The menu offers only the jump choice not currently in effect. Picking it stores the
	 * preference and flips the buttons at once.
	 */
	private void showMenu() {
		Context context = getSafeContext();
		if (context == null) {
			return;
		}

		final PreferenceStore preferenceStore = new PreferenceStore(context);

		PopupMenu popupMenu = new PopupMenu(context, menuAnchor);
		popupMenu.inflate(R.menu.calendar_jump_menu);

		Menu menu = popupMenu.getMenu();

		MenuItem lastDayChoice = menu.findItem(R.id.menu_choice_last_day);
		MenuItem todayChoice = menu.findItem(R.id.menu_choice_today);
		if (preferenceStore.isPreferredJumpDestinationLastDay()) {
			lastDayChoice.setVisible(false);
			todayChoice.setVisible(true);
		} else {
			lastDayChoice.setVisible(true);
			todayChoice.setVisible(false);
		}

		lastDayChoice.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				preferenceStore.setPreferredJumpDestinationLastDay();
				updateViewsVisibility(preferenceStore);
				return true;
			}
		});

		todayChoice.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				preferenceStore.setPreferredJumpDestinationToday();
				updateViewsVisibility(preferenceStore);
				return true;
			}
		});

		popupMenu.show();
	}

	@Override
	public void L0(Context context) {
		super.L0(context);

		// A context that does not implement CalendarCallbacks leaves listener null, so every
		// notify path skips its callback.
		if (context instanceof CalendarCallbacks) {
			listener = (CalendarCallbacks) context;
		}
	}

	@Override
	public View S0(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.pager, viewGroup, false);

		final PreferenceStore store = new PreferenceStore(P());

		// Falls back to today when no day was passed.
		Day selectedDay = (Day) BundleUtil.getSerializable(N(), "selectedDay");
		if (selectedDay == null) {
			selectedDay = Day.today();
		}

		// The month saved by k1 wins over the selected day's month, so the pager returns to where
		// the user scrolled.
		YearMonthDate sliderYearMonth = (YearMonthDate) BundleUtil.getSerializable(bundle, "sliderYearMonth");
		if (sliderYearMonth == null) {
			sliderYearMonth = selectedDay.toYearMonth();
		}

		ViewPager viewPager = rootView.findViewById(R.id.viewPager);

		// The adapter and the pager listener must exist before any click can reach onClick, which
		// uses both without null checks.
		adapter = new CalendarPagerAdapter(P(), store, selectedDay, sliderYearMonth, this);
		pagerSync = PagerSyncListener.attach(viewPager, adapter);

		primaryView = rootView.findViewById(R.id.close_button);
		secondaryView = rootView.findViewById(R.id.today_button);
		menuAnchor = rootView.findViewById(R.id.right_aligned_menu_anchor);

		refreshViews(store);

		ViewFinder.setClickListener(rootView, R.id.month_backward_arrow, this);
		ViewFinder.setClickListener(rootView, R.id.month_forward_arrow, this);
		ViewFinder.setClickListener(rootView, R.id.year_backward_arrow, this);
		ViewFinder.setClickListener(rootView, R.id.year_forward_arrow, this);

		ViewFinder.setClickListener(rootView, R.id.cancel_button, this);
		ViewFinder.setClickListener(rootView, R.id.close_button, this);
		ViewFinder.setClickListener(rootView, R.id.today_button, this);

		ViewFinder.setClickListener(rootView, R.id.right_aligned_menu_anchor, this);

		return rootView;
	}

	@Override
	public void W0() {
		super.W0();

		// Callbacks arriving after this point are dropped.
		listener = null;
	}

	@Override
	public void onInvalidDateSelected(Day day) {
		m2();
		if (listener != null) {
			listener.onInvalidDateChosen(day);
		}
	}

	@Override
	public void onDateSelected(Day day) {
		m2();
		if (listener != null) {
			listener.onDateChosen(day);
		}
	}

	@Override
	public void j1() {
		super.j1();

		// An IllegalStateException here is swallowed, so this step never aborts.
		try {
			FragmentUtil.dismissDialogs(d0());
		} catch (IllegalStateException e) {
			// ignored
			return;
		}
	}

	@Override
	public void k1(Bundle bundle) {
		super.k1(bundle);

		// The key must match the one read in S0. Nothing is saved when no view was built.
		if (adapter != null) {
			bundle.putSerializable("sliderYearMonth", adapter.getSliderYearMonth());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.month_backward_arrow) {
			pagerSync.showPrevious();
			return;
		}
		if (id == R.id.month_forward_arrow) {
			pagerSync.showNext();
			return;
		}
		// Year arrows shift the whole five-page window by 12 months. The month arrows page to a
		// neighbour and let PagerSyncListener recentre.
		if (id == R.id.year_backward_arrow) {
			adapter.scrollBackward(12);
			return;
		}
		if (id == R.id.year_forward_arrow) {
			adapter.scrollForward(12);
			return;
		}
		if (id == R.id.close_button) {
			notifyClose();
			return;
		}
		if (id == R.id.today_button) {
			notifyToday();
			return;
		}
		if (id == R.id.right_aligned_menu_anchor) {
			showMenu();
			return;
		}
		if (id == R.id.cancel_button) {
			m2();
			return;
		}
	}

	@Override
	public Dialog r2(Bundle savedInstanceState) {

		// The manager is captured now and used later, when the dialog is shown.
		I_2 fragmentManager = d0();

		Dialog dialog = super.r2(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnShowListener(di -> CalendarDialogFragment.this.dismissDialog(fragmentManager));

		return dialog;
	}
}
