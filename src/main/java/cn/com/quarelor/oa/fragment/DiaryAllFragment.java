/*
 * Menu screen that opens the diary list screens. Its heading comes from the "title" argument, and
 * each tapped row pushes a new fragment through FragmentUtil, passing that fragment's own heading
 * in a bundle.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * 日记查看
 *
 */
public class DiaryAllFragment extends BaseFragment implements View.OnClickListener {
	
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here; without a "title" argument getArguments() returns null and
		// this line throws.
		title = getArguments().getString("title");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				finish();
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}
			
			@Override
			public String getTitleMsg() {
				return title;
			}
		});
        View rootView = inflater.inflate(R.layout.oa_diary_all,container, false);
        rootView.findViewById(R.id.layout_my_diary).setOnClickListener(this);    // 我的日记
        // The colleague-diary row is hidden, so the listener set on it below fires only if the row
        // is made visible again.
        rootView.findViewById(R.id.layout_work_diary).setVisibility(View.GONE);  // 同事日记
        
        rootView.findViewById(R.id.layout_work_diary).setOnClickListener(this);
        
        return rootView;
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.layout_my_diary) {  // 我的日记
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.oa_diary_my));
			// The child screen reads its heading from the same "title" key that this screen uses.
			FragmentUtil.navigateTo(getFragmentManager(),new DiaryMyFragment(),bundle);
		} else if(id == R.id.layout_work_diary) {  // 同事日记
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.oa_diary_employees));
			FragmentUtil.navigateTo(getFragmentManager(),new DiaryWorkFragment(),bundle);
		}
	}
	
}
