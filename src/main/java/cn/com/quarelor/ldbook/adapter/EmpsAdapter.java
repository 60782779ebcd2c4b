/*
 * Binds employee and department rows into list items, choosing each row's subtitle, avatar, letter
 * header and check mark from the row's type, flags read through Constant, the customized ID and
 * two SharedPreferences files. Every notifyDataSetChanged call first runs calc(). calc() re-sorts
 * dataList and rebuilds the letter-to-position index that scrollToString reads, so bindView sees
 * the grouped order its headers depend on. newView inflates a row once and stores its views in a
 * ViewHolder tag, which bindView reuses. notifyDataSetChanged1 refreshes without re-sorting.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Emp List
 * 
 */
public class EmpsAdapter extends EnhancedAdapter<EmpRow> {
	private boolean showAlpha;
	private boolean isChecked;
	private boolean search;
	/**
	 * Sorted distinct first letters taken from alphaIndexer's keys; calc() rebuilds it only while
	 * showAlpha is set.
	 */
	private String [] sections ;
	/**
	 * Maps each first letter to the position of the first row that carries it after sorting; keys
	 * keep their original case.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Maps a row's user name to the key looked up in OnlineCache when choosing a full-color or
	 * gray avatar; obtained once in the constructor.
	 */
	private Map<String, String> uNameMap;
	/**
	 * Per-department counts keyed by department ID, read for the "(n)" subtitle.
	 */
	SharedPreferences deptCountShare;
	/**
	 * Department names keyed by department ID, prefixed to subtitles under two customized IDs.
	 */
	SharedPreferences deptnameShare;

	/**
	 * Zero means unset, so names keep the layout's own color.
	 */
	private int textColor;
	private Locale mLocale;

	/**
	 * Read once per adapter and compared against customized IDs while building subtitles.
	 */
	private String VALUE = MyApp.getInstance().getCustomizedID();

	public EmpsAdapter(Context context, boolean showAlpha, boolean isChecked,
			boolean search) {
		super(context);
		this.showAlpha = showAlpha;
		this.isChecked = isChecked;
		this.search = search;
		alphaIndexer = new HashMap<String, Integer>();
		// If the passed context cannot supply the preferences, the application instance opens the
		// same two files instead.
		try {
			deptCountShare = context.getSharedPreferences("data_dept", Context.MODE_PRIVATE);
			deptnameShare = context.getSharedPreferences("dept_name", Context.MODE_PRIVATE);
		} catch (Exception e) {
			deptCountShare = MyApp.getInstance().getSharedPreferences("data_dept",
					Context.MODE_PRIVATE);
			deptnameShare = MyApp.getInstance().getSharedPreferences("dept_name", Context.MODE_PRIVATE);
		}
		uNameMap = IMCache.getInstance().getUNameMap();
	}
	public void showAlpha(boolean isShow){
		showAlpha = isShow;
	}
	public boolean isShowAlpha(){
		return showAlpha;
	}
	@Override
	public void addAll(List<EmpRow> list) {
		dataList.clear();
		dataList.addAll(list);
	}

	/**
	 * 全选
	 */
	public void allCheck() {
		for (EmpRow emp : dataList)
			emp.setCheckd(true);
		notifyDataSetChanged();
	}

