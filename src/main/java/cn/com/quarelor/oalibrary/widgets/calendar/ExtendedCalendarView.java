/*
 * Keeps one shared state (the shown month, the reminder list and the chosen Day) and rebuilds
 * every grid cell from it in refresh. Each change (construction, setButtonView, setCalendar,
 * setDayReminder, a month button) ends by calling refresh. A tap changes only the chosen flags and
 * redraws. The chosen day is kept across a refresh only while the same month stays shown.
 */
package cn.com.quarelor.oalibrary.widgets.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.com.quarelor.oalibrary.R;

/**
 * A month calendar: a row of weekday names over a grid of day cells (Sunday first). Today and the
 * chosen day have their own background; days named by setDayReminder get a dot. Tapping a day tells
 * the OnDayClickListener; the previous/next buttons given to setButtonView change the month and
 * report it as "yyyy-MM".
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);

        void monthChange(String selectedMonth);
    }

    /**
     * Sunday comes first to match the blank count in refresh, which is measured from
     * Calendar.SUNDAY; another order would put the names over the wrong columns.
     */
    private static final int[] WEEKDAYS = { R.string.lib_sunday, R.string.lib_monday, R.string.lib_tuesday,
            R.string.lib_wednesday, R.string.lib_thursday, R.string.lib_friday, R.string.lib_saturday };

    /**
     * Always held at day 1 of the shown month, so DAY_OF_WEEK gives the weekday of the first, and
     * adding a month never clamps a day (the 31st plus one month would otherwise land on a shorter
     * month's last day).
     */
    private final Calendar month = Calendar.getInstance();
    private final DayAdapter adapter = new DayAdapter();
    private final GridView grid;
    private OnDayClickListener listener;
    private TextView title;
    private List<String> reminders = new ArrayList<String>();
    /**
     * The Day in the current cells whose choose flag is set, or null; refresh swaps it for the
     * matching new Day.
     */
    private Day chosen;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout names = new LinearLayout(context);
        for (int name : WEEKDAYS) {
            TextView text = new TextView(context);
            text.setText(name);
            text.setGravity(Gravity.CENTER);
            names.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Measuring with an AT_MOST height this large lays out every row instead of scrolling; the
        // shift keeps the value inside the size bits of a MeasureSpec.
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // all weeks show at once, also inside a scrolling parent
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = adapter.getItem(position);
                // Blank leading cells hold null; isEnabled already blocks them, and this check
                // keeps a null out of the listener.
                if (day == null) {
                    return;
                }
                // Clearing the old flag first leaves at most one chosen Day.
                if (chosen != null) {
                    chosen.setIsChoose(false);
                }
                day.setIsChoose(true);
                chosen = day;
                // Redraws so the chosen background moves to the tapped cell.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDayClicked(parent, view, position, id, day);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The title is still null here, so only the grid is filled.
        refresh();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** Takes the title that shows the month and the buttons to the previous and next month. */
    public void setButtonView(TextView title, ImageView previous, ImageView next) {
        this.title = title;
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        // Refreshes again so the new title shows the current month at once.
        refresh();
    }

    /** Shows the given month; month is 1-based (5 is May). */
    public void setCalendar(int year, int month) {
        // Converts to Calendar's 0-based month: setCalendar(year, 5) stores 4.
        this.month.set(year, month - 1, 1);
        refresh();
    }

    /** Days to mark, as "yyyy-MM-dd" (or the day of the month alone). */
    public void setDayReminder(List<String> days) {
        // A null argument becomes an empty list, so refresh can call contains without checks; a
        // non-null list is kept by reference, not copied.
        reminders = days != null ? days : new ArrayList<String>();
        refresh();
    }

    private void changeMonth(int amount) {
        // Calendar carries the year: month index 11 plus 1 gives index 0 of the next year.
        month.add(Calendar.MONTH, amount);
        refresh();
        if (listener != null) {
            // The listener is called after refresh, so the grid already shows the new month when
            // it hears of it.
            listener.monthChange(String.format(Locale.US, "%d-%02d", month.get(Calendar.YEAR),
                    month.get(Calendar.MONTH) + 1));
        }
    }

    private void refresh() {
        int year = month.get(Calendar.YEAR);
        int monthIndex = month.get(Calendar.MONTH);
        if (title != null) {
            title.setText(String.format(Locale.US, "%d-%02d", year, monthIndex + 1));
        }
        List<Day> cells = new ArrayList<Day>();
        // If the first falls on a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so 3 null cells
        // come before day 1.
        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            cells.add(null);
        }
        // -1 means no day is chosen in this month; chosen is then cleared below and set again only
        // if the same day number is rebuilt.
        int chosenDay = chosen != null && chosen.getYear() == year && chosen.getMonth() == monthIndex
                ? chosen.getDay() : -1;
        chosen = null;
        for (int d = 1, last = month.getActualMaximum(Calendar.DAY_OF_MONTH); d <= last; d++) {
            Day day = new Day(getContext(), d, year, monthIndex);
            day.setStartDay(blanks);
            // A reminder matches by day.getDate(), or by the bare day number with or without a
            // leading zero (day 7 matches "7" or "07"); the last two forms match in every month.
            day.setHasEvent(reminders.contains(day.getDate()) || reminders.contains(String.valueOf(d))
                    || reminders.contains(String.format(Locale.US, "%02d", d)));
            if (d == chosenDay) {
                day.setIsChoose(true);
                chosen = day;
            }
            cells.add(day);
        }
        adapter.setDays(cells);
    }

    private class DayAdapter extends BaseAdapter {
        private List<Day> days = new ArrayList<Day>();

        void setDays(List<Day> days) {
            this.days = days;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Day getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank cells report disabled, so they take no clicks.
            return days.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a TextView from an earlier call is reused; anything else gets a new cell.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            cell.setPadding(0, padding, 0, padding);
            Day day = days.get(position);
            if (day == null) {
                cell.setText("");
                // Resetting the background matters because a recycled view may still carry a day's
                // background.
                cell.setBackgroundResource(0);
                return cell;
            }
            // A day with a reminder shows a dot on a second line under its number.
            cell.setText(day.isHasEvent() ? day.getDay() + "\n•" : String.valueOf(day.getDay()));
            cell.setTextColor(ContextCompat.getColor(getContext(), R.color.lib_date_number_text_color));
            Calendar today = Calendar.getInstance();
            boolean isToday = today.get(Calendar.YEAR) == day.getYear()
                    && today.get(Calendar.MONTH) == day.getMonth()
                    && today.get(Calendar.DAY_OF_MONTH) == day.getDay();
            // The chosen background wins over today's when both apply.
            cell.setBackgroundResource(day.isChoose() ? R.drawable.lib_day_selected
                    : isToday ? R.drawable.lib_today : R.drawable.lib_normal_day);
            return cell;
        }
    }
}
