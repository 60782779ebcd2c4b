/*
 * Shows system notifications, one row per SystemPojo, with title, sender name, content, a raw time
 * string, a formatted timestamp and an icon loaded from the item's image URL. The list passed to
 * the constructor is kept as given, and clear and addAll change it in place without notifying, so
 * the caller must call notifyDataSetChanged afterwards. getLastRow reads the aLongtime of the
 * final entry, or 0 for an empty list. A read-state marker is shown only when the SYSTEM_READ
 * setting is 1.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.oa.tools.Constant;

import java.util.List;

public class SystemNotificaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SystemPojo> models;
	private Context context;

	public SystemNotificaAdapter(Context context, List<SystemPojo> models) {
		this.inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
	}

	public int getCount() {
		return this.models.size();
	}

	public SystemPojo getItem(int position) {
		return this.models.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Neither clear nor addAll triggers a refresh; the caller must call notifyDataSetChanged.
	 */
	public void clear() {
		this.models.clear();
	}

	public void addAll(List<SystemPojo> list) {
		this.models.addAll(list);
	}

	public int getCurrentCount() {
		return this.models.size();
	}

	/**
	 * Returns 0 when empty, so callers can tell "no rows yet" apart from a real timestamp without
	 * checking the count.
	 */
	public long getLastRow() {
		if (isEmpty()) {
			return 0L;
		}
		return this.models.get(getCount() - 1).getaLongtime();
	}

	public View getView(int position,  View convertView,
			ViewGroup parent) {
		ViewHolder holder;
	      if (convertView == null)
	      {
	        convertView = this.inflater.inflate(R.layout.item_systemnoti, null);
	        holder = new ViewHolder();
	        holder.time = ((TextView)convertView.findViewById(R.id.time));
	        holder.item_system_title = ((TextView)convertView.findViewById(R.id.item_system_title));
	        holder.item_system_content = ((TextView)convertView.findViewById(R.id.item_system_content));
	        holder.item_system_time = ((TextView)convertView.findViewById(R.id.item_system_time));
	        holder.item_system_icon = ((ImageView)convertView.findViewById(R.id.item_system_icon));
	        holder.item_system_name = ((TextView)convertView.findViewById(R.id.item_system_name));
	        holder.parentRela = ((ImageView)convertView.findViewById(R.id.parentRela));
	        convertView.setTag(holder);
	      }
	      else
	      {
	        holder = (ViewHolder)convertView.getTag();
	      }

	      holder.item_system_title.setText(this.models.get(position).getTitle());

	      // With SYSTEM_READ at 1 the marker is shown: read state 0 gives system_on and 1 gives
	      // system_off. Any other state, or a setting other than 1, leaves the marker as the
	      // layout or an earlier binding left it.
	      if (Constant.getValue("SYSTEM_READ", 0) == 1)
	      {
	        holder.parentRela.setVisibility(View.VISIBLE);
	        if (this.models.get(position).getiReadState() == 0)
	          holder.parentRela.setImageResource(R.drawable.system_on);
	        else if (this.models.get(position).getiReadState() == 1) {
	          holder.parentRela.setImageResource(R.drawable.system_off);
	        }
	      }
	    
	      holder.item_system_name.setText(this.models.get(position).getSzSrcUserName());
	      holder.item_system_content.setText(this.models.get(position).getSzMsgContent());
	      // item_system_time shows the raw ulTime string, while time shows aLongtime formatted by
	      // NameKeyStorage.
	      holder.item_system_time.setText(this.models.get(position).getUlTime());
	      holder.time.setText(NameKeyStorage.getDateYyyyMMddHHmm(this.models.get(position).getaLongtime()));
	      String str = this.models.get(position).getImageUrl();
	      AvatarUtil.displaySystemAvatar(str, holder.item_system_icon);

	      return convertView;
	}

	static class ViewHolder {
		ImageView parentRela;
		TextView item_system_name;
		TextView item_system_content;
		TextView item_system_time;
		ImageView item_system_icon;
		TextView item_system_title;
		TextView time;
	}
}
