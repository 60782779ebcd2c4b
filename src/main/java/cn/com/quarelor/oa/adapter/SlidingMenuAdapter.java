/*
 * Drives a side menu with three row kinds chosen by position. The first row is a header with the
 * user's avatar, name and text. The last row is a red button built in code. Every row in between
 * shows an icon, a title and optional text. getItemViewType and getViewTypeCount tell the list
 * which kind each position is, so recycled rows are only reused for the same kind. newView and
 * bindView branch on the same positions. settingFlag switches rows to dark text at full width. The
 * avatar bitmap is kept after the first load.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.List;

public class SlidingMenuAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * Corner radius, in pixels, that RoundedBitmapDisplayer applies to the avatar.
	 */
	private static final int defaultAvatarRadiusPixels = 10;
	private DisplayImageOptions lightOption;
	private int defaultAvater = R.drawable.oa_icon_user_header;

	private boolean settingFlag;
	/**
	 * Set when the avatar load succeeds or fails. Later binds of the header then reuse it instead
	 * of asking ImageLoader again.
	 */
	private Bitmap avaterBitmap;
	
	public void setSettingFlag(boolean settingFlag) {
		this.settingFlag = settingFlag;
	}

	public SlidingMenuAdapter(Context context) {
		super(context);
		lightOption = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultAvater)
				.displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvater)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * The header check comes first, so a one-item menu reports only type 0. With five items,
	 * positions 0, 1 to 3 and 4 give types 0, 1 and 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == getCount() - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void addAll(List<MenuItem> datas) {
		dataList.clear();
		dataList.addAll(datas);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem model = getItem(position);
		if (position == 0) {
			holder.title.setText(model.getTitle());
			holder.textView.setText(model.getText());
			if (avaterBitmap == null) {
				// For one particular app name the avatar comes from the item's link URL. Otherwise
				// the user id is URL-encoded and put into the AVATER_URL format.
				ImageLoader.getInstance().displayImage(
						Constant.APP().contains("无锡统计局") ? model.getLinkUrl()
								: String.format(Constant.AVATER_URL(),
										URLEncoder.encode(MyOAApp
												.getInstance().getAccount()
												.getUserId())), holder.icon,
						lightOption, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure the default avatar drawable is decoded and cached, so
								// the header keeps showing it without retrying the download.
								avaterBitmap = BitmapFactory.decodeResource(
										mContext.getResources(),
										defaultAvater);
								((ImageView) view)
										.setImageBitmap(avaterBitmap);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								avaterBitmap = loadedImage;
								((ImageView) view)
										.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				holder.icon.setImageBitmap(avaterBitmap);
			}
		} else if (position == getCount() - 1) {
			holder.title.setText(model.getTitle());
		} else {
			holder.title.setText(model.getTitle());
			holder.icon.setImageResource(model.getDrawable());
			if (TextUtils.isEmpty(model.getText())) {
				holder.textView.setVisibility(View.GONE);
			} else {
				holder.textView.setVisibility(View.VISIBLE);
				holder.textView.setText(model.getText());
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = null;
		if (position == 0) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.oa_menu_item_header, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.textView = (TextView) view.findViewById(R.id.text);
			holder.icon = (ImageView) view.findViewById(R.id.img);
			if (settingFlag) {
				holder.title
						.setTextColor(ContextCompat.getColor(context,
								R.color.oa_text_dark));
			}
			view.setTag(holder);
		} else if (position == getCount() - 1) {
			LinearLayout layout = new LinearLayout(context);
			view = layout;
			if (settingFlag) {
				layout.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				// Outside settings the row is 60% of the screen wide and 64dp tall. For example, a
				// 1080-pixel-wide screen gives 648 pixels.
				layout.setLayoutParams(new AbsListView.LayoutParams(
						(int) (Utils.getScreenWidth(context) * 0.6),
						Utils.convertDIP2PX(context, 64)));
			}

			TextView btnLogout = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int margin = Utils.convertDIP2PX(context, 10);
			lp.setMargins(margin, margin, margin, margin);
			btnLogout.setLayoutParams(lp);
			btnLogout.setPadding(Utils.convertDIP2PX(context, 15), 0,
					Utils.convertDIP2PX(context, 15), 0);
			btnLogout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnLogout.setPadding(margin, margin, margin, margin);
			btnLogout.setTextColor(ContextCompat.getColor(getContext(),
					R.color.oa_white));
			btnLogout.setGravity(Gravity.CENTER);
			btnLogout.setBackgroundResource(R.drawable.oa_btn_red);
			layout.addView(btnLogout);
			holder.title = btnLogout;
			view.setTag(holder);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.oa_menu_item,
					null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.icon = (ImageView) view.findViewById(R.id.img);
			holder.textView = (TextView) view.findViewById(R.id.text);
			if (settingFlag) {
				holder.title
						.setTextColor(ContextCompat.getColor(getContext(),
								R.color.oa_text_dark));
				holder.textView
						.setTextColor(ContextCompat.getColor(getContext(),
								R.color.oa_text_dark));
				// In settings, middle rows fill the width; otherwise they take 60% of the screen
				// width, matching the last row.
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				view.setLayoutParams(new AbsListView.LayoutParams(
						(int) (Utils.getScreenWidth(context) * 0.6),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.setTag(holder);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three values that getItemViewType returns: 0, 1 and 2.
		return 3;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView textView;
	}
}
