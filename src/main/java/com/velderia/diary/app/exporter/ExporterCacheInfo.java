/*
 * Stores and reloads the control data of a cached export as a JSON object in a control file, and
 * answers questions about it. ExporterCache builds an instance and calls write when it stores an
 * export, and gets one back through read when the cache file exists. The static maxDate and
 * exportStarted accept a null instance, so a cache with no control data yields null or
 * Long.MIN_VALUE instead of failing. Dates are kept as the longs from Day.toNumber, so every range
 * test is a plain comparison of numbers.
 */
package com.velderia.diary.app.exporter;

import app.diary.Day;

import app.io.FileUtils;

import java.io.File;
import java.io.IOException;

import strings.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control data of a cached export: when it started, the date range it covers, its password and
 * whether it contains a digest.
 */
final class ExporterCacheInfo {

    /**
     * Compared with System.currentTimeMillis in isClockTurnedBack, so it must hold a value in the
     * same units.
     */
    private final long whenExportStarted;
    private final long minDecimal;
    private final long maxDecimal;
    private final String password;
    private final boolean containsDigest;

    ExporterCacheInfo(
            final long whenExportStarted,
            final long minDecimal,
            final long maxDecimal,
            final String password,
            final boolean containsDigest) {
        this.whenExportStarted = whenExportStarted;
        this.minDecimal = minDecimal;
        this.maxDecimal = maxDecimal;
        this.password = password;
        this.containsDigest = containsDigest;
    }

    /**
     * Returns null when there is no control data, so callers need not check for a missing cache
     * first.
     */
    static Day maxDate(final ExporterCacheInfo cacheInfo) {
        if (cacheInfo == null) {
            return null;
        }
        return Day.fromLong(cacheInfo.maxDecimal);
    }

    static long exportStarted(final ExporterCacheInfo cacheInfo) {
        if (cacheInfo == null) {
            // Long.MIN_VALUE is below any real start time, so a missing cache never looks newer
            // than an export.
            return Long.MIN_VALUE;
        }
        return cacheInfo.whenExportStarted;
    }

    /**
     * A missing control file, unparsable JSON, a failed read or a missing required key all give
     * null. "exportStarted", "from", "to" and "password" are required through getLong and
     * getString, which throw JSONException when absent. "digest" is optional and defaults to
     * false.
     */
    static ExporterCacheInfo read(final File controlFile) {
        if (!controlFile.exists()) {
            return null;
        }
        final String json;
        try {
            json = FileUtils.readFileToString(controlFile);
            final JSONObject jsonObject = new JSONObject(json);
            final long whenExportStarted = jsonObject.getLong("exportStarted");
            final long minDecimal = jsonObject.getLong("from");
            final long maxDecimal = jsonObject.getLong("to");
            // This is the scrambled form that write stored, which is why matchesPassword scrambles
            // the requested password before comparing.
            final String password = jsonObject.getString("password");
            final boolean containsDigest = jsonObject.optBoolean("digest", false);
            return new ExporterCacheInfo(
                    whenExportStarted,
                    minDecimal,
                    maxDecimal,
                    password,
                    containsDigest);
        } catch (final JSONException ex) {
            // An unreadable control file counts as no cache
        } catch (final IOException ex) {
            // An unreadable control file counts as no cache
        }
        return null;
    }

    boolean isWithinRange(final Day date) {
        if (date == null) {
            return false;
        }
        final long numeric = date.toNumber();
        // Both ends are inclusive: with from 100 and to 200, dates numbered 100 and 200 are inside
        // and 201 is outside.
        return this.minDecimal <= numeric && numeric <= this.maxDecimal;
    }

    boolean isContainsDigest() {
        return containsDigest;
    }

    boolean isEndDate(final Day date) {
        if (date == null) {
            return false;
        }
        final long numeric = date.toNumber();
        return this.maxDecimal == numeric;
    }

    boolean matchesPassword(final String requestedPassword) {
        return StringUtils.equals(
                this.password,
                StringUtils.scramble(requestedPassword)
        );
    }

    /**
     * Any JSON or write error deletes the control file, so read later finds nothing and returns
     * null. The caller is not told that the write failed.
     */
    void write(final File controlFile) {
        final JSONObject control = new JSONObject();
        try {
            control.put("exportStarted", whenExportStarted);
            control.put("from", minDecimal);
            control.put("to", maxDecimal);
            control.put("password", StringUtils.scramble(password));
            control.put("digest", containsDigest);
            FileUtils.writeString(controlFile, control.toString());
        } catch (final JSONException ex) {
            controlFile.delete();
        } catch (final IOException ex) {
            controlFile.delete();
        }
    }

    boolean isClockTurnedBack() {
        final long now = System.currentTimeMillis();
        // Equality counts as turned back, so any time not strictly after the export's start
        // triggers it.
        return now <= this.whenExportStarted;
    }

    @Override
    public String toString() {
        return "ExporterCacheInfo{" +
                "whenExportStarted=" + whenExportStarted +
                ", minDecimal=" + minDecimal +
                ", maxDecimal=" + maxDecimal +
                ", password='" + password + '\'' +
                ", containsDigest=" + containsDigest +
                '}';
    }
}
