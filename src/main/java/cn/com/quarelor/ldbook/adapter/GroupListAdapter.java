/*
 * Lists groups under section heads in a ListView, using the base adapter's newView/bindView split.
 * Each row is built in code as an avatar slot followed by a name. A ChannelPojo with a null or
 * empty channel id is drawn as a grey head with the icon hidden; every other row shows the group's
 * avatar.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import java.util.List;

/**
 * My groups: rows without a channel id are section heads ("my groups", "joined groups"), the others
 * show the group's avatar and name.
 */
public class GroupListAdapter extends EnhancedAdapter<ChannelPojo> {

    public GroupListAdapter(Context context, List<ChannelPojo> groups) {
        super(context);
        if (groups != null) {
            dataList.addAll(groups);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 40dp to pixels by screen density, e.g. 80px at density 2.0.
        int side = (int) (40 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
        lp.setMargins(16, 8, 16, 8);
        row.addView(icon, lp);
        TextView name = new TextView(context);
        name.setPadding(16, 16, 16, 16);
        row.addView(name);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ChannelPojo group = getItem(position);
        LinearLayout row = (LinearLayout) view;
        ImageView icon = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        name.setText(group.getChannelName());
        // Both branches set the background and the icon's visibility because rows are recycled: a
        // group row reusing a head's view would otherwise stay grey and have no icon.
        if (TextUtils.isEmpty(group.getChannelId())) {
            row.setBackgroundColor(0xFFEEEEEE);
            icon.setVisibility(View.GONE);
        } else {
            row.setBackgroundColor(0);
            icon.setVisibility(View.VISIBLE);
            AvatarUtil.displayGroupAvatar(group.getIcon(), icon);
        }
    }
}
