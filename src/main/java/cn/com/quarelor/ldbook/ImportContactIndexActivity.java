/*
 * Lists the stored contact-directory versions for the signed-in account and opens the department
 * browser when one is tapped. setIndexGridViewAdapter queries ContactVersionModel rows through
 * ActiveAndroid, filtered by the account's cid and vid and grouped by vid, and binds them to the
 * list. Every tap on a non-null row starts SecondDepartActivity with the same extras: the
 * superDepartVid passed to this screen, contact_type 1, and an EmpRow whose department id comes
 * from DepartPojo.getBaseDepartId4("1").
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.ContactIndexAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入到本地目录后的通讯录界面
 */
public class ImportContactIndexActivity extends BaseActivity implements
		ConfigureTitleBar {

	private ContactIndexAdapter contactIndexAdapter;
	private ListView contactListView;
	/**
	 * Raw list that the query in setIndexGridViewAdapter replaces; the click handler reads rows
	 * back from it by position.
	 */
	private List contactVersionList = new ArrayList();

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.to_back;
		return left;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.import_contact_tolocal);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contact_index);
		setIndexGridViewAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 设置通讯录索引适配器 **/
	private void setIndexGridViewAdapter() {
		contactListView = (ListView) findViewById(R.id.contact_index_listview);
		contactListView.setVisibility(View.VISIBLE);

		// With vid fixed by the filter, grouping by vid leaves at most one row.
		contactVersionList = new Select().from(ContactVersionModel.class)
				.where("vcid = ? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).groupBy("vid").execute();

		contactIndexAdapter = new ContactIndexAdapter(this,
				contactVersionList);
		contactListView.setAdapter(contactIndexAdapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// A null row at the tapped position does nothing; otherwise the row's own data is
				// not used for the navigation.
				if ((ContactVersionModel) contactVersionList.get(itemPosition) == null) {
					return;
				} else {
					Intent intent = new Intent(ImportContactIndexActivity.this,
							SecondDepartActivity.class);
					// The value is taken from the intent that started this activity, so it is null
					// here if the caller did not supply it.
					intent.putExtra("superDepartVid", getIntent().getStringExtra("superDepartVid"));
					intent.putExtra("contact_type", 1);
					EmpRow departPojo = new EmpRow(1);
					departPojo.setDepartId(DepartPojo.getBaseDepartId4("1"));
					intent.putExtra("obj", departPojo);
					startActivity(intent);
				}

			}

		});
	}

	@Override
	public BarItem getRight() {
		return null;
	}

}
