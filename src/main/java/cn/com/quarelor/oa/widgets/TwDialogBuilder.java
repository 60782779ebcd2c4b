/*
 * Builds one custom dialog from the oa_alert_dialog layout and lets callers fill in its parts with
 * chainable setters. Each setter looks up a fixed view inside that layout, fills it and sets it
 * VISIBLE, so the dialog shows only the parts that were set. The list setters each build or take
 * an EnhancedAdapter and put it in the shared adapter field, where getAdapter can reach it. They
 * attach it to android.R.id.list and report an item click to the listener before dismissing the
 * dialog. Buttons go through bindButton, which maps positive, negative and neutral to button1,
 * button2 and button3. show() applies the window animation before showing; create() only hands
 * back the Dialog.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 对话框
 */
public class TwDialogBuilder {

    /**
     * The single dialog that every setter edits. It is built in the constructor and handed out by
     * create().
     */
    private final Dialog mD;
    /**
     * Root panel of the inflated layout, looked up once in the constructor.
     */
    private View parentPanel;
    /**
     * Adapter from whichever list setter ran last. Each setItems, setEditItems or setImageItems
     * call replaces it, and getAdapter exposes it so callers can reach the list data after
     * building.
     */
    private EnhancedAdapter adapter;

    private Context mContext;

    /**
     * Sets the content view at once, so every setter below can find its views in mD. The context
     * is kept for resources, animations and adapters.
     */
    public TwDialogBuilder(Context context) {
        mContext = context;
        mD = new Dialog(context, R.style.oa_IgDialog);
        mD.setContentView(R.layout.oa_alert_dialog);

        parentPanel = mD.findViewById(R.id.parentPanel);
    }

    /**
     * 返回Adapter,对外提供拓展
     */
    public EnhancedAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only stores the field; it does not attach the adapter to the ListView, which keeps the
     * adapter given by the last list setter.
     */
    public void setAdapter(EnhancedAdapter mAdapter) {
        adapter = mAdapter;
    }

