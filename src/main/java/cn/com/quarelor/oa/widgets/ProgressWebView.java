/*
 * A WebView that overlays a horizontal progress bar, 8 pixels tall, on itself. Its own
 * WebChromeClient drives the bar, and onScrollChanged moves the bar to the scroll offset so it
 * stays at the visible top edge.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.quarelor.oa.R;

public class ProgressWebView extends WebView {
	private ProgressBar mProgressBar;
	
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8));
		Drawable drawable = context.getResources().getDrawable(R.drawable.web_progress_bar_states);
		mProgressBar.setProgressDrawable(drawable);
		addView(mProgressBar);
		// Setting another WebChromeClient on this view replaces this one and stops the bar from
		// updating.
		setWebChromeClient(new WebChromeClient());
	}
	
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. The next page load that reports less than 100 shows it again.
			if (newProgress == 100) {
				mProgressBar.setVisibility(GONE);
			} else {
				if (mProgressBar.getVisibility() == GONE)
					mProgressBar.setVisibility(VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The cast works because WebView is an AbsoluteLayout, which turns the child's
		// LinearLayout parameters into its own type when addView runs.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
		layoutParams.x = l;
		layoutParams.y = t;
		mProgressBar.setLayoutParams(layoutParams);
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
