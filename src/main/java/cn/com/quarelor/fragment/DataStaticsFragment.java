/*
 * Shows a statistics menu whose two entries each open WebViewActivity on a fixed chart page; the
 * entries differ only in the dataType query value and the page title. The fragment's title comes
 * from its "title" argument and is shown in the action bar, whose back icon finishes the screen.
 */
package cn.com.quarelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Description: 数据统计
 */

public class DataStaticsFragment extends BaseFragment {
	private String title = "";
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; if getArguments() returned null, this call
		// would throw.
		title = getArguments().getString("title");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.data_statics, container, false);
		setHomeAction(new ActionBar.Action() {
			@Override
			public String getTitle() {
				return null;
			}
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}
			@Override
			public void performAction(View view) {
				finish();
			}
			@Override
			public String getTitleMsg() {
				return title;
			}
		});
		view.findViewById(R.id.lin_year_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent starter = new Intent();
				starter.setClass(getActivity(), WebViewActivity.class);
				// dataType=0 selects the yearly chart, titled accordingly.
				starter.putExtra("url", "http://data.example/chart_toGetDq.do?dataType=0&tdsourcetag=s_pctim_aiomsg");
				starter.putExtra("title", "年度数据");
				getActivity().startActivity(starter);
				// Applies the slide-in animation right after the new screen is started.
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		view.findViewById(R.id.lin_process_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent starter = new Intent();
				starter.setClass(getActivity(), WebViewActivity.class);
				// Same launch as above, with dataType=1 for the progress chart.
				starter.putExtra("url", "http://data.example/chart_toGetDq.do?dataType=1&tdsourcetag=s_pctim_aiomsg");
				starter.putExtra("title", "进度数据");
				getActivity().startActivity(starter);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return view;
	}
}
