/*
 * Turns JSON task records into TaskModel rows and draws each one as a list item. parseTaskData
 * reads every object in a JSONArray into a TaskModel, copying fields and stamping each with the
 * caller's tag as its type. bindView then reads that type together with status, read and urgency
 * flags and settings from Constant to pick the icon, build a coloured title, choose the favourite
 * star, the status button, button1 and the time text. Click listeners are supplied by the caller
 * and shared by all rows; each clicked view carries its TaskModel as its tag. setLayoutStyle and
 * setFavListener must be called before rows are created, because newView reads both.
 */
package cn.com.quarelor.oa.adapter;

import static cn.com.quarelor.oa.tools.Constant.APP;
import static cn.com.quarelor.oa.tools.Constant.FAV_FALG;
import static cn.com.quarelor.oa.tools.Constant.getValue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on EnhancedAdapter's dataList, getItem and getContext, and on its split between newView,
 * which inflates and caches views, and bindView, which fills them for a position.
 */
public class TaskCenterAdapter extends EnhancedAdapter<TaskModel> {

	/**
	 * Attached to favView only in newView, so a listener set after rows exist does not reach views
	 * already created.
	 */
	private View.OnClickListener favListener;
	/**
	 * Shared by both button1 actions on type 1 rows, the force-back label and the status-based
	 * label; the listener gets the TaskModel from the clicked view's tag.
	 */
	private View.OnClickListener getBackListener;
	private View.OnClickListener statusListener;
	/**
	 * When true, the type icon is hidden on every row, whatever ITEM_ICON() returns.
	 */
	private boolean hideIcon;
	private int currentType;

	public void setGetBackListener(View.OnClickListener getBackListener) {
		this.getBackListener = getBackListener;
	}

	public void setStatusListener(View.OnClickListener statusListener) {
		this.statusListener = statusListener;
	}

	public void setDelteListener(View.OnClickListener delteListener) {
		this.delteListener = delteListener;
	}

	/**
	 * Used only as the status button's click handler on type 0 rows whose isDel is "1".
	 */
	private View.OnClickListener delteListener;

	public void setFavListener(View.OnClickListener favListener) {
		this.favListener = favListener;
	}

	/**
	 * The value 1 makes newView inflate oa_task_item2 and makes bindView skip resetting the status
	 * view to WRAP_CONTENT.
	 */
	private int layoutStyle;

