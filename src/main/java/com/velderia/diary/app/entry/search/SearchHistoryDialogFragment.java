package com.velderia.diary.app.entry.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

/**
 * asks before the search history is cleared
 *
 */
public final class SearchHistoryDialogFragment extends AppCompatDialogFragment {

	/** fragment tag */
	private static final String TAG = SearchHistoryDialogFragment.class.getName();

	/** shows the confirmation */
	static void show(FragmentManager fragmentManager) {
		new SearchHistoryDialogFragment().show(fragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.search_history_clear_title)
				.setMessage(R.string.search_history_clear_message)
				.setPositiveButton(R.string.search_history_clear, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearHistory();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/** clears the history and lets the host hide its clear item */
	private void clearHistory() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		new SearchHistoryStore(activity).clear();
		activity.invalidateOptionsMenu();
	}
}
