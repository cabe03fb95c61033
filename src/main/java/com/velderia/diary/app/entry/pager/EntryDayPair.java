/*
 * Holds an entry together with a day in two final, package-visible fields, as one Serializable
 * value.
 */
package com.velderia.diary.app.entry.pager;

import app.diary.Day;
import app.diary.Entry;

import java.io.Serializable;

final class EntryDayPair implements Serializable
{
    final Entry entry;
    final Day day;

    EntryDayPair( final Entry entry, final Day day )
    {
        this.entry = entry;
        this.day = day;
    }
}
