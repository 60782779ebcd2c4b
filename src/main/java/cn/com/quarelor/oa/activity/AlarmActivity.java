/*
 * Reads the armed entry's id from the OA preferences, loads that ScheduleModel through
 * ActiveAndroid and shows it in a dialog that only its button can close.
 */
package cn.com.quarelor.oa.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.clock.MyAlarmService;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The schedule reminder, called up by MyAlarmService with Constant.ACTION_ALARM when an alarm fires: shows the
 * entry whose alarm was armed (the id MyAlarmService saved under PREF_KEY_NEXT_ALARM_ID); dismissing it stops the
 * ringing through OAAlarmManager.
 */
public class AlarmActivity extends BaseActivity {

    /**
     * No layout of its own: the screen is only the dialog, so actionBar stays null and the base
     * action-bar helpers skip it.
     */
    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when no id was saved; then no row matches, model is null and only the fallback title
        // is shown.
        long id = getSharedPreferences(Constant.OA_PREFERENCE, MODE_PRIVATE)
                .getLong(MyAlarmService.PREF_KEY_NEXT_ALARM_ID, 0);
        ScheduleModel model = new Select().from(ScheduleModel.class).where("Id=?", id).executeSingle();
        TwDialogBuilder builder = new TwDialogBuilder(this);
        if (model != null) {
            // getTime() is read as epoch milliseconds and shown as year-month-day hours:minutes in
            // 24-hour time.
            builder.setTitle(model.getTitle()).setMessage(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(model.getTime())));
        } else {
            builder.setTitle(R.string.oa_attention);
        }
        Dialog dialog = builder.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OAAlarmManager.stopAlarm(AlarmActivity.this);
                finish();
            }
        }).create();
        // The back key cannot close the dialog, so the alarm is stopped only through the OK
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }
}
