/*
 * Fills the base list once, in the constructor, with twelve KeyBoard cells in keypad order, and
 * draws each one as a centred TextView showing its key. A position maps straight to KEYS: position
 * 9 is "*", 10 is "0" and 11 is "#".
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.KeyBoard;

/**
 * The dialer's keypad: 1 to 9, *, 0, # in a three-column grid; each cell is a KeyBoard.
 */
public class KeyboardAdapter extends EnhancedAdapter<KeyBoard> {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public KeyboardAdapter(Context context) {
        super(context);
        for (String key : KEYS) {
            dataList.add(new KeyBoard(key));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        // Each key is a fixed 56dp tall whatever the grid's height, e.g. 168px at density 3.0.
        int height = (int) (56 * context.getResources().getDisplayMetrics().density);
        key.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return key;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ((TextView) view).setText(getItem(position).getKey());
    }
}
