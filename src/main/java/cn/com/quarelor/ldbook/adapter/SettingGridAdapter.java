/*
 * Shows DragIconHttpInfo entries as grid cells with a name, an icon loaded by URI, and a toggle
 * button. Tapping the toggle flips its selected state, stores the new value through
 * DragIconHttpInfo.updateSwitch, and posts an ApplicationEvent on the default EventBus. Cells
 * reuse SettingAdapter.ViewHolder.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingGridAdapter extends EnhancedAdapter<DragIconHttpInfo> {

    public SettingGridAdapter(Context context) {
        super(context);
    }

    /**
     * Appends to the existing cells; a null or empty list is ignored without a redraw.
     */
    public void addItems(List<DragIconHttpInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        dataList.addAll(contacts);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View v, Context context, int pos) {
        final DragIconHttpInfo item = getItem(pos);
        // The tag is a SettingAdapter.ViewHolder created by newView here, whose rootView and
        // content fields stay null.
        SettingAdapter.ViewHolder holder = (SettingAdapter.ViewHolder) v.getTag();
        holder.name.setText(item.getName());
        Uri uri = Uri.parse(item.getResIconId());
        holder.icon.setImageURI(uri);
        holder.arrowView.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        // "0" means on and shows the button selected; any other value shows it off.
        if (item.getIsSwtich().equals("0")) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }
        // A new listener is attached on every bind, capturing this cell's item so a click updates
        // the item that was bound.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected goes to off and stores "1"; unselected goes to on and stores "0"; the
                // event is posted after either change and carries no data.
                if (v.isSelected()) {
                    v.setSelected(false);
                    DragIconHttpInfo.updateSwitch("1", item.getPid());
                } else {
                    v.setSelected(true);
                    DragIconHttpInfo.updateSwitch("0", item.getPid());
                }
                ApplicationEvent applicationEvent = new ApplicationEvent();
                EventBus.getDefault().post(applicationEvent);

            }
        });
    }

    static class ViewHolder {
        TextView name;
        SimpleDraweeView icon;
        Button button;
        ImageView arrowView;
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_setting_gird,
                null);
        // Only the four views this grid layout uses are looked up.
        SettingAdapter.ViewHolder holder = new SettingAdapter.ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.item_setting_name);
        holder.icon = (SimpleDraweeView) v.findViewById(R.id.item_setting_icon);
        holder.button = (Button) v.findViewById(R.id.btn_switch);
        holder.arrowView = (ImageView) v.findViewById(R.id.arrow);
        v.setTag(holder);
        return v;
    }
}
