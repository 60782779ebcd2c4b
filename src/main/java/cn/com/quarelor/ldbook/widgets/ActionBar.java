/*
 * A custom toolbar that inflates its own layout and lets callers set a left home icon, a title, a
 * row of right-hand actions, or a search box. Each clickable item stores its Action as the view
 * tag and uses this object as its click listener, so onClick sends each tap back to the Action
 * that built it. setHomeAction and setSearchAction switch modes by toggling the search bar's
 * visibility, and setHomeAction also empties the right-hand row, so right actions must be added
 * after it.
 */
package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {

    private LinearLayout mBarView;
    private LayoutInflater mInflater;

    private TextView mTitleView;
    private ImageView leftView;
    private TextView rightView;
    private TextView rightView2;
    private TextView rightView3;


    private LinearLayout rightBar;
    private LinearLayout searchBar;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout attributes are dropped and the
        // MATCH_PARENT params on the next line decide its size.
        mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null);
        addView(mBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
        rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
        searchBar = (LinearLayout) mBarView.findViewById(com.zhihu.matisse.R.id.search_bar);

    }

    public void removeRightActions() {
        rightBar.removeAllViews();
    }

    /**
     * Passing null hides the left icon. The title changes only when the action's title message is
     * non-empty, so otherwise the previous title stays.
     */
    public void setHomeAction(Action action) {
        searchBar.setVisibility(GONE);
        if (action != null) {
            leftView.setVisibility(VISIBLE);
            leftView.setImageResource(action.getDrawable());
            leftView.setTag(action);
            leftView.setOnClickListener(this);
            if (!TextUtils.isEmpty(action.getTitleMsg())) {
                setTitle(action.getTitleMsg());
            }
        } else {
            leftView.setVisibility(GONE);
        }

        rightBar.removeAllViews();
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Views whose tag is not an Action are ignored.
        if (tag instanceof Action) {
            ((Action) tag).performAction(view);
        }
    }

    public void addRightAction(Action action) {
        View view = null;
        LayoutParams params = null;
        // A nonzero drawable takes precedence over a title. An icon becomes a square-ish button as
        // wide as the bar height dimension, while a title-only action is an inflated text item as
        // wide as its text.
        if (action.getDrawable() != 0) {
            params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.actionbar_height), LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundResource(R.drawable.actionbar_btn);
            view = imageView;
        } else if (!TextUtils.isEmpty(action.getTitle())) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            TextView actionView = (TextView) mInflater.inflate(R.layout.actionbar_item, null);
            view = actionView;
            actionView.setText(action.getTitle());
        }
        view.setOnClickListener(this);
        view.setTag(action);
        rightBar.addView(view, params);
    }

    /**
     * Returns the search field so the caller can read or watch the query. The action's title
     * becomes the hint, and its drawable and click replace the left icon's.
     */
    public EditText setSearchAction(Action action) {
        searchBar.setVisibility(VISIBLE);
        setTitle("");

        leftView.setImageResource(action.getDrawable());
        leftView.setTag(action);
        leftView.setOnClickListener(this);

        final EditText editText = (EditText) searchBar.findViewById(R.id.search);
        editText.setHint(action.getTitle());

        ImageView deleteView = (ImageView) searchBar.findViewById(R.id.search_delete);
        // The delete icon only empties the field and leaves the search bar shown.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        return editText;
    }

    /**
     * getTitle labels a right-hand text action or serves as the search hint, getTitleMsg supplies
     * the title in setHomeAction, and getDrawable gives a drawable resource id, where 0 means no
     * icon for right actions.
     */
    public interface Action {
        String getTitle();

        String getTitleMsg();

        void performAction(View view);

        int getDrawable();
    }
}
