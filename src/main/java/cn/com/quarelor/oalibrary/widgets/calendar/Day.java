package cn.com.quarelor.oalibrary.widgets.calendar;

import android.content.Context;

/**
 * A day cell of ExtendedCalendarView; the same day model the messaging client keeps. The month is
 * 0-based, as in java.util.Calendar.
 */
public class Day extends cn.com.quarelor.ldbook.model.Day {

    public Day(Context context, int dayOfMonth, int year, int month) {
        super(context, dayOfMonth, year, month);
    }
}
