// Stand-in for the AndroidRecording library's VideoPlaybackManager (library not served by any registry): plays
// a video file with MediaPlayer on an AdaptiveSurfaceView and reports preparation and the end.
package com.skd.androidrecording.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoPlaybackManager {
    private final AdaptiveSurfaceView view;
    private final PlaybackHandler handler;
    private final MediaPlayer player = new MediaPlayer();
    private boolean surfaceReady;
    private boolean prepared;
    private boolean startWhenPrepared;

    public VideoPlaybackManager(Context context, AdaptiveSurfaceView view, PlaybackHandler handler) {
        this.view = view;
        this.handler = handler;
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                VideoPlaybackManager.this.view.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (VideoPlaybackManager.this.handler != null) {
                    VideoPlaybackManager.this.handler.onPreparePlayback();
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (VideoPlaybackManager.this.handler != null) {
                    VideoPlaybackManager.this.handler.onCompletion();
                }
            }
        });
    }

    public void setupPlayback(String path) throws IOException {
        prepared = false;
        startWhenPrepared = false;
        player.reset();
        player.setDataSource(path);
        if (surfaceReady) {
            player.setDisplay(view.getHolder());
        }
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void dispose() {
        prepared = false;
        player.release();
    }
}
