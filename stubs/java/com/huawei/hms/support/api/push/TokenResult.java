/*
 * Stands in for HMS TokenResult: the outcome of a token request (the token itself arrives through PushReceiver).
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final int statusCode;

    public TokenResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
