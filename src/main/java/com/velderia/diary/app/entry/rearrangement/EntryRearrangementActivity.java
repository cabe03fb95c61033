/*
 * Shows one day's entries in a DayFragment so they can be rearranged. The day arrives as the "day"
 * extra written by createIntent and is read back in onCreate; without it the activity finishes at
 * once with a cancelled result. The fragment is added only on a first start, and the up arrow
 * simply finishes the activity.
 */
package com.velderia.diary.app.entry.rearrangement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.velderia.diary.R;

import ui.dayview.DayFragment;
import app.diary.Day;
import intents.IntentFactory;
import insets.ViewUtils;
import setup.ActivitySetup;
import app.theme.ThemeHelper;
import app.ui.ToolbarActivity;
import logging.Logger;

/**
 * shows the entries of a given day in a fragment so that they can be rearranged
 */
public final class EntryRearrangementActivity extends ToolbarActivity {

	/** tag for logging */
	private static final Logger LOG = Logger.forClass(EntryRearrangementActivity.class);

	/** day being shown by this instance */
	private Day day;

	/** takes the day from the intent; false if the intent has none */
	private boolean loadDayFromIntent(Intent intent) {
		// The "day" key must match the one createIntent writes, or every launch ends cancelled.
		Day extraDay = (Day) IntentFactory.getExtra(intent, "day");
		if (extraDay == null) {
			return false;
		}
		day = extraDay;
		return true;
	}

	/** intent factory */
	public static Intent createIntent(Context context, Day day) {
		Intent intent = IntentFactory.create(context, EntryRearrangementActivity.class);
		intent.putExtra("day", day);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.activity_rearrangement);
		ViewUtils.applyToolbarInsets(findViewById(R.id.toolbar));
		ViewUtils.styleSystemBars(getWindow(), getTheme());
		enableUpNavigation();
		// Without a day no fragment is added, and the caller sees RESULT_CANCELED.
		if (!loadDayFromIntent(getIntent())) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// On recreation the fragment manager restores the fragment itself, so adding it again
			// would stack a second copy.
			if (savedInstanceState == null) {
				getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_day, DayFragment.newInstance(day))
					.commit();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled by enableUpNavigation just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
