/*
 * Binds a list of RedBugInfo records to list rows. Each row shows the sender's avatar and name,
 * looked up in PersonPojo by sender id, and the amount converted from cents to yuan. The time
 * drops the date when it falls on today, and when the adapter was built with isShow true, a marker
 * appears on rows whose sender id equals userId. Rows are recycled through a ViewHolder kept as
 * the view's tag, so every bind must set each field and visibility again rather than rely on the
 * recycled row's old state.
 */
package cn.com.quarelor.ldbook.zwhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.List;

public class RedBagListAdapter extends BaseAdapter {

	/**
	 * The caller's list is read directly, so the count and the rows follow whatever that list
	 * holds at bind time.
	 */
	private List<RedBugInfo> listDatas;
	private Context context;
	/**
	 * Works with userId: the marker shows only when this is true and the row's sender id equals
	 * userId.
	 */
	private boolean isShow ;
	private String userId;

	public RedBagListAdapter(List<RedBugInfo> listDatas,
			Context context,boolean isShow,String userId){
		this.listDatas = listDatas;
		this.context = context;
		this.isShow = isShow;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes whenever items before it are added or
		// removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 如果为空则初始化
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redbag_list_row, null);
			holder = new ViewHolder();
			holder.txImg = (ImageView) convertView.findViewById(R.id.txImg);
			holder.text_name = (TextView) convertView.findViewById(R.id.xmText);
			holder.text_time = (TextView) convertView.findViewById(R.id.timeText);
			holder.text_money = (TextView) convertView.findViewById(R.id.jeText);
			holder.bestText = (TextView) convertView.findViewById(R.id.sqzjText);
			holder.bestImg = (ImageView) convertView.findViewById(R.id.sqzjImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read once per bind; the lookup below runs a database query on every call, including for
		// recycled rows.
		RedBugInfo redBugInfo = listDatas.get(position);

		// Looks up the sender by pid on every bind. When nothing matches, the default avatar and an
		// empty name are shown.
		PersonPojo person = new Select().from(PersonPojo.class).where("pid=?",redBugInfo.getSzUserID()).executeSingle();
		if(person != null){
			AvatarUtil.displayAvatar(person.getIcon(),holder.txImg);
			holder.text_name.setText(person.getName());
		}else{
			AvatarUtil.displayAvatar(null,holder.txImg);
			holder.text_name.setText("");
		}
		// Zero or negative amounts show an empty string instead of a number.
		if(redBugInfo.getiPacketMoney() > 0){
			// 金额以分为单位，转换为元
			float b = (float)redBugInfo.getiPacketMoney()/100;
			DecimalFormat df = new DecimalFormat("#.##");
			holder.text_money.setText(df.format(b)+ MyApp.getContext().getResources().getString(R.string.rmb));

		}else{
			holder.text_money.setText("");
		}

		// Compares the MMdd strings of the record time and the current time; when they match, only
		// HH:mm is shown, otherwise MMdd plus HH:mm.
		if(NameKeyStorage.getDateMMdd(redBugInfo.getSzTime()).equals(NameKeyStorage.getDateMMdd(System.currentTimeMillis()))){
			holder.text_time.setText(NameKeyStorage.getDateHHmm(redBugInfo.getSzTime()));
		}else{
			holder.text_time.setText(NameKeyStorage.getDateMMddHHmm(redBugInfo.getSzTime()));
		}
		if(isShow){
			if(listDatas.get(position).getSzUserID().equals(userId)){
				holder.bestImg.setVisibility(View.VISIBLE);
				holder.bestText.setVisibility(View.VISIBLE);
			}else{
				holder.bestImg.setVisibility(View.GONE);
				holder.bestText.setVisibility(View.GONE);
			}
		}else{
			// Both hidden branches set GONE explicitly; without this, a recycled row that showed
			// the marker would keep it.
			holder.bestImg.setVisibility(View.GONE);
			holder.bestText.setVisibility(View.GONE);
		}



		return convertView;
	}



	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView txImg,bestImg;
		TextView text_name,text_time, bestText,text_money;
	}

}
