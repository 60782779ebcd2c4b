/*
 * Stand-in for the garsadex mobile security SDK: the message handed to the sign-in callbacks
 * (error code 0 and the gateway's text on success, the gateway's or the transport's error otherwise).
 */
package com.garsadex.sdk.base;

public class SFBaseMessage {
    public int mErrCode;
    public String mErrStr;

    public SFBaseMessage(int errCode, String errStr) {
        mErrCode = errCode;
        mErrStr = errStr;
    }

    @Override
    public String toString() {
        return mErrCode + ": " + mErrStr;
    }
}
