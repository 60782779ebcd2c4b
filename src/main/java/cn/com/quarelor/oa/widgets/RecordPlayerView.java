/*
 * Plays a recorded attachment inside a given panel. playRecord replaces any earlier MediaPlayer,
 * starts the new one and schedules a timer that copies the play position to the seek bar and the
 * elapsed-time label every 100 ms. The buttons pause, resume or stop playback. Completion hides
 * the panel, and PlayerViewDismiss releases the player and the timer.
 */
package cn.com.quarelor.oa.widgets;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音显示控件 工具类
 */
public class RecordPlayerView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private TextView b_startTime;
	private TextView b_time;
	private TextView b_fileName;
	private Button start_btn;
	private Button stop_btn;
	private SeekBar seekBar;

	private BaseActivity mContext;
	private MediaPlayer mp;

	private Timer mTimer;
	private TimerTask mTimerTask;
	private RelativeLayout palyerRl;
	/**
	 * Set by onStartTrackingTouch and cleared by onStopTrackingTouch; while it is true the timer
	 * task skips its updates so they do not fight the user's drag.
	 */
	private boolean isChanging = false;
	private AttachObject attach;

	public RecordPlayerView(BaseActivity mContext, RelativeLayout playerRl) {
		super();
		this.mContext = mContext;
		this.palyerRl = playerRl;
		getView();
	}

	/**
	 * 设置播放内容
	 */
	public void playRecord(AttachObject attach) {
		this.attach = attach;
		final String filepath = attach.getFilepath();

		b_fileName.setText(attach.getFilename());
		b_time.setText(attach.getTime());

		try {
			// A previous player is stopped if still playing and released, and its timer cancelled,
			// before a new one takes its place.
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
					mp.reset();
				}
				mp.release();
			}
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(filepath);
			// The pause image is shown before prepare, so each catch block below turns it back to
			// the play image if preparing fails.
			this.setBtnInPauseState();
			mp.prepare();
			mp.start();

			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						if (!isChanging) {
							// This runs on the Timer thread, so the label text is handed to
							// setStartTime, which posts it to the UI thread.
							int currentPosition = mp.getCurrentPosition();
							seekBar.setProgress(currentPosition);
							setStartTime(currentPosition);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The max is the duration in milliseconds, so seek bar progress and seekTo positions
			// share that unit.
			seekBar.setMax(mp.getDuration());
			mTimer.schedule(mTimerTask, 0, 100);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (SecurityException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (IOException e) {
			e.printStackTrace();
			setBtnInStartState();
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setBtnInStartState();
				mContext.recordStop();
				// On completion the activity is also told through recordStop, and the panel slides
				// out before it is hidden.
				palyerRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.word_push_up_out));
				palyerRl.setVisibility(View.GONE);
				mTimer.cancel();
			}
		});

	}

	/**
	 * 设置播放按钮为暂停
	 */
	private void setBtnInPauseState() {
		start_btn.setBackgroundResource(R.drawable.word_record_pause);
	}

	/**
	 * 设置播放按钮为播放
	 */
	private void setBtnInStartState() {
		start_btn.setBackgroundResource(R.drawable.word_record_play);
	}

	/**
	 * 初始化播放时间
	 */
	private String creatStartTime(int mills) {
		// Example: 125000 ms gives s = 125, m = 2 and s = 5, formatted as "02:05"; minutes are
		// only padded below 10, and there is no hour field, so 3725000 ms gives "62:05".
		int s = mills / 1000;
		int m = s / 60;
		s = s % 60;
		if (m < 10) {
			String mm = "0" + m;
			if (s < 10) {
				return mm + ":" + ("0" + s);
			} else {
				return mm + ":" + s;
			}
		} else {
			String mm = m + "";
			if (s < 10) {
				return mm + ":" + ("0" + s);
			} else {
				return mm + ":" + s;
			}
		}
	}

	/**
	 * 设置播放进度
	 */
	private void setStartTime(final int mills) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				b_startTime.setText(creatStartTime(mills));
			}
		});
	}

	/**
	 * 获取页面控件
	 */
	private void getView() {
		// Every view is looked up inside the panel passed to the constructor, so that layout must
		// contain these ids.
		b_fileName = (TextView) palyerRl.findViewById(R.id.botton_fileName);
		b_startTime = (TextView) palyerRl.findViewById(R.id.botton_starttime);
		b_time = (TextView) palyerRl.findViewById(R.id.botton_time);
		start_btn = (Button) palyerRl.findViewById(R.id.start_btn);
		stop_btn = (Button) palyerRl.findViewById(R.id.stop_btn);
		seekBar = (SeekBar) palyerRl.findViewById(R.id.seekbar_brush);

		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * 解散录音播放器
	 */
	public void PlayerViewDismiss() {
		// The timer is cancelled too, so its task stops reading the player's position.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * 播放器 播放，暂停，停止
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The start button toggles: while playing it pauses and shows the play image; otherwise it
		// shows the pause image, calls prepare and starts.
		if (id == R.id.start_btn) {
			if (mp != null) {
				if (mp.isPlaying()) {
					setBtnInStartState();
					mp.pause();
				} else {
					setBtnInPauseState();
					try {
						mp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mp.start();
				}
			}
		} else if (id == R.id.stop_btn) {
			// After reset the same file is set again, so the next start press runs prepare and
			// then start from the beginning.
			if (mp != null) {
				mp.stop();
				mp.reset();
			}
			try {
				mp.setDataSource(attach.getFilepath());
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			setBtnInStartState();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mp.seekTo(seekBar.getProgress());
		isChanging = false;
	}

	/**
	 * The new position is only applied when the drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isChanging = true;
	}
}
