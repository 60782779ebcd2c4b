/*
 * Binds the ranking list built by PedometerSortsActivity to pedometer_sortslist_item rows. The tag
 * passed by the activity decides whether each row shows day or week steps. Each row gets a rank
 * number, an avatar and name looked up by pid in the local PersonPojo table, a StepProgressView
 * scaled against the first entry, and the step count followed by "步". The list is read in place,
 * so its order is the displayed rank order.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.StepProgressView;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import com.activeandroid.query.Select;

import java.util.List;

public class PedometerSortsAdapter extends BaseAdapter {
    private int tag;
    private List<PedometerComModel> listDatas;
    private Context context;

    public PedometerSortsAdapter(List<PedometerComModel> listDatas, Context context, int tag) {
        this.listDatas = listDatas;
        this.context = context;
        // Uses the same tag values as the activity: 0 for day, 1 for week and 2 for department.
        this.tag=tag;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_sortslist_item, null);
            vh = new ViewHolder();
            vh.progressView = (StepProgressView) convertView.findViewById(R.id.progressView);
            vh.text_numner = (TextView) convertView.findViewById(R.id.text_numner);
            vh.text_name = (TextView) convertView.findViewById(R.id.name);
            vh.imgTx = (ImageView) convertView.findViewById(R.id.img_tx);
            vh.text_steps = (TextView) convertView.findViewById(R.id.steps);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        try {
            PedometerComModel pmpp = listDatas.get(position);
            // The person is matched by pid against the row's user id. A missing person, or one
            // with an empty name, shows the tourist string, and a missing person also clears the
            // avatar so recycled rows don't keep an old image.
            PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", pmpp.getUserId()).executeSingle();
            if (person != null) {
                AvatarUtil.displayAvatar(person.getIcon(), vh.imgTx);
                if (TextUtils.isEmpty(person.getName())) {
                    vh.text_name.setText(R.string.tourist);
                } else {
                    vh.text_name.setText(person.getName());
                }
            } else {
                vh.imgTx.setImageDrawable(null);
                vh.text_name.setText(R.string.tourist);
            }
            // progress is scaled against the first (top) entry of the list
            if(tag==0) {
                // The first row's value is passed as the maximum for every row. For example, a top
                // day_step of 12000 and a row value of 6000 call setStep(12000, 6000).
                vh.progressView.setStep(listDatas.get(0).getDay_step(),pmpp.getDay_step());
                vh.text_steps.setText(pmpp.getDay_step()+"步");
            }else if(tag==1){
                vh.progressView.setStep(listDatas.get(0).getWeek_step(),pmpp.getWeek_step());
                vh.text_steps.setText(pmpp.getWeek_step()+"步");
            }else{
                vh.progressView.setStep(listDatas.get(0).getDay_step(),pmpp.getDay_step());
                vh.text_steps.setText(pmpp.getDay_step()+"步");
            }
            // The rank is position + 1, so it depends entirely on the order the server returned.
            vh.text_numner.setText((position+1)+"");
            // Positions 0 to 2 (ranks 1 to 3) get yellow_little. Other rows are set to black
            // explicitly, so a recycled top-three view does not keep its yellow.
            if(position<3){
                vh.text_numner.setTextColor(ContextCompat.getColor(context, R.color.yellow_little));
            }else{
                vh.text_numner.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

        } catch (Exception e) {
            Log.e("PedometerSortsAdapter", "getView failed at position " + position, e);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView text_name, text_steps, text_numner;
        ImageView imgTx;
        StepProgressView progressView;
    }
}
