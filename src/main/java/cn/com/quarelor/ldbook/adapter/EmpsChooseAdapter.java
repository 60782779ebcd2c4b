/*
 * Binds employee and department rows for a pick list in which each row shows a name, a subtitle,
 * an avatar and a check image. Clicks on the check image reach a MyCheckListener together with the
 * row's position. Department counts come from a map that IMCache supplies once in the constructor.
 * In search mode, subtitles become department names looked up in DepartPojo through ActiveAndroid.
 * Each notifyDataSetChanged re-sorts dataList by type and user index unless getShowOrder() is
 * true, and setSearch switches modes and refreshes.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DeptCount;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Emp List
 * 
 */
public class EmpsChooseAdapter extends EnhancedAdapter<EmpRow> {

	private HashMap<String, Integer> alphaIndexer;
	private MyCheckListener mListener;
	private Context context;
	private Locale mLocale;
	private Map<String, String> uNameMap;
	/**
	 * Department counts keyed by department ID, obtained from IMCache once in the constructor.
	 */
	private Map<String, DeptCount> choosedeptMap;

	/**
	 * Set to 1 by setSearch(true); in that mode subtitles show department names instead.
	 */
	private int search_type = 0;
	/**
	 * When 1, department counts come from IMCache.ChoosefindSubDeparts instead of the map.
	 */
	private int tab = 0;

	public EmpsChooseAdapter(Context context, MyCheckListener mListener) {
		super(context);
		this.context = context;
		alphaIndexer = new HashMap<String, Integer>();
		uNameMap = IMCache.getInstance().getUNameMap();
		choosedeptMap = IMCache.getInstance().ChoosecalDeptCount();
		this.mListener = mListener;
	}

