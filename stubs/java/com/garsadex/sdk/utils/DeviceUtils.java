/*
 * Stand-in for the garsadex mobile security SDK: device checks. Samsung's "Sem" system APIs exist where the
 * framework has the class com.samsung.android.feature.SemFloatingFeature; elsewhere (and on a JVM) they don't.
 */
package com.garsadex.sdk.utils;

public class DeviceUtils {

    public static boolean isSemSupported() {
        try {
            Class.forName("com.samsung.android.feature.SemFloatingFeature");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
