/*
 * Stand-in for the garsadex mobile security SDK (VPN / sandbox), which no registry serves: the modes initSDK takes.
 */
package com.garsadex.sdk.base;

public enum SFSDKMode {
    MODE_VPN,
    MODE_SANDBOX,
    MODE_VPN_SANDBOX
}