	/**
	 * Flips each row's check state, so checked rows become unchecked and unchecked rows become
	 * checked; the refresh also re-sorts.
	 */
	public void allUnCheck() {
		for (EmpRow emp : dataList) {
			if (emp.isCheckd())
				emp.setCheckd(false);
			else
				emp.setCheckd(true);
		}
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		// Cached on the first bind and used to upper-case first letters for headers.
		if(mLocale == null){
			mLocale = mContext.getResources().getConfiguration().locale;
		}

		EmpRow mEmpRow = getItem(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.name.setText(mEmpRow.getName());
		// 显示组别和职位
		if(Constant.getValue("NTSW", 0) == 1){
			String groupId = "";
			String subTitle = "";
			if (TextUtils.isEmpty(mEmpRow.getGroupId())){
				groupId = "";
			}else{
				groupId = mEmpRow.getGroupId();
			}
			if(TextUtils.isEmpty(mEmpRow.getSubtitle())){
				subTitle = "";
			}else{
				subTitle = mEmpRow.getSubtitle();
			}
			if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(subTitle)){
				viewHolder.subTitle.setText(groupId + subTitle);
			}else{
				viewHolder.subTitle.setText(groupId + "-" +subTitle);
			}
		} else{
			if (TextUtils.isEmpty(mEmpRow.getSubtitle())) {
				// An empty subtitle on a non-type-0 row shows the department's stored count, e.g.
				// "(12)", or "(0)" when the count file has no entry for its ID.
				if (mEmpRow.getType() != 0
						&& deptCountShare.contains(mEmpRow.getDepartId())) {
					int num = deptCountShare.getInt(mEmpRow.getDepartId(), 0);
					viewHolder.subTitle.setText("(" + num + ")");
				} else if (mEmpRow.getType() != 0
						&& !deptCountShare.contains(mEmpRow.getDepartId())) {
					viewHolder.subTitle.setText("(0)");

				} else {
					// Type-0 rows with no subtitle start blank; with DEPART_NAME_GC set, search
					// results show the group ID instead.
					viewHolder.subTitle.setText("");
					if (Constant.getValue("DEPART_NAME_GC", 0) == 1) {
						if (search) {
							viewHolder.subTitle.setText(mEmpRow.getGroupId());
						} else {
							viewHolder.subTitle.setText(mEmpRow.getSubtitle());
						}
					}
				}
			} else {
				if (Constant.getValue("DEPART_NAME_GC", 0) == 1) {
					if (search) {
						viewHolder.subTitle.setText(mEmpRow.getGroupId());
					} else {
						viewHolder.subTitle.setText(mEmpRow.getSubtitle());
					}
				}
				// For these customized IDs a known department name is prefixed: "gztx" joins it
				// with a dash, "ggtx" with nothing.
				if("gztx".equals(VALUE) ){
					if(deptnameShare.contains(mEmpRow.getDepartId())){
						String department_name = deptnameShare.getString(mEmpRow.getDepartId(), "") + "-" + mEmpRow.getSubtitle();
						viewHolder.subTitle.setText(department_name);
					}
				}
				else if("ggtx".equals(VALUE) ){
					if(deptnameShare.contains(mEmpRow.getDepartId())){
						String department_name = deptnameShare.getString(mEmpRow.getDepartId(), "") + mEmpRow.getSubtitle();
						viewHolder.subTitle.setText(department_name);
					}
				}
			}
		}
		// Type-0 rows get an avatar; when NTSW is 0 their subtitle is cleared, overriding whatever
		// was set above.
		if (mEmpRow.getType() == 0) {
			if(Constant.getValue("NTSW", 0) == 0){
				viewHolder.subTitle.setText("");
			}

			// A new ColorMatrix is the identity, so this filter removes any desaturation a
			// recycled view kept from an earlier row.
			ColorMatrix grayscaleMatrix = new ColorMatrix();

			ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(
					grayscaleMatrix);

			viewHolder.image.getHierarchy().setActualImageColorFilter(
					grayscaleFilter);

			// With no OnlineCache key for this user name, version type 5 shows the avatar in full
			// color; other versions desaturate it (saturation 0) or use the gray fallbacks.
			String uName = mEmpRow.getUname();
			String key = uNameMap.get(uName);
			if (TextUtils.isEmpty(key)) {
				String iconUrl = IMCache.getInstance().getIcon(uName);
				if (MyApp.getInstance().getVersionType() == 5) {
					if (!TextUtils.isEmpty(iconUrl)) {
						Uri uri = Uri.parse(iconUrl);
						viewHolder.image.setImageURI(uri);
					} else {
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, mEmpRow.getName(), 250));
						}else {
							Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_person);
							viewHolder.image.setImageURI(uri);
						}
					}
				} else {
					if (!TextUtils.isEmpty(iconUrl)) {
						ColorMatrix matrix = new ColorMatrix();
						matrix.setSaturation(0.0f);
						ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
								matrix);
						viewHolder.image.getHierarchy()
								.setActualImageColorFilter(filter);
						Uri uri = Uri.parse(iconUrl);
						viewHolder.image.setImageURI(uri);
					} else {
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, mEmpRow.getName(), 250));
						}else {
							Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_person_alt);
							viewHolder.image.setImageURI(uri);
						}
					}
				}

			} else {

				// With a key, an OnlineCache entry means full color, and a null entry means the
				// gray avatar or a gray fallback.
				Object dUrl = OnlineCache.getInstance().getCache(key);
				if (dUrl == null) {
					String iconUrl = IMCache.getInstance().getIcon(uName);
					if (!TextUtils.isEmpty(iconUrl)) {
						ColorMatrix matrix = new ColorMatrix();
						matrix.setSaturation(0.0f);
						ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
								matrix);
						viewHolder.image.getHierarchy()
								.setActualImageColorFilter(filter);
						Uri uri = Uri.parse(iconUrl);
						viewHolder.image.setImageURI(uri);
					} else {
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, mEmpRow.getName(), 250));
						}else {
							Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_person_alt);
							viewHolder.image.setImageURI(uri);
						}
					}
				} else {

					String iconUrl = IMCache.getInstance()
							.getIcon(uName);
					if (!TextUtils.isEmpty(iconUrl)) {
						Uri uri = Uri.parse(iconUrl);
						viewHolder.image.setImageURI(uri);
					} else {
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, mEmpRow.getName(), 250));
						}else {
							Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_person);
							viewHolder.image.setImageURI(uri);
						}
					}
				}
			}
		}
		else if (mEmpRow.getType() == 2) {
			// Type-2 rows use the department icon and no subtitle; any other non-zero type keeps
			// its subtitle and uses the alternate icon.
			Uri uri = Uri.parse("res:///" + R.drawable.fixed_emp_depart);
			viewHolder.image.setImageURI(uri);
			viewHolder.subTitle.setText("");
		} else{
			Uri uri = Uri.parse("res:///" + R.drawable.fixed_emp_depart_alt);
			viewHolder.image.setImageURI(uri);
		}

		if (!showAlpha) {
			viewHolder.alpha.setVisibility(View.GONE);
		} else {
			String section = "";
			if (mEmpRow.getFirstLetter() != null) {
				section = mEmpRow.getFirstLetter().toUpperCase(mLocale);
			}
			// A header shows only where the first letter changes from the previous row, so equal
			// letters must be adjacent, which calc() provides. Row 0 compares against " ", so it
			// normally gets a header. Both letters are compared upper-cased.
			String preSection = (position - 1) >= 0 ? getItem(position - 1).getFirstLetter()
					: " ";
			if (!section.equals(preSection == null ? "" : preSection.toUpperCase(mLocale))) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				// A null or empty first letter heads its group with the department string.
				if (TextUtils.isEmpty(section)) {
					viewHolder.alpha.setText(R.string.department);
				} else {
					viewHolder.alpha.setText(section);
				}
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
			}
		}
		// Check marks apply only in checking mode; type-1 rows never show one, but their checked
		// flag is still mirrored into the selected state.
		if (isChecked) {
			if(mEmpRow.getType() == 1){
				viewHolder.checkImgView.setVisibility(View.GONE);
			}else{
				viewHolder.checkImgView.setVisibility(View.VISIBLE);
			}
			if (mEmpRow.isCheckd()) {
				viewHolder.checkImgView.setSelected(true);
			}else{
				viewHolder.checkImgView.setSelected(false);
			}
		}

		if (textColor != 0)
			viewHolder.name.setTextColor(textColor);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		View row = LayoutInflater.from(mContext).inflate(
				R.layout.contact_depart_item, parent, false);
		viewHolder.name = (TextView) row
				.findViewById(R.id.contact_index_item_text_name);
		viewHolder.image = (SimpleDraweeView) row
				.findViewById(com.zhihu.matisse.R.id.image);
		viewHolder.subTitle = (TextView) row
				.findViewById(R.id.contact_index_item_text_number);
		// 不显示联系人部门下的人数
		if(Constant.getValue("IS_SHOW_IM_DEPART_NUMBER", 0) == 1){
			// With IS_SHOW_IM_DEPART_NUMBER set, the subtitle view stays hidden for the view's
			// lifetime, whatever bindView writes to it.
			viewHolder.subTitle.setVisibility(View.GONE);
		}
		viewHolder.alpha = (TextView) row
				.findViewById(R.id.cit_alpha_list_alpha);
		viewHolder.checkImgView = (ImageView) row
				.findViewById(R.id.check_load);
		viewHolder.rightView = row.findViewById(cn.com.quarelor.oa.R.id.right);
		// INVISIBLE keeps the right-hand view's space in the layout while hiding it.
		if (isChecked) {
			viewHolder.checkImgView.setVisibility(View.VISIBLE);
			viewHolder.rightView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.checkImgView.setVisibility(View.GONE);
		}
		row.setTag(viewHolder);
		return row;
	}

	/**
	 * Returns the first row index that calc() stored for a letter, or -1; the match is
	 * case-sensitive against the raw first letters.
	 */
	public int scrollToString(String str) {
		int index = -1;
		if (alphaIndexer.containsKey(str)) {
			index = alphaIndexer.get(str);
		}

		return index;
	}

	/**
	 * Without headers, rows are ordered by type and user index unless getShowOrder() is true or
	 * the customized ID is gctx or tztx. With headers, rows are sorted by type and then by Chinese
	 * collation, except under gctx and tztx, which keep the list's order; the index is rebuilt
	 * either way.
	 */
	public void calc() {
		if (!showAlpha) {
			if (!MyApp.getInstance().getShowOrder() && !"gctx".equals(MyApp.getInstance().getCustomizedID()) && !"tztx".equals(MyApp.getInstance().getCustomizedID())) {
				Collections.sort(dataList, levelComparator);
			}
		} else {
			if ("gctx".equals(MyApp.getInstance().getCustomizedID()) || "tztx".equals(MyApp.getInstance().getCustomizedID())) {
			}else {
				Collections.sort(dataList, worldComparator);
			}
			alphaIndexer.clear();
			// Example: first letters b, b, c, null give {b→0, c→2}; null letters get no entry.
			for (int i = 0; i < dataList.size(); i++) {
				String section = dataList.get(i).getFirstLetter();
				if (section != null && !alphaIndexer.containsKey(section)) {
					alphaIndexer.put(section, i);
				}
			}
			Set sectionLetters = alphaIndexer.keySet();
			ArrayList sectionList = new ArrayList(sectionLetters);

			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections); 
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting runs before the base refresh so the positions bound next match the new order.
		calc();
		super.notifyDataSetChanged();
	}

	/**
	 * Refreshes without sorting, keeping the current positions.
	 */
	public void notifyDataSetChanged1() {
		super.notifyDataSetChanged();
	}

	/**
	 * Counts every row whose check flag is set, including rows whose check mark is hidden.
	 */
	public int getCheckedContacts() {
		int count = 0;
		for (EmpRow emp : dataList) {
			if (emp.isCheckd())
				count++;
		}
		return count;
	}

	private class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView subTitle;
		TextView alpha;
		ImageView checkImgView;
		View rightView;
	}

	/**
	 * The refresh also re-runs calc().
	 */
	public void setTextColor(int color) {
		textColor = color;
		notifyDataSetChanged();
	}

	/**
	 * Orders by type ascending, then by user index: (type 0, index 5) against (type 0, index 2)
	 * gives 3, so index 2 comes first.
	 */
	Comparator<EmpRow> levelComparator = new Comparator<EmpRow>() {

		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			int i = lhs.getType() - rhs.getType();
			if (i == 0) {
				return lhs.getUserIndex() - rhs.getUserIndex();
			} else
				return i;
		}

	};

	/**
	 * Uses the same type order, then compares getAllLatter with a Collator for Locale.CHINA; a new
	 * Collator is obtained on every comparison.
	 */
	Comparator<EmpRow> worldComparator = new Comparator<EmpRow>() {

		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			int i = lhs.getType() - rhs.getType();
			if (i == 0) {
				Comparator<Object> cmp = Collator
						.getInstance(java.util.Locale.CHINA);
				return cmp.compare(lhs.getAllLatter(), rhs.getAllLatter());
			} else
				return i;
		}

	};
}
