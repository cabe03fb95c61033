/*
 * Feeds a Spinner with month rows. setItems copies the given rows into the adapter's own list. The
 * closed view and the drop-down view each reuse or inflate a platform layout and write the row's
 * label into its text1 view. A row with a month shows that month as the DateFormatter formats it;
 * a row without one shows its string resource, which is how the placeholder from setPlaceholder
 * appears.
 */
package months;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.diary.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Spinner adapter that shows each month as month and year, or the placeholder's text.
 */
public final class YearMonthAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final DateFormatter dateFormatter;
    private final List<YearMonthItem> items = new ArrayList<YearMonthItem>();

    public YearMonthAdapter(final Context context, final DateFormatter dateFormatter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dateFormatter = dateFormatter;
    }

    public void setItems(final List<YearMonthItem> newItems) {
        // The list is cleared before copying, so a null argument leaves the spinner empty instead
        // of keeping the old rows; later changes to the caller's list are not seen.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** Makes the placeholder the only row. */
    public void setPlaceholder(final YearMonthItem placeholder) {
        setItems(Collections.singletonList(placeholder));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public YearMonthItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, since these rows carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindLabel(final int position, final View convertView, final ViewGroup parent, final int layout) {
        final View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        final TextView text = view.findViewById(android.R.id.text1);
        text.setText(labelOf(getItem(position)));
        return view;
    }

    private CharSequence labelOf(final YearMonthItem item) {
        // A null month marks the placeholder, whose stringRes must then be a valid string id for
        // getText.
        if (item.yearMonth == null) {
            return context.getText(item.stringRes);
        }
        return dateFormatter.formatYearMonth(item.yearMonth);
    }
}
