/*
 * Lists push-notification projects by name, each with a switch button whose selected state follows
 * the project's state. Tapping the switch flips the button and posts a SetPushEvent on the default
 * EventBus with the row position and 0 or 1. The row's PushInfo is not updated here; that is left
 * to whoever handles the event.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.SetPushEvent;
import cn.com.quarelor.ldbook.model.PushInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PushSetAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so clear and addAll change it in place.
     */
    private List<PushInfo> models;
    private Context context;

    public PushSetAdapter(Context context, List<PushInfo> models) {

        inflater = LayoutInflater.from(context);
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

    public void clear() {
        models.clear();
    }

    public void addAll(List<PushInfo> models) {
        // The held list is cleared before copying, so passing the same list object leaves it
        // empty.
        this.models.clear();
        this.models.addAll(models);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_pushset, null);
            holder = new ViewHolder();
            holder.item_pushset_name = (TextView) view.findViewById(R.id.item_pushset_name);
            holder.pushset_switch = (Button) view.findViewById(R.id.pushset_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.item_pushset_name.setText(models.get(position).getSzPushProjectName());
        // State 0 shows off; any other value shows on.
        if (models.get(position).getSzPushProjectState() == 0) {
            holder.pushset_switch.setSelected(false);
        } else {
            holder.pushset_switch.setSelected(true);
        }
        // A new listener is set on every bind, so the captured position matches the row a recycled
        // view currently shows.
        holder.pushset_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next value comes from the button's own state, since the model is not changed
                // on tap.
                if(v.isSelected()) {
                    v.setSelected(false);
                    EventBus.getDefault().post(new SetPushEvent(position, 0));
                } else {
                    v.setSelected(true);
                    EventBus.getDefault().post(new SetPushEvent(position, 1));
                }
            }

        });
        return view;
    }


    static class ViewHolder {
        TextView item_pushset_name;
        Button pushset_switch;
    }
}
