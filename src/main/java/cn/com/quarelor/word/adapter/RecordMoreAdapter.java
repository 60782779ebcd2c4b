/*
 * Builds a fixed three-row action menu for a recording. The rows are play, delete and cancel, in
 * that order, so positions 0, 1 and 2 map to those actions. Each row is inflated with a title
 * TextView kept in a holder tag. bindView sets the row background and shows the model's string
 * resource as the title.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.RecordModel;

public class RecordMoreAdapter extends EnhancedAdapter<RecordModel> {

    public RecordMoreAdapter(Context context) {
        super(context);
        RecordModel playModel = new RecordModel();
        playModel.setStringId(R.string.word_play);
        RecordModel deleteModel = new RecordModel();
        deleteModel.setStringId(R.string.word_delete);
        RecordModel cancelModel = new RecordModel();
        cancelModel.setStringId(R.string.word_cancel);
        // Insertion order fixes the positions callers use to identify the chosen action.
        addItem(playModel);
        addItem(deleteModel);
        addItem(cancelModel);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The background is applied on every bind, so recycled rows always get the same drawable.
        view.setBackgroundResource(R.drawable.word_standalone);
        RecordModel model = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Passing the id as an int makes the TextView resolve it as a string resource.
        holder.itemView.setText(model.getStringId());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.word_center_item_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.itemView = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        TextView itemView;
    }
}
