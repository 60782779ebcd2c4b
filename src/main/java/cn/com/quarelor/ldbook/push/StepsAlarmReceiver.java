/*
 * Handles two scheduled broadcasts for the pedometer. At 00:01 "stepsalarm" registers a Pedometer
 * whose callback stores the count as the day's baseline in preferences, and at 23:58 "uploadsteps"
 * uploads the steps. Both are ignored unless the pedometer is shown, and each checks the current
 * wall-clock minute, so a broadcast delivered in any other minute does nothing.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.Pedometer;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计步，每天0点01分记录步数，23点58分上传步数
 */

public class StepsAlarmReceiver extends BroadcastReceiver {
    /**
     * Holds the Pedometer registered by the 00:01 broadcast.
     */
    Pedometer pedometer;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MyApp.getInstance().getShowPedometer()) {
            if ("stepsalarm".equals(intent.getAction())) {
                // Compares local time formatted as HHmm; 00:01 gives "0001", so a delivery delayed
                // to 00:02 is skipped.
                if (getTimeStr().equals("0001")) {
                    pedometer = new Pedometer(context, new Pedometer.InterfacePedometer() {

                        @Override
                        public void setStepCount(float stepValue) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The float count is truncated. The same value is stored as the
                            // baseline and as the last uploaded count, and both temporary-save
                            // entries are reset.
                            int steps = (int) stepValue;
                            editor.putInt("DEVICE_24_STEPS", steps);
                            editor.putString("DEVIOCE_24_DATE", getNowDateStr());
                            editor.putInt("LAST_UPLOAD_STEPS", steps);
                            editor.putBoolean("TEMP_SAVE_BOOLEAN", false);
                            editor.putInt("TEMP_SAVE_INT", 0);
                            editor.apply();
                        }

                        @Override
                        public void setStepUnsupport() {

                        }
                    });
                    pedometer.register();
                }
            } else if ("uploadsteps".equals(intent.getAction())) {
                if (getTimeStr().equals("2358")) {
                    PedometerHttpUpload.upLoadMyStep(context);
                }
            }
        }
    }

    public String getNowDateStr(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddss");
        return format.format(date);
    }
    /**
     * Formats with the default time zone, so the checks follow the device clock.
     */
    public static String getTimeStr(){
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        return format.format(new Date());
    }
}
