package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.PopupDrawListener;

/**
 * The magnifier frame over the small pad's preview. Its place picks the band of the pad that is
 * written, enlarged by Shape.FACTOR, in the magnifier. It steps right along a line as the writing
 * fills the band and then down to the next line.
 */
public class PopupBigerView extends View implements BigMoveListener {

    /** The whole pad area in preview pixels. */
    private final Rect area;
    private PopupDrawListener viewGroup;
    private int left;
    private int top;

    public PopupBigerView(Context context, Rect area) {
        super(context);
        this.area = new Rect(area);
    }

    public void setViewGroup(PopupDrawListener viewGroup) {
        this.viewGroup = viewGroup;
    }

    private int frameWidth() {
        ViewGroup.LayoutParams p = getLayoutParams();
        return p != null && p.width > 0 ? p.width : Math.max(getWidth(), 1);
    }

    private int frameHeight() {
        ViewGroup.LayoutParams p = getLayoutParams();
        return p != null && p.height > 0 ? p.height : Math.max(getHeight(), 1);
    }

    private void place(int x, int y) {
        int maxX = Math.max(0, area.width() - frameWidth());
        left = Math.max(0, Math.min(x, maxX));
        top = Math.max(0, y);
        setTranslationX(left);
        setTranslationY(top);
        if (viewGroup != null) {
            RectF band = new RectF(left, top, left + frameWidth(), top + frameHeight());
            viewGroup.scroll(left, top);
            viewGroup.readyDraw(band);
        }
    }

    /** Steps the frame on when the writing reaches the magnifier's right edge. */
    public void moveAuto() {
        if (left + frameWidth() >= area.width()) {
            moveEnter();
        } else {
            moveRight(frameWidth() * 2 / 3);
        }
    }

    public void moveLeft() {
        place(left - frameWidth(), top);
    }

    public void moveRight(int dx) {
        place(left + dx, top);
    }

    /** To the start of the next line, growing the pad when it is full. */
    public void moveEnter() {
        int next = top + frameHeight();
        if (viewGroup != null && next + frameHeight() > viewGroup.getTotalHeight()) {
            viewGroup.moveDown(frameHeight());
        }
        place(0, next);
    }

    @Override
    public void readyMove() {
        if (viewGroup != null) {
            viewGroup.readyMove();
        }
    }

    @Override
    public void move(int x, int y) {
        place(x - frameWidth() / 2, y);
    }

    @Override
    public void endMove(int x, int y) {
        place(x - frameWidth() / 2, y);
        if (viewGroup != null) {
            viewGroup.endMove();
        }
    }

    @Override
    public void scrollY(int y) {
        setTranslationY(top - y);
    }

    @Override
    public void changeScreenHeight(int height) {
        area.bottom = area.top + height;
    }

    @Override
    public void show(int y) {
        setVisibility(VISIBLE);
        place(left, y);
    }
}
