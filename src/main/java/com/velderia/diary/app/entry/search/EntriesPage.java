package com.velderia.diary.app.entry.search;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryLookup;
import tuple.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * entries found by a search, with the day of each entry
 *
 */
final class EntriesPage
		implements Serializable {

	/** page without entries */
	static final EntriesPage EMPTY = new EntriesPage(
			Collections.<Long>emptyList(),
			Collections.<Long, Day>emptyMap(),
			null);

	/** identification of all entries in page */
	private final List<Long> entryIds;

	/** mapping of day in which entry occurs */
	private final Map<Long, Day> dayMapping;

	/** constraint for subsequent searches */
	private final Day dayNextPageLimiter;

	/**
	 * The collections are kept as given, without a copy. EMPTY shares immutable empty ones.
	 */
	EntriesPage(List<Long> entryIds, Map<Long, Day> dayMapping, Day dayNextPageLimiter) {
		this.entryIds = entryIds;
		this.dayMapping = dayMapping;
		this.dayNextPageLimiter = dayNextPageLimiter;
	}

	/**
	 * This gives fresh modifiable collections, while the limiter day object is shared.
	 */
	EntriesPage(EntriesPage original) {
		this.entryIds = new ArrayList<>(original.entryIds);
		this.dayMapping = new HashMap<>(original.dayMapping);
		this.dayNextPageLimiter = original.dayNextPageLimiter;
	}

	/** creates merged page with values from second given precedence over first */
	static EntriesPage merge(EntriesPage first, EntriesPage second) {
		// A null side returns the other side unchanged, including its limiter.
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		// Ids are concatenated with first's ids in front, and on duplicate keys second's day wins.
		// The limit comes from second, e.g. 30 ids limited at day D merged with 12 ids with no
		// limit gives 42 ids and no next page.
		List<Long> entryIds = new ArrayList<>(first.size() + second.size());
		entryIds.addAll(first.entryIds);
		entryIds.addAll(second.entryIds);
		Map<Long, Day> dayMapping = new HashMap<>(first.size() + second.size());
		dayMapping.putAll(first.dayMapping);
		dayMapping.putAll(second.dayMapping);
		return new EntriesPage(entryIds, dayMapping, second.dayNextPageLimiter);
	}

	/** creates pair with appropriate entry and its day */
	Pair<Entry, Day> loadEntry(int index, EntryLookup dataSource) {
		// index must lie in 0..size-1. day is null if the mapping lacks this id.
		Long entryId = entryIds.get(index);
		long entryIdRaw = entryId;
		Day day = dayMapping.get(entryId);
		return Pair.of(dataSource.findEntry(entryIdRaw), day);
	}

	/** entry value at position */
	long getEntryId(int index) {
		return entryIds.get(index);
	}

	/** most precise limit to filter on */
	Day getDayNextPageLimiter() {
		return dayNextPageLimiter;
	}

	/** indicates whether a non-last page */
	boolean hasNextPageLimiter() {
		// A null limiter marks the last page.
		return dayNextPageLimiter != null;
	}

	/** number of results */
	int size() {
		return entryIds.size();
	}

	@Override
	public String toString() {
		return "EntriesPage{" +
				"entryIds=" + entryIds +
				", dayMapping=" + dayMapping +
				", dayNextPageLimiter=" + dayNextPageLimiter +
				'}';
	}
}
