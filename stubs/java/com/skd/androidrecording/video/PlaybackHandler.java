// Stand-in for the AndroidRecording library's PlaybackHandler (library not served by any registry).
package com.skd.androidrecording.video;

public interface PlaybackHandler {
    void onPreparePlayback();

    void onCompletion();
}
