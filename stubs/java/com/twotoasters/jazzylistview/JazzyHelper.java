// Stand-in for the JazzyListView library's helper (library not served by any registry): animates list or
// grid items as they scroll into view, or all shown items at once after setShowFlag(true).
package com.twotoasters.jazzylistview;

import android.view.View;
import android.widget.AbsListView;

class JazzyHelper implements AbsListView.OnScrollListener {
    static final int STANDARD = 0;
    static final int GROW = 1;
    static final int CARDS = 2;
    static final int FADE = 12;

    private final AbsListView mView;
    private AbsListView.OnScrollListener mAdditionalListener;
    private int mEffect = STANDARD;
    private boolean mSimulateGridWithList;
    private boolean mPendingShow;
    private int mFirstVisible = -1;
    private int mLastVisible = -1;

    JazzyHelper(AbsListView view) {
        mView = view;
    }

    void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mAdditionalListener = listener;
    }

    void setTransitionEffect(int effect) {
        mEffect = effect;
    }

    void setSimulateGridWithList(boolean simulate) {
        mSimulateGridWithList = simulate;
    }

    void setShowFlag(boolean show) {
        mPendingShow = show;
    }

    /** After a layout: plays the show animation on every shown item when one is pending. */
    void onLayout() {
        if (mPendingShow && mView.getChildCount() > 0) {
            mPendingShow = false;
            for (int i = 0; i < mView.getChildCount(); i++) {
                animate(mView.getChildAt(i), true);
            }
        }
    }

    void removeAnimation() {
        mPendingShow = false;
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            child.animate().cancel();
            child.clearAnimation();
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setRotationX(0f);
            child.setTranslationY(0f);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        if (mEffect != STANDARD && mFirstVisible >= 0 && visibleItemCount > 0) {
            for (int position = firstVisibleItem; position < mFirstVisible && position <= lastVisibleItem; position++) {
                animate(view.getChildAt(position - firstVisibleItem), false);
            }
            for (int position = Math.max(mLastVisible + 1, firstVisibleItem); position <= lastVisibleItem; position++) {
                animate(view.getChildAt(position - firstVisibleItem), true);
            }
        }
        mFirstVisible = firstVisibleItem;
        mLastVisible = lastVisibleItem;
        if (mAdditionalListener != null) {
            mAdditionalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdditionalListener != null) {
            mAdditionalListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void animate(View item, boolean scrollingDown) {
        if (item == null) {
            return;
        }
        item.animate().cancel();
        switch (mEffect) {
            case GROW:
                item.setScaleX(0.01f);
                item.setScaleY(0.01f);
                item.animate().scaleX(1f).scaleY(1f).setDuration(600).start();
                break;
            case CARDS:
                item.setPivotX(item.getWidth() / 2f);
                item.setPivotY(scrollingDown ? 0 : item.getHeight());
                item.setRotationX(scrollingDown ? 90f : -90f);
                item.animate().rotationX(0f).setDuration(600).start();
                break;
            case FADE:
                item.setAlpha(0f);
                item.animate().alpha(1f).setDuration(600).start();
                break;
            // Every effect id other than GROW, CARDS and FADE lands here, including the
            // JazzyListView library's other effects such as curl, wave, flip, fly, helix, fan,
            // tilt, zipper, twirl and slide-in. The library draws each of these in its own way,
            // but this stub draws them all as the same fade with a half-height slide.
            default:
                item.setAlpha(0f);
                item.setTranslationY((scrollingDown ? 1 : -1) * Math.max(item.getHeight(), 1) / 2f);
                item.animate().alpha(1f).translationY(0f).setDuration(600).start();
                break;
        }
    }
}
