package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.Screen;

/** Job 27: the route screen of a colleague opens for today and asks the server for the day's sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyRouteTest {

    @Test
    public void routeScreenOpens() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        Intent intent = new Intent();
        intent.putExtra("mmid", ImUser.LISI);
        intent.putExtra("name", "李四");
        MyRouteActivity screen = ImUser.open(MyRouteActivity.class, intent);
        Screen.pause(1000);
        assertFalse(screen.isFinishing());
    }
}
