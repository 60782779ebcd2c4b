/*
 * Wraps a given content view in a popup and binds its list to the supplied adapter and item-click
 * listener during construction.
 */
package cn.com.quarelor.oa.widgets;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SimpleListViewPopupWindow extends PopupWindow {
	public SimpleListViewPopupWindow(View contentView, int width, int height,
			boolean focus, AdapterView.OnItemClickListener listener, BaseAdapter adapter) {
		super(contentView, width, height, focus);
		setBackgroundDrawable(new BitmapDrawable());
		// contentView must contain a ListView with id android.R.id.list, because the cast and both
		// calls below depend on it.
		ListView listView = (ListView) contentView
				.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}
}
