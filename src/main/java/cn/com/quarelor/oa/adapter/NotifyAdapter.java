/*
 * Binds notice rows for a list. Each row has an icon, a title drawn as one line or split over two,
 * a time, an unread marker and an optional button. The button is either a feedback button wired to
 * a listener the caller supplies, or a plain label showing the notice's type name. The setters
 * change how later binds draw rows, and OACache decides whether a notice counts as read. newView
 * builds and tags the holder that bindView reads back.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NotifyAdapter extends EnhancedAdapter<NotifyModel> {
	
	private boolean hideFlag ;
	private View.OnClickListener feedbackListener;
	/**
	 * When non-empty, every row's icon is loaded from this URL through ImageLoader; otherwise the
	 * built-in drawable is shown.
	 */
	private String imgUrl;
	private boolean hideIcon = false;

	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setHideFlag(boolean hideFlag) {
		this.hideFlag = hideFlag;
	}
	
	public NotifyAdapter(Context context) {
		super(context);
	}

	public void setFeedbackListener(View.OnClickListener feedbackListener) {
		this.feedbackListener = feedbackListener;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		NotifyModel model = getItem(position);
		if(!TextUtils.isEmpty(imgUrl)){
			ImageLoader.getInstance().displayImage(imgUrl, holder.iconView);
		} else {
			holder.iconView.setImageResource(R.drawable.oa_main_icon_4);
		}
		// Style 1 hides the single title and uses two title lines instead. An unset value reads as
		// 0, which selects the single title.
		if(Constant.getValue("CLOUD_LAYOUT_STYLE", 0) == 1){
			holder.titleView.setVisibility(View.GONE);

			holder.title1View.setVisibility(View.VISIBLE);
			holder.title2View.setVisibility(View.VISIBLE);

			// A title whose Utils.getChineseNumbers count is at most 22 fits on the first line.
			// Otherwise a 30-character title, for example, puts indices 0 to 20 on title1 and the
			// remaining 9 characters on title2.
			if(Utils.getChineseNumbers(model.getTitle()) <= 22){
				holder.title1View.setText(model.getTitle());
				holder.title2View.setVisibility(View.GONE);
			} else {
				holder.title2View.setVisibility(View.VISIBLE);
				holder.title1View.setText(model.getTitle().substring(0, 21));
				holder.title2View.setText(model.getTitle().substring(21, model.getTitle().length()));
			}
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(model.getTitle());
		}


		// The unread marker shows only for notices OACache has not recorded as read, unless
		// hideFlag hides it for every row.
		if(OACache.getInstance().hadRead(model.getNid()) || hideFlag){
            holder.nameView.setVisibility(View.GONE);
        }else{
            holder.nameView.setVisibility(View.VISIBLE);
        }
		holder.subTitleView.setText(model.getTime());
		// A notice with a path gets the feedback button. The model is stored as the button's tag,
		// so the shared feedbackListener can tell which notice was tapped. "1" in isfx shows the
		// already-given text on gray; anything else shows the feedback text on blue.
		if(!TextUtils.isEmpty((model.getPath()))){
			holder.nameView.setVisibility(View.GONE); // 如果有反馈则原界面隐藏
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setOnClickListener(feedbackListener);
			if ("1".equals(model.getIsfx())) {
				holder.button1.setText("已反馈");
				holder.button1.setTag(model);
				holder.button1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.word_gray_1));
			} else {
				holder.button1.setText("反　馈");
				holder.button1.setTag(model);
				holder.button1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.word_blue));
			}
		} else if(!TextUtils.isEmpty(model.getTypeName())){
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setOnClickListener(null);
			holder.button1.setClickable(false);
			holder.button1.setTag(null);
			holder.button1.setBackgroundDrawable(holder.button1Background);
			holder.button1.setText(model.getTypeName());
		} else {
			holder.button1.setVisibility(View.GONE);
		}

		if(hideIcon){
			holder.iconView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_contact_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.title1View = (TextView) view.findViewById(R.id.title1);
		holder.title2View = (TextView) view.findViewById(R.id.title2);
		holder.subTitleView = (TextView) view.findViewById(R.id.text);
		holder.numView = (TextView) view.findViewById(R.id.num);
		// The count badge is hidden here once; bindView never shows it.
		holder.numView.setVisibility(View.GONE);
        holder.nameView = (ImageView) view.findViewById(R.id.name);
        holder.button1 = (TextView) view.findViewById(R.id.button1);
        // Saves the layout's own button background so the type-label branch can restore it later.
        holder.button1Background = holder.button1.getBackground();
		
		//判断最大行数
		if(holder.titleView.getLineCount() <= 1){
			holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			holder.titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		}
		view.findViewById(R.id.arror).setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds the row's views so bindView skips findViewById calls on each bind.
	 */
	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView title1View;
		TextView title2View;
		TextView subTitleView;
		TextView numView;
        ImageView nameView;
        TextView button1;
        Drawable button1Background;
    }
}
