/*
 * Binds a list of PersonPojo contacts, both channels and people, into item_persons rows through
 * EnhancedAdapter's split: newView inflates a row and caches its child views in a MsgHolder tag,
 * and bindView fills them for one position. The secondary text line (dpText) is written only after
 * setHadLoad has been called; channel rows then get a blank and person rows get their value from
 * IMCache's contacts cache. Avatars go through AvatarUtilwx, which picks between an official icon,
 * a remote icon and bundled fallbacks.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;

import java.util.List;

public class RecentAdapter extends EnhancedAdapter<PersonPojo> {
    /**
     * Starts false and can only be switched to true; until then bindView never touches dpText.
     */
    private boolean hadLoad;

    public void setHadLoad() {
        hadLoad = true;
    }

    public RecentAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void addAll(List<PersonPojo> contacts) {
        // Replaces the contents rather than appending; no notifyDataSetChanged is called here, so
        // the list redraws only when something else notifies it.
        dataList.clear();
        dataList.addAll(contacts);
    }

    private void showContactAvatar(PersonPojo contact, ImageView head_view) {
        // A null or empty icon string falls back to the bundled people_icon.
        if (!TextUtils.isEmpty(contact.getIcon())) {
            AvatarUtilwx.displayAvatar(contact.getIcon(), head_view);
        } else {
            AvatarUtilwx.displayLoaclAvatar(R.drawable.people_icon, head_view);
        }
    }


    @Override
    protected void bindView(View v, Context context, int pos) {
        PersonPojo contact = getItem(pos);
        MsgHolder holder = (MsgHolder) v.getTag();

        holder.nameView.setText(contact.getName());

        if (contact.isChannel()) {
            if (hadLoad) {
                holder.dpText.setText("");
            }
            // The official check is by pid and takes precedence over any icon the channel carries.
            if (IMCache.getInstance().isOfficial(contact.getPid())) {
                AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.icon_official, holder.imageView);
            } else if (!TextUtils.isEmpty(contact.getIcon())) {
                AvatarUtilwx.displayGroupAvatar(contact.getIcon(), holder.imageView);
            } else {
                AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
            }
        } else {
            if (hadLoad) {
                // Looked up by uname; a missing entry becomes an empty string so a recycled row
                // loses the previous row's text.
                String userdept = IMCache.getInstance().getContactsCache().get(contact.getUname());
                if (null == userdept) {
                    userdept = "";
                }
                holder.dpText.setText(userdept);
            }

            // A contact whose pid equals the logged-in account's userid is the user's own
            // computer, so the name set above is overwritten with the mycomputer string.
            if (contact.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtilwx.displayLoaclAvatar(R.drawable.my_pc, holder.imageView);
                holder.nameView.setText(R.string.mycomputer);
            } else {
                showContactAvatar(contact, holder.imageView);
            }
        }
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_persons,
                null);

        MsgHolder holder = new MsgHolder();

        holder.dpText = (TextView) v.findViewById(R.id.text);

        // dpText is visible only for these two customized IDs; for others it is GONE, though
        // bindView may still set its text.
        if ("ntsw".equals(MyApp.getInstance().getCustomizedID()) || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
            holder.dpText.setVisibility(View.VISIBLE);
        } else {
            holder.dpText.setVisibility(View.GONE);
        }

        holder.imageView = (ImageView) v.findViewById(R.id.iv_status);

        holder.nameView = (TextView) v.findViewById(R.id.name);

        v.setTag(holder);

        return v;
    }

    private static class MsgHolder {
        ImageView imageView;
        TextView nameView;
        TextView dpText;
    }
}
