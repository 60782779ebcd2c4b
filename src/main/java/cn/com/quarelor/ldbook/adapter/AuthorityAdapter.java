/*
 * Shows employees as rows of name, job and an avatar tinted by online state, using a plain
 * BaseAdapter. The list given to the constructor is held by reference, so clear and addAll change
 * the caller's list as well. Neither of them requests a redraw, so callers must call
 * notifyDataSetChanged themselves. The uname-to-user map is fetched once from IMCache at
 * construction and then looked up for each row in getView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthorityAdapter extends BaseAdapter {

    private List<EmployeePojo> models = new ArrayList<EmployeePojo>();
    private LayoutInflater inflater;
    private Context context;
    private Map<String, String> uNameMap;
    public AuthorityAdapter(Context context, List<EmployeePojo> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        uNameMap = IMCache.getInstance().getUNameMap();
    }

    public int getCount() {
        return models.size();
    }

    public Object getItem(int position) {
        return models.get(position);
    }

    /**
     * This does not call notifyDataSetChanged, so pair clear and addAll with one call after the
     * batch and the list redraws once.
     */
    public void clear() {
        models.clear();
    }

    public void addAll(List<EmployeePojo> data) {
        models.addAll(data);
    }

    public int getCurrentCount() {
        return models.size();
    }

    /**
     * Ids are just positions, so an id does not stay with an employee when rows are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no view can be recycled; the ViewHolder kept in the tag
        // saves the three findViewById lookups on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_authority, null);
            holder = new ViewHolder();
            holder.item_auth_title = (TextView) convertView.findViewById(R.id.item_auth_title);
            holder.item_auth_name = (TextView) convertView.findViewById(R.id.item_auth_name);

            holder.item_auth_icon = (ImageView) convertView.findViewById(R.id.item_auth_icon);
            convertView.setTag(holder);
        } else {
            holder = (AuthorityAdapter.ViewHolder) convertView.getTag();
        }

        holder.item_auth_title.setText(models.get(position).getName());
        holder.item_auth_name.setText(models.get(position).getJob());
        // The avatar is set only when the employee's uname maps to a non-empty value. Otherwise
        // the grey default drawable is shown.
        final String usr = uNameMap.get(models.get(position).getUname());
        if (!TextUtils.isEmpty(usr)) {
            final String url = IMCache.getInstance().getIcon(models.get(position).getUname());
            // Users with an OnlineCache entry get the colour avatar and all others get the grey
            // version. In each case a non-empty icon URL is loaded remotely and an empty one falls
            // back to the bundled people icon. Example: a mapped user who is offline and has no
            // URL gets people_icon_gray.
            if (OnlineCache.getInstance().getCache(usr) != null) {
                if (!TextUtils.isEmpty(url)) {
                    AvatarUtil.displayAvatar(url, holder.item_auth_icon);
                } else {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.item_auth_icon);
                }
            } else {
                if (!TextUtils.isEmpty(url)) {
                    AvatarUtil.displayGreyAvatar(url, holder.item_auth_icon);
                } else {
                    AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, holder.item_auth_icon);
                }
            }
        } else {
            AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, holder.item_auth_icon);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView item_auth_title;
        TextView item_auth_name;
        ImageView item_auth_icon;
    }
}
