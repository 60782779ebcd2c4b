/*
 * Shows a swipeable pager of images whose URL strings arrive in the launching intent, opening at a
 * chosen index and keeping a "current/total" counter in the action bar's right slot. onCreate
 * reads the title, then initView binds the pager, then initData attaches the adapter and page
 * listener, so initView must run first.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.MyImageAdapter;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.PhotoViewPager;

import java.util.List;

public class PhotoViewActivity extends BaseActivity {

	public static final String TAG = "PhotoViewActivity";

	private PhotoViewPager mViewPager;
	private int currentPosition;
	private List<String> Urls;
	private MyImageAdapter adapter;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry an extras bundle because the lookup is made on it
		// directly; only the "title" key falls back to its default.
		title = this.getIntent().getExtras().getString("title", "附件预览");
		initView();
		initData();

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_photo_view);
	}

	private void initView() {

		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {

				// Finishing first and then overriding the transition gives the slide-out animation
				// on exit.
				PhotoViewActivity.this.finish();
				PhotoViewActivity.this.overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}
		});

		mViewPager = (PhotoViewPager) findViewById(R.id.view_pager_photo);

	}

	private void initData() {

		Intent intent = getIntent();
		currentPosition = intent.getIntExtra("currentPosition", 0);
		Urls = intent.getStringArrayListExtra("dataBean");
		adapter = new MyImageAdapter(Urls, this);
		mViewPager.setAdapter(adapter);
		// Passing false jumps straight to the chosen image without scrolling through the earlier
		// pages.
		mViewPager.setCurrentItem(currentPosition, false);
		// The counter is 1-based, so opening at index 2 of five URLs shows "3/5"; the "dataBean"
		// list must be present here.
		setRightMsg((currentPosition + 1) + "/" + Urls.size());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Keeps currentPosition in step with swipes so the counter always matches the
				// visible page.
				currentPosition = position;
				setRightMsg((currentPosition + 1) + "/" + Urls.size());
			}
		});

	}

}