    /**
     * Shows refresh_icon and spins it with oa_rotate_spinner. reset() makes the loaded animation
     * start from its first frame.
     */
    public TwDialogBuilder setRotate() {
        ImageView image = (ImageView) mD.findViewById(R.id.refresh_icon);
        image.setVisibility(View.VISIBLE);
        Animation refreshingAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.oa_rotate_spinner);
        refreshingAnimation.reset();
        image.startAnimation(refreshingAnimation);
        return this;
    }

    /**
     * Only reveals the bar; callers drive its value through getProgressBar, which returns the same
     * view.
     */
    public TwDialogBuilder showProgress() {
        ProgressBar pb = (ProgressBar) mD.findViewById(R.id.progress);
        pb.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) mD.findViewById(R.id.progress);
    }

    /**
     * Shared by the positive, negative and neutral setters: id picks which Button to fill and
     * which is the DialogInterface constant passed back to the listener. The listener may be null.
     * The dialog is dismissed after it runs, so a listener cannot keep the dialog open.
     */
    private void bindButton(
            String text, final DialogInterface.OnClickListener l, int id, final int which
    ) {
        View buttonPanel = mD.findViewById(id);
        Button btn = (Button) buttonPanel;
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(mD, which);
                }
                mD.dismiss();
            }
        });
        buttonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the String overload but takes a string resource id for the label.
     */
    private void bindButton(
            int tid, final DialogInterface.OnClickListener l, int id, final int which
    ) {
        View buttonPanel = mD.findViewById(id);
        Button btn = (Button) buttonPanel;
        btn.setText(tid);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(mD, which);
                }
                mD.dismiss();
            }
        });
        buttonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the dialog without the window animation that show() sets, so a caller that shows it
     * directly gets none of that styling.
     */
    public Dialog create() {
        return mD;
    }

    public void show() {
        // The animation style must be set on the window before show() for it to apply to the
        // opening transition.
        mD.getWindow().setWindowAnimations(R.style.oa_dialogWindowAnim);
        mD.show();
    }

    /**
     * With false, the back key no longer closes the dialog; only the buttons, list clicks or code
     * can dismiss it.
     */
    public TwDialogBuilder setCancelable(boolean cancelable) {
        mD.setCancelable(cancelable);
        return this;
    }

    /**
     * Plain string list. The listener's which argument is the index in mslist, for example tapping
     * the second string gives 1; the dialog then closes even when listener is null.
     */
    public TwDialogBuilder setItems(
            String[] mslist, final DialogInterface.OnClickListener listener
    ) {
        adapter = new ItemAdapter(mContext, Arrays.asList(mslist));
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                if (listener != null) {
                    listener.onClick(mD, position);
                }
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    public TwDialogBuilder setItems(
            List<CommentModel> mslist, final DialogInterface.OnClickListener listener,
            final View.OnClickListener editListener
    ) {
        // The header is built only when an edit handler is given. It has a prompt title, an "编辑"
        // action wired to editListener and a "取消" action that only dismisses; without a handler,
        // just the list shows.
        if (editListener != null) {
            TextView tvTitle = (TextView) mD.findViewById(R.id.alertTitle);
            tvTitle.setText("请选择常用意见：");
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.oa_title_bg));
            tvTitle.setTextSize(16f);
            TextView tvEdit = (TextView) mD.findViewById(R.id.text);
            tvEdit.setText("编辑");
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setOnClickListener(editListener);
            tvEdit.setTextSize(16f);

            TextView tvDone = (TextView) mD.findViewById(R.id.text1);
            tvDone.setText("取消");
            tvDone.setVisibility(View.VISIBLE);
            tvDone.setTextSize(16f);
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mD.dismiss();
                }
            });
        }
        // Rows show each CommentModel's getValue(), and clicks report the row position, so the
        // caller indexes back into mslist.
        adapter = new ItemCommentAdapter(mContext, mslist);
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                if (listener != null) {
                    listener.onClick(mD, position);
                }
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Uses a caller-built adapter of string maps and always sets the oa_attention title. Unlike
     * the other list setters, which passes the row's "nid" value, not its position: a row {"nid":
     * "42"} calls listener.onClick(dialog, 42). A missing or non-numeric "nid" makes parseInt
     * throw NumberFormatException.
     */
    public TwDialogBuilder setItems(
            EnhancedAdapter<Map<String, String>> adapter,
            final DialogInterface.OnClickListener listener
    ) {
        setTitle(R.string.oa_attention);
        // The parameter has the same name as the field, so this. is needed to store it for
        // getAdapter.
        this.adapter = adapter;
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                // Reads the item back through the AdapterView, so the unchecked cast holds only
                // while the adapter's items really are Map<String, String>.
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

                if (listener != null) {
                    listener.onClick(mD, Integer.parseInt(map.get("nid")));
                }
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Message panel shared by every setMessage and setStateMessage variant; a later call
     * overwrites the text.
     */
    public TwDialogBuilder setMessage(int tid) {
        View messagePanel = mD.findViewById(R.id.message);
        ((TextView) messagePanel).setText(tid);
        messagePanel.setVisibility(View.VISIBLE);
        return this;
    }

    public TwDialogBuilder setMessage(String text) {
        View messagePanel = mD.findViewById(R.id.message);
        ((TextView) messagePanel).setText(text);
        messagePanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * With scroll true the TextView scrolls long text itself. With false no movement method is
     * set, so one installed by an earlier call stays in place.
     */
    public TwDialogBuilder setMessage(String text, boolean scroll) {
        View messagePanel = mD.findViewById(R.id.message);
        TextView tv = (TextView) messagePanel;
        tv.setText(text);
        if (scroll) {
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        messagePanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Like setMessage(int), but resolves the text through getString and always makes the message
     * scrollable.
     */
    public TwDialogBuilder setStateMessage(int time_id) {
        View messagePanel = mD.findViewById(R.id.message);
        TextView tv = ((TextView) messagePanel);
        tv.setText(mContext.getString(time_id));
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        messagePanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The negative button lives in button2 and reports BUTTON_NEGATIVE; the other button setters
     * follow the same pattern with their own ids.
     */
    public TwDialogBuilder setNegativeButton(
            int tid, DialogInterface.OnClickListener listener
    ) {
        bindButton(tid, listener, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public TwDialogBuilder setNegativeButton(
            String text, DialogInterface.OnClickListener listener
    ) {
        bindButton(text, listener, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * Neutral maps to button3 and BUTTON_NEUTRAL.
     */
    public TwDialogBuilder setNeutralButton(
            int tid, DialogInterface.OnClickListener listener
    ) {
        bindButton(tid, listener, R.id.button3, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    public TwDialogBuilder setNeutralButton(
            String text, DialogInterface.OnClickListener listener
    ) {
        bindButton(text, listener, R.id.button3, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    /**
     * Positive maps to button1 and BUTTON_POSITIVE.
     */
    public TwDialogBuilder setPositiveButton(
            int tid, DialogInterface.OnClickListener listener
    ) {
        bindButton(tid, listener, R.id.button1, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public TwDialogBuilder setPositiveButton(
            String text, DialogInterface.OnClickListener listener
    ) {
        bindButton(text, listener, R.id.button1, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * Title panel; setItems with a custom adapter and setEditItems also write here, so whichever
     * call runs last wins.
     */
    public TwDialogBuilder setTitle(int tid) {
        View titlePanel = mD.findViewById(R.id.alertTitle);
        ((TextView) titlePanel).setText(tid);
        titlePanel.setVisibility(View.VISIBLE);
        return this;
    }

    public TwDialogBuilder setTitle(String text) {
        View titlePanel = mD.findViewById(R.id.alertTitle);
        ((TextView) titlePanel).setText(text);
        titlePanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the EditText so the caller can read what was typed, typically from a button
     * listener, before the dialog is dismissed.
     */
    public EditText setEditView(String hint) {
        EditText et = (EditText) mD.findViewById(R.id.custom_bar);
        et.setVisibility(View.VISIBLE);
        et.setHint(hint);
        return et;
    }

    /**
     * Same as the one-argument form but also pre-fills the field with val, with the hint showing
     * only once the field is emptied.
     */
    public EditText setEditView(String hint, String val) {
        EditText et = (EditText) mD.findViewById(R.id.custom_bar);
        et.setVisibility(View.VISIBLE);
        et.setHint(hint);
        et.setText(val);
        return et;
    }

    /**
     * Editable list of common comments. The "新增" action and each row's edit and delete icons all
     * share moreListener. A tap on the row body itself reports its position to listener and
     * dismisses.
     */
    public TwDialogBuilder setEditItems(
            List<CommentModel> mslist, final DialogInterface.OnClickListener listener,
            final View.OnClickListener moreListener
    ) {
        setTitle("常用意见");
        TextView tv = (TextView) mD.findViewById(R.id.text);
        tv.setText("新增");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(moreListener);

        adapter = new ItemEditAdapter(mContext, mslist, moreListener);
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                if (listener != null) {
                    listener.onClick(mD, position);
                }
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Each row is a LinearLayout holding one centered TextView; bindView relies on that TextView
     * being child 0.
     */
    private class ItemAdapter extends EnhancedAdapter<String> {
        public ItemAdapter(Context context, Collection<String> datas) {
            super(context);
            // Copies the items into the base adapter's dataList, so later changes to the source
            // list do not reach the rows.
            dataList.addAll(datas);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            String data = getItem(position);
            TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
            tv.setText(data);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            LinearLayout lv = new LinearLayout(context);

            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            lv.setLayoutParams(params);

            TextView tv = new TextView(context);
            // The same pixel value sets a top margin and, times four, the row height. If
            // Utils.convertDIP2PX returns 20 for 10, each row is 80 pixels tall with a 20 pixel
            // gap above.
            int padding = Utils.convertDIP2PX(context, 10);
            LinearLayout.LayoutParams p =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
            p.setMargins(0, padding, 0, 0);
            tv.setLayoutParams(p);
            try {
                // ColorStateList takes the first state set that matches, so pressed rows use
                // oa_title_bg and all others oa_text_dark. If the colors cannot be loaded, the
                // catch falls back to black.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed}
                };
                int[] colors = new int[]{
                        ContextCompat.getColor(getContext(), R.color.oa_title_bg),
                        ContextCompat.getColor(getContext(), R.color.oa_text_dark)
                };
                ColorStateList colorList = new ColorStateList(states, colors);
                tv.setTextColor(colorList);
            } catch (Exception x) {
                tv.setTextColor(Color.BLACK);
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv.setGravity(Gravity.CENTER);
            lv.addView(tv);
            return lv;
        }
    }

    /**
     * Same row layout as ItemAdapter, but the text comes from CommentModel.getValue().
     */
    private class ItemCommentAdapter extends EnhancedAdapter<CommentModel> {
        public ItemCommentAdapter(Context context, List<CommentModel> datas) {
            super(context);
            dataList.addAll(datas);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            CommentModel data = getItem(position);
            String text = data.getValue();
            TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
            tv.setText(text);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            TextView tv = new TextView(context);
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            LinearLayout lv = new LinearLayout(context);
            lv.setLayoutParams(params);

            int padding = Utils.convertDIP2PX(context, 10);
            LinearLayout.LayoutParams p =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
            p.setMargins(0, padding, 0, 0);
            tv.setLayoutParams(p);
            try {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed}
                };
                int[] colors = new int[]{
                        ContextCompat.getColor(getContext(), R.color.oa_title_bg),
                        ContextCompat.getColor(getContext(), R.color.oa_text_dark)
                };
                ColorStateList colorList = new ColorStateList(states, colors);
                tv.setTextColor(colorList);
            } catch (Exception x) {
                tv.setTextColor(Color.BLACK);
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv.setGravity(Gravity.CENTER);
            lv.addView(tv);

            return lv;
        }
    }

    /**
     * Inflates oa_signtext_item rows with edit and delete icons that all share moreListener.
     */
    private class ItemEditAdapter extends EnhancedAdapter<CommentModel> {
        View.OnClickListener moreListener;

        public ItemEditAdapter(Context context, List<CommentModel> datas,
                               View.OnClickListener listener) {
            super(context);
            dataList.addAll(datas);
            moreListener = listener;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            CommentModel data = getItem(position);
            String text = data.getValue();
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(text);
            holder.editView.setTag(position);
            holder.delView.setTag(position);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View view = layoutInflater.inflate(R.layout.oa_signtext_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.editView = (ImageView) view.findViewById(R.id.button1);
            // The listener is attached once per created row; both icons get the same one, so it
            // has to tell them apart by the clicked view.
            holder.editView.setOnClickListener(moreListener);
            holder.delView = (ImageView) view.findViewById(R.id.button2);
            holder.delView.setOnClickListener(moreListener);
            view.setTag(holder);
            return view;
        }

        /**
         * Holds the looked-up child views so bindView reads them from the row's tag instead of
         * searching again.
         */
        private class ViewHolder {
            TextView titleView;
            ImageView editView;
            ImageView delView;
        }
    }

    /**
     * Image-and-title list built from MenuItem entries; as with the plain lists, the listener gets
     * the row position and the dialog closes.
     */
    public TwDialogBuilder setImageItems(
            List<MenuItem> mslist, final DialogInterface.OnClickListener listener
    ) {
        adapter = new ItemImageAdapter(mContext, mslist);
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                if (listener != null) {
                    listener.onClick(mD, position);
                }
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Rows come from oa_image_item. Each MenuItem's title fills the name view and its icon is
     * passed to the SimpleDraweeView's setImageURI for loading.
     */
    private class ItemImageAdapter extends EnhancedAdapter<MenuItem> {
        public ItemImageAdapter(Context context, List<MenuItem> datas) {
            super(context);
            dataList.addAll(datas);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            MenuItem data = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(data.getTitle());
            holder.imageView.setImageURI(data.getIcon());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View view = layoutInflater.inflate(R.layout.oa_image_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.name);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.img);

            view.setTag(holder);
            return view;
        }

        /**
         * Views looked up once in newView and kept on the row's tag for bindView.
         */
        private class ViewHolder {
            TextView titleView;
            SimpleDraweeView imageView;
        }
    }
}
