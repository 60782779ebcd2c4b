/*
 * Checks vendor marks in a fixed order (the EMUI property, the MIUI property, then "flyme" in
 * Build.DISPLAY) and returns on the first hit, so a device that carries both properties counts as
 * EMUI.
 */
package cn.com.quarelor.ldbook.receiver;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机厂商系统，用来选择推送通道：华为 EMUI 返回含 "华为" 的串，小米 MIUI 返回 "sys_miui"，
 * 魅族 Flyme 返回 "sys_flyme"，其它返回 "sys_other"。
 */
public class MmUtil {

    public static String getSystem() {
        if (!isEmpty(prop("ro.build.version.emui"))) {
            return "华为";
        }
        if (!isEmpty(prop("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        // Lowercased so that "Flyme" and "FLYME" both match; a null DISPLAY counts as empty.
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase();
        if (display.contains("flyme")) {
            return "sys_flyme";
        }
        return "sys_other";
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 读系统属性，读不到返回 null。
     */
    private static String prop(String key) {
        // android.os.SystemProperties is a hidden platform class, so it is reached by reflection.
        // Any failure, a missing class or method included, gives null, which getSystem treats as
        // "not this system".
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
