/*
 * A draggable box kept inside the rectangle screent that tells a MagnifiterViewGroup which part of
 * the content it covers. Every placement updates leftX and topY and lays the view out. The covered
 * area is backRect: the box shifted by currentLeftDely and currentTopDely, minus topDely. It is
 * passed to the group's scroll and readyDraw. moveLeft, moveRight and moveEnter step the box
 * sideways or down one row; at the bottom-right corner moveRight posts a FileObject on the
 * EventBus. setManfiterView must run before any touch or move method, since those dereference
 * viewGroup.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import de.greenrobot.event.EventBus;

@SuppressLint("DrawAllocation")
public class BigerView extends FrameLayout implements BigMoveListener {

    private int mHeight;

    private int topY;
    private int leftX;
    private float last_x;
    private float last_y;
    /**
     * Limit rectangle for the box. Every clamp and edge test reads it, and setLimitRect, scrollY,
     * enter and extend change it in place.
     */
    private RectF screent;

    private RectF backRect = new RectF();
    /**
     * Subtracted from the box top so that backRect is measured from the top of the limit area.
     */
    private int topDely;
    private int visibleHeight;

    /**
     * Offsets added to the box position to reach content coordinates. move and endMove set them
     * from a scroll offset with its sign flipped.
     */
    private int currentTopDely;
    private int currentLeftDely;

    private RectF mRect;
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL; while it is set, onLayout scrolls the group
     * without calling readyDraw.
     */
    private boolean finishFlag;
    private MagnifiterViewGroup viewGroup;


    private int moveLength;

    /**
     * When true, onLayout only reapplies leftX and topY and leaves backRect untouched.
     */
    private boolean needLayout;


    public BigerView(Context context, int topDely, int height) {
        super(context);
        this.topDely = topDely;
        this.visibleHeight = height;
        leftX = 200;
        topY = 300;
        mHeight = DisplayUtil.convertDIP2PX(C.BigHeight);

        // Default step used by moveAuto: 50dp converted to pixels and divided by Shape.FACTOR.
        moveLength = (int) (DisplayUtil.convertDIP2PX(50) / Shape.FACTOR);
        init();
    }

    /**
     * This constructor leaves topDely and visibleHeight at 0, so init builds a limit rect of zero
     * height.
     */
    public BigerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeight = DisplayUtil.convertDIP2PX(C.BigHeight);
        init();
    }

    public void prepare() {
        currentTopDely = -MyApplication.getPaddingTop();
        needLayout = false;
        setVisibility(VISIBLE);
    }


    public void moveLeft() {
        int top, bottom, left, right;

        // At the left edge the box moves up one row to the right edge, or up to screent.top when
        // less than a box height remains. At the top-left corner nothing moves.
        if (isLeftSide()) {
            if (!isTopSide()) {
                top = (int) screent.top;
                if (screent.top + getHeight() <= getTop()) {
                    top = getTop() - getHeight();
                    bottom = getTop();
                } else {
                    bottom = top + getHeight();
                }

                left = (int) screent.right - getWidth();
                right = (int) screent.right;
            } else {
                return;
            }
        } else {
            left = (int) screent.left;
            // Otherwise the box steps left by getMRight(), snapping to screent.left when the step
            // would pass it. For example, left 400, right 700 and getMRight 150 give 250 to 550.
            if (getWidth() <= getLeft()) {
                left = getLeft() - getMRight();
                if (left < screent.left) {
                    left = (int) screent.left;
                    right = (int) screent.left + getWidth();
                } else {
                    right = getRight() - getMRight();
                }
            } else {
                right = (int) screent.left + getWidth();
            }
            top = getTop();
            bottom = getBottom();
        }
        leftX = left;
        topY = top;

        needLayout = false;
        layout(leftX, topY, right, bottom);
    }

    public void moveRight(int dely) {
        int top, bottom, left, right;

        // At the right edge, and not at the bottom, the box drops one row (or only to
        // screent.bottom if there is less room) and returns to the left edge.
        if (isRightSide()) {
            if (!isBottomSide()) {
                if (getBottom() + getHeight() <= screent.bottom) {
                    top = getTop() + getHeight();
                    bottom = getBottom() + getHeight();
                } else {
                    top = getTop() + ((int) screent.bottom - getBottom());
                    bottom = (int) screent.bottom;
                }
                left = (int) screent.left;
                right = (int) screent.left + getWidth();

            } else {
                // Bottom-right corner: nothing moves, and a new FileObject goes to EventBus
                // subscribers.
                FileObject fo = new FileObject();
                EventBus.getDefault().post(fo);
                return;
            }

        } else {
            left = (int) screent.left;
            // Shifts right by getMRight() minus dely, or pins the right edge to screent.right when
            // that would overflow. For example, left 100, getMRight 60 and dely 20 give left 140.
            if (getRight() + getMRight() <= screent.right) {
                left = getLeft() - dely + getMRight();
                right = getRight() - dely + getMRight();
            } else {
                left = getLeft() + ((int) screent.right - getRight());
                right = (int) screent.right;
            }
            top = getTop();
            bottom = getBottom();
        }
        leftX = left;
        topY = top;
        needLayout = false;
        layout(leftX, topY, right, bottom);
    }

    public void moveAuto() {
        moveRight(moveLength);
    }

    public void moveAuto(int dely) {
        moveRight(dely);
    }

    public boolean bottomSide() {

        int bottom = getBottom();
        // Outside form mode, returns false once the box bottom plus currentTopDely reaches the
        // displayed view's height; otherwise the 5px bottom test decides.
        if (!viewGroup.getReaderView().isFormFlag()) {
            if (bottom + currentTopDely >= viewGroup.getReaderView().getDisplayedView().getHeight()) {
                System.out.println("bottom====");
                return false;
            }
        }
        return isBottomSide();
    }

    // 通过反射获取状态栏高度，失败时使用默认值
    private int getStatusBarheight() {
        // Kept when the reflective lookup of the status bar dimension throws for any reason.
        int statusBarHeight = 72;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            int resId = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    public void moveEnter() {


        int bottom = getBottom();
        // Same end-of-page test as bottomSide; once past it the call does nothing.
        if (!viewGroup.getReaderView().isFormFlag()) {
            if (bottom + currentTopDely >= viewGroup.getReaderView().getDisplayedView().getHeight()) {
                System.out.println("bottom====");

                return;
            }
        }

        int top, left, right;
        // Not at the bottom: drops one row to the left edge, as moveRight does. It then calls
        // autoMove when the new box bottom passes the screen height less the status bar and a dp
        // margin built from C.BigHeight, Shape.FACTOR and C.TitleBeight.
        if (!isBottomSide()) {
            if (getBottom() + getHeight() <= screent.bottom) {
                top = getTop() + getHeight();
                bottom = getBottom() + getHeight();
            } else {
                top = getTop() + ((int) screent.bottom - getBottom());
                bottom = (int) screent.bottom;
            }
            left = (int) screent.left;
            right = (int) screent.left + getWidth();

            leftX = left;
            topY = top;

            needLayout = false;
            layout(leftX, topY, right, bottom);
            int statusBarHeight = getStatusBarheight();

            int c = MyApplication.getDispalyMetrics().heightPixels - statusBarHeight - DisplayUtil.convertDIP2PX((int) (C.BigHeight * Shape.FACTOR) + C.TitleBeight + 35);
            if (top + getHeight() > c) {
                viewGroup.getReaderView().autoMove();
            }

        } else {
            // At the bottom the box stays still; the reader view advances by one box height and
            // the content offset is recomputed instead.
            leftX = (int) screent.left;
            viewGroup.getReaderView().enterPressed(getHeight());
            needLayout = true;
            // Both branches store minus the displayed view's top, so 50 becomes -50 and -200
            // becomes 200. Adding the box height then steps one row, capped at the displayed
            // height minus screent.bottom; for example, 200+100=300 against a cap of 1500-1000=500
            // stays 300.
            currentTopDely = viewGroup.getReaderView().getDisplayedView().getTop();
            if (currentTopDely > 0) {
                currentTopDely = -currentTopDely;
            } else {
                currentTopDely = Math.abs(currentTopDely);
            }
            currentTopDely += getHeight();
            if (currentTopDely > (viewGroup.getReaderView().getDisplayedView().getHeight() - screent.bottom)) {
                currentTopDely = viewGroup.getReaderView().getDisplayedView().getHeight() - (int) screent.bottom;
            }
            viewGroup.scroll(leftX + currentLeftDely, getTop() + currentTopDely - topDely);
            backRect.set(leftX + currentLeftDely, getTop() + currentTopDely - topDely, leftX + currentLeftDely + getWidth(), getTop() + currentTopDely - topDely + getHeight());
            viewGroup.readyDraw(backRect);
            layout(leftX, getTop(), leftX + getWidth(), getTop() + getHeight());
        }
    }

    private boolean isLeftSide() {
        return getLeft() == screent.left;
    }

    private boolean isTopSide() {
        return getTop() == screent.top;
    }

    private boolean isRightSide() {
        return getRight() == screent.right;
    }

    /**
     * The other edge tests compare exactly, but the bottom allows 5px of slack.
     */
    private boolean isBottomSide() {
        return Math.abs((getBottom() - screent.bottom)) <= 5;
    }

    public void setManfiterView(MagnifiterViewGroup view) {
        this.viewGroup = view;
        this.viewGroup.setBigerView(this);
    }

    /**
     * Rebuilds screent from the constructor's values, which discards changes made by setLimitRect
     * or scrolling; the view is not laid out again.
     */
    public void reset() {
        currentTopDely = -MyApplication.getPaddingTop();
        currentLeftDely = 0;
        DisplayMetrics displayMetrics = MyApplication.getDispalyMetrics();
        screent = new RectF(0, topDely, displayMetrics.widthPixels, visibleHeight);
        leftX = 200;
        topY = 300;

    }

    private void init() {
        DisplayMetrics displayMetrics = MyApplication.getDispalyMetrics();
        screent = new RectF(0, topDely, displayMetrics.widthPixels, visibleHeight);

        mRect = new RectF();
        finishFlag = false;

    }


    public void changeRect(int top, int right, int bottom) {
        screent = new RectF(0, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();
        switch (ea) {
            case MotionEvent.ACTION_DOWN:
                needLayout = false;
                finishFlag = true;
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would skew coordinates relative to the view.
                last_x = event.getRawX();
                last_y = event.getRawY();
                this.viewGroup.readyMove();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - last_x;
                float y = event.getRawY() - last_y;

                float agreeleft = getLeft() + x;
                float ay = getTop() + y;
                float agreeright = getRight() + x;
                float ax = getBottom() + y;

                leftX = (int) agreeleft;
                topY = (int) ay;

                // The box moves freely while dragging; clamping to screent happens only on
                // release.
                layout((int) agreeleft, (int) ay, (int) agreeright, (int) ax);

                last_x = (int) event.getRawX();
                last_y = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clamps left, then right, then top, then bottom, so for a box larger than screent
                // the right and bottom clamps win.
                if (leftX < screent.left)
                    leftX = (int) screent.left;
                if (leftX + getWidth() > screent.right)
                    leftX = (int) screent.right - getWidth();

                if (topY < screent.top)
                    topY = (int) screent.top;
                if (topY + getHeight() > screent.bottom)
                    topY = (int) screent.bottom - getHeight();

                layout(leftX, topY, leftX + getWidth(), topY + getHeight());
                viewGroup.endMove();
                backRect.set(leftX + currentLeftDely, getTop() + currentTopDely - topDely, leftX + getWidth() + currentLeftDely, getTop() + currentTopDely - topDely + getHeight());
                viewGroup.readyDraw(backRect);
                finishFlag = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The nested layout call re-enters onLayout with the height forced to mHeight; once the
        // bounds already match, changed is false and nothing more happens.
        if (changed && needLayout) {
            layout(leftX, topY, leftX + getWidth(), topY + mHeight);

        } else if (changed) {
            backRect.set(leftX + currentLeftDely, topY - topDely + currentTopDely, leftX + currentLeftDely + getWidth(), topY - topDely + currentTopDely + getHeight());
            if (finishFlag) {
                this.viewGroup.scroll(backRect.left, backRect.top);
            } else {
                this.viewGroup.scroll(backRect.left, backRect.top);
                this.viewGroup.readyDraw(backRect);
            }
            layout(leftX, topY, leftX + getWidth(), topY + mHeight);
        }

    }

    @Override
    public void readyMove() {
        needLayout = true;
        viewGroup.readyMove();

    }

    @Override
    public void move(int i, int j) {
        // Both branches amount to currentTopDely = -i (25 gives -25, -40 gives 40).
        // currentLeftDely becomes max(0, -j) (30 gives 0, -15 gives 15).
        if (i > 0) {
            currentTopDely = -i;
        } else {
            currentTopDely = Math.abs(i);
        }

        if (j > 0) {
            currentLeftDely = 0;
        } else {
            currentLeftDely = Math.abs(j);
        }
        this.viewGroup.scroll(leftX + currentLeftDely, topY - topDely + currentTopDely);

    }

    @Override
    public void endMove(int i, int j) {

        // Same offset rule as move, but the area is redrawn rather than only scrolled.
        if (i > 0) {
            currentTopDely = -i;
        } else {
            currentTopDely = Math.abs(i);
        }

        if (j > 0) {
            currentLeftDely = 0;
        } else {
            currentLeftDely = Math.abs(j);
        }

        this.viewGroup.endMove();
        backRect.set(leftX + currentLeftDely, topY - topDely + currentTopDely, leftX + getWidth() + currentLeftDely, topY - topDely + currentTopDely + getHeight());
        viewGroup.readyDraw(backRect);

    }

    /**
     * Clamps only against the top and left edges, and uses whatever width the view currently has.
     */
    public void initLayout(int x, int y) {
        leftX = x;
        topY = y;

        if (leftX < screent.left)
            leftX = (int) screent.left;
        if (topY < screent.top)
            topY = (int) screent.top;
        layout(leftX, topY, leftX + getWidth(), topY + mHeight);
    }

    public void endMoveForm(float dy) {
        // Lowers currentTopDely by dy, so backRect shifts while topY is unchanged here.
        currentTopDely -= dy;
        this.viewGroup.endMove();
        backRect.set(leftX + currentLeftDely, topY - topDely + currentTopDely, leftX + getWidth() + currentLeftDely, topY - topDely + currentTopDely + getHeight());
        viewGroup.readyDraw(backRect);
    }

    public int getMRight() {
        // Scales getLineX() from the edit view's width to this view's width with integer division,
        // so 120 * 300 / 600 = 60. An edit view of width 0 yields the full width instead of
        // dividing by zero.
        if (viewGroup.getEditView().getWidth() == 0) {
            return getWidth();
        }
        return (viewGroup.getEditView().getLineX()) * getWidth()
                / viewGroup.getEditView().getWidth();

    }

    // 设置限定区域，并保证当前位置包含在区域内
    public void setLimitRect(Rect r, int dely) {
        // Puts the box at the left edge of r with its top BigHeight dp above r.bottom; for
        // example, bottom 900 and 150px give topY 750. screent is then widened until it contains
        // the box.
        leftX = r.left;
        topY = r.bottom - DisplayUtil.convertDIP2PX(C.BigHeight);
        screent.set(r);
        currentTopDely = -dely;
        layout(leftX, topY, leftX + getWidth(), topY + getHeight());

        if (screent.bottom < topY + getHeight())
            screent.bottom = topY + getHeight();
        if (topY < screent.top)
            screent.top = topY;
        if (leftX < screent.left)
            screent.left = leftX;
        if (screent.right < leftX + getWidth())
            screent.right = leftX + getWidth();

    }

    @Override
    public void changeScreenHeight(int height) {

    }

    @Override
    public void scrollY(int y) {
        // Shifts the limit and the box by y and lowers currentTopDely by y through endMoveForm, so
        // the top of backRect (topY - topDely + currentTopDely) stays where it was.
        screent.top += y;
        screent.bottom += y;
        topY += y;
        endMoveForm(y);
        requestLayout();
    }

    @Override
    public void show(int ly) {

    }

    public void enter(float dy) {
        // Only the top of screent moves, up by dy. endMoveForm(-dy) raises currentTopDely by dy,
        // which moves backRect down while the box stays.
        screent.top -= dy;
        endMoveForm(-dy);
        requestLayout();
    }

    public void extend(float delta) {
        // Grows the limit downward without moving or redrawing the box.
        screent.bottom += delta;

    }
}
