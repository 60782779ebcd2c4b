// Stand-in for the iFlytek speech SDK's RecognizerResult (SDK not served by any registry).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
