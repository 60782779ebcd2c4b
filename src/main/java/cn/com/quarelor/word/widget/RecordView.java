/*
 * Floating, draggable panel that records microphone audio in AMR segments, shows an elapsed-time
 * clock, and hands the merged result to a RecordListener. Each start or resume creates a new temp
 * file in the listener's directory. Pause closes the current segment into tempFiles, and stop
 * closes the last one and merges all segments on a background executor. A Timer thread ticks the
 * clock and posts text to the Handler, which also receives the merged path and reports it with the
 * clip length in seconds. The listener must be set before restore or initRecord is called.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音输入的 view
 *
 */
public class RecordView extends LinearLayout {

    /**
     * Raw screen coordinates of the last touch event; each move is measured from these and they
     * are reset after every move, so a drag advances step by step.
     */
    private float last_x;
    private float last_y;

    private Handler handler;

    /**
     * Position the panel forces on itself in onLayout; init sets it to screen-centered, drags
     * update it, and restore zeroes it.
     */
    private int leftX = 0;

    private int topY = 0;

    /**
     * 屏幕范围内的矩形
     */
    private RectF screent;

    /**
     * 当前控件位置的矩形
     */
    private RectF mRect;

    private Button stopButton;

    private Button pauseButton;

    private TextView clock;

    private ImageView recordImage;

    /**
     * Elapsed clock counters, advanced only by ClockTask on the timer thread; minute is not
     * capped, so 75 minutes shows as "75:00".
     */
    private int second = 0;

    private int minute = 0;

    private int hour = 0;

    private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");

    /**
     * Joins the minute and the padded second, e.g. minute 2 and "07" give "2:07"; the handler
     * later parses this text back into seconds.
     */
    private static final String TIMER_FORMAT = "%s:%s";

    /**
     * Runs ClockTask once per second after a one-second delay; it is cancelled on pause and stop,
     * and a cancelled Timer cannot be rescheduled, so every resume or restore creates a new one.
     */
    private Timer timer;

    /**
     * True while paused; decides whether the pause button pauses or resumes.
     */
    private boolean pauseFlag;

    private RecordListener recordListener;

    private String strTempFile = "recaudio_";

    /**
     * Recorder for the current segment only; it is null between segments, which pauseRecord and
     * stopRecord check before calling stop.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Temp file of the latest segment; it stays set after the segment is closed, so stopRecord
     * still sees a non-null file after a pause.
     */
    private File mRecAudioFile;

    /**
     * Closed segments in recording order, later merged by stopRecord.
     */
    private List<File> tempFiles = new ArrayList<>();

    /**
     * Target name passed to the merge and echoed back to finishRecord; it must be set before
     * stopping.
     */
    private String fileName;

