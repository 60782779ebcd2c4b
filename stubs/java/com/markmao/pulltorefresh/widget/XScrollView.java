// Stand-in for the XListView pull-to-refresh library's XScrollView (library not served by any registry): a
// ScrollView around one content view, pulled down past its top to refresh, with an optional "more" footer.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class XScrollView extends ScrollView {
    private static final float OFFSET_RADIO = 1.8f;
    private static final int HEADER_HEIGHT_DP = 60;

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final LinearLayout mLayout;
    private final LinearLayout mContentLayout;
    private final PullHeader mHeader;
    private final TextView mFooterText;
    private IXScrollViewListener mListener;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading;
    private float mLastY = -1;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mHeader = new PullHeader(context, headerHeight);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        mFooterText.setText(PullHeader.TEXT_MORE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && !mPullLoading) {
                    mPullLoading = true;
                    mFooterText.setText(PullHeader.TEXT_LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            }
        });
        mLayout.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mLayout);
    }

    public void setView(View content) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooterText.setText(PullHeader.TEXT_MORE);
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeader.setTime(time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setState(PullHeader.STATE_NORMAL);
            mHeader.setVisibleHeight(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Dragging moves only the header in this stub. The library also lets the footer be
                // pulled up at the bottom to load more, so here loading starts only with a tap on
                // the footer.
                if (!mPullRefreshing && getScrollY() == 0 && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
                    mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeader.setState(mHeader.getVisibleHeight() > mHeader.getFullHeight()
                            ? PullHeader.STATE_READY : PullHeader.STATE_NORMAL);
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (!mPullRefreshing) {
                    if (mHeader.getVisibleHeight() > mHeader.getFullHeight()) {
                        mPullRefreshing = true;
                        mHeader.setState(PullHeader.STATE_REFRESHING);
                        // Heights change at once here, without the smooth Scroller animation the
                        // library uses to settle the header.
                        mHeader.setVisibleHeight(mHeader.getFullHeight());
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        mHeader.setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
