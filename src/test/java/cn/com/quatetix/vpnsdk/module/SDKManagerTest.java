package cn.com.quatetix.vpnsdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.com.quatetix.vpnsdk.interfaces.SDKStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StandIns;

/**
 * The certificate dial-in's VPN side: the SDK starts, takes the gateway, its settings and routes, opens the tunnel and logs in
 * through the stand-in gateway, each step reported to the status listener in order.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    /**
     * The SDK keeps its state in statics for the life of the process; a test sandbox that an earlier test used
     * is such a process, so the SDK is made new as in a fresh one.
     */
    public static void newProcess() throws Exception {
        for (String name : new String[]{"mInstance", "mBInit", "bLogined", "mSDKJni"}) {
            java.lang.reflect.Field f = SDKManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Test
    public void dialsInStepByStep() throws Exception {
        newProcess();
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        QuatetixVpnService service = Robolectric.buildService(QuatetixVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuatetixVpnService.class),
                service.onBind(new Intent()));

        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final SDKManager vpn = SDKManager.getInstance();
        vpn.setStatusListener(new SDKStatusListener() {
            @Override
            public void onSdKStatusListener(int type, int status, int result, String info) {
                steps.add(type + ":" + status);
                if (status != 0) {
                    return;
                }
                if (type == 1000) {
                    vpn.setServerInfo("10.0.64.44", 30003);
                } else if (type == 1012) {
                    vpn.getSettingInfo();
                } else if (type == 1018) {
                    vpn.login();
                }
            }
        });
        vpn.sdkInit(app, "device-0001");
        for (int i = 0; i < 200 && !steps.contains("1014:0"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("[1000:0, 1012:0, 1018:0, 1014:0]", steps.toString());
        assertTrue(vpn.getBLogined());
    }

    /**
     * Once the SDK has started, its string cipher has started too: encryptString gives null only while the cipher has
     * not (the JVM has no AndroidKeyStore, so the cipher text itself is "" here).
     */
    @Test
    public void encryptStringOnceStarted() throws Exception {
        newProcess();
        SDKManager vpn = SDKManager.getInstance();
        vpn.sdkInit(RuntimeEnvironment.getApplication(), "device-0001");
        assertNotNull(vpn.encryptString("abc", "device-0001"));
    }
}