    public RecordListener getRecordListener() {
        return recordListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Builds the views and starts the clock, but no recording begins until restore or initRecord
     * is called.
     */
    public RecordView( Context context) {
        super(context);
        init(context);
    }

    /**
     * Prepares a fresh session: moves the panel to the top-left corner on the next changed layout,
     * forgets earlier segment references, zeroes the counters, replaces the timer, clears the
     * pause state and starts a new segment. The clock text itself only changes at the first tick.
     */
    public void restore() {

        this.leftX = 0;

        this.topY = 0;

        last_x = 0;

        last_y = 0;

        this.tempFiles.clear();

        second = 0;

        minute = 0;

        hour = 0;

        // A running timer is cancelled first so that two ClockTasks never advance the same
        // counters.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new ClockTask(), 1000, 1000);
        this.pauseFlag = false;
        initRecord();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Starts a new AMR segment in the directory returned by recordListener.currentPath().
     * MediaRecorder needs this order: source, then output format, then encoder, then output file,
     * then prepare and start; out of order it throws. A null directory only shows a toast and
     * leaves no recorder running. Any exception during setup releases the half-built recorder,
     * hides the whole panel and shows the same toast.
     */
    public void initRecord() {
        try {
            File file = recordListener.currentPath();
            if (file != null) {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // Unique name built from the "recaudio_" prefix and ".amr" suffix, so repeated
                // resumes never overwrite an earlier segment.
                mRecAudioFile = File.createTempFile(strTempFile, ".amr", file);
                mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            }else{
                Toast.makeText(getContext(), R.string.word_cannot_record, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            this.setVisibility(View.GONE);
            Toast.makeText(getContext(), R.string.word_cannot_record, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 暂停录音
     */
    private void pauseRecord() {
        // Closes the active segment and queues its file; with no recorder running it does nothing,
        // so the same file is not queued twice.
        if (mRecAudioFile!=null&&mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            tempFiles.add(mRecAudioFile);
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // If a recorder is active, its segment is closed and queued and the clock stops; if
        // already paused, the queued segments are used as they are. Any queued segments then go to
        // RecordUtil.mergeParts on the application executor.
        if (mRecAudioFile != null) {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                tempFiles.add(mRecAudioFile);
                mMediaRecorder = null;
                timer.cancel();
                timer = null;
            }
            if (!tempFiles.isEmpty()) {
                // The list is copied and the field cleared before the task runs, so the background
                // merge keeps its own segments while a later restore or pause can reuse tempFiles.
                final List<File> parts = new ArrayList<>(tempFiles);
                tempFiles.clear();
                MyApplication.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String mergeParts = RecordUtil.mergeParts(fileName, parts);
                        // Message 2 carries the merged path back to the handler's thread, where
                        // finishRecord is called.
                        handler.obtainMessage(2, mergeParts).sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Builds a fixed horizontal row: stop button, a column with the sound image above the clock,
     * and the pause button; then starts the clock and installs drag handling.
     */
    @SuppressLint("ResourceAsColor")
    private void init(Context context) {

        DisplayMetrics dispalyMetrics = MyApplication.getDispalyMetrics();

        // The start position centers a 183dp by 100dp box on the screen; for example, if the width
        // converts to 549px on a 1080px screen, leftX is (1080 - 549) / 2 = 265 after integer
        // division.
        this.leftX = (dispalyMetrics.widthPixels - DisplayUtil.convertDIP2PX(183)) / 2;

        this.topY = (dispalyMetrics.heightPixels - DisplayUtil.convertDIP2PX(100)) / 2;

        /**
         * 屏幕底部留出 20dp 的空隙
         */
        screent = new RectF(0, 0, dispalyMetrics.widthPixels, dispalyMetrics.heightPixels - DisplayUtil.convertDIP2PX(20));

        // Reused on every move to test the proposed bounds without allocating.
        mRect = new RectF();

        // Created on the constructing thread, so clock ticks and merge results from other threads
        // are delivered there.
        handler = new MyHandler(this);

        /**
         * 设置为横向布局
         */
        setOrientation(HORIZONTAL);

        /**
         * 设置间隙
         */
        int padding = DisplayUtil.convertDIP2PX(20);
        setPadding(padding / 2, padding / 3, padding / 2, 0);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        /**
         * 设置这个控件的大小
         */
        LayoutParams param = new LinearLayout.LayoutParams(DisplayUtil.convertDIP2PX(183), DisplayUtil.convertDIP2PX(60));
        // This margin is in raw pixels, unlike the dp-converted sizes.
        param.leftMargin = 10;
        setLayoutParams(param);

        /**
         * 设置背景
         */
        this.setBackgroundResource(R.drawable.word_recording_bg);

        /**
         * 设置停止 按钮
         */
        LayoutParams stopButtonParam = new LinearLayout.LayoutParams(DisplayUtil.convertDIP2PX(35), DisplayUtil.convertDIP2PX(35));
        stopButtonParam.leftMargin = DisplayUtil.convertDIP2PX(8);
        stopButtonParam.topMargin = DisplayUtil.convertDIP2PX(5);
        stopButton = new Button(context);
        // Ids 1 and 2 are the values onListener switches on; changing them means changing those
        // cases too.
        stopButton.setId(1);
        stopButton.setLayoutParams(stopButtonParam);
        stopButton.setOnClickListener(onListener);
        stopButton.setBackgroundResource(R.drawable.word_record_stop);

        /**
         * 设置 图片和 计时的
         */
        LayoutParams imageClockParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageClockParam.leftMargin = DisplayUtil.convertDIP2PX(20);
        imageClockParam.rightMargin = DisplayUtil.convertDIP2PX(20);

        LinearLayout imageClockLyout = new LinearLayout(context);
        imageClockLyout.setOrientation(VERTICAL);

        imageClockLyout.setLayoutParams(imageClockParam);
        imageClockLyout.setGravity(Gravity.CENTER);

        /**
         * 声音的图片
         */
        LayoutParams imageParam = new LinearLayout.LayoutParams(DisplayUtil.convertDIP2PX(18), DisplayUtil.convertDIP2PX(28));

        recordImage = new ImageView(context);
        recordImage.setLayoutParams(imageParam);
        recordImage.setBackgroundResource(R.drawable.word_recording);

        /**
         * 设置 暂停 按钮
         */
        LayoutParams pauseButtonParam = new LinearLayout.LayoutParams(DisplayUtil.convertDIP2PX(35), DisplayUtil.convertDIP2PX(35));
        pauseButtonParam.rightMargin = DisplayUtil.convertDIP2PX(8);
        pauseButtonParam.topMargin = DisplayUtil.convertDIP2PX(5);
        pauseButton = new Button(context);
        pauseButton.setId(2);
        pauseButton.setLayoutParams(pauseButtonParam);
        pauseButton.setOnClickListener(onListener);
        pauseButton.setBackgroundResource(R.drawable.word_record_pause);

        /**
         * 设置 计时器
         */
        LayoutParams clockParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        clock = new TextView(context);
        clock.setLayoutParams(clockParam);
        // Placeholder until the first tick, about a second later, replaces it with minute:second
        // text.
        clock.setText("0:00");

        imageClockLyout.addView(recordImage);
        imageClockLyout.addView(clock);

        addView(stopButton);

        addView(imageClockLyout);

        addView(pauseButton);

        // The clock starts at construction, before any recording; restore replaces this timer.
        timer = new Timer();
        timer.schedule(new ClockTask(), 1000, 1000);

        // An empty click listener makes the panel clickable, so its own touch handling claims
        // ACTION_DOWN and keeps receiving the MOVE events the drag listener needs, even though
        // that listener returns false.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        /**
         * 设置 可以滑动
         */
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        last_x = event.getRawX();
                        last_y = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Finger offset since the last event, in raw screen pixels.
                        float dx = event.getRawX() - last_x;

                        float dy = event.getRawY() - last_y;

                        float left = v.getLeft() + dx;
                        float top = v.getTop() + dy;
                        float right = v.getRight() + dx;
                        float bottom = v.getBottom() + dy;

                        mRect.set(left, top, right, bottom);

                        // If the panel stays fully on screen, it moves by the offset. Otherwise
                        // only a panel exactly as wide as the usable screen is handled: it is
                        // pinned horizontally and its top is clamped into range. Any other
                        // off-screen move is dropped.
                        if (screent.contains(mRect)) {

                            leftX = (int) left;

                            topY = (int) top;

                            layout(leftX, topY, (int) right, (int) bottom);

                        } else if (right - left == screent.right) {

                            left = 0;

                            right = screent.right;

                            if (top < 0) {
                                top = 0;
                            }
                            if (top + getHeight() > screent.bottom) {
                                top = screent.bottom - getHeight();
                            }

                            leftX = (int) left;

                            topY = (int) top;

                            // The bottom is rebuilt from the clamped top so the height stays the
                            // same.
                            layout(leftX, topY, (int) right, (int) top + getHeight());
                        }

                        // Updated even when the move was rejected, so rejected movement is
                        // discarded rather than built up, and reversing direction moves the panel
                        // at once.
                        last_x = (int) event.getRawX();
                        last_y = (int) event.getRawY();

                        break;

                    case MotionEvent.ACTION_UP:

                        break;
                }

                // Returning false lets the view's own onTouchEvent and click handling still run.
                return false;
            }
        });

    }

    /**
     * When the parent lays the panel out again with changed bounds, the panel is moved back to
     * leftX/topY; without this, any parent relayout would snap a dragged panel back to its layout
     * position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            layout(leftX, topY,
                    leftX + getWidth(), topY + getHeight());
        }
    }

    /**
     * Public way to stop, same as tapping the stop button.
     */
    public void finish() {
        stopRecord();
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; what 1 sets the clock text,
     * what 2 carries the merged file path.
     */
    static class MyHandler extends Handler {

        WeakReference<RecordView> recordView;

        MyHandler(RecordView recordView) {
            this.recordView = new WeakReference<>(recordView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String chronometer = (String) msg.obj;
                recordView.get().clock.setText(chronometer);
            } else if (msg.what == 2){
                String path = (String) msg.obj;
                // The clip length is read back from the displayed clock, so it can trail the
                // counters by up to one tick; "3:07" becomes 3 * 60 + 7 = 187 seconds. Text
                // without a colon is parsed as plain seconds, and unparsable text leaves 0.
                String time = recordView.get().clock.getText().toString();
                int timer = 0;
                try {
                    if(time.contains(":")) {
                        String[] split = time.split(":");
                        timer = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
                    }else {
                        timer = Integer.parseInt(time);
                    }
                }catch (Exception e){}
                recordView.get().recordListener.finishRecord(path, recordView.get().fileName, String.valueOf(timer));
            }
        }
    }

    /**
     * Shared by both buttons and dispatched on their ids.
     */
    private OnClickListener onListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 1:
                    stopRecord();
                    break;
                case 2:
                    if (!pauseFlag) {
                        // Pausing stops the clock before closing the segment; resuming starts a
                        // new timer and a new segment file, so each pause and resume adds one file
                        // to the merge.
                        timer.cancel();
                        timer = null;
                        pauseRecord();
                        pauseFlag = true;
                        pauseButton.setBackgroundResource(R.drawable.word_record_play);
                    } else {
                        timer = new Timer();
                        timer.schedule(new ClockTask(), 1000, 1000);
                        pauseFlag = false;
                        pauseButton.setBackgroundResource(R.drawable.word_record_pause);
                        initRecord();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it only updates counters and posts text through the
     * handler instead of touching the TextView.
     */
    private class ClockTask extends TimerTask {

        public void run() {

            // Seconds wrap from 59 to 0 and carry one into minutes, e.g. 0:59 ticks to 1:00.
            if (second == 59) {
                minute += 1;
                second = 0;
            } else {
                second += 1;
            }

            String format = DECIMAL_FROMAT.format(second);

            handler.obtainMessage(1, String.format(TIMER_FORMAT, minute, format)).sendToTarget();
        }
    }
}
