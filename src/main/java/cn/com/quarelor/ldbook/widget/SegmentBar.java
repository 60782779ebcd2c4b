package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of segment buttons, one per label. Exactly one is chosen; choosing another one (by a tap
 * or by setDefaultBarItem) tells the listener its index. Subclasses make the buttons in
 * resolveStringArray, tag each with its index and let this class handle their clicks.
 */
public class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int index);
    }

    protected String[] stringArray = new String[0];
    private OnSegmentBarChangedListener listener;
    private int current = -1;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(Context context, String[] labels) {
        stringArray = labels;
        removeAllViews();
        current = -1;
        resolveStringArray(context);
    }

    protected void resolveStringArray(Context context) {
        for (int i = 0; i < stringArray.length; i++) {
            Button button = new Button(context);
            button.setText(stringArray[i]);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setTag(i);
            button.setOnClickListener(this);
            addView(button);
        }
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the segment at index and tells the listener, even when it is already the chosen one.
     */
    public void setDefaultBarItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        choose(index);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag != current) {
            choose((Integer) tag);
        }
    }

    private void choose(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onBarItemChanged(index);
        }
    }
}
