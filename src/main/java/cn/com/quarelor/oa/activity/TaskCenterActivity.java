/*
 * Hosts a task-list fragment beside a slide-out DragLayout menu of task categories built from
 * ApiUtil's sub-task columns. The menus list holds every item, but the adapter holds items only
 * while the drawer is open: onOpen fills it and onClose empties it. Menu taps go to the hosted
 * fragment through MenuChangeListener and then close the drawer. onCreate builds the drawer, views
 * and menu data before choosing the fragment, because the first menu item becomes the fragment's
 * initial "model" argument. The search action opens TaskSearchFragment in a new activity with the
 * type and URL given to setType.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.DragLayout;

import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private JazzyListView lv;
	private DragLayout dl;
	private TaskMenuAdapter menuAdapter;
	/**
	 * Full menu contents; setMenuData replaces it and onOpen copies it into the adapter.
	 */
	private List<MenuItem> menus;
	/**
	 * Set in onCreate to the hosted fragment; the drawer callbacks and item clicks call it, so it
	 * must be assigned before they fire.
	 */
	private MenuChangeListener menuChangeListener;
	private String loadUrl;
	private int type;

	/**
	 * Until this is called loadUrl stays null and the search action returns without doing
	 * anything.
	 */
	public void setType(int type,String loadUrl) {
		this.type = type;
		this.loadUrl = loadUrl;
	}

	public void setView(View view) {
		dl.setView(view);
	}

	@Override
	public void initLayout() {

		setContentView(R.layout.oa_task_main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before initData because setMenuData fills it and onOpen reads it.
		menus = new ArrayList<MenuItem>();
		initDragLayout();
		initView();
		initData();


		Bundle args = new Bundle();
		// With no sub-task columns, menus stays empty and the fragment receives no "model"
		// argument.
		if(!menus.isEmpty()){
			args.putSerializable("model", menus.get(0));
		}

		args.putSerializable("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		args.putBoolean("isCB",getIntent().getBooleanExtra("isCB",false));

		// When the app identity string contains this text, a fragment is created from a class
		// name; otherwise the standard TaskFragment is used.
		if(Constant.APP().contains("连云港")){
			// App-specific task center fragment, loaded by reflection
			Fragment fragment;
			try {
				// The named class must be a support Fragment implementing MenuChangeListener; if
				// loading or creating it fails, the exception is printed, no fragment is placed
				// and menuChangeListener stays null.
				fragment = (Fragment) Class.forName("cn.com.quarelor.fragment.TaskCenterFragment").newInstance();
				menuChangeListener = (MenuChangeListener) fragment;
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame, fragment).commit();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}else {
			final TaskFragment fragment = new TaskFragment();
			menuChangeListener = fragment;
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, fragment).commit();
		}
	}

	private void initDragLayout() {

		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				// The adapter is filled only on open, so a closed drawer never holds list items.
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
				menuChangeListener.menuOpen();
			}

			@Override
			public void onDrag(float percent) {

			}

			@Override
			public void onClose() {
				// Emptying the adapter on close keeps it in step with the drawer state that
				// setMenuData checks.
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
				TaskCenterActivity.this.finish();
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
                if (TextUtils.isEmpty(loadUrl)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("loadUrl", loadUrl);
                FragmentUtil.navigateToInNewActivity(TaskCenterActivity.this,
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

		// An empty count list, not null, takes setMenuData's counting branch, which leaves every
		// count at zero.
		if (!ApiUtil.getInstance().getSubTaskColumn().isEmpty()) {
			setMenuData(new ArrayList<String[]>());
		}

	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item goes to the hosted fragment before the drawer closes.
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
	 * Rebuilds menus from ApiUtil's sub-task columns, giving each item an icon by position and a
	 * count. With null, every count is zero; otherwise each [key, count] pair whose key occurs in
	 * the item's link URL adds its count, so lists [["a","2"],["ab","3"]] against a URL containing
	 * "ab" yields 5. The adapter is refreshed only while the drawer is open.
	 */
	public void setMenuData(List<String[]> lists) {
		if(lists == null){
			List<MenuItem> itemList = ApiUtil.getInstance().getSubTaskColumn();

			// Twelve icons, repeating after the seventh, indexed by item position, so no more than
			// twelve columns can be given icons.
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
			// While closed, the adapter stays empty and onOpen loads the new menus later.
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
					// This is a substring match, so one entry can add to several items and one
					// item can collect several entries.
					if(itemList.get(i).getLinkUrl().contains(lists.get(j)[0])){
						// The count text must be a decimal integer, otherwise Integer.parseInt
						// throws NumberFormatException.
						itemList.get(i).setNum(itemList.get(i).getNum()+Integer.parseInt(lists.get(j)[1]));
					}

				}


			}
			menus.clear();
			menus.addAll(itemList);
			if(dl.getStatus() == DragLayout.Status.Open){
				menuAdapter.clear();
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
			}

		}

	}


}
