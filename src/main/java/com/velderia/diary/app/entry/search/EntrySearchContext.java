package com.velderia.diary.app.entry.search;

import java.io.Serializable;

import util.ObjectUtils;

/**
 * query phrase of an entry search together with the entries found so far
 *
 */
final class EntrySearchContext
		implements Serializable {

	/** phrase searched for */
	final String queryPhrase;

	/** entries found so far */
	final EntriesPage entriesPage;

	private EntrySearchContext(String queryPhrase, EntriesPage entriesPage) {
		// Null is rejected for both fields.
		this.queryPhrase = ObjectUtils.requireNonNull(queryPhrase);
		this.entriesPage = ObjectUtils.requireNonNull(entriesPage);
	}

	/** starts without entries */
	EntrySearchContext(String queryPhrase) {
		this(queryPhrase, EntriesPage.EMPTY);
	}

	/**
	 * This is used after deserialization and copies the page into fresh collections. It bypasses
	 * the null checks.
	 */
	EntrySearchContext(EntrySearchContext original) {
		this.queryPhrase = original.queryPhrase;
		this.entriesPage = new EntriesPage(original.entriesPage);
	}

	EntrySearchContext withEntriesPage(EntriesPage entriesPage) {
		// The query phrase is kept and only the page is replaced, in a new instance.
		return new EntrySearchContext(queryPhrase, entriesPage);
	}

	@Override
	public String toString() {
		return "EntrySearchContext{" +
				"queryPhrase='" + queryPhrase + '\'' +
				", entriesPage=" + entriesPage +
				'}';
	}
}
