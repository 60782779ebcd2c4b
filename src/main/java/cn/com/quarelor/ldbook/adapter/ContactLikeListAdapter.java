/*
 * Binds contact rows for an Android list from a shared list of BaseListModel entries, each cast to
 * PersonPojo, adding letter section headers, online-terminal badges, a department line and
 * avatars. getView reads online state from OnlineCache and department text from IMCache or the
 * "persongroupid" preferences. It then sets each contact's online flag, which showContactAvatar
 * reads to choose a grey or normal avatar. notifyDataSetChanged rebuilds the letter-to-position
 * index that scrollToString answers from, so callers should call it after clear or addAll before
 * jumping to a letter.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BaseListModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactLikeListAdapter extends BaseAdapter {
	private List<BaseListModel> models;
	private LayoutInflater inflater;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Empty background given to offline rows so a recycled row drops its old terminal badge.
	 */
	private BitmapDrawable nullDrawable = new BitmapDrawable();

	/**
	 * Stays false until setHadLoad, and while false getView leaves department text empty instead
	 * of reading IMCache.
	 */
	private boolean hadLoad;

	private String VALUE = MyApp.getInstance().getCustomizedID();

	/**
	 * Compared against 5 in showContactAvatar; at 5, offline contacts keep normal avatars instead
	 * of grey ones.
	 */
	private int versionType;

	/**
	 * Zero means the layout's own colours are kept; any other value recolours headers and names in
	 * getView.
	 */
	private int textColor;

	/**
	 * Keyed by contact pid, read for the department line when DEPART_NAME_GC is 1.
	 */
	SharedPreferences groupname = null;

	private Context mContext;

	public ContactLikeListAdapter(Context context, List<BaseListModel> models) {
		super();
		this.models = models;
		this.inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<>();

		groupname = MyApp.getContext().getSharedPreferences("persongroupid", Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * One-way switch; nothing here sets hadLoad back to false.
	 */
	public void setHadLoad() {
		this.hadLoad = true;
	}

	/**
	 * Does not notify or rebuild the letter index, so scrollToString keeps old positions until
	 * notifyDataSetChanged runs.
	 */
	public void clear() {
		models.clear();
	}

	/**
	 * Changes the list given to the constructor in place, so the caller's list changes too; call
	 * notifyDataSetChanged afterwards to refresh rows and the index.
	 */
	public void addAll(List<BaseListModel> models) {
		this.models.clear();
		this.models.addAll(models);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);

			holder = new ViewHolder();
			holder.overlay = convertView.findViewById(R.id.overlay);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			holder.dpText = (TextView) convertView
					.findViewById(com.zhihu.matisse.R.id.text);
			holder.onlineText = (TextView) convertView
					.findViewById(com.zhihu.matisse.R.id.time);
			holder.iv_status = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_status);
			holder.disturb = (ImageView) convertView
					.findViewById(R.id.disturbicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseListModel model = models.get(position);
		// Every entry must be a PersonPojo, otherwise this cast throws ClassCastException.
		final PersonPojo pojo = (PersonPojo) model;
		holder.overlay.setVisibility(View.GONE);
		// A fresh hierarchy per bind drops any grey colour filter that a recycled row carried from
		// an offline contact.
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
				mContext.getResources()).build();
		holder.iv_status.setHierarchy(hierarchy);
		holder.nameText.setText(pojo.getName());

		if (holder.dpText.getVisibility() == View.GONE) {
			holder.dpText.setVisibility(View.VISIBLE);
		}
		if (!pojo.isChannel()) {
			Method.TerminalType terminal = OnlineCache.getInstance().getCache(
					pojo.getPid());
			String department = "";
			// Department comes from the IMCache contact map by user name, and a missing entry
			// becomes an empty string.
			if (hadLoad) {
				department = IMCache.getInstance().getContactsCache()
						.get(pojo.getUname());
				if (department == null) {
					department = "";
				}
			}
			// Any terminal other than Android or iPhone gets the PC badge; the account's own row
			// never counts as online here.
			if (terminal != null
					&& !pojo.getPid().equals(
							MyApp.getInstance().getAccount().getUserid())) {
				pojo.setOnlineFlag(true);
				if (terminal == Method.TerminalType.TerminalType_Android)
					holder.onlineText.setBackgroundResource(R.drawable.online_android);
				else if (terminal == Method.TerminalType.TerminalType_Iphone)
					holder.onlineText.setBackgroundResource(R.drawable.online_iphone);
				else
					holder.onlineText.setBackgroundResource(R.drawable.online_pc);
			} else {
				pojo.setOnlineFlag(false);
				holder.onlineText.setBackgroundDrawable(nullDrawable);
			}

			// The signed-in user's own row always gets the Android badge, overriding the branch
			// above.
			if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				holder.onlineText.setBackgroundResource(R.drawable.online_android);
			}

			// When DEPART_NAME_GC is 1, the department line shows the stored group name for the
			// pid, falling back to empty.
			if (Constant.getValue("DEPART_NAME_GC", 0) == 1) {
				holder.dpText.setText(groupname.getString(pojo.getPid(), ""));
			} else {
				holder.dpText.setText(department);
			}

			holder.iv_status.setTag(pojo);
			// Own-account rows named like the "my computer", group, meeting or leave-person string
			// resources show fixed local icons, with no badge and an empty subtitle.
			if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& mContext.getResources().getString(R.string.mycomputer)
							.equals(pojo.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1,
						holder.iv_status);
				Long lastlogin = MyApp
						.getContext()
						.getSharedPreferences("LOGIN_PREFERENCE",
								Context.MODE_PRIVATE)
						.getLong("pc_lastlogin_time", 0);

				if (MyApp.getContext().getResources()
						.getString(R.string.mycomputer)
						.equals(pojo.getName())) {
					holder.dpText.setTextSize(14);
					holder.dpText.setText("");
				}
				holder.onlineText.setBackgroundResource(0);
			} else if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext().getResources()
							.getString(R.string.group).equals(pojo.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.channel1,
						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);
				holder.dpText.setText("");

			} else if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext().getResources()
							.getString(R.string.internet_meet)
							.equals(pojo.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.meeting1,
						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);
				holder.dpText.setText("");
			} else if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext().getResources()
							.getString(R.string.leave_person)
							.equals(pojo.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.leave_person1,
						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);
				holder.dpText.setText("");
			} else {
				// Regular contacts must reach this call after setOnlineFlag above, because the
				// avatar style depends on that flag.
				showContactAvatar(pojo, holder.iv_status, holder.overlay);
			}

			// Hidden on every non-channel row.
			holder.disturb.setVisibility(View.GONE);
		}
		// A header shows only when the upper-cased first letter differs from the previous row's;
		// row 0 is compared with " ". For example, letters a, A, B give headers "A" on row 0 and
		// "B" on row 2.
		int section = position;
		String currentStr = model.getFirstLatter().toUpperCase();
		String previewStr = (section - 1) >= 0 ? models.get(section - 1)
				.getFirstLatter().toUpperCase() : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		// Header background is made fully transparent when a custom colour is set.
		if (textColor != 0) {
			holder.alpha.setTextColor(textColor);
			holder.alpha.setBackgroundColor(Color.parseColor("#00000000"));
			holder.nameText.setTextColor(textColor);
		}

		return convertView;
	}

	private static class ViewHolder {
		View overlay;
		TextView alpha;
		TextView nameText;
		TextView dpText, onlineText;
		SimpleDraweeView iv_status;
		ImageView disturb;
	}

	/**
	 * Returns the first position recorded for the letter, or -1 if it is absent or
	 * notifyDataSetChanged has not run since the data changed. Keys are not upper-cased, so the
	 * case must match getFirstLatter.
	 */
	public int scrollToString(String str) {
		int index = -1;
		if (alphaIndexer.containsKey(str)) {
			index = alphaIndexer.get(str);
		}
		return index;
	}

	/**
	 * Records only the first position of each letter, so with letters A, A, C the index becomes
	 * {A:0, C:2} and sections becomes ["A","C"].
	 */
	@Override
	public void notifyDataSetChanged() {
		alphaIndexer.clear();
		for (int i = 0; i < models.size(); i++) {
			String currentStr = models.get(i).getFirstLatter();
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		super.notifyDataSetChanged();
	}

	private void showContactAvatar(PersonPojo pojo,
			SimpleDraweeView iv_status, View overlay) {
		if (!TextUtils.isEmpty(pojo.getIcon())) {
			if (!pojo.isOnlineFlag() && versionType != 5
					&& !pojo.getPid().equals(
							MyApp.getInstance().getAccount().getUserid())) {
				// 离线联系人头像显示为灰度
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter gmcf = new ColorMatrixColorFilter(cm);
				iv_status.getHierarchy().setActualImageColorFilter(gmcf);
				iv_status.setImageURI(Uri.parse(pojo.getIcon()));
			} else {
				iv_status.setImageURI(Uri.parse(pojo.getIcon()));
			}
		} else {
			if (Constant.getValue("IMG_WORDS", 0) == 1) {
				if (!pojo.isOnlineFlag() && versionType != 5
						&& !pojo.getPid().equals(
								MyApp.getInstance().getAccount().getUserid())) {
					iv_status.setImageBitmap(BitmapUtils.textAsBitmap(
							mContext, R.color.gray_2, pojo.getName(), 250));
				} else {
					iv_status.setImageBitmap(BitmapUtils.textAsBitmap(
							mContext, R.color.title_bg, pojo.getName(), 250));
				}

			} else {
				if (!pojo.isOnlineFlag() && versionType != 5
						&& !pojo.getPid().equals(
								MyApp.getInstance().getAccount().getUserid())) {
					iv_status
							.setImageURI(Uri.parse("res:///" + R.drawable.fixed_avatar_person_alt));
				} else {
					iv_status
					.setImageURI(Uri.parse("res:///" + R.drawable.fixed_avatar_person));
				}
			}

		}
	}

	/**
	 * Redraws through the overridden notifyDataSetChanged, which also rebuilds the letter index.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		notifyDataSetChanged();
	}
}
