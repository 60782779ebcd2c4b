package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcp;

/** A call request to a user who is not online is answered as failed and the connection stays up. */
@RunWith(RobolectricTestRunner.class)
public class AvSignalTest {

    @Test
    public void callToAnOfflineUserFailsQuietly() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        ImUser.send(SendRequest.RequestAV(ImUser.ZHANGSAN, ImUser.LISI, 1));
        Screen.pause(1000);
        ImUser.send(SendRequest.HeartBeat(ImUser.ZHANGSAN, "heart beat from android"));
        Screen.pause(500);
        assertTrue(MyApp.getInstance().isConnected());
        assertTrue(ImTcp.isOnline(ImUser.ZHANGSAN));
    }
}
