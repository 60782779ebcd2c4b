/*
 * Builds the segments of a tab bar when SegmentBar calls resolveStringArray: it creates one Button
 * for each string in the inherited stringArray and adds it to this view. The buttons share a fixed
 * slice of the screen width, have white centered text and report their clicks to this view's
 * onClick.
 */
package cn.com.quarelor.pad.Activity.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.oa.R;

public class ContactsTabBarPad extends SegmentBar implements View.OnClickListener {
    public ContactsTabBarPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsTabBarPad(Context context) {
        super(context);
    }

    @Override
    protected void resolveStringArray(final Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Takes 80 px off the display width and keeps 4/11 of the rest, using integer arithmetic:
        // a 1180 px display gives 1100 and then 1100 * 4 / 11 = 400.
        int width = wm.getDefaultDisplay().getWidth() - 80;
        width = width * 4 / 11;
        int length = stringArray.length;
        int i = 0;
        for (i = 0; i < length; ++i) {
            Button button = new Button(context);
            button.setText(stringArray[i]);
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            // Each button gets an equal share, rounded down: 400 px over 3 strings gives 133 px
            // each. An empty stringArray skips the loop, so the division by length never runs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width / length, LinearLayout.LayoutParams.MATCH_PARENT);
            // new新按钮，并设置位置及标示
            button.setLayoutParams(params);
            // The tag holds the segment's index, so a click can be mapped to a position without
            // relying on the button text.
            button.setTag(i);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            button.setOnClickListener(this);
            // The first segment gets the left-edge background, the last the right edge and all
            // others the center; a single-string bar takes only the left branch.
            if (i == 0) {
                // 设置按钮背景
                button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_left);
            } else if (i == length - 1) {
                button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_right);
            } else {
                button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_center);
            }
            addView(button);
        }

    }

}
