/*
 * Plays the new-message bell and voice-message recordings through two separate MediaPlayer fields
 * on one shared singleton. The bell player is built lazily on the first playMsg from the bell
 * number MyApp reports, either from the custom file or from a raw resource. It is then reused
 * until changePath or changeRaw replaces it. A record player is made for each clip and torn down
 * by stopPlay, which also resets the speaker animation; the public playback methods are
 * synchronized on the instance, so these fields change under one lock.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import java.io.File;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;

/**
 * 声音播放：新消息提示音（铃声在 BellsActivity 中选择，自定义铃声为基础目录下的 bell 文件）和语音消息播放。
 * 设置里关闭提示音（LOGIN_PREFERENCE 的 audio）后 playMsg 不出声。
 */
public class MediaPlayService {

    /** BellsActivity 中自定义铃声条目的编号 */
    private static final int CUSTOM_BELL = 1;

    private static MediaPlayService instance;

    /**
     * Kept prepared between bells so later notifications only rewind and start; null until the
     * first playMsg, or after a failed load.
     */
    private MediaPlayer bellPlayer;
    /**
     * Non-null only while a voice clip is set up or playing; palyRecord checks it together with
     * playingView to spot a second tap on the same message.
     */
    private MediaPlayer recordPlayer;
    private ImageView playingView;
    private AnimationDrawable playingAnim;
    /**
     * Boxed so that null means the preference has not been read yet; setAudioCheckedFlag overrides
     * the cached value without touching the preferences.
     */
    private Boolean audioChecked;

    public static synchronized MediaPlayService getInstance() {
        if (instance == null) {
            instance = new MediaPlayService();
        }
        return instance;
    }

    public void setAudioCheckedFlag(boolean checked) {
        audioChecked = checked;
    }

    private boolean isAudioChecked() {
        if (audioChecked == null) {
            // Read only once; the default of true makes the bell sound when the setting was never
            // saved.
            audioChecked = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                    .getBoolean("audio", true);
        }
        return audioChecked;
    }

    /**
     * 播放新消息提示音。
     */
    public synchronized void playMsg() {
        if (!isAudioChecked()) {
            return;
        }
        try {
            // A player is built only when none exists, so a player already set by changePath or
            // changeRaw is kept rather than rebuilt from the bell number.
            if (bellPlayer == null) {
                int bell = MyApp.getInstance().getBellID();
                if (bell == CUSTOM_BELL) {
                    changePath();
                } else {
                    changeRaw(bell);
                }
            }
            // Skips when the bell is already sounding, so a burst of messages does not restart it;
            // seekTo(0) rewinds a player that finished earlier.
            if (bellPlayer != null && !bellPlayer.isPlaying()) {
                bellPlayer.seekTo(0);
                bellPlayer.start();
            }
        } catch (Exception e) {
            Logger.e("playMsg: " + e);
        }
    }

    /**
     * 提示音改为自定义铃声文件。
     */
    public synchronized void changePath() {
        // The old player is released first; if the file fails to load, bellPlayer stays null and
        // playMsg tries again on its next call.
        releaseBell();
        MediaPlayer player = null;
        try {
            File bell = new File(FileUtil.getBasePath().getAbsolutePath() + "/bell");
            player = new MediaPlayer();
            player.setDataSource(bell.getAbsolutePath());
            player.prepare();
            bellPlayer = player;
        } catch (Exception e) {
            Logger.e("changePath: " + e);
            if (player != null) {
                // Releases the half-built player so a failed prepare does not keep a native player
                // alive.
                player.release();
            }
        }
    }

    /**
     * 提示音改为 raw 资源中的铃声。
     */
    public synchronized void changeRaw(int rawId) {
        releaseBell();
        try {
            // MediaPlayer.create returns an already prepared player, or null on failure, and
            // playMsg's null check tolerates the null.
            bellPlayer = MediaPlayer.create(MyApp.getContext(), rawId);
        } catch (Exception e) {
            Logger.e("changeRaw: " + e);
        }
    }

    private void releaseBell() {
        if (bellPlayer != null) {
            bellPlayer.release();
            bellPlayer = null;
        }
    }

    /**
     * 播放一条语音消息，播放期间 view 显示动画；再点同一条则停止。
     */
    public synchronized void palyRecord(ImageView view, AnimationDrawable anim, boolean isSend, File file) {
        // Worked out before stopPlay, because stopPlay clears both playingView and recordPlayer.
        boolean same = view != null && view == playingView && recordPlayer != null;
        stopPlay();
        // A repeat tap on the playing view only stops playback; a null or missing file stops any
        // other clip and plays nothing.
        if (same || file == null || !file.exists()) {
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            // Assigned before prepare so that the catch block's stopPlay can release it on
            // failure.
            recordPlayer = player;
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playing to the end resets the animation and frees the player, the same as a
                    // manual stop.
                    stopPlay();
                }
            });
            player.prepare();
            playingView = view;
            playingAnim = anim;
            if (view != null && anim != null) {
                view.setImageDrawable(anim);
                anim.start();
            }
            player.start();
        } catch (Exception e) {
            Logger.e("palyRecord: " + e);
            stopPlay();
        }
    }

    /**
     * 停止正在播放的语音消息。
     */
    public synchronized void stopPlay() {
        if (recordPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never reached a prepared
                // state, so the exception is ignored and release still runs.
                recordPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            recordPlayer.release();
            recordPlayer = null;
        }
        if (playingAnim != null) {
            playingAnim.stop();
            // Shows the first frame again so the icon looks idle.
            playingAnim.selectDrawable(0);
            playingAnim = null;
        }
        playingView = null;
    }
}
