package cn.com.quarelor.ldbook.util;

import android.media.AudioManager;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages: the phone is silenced while recording and its ringer mode put back
 * afterwards.
 */
public class MediaRecorderUtil {

    public static void startRecorder(AudioManager audioManager, MediaRecorder recorder, File file) {
        int previousRingerMode = audioManager.getRingerMode();
        try {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } catch (SecurityException ignored) {
            // not allowed to change the ringer mode (do-not-disturb access): record anyway
        }
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            recorder.reset();
            try {
                audioManager.setRingerMode(previousRingerMode);
            } catch (SecurityException ignored) {
            }
            throw new IllegalStateException("Recorder could not be started", e);
        }
    }

    public static void stopRecord(AudioManager audioManager, MediaRecorder recorder, int ringerMode) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken
        }
        recorder.reset();
        try {
            audioManager.setRingerMode(ringerMode);
        } catch (SecurityException ignored) {
        }
    }
}
