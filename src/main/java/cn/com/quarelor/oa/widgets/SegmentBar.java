/*
 * Builds equal-width text tabs from labels, storing each tab's index as its tag. onClick reads the
 * tag back, highlights that tab through select and notifies the listener only when the selection
 * actually changes. current holds the selected index, or -1 before any tabs exist.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs made from labels; a tap selects a tab and tells the listener its position.
 */
public class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener listener;
    private int current = -1;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Makes one tab a label and selects the first.
     */
    public void setLabelTextArray(String[] labels) {
        removeAllViews();
        // With an empty array no tab is made, yet select(0) still sets current to 0.
        current = -1;
        for (int i = 0; i < labels.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally, so three labels take a third each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The listener is not called here, so the initial first-tab selection goes unreported.
        select(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast requires every child to be a TextView.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            // The chosen tab gets the blue text and the others gray; setSelected also drives any
            // state-list drawable on the tab.
            tab.setTextColor(i == index ? Color.parseColor("#2B7DE1") : Color.parseColor("#666666"));
        }
        current = index;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index stored when the tab was built, unboxed here.
        int index = (Integer) v.getTag();
        // Tapping the tab already selected does nothing, so the listener hears only changes.
        if (index == current) {
            return;
        }
        select(index);
        if (listener != null) {
            listener.onClick(index);
        }
    }
}
