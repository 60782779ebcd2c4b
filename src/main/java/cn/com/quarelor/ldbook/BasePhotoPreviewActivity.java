/*
 * Shows a swipeable full-screen preview of a list of photos, lets the user tick each one, and
 * hands the ticked photos' original paths back to the calling activity. The photos list and
 * current index must be filled in before bindData attaches the pager adapter, because the adapter,
 * the checkbox listener and updatePercent all read them. Turning a page updates current and
 * re-syncs the counter and checkbox, and the checkbox writes its state into the shown PhotoModel.
 * The back key and the back button return the paths as cancelled under back_select_result, while
 * the confirm button returns them as OK under select_result. Tapping a photo slides the top and
 * bottom bars out of view or back, with isUp tracking which.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.PhotoModel;
import cn.com.quarelor.ldbook.util.AnimationUtil;
import cn.com.quarelor.ldbook.widget.PhotoPreview;

import java.util.ArrayList;
import java.util.List;

public class BasePhotoPreviewActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Shared by the adapter and every listener; getCount tolerates null, but the other methods
	 * index into it directly.
	 */
	protected List<PhotoModel> photos;
	/**
	 * Index of the page on screen; the checkbox listener writes into photos.get(current).
	 */
	protected int current;
	/**
	 * True while the top and bottom bars are slid off screen.
	 */
	protected boolean isUp;
	private CheckBox prevselect;
	/**
	 * Rebuilt from the checked models on every back press or click, so it never carries stale
	 * entries.
	 */
	protected ArrayList<String> resultList = new ArrayList<String>();
	protected int selectcount = 0;

	private Button btsend;

	private RelativeLayout layoutTop;
	private RelativeLayout layoutBottom;

	private ImageButton btnBack;
	private TextView tvPercent;
	private ViewPager mViewPager;

	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh PhotoPreview that destroyItem removes again, so no views are
			// recycled.
			PhotoPreview photo = new PhotoPreview(getApplicationContext());
			container.addView(photo);
			photo.loadImage(photos.get(position));
			photo.setOnClickListener(photoItemClickListener);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object object) {
			// Plain identity works because instantiateItem returns the page view itself as its key
			// object.
			return arg0 == object;
		}
	};

	// 当前界面返回事件及返回时候传递
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			if (resultList != null && resultList.size() > 0) {
				// Cleared first so repeated back presses do not add the same paths twice.
				resultList.clear();
			}
			for (int i = 0; i < photos.size(); i++) {
				if (photos.get(i).isChecked()) {
					resultList.add(photos.get(i).getOriginalPath());
					Log.e("shibeimin",
							"photos.get(i).getOriginalPath() = "
									+ photos.get(i).getOriginalPath());
				}
			}
			resultIntent.putStringArrayListExtra("back_select_result",
					resultList);
			// The result is set before super handles the back key and closes the activity, so the
			// caller receives it.
			setResult(RESULT_CANCELED, resultIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopreview);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
		layoutBottom = (RelativeLayout) findViewById(R.id.previewfooter);
		btnBack = (ImageButton) findViewById(R.id.btn_back_app);
		tvPercent = (TextView) findViewById(R.id.tv_percent_app);
		mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
		prevselect = (CheckBox) findViewById(R.id.btn_select_app);
		prevselect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The checked state lives in the model, so it survives paging;
							// updatePercent's setChecked also fires this listener when the box
							// state differs.
							photos.get(current).setChecked(isChecked);
							Log.e("shibeimin", "selectcount) = " + selectcount);
						} else {
							photos.get(current).setChecked(isChecked);
						}
						// For example, with two photos checked, unchecking one leaves 1 and the
						// button stays enabled; unchecking the last gives 0 and disables it.
						int selectcountend = countselectend(photos);
						if (selectcountend == 0) {
							btsend.setText("确定");
							btsend.setEnabled(false);
						} else {
							btsend.setText("确定");
							btsend.setEnabled(true);
						}
					}
				});
		btsend = (Button) findViewById(R.id.previewsend);
		btnBack.setOnClickListener(this);
		btsend.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		overridePendingTransition(R.anim.activity_alpha_action_in, 0);
	}

	/**
	 * Call only after photos and current are set.
	 */
	protected void bindData() {
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(current);
	}

	public int countselectend(List<PhotoModel> photos) {
		int count = 0;
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).isChecked()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onClick(View view) {
		Intent resultIntent = new Intent();
		if (resultList != null && resultList.size() > 0) {
			resultList.clear();
		}
		// The list is built whichever view was clicked; the id checks below decide how it is
		// returned.
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).isChecked()) {
				resultList.add(photos.get(i).getOriginalPath());
				Log.e("shibeimin",
						"photos.get(i).getOriginalPath() = "
								+ photos.get(i).getOriginalPath());
			}
		}
		if (view.getId() == R.id.btn_back_app) {
			resultIntent.putStringArrayListExtra("back_select_result",
					resultList);
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		} else if (view.getId() == R.id.previewsend) {
			resultIntent.putStringArrayListExtra("select_result", resultList);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	private View.OnClickListener photoItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap hides the bars, and the next restores them with the reverse
			// animations; setFillAfter keeps them where the animation ends.
			if (!isUp) {
				new AnimationUtil(getApplicationContext(),
						R.anim.translate_up)
						.setInterpolator(new LinearInterpolator())
						.setFillAfter(true).startAnimation(layoutTop);
				new AnimationUtil(getApplicationContext(),
						R.anim.translate_down)
						.setInterpolator(new LinearInterpolator())
						.setFillAfter(true).startAnimation(layoutBottom);
				isUp = true;
			} else {
				new AnimationUtil(getApplicationContext(),
						R.anim.translate_down_current)
						.setInterpolator(new LinearInterpolator())
						.setFillAfter(true).startAnimation(layoutTop);
				new AnimationUtil(getApplicationContext(),
						R.anim.translate_up_current)
						.setInterpolator(new LinearInterpolator())
						.setFillAfter(true).startAnimation(layoutBottom);
				isUp = false;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		current = pos;
		updatePercent();
	}

	protected void updatePercent() {
		// The index is zero-based, so current 0 of 5 photos shows "1/5".
		tvPercent.setText(current + 1 + "/" + photos.size());
		prevselect.setChecked(photos.get(current).isChecked());
		btsend.setText("确定");
	}
}
