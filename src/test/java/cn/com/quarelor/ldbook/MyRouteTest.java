/*
 * Two tests of MyRouteActivity for 李四. The first posts two sign-ins for today to the HTTP
 * endpoint, opens the screen and reads its private lng_all list by reflection. It expects both
 * points, ordered by time. The second skips the server: it hands a built MyRouteEvent straight to
 * onUserEvent and checks that the point keeps the message's time.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.model.LngInfo;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;

/** A colleague's route for today holds the places of the day's sign-ins his phone sent. */
@RunWith(RobolectricTestRunner.class)
public class MyRouteTest {

    @Test
    public void routeHoldsTheDaysSignIns() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // Both sign-ins use today's date so they fall on the day the route shows.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // 李四's phone signs in twice today, the later one first
        signIn("qdrid=1002&qdrxm=李四&qdsj=" + today + " 15:30:00&qddd=客户公司&qdzb_x=116.41&qdzb_y=39.91&bz=拜访客户");
        // This is the earlier sign-in, posted second, so any ordering must come from the screen.
        signIn("qdrid=1002&qdrxm=李四&qdsj=" + today + " 09:00:00&qddd=公司&qdzb_x=116.40&qdzb_y=39.90&bz=上班");
        Intent intent = new Intent();
        intent.putExtra("mmid", ImUser.LISI);
        intent.putExtra("name", "李四");
        MyRouteActivity screen = ImUser.open(MyRouteActivity.class, intent);
        Screen.pause(1500);
        // A screen still not finishing after loading has not closed itself on its data.
        assertFalse(screen.isFinishing());
        // 返回, the name and the day show above the map, which takes the rest of the screen
        for (int id : new int[] {cn.com.quarelor.gctx.R.id.btn_left, cn.com.quarelor.gctx.R.id.username, cn.com.quarelor.gctx.R.id.time_now}) {
            // getGlobalVisibleRect returns true only if some part of the view is visible on
            // screen.
            assertTrue(screen.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        java.lang.reflect.Field f = MyRouteActivity.class.getDeclaredField("lng_all");
        f.setAccessible(true);
        List<?> points = (List<?>) f.get(screen);
        assertEquals(2, points.size());
        LngInfo first = (LngInfo) points.get(0);
        assertEquals("公司", first.getAddress());
        // Between 09:00 and 15:30 lie 6 h 30 min, so the first point's time until the next sign-in
        // is 390 minutes.
        assertEquals("390分钟", first.getTlsj());
    }

    @Test
    public void aGroupCheckInKeepsItsOwnTime() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        Intent intent = new Intent();
        intent.putExtra("mmid", ImUser.LISI);
        MyRouteActivity screen = ImUser.open(MyRouteActivity.class, intent);
        Screen.pause(1500);
        Method.GroupMsgInfo5 msg = new Method.GroupMsgInfo5();
        msg.szDstGroupID = "g1";
        msg.szText = "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"detaillocation\":\"客户公司\"}";
        // The local time is turned into server time here, and the expected begin time shows that
        // the screen turns it back into the same local text.
        msg.ulMsgTime = Utils.getServerTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-02 09:30:00").getTime());
        Method.GroupMsgInfoList5 list = new Method.GroupMsgInfoList5();
        list.add(msg);
        MyRouteEvent event = new MyRouteEvent();
        event.setvGroupMsgInfoList(list);
        screen.onUserEvent(event);
        java.lang.reflect.Field f = MyRouteActivity.class.getDeclaredField("lng_all");
        f.setAccessible(true);
        // Other points may be loaded for the day, so the check-in is found by its address.
        for (Object o : (List<?>) f.get(screen)) {
            if ("客户公司".equals(((LngInfo) o).getAddress())) {
                assertEquals("2026-03-02 09:30:00", ((LngInfo) o).getBeginTime());
                return;
            }
        }
        throw new AssertionError("the check-in is not on the route");
    }

    /**
     * Splits on "&" and on the first "=" only, and URL-encodes each value. "今天 15:30:00" thus
     * sends its space as "+" and its colons as "%3A". The body is posted as a form, and the call
     * expects 200.
     */
    private static void signIn(String form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            body.append(body.length() > 0 ? "&" : "").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/dkqd_saveDkqd.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing to the output stream with doOutput set makes HttpURLConnection send a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the server's answer.
        assertEquals(200, c.getResponseCode());
    }
}
