/*
 * Read-only view of a page of days and the days bordering it, which DaySlider hands to its
 * listener.
 */
package com.velderia.diary.app.entry.pager;

import app.diary.Day;

import java.util.List;

interface DaySliderSource
{
    public Day getPreviousOfFirst();

    public Day getNextOfLast();

    public List<Day> getDays();
}
