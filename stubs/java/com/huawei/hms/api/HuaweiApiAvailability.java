/*
 * Stands in for HMS HuaweiApiAvailability: only the update listener the app implements.
 */
package com.huawei.hms.api;

public class HuaweiApiAvailability {
    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }
}
