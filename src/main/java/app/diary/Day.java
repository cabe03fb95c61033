package app.diary;

import util.ObjectUtils;
import app.time.model.AppZone;
import app.time.model.CalendarDate;
import app.time.model.YearMonthDate;

import java.io.Serializable;

public final class Day implements Serializable {
    private final int year;
    private final int month;
    private final int day;

    /**
     * Создаёт объект {@link Day} с указанными значениями года, месяца и дня.
     *
     * @param year  год (например 2023)
     * @param month месяц (1..12)
     * @param day   день месяца (1..31)
     */
    public Day(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Создаёт день из компактного десятичного представления в формате YYYYMMDD.
     * <p>
     * Например, значение 20250807 будет преобразовано в Day с годом 2025,
     * месяцем 08 и днём 07.
     *
     * @param dayAsDecimal значение дня в десятичном формате (YYYYMMDD)
     * @return новый экземпляр {@link Day}
     */
    public static Day fromLong(final long dayAsDecimal) {
        /*
         * Формат YYYYMMDD
         */
        long value = dayAsDecimal;
        int day = (int) (value % 100);
        value /= 100;
        int month = (int) (value % 100);
        value /= 100;
        int year = (int) value;
        return new Day(year, month, day);
    }

    /**
     * Создаёт {@link Day} на основе предоставленной календарной даты.
     *
     * @param date исходная дата
     * @return новый {@link Day}, представляющий ту же дату
     */
    public static Day fromDate(CalendarDate date) {
        return new Day(date.getYear(), date.getMonth(), date.getDayOfMonth());
    }

    /**
     * Возвращает день, соответствующий текущей системной дате.
     *
     * @return {@link Day}, указывающий на сегодня
     */
    @Deprecated
    public static Day today() {
        CalendarDate date = CalendarDate.today();
        return new Day(date.getYear(), date.getMonth(), date.getDayOfMonth());
    }

    /**
     * Возвращает {@link Day} для указанной зоны.
     *
     * @param zone временная зона
     * @return текущий день в указанной зоне
     */
    public static Day todayIn(AppZone zone) {
        CalendarDate date = CalendarDate.todayIn(zone);
        return new Day(date.getYear(), date.getMonth(), date.getDayOfMonth());
    }

    /**
     * @return день месяца (1..31)
     */
    public int getDay() {
        return this.day;
    }

    /**
     * @return месяц (1..12)
     */
    public int getMonth() {
        return this.month;
    }

    /**
     * @return год
     */
    public int getYear() {
        return this.year;
    }

    /**
     * Сравнивает два объекта {@link Day} на равенство.
     * <p>
     * Два объекта равны если они указывают на один и тот же день.
     * </p>
     *
     * @param o объект для сравнения
     * @return true, если объекты эквивалентны
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Day day = (Day) o;
        return this.year == day.year
                && this.month == day.month
                && this.day == day.day;
    }

    /**
     * Приводит текущий день к {@link YearMonthDate}.
     *
     * @return {@link YearMonthDate} с тем же годом и месяцем
     */
    public YearMonthDate toYearMonth() {
        return new YearMonthDate(this.year, this.month);
    }

    /**
     * Проверяет, не указывает ли текущий {@link Day} на тот же день, что и {@code date}.
     *
     * @param date дата для сравнения
     * @return true, если даты разные
     */
    public boolean isNotSameDate(final CalendarDate date) {
        return !isSameDate(date);
    }

    /**
     * @return true, если год текущего экземпляра не совпадает с годом {@code date}.
     */
    public boolean isNotSameYear(final CalendarDate date) {
        return !isSameYear(date);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(this.year, this.month, this.day);
    }

    /**
     * Проверяет, совпадают ли текущий день и указанная календарная дата.
     * <p>
     * Метод использует утилиту {@link ObjectUtils#equal(Object, Object)} для сравнения.
     *
     * @param date дата для сравнения
     * @return true, если дни совпадают
     */
    public boolean isSameDate(final CalendarDate date) {
        return ObjectUtils.equal(toDateValue(), date);
    }

    /**
     * @return true, если год текущего экземпляра совпадает с годом {@link CalendarDate}
     */
    public boolean isSameYear(final CalendarDate date) {
        return this.year == date.getYear();
    }

    /**
     * Возвращает true, если текущий день соответствует "сегодня" в указанной зоне.
     *
     * @param zone временная зона
     * @return true, если дата является текущей в указанной зоне
     */
    public boolean isTodayIn(AppZone zone) {
        return isSameDate(CalendarDate.todayIn(zone));
    }

    /**
     * Создаёт новый {@link Day}, сдвигая дату методом {@code minusDays(days)}.
     *
     * @param days величина сдвига
     * @return новый {@link Day}
     */
    public Day minusDays(final int days) {
        return fromDate(toDateValue().minusDays(days));
    }

    /**
     * Создаёт новый {@link Day}, сдвигая дату методом {@code plusDays(days)}.
     *
     * @param days величина сдвига
     * @return новый {@link Day}
     */
    public Day plusDays(final int days) {
        return fromDate(toDateValue().plusDays(days));
    }

    /**
     * Преобразует день в компактное десятичное представление YYYYMMDD.
     *
     * @return long-значение YYYYMMDD
     */
    public long toNumber() {
        return this.day + 100L * (this.month + 100L * (long) this.year);
    }

    /**
     * Преобразует {@link Day} в {@link CalendarDate}.
     *
     * @return эквивалентная календарная дата
     */
    public CalendarDate toDateValue() {
        return new CalendarDate(this.year, this.month, this.day);
    }

    /**
     * Обеспечивает удобочитаемое представление текущего дня в формате {@code Day{YYYYMMDD}}.
     *
     * @return строковое представление
     */
    @Override
    public String toString() {
        return "Day{" + toNumber() + '}';
    }

}
