/*
 * Binds each CommentObj to a row of oa_diary_comment_item through EnhancedAdapter's
 * create-then-bind cycle.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.CommentObj;

import java.util.List;

/**
 * The comments on a diary entry: who, when, what.
 */
public class DiaryCommentAdapter extends EnhancedAdapter<CommentObj> {

    public DiaryCommentAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the list through EnhancedAdapter.addAll, where null clears it. Nothing is notified,
     * so call notifyDataSetChanged afterwards.
     */
    public void addItems(List<CommentObj> items) {
        addAll(items);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        CommentObj item = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(item.getEmployeeName());
        ((TextView) view.findViewById(R.id.time)).setText(item.getCreateTime());
        ((TextView) view.findViewById(R.id.content)).setText(item.getContent());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Inflated with parent for its layout params but not attached; the list attaches it.
        return LayoutInflater.from(context).inflate(R.layout.oa_diary_comment_item, parent, false);
    }
}
