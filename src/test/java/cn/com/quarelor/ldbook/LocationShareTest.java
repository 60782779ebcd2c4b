package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.oa.tools.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ImTcp;

/**
 * In a build whose customer id is not the default one and whose location sharing is on, the chat's 位置
 * tool takes the device's GPS fix through the served location SDK and sends it to the other user as a location
 * message ("lon,lat||map"); a location that is not "lon,lat" closes the navigation screen with its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {

    @After
    public void signOff() throws Exception {
        Constant.putValue("IM_SHARE_LOCATION", "0");
        Logged.out();
    }

    @Test
    public void theDevicesFixIsSentAsALocationMessage() throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("CustomizeID", "zwtx");
        Constant.putValue("IM_SHARE_LOCATION", "1");
        final int before = ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.LISI).size();
        TalkerRow row = ImUser.row(ImUser.LISI, "李四", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Screen.pause(500);
        Screen.tap(Screen.find(chat, "showToolClickk"));
        Screen.tap(Screen.find(chat, "位置"));
        // the device's GPS receiver reports where it is about once a second
        for (int i = 0; i < 50 && ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.LISI).size() == before; i++) {
            gpsFix(39.9, 116.4);
            Screen.pause(200);
        }
        List<ImTcp.Msg> sent = ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.LISI);
        assertEquals(before + 1, sent.size());
        String[] text = sent.get(sent.size() - 1).text.split("\\|\\|");
        assertEquals("map", text[1]);
        // longitude first; the SDK hands on the fix in its own map coordinates, a few hundred metres off
        assertEquals(116.4, Double.parseDouble(text[0].split(",")[0]), 0.01);
        assertEquals(39.9, Double.parseDouble(text[0].split(",")[1]), 0.01);
    }

    @Test
    public void aLocationThatIsNotLonLatClosesNavigation() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        Intent intent = new Intent();
        intent.putExtra("pid", ImUser.LISI);
        intent.putExtra("location", "116.41");
        NavigationActivity screen = ImUser.open(NavigationActivity.class, intent);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(cn.com.quarelor.gctx.R.string.no_location), ShadowToast.getTextOfLatestToast());
    }

    private static void gpsFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        here.setExtras(extras);
        shadowOf(lm).simulateLocation(here);
    }
}
