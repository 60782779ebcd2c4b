/*
 * Draggable icon button for a sound or video attachment placed over the page. Taps are detected by
 * a GestureDetector fed from the touch listener, and the same listener drags the button within the
 * screen rectangle. Position lives in leftX/topY, with -1 meaning unknown; onLayout syncs it with
 * the model held in the tag or in attach, then reapplies it. One constructor serves a new
 * recording with a popup menu, the other an existing attachment with a click callback.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * 播放录音的 图片
 */
@SuppressLint("ViewConstructor")
public class RecordWidget extends Button implements GestureDetector.OnGestureListener{

    private float last_x;

    private float last_y;

    private GestureDetector mGestureDetector;

    private MoveAttach attach;

    private int leftX = -1;

    private int topY = -1;

    /**
     * 屏幕范围内的矩形
     */
    private RectF screent;

    private RectF mRect;

    private OnClickListener onClickListener;

    private RecordListener recordListener;

    private PopupWindow moreWindow;

    /**
     * For a recording in progress: there is no attachment, so the plain sound icon is shown and
     * the position stays -1 until initLocation or a tag supplies it.
     */
    public RecordWidget(Context context, PopupWindow moreWindow, RecordListener recordListener) {
        super(context);
        this.moreWindow = moreWindow;
        this.recordListener = recordListener;
        mGestureDetector = new GestureDetector(this);
        init();
    }

    /**
     * For an existing attachment; init runs first because it reads attach to pick the icon, then
     * the stored position is copied in.
     */
    public RecordWidget(Context context, MoveAttach attach, OnClickListener onClickListener) {

        super(context);

        this.onClickListener = onClickListener;

        mGestureDetector = new GestureDetector(this);

        this.attach = attach;

        init();

        this.leftX = attach.getX();

        this.topY = attach.getY();

    }

    /**
     * Default spot for a new widget, 30dp in and 60dp down.
     */
    public void initLocation() {

        this.leftX = DisplayUtil.convertDIP2PX(30);

        this.topY = DisplayUtil.convertDIP2PX(60);
    }

    private void init() {

        DisplayMetrics dispalyMetrics = MyApplication.getDispalyMetrics();

        /**
         * 屏幕底部留出 60dp 的空隙
         */
        screent = new RectF(0, 0, dispalyMetrics.widthPixels, dispalyMetrics.heightPixels - DisplayUtil.convertDIP2PX(60));

        mRect = new RectF();

        // Size is given in raw pixels, not dp.
        setLayoutParams(new LinearLayout.LayoutParams(70, 55));

        // 类型 0 为录音，其余为视频
        if (attach == null) {
            setBackgroundResource(R.drawable.word_true_sound);
        } else if (attach.getType() == 0) {
            if (attach.isNew()) {
                setBackgroundResource(R.drawable.word_true_sound_new);
            } else {
                setBackgroundResource(R.drawable.word_true_sound);
            }
        } else {
            if (attach.isNew()) {
                setBackgroundResource(R.drawable.word_true_video_new);
            } else {
                setBackgroundResource(R.drawable.word_true_video);
            }
        }

        /**
         * 设置 可以滑动
         */
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the gesture detector first so a tap without movement reaches
                // onSingleTapUp; the drag code below then runs on the same event.
                mGestureDetector.onTouchEvent(event);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        last_x = event.getRawX();
                        last_y = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float dx = event.getRawX() - last_x;

                        float dy = event.getRawY() - last_y;

                        float left = v.getLeft() + dx;
                        float top = v.getTop() + dy;
                        float right = v.getRight() + dx;
                        float bottom = v.getBottom() + dy;

                        mRect.set(left, top, right, bottom);

                        // The button moves only when it stays fully inside screent, with a special
                        // case for a button as wide as the screen; other moves are discarded and
                        // their offset is lost.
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

                            layout(leftX, topY, (int) right, (int) top + getHeight());
                        }

                        last_x = (int) event.getRawX();
                        last_y = (int) event.getRawY();

                        break;

                    case MotionEvent.ACTION_UP:


                        break;
                }

                // Returning false lets Button's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * On a changed layout, a known position is written into the model (the MoveRecord tag if
     * present, else attach) so it is kept; an unknown one (-1) is loaded from that model. The
     * button is then laid out at that point, which keeps dragged positions across parent
     * relayouts.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            if (getTag() instanceof MoveRecord) {
                MoveRecord record = (MoveRecord) getTag();
                if (leftX != -1 && topY != -1) {
                    record.setX(leftX);
                    record.setY(topY);
                } else {
                    leftX = record.getX();
                    topY = record.getY();
                }
            } else {
                if (leftX != -1 && topY != -1) {
                    attach.setX(leftX);
                    attach.setY(topY);
                } else {
                    leftX = attach.getX();
                    topY = attach.getY();
                }
            }
            layout(leftX, topY, leftX + getWidth(), topY + getHeight());
        }
    }

    /**
     * With a RecordListener, it acts only once isFinish() is true: it marks this widget as current
     * and opens the popup below it. Otherwise the attachment is stored as the tag before the click
     * callback runs, so the callback can read it from the view.
     */
    public void onClick() {
        if (recordListener != null) {
            if (recordListener.isFinish()) {
                recordListener.setCurrentRecord(this);
                if(moreWindow!=null){
                    moreWindow.showAsDropDown(this);
                }
            }
        } else {
            if (onClickListener != null) {
                setTag(attach);
                onClickListener.onClick(this);
            }
        }
    }

    /**
     * A single tap is the only gesture acted on; returning true reports it as consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onClick();
        return true;
    }

    /**
     * The remaining gesture callbacks ignore their events and return false or do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
}
