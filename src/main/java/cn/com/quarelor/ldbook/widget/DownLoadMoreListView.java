/*
 * A ListView that asks a listener for more rows when the user scrolls to its end, shows a footer
 * while that load runs, and notifies a DestoryListeren when it leaves the window. It installs
 * itself as its own scroll listener and passes each event on to any listener set from outside.
 * Only one load runs at a time: onScroll sets the loading flag, and the owner must call
 * onLoadMoreComplete to hide the footer and allow the next load.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.loader.DestoryListeren;

public class DownLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "LoadMoreListView";

	private RelativeLayout mFooterView;
	/**
	 * Outside listener; it receives every scroll event this view gets, before the load check runs.
	 */
	private OnScrollListener mOnScrollListener;
	private DownOnLoadMoreListener mOnLoadMoreListener;

	/**
	 * Blocks further load requests until onLoadMoreComplete clears it.
	 */
	private boolean mIsLoadingMore = false;// 默认没有加载更多
	private int mCurrentScrollState;
	private DestoryListeren listeren;

	public DestoryListeren getListeren() {
		return listeren;
	}

	public void setListeren(DestoryListeren listeren) {
		this.listeren = listeren;
	}

	private LayoutInflater mInflater;

	public DownLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public DownLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownLoadMoreListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFooterView = (RelativeLayout) mInflater.inflate(
				R.layout.load_more_footer, this, false);
		relafoot = (RelativeLayout) mFooterView.findViewById(R.id.rela);

		// Added in init, before any adapter is set, since older Android versions require footers
		// to be added before setAdapter.
		addFooterView(mFooterView);
		// Calls the parent method because setOnScrollListener is overridden to store outside
		// listeners, which keeps this view the real listener.
		super.setOnScrollListener(this);

	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
		// An adapter that implements DestoryListeren replaces any listener set through
		// setListeren.
		if (adapter instanceof DestoryListeren) {
			listeren = (DestoryListeren) adapter;
		}

	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Register a callback to be invoked when this list reaches the end (last
	 * item be visible)
	 * 
	 * @param onLoadMoreListener
	 *            The callback to run.
	 */
	public void setOnLoadMoreListener(DownOnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		if (!mIsLoadingMore && mOnLoadMoreListener != null) {
			// The footer is a list item and counts in totalItemCount. Example: first visible 10, 5
			// visible, total 15 gives 15 >= 15, so a load starts.
			boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
			if (!mIsLoadingMore && loadMore) {

				// Calls that arrive while the list is idle, such as after layout, start no load;
				// only scrolling or flinging does.
				if (mCurrentScrollState != SCROLL_STATE_IDLE) {
					relafoot.setVisibility(View.VISIBLE);
					mIsLoadingMore = true;
					onLoadMore();
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onLoadMore() {
		Log.d(TAG, "onLoadMore");
		if (null != mOnLoadMoreListener) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Must be called by the owner after each load, or no further load is requested.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		relafoot.setVisibility(View.GONE);

	}

	public interface DownOnLoadMoreListener {
		public void onLoadMore();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Notifies the adapter or set listener when the list leaves the window.
		if (listeren != null) {
			listeren.onDestory();
		}

	}

	/**
	 * Inner part of the footer whose visibility is toggled; the footer view itself stays attached.
	 */
	private RelativeLayout relafoot;

}
