/*
 * Stand-in for the garsadex mobile security SDK: the sign-in callbacks, called on the main thread.
 */
package com.garsadex.sdk.base.interval;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

public interface AuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFAuthType type, SFBaseMessage message);

    void onAuthProgress(SFAuthType type, SFBaseMessage message);
}
