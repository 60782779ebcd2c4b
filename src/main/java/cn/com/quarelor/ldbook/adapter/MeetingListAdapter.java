/*
 * Shows a meeting list that mixes section headers with meeting rows in one adapter. An entry with
 * no meeting id is drawn as a fresh grey TextView header showing its name and id. Any other entry
 * uses an inflated meeting_item row with recycled holders. That row shows the name, the formatted
 * start time, and either an in-progress or an ended state.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;

import java.util.List;

public class MeetingListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy, so clear and addAll change it too.
     */
    private List<MeetingPojo> models;
    private Context context;

    public MeetingListAdapter(Context context, List<MeetingPojo> models) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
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

    /**
     * Neither clear nor addAll notifies observers, so the list shows the change only after
     * notifyDataSetChanged.
     */
    public void clear() {
        this.models.clear();
    }

    /**
     * Replaces the contents rather than appending to them.
     */
    public void addAll(List<MeetingPojo> models) {
        this.models.clear();
        this.models.addAll(models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Entries without a meeting id are section headers
        if (models.get(position).getMeetId() == null) {
            // Headers are rebuilt on every call and never recycled.
            TextView tv = new TextView(context);
            tv.setBackgroundColor(Color.parseColor("#E4E4E4"));
            tv.setTextColor(Color.parseColor("#BBBBBB"));
            tv.setPadding(DisplayUtil.convertDIP2PX(15), 0, 0, 0);
            // Shows the header's name followed by its id in parentheses, for example "Today(3)".
            tv.setText(models.get(position).getMeetingName() + "(" + models.get(position).getId() + ")");
            return tv;
        } else {
            ViewHolder holder = null;
            // A recycled header is a plain TextView without a holder, so it is inflated again
            // instead of being reused.
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(R.layout.meeting_item, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.title = (TextView) convertView.findViewById(com.zhihu.matisse.R.id.title);
                holder.time = (TextView) convertView.findViewById(com.zhihu.matisse.R.id.time);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(models.get(position).getMeetingName());
            // Multiplying by 1000L turns the stored seconds into milliseconds as a long, which
            // avoids int overflow.
            holder.time.setText(DateUtil.formatTime(models.get(position).getStartTime() * 1000L));
            // Status 1 means in progress; every other value, zero included, shows as ended.
            if (models.get(position).getStatus() == 1) {
                holder.status.setBackgroundResource(R.drawable.btn_yellow);
                holder.avatar.setImageResource(R.drawable.metting_ing);
                holder.status.setText(R.string.inmeeting);
            } else {
                holder.status.setBackgroundResource(R.drawable.btn_gary);
                holder.avatar.setImageResource(R.drawable.metting_end);
                holder.status.setText(R.string.overed);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView title, time, status;
    }
}
