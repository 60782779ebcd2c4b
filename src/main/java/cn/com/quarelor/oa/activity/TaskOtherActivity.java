/*
 * Hosts a TaskFragment next to a slide-out DragLayout menu of task categories taken from ApiUtil's
 * sub-task columns. menus keeps the full item list, while the adapter is filled only while the
 * drawer is open and is emptied when it closes. Tapping a menu item hands it to the fragment
 * through MenuChangeListener and closes the drawer. Menu data is built before the fragment is
 * created so the first item can be passed as its "model" argument.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.TaskMenuAdapter;
import cn.com.quarelor.oa.fragment.TaskFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.listener.MenuChangeListener;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.DragLayout;

import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

public class TaskOtherActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private JazzyListView lv;
	private DragLayout dl;
	private TaskMenuAdapter menuAdapter;
	/**
	 * Every menu item; setMenuData replaces it and onOpen copies it into the adapter.
	 */
	private List<MenuItem> menus;
	/**
	 * The hosted TaskFragment, assigned in onCreate and called by the drawer callbacks and item
	 * clicks.
	 */
	private MenuChangeListener menuChangeListener;
	private String loadUrl;
	private int type;

	/**
	 * Until this is called loadUrl is null and the search action does nothing.
	 */
	public void setType(int type,String loadUrl) {
		this.type = type;
		this.loadUrl = loadUrl;
	}

	@Override
	public void initLayout() {

		setContentView(R.layout.oa_task_main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menus = new ArrayList<MenuItem>();
		initDragLayout();
		initView();
		initData();


		Bundle args = new Bundle();
		// An empty column list leaves menus empty, so no "model" argument is passed.
		if(!menus.isEmpty()){
			args.putSerializable("model", menus.get(0));
		}

		args.putSerializable("tabIndex",getIntent().getIntExtra("tabIndex",0));



		final TaskFragment fragment = new TaskFragment();
		menuChangeListener = fragment;
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, fragment).commit();

	}

	private void initDragLayout() {

		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				// Filling the adapter only on open keeps the list empty while the drawer is shut.
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
				menuChangeListener.menuOpen();
			}

			@Override
			public void onDrag(float percent) {

			}

			@Override
			public void onClose() {
				menuAdapter.clear();
				menuAdapter.notifyDataSetChanged();
				menuChangeListener.menuClose();

			}
		});

	}

	private void initView() {
		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				TaskOtherActivity.this.finish();
				overridePendingTransition(
						R.anim.oa_push_right_in,
						R.anim.oa_push_right_out);
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});

		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_search;
			}

			@Override
			public void performAction(View view) {

                // Without a load URL there is nothing to search, so the tap is ignored.
                if (TextUtils.isEmpty(loadUrl)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("loadUrl", loadUrl);
                FragmentUtil.navigateToInNewActivity(TaskOtherActivity.this,
                        TaskSearchFragment.class, bundle);

			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});

		lv = (JazzyListView) findViewById(android.R.id.list);
		lv.setTransitionEffect(15);
		lv.setSimulateGridWithList(true);
		lv.setOnItemClickListener(this);
	}

	private void initData() {

		menuAdapter = new TaskMenuAdapter(this);
		lv.setAdapter(menuAdapter);

		// An empty, non-null list takes the counting branch of setMenuData with every count left
		// at zero.
		if (!ApiUtil.getInstance().getSubTaskColumn().isEmpty()) {
			setMenuData(new ArrayList<String[]>());
		}

	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The fragment receives the item first, then the drawer closes and onClose empties the
		// adapter.
		MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
		menuChangeListener.menuChangeListener(menuItem);
		dl.close();
	}

	@Override
	public void openMenu() {
		super.openMenu();
		dl.open();
	}



	/**
	 * Rebuilds menus from the sub-task columns. Each item takes the icon at its index and a count
	 * that is zero for null input, otherwise the sum of every [key, count] pair whose key is a
	 * substring of the item's link URL, for example a URL containing "ab" with pairs ("a","1") and
	 * ("b","4") gives 5. The adapter is refreshed only while the drawer is open.
	 */
	public void setMenuData(List<String[]> lists) {
		if(lists == null){
			List<MenuItem> itemList = ApiUtil.getInstance().getSubTaskColumn();

			// Icon order repeats after seven entries; with twelve slots, a thirteenth column would
			// index past the array.
			int[] img = new int[] {R.drawable.oa_task_1,
					R.drawable.oa_task_2,
					R.drawable.oa_task_3,
					R.drawable.oa_task_4,
					R.drawable.oa_task_5,
					R.drawable.oa_task_6,
					R.drawable.oa_task_7,
					R.drawable.oa_task_1,
					R.drawable.oa_task_2,
					R.drawable.oa_task_3,
					R.drawable.oa_task_4,
					R.drawable.oa_task_5


			};
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).setDrawable(img[i]);
				itemList.get(i).setNum(0);
			}
			menus.clear();
			menus.addAll(itemList);
			if(dl.getStatus() == DragLayout.Status.Open){
				menuAdapter.clear();
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
			}
		}else{
			List<MenuItem> itemList = ApiUtil.getInstance().getSubTaskColumn();

			int[] img = new int[] {R.drawable.oa_task_1,
					R.drawable.oa_task_2,
					R.drawable.oa_task_3,
					R.drawable.oa_task_4,
					R.drawable.oa_task_5,
					R.drawable.oa_task_6,
					R.drawable.oa_task_7,
					R.drawable.oa_task_1,
					R.drawable.oa_task_2,
					R.drawable.oa_task_3,
					R.drawable.oa_task_4,
					R.drawable.oa_task_5


			};


			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).setDrawable(img[i]);
				itemList.get(i).setNum(0);
				for (int j = 0; j < lists.size(); j++) {
					// Substring match: a short key such as "a" can match many URLs.
					if(itemList.get(i).getLinkUrl().contains(lists.get(j)[0])){
						// Counts arrive as text and must parse as integers.
						itemList.get(i).setNum(itemList.get(i).getNum()+Integer.parseInt(lists.get(j)[1]));
					}

				}


			}
			menus.clear();
			menus.addAll(itemList);
			// When the drawer is closed, onOpen will load the updated menus later.
			if(dl.getStatus() == DragLayout.Status.Open){
				menuAdapter.clear();
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
			}

		}

	}


}
