/*
 * Stands in for the Meizu push status message SubAliasStatus.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
    private final String code;

    public SubAliasStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SubAliasStatus{code=" + code + "}";
    }
}
