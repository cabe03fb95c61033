/*
 * Shows a month-paging calendar in a dialog and forwards the user's pick to the host. show() posts
 * a new dialog that carries the selected day as an argument. onCreateView builds a
 * CalendarPagerAdapter, hooks it to the ViewPager through PagerSyncListener and routes the buttons
 * to onClick. The adapter reports taps back through SelectionListener, and each outcome dismisses
 * the dialog before calling the CalendarCallbacks host captured in onAttach. A stored preference
 * decides whether the close or today button is visible, and the popup menu switches that
 * preference.
 */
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.diary.Day;
import app.diary.PreferenceStore;
import app.time.model.YearMonthDate;

import bundles.BundleUtil;
import app.util.UiPoster;
import com.velderia.diary.R;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;
import logging.Logger;
import views.ViewFinder;

public final class CalendarDialogFragment extends DialogFragment implements View.OnClickListener, CalendarPagerAdapter.SelectionListener {

	private static final Logger log = Logger.forClass(CalendarDialogFragment.class);
	/**
	 * Tag under which show() adds the dialog to the fragment manager.
	 */
	private static final String tag = FragmentUtils.tagFor(CalendarDialogFragment.class);
	/**
	 * Host activity when it implements CalendarCallbacks; null otherwise and after onDetach, which
	 * is why every notify path checks it.
	 */
	private CalendarCallbacks listener;
	private PagerSyncListener pagerSync;
	private CalendarPagerAdapter adapter;
	private View closeButton;
	private View todayButton;
	private View menuAnchor;

	private Context getSafeContext() {
		Context context = getContext();
		if (context != null) {
			return context;
		}
		return null;
	}

	private void executePendingTransactions(FragmentManager fragmentManager) {
		FragmentUtils.executePendingTransactions(fragmentManager);
	}

	/**
	 * Dismisses first, then tells the host; with no CalendarCallbacks host the dialog only closes.
	 */
	private void notifyClose() {
		dismiss();
		if (listener != null) {
			listener.onCloseRequested();
		}
	}

	/**
	 * Reports today's date as computed at tap time, not the day the dialog was opened with.
	 */
	private void notifyToday() {
		dismiss();
		if (listener != null) {
			listener.onTodaySelected(Day.today());
		}
	}

	/**
	 * Exactly one of the two buttons is visible: close when the preferred jump destination is the
	 * last day, otherwise today.
	 */
	private void updateViewsVisibility(PreferenceStore preferenceStore) {
		if (preferenceStore.isPreferredJumpDestinationLastDay()) {
			closeButton.setVisibility(View.VISIBLE);
			todayButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.GONE);
			todayButton.setVisibility(View.VISIBLE);
		}
	}

	public static void show(Day day, final FragmentManager fragmentManager) {
		FragmentUtils.removeCalendarDialog(fragmentManager);

		// The selected day travels as an argument so onCreateView can read it back under the same
		// "selectedDay" key.
		final DialogFragment dialog = new CalendarDialogFragment();
		ArgsBuilder.of(dialog)
				.put("selectedDay", day);

		// The zero-delay post defers adding the fragment until after show() returns, rather than
		// during the caller's current step.
		UiPoster.postDelayed(() -> FragmentUtils.show(dialog, fragmentManager, tag), 0L);
	}

	private void showMenu() {
		// Without a context the menu cannot be built, so a tap arriving while the fragment is
		// detached does nothing.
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
		// The menu offers only the destination that is not current, so picking its one visible
		// item switches the preference.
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

				// Saves the new preference and swaps the visible button at once, without reopening
				// the dialog.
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
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host that does not implement CalendarCallbacks leaves listener null, and choices then
		// only dismiss the dialog.
		if (context instanceof CalendarCallbacks) {
			listener = (CalendarCallbacks) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.pager, viewGroup, false);

		final PreferenceStore store = new PreferenceStore(getContext());

		Day selectedDay = BundleUtil.get(getArguments(), "selectedDay");
		// If no day was passed, today is pre-selected instead.
		if (selectedDay == null) {
			selectedDay = Day.today();
		}

		// The month saved by onSaveInstanceState wins over the selected day's month, so the pager returns to where
		// the user scrolled.
		YearMonthDate sliderYearMonth = BundleUtil.get(bundle, "sliderYearMonth");
		if (sliderYearMonth == null) {
			sliderYearMonth = selectedDay.toYearMonth();
		}

		ViewPager viewPager = rootView.findViewById(R.id.viewPager);

		// The saved or selected month becomes the slider month, which the pager's middle page
		// shows.
		adapter = new CalendarPagerAdapter(getContext(), store, selectedDay, sliderYearMonth, this);
		// attach also sets the adapter on the pager and centres it, so the adapter must exist
		// before this call.
		pagerSync = PagerSyncListener.attach(viewPager, adapter);

		closeButton = rootView.findViewById(R.id.close_button);
		todayButton = rootView.findViewById(R.id.today_button);
		menuAnchor = rootView.findViewById(R.id.right_aligned_menu_anchor);

		// Must follow the findViewById calls above, since it writes to closeButton and
		// todayButton.
		updateViewsVisibility(store);

		ViewFinder.setOnClickListener(rootView, R.id.month_backward_arrow, this);
		ViewFinder.setOnClickListener(rootView, R.id.month_forward_arrow, this);
		ViewFinder.setOnClickListener(rootView, R.id.year_backward_arrow, this);
		ViewFinder.setOnClickListener(rootView, R.id.year_forward_arrow, this);

		ViewFinder.setOnClickListener(rootView, R.id.cancel_button, this);
		ViewFinder.setOnClickListener(rootView, R.id.close_button, this);
		ViewFinder.setOnClickListener(rootView, R.id.today_button, this);

		ViewFinder.setOnClickListener(rootView, R.id.right_aligned_menu_anchor, this);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the host reference keeps later selection callbacks from reaching a detached
		// activity.
		listener = null;
	}

	/**
	 * Taps on days outside the page's selectable list arrive here; the dialog closes and the host
	 * decides what to do with the day.
	 */
	@Override
	public void onInvalidDateSelected(Day day) {
		dismiss();
		if (listener != null) {
			listener.onInvalidDateChosen(day);
		}
	}

	@Override
	public void onDateSelected(Day day) {
		dismiss();
		if (listener != null) {
			listener.onDateChosen(day);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Runs pending fragment transactions once resumed; an IllegalStateException from the
			// manager is swallowed so resuming still completes.
			FragmentUtils.executePendingTransactions(getParentFragmentManager());
		} catch (IllegalStateException e) {
			// ignored
			return;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The key must match the one read in onCreateView. Nothing is saved when no view was built.
		if (adapter != null) {
			bundle.putSerializable("sliderYearMonth", adapter.getSliderYearMonth());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.month_backward_arrow) {
			// Month arrows animate the pager to a neighbouring page; PagerSyncListener recentres
			// once scrolling settles.
			pagerSync.showPrevious();
			return;
		}
		if (id == R.id.month_forward_arrow) {
			pagerSync.showNext();
			return;
		}
		if (id == R.id.year_backward_arrow) {
			// Year arrows shift the slider by 12 months without animation, so month M of year Y on
			// the middle page becomes month M of year Y−1.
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
			// Cancel only dismisses, without telling the host.
			dismiss();
			return;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FragmentManager fragmentManager = getParentFragmentManager();

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the title area so only the inflated layout shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The parent manager is captured here, at dialog creation, and its pending transactions
		// run once the dialog is shown.
		dialog.setOnShowListener(di -> CalendarDialogFragment.this.executePendingTransactions(fragmentManager));

		return dialog;
	}
}
