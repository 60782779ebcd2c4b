/*
 * Stands in for HMS (Huawei Mobile Services) ConnectionResult: the error code of a failed client connection.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    /** HMS is not installed on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
