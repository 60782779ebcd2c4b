// Stand-in for the JazzyListView library's JazzyListView (library not served by any registry): a ListView
// whose items animate in as they scroll into view.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
    private final JazzyHelper mHelper;

    public JazzyListView(Context context) {
        this(context, null);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHelper = new JazzyHelper(this);
        super.setOnScrollListener(mHelper);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mHelper.setOnScrollListener(l);
    }

    public void setTransitionEffect(int transitionEffect) {
        mHelper.setTransitionEffect(transitionEffect);
    }

    public void setSimulateGridWithList(boolean simulateGridWithList) {
        mHelper.setSimulateGridWithList(simulateGridWithList);
    }

    public void setShowFlag(boolean show) {
        mHelper.setShowFlag(show);
    }

    public void removeAnimation() {
        mHelper.removeAnimation();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        mHelper.onLayout();
    }
}
