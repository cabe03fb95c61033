/*
 * Callback that DaySlider calls with itself whenever its page of days or its listener changes.
 */
package com.velderia.diary.app.entry.pager;

abstract class DaySliderListener
{
    abstract void onDaysChanged( DaySliderSource source );
}
