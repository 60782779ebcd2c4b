/*
 * Custom title bar that inflates its layout into itself and picks light or dark backgrounds from
 * the integer "bg_mode" in the private "oa_preference" preferences. Callers install a left action
 * with setHomeAction or setSearchAction and append icon or text buttons on the right with
 * addRightAction. Every clickable view it wires carries its Action as a tag, and the one onClick
 * reads that tag back and calls performAction, so routing depends on the tag and not on separate
 * listeners. setHomeAction clears the right buttons, so call it before adding any.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

/**
 * 自定义的actionbar,顶部的标题栏
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {
    
    private LinearLayout mBarView;
    private TextView mTitleView;
    private ImageView leftView;
    private TextView rightView2;
    private TextView rightView3;
    private LinearLayout rightBar;
    private LinearLayout searchBar;
    private TextView rightView;
    
    public ImageView getLeftView() {
        return leftView;
    }

    private LayoutInflater mInflater;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the layout's own root params, so addView supplies
        // MATCH_PARENT in both directions.
        mBarView = (LinearLayout) mInflater.inflate(R.layout.oa_actionbar, null);
        addView(mBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Must run after addView: changeActionbarBg finds the root and left views through this
        // view's hierarchy, which is empty until mBarView is attached.
        changeActionbarBg(context);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
        rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
        searchBar = (LinearLayout) mBarView.findViewById(R.id.search_bar);
        rightView = (TextView) mBarView.findViewById(R.id.actionbar_right);
    }
    
    public void removeRightActions(){
        rightBar.removeAllViews();
    }

    public void hideActionBar() {
        setVisibility(View.GONE);
    }

    /**
     * Also undoes hideActionBar and hides the search bar. The title is replaced only when
     * getTitleMsg is non-empty, so an empty or null message keeps the previous title.
     */
    public void setHomeAction(Action action) {
        setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        leftView.setImageResource(action.getDrawable());
        leftView.setTag(action);
        leftView.setOnClickListener(this);
        
        if(!TextUtils.isEmpty(action.getTitleMsg())){
            setTitle(action.getTitleMsg());
        }
        // 清除右侧更多中所有的item
        rightBar.removeAllViews();
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(String str) {
        mTitleView.setText(str);
    }
    
    public void setRightMsg(String msg) {
        rightView.setText(msg);
    }

    /**
     * Only views tagged with an Action react; a click on any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Action) {
            Action action = (Action) tag;
            action.performAction(v);
        }
    }

    /*** 添加一个动作 */
    public View addRightAction(Action action) {
        // A non-zero drawable wins over the title, so an action with both gets an icon only. The
        // action needs a non-zero drawable or a non-empty title, because otherwise view stays null
        // before it is used. Icon buttons are as wide as the oa_actionbar_height dimension; text
        // buttons wrap their content.
        View view = null;
        LayoutParams layoutParams = null;
        if (action.getDrawable() != 0) {// 单纯图标按钮
            layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.oa_actionbar_height), LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            view = imageView;
        } else if (!TextUtils.isEmpty(action.getTitle())) {// 文本
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);// 宽度依靠实际内容而定
            TextView textview = (TextView) mInflater.inflate(R.layout.oa_actionbar_item, null);
            view = textview;
            textview.setText(action.getTitle());
        }
        changeBtnBg(view);
        view.setOnClickListener(this);
        view.setTag(action);
        rightBar.addView(view, layoutParams);
        return view;
    }
    
    
    /**
     * 显示搜索actionbar
     */
    public EditText setSearchAction(Action action) {
        // The bar's own visibility is not touched, so it stays hidden after hideActionBar. The
        // title is blanked, the action's title becomes the search hint, and the clear icon only
        // empties the text. The EditText is returned so the caller can listen to input.
        searchBar.setVisibility(View.VISIBLE);
        setTitle("");
        leftView.setImageResource(action.getDrawable());
        leftView.setTag(action);
        leftView.setOnClickListener(this);
        
        final EditText editText = (EditText) searchBar.findViewById(R.id.search);
        editText.setHint(action.getTitle());
        ImageView clear = (ImageView) searchBar.findViewById(R.id.search_delete);
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        return editText;
    }
    
    /**
     * 根据背景模式设置标题栏和左侧图标的背景
     */
    public void changeActionbarBg(@NonNull Context context){
        View headerBg = findViewById(R.id.ll_actionbar_root);
        View leftImg = findViewById(R.id.actionbar_left);
        
        SharedPreferences mPref = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
        int bg_mode = mPref.getInt("bg_mode", 0);
        if(bg_mode == 0){
            headerBg.setBackgroundResource(R.color.title_bg);
            leftImg.setBackgroundResource(R.drawable.oa_actionbar_btn);
        } else {
            headerBg.setBackgroundResource(R.color.bg_actionbar_dark);
            leftImg.setBackgroundResource(R.drawable.oa_actionbar_btn_dark);
        }
    }
    
    /**
     * 根据背景模式设置右侧按钮的背景
     */
    public void changeBtnBg(View v){
        SharedPreferences mPref = v.getContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
        int bg_mode = mPref.getInt("bg_mode", 0);
        
        if(bg_mode == 0){
            v.setBackgroundResource(R.drawable.oa_actionbar_btn);
        } else {
            v.setBackgroundResource(R.drawable.oa_actionbar_btn_dark);
        }
    }

    /**
     * getTitle feeds right-side text buttons and the search hint, getTitleMsg feeds the bar title
     * in setHomeAction, and a getDrawable of 0 means "no icon" to addRightAction.
     */
    public interface Action {
        // 获得标题
        String getTitle();
        
         //获得标题信息（唯一动态标题）
        String getTitleMsg();

        // 响应
        void performAction(View view);

        // 使用图标
        int getDrawable();
    }
}
