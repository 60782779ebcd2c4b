/*
 * Shows a schedule screen made of a tab grid above an expandable list of groups and their schedule
 * entries. onCreate builds one tab item per string in R.array.oa_schedules, giving each a fixed
 * color and marking tab 1 selected. onCreateView wires the grid, the list and the back action,
 * then calls requestData. requestData expects a JSON array of exactly three arrays, one per tab,
 * parses them into weekDatas and binds tab 1. Tapping a tab moves the selection mark and calls
 * showData, which rebinds the list with that tab's groups.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.models.BaseItem;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CircleWidget;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GloBalFragment extends BaseFragment {

	/**
	 * Built from the activity in onCreate and shared by both adapters and the grid cells for
	 * inflating rows.
	 */
	private LayoutInflater inflater;
	private String linkUrl;
	private String title;

	private ItemAdapter itemAdapter;
	private GlobalAdapter globalAdapter;
	/**
	 * Indexed by level - 1 in getChildView, so valid levels are 1 to 4, with 0 mapped to the last
	 * entry.
	 */
	private int[] levelColors = { R.color.oa_schedule_level_1, R.color.oa_schedule_level_2, R.color.oa_schedule_level_3, R.color.oa_schedule_level_4 };

	private ExpandableListView listView;
	/**
	 * Holds either nothing or exactly three lists, whose index matches the tab position in the
	 * grid; it is filled only by a fully parsed response.
	 */
	private ArrayList<List<GlobalModel>> weekDatas = new ArrayList<List<GlobalModel>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		itemAdapter = new ItemAdapter(getActivity());
		String[] itemTitles = getResources().getStringArray(R.array.oa_schedules);
		// Has three entries, so the string array must not hold more than three titles or the loop
		// below throws.
		int[] colors = new int[] { Color.parseColor("#5F9BE5"), Color.parseColor("#F0B426"), Color.parseColor("#92CB41") };
		for (int i = 0; i < itemTitles.length; i++) {
			BaseItem item = new BaseItem();
			item.setTitle(itemTitles[i]);
			item.setColor(colors[i]);
			itemAdapter.addItem(item);
		}
		// Needs at least two titles. Tab 1 starts selected to match the list bound to
		// weekDatas.get(1) after loading.
		itemAdapter.getItem(1).setSelected(true);

		// Without arguments both values become empty strings.
		linkUrl = getArguments() != null ? getArguments().getString("linkUrl") : "";
		title = getArguments() != null ? getArguments().getString("title") : "";

		globalAdapter = new GlobalAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitleMsg() {
				return title;
			}
		});

		View view = inflater.inflate(R.layout.oa_global_layout, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.custom_bar);
		gridView.setAdapter(itemAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears only the first selected item found; this is enough because at most one
				// tab is ever selected.
				for (int i = 0; i < itemAdapter.getCount(); i++) {
					if (itemAdapter.getItem(i).isSelected()) {
						itemAdapter.getItem(i).setSelected(false);
						break;
					}
				}
				itemAdapter.getItem(position).setSelected(true);
				itemAdapter.notifyDataSetChanged();
				showData(position);
			}
		});

		listView = (ExpandableListView) view.findViewById(R.id.list);
		listView.setGroupIndicator(null);
		listView.setAdapter(globalAdapter);

		TextView loadimg = (TextView) view.findViewById(R.id.load);
		initLoadImg(loadimg);

		requestData();
		return view;
	}

	/**
	 * weekDatas has size 0 or 3, so this shows a toast until a response has been parsed, and
	 * rebinds the list afterwards.
	 */
	private void showData(int position) {
		if (weekDatas.size() == 3) {
			globalAdapter.bindData(weekDatas.get(position));
		} else {
			showToast(R.string.oa_no_data);
		}
	}

	private void requestData() {

		getHttpClient();

		OkHttpUtils.get().url(linkUrl).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// Runs before parsing, so the loading view is hidden whether parsing succeeds or
				// throws.
				dismissLoadImg(); // 加载完成
				try {
					JSONArray array = new JSONArray(res);
					// Any other top-level length is a failed request and leaves the existing data
					// untouched.
					if (array.length() == 3) {
						// Parsing fills a temporary list, so a JSONException halfway through
						// leaves weekDatas as it was.
						ArrayList<List<GlobalModel>> parsed = new ArrayList<List<GlobalModel>>();
						for (int i = 0; i < array.length(); i++) {
							JSONArray tabArray = array.getJSONArray(i);
							List<GlobalModel> globalModels = new ArrayList<GlobalModel>();
							for (int j = 0; j < tabArray.length(); j++) {
								// org.json getters throw when a key is missing or has the wrong
								// type; that lands in the catch below and shows the failure toast.
								JSONObject item = tabArray.getJSONObject(j);
								String bmname = item.getString("bmname");
								GlobalModel model = new GlobalModel();
								model.setBmname(bmname);
								model.bmdata = new ArrayList<GlobalItem>();

								JSONArray arrayitem = item.getJSONArray("bmdata");
								for (int k = 0; k < arrayitem.length(); k++) {
									GlobalItem globalItem = new GlobalItem();
									JSONObject object = arrayitem.getJSONObject(k);
									globalItem.setContent(object.getString("content"));
									globalItem.setLevel(object.getString("level"));
									globalItem.setScheduleType(object.getString("scheduleType"));
									globalItem.setStatus(object.getString("status"));
									globalItem.setName(object.getString("remindName"));
									globalItem.setTime(object.getString("time"));

									model.bmdata.add(globalItem);
								}
								globalModels.add(model);
							}
							// Each successful response yields one list per tab.
							parsed.add(globalModels);
						}
						weekDatas.clear();
						weekDatas.addAll(parsed);
						// Tab 1 is shown first because onCreate preselects that tab.
						globalAdapter.bindData(weekDatas.get(1));
					} else {
						showToast(R.string.oa_fail_request);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.oa_fail_request);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				dismissLoadImg();
				showToast(R.string.oa_fail_request);
			}
		});
	}

	/**
	 * Cell adapter for the tab grid; newView inflates the cell and stores a ViewHolder as its tag,
	 * and bindView reads that tag back.
	 */
	private class ItemAdapter extends EnhancedAdapter<BaseItem> {

		public ItemAdapter(Context context) {
			super(context);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			ViewHolder holder = (ViewHolder) view.getTag();
			BaseItem item = getItem(position);
			holder.titleView.setText(item.getTitle());
			// Only the selected tab shows the arrow; both branches are set because cells can be
			// reused.
			if (item.isSelected()) {
				holder.arrorView.setVisibility(View.VISIBLE);
			} else {
				holder.arrorView.setVisibility(View.GONE);
			}
			holder.imgView.setColor(item.getColor());
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.oa_global_segment, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.imgView = (CircleWidget) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.arrorView = (ImageView) convertView.findViewById(R.id.arror);
			convertView.setTag(holder);
			return convertView;
		}
	}

	private class GlobalAdapter extends BaseExpandableListAdapter {

		private List<GlobalModel> data;

		/**
		 * Collapses group positions 0 to size - 1 of the new list before notifying, so a newly
		 * shown tab does not open with groups still expanded from the previous one.
		 */
		public void bindData(List<GlobalModel> weekData) {
			this.data = weekData;
			for (int i = 0; i < data.size(); i++) {
				listView.collapseGroup(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			// Before the first bindData, data is null and the list reports no groups.
			return data == null ? 0 : data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).bmdata.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).bmdata.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ItemHeaderHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.oa_global_item_header, parent, false);
				holder = new ItemHeaderHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.image);
				holder.convertView = convertView.findViewById(R.id.main);
				convertView.setTag(holder);
			} else {
				holder = (ItemHeaderHolder) convertView.getTag();
			}

			GlobalModel group = data.get(groupPosition);

			// An empty group gets the fixed suffix; otherwise the count is formatted in, so two
			// entries give " (有2个日程)".
			String suffix = group.bmdata.size() == 0 ? " (全部出勤)" : String.format(" (有%s个日程)", group.bmdata.size());
			SpannableString span = new SpannableString(group.bmname + suffix);
			RelativeSizeSpan sp = new RelativeSizeSpan(0.8f);
			// Only the suffix is shrunk to 80%. For a bmname of five characters, the span runs
			// from index 5 to the end.
			span.setSpan(sp, group.bmname.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.titleView.setText(span);

			// Color, arrow and background are set in both branches because a recycled header may
			// arrive in the other state.
			if (isExpanded) {
				holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
				holder.arrowView.setImageResource(R.drawable.oa_white_arror_down);
				holder.convertView.setBackgroundColor(Color.parseColor("#73ADE5"));
			} else {
				holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
				holder.arrowView.setImageResource(R.drawable.oa_right);
				holder.convertView.setBackgroundColor(Color.parseColor("#DBEBFA"));
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			ItemViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.oa_global_item, parent, false);
				holder = new ItemViewHolder();
				holder.contentView = (TextView) convertView.findViewById(R.id.content);// 内容详情
				holder.imgView = (TextView) convertView.findViewById(R.id.image);// 时间
				holder.personView = (TextView) convertView.findViewById(R.id.person_name);// 用户姓名
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			GlobalModel group = data.get(groupPosition);
			GlobalItem item = group.bmdata.get(childPosition);

			holder.personView.setText(item.name); //用户姓名

			holder.contentView.setText(item.getContent());// 内容详情

			// Cleared before the try, so a reused row whose time or level fails to parse shows a
			// blank, transparent cell and not a previous row's values.
			holder.imgView.setText("");
			holder.imgView.setBackgroundColor(Color.TRANSPARENT);
			try {

				String time = item.getTime();
				String week = Utils.getWeek(time);
				// Takes the first ten characters of the time. A shorter string throws, and the
				// catch leaves the cleared cell.
				String date = time.substring(0, 10);

				SpannableString span = new SpannableString(week + "\n" + date);
				RelativeSizeSpan sp = new RelativeSizeSpan(0.8f);
				// The span starts after the week text and its newline, so only the date line is
				// drawn at 80%.
				span.setSpan(sp, week.length() + 1, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.imgView.setText(span);// 时间-周
				// An empty level becomes 1, which selects levelColors[0]. Level 0 becomes 4, which
				// selects levelColors[3], and level 2 selects levelColors[1]. A non-numeric level,
				// or a number below 0 or above 4, throws, and the catch keeps the transparent
				// background.
				int level;
				if (TextUtils.isEmpty(item.getLevel())) {
					level = 1;
				} else {
					level = Integer.parseInt(item.getLevel());
				}
				if (level == 0) {
					level = levelColors.length;
				}
				holder.imgView.setBackgroundColor(ContextCompat.getColor(getContext(), levelColors[level - 1]));// 时间-颜色背景
			} catch (Exception e) {

			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected; only group headers react to taps by expanding.
			return false;
		}
	}

	/**
	 * Views of one tab cell, stored as the cell's tag.
	 */
	private class ViewHolder {
		CircleWidget imgView;
		TextView titleView;
		ImageView arrorView;
	}

	/**
	 * Views of one group header; convertView is the R.id.main child whose background changes with
	 * expansion.
	 */
	private class ItemHeaderHolder {
		TextView titleView;
		ImageView arrowView;
		View convertView;
	}

	/**
	 * Views of one schedule row. imgView is a TextView showing the weekday and date on a colored
	 * background.
	 */
	private class ItemViewHolder {
		TextView contentView;
		TextView imgView;
		TextView personView;
	}

	/**
	 * One group header row: its name from "bmname" and its entries from "bmdata".
	 */
	private class GlobalModel {
		private String bmname;
		private List<GlobalItem> bmdata;

		public String getBmname() {
			return bmname;
		}

		public void setBmname(String name) {
			this.bmname = name;
		}

		public List<GlobalItem> getBmdata() {
			return bmdata;
		}

		public void setBmdata(List<GlobalItem> globalItem) {
			this.bmdata = globalItem;
		}
	}

	/**
	 * One schedule entry, with each field copied from the JSON key of the same name, except name,
	 * which comes from "remindName".
	 */
	private class GlobalItem {
		private String content;
		private String level;
		private String scheduleType;
		private String time;
		private String status;
		private String name;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getScheduleType() {
			return scheduleType;
		}

		public void setScheduleType(String scheduleType) {
			this.scheduleType = scheduleType;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setName(String remindName) {
			this.name = remindName;
		}
	}
}
