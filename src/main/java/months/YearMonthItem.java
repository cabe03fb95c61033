package months;

import app.time.model.YearMonthDate;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a month Spinner: a month, or a placeholder text when there is no month to offer.
 */
public final class YearMonthItem {

    /** Null for the placeholder. */
    public final YearMonthDate yearMonth;

    /** The placeholder's string resource; 0 for a month. */
    final int stringRes;

    public YearMonthItem(final int stringRes) {
        this.yearMonth = null;
        this.stringRes = stringRes;
    }

    private YearMonthItem(final YearMonthDate yearMonth) {
        this.yearMonth = yearMonth;
        this.stringRes = 0;
    }

    /** One item per month, in the order given. */
    public static List<YearMonthItem> toItems(final List<YearMonthDate> yearMonths) {
        final List<YearMonthItem> items = new ArrayList<YearMonthItem>(yearMonths.size());
        for (final YearMonthDate yearMonth : yearMonths) {
            items.add(new YearMonthItem(yearMonth));
        }
        return items;
    }
}
