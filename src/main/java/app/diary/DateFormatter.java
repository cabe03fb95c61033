package app.diary;

import android.content.Context;
import android.text.format.DateUtils;
import com.velderia.diary.R;
import app.time.model.AppZone;
import app.time.model.CalendarDate;
import app.time.model.CalendarDateTime;
import app.time.model.DayDifference;
import app.time.model.TimeOfDay;
import app.time.model.YearMonthDate;
import app.time.util.DateTimeConversions;

import java.util.TimeZone;

/**
 * Форматирование дат и меток времени для отображения в пользовательском интерфейсе.
 * <p>
 * Класс инкапсулирует логику построения локализованных строк с помощью
 * {@link android.text.format.DateUtils} и {@code RelativeDateTimeFormatter}.
 */
public class DateFormatter {
    private final Context context;
    private final boolean use24HourFormat;

    /**
     * Создаёт форматтер дат с предоставленным контекстом.
     *
     * @param context контекст для доступа к ресурсам
     */
    DateFormatter(final Context context) {
        this.context = context;
        this.use24HourFormat = context.getResources().getBoolean(R.bool.is24HourFormatUsed);
    }

    /**
     * Форматирует дату с годом в локализованное представление.
     *
     * @param context контекст
     * @param date    время в мс
     * @return локализованная строка даты
     */
    @Deprecated
    private static String formatDateOnly(Context context, long date) {
        return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Устаревший метод: форматирует {@link CalendarDate} в дату с годом для указанной зоны.
     */
    @Deprecated
    private String formatDateInZoneLegacy(CalendarDate date, AppZone zone) {
        return formatDateOnly(this.context, noonMillis(date, zone));
    }

    /**
     * Форматирует дату без года, по настройке — с сокращённым днём недели.
     */
    private String formatDayAndDate(Context context, long date) {
        final var prefs = new PreferenceStore(context);
        final int flags;
        if (prefs.isDayOfWeekHidden()) {
            flags = DateUtils.FORMAT_ABBREV_MONTH |
                    DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_NO_YEAR;
        } else {
            flags = (this.use24HourFormat ? DateUtils.FORMAT_NUMERIC_DATE : 0) |
                    DateUtils.FORMAT_ABBREV_MONTH |
                    DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_NO_YEAR |
                    DateUtils.FORMAT_ABBREV_WEEKDAY |
                    DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * Устаревший метод форматирования дня-недели и даты для {@link CalendarDate}.
     */
    @Deprecated
    private String formatDayAndDateLegacy(CalendarDate date) {
        return formatDayAndDate(this.context, startOfDayMillis(date));
    }

    /**
     * Форматирует дату с годом и днём недели, месяц и день недели сокращены.
     */
    private String formatFullDate(Context context, long date) {
        final int flags = DateUtils.FORMAT_ABBREV_MONTH |
                DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_SHOW_WEEKDAY;
        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * Форматирует {@link CalendarDate} с днём недели и годом для указанной зоны.
     */
    private String formatFullDateInZone(CalendarDate date, AppZone zone) {
        return formatFullDate(this.context, noonMillis(date, zone));
    }

    /**
     * Форматирует дату с годом и сокращённым месяцем.
     */
    private String formatAbbrevDate(Context context, long date) {
        final int flags = DateUtils.FORMAT_ABBREV_MONTH |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * Форматирует {@link CalendarDate} с годом и сокращённым месяцем в заданной зоне.
     */
    private String formatAbbrevDateInZone(CalendarDate date, AppZone zone) {
        return formatAbbrevDate(this.context, noonMillis(date, zone));
    }

    /**
     * Возвращает момент полудня в мс для {@link CalendarDate} в системной зоне.
     */
    private static long startOfDayMillis(CalendarDate date) {
        return noonMillis(date, AppZone.systemDefault());
    }

    /**
     * Возвращает момент 12:00 (полдень) в мс для заданной даты в указанной зоне.
     *
     * @param date дата
     * @param zone временная зона
     * @return момент полудня в мс соответствующий дате в {@code zone}
     */
    private static long noonMillis(CalendarDate date, AppZone zone) {
        return date.atTimeInZone(new TimeOfDay(12, 0), zone).toEpochMillis();
    }

    /**
     * Форматирует {@link Day} в дату с годом.
     */
    @Deprecated
    public String formatDay(Day day) {
        return formatDayDate(day.toDateValue());
    }

    /**
     * Форматирует {@link Day} в дату с годом для заданной временной зоны.
     */
    @Deprecated
    public String formatDayInZone(Day day, AppZone zone) {
        return formatDateInZoneLegacy(day.toDateValue(), zone);
    }

    /**
     * Форматирует {@link CalendarDate} в дату с годом.
     */
    @Deprecated
    public String formatDayDate(CalendarDate date) {
        return formatDateOnly(this.context, startOfDayMillis(date));
    }

    /**
     * Форматирует {@link Day} вместе с днём недели.
     */
    @Deprecated
    public String formatDayWithWeekday(Day day) {
        return formatDayAndDateLegacy(day.toDateValue());
    }

    /**
     * Форматирует {@link Day} с днём недели и годом в указанной зоне.
     */
    public String formatFullDay(Day day, AppZone zone) {
        return formatFullDateInZone(day.toDateValue(), zone);
    }

    /**
     * Форматирует {@link Day} с годом и сокращённым месяцем в указанной зоне.
     */
    public String formatAbbrevDay(Day day, AppZone zone) {
        return formatAbbrevDateInZone(day.toDateValue(), zone);
    }

    /**
     * Возвращает строку, описывающую относительное расстояние от дня {@link Day} до сегодня
     * (например, "3 дня назад"). Учитывает локаль устройства.
     */
    public String formatRelativeDaysAgo(Day day) {
        final var diff = DayDifference.between(day.toDateValue(), CalendarDate.today());
        final var deltaDays = diff.getDays();
        return formatRelativeDays(deltaDays);
    }

    /**
     * Форматирует количество прошедших дней как локализованную строку.
     * <p>
     * Будет использован {@link android.icu.text.RelativeDateTimeFormatter}.
     *
     * @param dayCount количество дней; для значений не больше 0 возвращается пустая строка.
     */
    public String formatRelativeDays(final int dayCount) {
        if (dayCount <= 0) {
            return "";
        }
        return android.icu.text.RelativeDateTimeFormatter.getInstance().format(
                dayCount,
                android.icu.text.RelativeDateTimeFormatter.Direction.LAST,
                android.icu.text.RelativeDateTimeFormatter.RelativeUnit.DAYS
        );
    }

    /**
     * Форматирует метку времени, заданную в мс и зоне, с учётом дня {@code day}.
     *
     * @see #formatTimestampWithFlags(CalendarDateTime, Day)
     */
    public String formatTimestamp(long epochMillis, final AppZone zone, final Day day) {
        return formatTimestampWithFlags(new CalendarDateTime(epochMillis, zone), day);
    }

    /**
     * Форматирует {@link CalendarDateTime} учитывая контекст дня: если дата совпадает
     * с переданной {@code today}, выводится только время, иначе также сокращённая дата;
     * если год отличается, добавляется год.
     *
     * @param dateTime  метка времени в {@link CalendarDateTime} в произвольной зоне
     * @param today     текущий {@link Day} или {@code null}
     * @return локализованное представление метки времени
     */
    public String formatTimestampWithFlags(final CalendarDateTime dateTime, final Day today) {
        CalendarDate localDate = dateTime.toCalendarDate();
        int flags;
        if (today != null && !today.isNotSameDate(localDate)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        if (today != null && today.isNotSameYear(localDate)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(
                this.context,
                DateTimeConversions.toEpochMillis(dateTime, TimeZone.getDefault()),
                flags
        );
    }

    /**
     * Вариант {@link #formatTimestamp} с сокращённым месяцем во всех случаях.
     */
    public String formatTimestampShort(long epochMillis, final AppZone zone, final Day today) {
        return formatTimestampShortWithFlags(new CalendarDateTime(epochMillis, zone), today);
    }

    /**
     * Вариант {@link #formatTimestampWithFlags} с сокращённым месяцем во всех случаях.
     */
    public String formatTimestampShortWithFlags(final CalendarDateTime dateTime, final Day today) {
        CalendarDate date = dateTime.toCalendarDate();
        int flags;
        if (today != null && !today.isNotSameDate(date)) {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        if (today != null && today.isNotSameYear(date)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(
                this.context,
                DateTimeConversions.toEpochMillis(dateTime, TimeZone.getDefault()),
                flags
        );
    }

    /**
     * Форматирует {@link YearMonthDate} как месяц и год.
     */
    public String formatYearMonth(YearMonthDate yearMonth) {
        final var time = startOfDayMillis(yearMonth.atDay(1));
        final int flags =
                DateUtils.FORMAT_NO_MONTH_DAY
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(this.context, time, flags);
    }

    /**
     * Форматирует {@link YearMonthDate} как сокращённый месяц и год.
     */
    public String formatMonthYear(YearMonthDate yearMonth) {
        final var time = startOfDayMillis(yearMonth.atDay(1));
        final int flags =
                DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_MONTH_DAY
                        | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(this.context, time, flags);
    }

    Context getContext() {
        return this.context;
    }

}
