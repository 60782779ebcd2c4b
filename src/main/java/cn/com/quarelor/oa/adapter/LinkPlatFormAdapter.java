/*
 * Turns a JSON array of task records into TaskModel objects and shows them as list rows.
 * parseTaskData builds a new list, and the caller passes it to addAll, which replaces dataList, or
 * to addmore, which appends to it. newView inflates a row and caches its child views in a
 * ViewHolder stored as the row's tag. bindView reads that holder back and fills the icon, coloured
 * title, status badge and time lines from the record's type and string flags. The listeners for
 * the recall button, status badge and favourite icon are set from outside and only attached here,
 * so they must be set before rows are created or bound.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkPlatFormAdapter extends EnhancedAdapter<TaskModel> {

	/**
	 * When true, bindView hides the row icon even if the ITEM_ICON setting asks for icons.
	 */
	private boolean hideIcon;

	/**
	 * Attached to the recall button only on rows that show it (type 45), and only when it is not
	 * null.
	 */
	private OnClickListener getBackListener;

	private int currentType;
	
	/**
	 * 状态点击事件
	 */
	private OnClickListener statusListener;
	
	/**
	 * bindView reads this field on every bind, so it only reaches rows that are bound after the
	 * call.
	 */
	public void setGetBackListener(OnClickListener getBackListener) {
        this.getBackListener = getBackListener;
    }
	
	public void setStatusListener(OnClickListener statusListener) {
		this.statusListener = statusListener;
	}

    public LinkPlatFormAdapter(Context context) {
		super(context);
	}

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    /**
     * Replaces the contents instead of appending: dataList is cleared first, so passing an empty
     * list empties the adapter. No change notification is sent here.
     */
    @Override
	public void addAll(List<TaskModel> list) {
		dataList.clear();
		dataList.addAll(list);

	}

    /**
     * Appends after the existing items, for example when another page of results arrives.
     */
    public void addmore(List<TaskModel> list) {
        dataList.addAll(list);
    }

    /**
     * Attached in newView, once per inflated row, so it has to be set before the list creates its
     * rows; rows already built keep their old listener.
     */
    private OnClickListener favListener;

	public void setFavListener(OnClickListener favListener) {
		this.favListener = favListener;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// The holder was stored as the tag in newView, so this cast depends on the view having
		// come from newView.
		TaskModel tm = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();

		// Rows are recycled, so the recall button is hidden on every bind and shown again only by
		// the type 45 check further down.
		holder.button1.setVisibility(View.GONE);

		if (Constant.ITEM_ICON() != 0 && !hideIcon) {
			holder.icon.setVisibility(View.VISIBLE);
			
			if (Constant.ITEM_ICON() == 0) {// 不需要显示图标
				holder.icon.setVisibility(View.GONE);
			} else {
				// The record type picks the icon, and STYLE_FRAGMENT == 1 selects the "1" variant
				// where one exists. For example, type 0 with message_type "2" gets the finished
				// icon, other type 0 records get the to-do icon, and types 1 and 15 share the done
				// icon.
				if (tm.getType() == 0) {
					if ("2".equals(tm.getMessage_type())) {
						if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
							holder.icon.setImageResource(R.drawable.oa_icon_finish1);
						} else {
							holder.icon.setImageResource(R.drawable.oa_icon_finish);
						}
					} else {
						// 待办
						if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
							holder.icon.setImageResource(R.drawable.oa_icon_do1);
						} else {
							holder.icon.setImageResource(R.drawable.oa_icon_do);
						}
					}
				} else if (tm.getType() == 1 || tm.getType() == 15) {
					// 已办
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_done1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_done);
					}
				} else if (tm.getType() == 3) {
					// 收藏
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_fav1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_fav);
					}
				} else if (tm.getType() == 7) {
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						// Types 7 and -1 use the same drawable whatever STYLE_FRAGMENT is set to.
						holder.icon.setImageResource(R.drawable.oa_icon_db);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_db);
					}
				} else if (tm.getType() == 6) {
					// 已领取
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_had_recv1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
					}
				} else if(tm.getType() == -1) {//便签
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						holder.icon.setImageResource(R.drawable.oa_icon_bq);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_bq);
					}
				} else if (tm.getType() == 8 || tm.getType() == 2 || tm.getType() == 13 || tm.getType() == 20) {
					// 待领取
					holder.icon.setImageResource(R.drawable.oa_icon_wait_recv);
				} else if (tm.getType() == 9 || tm.getType() == 10 || tm.getType() == 21) {
					// 已领取
					holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
				} else if (tm.getType() == 11 || tm.getType() == 26 || tm.getType() == 30) {
					// 待阅
					holder.icon.setImageResource(R.drawable.oa_icon_do_read);
				} else if (tm.getType() == 12 || tm.getType() == 31) {
					// 已阅
					holder.icon.setImageResource(R.drawable.oa_icon_done_read);
				} else if (tm.getType() == 16) {
					// 待处理
					holder.icon.setImageResource(R.drawable.oa_icon_dc);
				} else {
					// 已处理
					if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
						// Any type not matched above, such as 41 or 45, ends up here and gets the
						// finished icon.
						holder.icon.setImageResource(R.drawable.oa_icon_finish1);
					} else {
						holder.icon.setImageResource(R.drawable.oa_icon_finish);
					}
					
				}
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}


		// The recall button appears only for type 45 records whose jrdb is "0" and whose swType is
		// empty. The record itself is put on the button's tag further down, so the listener can
		// read it from the clicked view.
		if (tm.getType() == 45 && "0".equals(tm.getJrdb())
				&& TextUtils.isEmpty(tm.getSwType())) {// 撤回按钮
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setEnabled(true);
			holder.button1.setText(R.string.oa_can_back);
			holder.button1.setBackgroundResource(R.drawable.oa_btn_yellow);
			if (getBackListener != null) {
				holder.button1.setOnClickListener(getBackListener);
			}
		}

		// Builds the bracketed prefix in front of the title. A task type of "发文" plus an entrust
		// user "A" gives "[发文][代A] ". When APP_NAME contains "高淳", the task type is left out here
		// and added to the time line instead. The trailing space is always appended, so the prefix
		// never runs into the title.
		String tags = "";
		String typeTag = "";// 流程类型标签，着色部分
		if (!TextUtils.isEmpty(tm.getTaskType())
				&& !Constant.getValue("APP_NAME").contains("高淳")) {
			tags = tags + "[" + tm.getTaskType() + "]";
			typeTag = tags;
		}
		if (!TextUtils.isEmpty(tm.getEntrustUserName())) {
			tags = tags + "[代" + tm.getEntrustUserName() + "]";
		}
		tags = tags + " ";

		SpannableStringBuilder ssb = new SpannableStringBuilder(tags);

		// Only the task-type tag is coloured, because typeTag is that prefix of tags. For example, a
		// task type of "发文" gives typeTag "[发文]", so characters 0–4 are coloured, while a following
		// "[代…]" tag and the space stay plain. With no task type, typeTag is empty and the span
		// covers nothing.
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.oa_title_bg)), 0,typeTag.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		
		// Only types 0 and 45 get a marker, and earlysignFlag wins over earlywarningFlag. If both
		// are "1", only "催" is shown. Each marker is a small image followed by a yellow character.
		if (tm.getType() == 0 || tm.getType() == 45) {
			String earlySign = "";
			if ("1".equals(tm.getEarlysignFlag())) {
				int icon = R.drawable.icon_y;
				if (icon != 0) {
					SpannableString ss = new SpannableString(" ");
					Drawable d = getContext().getResources().getDrawable(icon);
					// An ImageSpan draws the drawable within its bounds, so without these 30×30
					// bounds the image would have no size.
					d.setBounds(0, 0, 30, 30);
					ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					// The image replaces the single placeholder space, so it takes exactly one
					// character of the title text.
					ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_POINT_MARK);
					ssb.append(ss);
				}
				earlySign = "催";
				SpannableString s = new SpannableString(earlySign);
				s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.oa_color_yellow)),0,earlySign.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.append(s);
			}else if("1".equals(tm.getEarlywarningFlag())){
				int icon = R.drawable.icon_c;
				if (icon != 0) {
					SpannableString ss = new SpannableString(" ");
					Drawable d = getContext().getResources().getDrawable(icon);
					d.setBounds(0, 0, 30, 30);
					ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_POINT_MARK);
					ssb.append(ss);
				}
				earlySign = "督";
				SpannableString s = new SpannableString(earlySign);
				s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.oa_color_yellow)),0,earlySign.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.append(s);
			}
			
			
		}
		// The title is appended last, in black. A null title cannot be wrapped in a
		// SpannableString, but parseTaskData always fills it because getString throws when the key
		// is missing.
		SpannableString span = new SpannableString(tm.getTitle());
		span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.word_black)), 0,tm.getTitle().length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.append(span);
		holder.titleView.setText(ssb);

		// The badge is hidden first because the view may be recycled. message_type "2" takes
		// priority over the type checks. Type 45 shows an "operation" badge with statusListener
		// when jrdb is "0", and a plain "已转" otherwise. Type 0 shows a reply badge for isDb "1"
		// and "已回复" for isDb "2". Any other isDb leaves the badge hidden.
		holder.statusView.setVisibility(View.GONE);
		if("2".equals(tm.getMessage_type())){
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_wait_view);
			holder.statusView.setBackgroundColor(Color.TRANSPARENT);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			holder.statusView.setOnClickListener(null);
		}else if (tm.getType() == 45) {
			if ("0".equals(tm.getJrdb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_operation);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);	
				holder.statusView.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
			} else {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已转");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}
		} else if (tm.getType() == 0) {
			if ("1".equals(tm.getIsDb())) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_hf);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_red);	
				holder.statusView.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
			} else if("2".equals(tm.getIsDb())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已回复");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}
		}else{
			holder.statusView.setVisibility(View.GONE);
		}
		// Gives statusListener access to the row's record through the clicked view's tag.
		holder.statusView.setTag(tm);

		// Builds the grey line under the title. With postName "办公室" and time "10:00" it reads "办公室
		// 10:00". With SHOW_FROM_USER_NAME set to 1 and a non-empty fromUserName, that name
		// replaces postName. With no postName, only the time is shown.
		String str = "";
		if (Constant.getValue("APP_NAME").contains("高淳") && !TextUtils.isEmpty(tm.getTaskType())) {
			str = " [" + tm.getTaskType() + "]";
		}
		if (TextUtils.isEmpty(tm.getPostName())) {
			str = str + tm.getTime();
		} else {
			if (Constant.getValue("SHOW_FROM_USER_NAME", 0) == 1 && !TextUtils.isEmpty(tm.getFromUserName())) {
				str = str + tm.getFromUserName() + "   " + tm.getTime();
			} else {
				str = str + tm.getPostName() + "   " + tm.getTime();
			}
		}
		// Adds a second line naming the holder when stayuserId is present. Under "高淳" it gets a
		// leading space to line up with the " [type]" prefix on the first line.
		if (!TextUtils.isEmpty(tm.getStayuserId())) {
			str = str + "\n" + (Constant.getValue("APP_NAME").contains("高淳") ? " " : "")
					+ context.getString(R.string.oa_holder) + tm.getStayuserId();
		}
		// Types 11, 12, 26 and 27 get one more line with the sender's name and send time.
		if(tm.getType()==11 || tm.getType()==12 || tm.getType()==26 || tm.getType()==27){
			str=str+"\n"+tm.getSenderName()+" "+tm.getSendTime();
		}
		holder.timeView.setText(str);

		// Lets getBackListener find the record behind the clicked recall button.
		holder.button1.setTag(tm);

		// Type 41 work orders throw away the time line built above and replace it with the
		// creation date. They also show the form type and planned completion time. Every other
		// type hides these two views, because recycled rows may have shown them.
		if (tm.getType() == 41) {
			holder.typeView.setVisibility(View.VISIBLE);
			holder.time2View.setVisibility(View.VISIBLE);
			holder.timeView.setText("创建时间:" + tm.getCreateDate());
			holder.typeView.setText("工单类型:" + tm.getFormType());
			holder.time2View.setText("计划完成时间:" + tm.getPlanTime());
		} else {
			holder.typeView.setVisibility(View.GONE);
			holder.time2View.setVisibility(View.GONE);
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_link_task_item, null);

		ViewHolder holder = new ViewHolder();

		holder.icon = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		// Read once, when the row is inflated: with SHOW_TYPE set to 1, titles can wrap to five
		// lines.
		if(Constant.getValue("SHOW_TYPE", 0) == 1){
			holder.titleView.setMaxLines(5);
		}
		holder.typeView = (TextView) view.findViewById(R.id.type);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.time2View = (TextView) view.findViewById(R.id.time2);
		holder.favView = (ImageView) view.findViewById(R.id.fav);
		holder.button1 = (TextView) view.findViewById(R.id.button1);
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.descView = (TextView) view.findViewById(R.id.desc);
		// Attached only here, so every row created afterwards shares whatever favListener is at
		// this moment.
		holder.favView.setOnClickListener(favListener);

		// bindView depends on this tag to find the child views without calling findViewById again.
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches a row's child views. Each inflated row owns one of these, and bindView fills it on
	 * every bind.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView titleView;
		TextView typeView;
		TextView timeView;
		TextView time2View;
		ImageView favView;
		TextView button1;// 撤回
		TextView statusView;// 待处理提醒
		TextView descView;
		TextView dbTitle;

	}

	/**
	 * 解析数据
	 */
	public List<TaskModel> parseTaskData(JSONArray ary, int type)
			throws JSONException {
		// Each element becomes one TaskModel, in array order, and each record gets the given type.
		// A missing "title" or a non-object element throws JSONException, which aborts the whole
		// parse. Most other keys fall back to "" when absent.
		List<TaskModel> list = new ArrayList<TaskModel>();

		int length = ary.length();
		for (int i = 0; i < length; i++) {

			JSONObject obj = ary.getJSONObject(i);

			TaskModel tm = new TaskModel();
			// Only the exact string "1" marks the record as a favourite; a missing key gives
			// false.
			String isFav = obj.has("isfavourite") ? obj
					.getString("isfavourite") : "";
			if ("1".equals(isFav)) {
				tm.setIsFav(true);
			} else {
				tm.setIsFav(false);
			}
			tm.setType(type);

			tm.setTitle(obj.getString("title"));
			tm.setPid(obj.has("processId") ? obj.getString("processId") : "");

			// When both keys exist, "time" overwrites "date".
			tm.setTime(obj.has("date") ? obj.getString("date") : "");
			if (obj.has("time")) {
				tm.setTime(obj.getString("time"));
			}
			tm.setIsDb(obj.has("isDb") ? obj.getString("isDb") : "");

			tm.setHyFwUrl(obj.has("hyFwUrl") ? obj.getString("hyFwUrl") : "");

			tm.setIsHy(obj.has("isHy") ? obj.getString("isHy") : "");
			tm.setFromUserName(obj.has("fromUserName") ? obj
					.getString("fromUserName") : "");

			tm.setCommentJson(obj.has("commentJson") ? obj
					.getString("commentJson") : "");

			tm.setPdfPath(obj.has("pdfPath") ? obj.getString("pdfPath") : "");
			tm.setWorkFlowId(obj.has("workFlowId") ? obj.getString("workFlowId") : "");
			// processId can still be replaced by u_Id further down, so its final value depends on
			// both keys.
			tm.setProcessId(obj.has("processId") ? obj
					.getString("processId") : "");
			tm.setReceive_deptId(obj.has("receive_deptId") ? obj
					.getString("receive_deptId") : "");
			tm.setIfBtRed(obj.has("ifBtRed") ? obj.getString("ifBtRed") : "");
			tm.setNowProcessId(obj.has("nowProcessId") ? obj
					.getString("nowProcessId") : "");
			tm.setColor(obj.has("color")?obj.getString("color"):"");
            // Keys read only under a has() check, such as stayuserId, allInstanceId and messageId,
            // keep TaskModel's own default when absent instead of being set to "".
            if (obj.has("stayuserId")) {
                tm.setStayuserId(obj.getString("stayuserId"));
            }
            if (obj.has("allInstanceId")) {
                tm.setAllId(obj.getString("allInstanceId"));
            }
			if (obj.has("message_type")) {
				tm.setMessage_type(obj.getString("message_type"));
			}
			if (obj.has("messageId")) {
				tm.setMessageId(obj.getString("messageId"));
			}
			// isNull is true for a missing key and for a JSON null alike, so extend is set only
			// when a real value is present.
			if (!obj.isNull("extend")) {
				tm.setExtend(obj.getString("extend"));
			}
			if (obj.has("sendtime")) {
				tm.setSendTime(obj.getString("sendtime"));
			}
			tm.setInstanceId(obj.has("instanceId") ? obj.getString("instanceId") : "");
			tm.setItemId(obj.has("itemId") ? obj.getString("itemId") : "");
			tm.setNodeId(obj.has("nodeId") ? obj.getString("nodeId") : "");
			tm.setFormId(obj.has("formId") ? obj.getString("formId") : "");
			tm.setUserId(obj.has("userId") ? obj.getString("userId") : "");

			tm.setIsRead(obj.has("isRead") ? obj.getString("isRead") : "");
			tm.setNodeName(obj.has("nodeName") ? obj.getString("nodeName") : "");
			// owner fills both owner and postName, and postName is what bindView shows on the time
			// line.
			if (obj.has("owner")) {
				tm.setOwner(obj.getString("owner"));
				tm.setPostName(obj.getString("owner"));
			}
			// itemName becomes the task type shown as the coloured tag. It is also stored again as
			// itemName below.
			if (obj.has("itemName")) {
				tm.setTaskType(obj.getString("itemName"));
			}
			tm.setMaster(obj.has("isMaster") ? obj.getString("isMaster") : "");
			tm.setCommentJson(obj.has("commentJson") ? obj.getString("commentJson") : "");
			tm.setUrgency(obj.has("urgency") ? obj.getString("urgency") : "");
			tm.setStepIndex(obj.has("stepIndex") ? obj.getString("stepIndex") : "");
			tm.setIsBack(obj.has("isBack") ? obj.getString("isBack") : "");
			tm.setIsInvalid(obj.has("isInvalid") ? obj.getString("isInvalid") : "");
			tm.setStatus(obj.has("status") ? obj.getString("status") : "");
			// Defaults to an empty array, so itemList is never null after parsing.
			tm.setItemList(obj.has("itemList") ? obj.getJSONArray("itemList") : new JSONArray());
			tm.setIsForceBack(obj.has("isForceBack") ? obj.getString("isForceBack") : "");
			tm.setWh(obj.has("wh") ? obj.getString("wh") : "");
			tm.setFwdw(obj.has("fwdw") ? obj.getString("fwdw") : "");
			tm.setItemType(obj.has("itemType") ? obj.getString("itemType") : "");
            // When u_Id is present and non-empty, it becomes processId and the original processId
            // moves to uid. For example, processId "p1" and u_Id "u9" give processId "u9" and uid
            // "p1".
            if (obj.has("u_Id") && !TextUtils.isEmpty(obj.getString("u_Id"))) {// 存在u_Id时，ProcessId取u_Id
                tm.setProcessId(obj.getString("u_Id"));
                tm.setUid(obj.has("processId") ? obj.getString("processId") : "");
            }
            tm.setEntrustUserName(obj.has("entrustUserName") ? obj.getString("entrustUserName") : "");
            tm.setId(obj.has("id") ? obj.getString("id") : "");
            tm.setJrdb(obj.has("jrdb") ? obj.getString("jrdb") : "");
            tm.setSwType(obj.has("swType") ? obj.getString("swType") : "");
            tm.setSenderName(obj.has("senderName") ? obj.getString("senderName") : "");//公文阅读人名字

            tm.setIsCyRead(obj.has("isCyRead") ? obj.getString("isCyRead") : "");
            tm.setCirStatues(obj.has("cirStatues") ? obj.getString("cirStatues") : "");
            tm.setReceiveId(obj.has("receiveId") ? obj.getString("receiveId") : "");
            tm.setGovDep(obj.has("govDep") ? obj.getString("govDep") : "");
			// optString gives "" for a missing key, the same default as the has() checks
			// elsewhere.
			tm.setDpSuperviseId(obj.optString("dpSuperviseId"));
			tm.setAllDetailInfo(obj.has("allDetailInfo") ? obj.getString("allDetailInfo") : "");
			tm.setAreaName(obj.has("areaName") ? obj.getString("areaName") : "");
			tm.setBusiAddress(obj.has("busiAddress") ? obj.getString("busiAddress") : "");
			tm.setBusiNumber(obj.has("busiNumber") ? obj.getString("busiNumber") : "");
			tm.setBusinessTypeChildName(obj.has("businessTypeChildName") ? obj.getString("businessTypeChildName") : "");
			tm.setBusinessTypeGrandsonName(obj.has("businessTypeGrandsonName") ? obj.getString("businessTypeGrandsonName") : "");
			tm.setBusinessTypeName(obj.has("businessTypeName") ? obj.getString("businessTypeName") : "");
			tm.setCaseGoal(obj.has("caseGoal") ? obj.getString("caseGoal") : "");
			tm.setComments(obj.has("comments") ? obj.getString("comments") : "");
			tm.setContentText(obj.has("contentText") ? obj.getString("contentText") : "");
			tm.setCreateDate(obj.has("createDate") ? obj.getString("createDate") : "");
			tm.setCusName(obj.has("cusName") ? obj.getString("cusName") : "");
			tm.setCusPhone(obj.has("cusPhone") ? obj.getString("cusPhone") : "");
			tm.setCusSex(obj.has("cusSex") ? obj.getString("cusSex") : "");
			tm.setDelayDays(obj.has("delayDays") ? obj.getString("delayDays") : "");
			tm.setDelayReason(obj.has("delayReason") ? obj.getString("delayReason") : "");
			tm.setDelayStatus(obj.has("delayStatus") ? obj.getString("delayStatus") : "");
			tm.setFormOriginName(obj.has("formOriginName") ? obj.getString("formOriginName") : "");
			tm.setFormStatusName(obj.has("formStatusName") ? obj.getString("formStatusName") : "");
			tm.setFormType(obj.has("formType") ? obj.getString("formType") : "");
			tm.setIncomingPhone(obj.has("incomingPhone") ? obj.getString("incomingPhone") : "");
			tm.setItemName(obj.has("itemName") ? obj.getString("itemName") : "");
			tm.setJjcdName(obj.has("jjcdName") ? obj.getString("jjcdName") : "");
			tm.setPlanTime(obj.has("planTime") ? obj.getString("planTime") : "");
			tm.setShowFlag(obj.has("showFlag") ? obj.getString("showFlag") : "");
			tm.setSignStatus(obj.has("signStatus") ? obj.getString("signStatus") : "");
			tm.setIsCanDelay(obj.has("isCanDelay") ? obj.getString("isCanDelay") : "");
			tm.setDpSuperviseId(obj.optString("dpSuperviseId"));
			// These two flags drive the "催" and "督" markers that bindView adds for types 0 and 45.
			tm.setEarlysignFlag(obj.has("earlysignFlag") ? obj.getString("earlysignFlag") : "");
			tm.setEarlywarningFlag(obj.has("earlywarningFlag") ? obj.getString("earlywarningFlag") : "");
			list.add(tm);
		}

		// The adapter is left unchanged; the caller passes this list to addAll or addmore.
		return list;
	}

}
