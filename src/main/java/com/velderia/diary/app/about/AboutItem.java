/*
 * An immutable list row holding an id, a title and a summary. getId returns the int id widened to
 * a long.
 */
package com.velderia.diary.app.about;

import lists.ListItem;

final class AboutItem implements ListItem {
	final String title;
	final CharSequence summary;
	private final int id;

	AboutItem(int id, String title, CharSequence summary) {
		this.id = id;
		this.title = title;
		this.summary = summary;
	}
	
	@Override
	public long getId() {
		return id;
	}
}
