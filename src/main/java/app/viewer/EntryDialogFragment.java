/*
 * Dialog that shows one diary entry's full text as a scrolling list of chunks. show stores the
 * entry id in the fragment arguments, and onCreate reads it back, using -1 if it is absent.
 * onCreateDialog loads the entry from the preference-backed store and builds a ChunkAdapter over
 * it. The RecyclerView is looked up and set up only in the show listener, once the shown dialog's
 * layout exists.
 */
package app.viewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import com.velderia.diary.R;

import logging.Logger;

import bundles.BundleUtil;

import fragments.FragmentUtils;

public final class EntryDialogFragment extends AppCompatDialogFragment {
	
	private static final Logger LOG = Logger.getLogger(EntryDialogFragment.class);
	
	private static final String TAG = FragmentUtils.tagFor(EntryDialogFragment.class);
	
	private long entryId;
	
	public static void show(long entryId, FragmentManager manager) {
		EntryDialogFragment fragment = new EntryDialogFragment();
		Bundle arguments = new Bundle();
		// Kept in the arguments bundle so the id survives when the system recreates the fragment.
		arguments.putLong("entryId", entryId);
		fragment.setArguments(arguments);
		FragmentUtils.show(fragment, manager, TAG);
	}
	
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		this.entryId = BundleUtil.getLong(getArguments(), "entryId", -1L);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle instance) {
		final Context context = requireContext();
		EntryDao dao = new PreferenceStore(context).getDataRepository();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(R.layout.dialog_detail);
		builder.setPositiveButton(android.R.string.ok, null);
		Entry entry = dao.loadFullEntry(this.entryId, true);
		// If loadFullEntry finds no entry, the dialog shows its layout with no list attached.
		if(entry == null) {
			return builder.create();
		}
		ChunkAdapter adapter = new ChunkAdapter(context, entry);
		// Chunks are built before the dialog shows, so the adapter already has its items when it
		// is attached.
		adapter.updateChunks();
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(dialogInterface -> {
			RecyclerView recyclerView = dialog.findViewById(R.id.recycler);
			// If the layout has no view with the recycler id, the dialog shows without a list
			// instead of failing.
			if(recyclerView != null) {
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
				recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
				recyclerView.setAdapter(adapter);
			}
		});
		return dialog;
	}
	
}