	/**
	 * Replaces the rows without refreshing; call notifyDataSetChanged to sort and redraw.
	 */
	@Override
	public void addAll(List<EmpRow> list) {
		dataList.clear();
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		if (mLocale == null) {
			mLocale = mContext.getResources().getConfiguration().locale;
		}

		EmpRow mEmpRow = getItem(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.name.setText(mEmpRow.getName());
		// Rows with an empty subtitle right-align a count: "(n)" for departments found in the map,
		// "(0)" for those missing from it.
		if (TextUtils.isEmpty(mEmpRow.getSubtitle())) {
			viewHolder.subTitle.setGravity(Gravity.RIGHT);
			if (mEmpRow.getType() != 0
					&& choosedeptMap.containsKey(mEmpRow.getDepartId())) {
				if (tab == 1)
					viewHolder.subTitle.setText("("
							+ IMCache.ChoosefindSubDeparts(mEmpRow
									.getDepartId()) + ")");
				else
					viewHolder.subTitle.setText("("
							+ choosedeptMap.get(mEmpRow.getDepartId()).count()
							+ ")");
			} else if (mEmpRow.getType() != 0
					&& !choosedeptMap.containsKey(mEmpRow.getDepartId())) {
				viewHolder.subTitle.setGravity(Gravity.RIGHT);
				viewHolder.subTitle.setText("(0)");

			} else {
				// Type-0 rows with no subtitle stay blank outside search. In search they show the
				// group ID as text, or else the name of the department whose did equals the row's
				// department ID.
				viewHolder.subTitle.setGravity(Gravity.LEFT);
				if (search_type == 0)
					viewHolder.subTitle.setText("");
				else {
					// 将部门的id转成部门名称
					if (!TextUtils.isEmpty(mEmpRow.getGroupId())) {
						viewHolder.subTitle.setText(mEmpRow.getGroupId());
					} else {
						DepartPojo dept = new Select().from(DepartPojo.class)
								.where("did=?", mEmpRow.getDepartId())
								.executeSingle();
						if (dept != null)
							viewHolder.subTitle.setText(dept.getDepartName());
						else
							viewHolder.subTitle.setText("");
					}

				}
			}
		} else {
			// Outside search an existing subtitle is shown as is. In search it is replaced by a
			// department name looked up by group ID when present, else by department ID, and left
			// blank when no record matches.
			viewHolder.subTitle.setGravity(Gravity.LEFT);
			if (search_type == 0)
				viewHolder.subTitle.setText(mEmpRow.getSubtitle());
			else {
				try{
					if (!TextUtils.isEmpty(mEmpRow.getGroupId())) {
						DepartPojo dept = new Select().from(DepartPojo.class)
								.where("did=?", mEmpRow.getGroupId())
								.executeSingle();
						if (dept != null)
							viewHolder.subTitle.setText(dept.getDepartName());
						else
							viewHolder.subTitle.setText("");
					} else {
						DepartPojo dept = new Select().from(DepartPojo.class)
								.where("did=?", mEmpRow.getDepartId())
								.executeSingle();
						if (dept != null)
							viewHolder.subTitle.setText(dept.getDepartName());
						else
							viewHolder.subTitle.setText("");
					}
				}catch(Exception e){
					// A failing query is printed and leaves the subtitle as it was, so binding
					// continues.
					e.printStackTrace();
				}finally{
					Log.e("EmpsChooseAdapter", "将列表中的职位换成部门失败");
				}
			}
		}
		// With no OnlineCache key, only version type 5 shows full color. With a key, a cache entry
		// means full color and none means gray. Without an icon URL, IMG_WORDS draws the name as a
		// bitmap; otherwise a bundled drawable is shown.
		if (mEmpRow.getType() == 0) {
			String uName = mEmpRow.getUname();
			String key = uNameMap.get(uName);
			if (TextUtils.isEmpty(key)) {
				String iconUrl = IMCache.getInstance().getIcon(uName);
				System.out.println("iconUrl===" + iconUrl);
				if (MyApp.getInstance().getVersionType() == 5) {
					if (!TextUtils.isEmpty(iconUrl)) {
						AvatarUtil.displayAvatar(iconUrl, viewHolder.image);
					} else{
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, mEmpRow.getName(), 250));
						} else {
							AvatarUtil.displayLoaclAvatar(R.drawable.people_icon,
									viewHolder.image);
						}
					}
				} else {
					if (!TextUtils.isEmpty(iconUrl)) {
						AvatarUtil.displayGreyAvatar(iconUrl, viewHolder.image);
					} else{
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, mEmpRow.getName(), 250));
						} else {
							AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, viewHolder.image);
						}
					}
				}

			} else {

				String iconUrl = IMCache.getInstance().getIcon(uName);
				System.out.println("iconUrl===" + iconUrl);
				Object dUrl = OnlineCache.getInstance().getCache(key);
				if (dUrl == null) {
					if (!TextUtils.isEmpty(iconUrl)) {
						AvatarUtil.displayGreyAvatar(iconUrl, viewHolder.image);
					} else{
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, mEmpRow.getName(), 250));
						} else {
							AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, viewHolder.image);
						}
					}
				} else {
					if (!TextUtils.isEmpty(iconUrl)) {
						AvatarUtil.displayAvatar(iconUrl, viewHolder.image);
					} else{
						if (Constant.getValue("IMG_WORDS", 0) == 1) {
							viewHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, mEmpRow.getName(), 250));
						} else {
							AvatarUtil.displayLoaclAvatar(R.drawable.people_icon,
									viewHolder.image);
						}
					}
				}
			}
		}
		else {
			// Every non-type-0 row uses the company icon.
			AvatarUtil.displayLoaclAvatar(R.drawable.company_icon, viewHolder.image);
		}
		viewHolder.alpha.setVisibility(View.GONE);
		// The listener and the position tag are reset on every bind, so a recycled view reports
		// its current row.
		viewHolder.checkImgView.setOnClickListener(mListener);
		viewHolder.checkImgView.setTag(position);
		if (mEmpRow.isCheckd()) {
			viewHolder.checkImgView.setSelected(true);
			viewHolder.checkImgView.setImageResource(R.drawable.btn_im_checked);
		} else {
			viewHolder.checkImgView.setSelected(false);
			viewHolder.checkImgView.setImageResource(R.drawable.btn_im_uncheck);
			if (TextUtils.isEmpty(mEmpRow.getSecond_choose())) {
				viewHolder.checkImgView.setImageResource(R.drawable.btn_check);
			} else {
				viewHolder.checkImgView.setImageResource(R.drawable.choose2);
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		View row = LayoutInflater.from(mContext).inflate(
				R.layout.contact_choosedt_item, parent, false);
		viewHolder.name = (TextView) row
				.findViewById(R.id.contact_index_item_text_name);
		viewHolder.image = (ImageView) row
				.findViewById(com.zhihu.matisse.R.id.image);
		viewHolder.subTitle = (TextView) row
				.findViewById(R.id.contact_index_item_text_number);
		viewHolder.alpha = (TextView) row
				.findViewById(R.id.cit_alpha_list_alpha);
		viewHolder.checkImgView = (ImageView) row.findViewById(R.id.check_load);
		viewHolder.rightView = row.findViewById(cn.com.quarelor.oa.R.id.right);

		// The check image and the right-hand view are visible on every row of this list.
		viewHolder.checkImgView.setVisibility(View.VISIBLE);
		viewHolder.rightView.setVisibility(View.VISIBLE);
		row.setTag(viewHolder);
		return row;
	}

	/**
	 * Returns the row index stored for str, or -1 when there is none.
	 */
	public int scrollToString(String str) {
		int index = -1;
		if (alphaIndexer.containsKey(str)) {
			index = alphaIndexer.get(str);
		}

		return index;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting runs before the base refresh so the next bind sees the new order.
		if (!MyApp.getInstance().getShowOrder()) {
			Collections.sort(dataList, levelComparator);
		}
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView subTitle;
		TextView alpha;
		ImageView checkImgView;
		View rightView;
	}

	/**
	 * Depends on bindView having stored an Integer position in the clicked view's tag; subclasses
	 * receive that position and the view.
	 */
	public static abstract class MyCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			myOnClick(position, view);
		}

		// 供外部回调
		public abstract void myOnClick(int position, View v);
	}

	/**
	 * Type ascending, then user index ascending, so type 1 comes before type 2 whatever their
	 * indexes.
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
	 * A true value selects search mode; the refresh re-sorts and rebinds with the new subtitles.
	 */
	public void setSearch(boolean search) {
		if (search)
			search_type = 1;
		else
			search_type = 0;
		notifyDataSetChanged();
	}

}
