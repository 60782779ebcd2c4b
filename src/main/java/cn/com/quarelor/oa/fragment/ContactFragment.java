/*
 * Shows the contact groups from the oa_contacts array as a list, each with an icon and, when
 * non-zero, a count, and opens ContactListFragment for the tapped group. Each row's position in
 * the array becomes its type, which ContactListFragment uses to choose its data source. An empty
 * subtitle, meaning a zero count, is passed on as the "model" flag.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContactAdapter;
import cn.com.quarelor.oa.models.ContactItem;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Registered as the list's item click listener in onCreateView.
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ContactAdapter mAdapter;
	private String title;
    private ListView lv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "title" argument is shown in the action bar through getTitleMsg.
		title = getArguments().getString("title");
		mAdapter = new ContactAdapter(getActivity(), 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
                onBackPressed();
			}
			
			@Override
			public String getTitleMsg() {
				return title;
			}
		});

		View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
		
		lv = ((ListView) view.findViewById(android.R.id.list));
		lv.setOnItemClickListener(this);
		// 10dp converted to pixels serves both as the gap between rows and as the list's margin on
		// every side.
		int dp10 = Utils.convertDIP2PX(getActivity(), 10);
		lv.setDividerHeight(dp10);
		lv.setAdapter(mAdapter);
		// The cast requires the layout to place the list inside a RelativeLayout; the margins are
		// set on the list's existing layout params.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) lv.getLayoutParams();
		p.setMargins(dp10, dp10, dp10, dp10);

		// The shared list layout has a search bar, which this screen hides.
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		toRequestData();
		return view;
	}

	@SuppressWarnings("deprecation")
	private void toRequestData() {
		mAdapter.clear();
        // The counts, the titles and the icons share one index: 0 department, 1 personal, 2 local.
        // With three counts and three icons, the string array may have at most three entries.
        int[] largrs = new int[]{ContactModel.countDepartContact(),ContactModel.countSelfContact(),ContactModel.countLocalContact(getActivity())};
		String[] array = getResources().getStringArray(R.array.oa_contacts);
        int[] icons = new int[]{R.drawable.oa_icon_contact_depart,R.drawable.oa_icon_contact_self,R.drawable.oa_icon_contact_local};
		for (int i=0; i<array.length; i++) {
			ContactItem item = new ContactItem();
			item.setTitle(array[i]);
			item.setType(i);
            // A zero count leaves the subtitle unset. For example, counts {0,5,12} give no
            // subtitle to the first row, and tapping that row asks the list screen to fetch from
            // the server.
            if (largrs[i]!=0)
                item.setSubTitle(String.format(array[i] + getString(R.string.oa_format_msg), largrs[i]));
            item.setIcon(icons[i]);
            //判断个人通讯录是否隐藏
            if(Constant.getValue("CONTACT_SELF_HIDE", 0)==1&&"个人通讯录".equals(item.getTitle())){
                continue;
            }
			mAdapter.addItem(item);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactItem item = (ContactItem) parent.getItemAtPosition(position);
		Bundle extras = new Bundle();
		extras.putString("title", item.getTitle());
		extras.putInt("type", item.getType());
		// An empty subtitle becomes the "model" flag, which ContactListFragment reads as
		// loadImgFlag to start a server request.
		if (TextUtils.isEmpty(item.getSubTitle())) {
			extras.putBoolean("model", true);
		}
		FragmentUtil.navigateTo(getFragmentManager(), new ContactListFragment(), extras);
	}

}
