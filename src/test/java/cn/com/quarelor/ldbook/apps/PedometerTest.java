package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerDetailActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerSortsActivity;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The step counter's steps of the day go up, the day's ranking puts the two users in order, a row opens a record, and a record
 * shows this week's steps of one who walked an earlier day. */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    private static void count(float total) {
        SensorManager sm = (SensorManager) cn.com.quarelor.ldbook.MyApp.getContext().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent e = SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), new float[] {total}).build();
        shadowOf(sm).sendSensorEventToListeners(e);
        Screen.idle();
    }

    @Test
    public void stepsOfTwoUsersAreRanked() throws Exception {
        SensorManager sm = (SensorManager) cn.com.quarelor.ldbook.MyApp.getContext().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        final MainTabActivity main = AppsTab.open();
        Screen.find(main, "通讯录").performClick();   // the directory, with my department
        Screen.pause(1500);
        Screen.find(main, "应用").performClick();
        Screen.idle();

        AppsTab.tapItem(main, "我的健康");
        Activity first = AppsTab.next(main);
        count(1000);              // the day's first reading is the baseline
        first.finish();
        AppsTab.tapItem(main, "我的健康");
        Activity steps = AppsTab.next(main);
        count(4200);              // 3200 steps since
        AppsTab.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交计步数据成功3200步", ShadowToast.getTextOfLatestToast());

        // 李四 walked more today, from his own phone
        AppsTab.post(ConstantPedometerURL.STEP_UPLOAD_URL, "user_id=1002&depart_id=11&step=5100&vid=1&upload_date="
                + PedometerHttpUpload.getNowDateStrMH());

        Screen.find(steps, "排行榜").performClick();
        final Activity sorts = AppsTab.next(steps);
        assertTrue(sorts instanceof PedometerSortsActivity);
        final ListView list = (ListView) Screen.find(sorts, "listView");
        AppsTab.until(() -> list.getChildCount() == 2);
        assertTrue(AppsTab.shows(list.getChildAt(0), "5100"));
        assertTrue(AppsTab.shows(list.getChildAt(1), "3200"));

        // the title bar shows its back control, and a row opens that user's record of the day
        assertNotNull(((ImageView) Screen.find(sorts, "btnBack")).getDrawable());
        Screen.tap(list.getChildAt(0));
        final Activity record = AppsTab.next(sorts);
        AppsTab.until(() -> AppsTab.shows(record, "今日 5100步"));
        assertTrue(AppsTab.shows(record, "今日 5100步"));

        // 吴九 walked only the day before: on a Monday that is last week, with no row of this week
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        AppsTab.post(ConstantPedometerURL.STEP_UPLOAD_URL, "user_id=1007&depart_id=13&step=15000&vid=1&upload_date="
                + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        sorts.startActivity(new Intent(sorts, PedometerDetailActivity.class).putExtra("ASADFSDFDSF", "1007"));
        final Activity wu = AppsTab.next(sorts);
        AppsTab.until(() -> AppsTab.shows(wu, "步"));
        assertTrue(AppsTab.shows(wu, day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? "0步"
                : "今日 0步\n最高 15000步\n累计 15000步"));
    }
}
