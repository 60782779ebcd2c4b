/*
 * Lists contacts with name and photo, and a letter header on each row whose upper-cased first
 * letter differs from the row before it. The constructor copies the given contacts, so later
 * changes to the caller's list do not reach this adapter. notifyDataSetChanged first rebuilds a
 * map from first letter to the first row with that letter, plus a sorted array of those letters,
 * and only then refreshes. scrollToString reads that map, so it finds nothing until the first
 * notifyDataSetChanged call.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.loader.PhotoLoader;
import cn.com.quarelor.oa.models.ContactModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocalContactAdapter extends BaseAdapter {

	private List<ContactModel> models;
	private LayoutInflater inflater;
	/**
	 * Distinct first letters in String order; null until notifyDataSetChanged has run once.
	 */
	private String[] sections;
	/**
	 * First letter mapped to the index of the first contact with that letter; empty until
	 * notifyDataSetChanged runs.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Changed only by addCheckNum and reduceCheckNum, with no bounds, so it can go below zero.
	 */
	private int checkNum = 0;
	private PhotoLoader photoLoader;
	private boolean isCheckModel;//是否为勾选模式

	public LocalContactAdapter(Context context,
			List<ContactModel> localContacts) {
		this.models = new ArrayList<ContactModel>();
		this.models.addAll(localContacts);
		this.inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String, Integer>();
		photoLoader = new PhotoLoader(context, new Handler());
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled view; the summary line is hidden once here, and
		// recycled views keep that state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_contact_items, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.imgNoneRead = (ImageView) convertView
					.findViewById(R.id.name);
			TextView txtSummary = (TextView) convertView
					.findViewById(R.id.text);
			
			txtSummary.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactModel model = models.get(position);
		holder.name.setText(model.getName());

		holder.imgNoneRead.setVisibility(View.GONE);

		// For example, previous "a" and current "A" both become "A", so no header shows. The first
		// row compares against a space, so it gets a header.
		String currentStr = model.getFirstLetter().toUpperCase();
		String previewStr = (position - 1) >= 0 ? models.get(position - 1)
				.getFirstLetter().toUpperCase() : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		// The pid is turned into a string to serve as the photo key.
		photoLoader.DisplayImage(model.getPid() + "", holder.image, 0);
		return convertView;
	}

	/**
	 * Lookup is case-sensitive against the letters exactly as getFirstLetter returned them; -1
	 * means no contact starts with that letter.
	 */
	public int scrollToString(String chars) {
		if (alphaIndexer.containsKey(chars)) {
			return alphaIndexer.get(chars);
		} else {
			return -1;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		alphaIndexer.clear();
		for (int i = 0; i < models.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = models.get(i).getFirstLetter();
			// Only the first occurrence is kept, so on a list ordered by letter each entry is the
			// start of that letter's group.
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();

		// 将set转换为list
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		Collections.sort(sectionList);

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		super.notifyDataSetChanged();
	}

	public void addCheckNum() {
		checkNum++;
	}

	public void reduceCheckNum() {
		checkNum--;
	}

	public int getCheckNum() {
		return checkNum;
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
		ImageView image;
		ImageView imgNoneRead;
	}

}
