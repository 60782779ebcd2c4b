package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oalibrary.R;

/**
 * A row of tabs, one per label. A tap on a tab other than the last chosen one chooses it and tells
 * the listener its index; setDefaultBarItem does the same from code. setChooseBarItem and
 * changeLast let the owner move the choice without being told. setNumRed puts a red dot on the
 * tabs whose number is above 0.
 */
public class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int index);
    }

    private OnSegmentBarChangedListener listener;
    private TextView[] items = new TextView[0];
    private View[] dots = new View[0];
    private boolean weightFlag = true;
    private int last = -1;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** true: the tabs share the width equally; false: each tab is as wide as its label. */
    public void setWeightFlag(boolean weightFlag) {
        this.weightFlag = weightFlag;
    }

    public void setValue(Context context, String[] labels) {
        removeAllViews();
        last = -1;
        items = new TextView[labels.length];
        dots = new View[labels.length];
        int dotSize = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            FrameLayout cell = new FrameLayout(context);
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dotSize, dotSize, dotSize, dotSize);
            item.setBackgroundResource(i == 0 ? R.drawable.lib_tab_bar_left
                    : i == labels.length - 1 ? R.drawable.lib_tab_bar_right : R.drawable.lib_tab_bar_center);
            item.setTag(i);
            item.setOnClickListener(this);
            cell.addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            View dot = new View(context);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            dot.setVisibility(GONE);
            cell.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));

            items[i] = item;
            dots[i] = dot;
            addView(cell, weightFlag ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.listener = listener;
    }

    /** Chooses the tab at index and tells the listener. */
    public void setDefaultBarItem(int index) {
        if (index < 0 || index >= items.length) {
            return;
        }
        choose(index);
    }

    /** Shows the tab at index as chosen, without telling the listener. */
    public void setChooseBarItem(int index) {
        int chosen = ContextCompat.getColor(getContext(), R.color.lib_text_tab_choose);
        int normal = ContextCompat.getColor(getContext(), R.color.lib_text_gary);
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == index);
            items[i].setTextColor(i == index ? chosen : normal);
        }
    }

    /** Takes index as the last chosen tab, so a tap on it is ignored. */
    public void changeLast(int index) {
        last = index;
    }

    public void setNumRed(int[] nums) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setVisibility(nums != null && i < nums.length && nums[i] > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag != last) {
            choose((Integer) tag);
        }
    }

    private void choose(int index) {
        last = index;
        setChooseBarItem(index);
        if (listener != null) {
            listener.onBarItemChanged(index);
        }
    }
}
