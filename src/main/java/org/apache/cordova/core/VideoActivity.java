/*
 * Builds its layout in code: a black FrameLayout holding a centred VideoView, with a white
 * file-name label on top for audio. A MediaController anchored to the VideoView is attached.
 * Playback starts once the player is prepared. A missing url, a missing local file or a player
 * error shows a toast and closes the activity. onPause pauses playback and onDestroy stops it.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.quarelor.oa.R;

import java.io.File;

/**
 * 播放音频或视频："url"为本地路径（可带file://）或网络地址，"video"为true时播放视频，否则播放音频
 */
public class VideoActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        boolean isVideo = getIntent().getBooleanExtra("video", false);
        // A null or empty extra ends the activity before any view is built, so videoView stays
        // null.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, getString(R.string.oa_file_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Uri uri;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            uri = Uri.parse(url);
        } else {
            File file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
            // Checking first gives the not-found toast instead of a later player error.
            if (!file.exists()) {
                Toast.makeText(this, getString(R.string.oa_file_not_exist), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            uri = Uri.fromFile(file);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Audio still plays through the VideoView, which simply shows no picture.
        if (!isVideo) {
            // 音频没有画面，显示文件名
            TextView name = new TextView(this);
            name.setTextColor(Color.WHITE);
            name.setGravity(Gravity.CENTER);
            // The last path segment is the file name, for example "song.mp3" from
            // "/sdcard/music/song.mp3".
            name.setText(uri.getLastPathSegment());
            root.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setContentView(root);

        MediaController controller = new MediaController(this);
        // The controller's play and seek bar is placed relative to the VideoView.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // setVideoURI prepares in the background, so start waits for this callback.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoActivity.this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        // Called after both listeners are set, so neither the prepared nor the error callback can
        // be missed.
        videoView.setVideoURI(uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is null when onCreate finished early.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
