/*
 * Stand-in for the garsadex mobile security SDK: the step of a gateway sign-in that a callback reports.
 */
package com.garsadex.sdk.base;

public enum SFAuthType {
    AUTH_TYPE_NONE,
    AUTH_TYPE_PASSWORD
}
