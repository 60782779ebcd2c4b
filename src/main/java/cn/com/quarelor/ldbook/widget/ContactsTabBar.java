/*
 * Builds the segments of a tab bar as one Button per entry in stringArray, all with white text and
 * equal widths. Each button carries its index as its tag and uses this object as its click
 * listener. The first, last and middle buttons get different background drawables.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.oa.R;

public class ContactsTabBar extends SegmentBar implements View.OnClickListener {

	public ContactsTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsTabBar(Context context) {
		super(context);
	}

	@Override
	protected void resolveStringArray(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display width minus 80 px is split evenly using integer division. On a 1080 px
		// display with three entries, each button is 1000 / 3 = 333 px wide.
		int width = wm.getDefaultDisplay().getWidth() - 80;
		int count = stringArray.length;
		for (int i = 0; i < count; i++) {
			Button button = new Button(context);
			button.setText(stringArray[i]);
			button.setTextSize(16.f);
			button.setGravity(Gravity.CENTER);
			button.setLayoutParams(new LinearLayout.LayoutParams(width / count,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// The tag tells the click listener which segment's index was clicked.
			button.setTag(i);
			button.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			button.setOnClickListener(this);
			// With a single entry, i is 0, so that button gets the left background.
			if (i == 0) {
				button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_left);
			} else if (i == count - 1) {
				button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_right);
			} else {
				button.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.tab_center);
			}
			addView(button);
		}
	}

}
