package com.velderia.diary.app.entry.search;

import app.diary.Day;
import app.diary.EntryDao;
import strings.StringUtils;
import tuple.Pair;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * deals with fetching more entries with constraint to load
 *
 */
final class EntriesPageFetcher {

	/** tag for logging */
	private static final Logger LOG = Logger.forClass(EntriesPageFetcher.class);

	/** data interface */
	private final EntryDao dataSource;

	/** number of entries to attempt to include per page */
	private int pageSize;

	EntriesPageFetcher(EntryDao dataSource, int pageSize) {
		this.dataSource = dataSource;
		this.pageSize = pageSize;
	}

	/** fetches more entries */
	EntriesPage fetchPage(String queryPhrase, EntriesPage currentPage) {
		String query = StringUtils.nullToEmpty(queryPhrase);
		// A blank query or a page size of zero or less yields EMPTY, whose null limiter ends
		// paging.
		if (StringUtils.isBlank(query) || pageSize <= 0) {
			return EntriesPage.EMPTY;
		}
		Day dayNextPageLimiter = currentPage.getDayNextPageLimiter();
		// The limiter is null for the first page and otherwise is the last day of the previous
		// page.
		Pair<List<Long>, Map<Long, Day>> idsAndMapping = dataSource.searchBeforeDay(dayNextPageLimiter, query, pageSize);
		List<Long> newEntryIds = idsAndMapping.first();
		Map<Long, Day> newDayMapping = idsAndMapping.second();
		EntriesPage page;
		if (newEntryIds.isEmpty()) {
			page = EntriesPage.EMPTY;
		} else {
			int loadedSize = newEntryIds.size();
			// A short batch means no more matches, so the null limiter marks the last page.
			if (loadedSize < pageSize) {
				page = new EntriesPage(newEntryIds, newDayMapping, null);
			} else {
				// a full page may cut the last day short: that day is loaded whole and limits the next page
				Long lastEntryId = newEntryIds.get(loadedSize - 1);
				Day lastEntryDay = newDayMapping.get(lastEntryId);
				idsAndMapping = dataSource.searchDay(lastEntryDay, query);
				List<Long> followingEntryIds = idsAndMapping.first();
				Map<Long, Day> followingDayMapping = idsAndMapping.second();
				List<Long> mergedEntryIds = new ArrayList<>(loadedSize + followingEntryIds.size());
				// The possibly partial last day is dropped and then appended whole. For example,
				// with a page size of 30, where the last 4 ids are on day D and D has 7 matches,
				// the page gets 26 + 7 = 33 ids.
				for (Long entryId : newEntryIds) {
					Day day = newDayMapping.get(entryId);
					if (!lastEntryDay.equals(day)) {
						mergedEntryIds.add(entryId);
					}
				}
				mergedEntryIds.addAll(followingEntryIds);
				Map<Long, Day> mergedDayMapping = new HashMap<>(loadedSize + followingEntryIds.size());
				mergedDayMapping.putAll(newDayMapping);
				// Ids of day D appear in both maps, and for these the full-day load wins.
				mergedDayMapping.putAll(followingDayMapping);
				// Day D limits the next query so that its entries are not fetched twice.
				page = new EntriesPage(mergedEntryIds, mergedDayMapping, lastEntryDay);
			}
		}
		return page;
	}
}
