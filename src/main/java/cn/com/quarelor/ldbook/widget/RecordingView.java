/*
 * A popup that records audio for as long as it is shown. showAtLocation first starts a
 * MediaRecorder on a file from the RecordLoader and shows the window only if that succeeds. A 500
 * ms timer samples amplitude into the volume meter and counts elapsed time, and after 120 seconds
 * it dismisses the popup with autoFlag set. stopRecording stops the recorder and the timer, and
 * getRecordInfo then reports the duration and the file renamed to its MD5. isRecording and the
 * recorder are shared with the timer thread under a lock on this instance.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.MediaRecorderUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingView extends PopupWindow implements Handler.Callback {
	private View recordView;
	private RecordingVolumnView demoLayout;
	private Context context;
	private AudioManager audioManager;
	private int currentRingerMode;
	private MediaRecorder mediaRecorder;
	private File recordFile;
	private boolean isRecording;
	/**
	 * Elapsed recording time in seconds, raised by 0.5 on each counted tick.
	 */
	private float count;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;//处理时间控制
	/**
	 * True only when the time limit closed the popup; showAtLocation resets it to false.
	 */
	private boolean autoFlag;//自动停止录音
	private TextView recordInfo;
	private View recordCancelBtn;
	private RecordLoader loader;
	/**
	 * Run on the handler's thread after a dismiss while the popup is showing, and always given a
	 * null view.
	 */
	private View.OnClickListener dismissListener;
	public static String SUFFIX = ".amr";
	public void setLoader(RecordLoader loader) {
		this.loader = loader;
	}

	/**
	 * The content view must contain the four ids looked up below.
	 */
	public RecordingView(Context context, View contentView, int width,
            int height, boolean focusable) {
		super(contentView,width,height,focusable);
		this.context = context;
		recordView = contentView.findViewById(R.id.recording_view_voice);
		recordInfo = (TextView)contentView.findViewById(R.id.recording_view_info);
		demoLayout = (RecordingVolumnView)contentView.findViewById(R.id.demo_layout);
		recordCancelBtn = contentView.findViewById(R.id.button1);
		initValue();
	}
	
	private void initValue() {
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The ringer mode is captured once here and handed back to MediaRecorderUtil.stopRecord
		// when recording stops.
		currentRingerMode = audioManager.getRingerMode();
		// Handler(Callback) binds to the constructing thread's looper, so runnables posted from
		// the timer thread run there.
		handler = new Handler(this);
	}
	
	/**
	 * 录音取消
	 * @param info  录音轴信息
	 * @param newValue  录音轴状态变成取消
	 */
	public void changRecordInfo(String info,boolean newValue){
		//取消录音，轴状态变成取消
		if(newValue){
			// true switches to the cancel state: it sets a background on the info text, shows the
			// cancel button and hides the mic icon and the meter. false reverses all four.
			recordInfo.setBackgroundResource(R.drawable.record_info_bg);
			recordCancelBtn.setVisibility(View.VISIBLE);
			recordView.setVisibility(View.GONE);
			demoLayout.setVisibility(View.GONE);
		}else{
			recordInfo.setBackgroundResource(0);
			recordCancelBtn.setVisibility(View.GONE);
			recordView.setVisibility(View.VISIBLE);
			demoLayout.setVisibility(View.VISIBLE);
		}
		recordInfo.setText(info);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		//初始化一个录音的文件及录音机，启动录音
		if(!startRecording()){
			Toast.makeText(context,MyApp.getContext().getResources().getString(R.string.audio_author) ,Toast.LENGTH_SHORT).show();
		}else{
			super.showAtLocation(parent, gravity, x, y);
		}
		autoFlag = false;
		Log.e("RecordingView","showAtLocation");
	
	}
	
	/**
	 * 获取录音信息
	 */
	public Bundle getRecordInfo(){
		Bundle bundle = new Bundle();
		bundle.putInt("time_count", (int)count);
		// The count is written before the existence check, but a missing file returns null rather
		// than the bundle.
		if(!recordFile.exists()){
			return null;
		}
		// The file is renamed to its MD5 digest in the same directory, and the bundle carries the
		// File for that hashed name.
		String md5 = Md5.getMD5(recordFile);
		File file = new File(recordFile.getParent()+"/"+md5);
		recordFile.renameTo(file);
		bundle.putSerializable("record_file", file);
		return bundle;
	}
	
	public void stopRecording(){
		// This shares the lock with the timer task, so the task never reads the amplitude once the
		// flag is cleared and the recorder is stopped.
		synchronized(this){
			isRecording = false;
			MediaRecorderUtil.stopRecord(audioManager, mediaRecorder, currentRingerMode);
		}
		stopTime();
	}
	
	private boolean startRecording(){
		// A null file dismisses the popup and reports failure.
		recordFile = loader.createFile();
		if(recordFile != null){
			try{
				mediaRecorder = new MediaRecorder();
			}catch(Exception e){
				return false;
			}
			// The flag is set before the start and cleared again if it throws
			// IllegalStateException. Other exceptions from the start pass to the caller.
			isRecording = true;
			try{
				MediaRecorderUtil.startRecorder(audioManager, mediaRecorder, recordFile);
			}catch(IllegalStateException e){
				isRecording = false;
				return false;
			}
			startTime();
		}else{
			dismiss();
			return false;
		}
		return true;
	}
	
	private void startTime(){
		// countTime counts 500 ms ticks for the time limit, while count holds seconds for the
		// result bundle.
		countTime = 0;
		timer = new Timer();
		count = 0.0f;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks do not count while the file is still empty, so timing begins once data
				// reaches the file.
				if(recordFile.length() == 0){
					return;
				}
				countTime++;
				count += 0.5;
				int value;
				synchronized(RecordingView.this){
					if(!isRecording){
						return;
					}
					// MediaRecorder amplitude runs up to 32767. Amplitude 4095 gives 4096*40/16384
					// = 10, and the maximum gives 80, which is clamped to 20, the meter's top
					// step.
					value = (mediaRecorder.getMaxAmplitude() + 1) * 40 / 16384;
				}
				if(value > 20)value = 20;
				demoLayout.setValue(value);
				Log.e("RecordingView","demoLayout.invalidate();");
				// A zero-delay post is used because this runs on the Timer thread, not the UI
				// thread.
				demoLayout.postInvalidateDelayed(0);
				//已经超过了两分钟,自动停止录音
				if(countTime > 240){
					handler.post(new Runnable() {
						@Override
						public void run() {
							autoFlag = true;
							dismiss();
						}
					});
				}
			}
		};
		// The first tick runs immediately, then one every 500 ms.
		timer.schedule(timerTask, 0, 500);
	}
	
	int countTime = 0;
	
	private void stopTime(){
		if(timer != null){
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		
		return false;
	}
	
	public boolean isAutoFlag() {
		return autoFlag;
	}
	
	public boolean isRecording(){
		return isRecording;
	}
	
	@Override
	public void dismiss() {
		// The listener is notified only when the popup is actually showing, so dismissing a hidden
		// popup, such as on a failed start, skips it.
		if(isShowing()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissListener.onClick(null);
				}
			});
		}
		super.dismiss();
	}

	public void setListener(View.OnClickListener listener) {
		this.dismissListener = listener;
	}
}
