/*
 * Lists notice conversations, showing each one's person names, last message and the date part of
 * its creation time. newView inflates a row and stores a ViewHolder in its tag. bindView reads
 * that tag back, so it works only on views built by newView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.NoticeList;

import java.util.List;

public class NoticeListAdapter extends EnhancedAdapter<NoticeList> {

    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<NoticeList> models) {
        // Replaces rather than appends, and triggers no refresh.
        dataList.clear();
        dataList.addAll(models);
    }

    @Override
    protected void bindView(View view, Context mContext, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        NoticeList pojo = getItem(position);

        holder.nameView.setText(pojo.getPersonNames());
        holder.msgView.setText(pojo.getLastMsg());
        String timeStr = pojo.getCreateTime();
        // Keeps the first 10 characters, so a time such as 2000-01-02 03:04:05 shows 2000-01-02.
        // createTime must be non-null and hold at least 10 characters, or subSequence throws.
        holder.timeView.setText(timeStr.subSequence(0, 10));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_row,
                null);
        ViewHolder holder = new ViewHolder();

        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.msgView = (TextView) view.findViewById(R.id.msg);
        holder.timeView = (TextView) view.findViewById(com.zhihu.matisse.R.id.time);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        TextView nameView, msgView, timeView;
    }
}
