/*
 * Shows a searchable grid of people built from the JSON array of person ids in the "pids" extra,
 * resolving each id through the IMCache persons cache and dropping ids not found there. sourcePojo
 * holds the full member list, while the adapter holds only what the current search matches.
 * toSearch refills the adapter from sourcePojo whenever the search text changes or the search key
 * is pressed. Members are added through ForwardActivity (request 3036) and removed through the
 * adapter's delete callback, and both paths update sourcePojo too. Leaving the screen returns the
 * remaining ids as a JSON array string under "pids" with result code 1.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.UtilsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PersonActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {

	/**
	 * Shows the filtered subset of sourcePojo; its add and delete buttons are routed to
	 * remoteListener and delListener in onCreate.
	 */
	private ContactGridAdapter personAdapter;
	// 所有被搜索数据源
	private List<ContactGridItem> sourcePojo = new ArrayList<ContactGridItem>();

	// 搜索框
	private ImageView iv_clear; // 清除搜索框文本
	private EditText searchEditText;
	/**
	 * Raw JSON array text from the launching intent, parsed once in onCreate.
	 */
	private String pids;

	@Override
	public BarItem getLeft() {
		BarItem leftBarItem = new BarItem();
		leftBarItem.drawable = R.drawable.to_back;
		leftBarItem.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick();
			}
		};
		return leftBarItem;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.jsxxrylb);
	}

	// 添加成员监听
	private View.OnClickListener remoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reply to this request is handled in onActivityResult under the same code 3036.
			Intent intent = new Intent(PersonActivity.this,
					ForwardActivity.class);
			intent.putExtra("checked", true);
			intent.putExtra("ids", personAdapter.getIds());
			startActivityForResult(intent, 3036);
		}
	};
	// 删除成员
	private ContactGridAdapter.DelMemberListener delListener = new ContactGridAdapter.DelMemberListener() {
		@Override
		public void delMember(ContactGridItem pojo) {
			// Removed from both lists so the member does not come back when the search text is
			// cleared.
			personAdapter.remove(pojo);
			sourcePojo.remove(pojo);
			personAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * An item matches when its name contains the text (case-sensitive) or its stored spelling
	 * starts with the text ignoring case; items with an empty name are never shown during a
	 * search. Example: query "li" against name "Li Ming" fails the contains test and falls through
	 * to the spelling prefix test.
	 */
	private void toSearch() {
		if (TextUtils.isEmpty(searchEditText.getText())) {
			personAdapter.addSrouce(sourcePojo);
		} else {
			personAdapter.clear();
			// 查询的内容
			String queryField = searchEditText.getText().toString();
			for (ContactGridItem pojo : sourcePojo) {
				// 姓名查询
				if (!TextUtils.isEmpty(pojo.getName())) {
					if (pojo.getName().contains(queryField)) {
						personAdapter.addItem(pojo);
					} else {
						// 拼音查询
						if (!TextUtils.isEmpty(pojo.getFirstLatter())
								&& pojo.getFirstLatter().toLowerCase()
										.startsWith(queryField.toLowerCase())) {
							personAdapter.addItem(pojo);
						}
					}
				}
			}
		}
		personAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_layout);

		// 接收传入数据
		pids = getIntent().getStringExtra("pids");
		personAdapter = new ContactGridAdapter(this, R.drawable.people_icon);
		// 添加按钮监听
		personAdapter.setAddListener(remoteListener);
		// 删除按钮监听
		personAdapter.setDelListener(delListener);
		personAdapter.setNormalModel();

		try {
			// Any exception while parsing or looking up ids lands in the empty catch, so the
			// adapter is never attached to the GridView.
			JSONArray array = new JSONArray(pids);
			Map<String, PersonPojo> cache = IMCache.getInstance()
					.getPersonsCache();
			List<ContactGridItem> list = new ArrayList<ContactGridItem>();
			for (int i = 0; i < array.length(); i++) {
				if (cache.containsKey(array.getString(i))) {
					ContactGridItem pojo = new ContactGridItem();
					PersonPojo person = cache.get(array
							.getString(i));
					pojo.setId(person.getPid());
					pojo.setName(person.getName());
					pojo.setIcon(person.getIcon());
					// The full spelling of the name goes into the first-letter field, which
					// toSearch matches by prefix.
					pojo.setFirstLetter(UtilsHelper
							.getFullSpell(pojo.getName()));
					list.add(pojo);
				}
			}
			personAdapter.addAll(list);
			sourcePojo.clear();
			// Copied from the adapter after addAll so that both start with the same items.
			sourcePojo.addAll(personAdapter.getAll());
			GridView pictureView = (GridView) findViewById(R.id.menu_gridView);
			pictureView.setAdapter(personAdapter);
		} catch (Exception e) {
		}

		iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
		iv_clear.setOnClickListener(this);
		// Starts hidden; afterTextChanged shows it only while the search box has text.
		iv_clear.setVisibility(View.GONE);
		searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action is consumed; any other action returns false
						// and gets default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							toSearch();
							return true;
						}
						return false;
					}
				});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(searchEditText.getText())) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.GONE);
				}
				// Runs on every edit, including setText("") from the clear icon, which restores
				// the full list.
				toSearch();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning here avoids reading the extras of a cancelled pick.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 添加成员返回
		if (requestCode == 3036) {
			ArrayList<String> ids = data.getStringArrayListExtra("ids");
			Map<String, PersonPojo> cache = IMCache.getInstance()
					.getPersonsCache();
			List<ContactGridItem> list = new ArrayList<ContactGridItem>();
			for (String id : ids) {
				if (cache.containsKey(id)) {
					ContactGridItem item = new ContactGridItem();
					PersonPojo pojo = cache.get(id);
					item.setId(pojo.getPid());
					item.setName(pojo.getName());
					item.setIcon(pojo.getIcon());
					item.setFirstLetter(UtilsHelper
							.getFullSpell(item.getName()));
					list.add(item);
				}
			}
			// Added to the full list, so members hidden by a search stay; the search is then
			// applied again.
			personAdapter.addSrouce(sourcePojo);
			personAdapter.addItems(list);
			// At this point the adapter holds the full list plus the new items, so sourcePojo is
			// rebuilt from it before the search is applied again.
			sourcePojo.clear();
			sourcePojo.addAll(personAdapter.getAll());
			toSearch();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cit_search_delete) {
			searchEditText.setText("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the result from sourcePojo rather than the filtered adapter, so members hidden by a
	 * search are still returned. An item with an empty id is skipped but keeps its index j, so
	 * put(j, ...) leaves a JSON null at that position.
	 */
	private void onBackClick() {
		try {
			Intent i = new Intent();
			JSONArray array = new JSONArray();
			for (int j = 0; j < sourcePojo.size(); j++) {
				ContactGridItem pojo = sourcePojo.get(
						j);
				if (!TextUtils.isEmpty(pojo.getId()))
					array.put(j, pojo.getId());
			}
			i.putExtra("pids", array.toString());
			setResult(1, i);
		} catch (Exception e) {
		}
		// Placed after the try block, so the screen closes even if building the result throws.
		finish();
	}
}
