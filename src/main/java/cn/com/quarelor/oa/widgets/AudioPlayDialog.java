/*
 * Modal player for an audio file, with a play/pause toggle, a stop button, a close button and a
 * seek bar. playRecord builds a MediaPlayer, prepares it synchronously, starts it, and starts a
 * Timer that every 100 ms copies the position into the seek bar and, through runOnUiThread, into
 * the mm:ss label. The fields mp and mTimer are shared by the click handlers, the completion
 * listener and the timer task. The stop button, playback completion and the close button each
 * release the player and set mp to null, which the start button reads as "play filepath again from
 * the beginning". The dialog is shown only after playback has started.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放录音
 * 
 */
public class AudioPlayDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private final Dialog mD;
    private ImageView start_btn, stop_btn;
    private TextView b_startTime;
    private SeekBar seekBar;
    private View parentPanel;
    private MediaPlayer mp;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Remembered by playRecord so the start button can replay the same file after stop or
     * completion; null until playRecord runs.
     */
    private String filepath = null;

    private Activity mContext;

    public AudioPlayDialog(Activity activity) {
        this.mContext = activity;
        mD = new Dialog(activity, R.style.oa_IgDialog);
        // Back cannot dismiss the dialog, so the close button is the one path that runs destory
        // and frees the player and timer.
        mD.setCancelable(false);
        mD.setContentView(R.layout.oa_play_dialog);

        parentPanel = mD.findViewById(R.id.parentPanel);
        initView();
    }

    private void initView() {
        b_startTime = (TextView) parentPanel
                .findViewById(R.id.botton_starttime);
        start_btn = (ImageView) parentPanel.findViewById(R.id.start_btn);
        stop_btn = (ImageView) parentPanel.findViewById(R.id.stop_btn);
        seekBar = (SeekBar) parentPanel.findViewById(R.id.seekbar_brush);

        start_btn.setOnClickListener(this);
        stop_btn.setOnClickListener(this);
        // Releases the player and timer before dismissing, so nothing keeps playing after the
        // dialog closes.
        parentPanel.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        destory();
                        mD.dismiss();
                    }
                });
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 销毁数据
     */
    private void destory() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    @Override
    public void onClick(View v) {
        // The start button has three cases: playing pauses, paused resumes, and no player starts
        // again from filepath. Pausing leaves the timer running, so it keeps sampling the same
        // position.
        int id = v.getId();
        if (id == R.id.start_btn) {
            if (mp != null) {
                if (mp.isPlaying()) { // 暂停
                    setBtnInStartState(); // 设置按钮为可开始播放状态
                    mp.pause();
                } else { // 播放
                    setBtnInPauseState();
                    try {
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                playRecord(filepath);
            }
        } else if (id == R.id.stop_btn) {
            // 停止按钮
            if (mp != null) {
                mp.stop();
                mp.reset();
                mp.release();
                mTimer.cancel();// 停止定时器计时
                mp = null;
            }

            // The label and seek bar are reset even when nothing was playing.
            b_startTime.setText("00:00");
            seekBar.setProgress(0);
            setBtnInStartState();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeking happens only when the thumb is released, and progress is in milliseconds because the
     * maximum is the track duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mp != null) {
            mp.seekTo(seekBar.getProgress()); // 设定多媒体开始播放的位置
        }
    }

    /**
     * 播放录音
     * 
     * @param filepath
     */
    public void playRecord(String filepath) {
        try {
            this.filepath = filepath;
            // Only a player that is currently playing is stopped and released before the new one
            // is created.
            if (mp != null && mp.isPlaying()) {
                mTimer.cancel();// 停止定时器计时
                mp.stop();
                mp.reset();
                mp.release();
                mp = null;
           }
           mp = new MediaPlayer();
           mp.reset();
           mp.setDataSource(filepath);

           setBtnInPauseState();
           // prepare is synchronous, so this call blocks the calling thread until the file is
           // ready or fails.
           mp.prepare();
           mp.start();

           mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the Timer thread; the label update is handed to setStartTime,
                        // which posts it to the UI thread.
                        int mills = mp.getCurrentPosition();
                        seekBar.setProgress(mills);
                        setStartTime(mills);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The maximum is the duration in milliseconds, so progress and seekTo share units; a
            // 65-second file gives a maximum of 65000.
            seekBar.setMax(mp.getDuration());
            // The first run is immediate, then every 100 ms.
            mTimer.schedule(mTimerTask, 0, 100);
        } catch (Exception e) {
            e.printStackTrace();
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mp != null) {
                mp.release();
                mp = null;
            }
            setBtnInStartState();
            Toast.makeText(mContext, "录音播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback parameter hides the field, so the field is reached through
        // AudioPlayDialog.this.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                setBtnInStartState(); // 设置按钮为可开始播放状态
                AudioPlayDialog.this.mp.stop();
                AudioPlayDialog.this.mp.reset();
                AudioPlayDialog.this.mp.release();
                mTimer.cancel();// 停止定时器计时
                AudioPlayDialog.this.mp = null;
            }
        });
        mD.show();
    }

    /**
     * 设置按钮为暂停状态
     */
    private void setBtnInPauseState() {
        // 设置按钮为暂停状态
        start_btn.setImageResource(R.drawable.word_record_pause);
    }

    /**
     * 设置按钮为开始状态
     */
    private void setBtnInStartState() {
        // 设置按钮为开始状态
        start_btn.setImageResource(R.drawable.word_record_play);
    }

    /**
     * 根据毫秒数建立格式化的时间字符串
     * 
     * @param mills
     * @return
     */
    private String creatStartTime(int mills) {
        // Example: 125000 ms gives 125 s, then 2 minutes and 5 seconds, then "02:05". Minutes are
        // not capped, so 6000000 ms gives "100:00".
        int seconds = (mills / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        String minutStr = minutes < 10 ? ("0" + minutes) : ("" + minutes);
        String secondStr = seconds < 10 ? ("0" + seconds) : ("" + seconds);
        return minutStr + ":" + secondStr;
    }

    /**
     * 设置录音时间
     * 
     * @param mills
     *            当前播放位置（毫秒）
     */
    private void setStartTime(final int mills) {
        // Called from the Timer thread, so the TextView update is posted to the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                b_startTime.setText(creatStartTime(mills));
            }
        });
    }

}
