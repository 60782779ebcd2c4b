/*
 * Binds schedule rows showing a title, a handled or pending state, and the entry time. The time is
 * shown twice, once as a weekday in a badge colored by the entry's level and once as a formatted
 * date-time. newView builds and tags the holder that bindView reads back.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.Utils;

public class ScheduleAdapter extends EnhancedAdapter<ScheduleModel> {

	/**
	 * Indexed directly by the entry's level, so levels run from 0 to 3. For example, level 2
	 * paints the badge with oa_schedule_level_3.
	 */
	private int[] levelColors = {
			R.color.oa_schedule_level_1,
			R.color.oa_schedule_level_2,
			R.color.oa_schedule_level_3,
			R.color.oa_schedule_level_4
	};

	public ScheduleAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ScheduleModel model = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.titleView.setText(model.getTitle());
		holder.weekView.setBackgroundColor(ContextCompat.getColor(context, levelColors[model.getLevel()]));
		// State 1 shows the handled text; any other state shows the to-handle text.
		if(model.getState() == 1){
			holder.stateView.setText(R.string.oa_had_handle);
		} else {
			holder.stateView.setText(R.string.oa_to_handle);
		}
		holder.weekView.setText(Utils.getWeek(model.getTime()));
		holder.timeView.setText(Utils.getFormatDateTime(model.getTime()));
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_schedule_item, null);
		ViewHolder holder = new ViewHolder();

		holder.stateView = (TextView) view.findViewById(R.id.state);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		// The view with id img is a TextView here; it carries both the weekday text and the level
		// color.
		holder.weekView = (TextView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView stateView;
		TextView timeView;
		TextView titleView;
		TextView weekView;
    }
}
