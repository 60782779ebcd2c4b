package stub.natives;

import cn.com.quatetix.vpnsdk.jni.SDKJni;
import cn.com.quatetix.vpnsdk.module.BinaryTextCodec;
import cn.com.quatetix.vpnsdk.module.SDKManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Binds SDKJni's native methods (libvpn) to its stand-in, stub.natives.Vpn, which calls back into the SDK
 * as the native code does (SDKManager.onStatusInfo). The device is the one the SDK wrote to its ID file.
 */
@Implements(SDKJni.class)
public class ShadowSDKJni {
    static final String ID_FILE = "/sdcard/msskfkeystore/ANID.Data";

    private Vpn vpn;

    @Implementation
    protected int SDKInit() {
        vpn = new Vpn(BinaryTextCodec.readFileText(ID_FILE), new Vpn.Callback() {
            @Override
            public void onStatus(int type, int status, int result, String info) {
                SDKManager.getInstance().onStatusInfo(type, status, result, info);
            }
        });
        return vpn.init();
    }

    @Implementation
    protected int SDKDestroy() {
        vpn = null;
        return 0;
    }

    @Implementation
    protected String onPackageRemoved(String pkgName, String buffer, int nLen) {
        return "";
    }

    @Implementation
    protected int SetServerInfo(String ip, int nPort) {
        return vpn.setServer(ip, nPort);
    }

    @Implementation
    protected int GetSettingInfo() {
        return vpn.settings();
    }

    @Implementation
    protected int GetPolicy() {
        return vpn.policy();
    }

    @Implementation
    protected int SetTUNHandler(int nFD) {
        return vpn.setTun(nFD);
    }

    @Implementation
    protected int Login() {
        return vpn.login();
    }

    @Implementation
    protected int LoginOut(int lastOP) {
        return vpn.logout();
    }
}
