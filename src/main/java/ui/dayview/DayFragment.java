/*
 * Shows one day's entries as a draggable list and keeps their order. newInstance stores the day in
 * the arguments; onCreateView reads it back, builds the entry source, text formatter and
 * DayAdapter, loads the items, wires an ItemTouchHelper with DragCallback, and picks list or empty
 * view. onPause writes the current list order back through the adapter, so a dragged order is
 * stored each time the fragment pauses.
 */
package ui.dayview;

import com.velderia.diary.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.Day;
import app.diary.DateFormatter;
import app.diary.EntryDao;
import app.diary.EntryTextFormatter;
import app.diary.PreferenceStore;
import app.time.model.AppZone;
import app.time.util.ZoneDefaults;

import fragments.ArgsBuilder;
import bundles.BundleUtil;
import logging.Logger;
import views.ViewFinder;

/**
 * A fragment that shows all diary entries for a single day.
 */
public final class DayFragment extends Fragment {
    private static final Logger LOG = Logger.forClass(DayFragment.class);
    private Day day;

    private RecyclerView recyclerView;
    private View emptyView;

    private DayAdapter adapter;

    public static Fragment newInstance(Day day) {
        DayFragment fragment = new DayFragment();
        // The key must match the one read in onCreateView.
        ArgsBuilder.of(fragment).put("day", day);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The day must be known before the entry source and adapter are built below.
        day = BundleUtil.get(getArguments(), "day");

        PreferenceStore preferences = new PreferenceStore(getContext());
        EntryDao repository = preferences.getDataRepository();
        DayEntrySource entryOrderSource = new DayEntrySource(repository, day, preferences.getOrder());

        DateFormatter dateFormatter = preferences.getDateFormatter();
        // Timestamps are formatted in the default zone taken at view creation.
        AppZone zone = ZoneDefaults.defaultZone();
        adapter = new DayAdapter(getContext(), entryOrderSource, new EntryTextFormatter(dateFormatter, zone), day);

        // Loaded before the adapter is attached and before updateVisibility, which counts these
        // items.
        adapter.loadItems();
        View view = inflater.inflate(R.layout.fragment_day_list, container, false);

        recyclerView = ViewFinder.find(view, android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        ItemTouchHelper dragHelper = new ItemTouchHelper(new DragCallback(adapter));
        // The adapter gets the helper before it is attached, so a touch on a drag handle can start
        // a drag once rows are shown.
        adapter.setItemTouchHelper(dragHelper);
        dragHelper.attachToRecyclerView(recyclerView);

        emptyView = ViewFinder.find(view, android.R.id.empty);
        // Runs only here, so the choice reflects the items loaded above.
        updateVisibility();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on each pause stores drags made since the last save; for orders other than
        // creation time the adapter writes nothing.
        saveOrder();
    }

    private void saveOrder() {
        // requireContext throws IllegalStateException when the fragment is not attached to a
        // context.
        PreferenceStore preferences = new PreferenceStore(requireContext());
        EntryDao repository = preferences.getDataRepository();
        adapter.saveSortedOrder(repository);
    }

    /**
     * Shows the list unless it is empty or holds a single entry without an id.
     */
    private void updateVisibility() {
        // For example, 3 items show the list, while 1 item whose entry id is null shows the empty
        // view.
        if (adapter.getItemCount() >= 2) {
            showList();
        } else if (adapter.getItemCount() == 1) {
            if (adapter.getItemAt(0).getId() == null) {
                showEmptyState();
            } else {
                showList();
            }
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
}
