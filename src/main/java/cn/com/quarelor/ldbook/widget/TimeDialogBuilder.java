/*
 * Builds an AlertDialog holding a DatePicker above a 24-hour TimePicker. The calendar field
 * carries the start time: it holds now when the builder is made, setTime may overwrite it, and
 * create() reads it into both pickers, so setTime must come before create() to take effect. On OK
 * the picked fields go into a new Calendar that the shared format turns into the string passed to
 * the callback; Cancel just closes the dialog.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time picker dialog. It starts at the time given to setTime (or now) and hands the
 * chosen time to the callback as "yyyy-MM-dd HH:mm", the format DateUtil.formatTime writes.
 */
public class TimeDialogBuilder {

    public interface TimePickCallback {
        void setTime(String time);
    }

    /**
     * The same pattern both parses setTime's input and formats the result, so a time handed back
     * in can be read again.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private TimePickCallback callback;
    /**
     * Holds the moment of construction unless setTime parses a value into it.
     */
    private final Calendar calendar = Calendar.getInstance();

    public TimeDialogBuilder(Context context) {
        this.context = context;
    }

    public TimeDialogBuilder setCallback(TimePickCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A time that does not parse leaves the picker at the current time.
     */
    public TimeDialogBuilder setTime(String time) {
        if (time != null) {
            try {
                calendar.setTime(format.parse(time));
            } catch (ParseException ignored) {
            }
        }
        return this;
    }

    public Dialog create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        // Calendar months and DatePicker months both count from 0, so the month passes through
        // unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY runs 0 to 23, matching the 24-hour view set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh calendar rather than the shared one, so a dialog's result never
                        // alters the start time used by a later create().
                        Calendar chosen = Calendar.getInstance();
                        // Seconds are zeroed; milliseconds keep their current value but the format
                        // drops them, e.g. hour 9 and minute 5 give "09:05" in the string.
                        chosen.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), 0);
                        if (callback != null) {
                            callback.setTime(format.format(chosen.getTime()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
