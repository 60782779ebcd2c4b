/*
 * Stands in for the Meizu push status message PushSwitchStatus.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private final String code;

    public PushSwitchStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + "}";
    }
}
