package pages;

/**
 * A pager page that knows its own page id (the Day.toNumber() value of its day).
 */
public interface DayPage {

    long getItemId();
}
