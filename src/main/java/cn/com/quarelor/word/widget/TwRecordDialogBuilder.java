/*
 * Wraps a Dialog that shows a play/pause button, a seek bar and an elapsed-time label. setDuration
 * resets the counters, sizes the seek bar in whole seconds and starts a background thread. While
 * mode is PALYING, that thread sleeps one second, advances the minute/second counters and
 * mDuration, and posts the text to a Handler bound to the constructing thread's looper.
 * handleMessage then updates the label and seek bar on that thread. The thread waits on the
 * builder's monitor while paused; playing() and end() notify it, and end() stops the loop.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TwRecordDialogBuilder implements Handler.Callback {

	/**
	 * These mode values are read by the counting thread, which is why mode is volatile.
	 */
	private static final int PALYING = 0;
	private static final int PAUSE = 1;
	private static final int END = 2;

	private Context mContext;
	private final Dialog mD;

	private static final String TIMER_FORMAT = "%s:%s";
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private Handler handler;
	private TextView dateView;
	private volatile boolean runFlag;
	private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");
	/**
	 * The formatter is set to UTC, so a millisecond count prints as plain elapsed minutes and
	 * seconds, e.g. 75000 gives "01:15".
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

	private int mDuration;

	private volatile int mode;

	private SeekBar seekBar;

	public TwRecordDialogBuilder(Context context) {
		mContext = context;
		mD = new Dialog(context, R.style.word_IgDialog);
		mD.setContentView(R.layout.word_record_dialog);
		// Handler(Callback) takes the current thread's looper, so the builder must be built on a
		// looper thread, normally the UI thread.
		handler = new Handler(this);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * 设置窗口的positiveButton
	 */
	public TwRecordDialogBuilder setPositiveButton(int text,
			DialogInterface.OnClickListener listener) {
		bindButton(text, listener, R.id.button1, Dialog.BUTTON_POSITIVE);
		return this;
	}

	/**
	 * 绑定按钮的相关信息
	 */
	private void bindButton(int text, final DialogInterface.OnClickListener listener, int id,
			final int clickId) {
		// The button must exist in word_record_dialog; the listener may be null, and the dialog is
		// dismissed after it either way.
		View view = mD.findViewById(id);
		((Button) view).setText(text);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener)
					listener.onClick(mD, clickId);
				mD.dismiss();
			}
		});
	}

	public Dialog create() {
		return mD;
	}

	public TwRecordDialogBuilder setCancelable(boolean cancel) {
		mD.setCancelable(cancel);
		return this;
	}

	/**
	 * The button only reports the intent to the listener and does not change mode, so the listener
	 * is expected to call pause() or playing() back.
	 */
	public void setListener(final RecordListener listener) {
		Button record = (Button) mD.findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == PALYING) {
					listener.pause();
				} else {
					listener.continuePlay();
				}

			}
		});
	}

	/**
	 * duration is in milliseconds and the seek bar works in whole seconds, e.g. 125400 gives a max
	 * of 125; each call starts a new counting thread.
	 */
	public void setDuration(int duration, final MediaPlayer play) {
		Button record = (Button) mD.findViewById(R.id.record);
		record.setBackgroundResource(R.drawable.word_record_pause);
		restore();
		seekBar = (SeekBar) mD.findViewById(R.id.record_length);
		seekBar.setMax(duration / 1000);
		// This is set before the change listener is attached, so it triggers no callback while
		// dateView may still be unassigned.
		seekBar.setProgress(1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A user drag seeks the player to progress seconds; updates made in code, such as
				// those from handleMessage, also arrive here and rewrite mDuration and the label
				// from progress.
				int value = progress * 1000;
				if (fromUser) {
					play.seekTo(value);
				}
				mDuration = progress;
				String dateTime = formatter.format(value);
				dateView.setText(dateTime);
			}
		});

		// handleMessage and the seek listener both use dateView, so they depend on setDuration
		// having run.
		dateView = (TextView) mD.findViewById(R.id.data);
		dateView.setText("00:00");
		runFlag = true;
		mode = PALYING;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (runFlag) {

					switch (mode) {
					case PALYING:

						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The counters roll over at 59 seconds, e.g. minute 0, second 59 becomes
						// 01:00; only minutes and seconds are shown.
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
						mDuration++;
						String dateTime = String
								.format(TIMER_FORMAT,
										DECIMAL_FROMAT.format(minute),
										DECIMAL_FROMAT.format(second));
						// what=1 matches handleMessage; the text goes through the handler because
						// views may only be touched on their own thread.
						handler.obtainMessage(1, dateTime).sendToTarget();
						break;
					case PAUSE:
						synchronized (TwRecordDialogBuilder.this) {
							try {
								// Mode is checked again inside the monitor, so a playing() call
								// made between the switch and this point skips the wait instead of
								// missing its notify.
								if (mode == PAUSE) {
									TwRecordDialogBuilder.this.wait();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case END:
					default:
						// END, or any other value, returns and ends the thread.
						return;
					}

				}
			}
		}).start();
	}

	public void playing() {
		mode = PALYING;
		Button record = (Button) mD.findViewById(R.id.record);
		record.setBackgroundResource(R.drawable.word_record_pause);
		synchronized (TwRecordDialogBuilder.this) {
			TwRecordDialogBuilder.this.notify();
		}
	}

	/**
	 * No notify is needed here; the thread sees PAUSE on its next pass through the loop.
	 */
	public void pause() {
		mode = PAUSE;
		Button record = (Button) mD.findViewById(R.id.record);
		record.setBackgroundResource(R.drawable.word_record_play);
	}

	public void end(){
		mode = END;
		// Clearing runFlag stops the loop even if the thread has already passed the switch, and
		// the notify below releases a thread waiting in PAUSE.
		runFlag = false;
		synchronized (TwRecordDialogBuilder.this) {
			TwRecordDialogBuilder.this.notify();
		}
	}
	
	/**
	 * Only the counters are reset; the seek bar and label are left alone.
	 */
	public void restore(){
		second = 0;
		minute = 0;
		hour = 0;
		mDuration = 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			dateView.setText((String) msg.obj);
			// setProgress fires onProgressChanged with fromUser false, which sets the label again
			// from the progress in seconds.
			seekBar.setProgress(mDuration);
			return true;
		} else {
			return false;
		}
	}

	public void seek(int position) {
	}

}
