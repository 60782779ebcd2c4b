/*
 * Stands in for HMS ResultCallback: receives the result of a pending call.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
