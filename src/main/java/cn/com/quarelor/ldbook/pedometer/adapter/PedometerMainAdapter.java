/*
 * Binds a list of PedometerPersonModel entries to pedometer_mainlist_item rows. Each row shows the
 * step count, the user's rank, the day's champion name with a grey avatar, the date and its
 * weekday. The avatar comes from the local PersonPojo table by nick_name, and the weekday comes
 * from NameKeyStorage.getWeekOfDate on the same date string. Row views are recycled through a
 * ViewHolder kept in the view tag.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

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
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import com.activeandroid.query.Select;

import java.util.List;

public class PedometerMainAdapter extends BaseAdapter {
    private List<PedometerPersonModel> listDatas;
    private Context context;
    private NameKeyStorage nks =new NameKeyStorage();

    public PedometerMainAdapter(List<PedometerPersonModel> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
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
        // The item id is just the position, because the models carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_mainlist_item, null);
            vh = new ViewHolder();
            vh.text_bs = (TextView) convertView.findViewById(R.id.text_bs);
            vh.text_mc = (TextView) convertView.findViewById(R.id.text_mc);
            vh.text_champion = (TextView) convertView.findViewById(R.id.text_champion);
            vh.text_sj = (TextView) convertView.findViewById(R.id.text_sj);
            vh.text_topsj = (TextView) convertView.findViewById(R.id.text_topsj);
            vh.bsphImg = (ImageView) convertView.findViewById(R.id.txImg);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PedometerPersonModel pmm = listDatas.get(position);
        // The champion is matched by nick name, and getSingle takes the first row found. When
        // nothing matches, the image is cleared so a recycled row doesn't keep an earlier
        // champion's avatar.
        PersonPojo person = new Select().from(PersonPojo.class).where("nick_name=?", pmm.getChampion_name()).executeSingle();
        if (person != null) {
            AvatarUtil.displayGreyAvatar(person.getIcon(), vh.bsphImg);
        } else {
            vh.bsphImg.setImageDrawable(null);
        }
        vh.text_bs.setText(String.valueOf(pmm.getWalks()));
        // With zero steps the rank shows "- -" instead of a number. For example, walks 0 gives "-
        // -", while walks 5230 with user_seq 3 gives "3".
        if (pmm.getWalks() == 0) {
            vh.text_mc.setText("- -");
        } else {
            vh.text_mc.setText(String.valueOf(pmm.getUser_seq()));
        }
        // The champion line is the name, a space, then the localized today_chaimp string.
        vh.text_champion.setText(pmm.getChampion_name() + " " + MyApp.getContext().getResources().getString(R.string.today_chaimp));
        vh.text_sj.setText(pmm.getDate());
        vh.text_topsj.setText(NameKeyStorage.getWeekOfDate(pmm.getDate()));
        return convertView;
    }

    private class ViewHolder {
        TextView text_bs;
        TextView text_mc;
        ImageView bsphImg;
        TextView text_champion;
        TextView text_sj;
        TextView text_topsj;
    }
}
