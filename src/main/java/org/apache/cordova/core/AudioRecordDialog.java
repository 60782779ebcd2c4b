/*
 * show() starts a one-second Timer and the MediaRecorder, then shows the dialog. ClockTask runs on
 * the timer thread and posts the formatted elapsed time to MyHandler, which updates the clock
 * TextView. onClick stops and releases the recorder, cancels the timer and reports to the plugin
 * through onActivityResult with request code 0. Cancelling the dialog takes the same path as
 * button2. If the recorder failed to start, mMediaRecorder stays null and either button only stops
 * the timer and dismisses without reporting anything.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records microphone audio to a new .amr file in the "audio" folder under FileUtil.getBasePath()
 * and shows the elapsed time. button1 keeps the file and reports its path to the plugin, and
 * button2 deletes it and reports the cancel.
 */
public class AudioRecordDialog implements View.OnClickListener {

	private Timer timer;
	private Handler handler;
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private TextView clock;

	/**
	 * Pads each counter to two digits, so 5 becomes "05" and the clock reads as in "00:01:05".
	 */
	private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");
	private static final String TIMER_FORMAT = "%s:%s:%s";

	private final Dialog mD;
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	private String strTempFile = "recaudio_";
	private PhonePlugin plugin;
	private Context mContext;
	public AudioRecordDialog(Context context, PhonePlugin plugin) {
		mContext = context;
		mD = new Dialog(context, R.style.oa_IgDialog);
		mD.setContentView(R.layout.oa_process_dialog);
		mD.findViewById(R.id.refresh_icon).setVisibility(View.GONE);
		clock = (TextView) mD.findViewById(R.id.record);
		this.plugin = plugin;
		// A cancel, such as the back key when the dialog is cancelable, is routed to the button2
		// branch, so the recording is discarded and the cancel is reported.
		mD.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onClick(mD.findViewById(R.id.button2));
			}
		});
	}

	public Dialog create() {
		return mD;
	}

	public AudioRecordDialog setCancelable(boolean cancelable) {
		mD.setCancelable(cancelable);
		return this;
	}

	public void show() {
		start();
		mD.show();
	}

	private void start() {
		// Handler() binds to the looper of the thread calling show(), which is where the clock
		// TextView gets updated.
		handler = new MyHandler(this);
		mD.findViewById(R.id.button1).setOnClickListener(this);
		mD.findViewById(R.id.button2).setOnClickListener(this);
		clock.setText("00:00:00");
		timer = new Timer();
		// The first tick comes after one second and later ticks follow every second.
		timer.schedule(new ClockTask(), 1000, 1000);
		initRecord();
	}

	static class MyHandler extends Handler {
		/**
		 * The weak reference keeps this static handler from holding the dialog in memory.
		 */
		WeakReference<AudioRecordDialog> recordView;

		MyHandler(AudioRecordDialog recordView) {
			this.recordView = new WeakReference<AudioRecordDialog>(recordView);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String timer = (String) msg.obj;
				recordView.get().clock.setText(timer);
				break;
			}
		}
	};

	/**
	 * 时间计时器
	 */
	private class ClockTask extends TimerTask {
		@Override
		public void run() {
			// Worked example: at 00:00:59 the next tick sets minute to 1 and second to 0, which
			// gives "00:01:00"; when minute reaches 60 it rolls over into hour in the same way.
			if (second == 59) {
				minute++;
				second = 0;
			} else {
				second++;
			}
			if (minute == 60) {
				hour++;
				minute = 0;
			}
			String h = DECIMAL_FROMAT.format(hour);
			String m = DECIMAL_FROMAT.format(minute);
			String s = DECIMAL_FROMAT.format(second);

			handler.obtainMessage(1, String.format(TIMER_FORMAT, h, m, s))
					.sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A null recorder means recording never started or has already been stopped, so the method
		// only stops the timer and closes the dialog.
		if (mMediaRecorder == null) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			mD.dismiss();
			return;
		}
		if (id == R.id.button1) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			timer.cancel();
			timer = null;
			// The saved file's absolute path goes back under the "filepath" extra with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("filepath", mRecAudioFile.getAbsolutePath());
			plugin.onActivityResult(0, Activity.RESULT_OK, intent);
			mD.dismiss();
		} else if (id == R.id.button2) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// The partial file is deleted before RESULT_CANCELED is reported with a null intent.
			mRecAudioFile.delete();
			plugin.onActivityResult(0, Activity.RESULT_CANCELED, null);
			mD.dismiss();
		}

	}

	public void initRecord() {
		try {
			File fileFolder = FileUtil.getBasePath();
			fileFolder = new File(fileFolder, "audio");
			if (!fileFolder.exists()) {
				fileFolder.mkdir();
			}

			if (fileFolder != null) {
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mMediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				// createTempFile gives a unique name that starts with "recaudio_" and ends in
				// ".amr".
				mRecAudioFile = File.createTempFile(strTempFile, ".amr",
						fileFolder);
				mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
				// prepare() must follow the source, format, encoder and output file settings, and
				// start() must follow prepare().
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			}
		} catch (Exception e) {
			// On any failure the recorder is released and set to null so onClick takes the
			// no-result path, and any file already created is deleted.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			if (mRecAudioFile != null) {
				mRecAudioFile.delete();
			}
			Toast.makeText(mContext, mContext.getString(R.string.oa_record_fail), Toast.LENGTH_SHORT)
				
					.show();
		}
	}
}
