package datepicker;

import android.widget.DatePicker;

/**
 * Receives the date picked in a DatePickerFragment; month is 0-based.
 */
public interface DateSetListener {
    void onDateSet(DatePicker view, int year, int month0, int dayOfMonth);

    void onPrepare(DatePickerFragment fragment);

    CharSequence getTitle();
}
