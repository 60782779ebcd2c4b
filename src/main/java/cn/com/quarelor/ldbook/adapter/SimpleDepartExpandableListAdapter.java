/*
 * Feeds an expandable list whose groups are the entries of the department item's keys array and
 * whose children are the person lists stored under those keys in its map. Group rows show the key,
 * its child count and an arrow whose direction and row background follow the expanded state. Child
 * rows show name, department, a placeholder avatar and a check mark. Checked state lives on each
 * SimpleDepartItem, while checkNum is a separate counter that callers move with addCheckNum and
 * reduceCheckNum and that the bulk check methods overwrite. findChecked then gathers the pid of
 * every checked person.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleDepartExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private LayoutInflater inflate = null;
	/**
	 * Group position i maps to keys[i], and each such key must have a list in map, because
	 * getChild and getChildrenCount dereference map.get's result directly.
	 */
	private Map<String, List<SimpleDepartItem>> map;
	private String[] keys;
	private View.OnClickListener listener;
	/**
	 * Only controls whether child rows show the check image; it never changes any item's checked
	 * state.
	 */
	private boolean isCheck;
	/**
	 * Not derived from the items: it changes only through addCheckNum and reduceCheckNum, or is
	 * overwritten by checkAllPerson and checkNotCheckedPerson, so callers must keep it in step
	 * when they toggle single items.
	 */
	private int checkNum;

	public SimpleDepartExpandableListAdapter(Context context,
			SimpleDepartItem.DepartItem item, View.OnClickListener listener) {
		this.mContext = context;
		this.inflate = LayoutInflater.from(this.mContext);
		this.map = item.map;
		this.keys = item.keys;
		this.listener = listener;
	}

	/**
	 * Calls no notifyDataSetChanged, so visible rows pick up the new visibility only when they are
	 * next bound.
	 */
	public void setChecked(boolean checked) {
		this.isCheck = checked;
	}

	public void addCheckNum() {
		++this.checkNum;
	}

	public void reduceCheckNum() {
		--this.checkNum;
	}

	public int getCheckNum() {
		return this.checkNum;
	}

	@Override
	public SimpleDepartItem getChild(int groupPosition, int childPosition) {
		return map.get(keys[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return map.get(keys[groupPosition]).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewWorkHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(
					R.layout.cit_department_list_item,
					null);
			holder = new ViewWorkHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.cit_department_list_name);
			holder.depart = (TextView) convertView
					.findViewById(R.id.cit_department_list_depart);
			holder.importCheck = (ImageView) convertView
					.findViewById(R.id.check_load);
			holder.image = (ImageView) convertView
					.findViewById(R.id.image);
			holder.mainView = convertView.findViewById(R.id.main);
			convertView.setTag(holder);
		} else {
			holder = (ViewWorkHolder) convertView.getTag();
		}
		// The shared listener is attached on every bind, and the current person is stored as
		// mainView's tag further down, so the click handler can tell from the clicked view which
		// person was tapped.
		holder.mainView.setOnClickListener(this.listener);
		SimpleDepartItem item = getChild(groupPosition, childPosition);
		holder.name.setText(item.getName());
		holder.depart.setText(item.getDepartName());
		AvatarUtil.displayLoaclAvatar(R.drawable.people_light, holder.image);
		// Selected state and visibility are reapplied on every bind because a recycled row still
		// carries the previous person's values.
		holder.importCheck.setSelected(item.isChecked());
		holder.importCheck.setVisibility(this.isCheck ? View.VISIBLE
				: View.GONE);
		holder.mainView.setTag(item);
		return convertView;
	}

	/**
	 * 将所有分组中的人员全部设为选中，并把选中数设为总人数
	 */
	public void checkAllPerson() {
		List<SimpleDepartItem> list;
		int i = 0;
		// The loop's update step adds the size of the list just walked, so i ends as the total
		// number of persons; groups of 3 and 5 give checkNum 8.
		for (Iterator<List<SimpleDepartItem>> iterator = this.map.values()
				.iterator(); iterator.hasNext(); i += list.size())
			for (SimpleDepartItem item : list = iterator.next())
				item.setChecked(true);
		this.checkNum = i;
		notifyDataSetChanged();
	}

	/**
	 * 反选：已选中的取消，未选中的选中并计数
	 */
	public void checkNotCheckedPerson() {
		// Each item is inverted, and only items switched on are counted; with 2 of 5 checked, the
		// other 3 become checked and checkNum becomes 3.
		int i = 0;
		for (Iterator<List<SimpleDepartItem>> iterator = this.map.values()
				.iterator(); iterator.hasNext();)
			for (SimpleDepartItem item : iterator.next()) {
				if (item.isChecked()) {
					item.setChecked(false);
					continue;
				}
				item.setChecked(true);
				i++;
			}
		this.checkNum = i;
		notifyDataSetChanged();
	}

	public ArrayList<String> findChecked() {
		ArrayList<String> list = new ArrayList<String>();
		// Walks map values rather than keys, so the order of the returned pids follows the map's
		// own iteration order.
		for (Iterator<List<SimpleDepartItem>> iterator = this.map.values()
				.iterator(); iterator.hasNext();)
			for (SimpleDepartItem item : iterator.next())
				if (item.isChecked())
					list.add(item.getPid());
		return list;
	}

	@Override
	public String getGroup(int groupPosition) {
		return this.keys[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// A null keys array yields an empty list rather than a crash.
		if (this.keys == null)
			return 0;
		return this.keys.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewPersonHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(
					R.layout.cit_department_list_work,
					null);
			holder = new ViewPersonHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.cit_department_list_work);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewPersonHolder) convertView.getTag();
		}
		String str = getGroup(groupPosition);
		holder.name.setText(str);
		// The count is the group's list size, so a department of four persons shows "(4)".
		holder.num.setText("(" + getChildrenCount(groupPosition) + ")");
		// Both branches set background and arrow, so a recycled group view never keeps the other
		// state's look.
		if (!isExpanded) {
			convertView.setBackgroundColor(-591882);
			holder.icon.setImageResource(R.drawable.arror_down);
		} else {
			convertView.setBackgroundColor(ContextCompat.getColor(mContext,
					R.color.list_bg));
			holder.icon.setImageResource(R.drawable.arror_up);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewPersonHolder {
		ImageView icon;
		TextView name;
		TextView num;
	}

	private class ViewWorkHolder {
		TextView depart;
		ImageView image;
		ImageView importCheck;
		View mainView;
		TextView name;
	}
}
