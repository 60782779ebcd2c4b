/*
 * Lists exit requests from the list given at construction. Each row shows the requester's name
 * with a fixed phrase, the request time, and an approve button. Every button shares the listener
 * set through setCheckOKListener, which learns which request was approved from the button's tag,
 * set by bindView to the row's record. setCheckOKListener must be called before rows are bound,
 * because bindView reads the field at that moment and a null value leaves the button without a
 * handler.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.GroupUserExitPojo;

import java.util.List;

/**
 * Requests to leave a group, for its managers: who and when, and a button to approve. The button
 * carries the row's GroupUserExitPojo as its tag for the approve listener.
 */
public class GroupUserExitRecordAdapter extends EnhancedAdapter<GroupUserExitPojo> {

    private View.OnClickListener checkOKListener;

    public GroupUserExitRecordAdapter(Context context, List<GroupUserExitPojo> records) {
        super(context);
        if (records != null) {
            dataList.addAll(records);
        }
    }

    public void setCheckOKListener(View.OnClickListener listener) {
        this.checkOKListener = listener;
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 16, 24, 16);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(new TextView(context));
        texts.addView(new TextView(context));
        // A zero width with weight 1 lets the text column take all the room the button leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText("同意");
        // Not focusable, so the ListView row can still take item clicks; a focusable button inside
        // a row keeps the list's item clicks from firing.
        ok.setFocusable(false);
        row.addView(ok);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        GroupUserExitPojo record = getItem(position);
        LinearLayout row = (LinearLayout) view;
        LinearLayout texts = (LinearLayout) row.getChildAt(0);
        ((TextView) texts.getChildAt(0)).setText(record.getSzUserName() + " 申请退出群组");
        ((TextView) texts.getChildAt(1)).setText(record.getUlTime());
        Button ok = (Button) row.getChildAt(1);
        // The tag is set on every bind, so a recycled button never carries the record of a row it
        // showed earlier.
        ok.setTag(record);
        ok.setOnClickListener(checkOKListener);
    }
}
