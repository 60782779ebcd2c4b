/*
 * Stands in for the Meizu unregister status.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{success=" + unRegisterSuccess + "}";
    }
}
