/*
 * Shows a rotating banner of ad images parsed from a JSON array, each with its own display time,
 * and opens a detail screen for the ad on screen when tapped. showAD loads the list and starts the
 * cycle. toShow displays the current image and schedules run on the shared Handler, and run
 * advances the index and calls toShow again. setHandler must be called before showAD. The pending
 * callback is removed on detach or in onDestroy.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.AdDetailActivity;
import cn.com.quarelor.ldbook.tools.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerView extends ImageView implements
		android.view.View.OnClickListener, Runnable {

	private Handler handler;
	private List<AdModel> ads = new ArrayList<AdModel>();
	private int currentIndex = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imgOptions;

	public AdBannerView(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
		imgOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading_img)
				.showImageOnFail(R.drawable.loading_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Empty or null text hides the banner. An empty array leaves the view and any current ads
	 * unchanged.
	 */
	public void showAD(String ad_json) {
		if (TextUtils.isEmpty(ad_json)) {
			this.setVisibility(View.GONE);
		} else {
			try {
				JSONArray adAry = new JSONArray(ad_json);
				if (adAry.length() > 0) {
					// Entries are parsed into a separate list first, so a malformed entry throws
					// before ads is touched and the previous rotation keeps running. Each object
					// needs imgUrl, adUrl and an integer delay.
					List<AdModel> parsed = new ArrayList<AdModel>();
					for (int k = 0; k < adAry.length(); k++) {
						JSONObject jObj = adAry.getJSONObject(k);
						AdModel adm = new AdModel();
						adm.imgUrl = jObj.getString("imgUrl");
						adm.detailUrl = jObj.getString("adUrl");
						adm.delay = jObj.getInt("delay");
						parsed.add(adm);
					}
					ads.clear();
					ads.addAll(parsed);
					currentIndex = 0;
					this.setVisibility(View.VISIBLE);
					toShow();
				}
			} catch (JSONException e) {
				e.printStackTrace();

				Logger.e(e.getMessage());
			}
		}
	}

	private void toShow() {
		// Removing any pending callback first keeps at most one rotation scheduled, even if showAD
		// is called again in the middle of a cycle.
		handler.removeCallbacks(this);
		AdModel adm = ads.get(currentIndex);
		imageLoader.displayImage(adm.imgUrl, this, imgOptions);
		// delay is in milliseconds, which is what postDelayed expects.
		handler.postDelayed(this, adm.delay);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (ads.isEmpty()) {
			return;
		}
		AdModel adm = ads.get(currentIndex);
		Intent i = new Intent(this.getContext(), AdDetailActivity.class);
		// AdModel is Serializable, which lets it travel as the "pojo" extra.
		i.putExtra("pojo", adm);
		this.getContext().startActivity(i);
	}

	public void onDestroy() {
		handler.removeCallbacks(this);
	}

	public static class AdModel implements Serializable {
		private static final long serialVersionUID = 1;
		public String imgUrl, detailUrl;
		public int delay;
	}

	@Override
	public void run() {
		// Wraps to the first ad after the last one. With three ads the index goes 0, 1, 2, 0. With
		// one ad it stays 0 and the same image is reloaded each period.
		if (currentIndex >= ads.size() - 1) {
			currentIndex = 0;
		} else {
			currentIndex++;
		}
		toShow();
	}
}
