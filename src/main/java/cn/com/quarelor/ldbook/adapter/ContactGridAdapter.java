/*
 * Shows group members as a grid of avatar cells, optionally followed by one extra cell for
 * inviting or adding members. Each load re-sorts the members with personComparator, and setAddBtn
 * then appends a fresh add cell, so the add cell stays last while isAddModel is on. In delete mode
 * every non-creator cell shows a delete icon; clicking it opens a confirmation dialog and then
 * hands the member to the DelMemberListener. getIds returns the member ids without the add cell.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactGridAdapter extends EnhancedAdapter<ContactGridItem> implements
		View.OnClickListener {
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
	/**
	 * Creators sort before everyone else, and names then follow Chinese-locale collation. Example:
	 * o1 is a creator and o2 is not, so 1 - 0 = 1 is returned as -1 and o1 comes first.
	 */
	Comparator<ContactGridItem> personComparator = new Comparator<ContactGridItem>() {
		public int compare(ContactGridItem o1, ContactGridItem o2) {
			int isUserDecs = (o1.isCreator() ? 1 : 0) - (o2.isCreator() ? 1 : 0);
			if (isUserDecs == 0) {
				return cmp.compare(o1.getName(),
						o2.getName());
			} else {
				return -isUserDecs;
			}
		}
	};
	private boolean isDelete;
	private boolean isAddModel;
	private int model;

	/**
	 * Turns on delete icons and sets model to 1, which labels the add cell add instead of invite;
	 * this method does not redraw by itself.
	 */
	public void setNormalModel() {
		isDelete = true;
		model = 1;
	}

	/**
	 * Replaces the data exactly as given, with no sorting and no add cell appended, unlike addAll.
	 */
	public void addSrouce(List<ContactGridItem> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	private View.OnClickListener addClickListener;
	private int iconDrawable;
	private ContactGridItem addBtn;

	public ContactGridAdapter(Context context, int iconDrawable) {
		super(context);
		this.iconDrawable = iconDrawable;
		isAddModel = true;
	}

	public void setAddListener(View.OnClickListener listener) {
		this.addClickListener = listener;
	}

	public void showDelete() {
		isDelete = true;
		notifyDataSetChanged();
	}

	public boolean isDelete() {
		return isDelete;
	}

	private DelMemberListener delListener;

	public DelMemberListener getDelListener() {
		return delListener;
	}

	public void setDelListener(DelMemberListener delListener) {
		this.delListener = delListener;
	}

	/**
	 * Turning add mode off drops the last item, which is where setAddBtn places the add cell;
	 * turning it on sorts the list and appends a new add cell.
	 */
	public void setAddModel(boolean isAddModel) {
		this.isAddModel = isAddModel;
		if (!this.isAddModel && dataList.size() > 0) {
			dataList.remove(dataList.size() - 1);
			notifyDataSetChanged();
		} else if (this.isAddModel) {
			setAddBtn();
			notifyDataSetChanged();
		}
	}

	@Override
	public void addAll(List<ContactGridItem> data) {
		dataList.clear();
		dataList.addAll(data);
		setAddBtn();
		notifyDataSetChanged();
	}

	public List<ContactGridItem> getAll() {
		return dataList;
	}

	public void addItems(List<ContactGridItem> list) {
		// The old add cell comes out first, so after sorting the new add cell is the only one and
		// sits at the end.
		remove(addBtn);
		dataList.addAll(list);
		setAddBtn();
		notifyDataSetChanged();
	}

	public void setAddBtn() {
		Collections.sort(dataList, personComparator);
		if (isAddModel) {
			addBtn = new ContactGridItem();
			addBtn.setAdd(true);
			dataList.add(addBtn);
		}
	}

	/**
	 * Leaves out the add cell. Example: 3 members plus the add cell gives 3 ids.
	 */
	public String[] getIds() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (!getItem(i).isAdd()) {
				ids.add(getItem(i).getId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		ContactGridItem item = getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		if (item.isAdd()) {
			if (model != 1) {
				holder.nameView.setText(R.string.invite);
			} else {
				holder.nameView.setText(R.string.add);
			}
			holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_color));
			AvatarUtil.displayLoaclAvatar(R.drawable.invite, holder.imgView);
			holder.delIcon.setVisibility(View.GONE);
			holder.adminView.setVisibility(View.GONE);
			v.setOnClickListener(addClickListener);
		} else {
			// Member cells clear the click listener, because a reused view may still carry the add
			// listener.
			v.setOnClickListener(null);
			holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.name));
			holder.nameView.setText(item.getName());
			// Only items with local id 0 and a non-empty icon URL load a remote avatar; all other
			// items use the drawable passed to the constructor.
			if (item.getLocalID() == 0) {
				if (!TextUtils.isEmpty(item.getIcon())) {
					AvatarUtil.displayAvatar(item.getIcon(), holder.imgView);
				} else {
					AvatarUtil.displayLoaclAvatar(iconDrawable, holder.imgView);
				}
			} else {
				AvatarUtil.displayLoaclAvatar(iconDrawable, holder.imgView);
			}
			if (item.isCreator()) {
				holder.adminView.setVisibility(View.VISIBLE);
			} else {
				holder.adminView.setVisibility(View.GONE);
			}
			// The tag carries the item to onClick. Creators never show the delete icon, even in
			// delete mode.
			holder.delIcon.setTag(item);
			if (isDelete) {
				holder.delIcon.setVisibility(View.VISIBLE);
				if (item.isCreator()) {
					holder.delIcon.setVisibility(View.GONE);
				}
			} else {
				holder.delIcon.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.contact_grid, null);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (ImageView) view.findViewById(com.zhihu.matisse.R.id.image);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.adminView = (ImageView) view.findViewById(R.id.img);
		holder.delIcon = (ImageView) view.findViewById(R.id.btn_del);
		// The adapter itself handles delete-icon clicks for every cell.
		holder.delIcon.setOnClickListener(this);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		ImageView adminView;
		ImageView delIcon;
	}

	@Override
	public void onClick(View view) {
		final ContactGridItem item = (ContactGridItem) view.getTag();
		if (item.isAdd()) {
			return;
		}
		// Add cells and creators cannot be removed. For other members a confirmation dialog calls
		// delMember only on OK, and nothing happens when no listener is set.
		if (item.isCreator()) {
			return;
		}
		if (delListener != null) {
			new TwDialogBuilder(getContext()).setTitle(R.string.attention)
					.setMessage(R.string.remove_member)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							delListener.delMember(item);
						}
					}).setNegativeButton(R.string.cancel, null).create().show();

		}
	}

	public interface DelMemberListener {
		void delMember(ContactGridItem item);
	}

	/**
	 * Searches the list by id and returns null when no item matches.
	 */
	public String getPersonName(String uname) {
		for (ContactGridItem model : dataList) {
			if (model.getId().equals(uname)) {
				return model.getName();
			}
		}
		return null;
	}
}
