/*
 * Stands in for the Meizu push status message SubTagsStatus.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
    private final String code;

    public SubTagsStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + "}";
    }
}
