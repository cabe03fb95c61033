/*
 * Collects column names in insertion order, keeping duplicates, and returns them as a String
 * array.
 */
package app.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StringListBuilder {

	private final List<String> columns = new ArrayList<String>();

	public StringListBuilder() {
		// empty
	}

	public StringListBuilder addColumn(String column) {
		columns.add(column);
		return this;
	}

	public StringListBuilder addColumns(String... columns) {
		this.columns.addAll(Arrays.asList(columns));
		return this;
	}

	public String[] build() {
		// Each call returns a new array, so names added later do not change an array already
		// built.
		return columns.toArray(new String[0]);
	}
}
