/*
 * Holds a backup file-name rule as a format number and a four-digit-year flag, and builds names
 * from a date-time. Format 2 adds hour and minute; any other value gives the date-only form. The
 * boolean constructor maps true to 2 and false to 1, and equals and hashCode use both fields, so
 * two rules with the same settings are equal.
 */
package naming;

import app.time.model.CalendarDateTime;

import java.io.Serializable;
import java.util.Locale;

/**
 * The backup file-name rule: rule 1 "base_yyMMdd", rule 2 "base_yyMMdd_HHmm", with four-digit
 * years when chosen.
 */
public final class FileNamingRule implements Serializable {

    private final int format;
    private final boolean fourDigitYears;

    public FileNamingRule() {
        this(1, false);
    }

    public FileNamingRule(final boolean secondRule, final boolean fourDigitYears) {
        this(secondRule ? 2 : 1, fourDigitYears);
    }

    public FileNamingRule(final int format, final boolean fourDigitYears) {
        this.format = format;
        this.fourDigitYears = fourDigitYears;
    }

    public int getFormat() {
        return format;
    }

    public boolean isFourDigitYears() {
        return fourDigitYears;
    }

    public boolean isSecondRule() {
        return format == 2;
    }

    /**
     * The file name without extension, e.g. "diary_240131" or "diary_20240131_0930".
     */
    public String buildName(final String prefix, final CalendarDateTime when, final String base) {
        // Two-digit mode keeps only year mod 100: 2024 gives 24, and 2005 gives 5, which prints as
        // "05".
        final int year = fourDigitYears ? when.getYear() : when.getYear() % 100;
        final StringBuilder name = new StringBuilder();
        // Prefix and base are appended with nothing between them, and a null part is left out, so
        // with both null the name starts with "_".
        if (prefix != null) {
            name.append(prefix);
        }
        if (base != null) {
            name.append(base);
        }
        name.append(String.format(Locale.US, fourDigitYears ? "_%04d%02d%02d" : "_%02d%02d%02d",
                year, when.getMonth(), when.getDayOfMonth()));
        if (isSecondRule()) {
            name.append(String.format(Locale.US, "_%02d%02d", when.getHour(), when.getMinute()));
        }
        return name.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileNamingRule)) {
            return false;
        }
        final FileNamingRule that = (FileNamingRule) o;
        return format == that.format && fourDigitYears == that.fourDigitYears;
    }

    @Override
    public int hashCode() {
        return 31 * format + (fourDigitYears ? 1 : 0);
    }
}
