package com.velderia.diary.app.entry.timeline;

import app.diary.Day;
import app.diary.Entry;

import java.io.Serializable;

/**
 * Holds an entry together with its day.
 */
final class EntryDayKey implements Serializable {
    /**
     * Serializing this also needs Entry and Day to be serializable.
     */
    final Entry entry;
    final Day day;

    EntryDayKey(Entry entry, Day day) {
        this.entry = entry;
        this.day = day;
    }
}
