/*
 * Stand-in for the garsadex sandbox's mirrors of vendor clipboard services: each field is a handle on a hidden
 * static method, looked up by reflection, and null where the device's framework has no such method (as on a JVM).
 */
package com.garsadex.sandbox.base.mirror.clip;

import java.lang.reflect.Method;

public class ClipboardManager {

    /** A handle on a static method found by reflection. */
    public static class StaticMethodRef {
        private final Method method;

        private StaticMethodRef(Method method) {
            this.method = method;
        }

        static StaticMethodRef find(String className, String name) {
            try {
                for (Method m : Class.forName(className).getDeclaredMethods()) {
                    if (m.getName().equals(name) && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                        m.setAccessible(true);
                        return new StaticMethodRef(m);
                    }
                }
            } catch (Throwable e) {
                // not on this device
            }
            return null;
        }

        public boolean isExist() {
            return method != null;
        }

        public Object call(Object... args) {
            try {
                return method.invoke(null, args);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class SamsungSemClipboardManager {
        public static StaticMethodRef getService =
                StaticMethodRef.find("com.samsung.android.content.clipboard.SemClipboardManager", "getService");
    }

    public static class SamsungClipboardManager {
        public static StaticMethodRef getServiceEx =
                StaticMethodRef.find("android.sec.clipboard.ClipboardExManager", "getServiceEx");
    }

    public static class MiuiClipServiceManagerExtra {
        public static StaticMethodRef getInstance =
                StaticMethodRef.find("android.content.MiuiClipboardManager", "getInstance");
    }
}
