/*
 * Shows message search results as rows of avatar, name, time and message text, highlighting the
 * first place the search keyword occurs in the message. The constructor keeps the caller's list
 * reference, so clear() empties that same list. Rows are recycled through a ViewHolder stored in
 * each view's tag.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.SearchMsgInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<SearchMsgInfo> models;

    private String mKeyWord;

    public SearchMsgAdapter(Context context, List<SearchMsgInfo> models, String keyWord) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        this.mKeyWord = keyWord;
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
        // The position itself serves as the id.
        return position;
    }

    public void clear() {
        // Empties the shared list without notifying; the caller has to call notifyDataSetChanged.
        models.clear();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A null view means no recycled row is available, so inflate one and cache its children;
        // otherwise reuse the cached holder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_searchmsg, null);
            holder = new ViewHolder();
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.msg = (TextView) view.findViewById(R.id.msg);
            holder.timeText = (TextView) view.findViewById(R.id.timeText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SearchMsgInfo model = models.get(position);

        if (!TextUtils.isEmpty(model.getIcon())) {
            Uri uri = Uri.parse(model.getIcon());
            holder.icon.setImageURI(uri);
        } else {
            // default avatar resource
            Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_search);
            holder.icon.setImageURI(uri);
        }
        holder.name.setText(model.getName());
        holder.timeText.setText(model.getTime());
        String msgAll = model.getMsg();
        // Splits the message around the first match and wraps only the match in a font tag; each
        // piece is HTML-encoded first so characters like < or & in the message show as text.
        // Example: message "hello world", keyword "wor" gives i=6, le=3, pieces "hello ", "wor",
        // "ld".
        if (msgAll != null && msgAll.contains(mKeyWord)) {
            int i = msgAll.indexOf(mKeyWord);
            int le = mKeyWord.length();
            String start = msgAll.substring(0, i);
            String color = "#e9a43f";
            Spanned span = Html.fromHtml(TextUtils.htmlEncode(start) + "<font color=" + color + ">"
                    + TextUtils.htmlEncode(msgAll.substring(i, i + le)) + "</font>"
                    + TextUtils.htmlEncode(msgAll.substring(i + le, msgAll.length())));
            holder.msg.setText(span);
        } else {
            holder.msg.setText(msgAll);
        }
        return view;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView msg;
        TextView timeText;
    }
}
