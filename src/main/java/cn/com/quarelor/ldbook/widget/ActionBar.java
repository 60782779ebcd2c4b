/*
 * Implements a custom top bar. The constructor inflates a layout with a left icon, a title, a row
 * of right-side buttons and a search bar, and keeps a reference to each. Callers describe buttons
 * with Action objects. Each button stores its Action as its view tag and shares one click
 * listener, which calls performAction. setHomeAction clears the right row, so right actions must
 * be added after it; setSearchAction switches the bar to search mode and reuses the left icon.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {
	private LayoutInflater mInflater;
	private LinearLayout mBarView;
	private LinearLayout searchBar;
	private LinearLayout rightBar;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, then added here with explicit MATCH_PARENT params so the bar
		// fills this LinearLayout.
		mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null);
		addView(mBarView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
		rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
		searchBar = (LinearLayout) mBarView.findViewById(com.zhihu.matisse.R.id.search_bar);
	}

	public void removeRightActions() {
		rightBar.removeAllViews();
	}

	public void setHomeAction(Action action) {
		searchBar.setVisibility(View.GONE);
		if (action != null) {
			leftView.setVisibility(View.VISIBLE);
			leftView.setImageResource(action.getDrawable());
			// onClick uses this tag to find the action to run.
			leftView.setTag(action);
			leftView.setOnClickListener(this);
			// An empty title message leaves the current title as it is.
			if (!TextUtils.isEmpty(action.getTitleMsg())) {
				setTitle(action.getTitleMsg());
			}
		} else {
			leftView.setVisibility(View.GONE);
		}
		// Any right actions added before this call are removed here.
		rightBar.removeAllViews();
	}

	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}

	public void setTitle(String t) {
		mTitleView.setText(t);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views whose tag is an Action are dispatched; other views are ignored.
		if (tag instanceof Action) {
			((Action) tag).performAction(v);
		}
	}

	public void addRightAction(Action action) {
		LinearLayout.LayoutParams lp = null;
		View v = null;
		// A non-zero drawable takes priority over the title, so an action with both becomes an
		// icon button. Icon buttons are as wide as the bar is high; text buttons wrap their text.
		if (action.getDrawable() != 0) {
			lp = new LinearLayout.LayoutParams(getResources()
					.getDimensionPixelSize(R.dimen.actionbar_height),
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(action.getDrawable());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setBackgroundResource(R.drawable.actionbar_btn);
			v = iv;
		} else if (!TextUtils.isEmpty(action.getTitle())) {
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tv = (TextView) mInflater.inflate(R.layout.actionbar_item,
					null);
			v = tv;
			tv.setText(action.getTitle());
		}

		v.setOnClickListener(this);
		v.setTag(action);
		rightBar.addView(v, lp);
	}

	public EditText setSearchAction(final Action action) {
		searchBar.setVisibility(View.VISIBLE);
		// The title is blanked so the search field takes its place. The left icon keeps its
		// current visibility, so it stays hidden if an earlier setHomeAction(null) hid it.
		setTitle("");
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		final EditText editText = (EditText) searchBar
				.findViewById(R.id.search);
		// Here the action's title is the hint text, not a label.
		editText.setHint(action.getTitle());
		ImageView delete = (ImageView) searchBar
				.findViewById(R.id.search_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		// Returned so the caller can read the query or attach its own listeners.
		return editText;
	}

	private ImageView leftView;
	private TextView mTitleView;
	private TextView rightView;
	private TextView rightView2;
	private TextView rightView3;

	/**
	 * Describes one bar button. getDrawable returns a drawable resource id, and in addRightAction
	 * a value of 0 means a text button. getTitle is the button text or the search hint.
	 * getTitleMsg is the title that setHomeAction shows.
	 */
	public interface Action {
		public int getDrawable();

		public String getTitle();

		public String getTitleMsg();

		public void performAction(View view);
	}
}
