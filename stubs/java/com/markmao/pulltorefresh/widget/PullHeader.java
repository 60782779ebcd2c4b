// Stand-in for the XListView pull-to-refresh library's header view (library not served by any registry):
// a hint and the last refresh time, shown as high as it has been pulled.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class PullHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    static final String TEXT_PULL = "下拉刷新";
    static final String TEXT_READY = "松开刷新数据";
    static final String TEXT_LOADING = "正在加载...";
    static final String TEXT_MORE = "查看更多";

    private final LinearLayout mContent;
    private final TextView mHint;
    private final TextView mTime;
    private final int mFullHeight;

    PullHeader(Context context, int fullHeight) {
        super(context);
        mFullHeight = fullHeight;
        setOrientation(VERTICAL);
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        mContent.setGravity(Gravity.CENTER);
        mHint = new TextView(context);
        mHint.setGravity(Gravity.CENTER);
        mHint.setText(TEXT_PULL);
        mTime = new TextView(context);
        mTime.setGravity(Gravity.CENTER);
        mContent.addView(mHint);
        mContent.addView(mTime);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    int getFullHeight() {
        return mFullHeight;
    }

    int getVisibleHeight() {
        return mContent.getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        mContent.setLayoutParams(lp);
    }

    /**
     * Only the hint text follows the state in this stub; the library's header also turns an arrow
     * and shows a progress spinner while refreshing.
     */
    void setState(int state) {
        mHint.setText(state == STATE_REFRESHING ? TEXT_LOADING : state == STATE_READY ? TEXT_READY : TEXT_PULL);
    }

    void setTime(String time) {
        mTime.setText(time);
    }
}