	public TaskCenterAdapter(Context context) {
		super(context);
	}

	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	public void setLayoutStyle(int layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	/**
	 * Clears before adding, so the adapter's contents are replaced; addmore below appends without
	 * clearing.
	 */
	@Override
	public void addAll(List<TaskModel> list) {
		dataList.clear();
		dataList.addAll(list);
	}

	public void addmore(List<TaskModel> list) {
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View view, Context context, final int position) {
		// The holder comes from the tag that newView set, so every recycled view already carries
		// one.
		TaskModel item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();

		// Hidden first on every bind so a recycled view does not keep the previous row's button;
		// only the type 1 and type 0 branches further down show it again.
		holder.button1.setVisibility(View.GONE);
		// The icon shows only when ITEM_ICON() is non-zero and hideIcon is false; otherwise it is
		// GONE.
		if (Constant.ITEM_ICON()!=0 && !hideIcon) {
			holder.icon.setVisibility(View.VISIBLE);
			if (Constant.ITEM_ICON() == 0) {
				holder.icon.setVisibility(View.GONE);
			} else if (item.getType() == 0) {
				// A type 0 row with message_type "2" gets the same finish icon as the fallback
				// branch, not the to-do icon.
				if ("2".equals(item.getMessage_type())) {
					if (getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_finish1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_finish);
					}
				} else {
					if (getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_do1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_do);
					}
				}
			} else if (item.getType() == 1 || item.getType() == 15) {
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_done1);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_done);
				}
			} else if (item.getType() == 3) {
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_fav1);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_fav);
				}
			} else if (item.getType() == 7) {
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_db);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_db);
				}
			} else if (item.getType() == 6) {
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_had_recv1);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
				}
			} else if (item.getType() == -1) {
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_bq);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_bq);
				}
			} else if (item.getType() == 8 || item.getType() == 2
					|| item.getType() == 13 || item.getType() == 20
					|| item.getType() == 42) {
				holder.icon.setImageResource(R.drawable.oa_icon_wait_recv);
			} else if (item.getType() == 9 || 10 == item.getType()
					|| item.getType() == 21) {
				holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
			} else if (item.getType() == 11 || item.getType() == 26
					|| item.getType()==30) {
				holder.icon.setImageResource(R.drawable.oa_icon_do_read);
			} else if (item.getType() == 12 || item.getType() == 31) {
				holder.icon.setImageResource(R.drawable.oa_icon_done_read);
			} else if(item.getType()==16){
				holder.icon.setImageResource(R.drawable.oa_icon_dc);
			} else {

				// Any type code not listed above falls back to the finish icon.
				if (getValue("STYLE_FRAGMENT", 0) == 1) {
					holder.icon.setImageResource(R.drawable.oa_icon_finish1);
				} else {
					holder.icon.setImageResource(R.drawable.oa_icon_finish);
				}
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// On type 1 rows a force-back flag of "1" takes precedence; only without it are status "0"
		// or "10" together with isBack "3" checked. Both show a yellow button1 with no compound
		// drawables and differ only in their label.
		if(item.getType()==1){
			if("1".equals(item.getIsForceBack())){
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setEnabled(true);
				holder.button1.setText("拿回");
				holder.button1.setBackgroundResource(R.drawable.oa_btn_yellow);
				if (getBackListener != null) {
					holder.button1.setOnClickListener(getBackListener);
				}
			} else if(("0".equals(item.getStatus()) || "10".equals(item.getStatus())) && "3".equals(item.getIsBack())) {
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setEnabled(true);
				holder.button1.setText("撤回");
				holder.button1.setBackgroundResource(R.drawable.oa_btn_yellow);
				if (getBackListener != null) {
					holder.button1.setOnClickListener(getBackListener);
				}
			}
		}

		SpannableStringBuilder sb;
		// With an empty taskType the title is used as is, and none of the prefix, icon or colour
		// spans below apply.
		if (!TextUtils.isEmpty(item.getTaskType())) {
			// The prefix is built as tags = typeTag + entrustTag + " ". For example, taskType "AB"
			// with no entrust name gives typeTag "[AB]" (length 4) and tags "[AB] " (length 5), so
			// the title starts at index 5. When the urgency icon is added it starts at index 7 instead.
			String entrustTag = "", tags = "", typeTag = "[" + item.getTaskType() + "]";
			if (!TextUtils.isEmpty(item.getEntrustUserName())) {
				entrustTag = "[代" + item.getEntrustUserName() + "]";
			}
			tags = typeTag + entrustTag + " ";
			sb = new SpannableStringBuilder(tags);
			int flagIcon=0;
			// urgency "1" picks level_h2 when APP() contains the given text and level_h otherwise;
			// for that same app, urgency "2" and "3" give no icon, and any other urgency gives
			// none for any app.
			if("1".equals(item.getUrgency()) && APP().contains("连云港")){
				flagIcon=R.drawable.level_h2;
			}else if("1".equals(item.getUrgency()) && !APP().contains("连云港")){
				flagIcon=R.drawable.level_h;
			}else if("2".equals(item.getUrgency()) && !APP().contains("连云港")){
				flagIcon=R.drawable.level_m;
			}else if("3".equals(item.getUrgency()) && !APP().contains("连云港")){
				flagIcon=R.drawable.level_l;
			}
			// The urgency icon is drawn only on type 0 rows, even when flagIcon was chosen.
			if(flagIcon!=0 && item.getType()==0){
				// Two spaces are appended. The ImageSpan replaces only the first, at tags.length(),
				// and the second separates the icon from the title.
				sb.append("  ");
				Drawable drawable = getContext().getResources().getDrawable(flagIcon);
				// ImageSpan draws the drawable within its bounds, so the intrinsic size is set
				// here; without bounds the icon would have no size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				sb.setSpan(span, tags.length(), tags.length()+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			sb.append(item.getTitle());
			if (item.getType() == 0 && "0".equals(item.getIsRead())) {
				// Starts at tags.length(), so the prefix keeps its own colours and only the title,
				// plus any icon spaces, turns red.
				sb.setSpan(new ForegroundColorSpan(Color.RED), tags.length(),
						sb.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
			}
			// Colours only the type tag, from 0 to typeTag.length(); for "[AB]" that is 0 to 4.
			// showRed "1" uses the red colour, anything else oa_title_bg.
			if (!TextUtils.isEmpty(item.getShowRed())
					&& "1".equals(item.getShowRed())) {
				sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.oa_color_red_normal)), 0,
						typeTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
			} else {
				sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.oa_title_bg)), 0,
						typeTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
			}
			if (!TextUtils.isEmpty(entrustTag)) {// 委托
				// The range from typeTag.length() to tags.length() covers the entrust label and the
				// trailing space.
				sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.oa_color_red_normal)),
						typeTag.length(), tags.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
			}

			// Type 11 and 26 rows with isCyRead "0" get a red title. Type 7 rows map color "1" to
			// red, "2" to #FFB400, "3" to #50B866 and any other non-empty value to black; an empty
			// color adds no span.
			if ((item.getType() == 11 || item.getType() == 26)
					&& "0".equals(item.getIsCyRead())) {
				sb.setSpan(new ForegroundColorSpan(Color.RED), tags.length(),
						sb.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
			}else if(item.getType() == 7){
				if(!TextUtils.isEmpty(item.getColor())) {
					int color = Color.BLACK;
					if("1".equals(item.getColor())){
						color = Color.RED;
					}else if("2".equals(item.getColor())){
						color = Color.parseColor("#FFB400");
					}else if("3".equals(item.getColor())){
						color = Color.parseColor("#50B866");
					}
					sb.setSpan(new ForegroundColorSpan(color), tags.length(),
							sb.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 部分字体颜色
				}
			}

		} else {
			sb = new SpannableStringBuilder(item.getTitle());
		}
		// Sets the base colour of the whole TextView, which spans above still override for their
		// ranges; it applies whether or not a prefix was built.
		if(item.getType()==39&&!TextUtils.isEmpty(item.getIsCyRead())&&TextUtils.equals("0",item.getIsCyRead())){
			holder.titleView.setTextColor(Color.RED);
		}else{
			holder.titleView.setTextColor(Color.BLACK);
		}
		holder.titleView.setText(sb);
		// Hidden first so each branch below only has to show it; a branch that sets nothing leaves
		// it hidden.
		holder.statusView.setVisibility(View.GONE);
		// IS_SHOW_FAV 0 hides the star on every row. Types 1 and 3 hide it when messageId is set
		// or RDZW is 1, and INVISIBLE keeps its space for entrusted rows when APP() contains the
		// given text. Type 4 shows it only when SHOW_FAV_FINISH is 1.
		if (getValue("IS_SHOW_FAV", 0) == 0) {
			holder.favView.setVisibility(View.GONE);
		} else if (item.getType() == 1 || item.getType() == 3) {
			if (!TextUtils.isEmpty(item.getMessageId()) ||
					getValue("RDZW", 0) == 1) {
				holder.favView.setVisibility(View.GONE);
			} else {
				if (APP().contains("市委") && !TextUtils.isEmpty(item.getEntrustUserName()) ) {
					holder.favView.setVisibility(View.INVISIBLE);
				} else {
					holder.favView.setVisibility(View.VISIBLE);
					if (item.isFav()) {
						holder.favView.setImageResource(R.drawable.oa_fav_pressed);
					} else {
						holder.favView.setImageResource(R.drawable.oa_fav_normal);
					}
				}
			}
		} else if(item.getType() == 4
				&&  Constant.getValue("SHOW_FAV_FINISH", 0) == 1){
			holder.favView.setVisibility(View.VISIBLE);
		}
		else {
			holder.favView.setVisibility(View.GONE);
		}

		// The type 11 and RDZW branches set a MATCH_PARENT height, so params are reset here each
		// bind to stop a recycled view keeping that height.
		if (layoutStyle != 1) {
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.statusView.setLayoutParams(layoutParams);
		}

		// message_type "2" wins over all the type-based branches below; its label is shown in the
		// divider colour and cannot be clicked.
		if ("2".equals(item.getMessage_type())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_wait_view);
			holder.statusView.setBackgroundColor(Color.TRANSPARENT);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			holder.statusView.setOnClickListener(null);
		} else if (20 == item.getType() || 8 == item.getType()
				|| 2 == item.getType() || item.getType() == 24
				|| item.getType()==42) {
			// For these types status "4" gives a plain label with no click; status "1" gives one
			// of two labels depending on whether jrdb is "1"; every other status gives the receive
			// label. All three clickable cases use statusListener.
			if ("4".equals(item.getStatus())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已拒收");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			} else if ("1".equals(item.getStatus())
					&& "1".equals(item.getJrdb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已办理，收取办理");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			} else if ("1".equals(item.getStatus())
					&& !"1".equals(item.getJrdb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已收，再办");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			} else {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_recv);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			}
		} else if (9 == item.getType() || item.getType()==25 || (21 == item.getType()
				&& !("0".equals(item.getJrdb()) && !TextUtils.isEmpty(item.getFormId())))) {
			// Status "3" and any status other than "0" give plain unclickable labels; only "0"
			// gives an action button.
			if ("3".equals(item.getStatus())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已删");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			} else if ("0".equals(item.getStatus())) {
				holder.statusView.setVisibility(View.VISIBLE);
				// ifDj "1" swaps the action label to oa_dj; the button still calls statusListener.
				holder.statusView.setText(!TextUtils.isEmpty(item.getIfDj()) && "1".equals(item.getIfDj())?R.string.oa_dj:R.string.oa_operation);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView
						.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
			} else {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已转");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			}
		} else if (21 == item.getType() && "0".equals(item.getJrdb()) && !TextUtils.isEmpty(item.getFormId())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_operation);
			holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
			holder.statusView
					.setOnClickListener(statusListener);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
		}
		else if( item.getType() == 0 && "1".equals(item.getIsDel())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_delete);
			holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
			holder.statusView
					.setOnClickListener(delteListener);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
		} else if (item.getType() == 13) {
			// Status "4" and status "1" with jrdb "1" are plain labels; status "0" and status "1"
			// without jrdb "1" call statusListener. Any other status leaves the view hidden from
			// the reset above.
			if ("4".equals(item.getStatus())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已拒收");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			} else if ("0".equals(item.getStatus())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_operate);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView
						.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
			} else if ("1".equals(item.getStatus())
					&& "1".equals(item.getJrdb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已办理");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
			} else if ("1".equals(item.getStatus())
					&& !"1".equals(item.getJrdb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("再办");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView
						.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
			}
		} else if (item.getType() == 11) {
			// The button label comes from the OPERATE_READ setting; when it is empty, type 11 rows
			// show no status button.
			String str = Constant.getValue("OPERATE_READ");
			if (!TextUtils.isEmpty(str)) {
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				holder.statusView.setLayoutParams(layoutParams);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(str);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView
						.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
			}
		} else if (item.getType() == 38) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_cb);
			holder.statusView.setBackgroundResource(R.drawable.oa_btn_red);
			holder.statusView
					.setOnClickListener(statusListener);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
		} else {
			holder.statusView.setVisibility(View.GONE);
			// With RDZW set to 1, rows of any other type show a plain label with a MATCH_PARENT
			// height when status is "1".
			if (getValue("RDZW", 0) == 1) {
				if ("1".equals(item.getStatus())) {
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					holder.statusView.setLayoutParams(layoutParams);
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setText("已办理");
					holder.statusView.setOnClickListener(null);
					holder.statusView.setBackgroundColor(Color.TRANSPARENT);
					holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
				}
			}
		}
		// Listeners find the row's data through these tags rather than through a position.
		holder.favView.setTag(item);
		holder.statusView.setTag(item);

		// FAV_FALG() 0 hides the star even when the branches above showed it.
		if (FAV_FALG() == 0) {
			holder.favView.setVisibility(View.GONE);
		}

		// For example, taskType "AB" gives " [AB]" before the time line when APP_NAME contains the
		// given text; otherwise ts stays empty.
		String ts = "";
		if(getValue("APP_NAME").contains("高淳") && !TextUtils.isEmpty(item.getTaskType()))
			ts = " ["+item.getTaskType()+"]";

		// postName is filled from owner in parseTaskData. When it is set, fromUserName replaces it
		// only if SHOW_FROM_USER_NAME is 1 and the name is non-empty.
		if (TextUtils.isEmpty(item.getPostName())) {
			holder.timeView.setText(ts + item.getTime());
		} else {
			if (getValue("SHOW_FROM_USER_NAME", 0) == 1
					&& !TextUtils.isEmpty(item.getFromUserName())) {
                holder.timeView.setText(ts + item.getFromUserName() + "   "
                        + item.getTime());
            } else {
                holder.timeView.setText(ts + item.getPostName() + "   "
                        + item.getTime());
            }
		}

		if(!TextUtils.isEmpty(item.getStayuserId())){
			// Reads back the text set just above and adds a second line, so it must run after that
			// step.
			holder.timeView.setText(holder.timeView.getText().toString()+"\n"+(getValue("APP_NAME").contains("高淳") ? " " :"")
					+context.getString(R.string.oa_holder)+item.getStayuserId());
		}

        if(item.getType()==11 || item.getType()==12 || item.getType()==26 || item.getType()==27){
			// Adds a sender line for types 11, 12, 26 and 27, after any holder line.
			holder.timeView.setText(holder.timeView.getText().toString() + "\n" + item.getSenderName() +" "+ item.getSendTime());
		}
		if(item.getType()==38){
			// Type 38 replaces the whole time text, dropping any lines added above.
			holder.timeView.setText("办理人员: "+ item.getSenderName() + "    提交时间: "+item.getTime()+"\n"+"催办次数: "+item.getStepIndex());
		}
		holder.button1.setTag(item);
		// A non-empty nodeName on a type 0 row becomes a transparent button1 label in yellow text;
		// if it is empty, button1 is hidden again.
		if (item.getType() == 0) {
			if(!TextUtils.isEmpty(item.getNodeName())){
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				holder.button1.setText(item.getNodeName());
				holder.button1.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
				holder.button1.setBackgroundColor(Color.TRANSPARENT);
			}else{
				holder.button1.setVisibility(View.GONE);
			}

		}

		// isInvalid "0" shows the label in descView unless APP() contains the given text; every
		// other row hides descView so recycled views do not keep it.
		if("0".equals(item.getIsInvalid()) && !APP().contains("崇川二期")){
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText("作废");
			holder.descView.setBackgroundColor(Color.TRANSPARENT);
			holder.descView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_divide_line));
		} else {
			holder.descView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context, int cursor, ViewGroup parent) {
		// Inflated with a null parent, so the root's layout attributes from XML are not applied;
		// with layoutStyle 1 this first view is discarded and replaced.
		View view = LayoutInflater.from(context).inflate(R.layout.oa_task_item,
				null);
		if (layoutStyle == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.oa_task_item2,
					null);
		}

		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		// SHOW_TYPE 1 lets titles wrap up to five lines; otherwise the XML limit stands.
		if (getValue("SHOW_TYPE", 0) == 1) {
			holder.titleView.setMaxLines(5);
		}
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.favView = (ImageView) view.findViewById(R.id.fav);
		holder.button1 = (TextView) view.findViewById(R.id.button1);
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.descView = (TextView) view.findViewById(R.id.desc);
		// The listener is attached once per view; favView's tag, set on each bind, tells it which
		// item was clicked.
		holder.favView.setOnClickListener(favListener);

		view.setTag(holder);
		return view;
	}

	/**
	 * Caches the findViewById lookups so that bindView does not search the view tree on each bind.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView titleView;
		private TextView timeView;
		private ImageView favView;
		private TextView button1;
		private TextView descView;
		private TextView statusView;
	}

	/**
	 * Every item gets tag as its type, and bindView reads that type, so the same array parsed with
	 * a different tag is drawn differently. A missing title or an element that is not an object
	 * throws JSONException, which ends the whole parse.
	 */
	public List<TaskModel> parseTaskData(JSONArray jsonArray, int tag)
			throws JSONException {
		List<TaskModel> list = new ArrayList<TaskModel>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			TaskModel item = new TaskModel();

			// Only the string "1" marks a favourite; an absent or any other value gives false.
			String isFav = jsonObject.has("isfavourite") ? jsonObject
					.getString("isfavourite") : "";
			if ("1".equals(isFav)) {
				item.setIsFav(true);
			} else {
				item.setIsFav(false);
			}

			item.setType(tag);
			item.setTitle(jsonObject.getString("title"));
			item.setPid(jsonObject.has("processId") ? jsonObject
					.getString("processId") : "");
			// date fills time first, and time, when present, overwrites it.
			item.setTime(jsonObject.has("date") ? jsonObject
					.getString("date") : "");
			if(jsonObject.has("time")){
				item.setTime(jsonObject.getString("time"));
			}
			item.setFromUserName(jsonObject.has("fromUserName") ? jsonObject
					.getString("fromUserName") : "");
			item.setCommentJson(jsonObject.has("commentJson") ? jsonObject
					.getString("commentJson") : "");
			item.setPdfPath(jsonObject.has("pdfPath") ? jsonObject
					.getString("pdfPath") : "");
			item.setWorkFlowId(jsonObject.has("workFlowId") ? jsonObject
					.getString("workFlowId") : "");
			item.setProcessId(jsonObject.has("processId") ? jsonObject
					.getString("processId") : "");
			item.setReceive_deptId(jsonObject.has("receive_deptId") ? jsonObject
					.getString("receive_deptId") : "");
			item.setNowProcessId(jsonObject.has("nowProcessId") ? jsonObject
					.getString("nowProcessId") : "");

			item.setShowRed(jsonObject.has("showRed") ? jsonObject
					.getString("showRed") : ""); // 红色字体
			item.setColor(jsonObject.has("color") ? jsonObject
					.getString("color") : "");
			// Unlike most fields, which default to "", these are left unset when the key is
			// absent.
			if (jsonObject.has("stayuserId"))
				item.setStayuserId(jsonObject.getString("stayuserId"));

			if (jsonObject.has("allInstanceId")) {
				item.setAllId(jsonObject.getString("allInstanceId"));
			}
			if (jsonObject.has("message_type")) {
				item.setMessage_type(jsonObject.getString("message_type"));
			}
			if (jsonObject.has("messageId")) {
				item.setMessageId(jsonObject.getString("messageId"));
			}
			// isNull is true both for a missing key and for a JSON null, so either leaves extend
			// unset.
			if(!jsonObject.isNull("extend")){
				item.setExtend(jsonObject.getString("extend"));
			}
			if(jsonObject.has("sendtime")){
				item.setSendTime(jsonObject.getString("sendtime"));
			}
			item.setInstanceId(jsonObject.has("instanceId") ? jsonObject
					.getString("instanceId") : "");
			item.setItemId(jsonObject.has("itemId") ? jsonObject
					.getString("itemId") : "");
			item.setNodeId(jsonObject.has("nodeId") ? jsonObject
					.getString("nodeId") : "");
			item.setFormId(jsonObject.has("formId") ? jsonObject
					.getString("formId") : "");
			item.setUserId(jsonObject.has("userId") ? jsonObject
					.getString("userId") : "");
			item.setIsRead(jsonObject.has("isRead") ? jsonObject
					.getString("isRead") : "");
			item.setNodeName(jsonObject.has("nodeName") ? jsonObject
					.getString("nodeName") : "");
			item.setLwlb(jsonObject.has("lwlb") ? jsonObject
					.getString("lwlb") : "");
			item.setIfDj(jsonObject.has("ifDj") ? jsonObject
					.getString("ifDj") : "");
			item.setIsSongyue(jsonObject.has("isSongyue") ? jsonObject
					.getString("isSongyue") : "");

			// owner fills postName too, which bindView shows on the time line.
			if (jsonObject.has("owner")) {
				item.setOwner(jsonObject.getString("owner"));
				item.setPostName(jsonObject.getString("owner"));
			}
			// itemName becomes taskType, which drives the bracketed title prefix and its colour
			// spans in bindView.
			if (jsonObject.has("itemName")) {
				item.setTaskType(jsonObject.getString("itemName"));
			}
			item.setMaster(jsonObject.has("isMaster") ? jsonObject
					.getString("isMaster") : "");
			item.setCommentJson(jsonObject.has("commentJson") ? jsonObject
					.getString("commentJson") : "");
			item.setUrgency(jsonObject.has("urgency") ? jsonObject
					.getString("urgency") : "");
			item.setStepIndex(jsonObject.has("stepIndex") ? jsonObject
					.getString("stepIndex") : "");
			item.setIsBack(jsonObject.has("isBack") ? jsonObject
					.getString("isBack") : "");
			item.setIsInvalid(jsonObject.has("isInvalid") ? jsonObject
					.getString("isInvalid") : "");
			item.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : "");
			// A missing itemList gives an empty array; a present value that is not an array throws
			// JSONException.
			item.setItemList(jsonObject.has("itemList") ? jsonObject
					.getJSONArray("itemList") : new JSONArray());
			item.setIsForceBack(jsonObject.has("isForceBack") ? jsonObject
					.getString("isForceBack") : "");
			item.setWh(jsonObject.has("wh") ? jsonObject.getString("wh") : "");
			item.setFwdw(jsonObject.has("fwdw") ? jsonObject.getString("fwdw"):"");
			item.setItemType(jsonObject.has("itemType") ? jsonObject.getString("itemType"):"");

			// a non-empty u_Id takes the place of processId
			if (jsonObject.has("u_Id") && !TextUtils.isEmpty(jsonObject.getString("u_Id"))) {
				// Runs after the plain processId assignment so that it overrides it. The original
				// processId is kept as uid, while pid still holds it too.
				item.setProcessId(jsonObject.getString("u_Id"));
				item.setUid(jsonObject.has("processId") ? jsonObject.getString("processId") : "");
			}

			// Defaults to "", so bindView adds the entrust tag only when the server sends a
			// non-empty name.
			item.setEntrustUserName(jsonObject.has("entrustUserName") ? jsonObject.getString("entrustUserName") : "");

			item.setId(jsonObject.has("id") ? jsonObject.getString("id") : "");
			item.setJrdb(jsonObject.has("jrdb") ? jsonObject.getString("jrdb") : "");
			item.setIsDel(jsonObject.has("isDel") ? jsonObject.getString("isDel") : "");
			item.setSenderName(jsonObject.has("senderName") ? jsonObject.getString("senderName") : "");

			item.setIsCyRead(jsonObject.has("isCyRead") ? jsonObject.getString("isCyRead") : "");
			item.setCirStatues(jsonObject.has("cirStatues") ? jsonObject.getString("cirStatues") : "");
			item.setGovDep(jsonObject.has("govDep") ? jsonObject.getString("govDep") : "");    //办理部门

			// org.json's optString returns "" for a missing key instead of throwing.
			item.setDpSuperviseId(jsonObject.optString("dpSuperviseId"));
			list.add(item);
		}
		return list;
	}
}
