/*
 * Keeps an EditText at a fixed position inside a FrameLayout. initLocation stores the left and
 * top, sets the layout size from the given bounds and lays the view out there. After each layout
 * pass that changes the bounds, onLayout moves it back to the stored corner at its current size.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class EditFormView extends EditText {
    private boolean dragFlag;

    public EditFormView(Context context) {
        super(context);
    }

    public EditFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private int leftX;
    private int topY;

    public void initLocation(int leftX, int topY, int right, int bottom) {
        this.leftX = leftX;
        this.topY = topY;

        // Needs FrameLayout.LayoutParams to be attached already. Any other params type throws
        // ClassCastException. Example: bounds 10,20,110,60 give 100 by 40.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = right - leftX;
        params.height = bottom - topY;
        setLayoutParams(params);
        layout(this.leftX, this.topY, right, bottom);
        requestLayout();

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Re-applies the stored corner so a parent pass cannot move the view. The next pass is
            // unchanged, which stops the recursion.
            layout(leftX, topY, leftX + getWidth(), topY + getHeight());
        }
    }
}
