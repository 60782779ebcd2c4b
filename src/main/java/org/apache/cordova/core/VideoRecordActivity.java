/*
 * Records a camera video with sound into a new MP4 file and returns its path to the caller. The
 * recorder field is the shared state: a button tap starts a recording when it is null and stops
 * one otherwise. Taps are ignored until the preview surface exists, which the surface callbacks
 * track in surfaceReady. Every failed start, failed stop and onPause during a recording releases
 * the recorder and deletes the partial file, so only a finished recording is ever handed back.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.quarelor.oa.R;

import java.io.File;

/**
 * 录制视频：按钮开始录制，再按停止，录好的文件路径以"filepath"返回（RESULT_OK）。
 * 文件存入"folderPath"指定的目录，未指定时存入应用的视频目录；中途退出则删除未录完的文件
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private Button recordButton;
    /**
     * Non-null only between a successful start and the next release; the click handler and onPause
     * both branch on it.
     */
    private MediaRecorder recorder;
    /**
     * Set before the recorder is built so each failure path can delete the file it was writing.
     */
    private File videoFile;
    /**
     * True between surfaceCreated and surfaceDestroyed; startRecording needs the surface for
     * setPreviewDisplay.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        recordButton = new Button(this);
        recordButton.setText("录制");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        root.addView(recordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    /**
     * A caller's folderPath is used as given; otherwise the app's external Movies directory, or
     * files/video in internal storage when getExternalFilesDir returns null because external
     * storage is unavailable.
     */
    private File getFolder() {
        String folderPath = getIntent().getStringExtra("folderPath");
        File folder;
        if (folderPath != null) {
            folder = new File(folderPath);
        } else {
            folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (folder == null) {
                folder = new File(getFilesDir(), "video");
            }
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void startRecording() {
        // Without a surface setPreviewDisplay has nothing to draw on, so a tap before
        // surfaceCreated does nothing.
        if (!surfaceReady) {
            return;
        }
        // Named by the current time in milliseconds, so each recording gets its own file in the
        // folder.
        videoFile = new File(getFolder(), System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start; calls out of order throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止");
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            videoFile.delete();
            Toast.makeText(this, getString(R.string.oa_fail_video), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        boolean ok = true;
        try {
            // stop throws a RuntimeException when no valid audio or video was captured, as with a
            // tap right after starting.
            recorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短时没有数据
            ok = false;
        }
        // Released before either branch so the camera is freed whether the activity finishes or
        // the user tries again.
        releaseRecorder();
        if (ok) {
            Intent data = new Intent();
            data.putExtra("filepath", videoFile.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // The unusable file is deleted and the button reset, leaving the screen ready for
            // another attempt.
            videoFile.delete();
            recordButton.setText("录制");
            Toast.makeText(this, getString(R.string.oa_fail_video), Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset returns the recorder to its idle state before release frees its native
            // resources.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording discards it rather than returning a partial file.
        if (recorder != null) {
            releaseRecorder();
            videoFile.delete();
            recordButton.setText("录制");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
