/*
 * Reports whether vendor clipboard service handles in ClipboardManager are available; each check
 * needs a non-null handle whose isExist returns true.
 */
package com.garsadex.sandbox.common.clipboard;

import com.garsadex.sandbox.base.mirror.clip.ClipboardManager;
import com.garsadex.sdk.utils.DeviceUtils;

public class ClipboardServiceChecker {

    public static boolean hasSamsungClipboardService() {
        boolean useSem = DeviceUtils.isSemSupported();

        // With SEM support, only the SamsungSemClipboardManager handle decides the result, and
        // getServiceEx is not consulted.
        if (useSem) {
            boolean hasClipService = ClipboardManager.SamsungSemClipboardManager.getService != null &&
                    ClipboardManager.SamsungSemClipboardManager.getService.isExist();
            return hasClipService;
        }

        // The && short-circuit avoids calling isExist on a null handle.
        return ClipboardManager.SamsungClipboardManager.getServiceEx != null &&
                ClipboardManager.SamsungClipboardManager.getServiceEx.isExist();
    }

    public static boolean hasMiuiClipboardService() {
        // Unlike the other check, no device capability test comes before this one.
        boolean hasMiuiClipService = ClipboardManager.MiuiClipServiceManagerExtra.getInstance != null &&
                ClipboardManager.MiuiClipServiceManagerExtra.getInstance.isExist();
        return hasMiuiClipService;
    }

}
