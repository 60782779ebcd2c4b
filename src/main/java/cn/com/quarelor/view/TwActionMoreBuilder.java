/*
 * Wraps a PopupWindow holding a ListView that shows an ActionMore's item strings as menu rows. The
 * constructor inflates the layout and builds a focusable window of fixed width. bindAction must
 * run before the popup is shown so that the list has an adapter and a click handler.
 * showAsDropDown or showAsDropDownLeft then places the window at an anchor, and tapping a row
 * forwards the click to the ActionMore's listener and then closes the window.
 */
package cn.com.quarelor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.util.DisplayUtil;

import java.util.Arrays;
import java.util.Collection;

public class TwActionMoreBuilder {

	private ListView listView;
	private PopupWindow popupWindow;
	private Context mContext;
	
	public TwActionMoreBuilder(Context context) {
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.icspopmenu, null);
		this.listView = (ListView) view.findViewById(R.id.ics_listView);
		// The width comes from a dimension resource, the height wraps the rows, and the last
		// argument makes the window focusable.
		this.popupWindow =  new  PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.ics_popwindow_width), LayoutParams.WRAP_CONTENT, true);
		// An empty drawable gives the window a background, which PopupWindow needs in order to act
		// on outside touches and the back key.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setFocusable(true);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setOutsideTouchable(true);
	}
	
	public TwActionMoreBuilder bindAction(final ActionMore moreAction) {
		// The item array is read only once, here; its strings are added to the adapter's list, so
		// a later bindAction call replaces the adapter instead of adding to it.
		this.listView.setAdapter(new PopAdapter(mContext,Arrays.asList(moreAction.getItems())));
		this.listView.setFocusable(true);
		this.listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The caller's listener sees the position in the getItems array before the popup
				// closes.
				moreAction.getItemListener().onItemClick(parent, view, position, id);
				TwActionMoreBuilder.this.dismiss();
			}
		});
		// Returning the builder allows chaining, for example new
		// TwActionMoreBuilder(ctx).bindAction(action).showAsDropDown(anchor).
		return TwActionMoreBuilder.this;
	}
	public void dismiss() {
		this.popupWindow.dismiss();
	}
	
	public int getPopupWindowWidth(){
		return this.popupWindow.getWidth();
	}
	
	public void showAsDropDown(View anchor){
		// The negative yoff dimension moves the popup up, so it overlaps the anchor's bottom edge
		// by that many pixels.
		this.popupWindow.showAsDropDown(anchor, 0, -mContext.getResources().getDimensionPixelSize(R.dimen.yoff));
		popupWindow.update();
	}
	
	public void showAsDropDownLeft(View anchor){
		// Moving the popup left by its own fixed width puts its right edge at the anchor's left
		// edge, so the menu opens to the left of the anchor.
		this.popupWindow.showAsDropDown(anchor, -popupWindow.getWidth(), -mContext.getResources().getDimensionPixelSize(R.dimen.yoff));
		popupWindow.update();
	}
	
	private class PopAdapter extends EnhancedAdapter<String>{

		public PopAdapter(Context context, Collection<String> collection) {
			super(context);
			this.dataList.addAll(collection);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			String item = getItem(position);
			// Depends on newView's structure: a LinearLayout whose first child is the TextView.
			LinearLayout viewGroup = (LinearLayout) view;
			TextView textView = (TextView) viewGroup.getChildAt(0);
			textView.setText(item);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			TextView textView = new TextView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout viewGroup = new LinearLayout(context);
			viewGroup.setLayoutParams(params);
			viewGroup.setBackgroundResource(R.drawable.list_item_bg);
			// With 5 dp of padding, the text is 6 * 5 = 30 dp tall with 5 dp margins above and
			// below, which gives rows about 40 dp high.
			int padding = DisplayUtil.convertDIP2PX(5)	;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6 * padding);
			params2.setMargins(0, padding, 0, padding);
			textView.setLayoutParams(params2);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			viewGroup.addView(textView);
			return viewGroup;
		}
		
	}
	
	public interface ActionMore {
		public abstract String[] getItems();
		public abstract OnItemClickListener getItemListener();
		public abstract String getTitle();
		public abstract int getDrawable();
	}
}
