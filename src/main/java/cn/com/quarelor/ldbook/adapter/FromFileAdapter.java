/*
 * Shows chat messages that carry files or pictures in a RecyclerView, one row per message, each
 * built in code as a name line above a sender-and-time line. The adapter copies the list it is
 * given, so later changes to the caller's list show only after reSet is called with it. parts
 * splits a message's text at its first "||", and bindView takes the display name from the second
 * half. Only picture rows get a click listener, which opens ImageViewActivity on the picture's
 * path.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.web.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * 来往文件: the files and pictures exchanged in my chats, one row each (name, sender, time). A
 * message's text is "path||name||size" for a file and "thumbnail||picture" for a picture; a tap on a
 * picture opens it.
 */
public class FromFileAdapter extends RecyclerView.Adapter<FromFileAdapter.Holder> {

    /**
     * Finds the two TextViews by child index, so it depends on onCreateViewHolder adding the name
     * first and the sender line second.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView from;

        Holder(LinearLayout row) {
            super(row);
            name = (TextView) row.getChildAt(0);
            from = (TextView) row.getChildAt(1);
        }
    }

    /**
     * The adapter's own list, never replaced, only cleared and refilled; a null argument leaves it
     * empty.
     */
    private final List<Method.UserMsgInfo3> items = new ArrayList<Method.UserMsgInfo3>();
    private final Context context;
    private Handler handler;

    public FromFileAdapter(List<Method.UserMsgInfo3> items, Context context) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** the screen's handler, for work that must come back to the screen */
    public void setShowSubFlag(Handler handler) {
        this.handler = handler;
    }

    /** shows this list instead (another tab) */
    public void reSet(List<Method.UserMsgInfo3> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Example: "a/b.doc||b.doc||1024" gives {"a/b.doc", "b.doc||1024"}. Text with no "||" gives
     * the whole text twice, and null text gives {"", ""}.
     */
    private static String[] parts(Method.UserMsgInfo3 info) {
        String text = info.szText == null ? "" : info.szText;
        int i = text.indexOf("||");
        return i < 0 ? new String[]{text, text} : new String[]{text.substring(0, i), text.substring(i + 2)};
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        name.setTextSize(16);
        row.addView(name);
        TextView from = new TextView(context);
        from.setTextSize(12);
        row.addView(from);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Method.UserMsgInfo3 info = items.get(position);
        final String[] parts = parts(info);
        final boolean image = info.typeMsg == Method.MessageType.MessageType_Image;
        // For a file, parts[1] is "name||size" and is split again to keep the name, e.g. "b.doc".
        // If there is no second "||", all of parts[1] is shown; a picture shows the fixed label
        // instead.
        holder.name.setText(image ? "[图片]" : parts[1].split("\\|\\|")[0]);
        holder.from.setText(info.szSrcUserName + "  " + DateUtil.formatTime(info.ulMsgTime));
        // Non-picture rows are given null because holders are recycled: a file row reusing a
        // picture row's holder would otherwise keep its listener and open a picture.
        holder.itemView.setOnClickListener(image ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                // For a picture, parts[1] is the text after the thumbnail, which is the picture
                // itself.
                intent.putExtra("current", parts[1]);
                context.startActivity(intent);
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
