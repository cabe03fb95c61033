/*
 * Moves the timeline list to the next or previous row of interest and remembers which kind of row
 * that is. The mode is read from the PreferenceStore at construction and written back by setMode.
 * Both directions take the first attached child of the list, turn it into an adapter position, ask
 * the adapter for a target according to the mode, and scroll there. When there is no target, they
 * scroll to the last or first row instead.
 */
package com.velderia.diary.app.entry.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.PreferenceStore;
import logging.Logger;
import app.recycler.EmptyAwareRecycler;
import app.recycler.SafeChildLookup;
import app.view.TimelineMode;

/**
 * Class responsible for working with timeline positioning and navigation.
 */
final class TimelineNavigator {
    private static final Logger LOGGER = Logger.forClass(TimelineNavigator.class);
    private final PreferenceStore host;
    private final EmptyAwareRecycler layout;
    private final TimelineAdapter adapter;
    /**
     * APP_DEFAULT lets the adapter choose based on its data, YEARS_AGO_TODAY uses highlighted
     * days, and any other value uses marked entries.
     */
    private TimelineMode mode;

    /**
     * Instantiates a new instance.
     *
     * @param host    The preference host for reading/writing settings.
     * @param layout  The layout to navigate around.
     * @param adapter The adapter to navigate around.
     */
    TimelineNavigator(PreferenceStore host, EmptyAwareRecycler layout, TimelineAdapter adapter) {
        this.host = host;
        this.layout = layout;
        this.adapter = adapter;
        mode = host.getTimelineQuickNavigation();
    }

    private int findNextPosition(int currentVisiblePosition) {
        switch (mode) {
            case APP_DEFAULT:
                return adapter.nextPosition(currentVisiblePosition);
            case YEARS_AGO_TODAY:
                return adapter.nextHighlightedPosition(currentVisiblePosition);
            default:
                return adapter.nextMarkedPosition(currentVisiblePosition);
        }
    }

    private int findPreviousPosition(int currentVisiblePosition) {
        switch (mode) {
            case APP_DEFAULT:
                return adapter.previousPosition(currentVisiblePosition);
            case YEARS_AGO_TODAY:
                return adapter.previousHighlightedPosition(currentVisiblePosition);
            default:
                return adapter.previousMarkedPosition(currentVisiblePosition);
        }
    }

    /**
     * Child 0 of the layout manager is the starting row. Returns -1 when nothing is attached, when
     * its position is unknown, or when it is not an entry row.
     */
    private int findNextVisible() {
        RecyclerView.LayoutManager manager = layout.getLayoutManager();
        View firstChild = SafeChildLookup.findChildSafe(manager, 0);
        if (firstChild == null) {
            return -1;
        }

        int currentPosition = layout.getChildPosition(firstChild);
        if (currentPosition < 0) {
            return -1;
        }

        // Only whether the id is null matters here; its value is not used further.
        Long currentEntryId = adapter.entryIdAt(currentPosition);
        if (currentEntryId == null) {
            return -1;
        }

        return findNextPosition(currentPosition);
    }

    private int findPreviousVisible() {
        RecyclerView.LayoutManager manager = layout.getLayoutManager();
        View firstChild = SafeChildLookup.findChildSafe(manager, 0);
        if (firstChild == null) {
            return -1;
        }

        int currentPosition = layout.getChildPosition(firstChild);
        if (currentPosition < 0) {
            return -1;
        }

        Long currentEntryId = adapter.entryIdAt(currentPosition);
        if (currentEntryId == null) {
            return -1;
        }

        // If the top row is fully in view or is not a target, jump to the previous target. If it
        // is a target scrolled partly off the top, return it, so the first step back realigns that
        // row.
        if (manager.getDecoratedTop(firstChild) >= 0 || !matchesMode(currentPosition, currentEntryId)) {
            return findPreviousPosition(currentPosition);
        }

        return currentPosition;
    }

    private boolean matchesMode(int position, long entryId) {
        switch (mode) {
            case APP_DEFAULT:
                return adapter.isMatchingMode(position, entryId);
            case YEARS_AGO_TODAY:
                return adapter.isHighlightedAt(position);
            default:
                return adapter.isMarked(entryId);
        }
    }

    /**
     * @return True if the user can navigate to the next position, otherwise false.
     */
    boolean canGoNext() {
        // Based only on scroll room, not on whether another target exists.
        if (!layout.canScrollVertically(1)) {
            return false;
        }
        return true;
    }

    /**
     * @return True if the user can navigate to the previous position, otherwise false.
     */
    boolean canGoPrevious() {
        if (!layout.canScrollVertically(-1)) {
            return false;
        }
        return true;
    }

    /**
     * @return The current mode.
     */
    TimelineMode getMode() {
        return mode;
    }

    /**
     * Navigates to the next position.
     */
    void goToNext() {
        int nextPosition = findNextVisible();
        if (nextPosition >= 0) {
            layout.scrollToPosition(nextPosition);
            return;
        }
        // With no target ahead, go to the last row. An empty list gives -1, and nothing scrolls.
        int lastPosition = adapter.getItemCount() - 1;
        if (lastPosition < 0) {
            return;
        }
        layout.scrollToPosition(lastPosition);
    }

    /**
     * Navigates to the previous position.
     */
    void goToPrevious() {
        int previousPosition = findPreviousVisible();
        if (previousPosition >= 0) {
            layout.scrollToPosition(previousPosition);
            return;
        }
        // With no earlier target, go to the top.
        layout.scrollToPosition(0);
    }

    /**
     * Sets the mode.
     *
     * @param mode The new mode.
     */
    void setMode(TimelineMode mode) {
        // The mode is persisted before the field changes, so a navigator built later from the
        // store starts in this mode.
        host.setTimelineQuickNavigation(mode);
        this.mode = mode;
    }
}
