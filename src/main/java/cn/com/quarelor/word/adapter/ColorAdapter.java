/*
 * Adapts a list of color models into selectable swatch views for a brush picker. newView inflates
 * each row and keeps its ColorItemView in a holder stored as the row's tag. bindView then copies
 * the model's checked state and color into that view. It also puts the model on the view as its
 * tag and attaches the one shared click listener, so a single handler can tell which color was
 * tapped.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.widget.ColorItemView;

public class ColorAdapter extends EnhancedAdapter<ColorModel> {

    /**
     * Shared by every swatch; it is read at bind time, so setting it later affects only rows bound
     * afterwards.
     */
    private View.OnClickListener listener;

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Relies on newView having stored a ViewHolder as the row tag; any other tag fails the
        // cast.
        ViewHolder holder = (ViewHolder) view.getTag();
        ColorModel model = getItem(position);
        holder.itemView.setChecked(model.isChecked());
        holder.itemView.setColor(model.getColor());
        holder.itemView.setTag(model);
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * Only the models change here; bound swatches keep their old checked look until they are bound
     * again.
     */
    public void cleanAll() {
        for (ColorModel model : dataList) {
            if (model.isChecked()) {
                model.setChecked(false);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.word_brush_item, null);
        ViewHolder holder = new ViewHolder();
        holder.itemView = (ColorItemView) view.findViewById(R.id.brush);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        ColorItemView itemView;
    }
}
