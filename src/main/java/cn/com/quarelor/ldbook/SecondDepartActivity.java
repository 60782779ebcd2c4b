/*
 * Shows the employees and sub-departments of one department, passed in as the "obj" extra, and
 * either opens a person's details or, when started with contact_type 1, lets the user check people
 * and import them to local contacts. onCreate wires the views and starts loadEmps on the executor.
 * loadEmps fills the shared result field and posts the adapter, side bar and right-button updates
 * to the UI thread, where showData or tabChange choose how the list is indexed. Typing in the
 * search box swaps in a fresh adapter of query results, and clearing the box rebuilds one from
 * sourcePojo. The import runs on the executor and reports back through handler messages that
 * handleMessage turns into a progress dialog and toasts.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own title-bar provider, list item listener, button listener and Handler callback, so
 * dispatch for all of these lives in this class.
 */
public class SecondDepartActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener,
        Handler.Callback {

    private ListSideBar listSideBar;

    private ListView lv;

    /**
     * Adapter for the main list. Search results and the restore after clearing the search each
     * replace it with a new instance, so code must read this field each time rather than hold an
     * earlier reference.
     */
    private EmpsAdapter adapter;

    /**
     * Leaders of the department, shown on the third tab; only created for version type 5 outside
     * selection mode, so it stays null otherwise.
     */
    private EmpsAdapter leadAdapter;

    /**
     * Full row list from the last load; clearing the search rebuilds the list from it, and
     * getCheckedContacts reads its check flags when no query is active.
     */
    private List<EmpRow> sourcePojo = new ArrayList<EmpRow>();

    private EditText searchEdit;

    private TextView fax;

    private TextView phone;

    private LinearLayout tztx_layout;

    private TextView fastPosition;

    /**
     * Department row received as the "obj" extra; its name titles the bar and its department id
     * scopes the loads, leader lookup and searches.
     */
    private EmpRow emprow;

    /**
     * True in selection mode (contact_type 1), where rows carry check boxes and the import bar is
     * shown.
     */
    private boolean isChecked;

    /**
     * Counter text: the selected string, a %s slot, then the glxr string. It is built once at
     * class initialization from the application context, and String.format fills the %s with the
     * integer count.
     */
    private static final String CHOOSE_FORMAT_CONTACTS = MyApp
            .getContext().getResources()
            .getString(R.string.selected)
            + "%s"
            + MyApp
            .getContext()
            .getResources()
            .getString(
                    R.string.glxr);

    private TextView textInfoView;

    private ImageView iv_clear;

    private Button rightBtn;

    private Handler handler;

    /**
     * Blocking rotating dialog shown while the first load runs; the UI runnable posted by loadEmps
     * dismisses it.
     */
    private Dialog dialog;

    /**
     * Maps a row's uname to the key used for OnlineCache lookups; fetched once in onCreate.
     */
    private Map<String, String> uNameMap;

    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the list on each im_online_msg broadcast so online state shown by the
            // adapter is refreshed; registered in onCreate and unregistered in onDestroy.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard opened for the search box, then finishes the screen.
                InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                finish();
            }
        };

        return item;
    }

    @Override
    public String getBarTitle() {
        String name = emprow.getName();
        // Falls back to a fixed contacts label when the department row has no name.
        return TextUtils.isEmpty(name) ? "联系人" : name;
    }

    /**
     * Turns checked rows into ContactModel objects for import, in list order. With a non-blank
     * query it walks the current adapter, which holds the search results once they have arrived;
     * otherwise it walks sourcePojo.
     */
    public List<ContactModel> getCheckedContacts() {

        List<ContactModel> models = new ArrayList<ContactModel>();
        // trim makes a query of only spaces count as empty here, although the search watcher still
        // starts a lookup for such text.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            for (int i = 0; i < adapter.getCount(); i++) {
                EmpRow row = adapter.getItem(i);
                if (row.isCheckd()) {

                    ContactModel model = new ContactModel();
                    model.setPname(row.getName());
                    model.setPpost(row.getSubtitle());
                    model.setEmployeehomephone(row.getHomephone());
                    model.setUname(row.getUname());
                    model.setPofficenumber(row.getOfficephone());
                    model.setPphonenumber_1(row.getMobile1());
                    model.setPphonenumber_2(row.getMobileshort1());
                    model.setLiantong(row.getMobile2());
                    model.setLiantongshort(row.getMobileshort2());
                    // The icon comes from IMCache by uname, not from the row.
                    model.setIcon(IMCache.getInstance().getIcon(row.getUname()));
                    model.setIfbz(row.getIfbz());
                    models.add(model);

                }
            }
        } else {
            for (EmpRow rows : sourcePojo) {
                if (rows.isCheckd()) {
                    ContactModel model = new ContactModel();
                    model.setPname(rows.getName());
                    model.setPpost(rows.getSubtitle());
                    model.setEmployeehomephone(rows.getHomephone());
                    model.setUname(rows.getUname());
                    model.setPofficenumber(rows.getOfficephone());
                    model.setPphonenumber_1(rows.getMobile1());
                    model.setPphonenumber_2(rows.getMobileshort1());
                    model.setLiantong(rows.getMobile2());
                    model.setLiantongshort(rows.getMobileshort2());
                    model.setIcon(IMCache.getInstance().getIcon(rows.getUname()));
                    model.setIfbz(rows.getIfbz());
                    models.add(model);
                }
            }
        }

        return models;
    }

    @Override
    public BarItem getRight() {

        // Version type 5 gets no right button in either mode.
        if (MyApp.getInstance().getVersionType() == 5) {
            return null;
        }
        if (isChecked) {

            BarItem item = new BarItem();
            item.title = getString(R.string.sel_all);
            item.listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The button's own text is the toggle state: while it reads sel_all a click
                    // checks every row and relabels to sel_noall, otherwise it unchecks all and
                    // relabels back. onItemClick keeps this text in step with single checks.
                    if (getString(R.string.sel_all).equals(rightBtn.getText().toString())) {
                        rightBtn.setText(getString(R.string.sel_noall));
                        adapter.allCheck();
                    } else {
                        rightBtn.setText(getString(R.string.sel_all));
                        adapter.allUnCheck();

                    }
                    // Recounts through getCheckedContacts, so the number follows whichever source
                    // that method picks for the current search text.
                    textInfoView.setText(String.format(
                            CHOOSE_FORMAT_CONTACTS,
                            getCheckedContacts().size()));
                }
            };
            return item;
        } else {

            BarItem item = new BarItem();
            // Sort key 1 labels the button with the department string, any other key with the
            // pinyin string.
            if ("1".equals(MyApp.getInstance().getSortKey())) {
                item.title = getString(R.string.department);
            } else {
                item.title = getString(R.string.pinyin);
            }
            item.listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // loadEmps leaves the label empty when the result type is 1, and this guard
                    // turns clicks on such a button into a no-op.
                    if (TextUtils.isEmpty(rightBtn.getText())) {
                        return;
                    }

                    // Flips the shared sort key between 1 and 0, relabels, and reapplies the index
                    // settings through showData; the rows are not reloaded.
                    if ("1".equals(MyApp.getInstance().getSortKey())) {
                        MyApp.getInstance().setSortKey("0");
                        rightBtn.setText(getString(R.string.pinyin));
                    } else {
                        MyApp.getInstance().setSortKey("1");
                        rightBtn
                                .setText(getString(R.string.department));
                    }
                    showData();
                }
            };
            return item;
        }
    }

    /**
     * Drives the letter side bar: while a finger moves over it the touched letter is shown large
     * and the list jumps to that section; on release the overlay is cleared and hidden.
     */
    private class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            // scrollToString gives a negative value when no row matches the letter, and the list
            // then stays where it is.
            int position = adapter.scrollToString(s);
            if (position >= 0) {
                lv.setSelectionFromTop(position, 0);
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

    private void importContact(final List<ContactModel> persons) {
        // Asks for confirmation first; cancel closes the dialog and imports nothing.
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.import_contacts)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // batchToLocal runs off the UI thread; the handler, created on the
                                // main thread in onCreate, carries its progress back.
                                MyApp.getInstance().getExcutorService()
                                        .execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Message 0 is queued before 1 or 3 on the same
                                                // handler, so the progress dialog already exists
                                                // when either of those dismisses it.
                                                handler.sendEmptyMessage(0);
                                                if (ContactModel
                                                        .batchToLocal(persons,
                                                                SecondDepartActivity.this)) {
                                                    handler.sendEmptyMessage(1);
                                                } else {
                                                    handler.sendEmptyMessage(3);
                                                }

                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (OnlineCast != null)
            unregisterReceiver(OnlineCast);
    }

    /**
     * Starts at -1 so the first tabChange call, tabChange(0) from loadEmps, is never skipped as a
     * repeat.
     */
    private int index = -1;

    /**
     * Three tab buttons, only set up for version type 5 outside selection mode; tabChange must not
     * run in any other setup.
     */
    private Button[] tabs;

    /**
     * Ignores a click on the tab already shown. Otherwise marks tab i selected with white text,
     * greys the rest, and switches the list through showData(i).
     */
    private void tabChange(int i) {
        if (index == i) {
            return;
        }
        for (int b = 0; b < tabs.length; b++) {
            if (i == b) {
                index = i;
                tabs[b].setSelected(true);
                tabs[b].setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                showData(i);
            } else {
                tabs[b].setSelected(false);
                tabs[b].setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
            }
        }
    }

    /**
     * Root layout whose background changeBgColor swaps.
     */
    private LinearLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme only takes effect before setContentView inflates the layout. With THEME set to
        // 1, a stored bg_mode of 0 picks the Lign theme and any other value the dark one.
        if (Constant.getValue("THEME", 0) == 1) {
            int bg_mode = getSharedPreferences("oa_preference", MODE_PRIVATE).
                    getInt("bg_mode", 0);
            if (bg_mode == 0)
                setTheme(R.style.oa_AppLignBaseTheme);
            else
                setTheme(R.style.oa_AppDarkBaseTheme);
        }

        setContentView(R.layout.activity_second_contact);
        rootView = (LinearLayout) findViewById(com.zhihu.matisse.R.id.root);
        View search = findViewById(R.id.search_layout);
        // #00000000 has zero alpha, so the search bar lets the background behind it show through.
        search.setBackgroundColor(Color.parseColor("#00000000"));

        rightBtn = (Button) findViewById(R.id.btn_right);
        // 注册通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_online_msg");
        registerReceiver(OnlineCast, filter);

        uNameMap = IMCache.getInstance().getUNameMap();

        // Created on the main thread with this activity as its callback, so messages from the
        // import worker are handled in handleMessage on the UI thread.
        handler = new Handler(this);
        if (getIntent().getIntExtra("contact_type", 0) == 1) {
            isChecked = true; // 是否包含checkbox
            // Shows the bottom frame with the selected-count text, starting at 0, and the import
            // button btn_1.
            findViewById(R.id.frame).setVisibility(View.VISIBLE);
            textInfoView = (TextView) findViewById(R.id.text_info);
            textInfoView
                    .setText(String.format(CHOOSE_FORMAT_CONTACTS, 0));
            findViewById(R.id.btn_1).setOnClickListener(this);
        } else {
            isChecked = false;
        }
        searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        // Group 1 at first; loadEmps and showData switch it to 2 when an alphabetical index
        // applies.
        listSideBar.setGroup(1);
        fastPosition = (TextView) findViewById(R.id.fast_position);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        lv = (ListView) findViewById(android.R.id.list);
        emprow = (EmpRow) getIntent().getSerializableExtra("obj");
        if(isChecked)
        {
        	// In selection mode the department id is cleared: the first load lists all employees,
        	// and the search receives null as its department id.
        	emprow.setDepartId(null);
        }
        adapter = new EmpsAdapter(this, true, isChecked, false);

        lv.setAdapter(adapter);

        // The tab strip with a separate leader list exists only for version type 5 outside
        // selection mode.
        if (MyApp.getInstance().getVersionType() == 5
                && !isChecked) {

            findViewById(R.id.main).setVisibility(View.VISIBLE);

            tabs = new Button[] {(Button) findViewById(R.id.button1),
                    (Button) findViewById(R.id.button2),
                    (Button) findViewById(R.id.button3)};
            for (Button button : tabs) {
                button.setOnClickListener(this);
            }

            /** 领导数据 **/
            leadAdapter = new EmpsAdapter(this, false, false, false);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {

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
                // Checks the untrimmed text, so spaces alone start a search.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    loadEmps(searchEdit.getText().toString());
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    // Restores the full list in a fresh adapter built from sourcePojo. If the
                    // first load has not finished, sourcePojo is still the empty initial list, and
                    // loadEmps fills this adapter once it posts.
                    adapter = new EmpsAdapter(SecondDepartActivity.this,
                            false, isChecked, false);
                    adapter.addAll(sourcePojo);
                    lv.setAdapter(adapter);
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });

        tztx_layout = (LinearLayout) findViewById(R.id.tztx_layout);
        fax = (TextView) findViewById(R.id.fax);
        phone = (TextView) findViewById(R.id.phone);
        // 传真、电话是否可见
        if (Constant.getValue("FAX", 0) == 1) {
            try {
                // The block appears when either the fax or the phone field is non-empty; the other
                // line may then show an empty value.
                if (!TextUtils.isEmpty(emprow.getFaxDepart())
                        || !TextUtils.isEmpty(emprow.getPhoneDepart())) {
                    tztx_layout.setVisibility(View.VISIBLE);
                    fax.setText("传真：" + emprow.getFaxDepart());
                    phone.setText("电话：" + emprow.getPhoneDepart());
                }

            } catch (Exception e) {
                // Any exception while reading the department fields hides the block rather than
                // failing the screen.
                tztx_layout.setVisibility(View.GONE);
            }
        }
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }
        lv.setOnItemClickListener(this);
        // Stays up until the posted UI runnable in loadEmps dismisses it.
        dialog = new TwDialogBuilder(this).setTitle(
                R.string.attention).setMessage("正在查询中，请稍后").setRotate()
                .create();
        dialog.show();
        // The first load runs on the executor. loadEmps builds the rows there, then posts the
        // adapter and view changes to the UI thread.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                loadEmps();
            }

        });

    }

    /**
     * Written on the executor by loadEmps and read on the UI thread by its posted runnable and by
     * showData; showData reads its type, so it is only usable after the first load has posted.
     */
    EmpResult result = null;

    /**
     * 加载数据
     */
    private void loadEmps() {
        // Selection mode loads every employee; otherwise the rows under this department's id.
        if (isChecked) {
            result = DepartPojo.findAllEmployee();
        } else {
            result = DepartPojo.findEmployeeSecond(
                    emprow.getDepartId());
        }
        final List<EmpRow> shown;

        // When the show-order setting is on, the rows go through two bubble-style passes keyed on
        // whether OnlineCache has an entry for each row's mapped uname, and the result is then
        // copied in reverse.
        if (MyApp.getInstance().getShowOrder()) {
            // 按在线状态对人员排序
            List<EmpRow> rs = result.getRows();
            // First pass: for each i, walks j down from the second-to-last row and swaps rows j
            // and j+1 whenever neither row i nor row j has an OnlineCache entry; it stops after an
            // outer step with no swap.
            for (int i = 0; i < rs.size(); i++) {
                boolean isSwipe = false;
                for (int j = rs.size() - 2; j >= i; j--) {
                    String uname = uNameMap.get(rs.get(j).getUname());
                    Method.TerminalType type = OnlineCache.getInstance()
                            .getCache(uname);
                    String uname1 = uNameMap.get(rs.get(i).getUname());
                    Method.TerminalType type1 = OnlineCache.getInstance().getCache(
                            uname1);

                    if (type == null && type1 == null) {
                        isSwipe = true;
                        EmpRow ep = rs.get(j + 1);
                        rs.set(j + 1, rs.get(j));
                        rs.set(j, ep);
                    }
                }

                if (!isSwipe) {
                    break;
                }
            }
            // Second pass: reads rows from rs but writes swaps into pojos, swapping positions j
            // and j+1 whenever row j has an OnlineCache entry; it also stops after an outer step
            // with no swap.
            List<EmpRow> pojos = result.getRows();
            for (int i = 0; i < rs.size(); i++) {
                boolean isSwipe = false;
                for (int j = rs.size() - 2; j >= i; j--) {
                    String uname = uNameMap.get(rs.get(j).getUname());
                    Method.TerminalType type = OnlineCache.getInstance()
                            .getCache(uname);
                    if (type != null) {
                        isSwipe = true;
                        EmpRow ep = rs.get(j + 1);
                        pojos.set(j + 1, rs.get(j));
                        pojos.set(j, ep);
                    }
                }

                if (!isSwipe) {
                    break;
                }
            }

            List<EmpRow> emps = new ArrayList<EmpRow>();
            // Copies back to front, so rows A, B, C become the shown list C, B, A.
            for (int i = pojos.size() - 1; i > -1; i--) {
                emps.add(pojos.get(i));
            }
            shown = emps;
        } else {
            shown = result.getRows();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                dialog.dismiss();

                // sourcePojo takes result.getRows(), not the reversed copy, so a later restore
                // from a cleared search box uses that list.
                sourcePojo = result.getRows();
                // While search text is present the current adapter holds search results, so the
                // rows wait in sourcePojo until the box is cleared.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    adapter.addAll(shown);
                    // calc runs once, after all rows are in the adapter.
                    adapter.calc();
                }

                // Selection mode always shows alpha headers and the side bar in group 2, whatever
                // the sort key.
                if (isChecked) {
                    adapter.showAlpha(true);
                    listSideBar.setGroup(2);
                    listSideBar.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged1();
                } else {
                    // The label stays empty when the result type is 1, which disables the sort
                    // toggle.
                    String txt = "";
                    if ("1".equals(MyApp.getInstance().getSortKey())) {
                        if (result != null
                                && result.getType() != 1)
                            txt = getString(R.string.department);

                    } else {
                        if (result != null
                                && result.getType() != 1)
                            txt = getString(R.string.pinyin);

                    }
                    rightBtn.setText(txt);
                    if (5 == MyApp.getInstance()
                            .getVersionType()) {

                        // Type 1 hides the tab strip; the leader list is still loaded and tab 0
                        // selected.
                        if (result.getType() == 1) {
                            findViewById(R.id.main).setVisibility(View.GONE);
                        }

                        leadAdapter.addAll(DepartPojo.findAllLeader(emprow
                                .getDepartId()));
                        tabChange(0);
                    } else {
                        showData();
                    }
                }
            }
        });
    }

    private void showData() {
        // Type 0 shows the side bar in group 2 with alpha headers, type 1 hides it, resets group 1
        // and drops headers, and any other type shows both without touching the group.
        if (result.getType() == 0) {
            listSideBar.setGroup(2);
            listSideBar.setVisibility(View.VISIBLE);
            adapter.showAlpha(true);
        } else if (result.getType() == 1) {
            listSideBar.setGroup(1);
            listSideBar.setVisibility(View.GONE);
            adapter.showAlpha(false);
        } else {
            adapter.showAlpha(true);
            listSideBar.setVisibility(View.VISIBLE);
        }
        // The sort key overrides the type settings: any key other than 1 hides the side bar, the
        // letter overlay and alpha headers. For example type 0 with key 0 ends with the side bar
        // hidden though its group stays 2.
        if ("1".equals(MyApp.getInstance().getSortKey())) {
            fastPosition.setVisibility(View.VISIBLE);
        } else {
            adapter.showAlpha(false);
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void showData(int index) {
        // Tab 0 is the plain employee list, tab 2 the leader list, and tab 1 or any other index
        // the employee list with alpha headers and the side bar.
        switch (index) {

            case 0:
                adapter.showAlpha(false);
                listSideBar.setVisibility(View.GONE);
                fastPosition.setVisibility(View.GONE);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                listSideBar.setVisibility(View.GONE);
                fastPosition.setVisibility(View.GONE);
                lv.setAdapter(leadAdapter);
                leadAdapter.notifyDataSetChanged();
                break;
            case 1:
            default:
                fastPosition.setVisibility(View.VISIBLE);
                listSideBar.setVisibility(View.VISIBLE);
                adapter.showAlpha(true);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadEmps(final String queryStr) {

        // Each text change starts its own task, and a finished task replaces the list adapter
        // with its results only if the search box still holds its query.
        new ExpandAsyncTask<Object, Void, List<EmpRow>>() {

            @Override
            protected List<EmpRow> doInBackground(Object... params) {

                // Queries by this department's id, which is null in selection mode, together with
                // the query text.
                return DepartPojo.findEmployeeAndDep(
                        emprow.getDepartId(), queryStr);
            }

            @Override
            protected void onPostExecute(List<EmpRow> rows) {
                if (!queryStr.equals(searchEdit.getText().toString())) {
                    return;
                }
                adapter = new EmpsAdapter(SecondDepartActivity.this,
                        false, isChecked, true);
                adapter.addAll(rows);
                lv.setAdapter(adapter);
            }

        }.executeExpand();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {

        // Row type 0 is a person and type 1 a sub-department; other types do nothing.
        EmpRow row = (EmpRow) adapterView.getItemAtPosition(i);
        // 人员
        if (row.getType() == 0) {

            if (isChecked) {

                // Outside the tzhlq customization, a row for which getLevel returns anything but 0
                // cannot be checked, and the click only shows a toast.
                if (!"tzhlq".equals(MyApp.getInstance().getCustomizedID())) {

                    if (getLevel(row.getUuId()) != 0) {
                        ToastUtil.showMessage(this, "您没有权限操作！");
                        return;
                    }
                }

                // Inverts the row's check flag in place, then redraws, fixes the right button
                // label and recounts.
                if (row.isCheckd()) {
                    row.setCheckd(false);
                } else {
                    row.setCheckd(true);
                }
                adapter.notifyDataSetChanged();
                // The adapter's getCheckedContacts returns a count here; at zero the button goes
                // back to sel_all so its next press checks all.
                if (adapter.getCheckedContacts() == 0) {
                    rightBtn.setText(getString(R.string.sel_all));
                } else
                    rightBtn.setText(getString(R.string.sel_noall));
                textInfoView.setText(String.format(
                        CHOOSE_FORMAT_CONTACTS, getCheckedContacts().size()));
                return;
            }

            ContactModel model = new ContactModel();
            model.setPname(row.getName());
            model.setPpost(row.getSubtitle());
            // For ggtx the post keeps only the text before the first slash, so a subtitle "A/B"
            // becomes "A".
            if ("ggtx".equals(MyApp.getInstance().getCustomizedID()) &&
                    !TextUtils.isEmpty(row.getSubtitle()) && row.getSubtitle().contains("/")) {
                model.setPpost(row.getSubtitle().split("/")[0]);
            }
            model.setEmployeehomephone(row.getHomephone());
            model.setUname(row.getUname());
            model.setPofficenumber(row.getOfficephone());
            model.setPphonenumber_1(row.getMobile1());
            model.setPphonenumber_2(row.getMobileshort1());
            model.setLiantong(row.getMobile2());
            model.setLiantongshort(row.getMobileshort2());
            model.setEmployeetelecomphone(row.getMobile3());
            model.setEmployeetelecomphoneshort(row.getMobileshort3());
            // For tzhlq the group name is the row's group id, then "->", then this department's
            // name; otherwise just the department name.
            if ("tzhlq".equals(MyApp.getInstance().getCustomizedID())) {
                model.setPgroupname(row.getGroupId() + "->" + emprow.getName());
            } else {
                model.setPgroupname(emprow.getName());
            }
            model.setPsecgroupname(row.getDepartId());
            model.setEmail(row.getMail());
            model.setLevel(row.getLevel());
            model.setOtherdepartId(row.getOtherDeptIds());
            model.setIfbz(row.getIfbz());

            Intent intent = new Intent(SecondDepartActivity.this,
                    ContactDetailActivity.class);
            intent.putExtra("obj", model);
            intent.putExtra("showChatBotton", true);
            startActivity(intent);
        } else if (row.getType() == 1) {
            Intent intent1 = new Intent(this, SecondDepartActivity.class);
            // Selection mode carries over to the child screen, which then also clears the child
            // row's department id.
            if (isChecked) {
                intent1.putExtra("contact_type", 1);
            }
            intent1.putExtra("obj", row);
            startActivity(intent1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                List<ContactModel> models = getCheckedContacts();
                if (models != null && models.size() > 0) {
                    importContact(models);
                } else {
                    // Message 2 shows the toast asking the user to select someone.
                    handler.sendEmptyMessage(2);
                }
                break;

            case R.id.cit_search_delete: // 清除搜索框内容
                // Setting empty text fires the search watcher, which restores the full list and
                // hides this icon.
                searchEdit.setText("");
                // getCurrentFocus returns null when no view has focus; the exception is swallowed
                // so clearing still completes.
                try {
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            SecondDepartActivity.this.getCurrentFocus()
                                    .getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                break;

            // Tab buttons map to tabs 0, 1 and 2 in order.
            case R.id.button1:
                tabChange(0);
                break;

            case R.id.button2:
                tabChange(1);
                break;

            case R.id.button3:
                tabChange(2);
                break;

        }

    }

    @Override
    public boolean handleMessage(Message msg) {

        // 0 opens the importing progress dialog, 1 and 3 close it and report success or failure,
        // and 2 asks the user to select someone first.
        switch (msg.what) {
            case 0:
                progressDialog = ProgressDialog.show(SecondDepartActivity.this, "",
                        getString(R.string.importing), true);
                break;
            case 1:
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(SecondDepartActivity.this,
                        getString(R.string.importsuccess), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                Toast.makeText(SecondDepartActivity.this,
                        getString(R.string.sel_person), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3:
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(SecondDepartActivity.this,
                        getString(R.string.importfail), Toast.LENGTH_SHORT)
                        .show();
                break;
        }

        // Returning true marks every message as handled, including unknown what values.
        return true;
    }

    /**
     * 判断当前账号能否操作该人员：0 可以，1 不可以
     */
    public int getLevel(String uuId) {

        // Returns 0, meaning allowed, at once for an empty uuid and for the tzhlq and zwtx
        // customizations.
        if (TextUtils.isEmpty(uuId))
            return 0;

        if ("tzhlq".equals(MyApp.getInstance().getCustomizedID()) ||
                "zwtx".equals(MyApp.getInstance().getCustomizedID())) {
            return 0;
        }

        // Looks the employee up in the local ActiveAndroid table by uuid and the current account's
        // cid and vid; with no match the person is allowed.
        EmployeePojo pojo = new Select().from(EmployeePojo.class).where("uuid = ? and cid = ? and vid = ?",
                uuId, MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid()).executeSingle();
        if (pojo == null) {
            return 0;
        } else {
            // An account with no levels string allows everyone. Otherwise the employee's level
            // must equal one listed level: levels "1,3" allow level 3 and give 1 for level 2.
            if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
                if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
                    String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
                    for (String level : levels) {
                        if (level.equals(String.valueOf(pojo.getLevel())))
                            return 0;
                    }
                    // A levels string made only of commas splits into an empty array, since split
                    // drops trailing empty strings, and then allows everyone.
                    return levels.length == 0 ? 0 : 1;
                } else {
                    // Without a comma the whole levels string must equal the employee's level as
                    // text.
                    if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(pojo.getLevel())))
                        return 0;
                    else
                        return 1;
                }
            }

            return 0;
        }

    }
    
    /**
     * Only called when THEME is 1, after setContentView has set rootView. bg_mode 0 picks home_bg
     * with a light blue bar, any other value home_bg_1 with a dark bar and dark back button.
     */
    private void changeBgColor() {
		int bg_mode = getSharedPreferences("oa_preference", MODE_PRIVATE).
                getInt("bg_mode", 0);
        if (bg_mode == 0) {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#00a4ec"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
        } else {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
	}

    /**
     * Returns the activity itself as the Context for ContextCompat colour lookups.
     */
    private Context getContext() {
        return this;
    }
}
