/*
 * Shows a three-tab contacts screen: a department tree, an alphabetical list of every person, and
 * a list of people who are online, all filtered through one shared search box. Rows come from
 * local ActiveAndroid tables and from the IMCache and OnlineCache singletons. On resume the
 * fragment asks the server for the org-chart version, and when the local version row is missing or
 * outdated it downloads departments and employees, stores them and reloads the lists. EventBus
 * events and broadcasts drive further reloads and the online-count header. The syncFlag field is
 * set before the version request and cleared on its failure, error and completion branches, and
 * onResume skips a new check while it is set.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.DesertJobsActivity;
import cn.com.quarelor.ldbook.GroupListActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NetMeetingListActivity;
import cn.com.quarelor.ldbook.SecondDepartActivity;
import cn.com.quarelor.ldbook.adapter.ContactLikeListAdapter;
import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.event.IMDepartEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.event.UsersPraseCompleteEvent;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ContactsTabBar;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener in three roles: clicks on the search clear icon, item clicks on the All
 * and Online lists, and tab changes from the segment bar. Department rows use the separate
 * empClickListener.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SegmentBar.OnSegmentBarChangedListener {

    /**
     * searchBar is the search area that the receiver hides when the login uid has been cleared;
     * departView is shown only while the department tab (index 0) is selected.
     */
    private View searchBar,departView;
    private EditText searchText;
    private ImageView iv_clear;
    private TextView showtitle,showonline,fastPosition,timeView;
    /**
     * list_company backs the All tab and list_online backs the Online tab. companyListView shows
     * both the department tree and department search results. companySearchListView is only ever
     * hidden in this class.
     */
    private ListView list_online, list_company,companySearchListView,companyListView;
    /**
     * Replaced by a new EmpsAdapter each time department rows are loaded or searched, so
     * CountUserCompleteEvent refreshes whichever adapter was set last.
     */
    private EmpsAdapter departAdapter;
    private SharedPreferences loginshare;
    private View view_showonline_header;
    /**
     * adapter feeds list_company and onlineAdapter feeds list_online. Both are created in onCreate
     * only when the isonline preference is true and stay null otherwise, so every code path that
     * uses them either checks adapter for null first or sits behind the same isonline check.
     */
    private ContactLikeListAdapter adapter,onlineAdapter;
    /**
     * Holds the full, sorted result of the last loadUsers run; loadPerson filters this list
     * instead of querying the database again, so a search only ever sees what the last load
     * produced.
     */
    private List<PersonPojo> sourcePersons = new ArrayList<PersonPojo>();
    /**
     * Replaced by each getOnlineSource call and filtered by loadOnlinePerson(String) while a
     * search is running on the Online tab.
     */
    private List<PersonPojo> sourceOnlinePersons = new ArrayList<PersonPojo>();
    private ListSideBar listSideBar;
    /**
     * Cleared at the start of every department keyword search.
     */
    private List<ContactModel> department_contact_list = new ArrayList<>();
    private TextView stateView;
    private TextView noDataView;
    /**
     * True while an org-chart version check or download is in progress; onResume returns early
     * while it is set so that two syncs don't overlap.
     */
    private boolean syncFlag;
    /**
     * SharedPreferences key under LOGIN_PREFERENCE holding the contact-list version sent to
     * api/userlist. logout removes it, so the next request starts again from version 0.
     */
    public static final String CONTACTS_VERSION_KEY = "version_id";


    /**
     * Only afterTextChanged does real work: it decides which list to refresh by checking which
     * list view is currently visible, so the tab state must be set before the text changes.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            Logger.w("===contactsfragment===onTextChanged==" + searchText.getText().toString());

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            Logger.w("===contactsfragment===beforeTextChanged==" + searchText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 搜索框中有字符
            if (!TextUtils.isEmpty(searchText.getText())) {
                // With text present, the All tab filters sourcePersons and the Online tab filters
                // sourceOnlinePersons; when neither list is visible the department tab is active
                // and a database keyword search runs. For example, typing "zh" on the All tab
                // calls loadPerson("zh").
                if (list_company.getVisibility() == View.VISIBLE) {
                    loadPerson(searchText.getText().toString());
                } else if (list_online.getVisibility() == View.VISIBLE) {
                    loadOnlinePerson(searchText.getText().toString());
                } else {
                    Logger.w("===contactsfragment===loadEmps==" + searchText.getText().toString());
                    loadEmps(searchText.getText().toString());
                }
                iv_clear.setVisibility(View.VISIBLE);
            } else {
                // With an empty box, each tab reloads its full list instead of a filtered one, and
                // the clear icon is hidden again.
                if (list_company.getVisibility() == View.VISIBLE) {
                    loadUsers();
                    Logger.w("===contactsfragment===loadEmps=loadUsers=");
                } else if (list_online.getVisibility() == View.VISIBLE) {
                    loadOnlinePerson();
                } else {
                    Logger.w("===contactsfragment===loadEmps");
                    loadEmps();
                }
                iv_clear.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Default click handler for companyListView rows. Type 0 is a person, type 1 a department to
     * drill into, and type 2 the group list entry; any other type does nothing. MyEmpsList
     * replaces this listener once a MyEmpsEvent arrives.
     */
    private AdapterView.OnItemClickListener empClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // companyListView carries a header view added without data, so a tap on the header
            // returns null here and is ignored by the check below.
            EmpRow data = (EmpRow)parent.getItemAtPosition(position);
            if (data == null) {
                return;
            }
            if (data.getType() == 0) {

                // The model is built from the row and then each field is set explicitly, so the
                // detail screen receives names, phone numbers, mail, level and ifbz in the fields
                // it reads.
                ContactModel model = new ContactModel(data);

                model.setPname(data.getName());
                model.setPpost(data.getSubtitle());
                model.setEmployeehomephone(data.getHomephone());
                model.setUname(data.getUname());
                model.setPofficenumber(data.getOfficephone());
                //连通、网通
                model.setPphonenumber_1(data.getMobile1());
                model.setPphonenumber_2(data.getMobileshort1());
                model.setLiantong(data.getMobile2());
                model.setLiantongshort(data.getMobileshort2());
                //电信
                model.setEmployeetelecomphone(data.getMobile3());
                model.setEmployeetelecomphoneshort(data.getMobileshort3());
                // The department id is carried in the psecgroupname field of the model.
                model.setPsecgroupname(data.getDepartId());
                model.setEmail(data.getMail());
                model.setLevel(data.getLevel());
                model.setIfbz(data.getIfbz());
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("obj", model);
                intent.putExtra("showChatBotton", true);
                startActivity(intent);

            } else if (data.getType() == 1) {
                // The row itself is passed to SecondDepartActivity under "obj" so that activity
                // can list the members of that department.
                Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                intent.putExtra("obj", data);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            } else if (data.getType() == 2) {
                Intent intent1 = new Intent(getActivity(), GroupListActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }

        }
    };

    /**
     * Handles the four actions registered in onCreate. A department refresh reloads the tree;
     * group-name and icon updates reload both person lists; any other action, here
     * "im_refersh_msg", refreshes the All list and rebuilds the online list and its count.
     */
    BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            if ("zwtx_action_refersh_department".equals(intent.getAction())) {
                loadEmps();
            } else if ("zwtx_action_refersh_group_name".equals(intent.getAction())) {
                loadUsers();
                loadOnlinePerson();
            } else if ("zwtx_action_update_icon".equals(intent.getAction())) {
                loadUsers();
                loadOnlinePerson();
            } else {
                // adapter is null when the user was not online at creation time, so nothing in
                // this branch can run.
                if (adapter == null) {
                    return;
                }
                // An empty uid means the session has ended: the All list is emptied and the search
                // area hidden.
                if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
                    adapter.clear();
                    searchBar.findViewById(R.id.search_layout).setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                // 更新联系人列表时，重新获取在线列表
                if (searchText != null && !TextUtils.isEmpty(searchText.getText())) {
                    getOnlineSource();
                    loadOnlinePerson(searchText.getText().toString());
                } else {
                    loadOnlinePerson();
                    if (showonline != null) {
                        // Both counts are read on the app's executor and written back through
                        // runOnUiThread, because the TextView may only be changed on the main
                        // thread; if the fragment has been detached by then, the update is
                        // skipped. With 12 people online out of 340 the header reads "(12/340)".
                        MyApp.getInstance().getExcutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                final int total = IMCache.getInstance().getTotalcount();
                                final int onlinetotal = OnlineCache.getInstance().getCount();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showonline.setText("("+onlinetotal+"/"+total+")");

                                        }
                                    });
                                }
                            }
                        });
                    }

                }
            }
        }
    };

    /**
     * A Chinese-locale Collator, used by sort to order names that share the same first letter.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
    /**
     * Total taken from the last EmpsPraseCompleteEvent; while it is 0, the UserOnlineEvent handler
     * falls back to the IMCache total.
     */
    private int alltotle = 0;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventBus and receiver registrations come before the isonline early return, so
        // onDestroy can always unregister both whatever path onCreate took.
        EventBus.getDefault().register(this);

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("im_refersh_msg");
        syncFilter.addAction("zwtx_action_refersh_department");
        syncFilter.addAction("zwtx_action_refersh_group_name");
        syncFilter.addAction("zwtx_action_update_icon");
        getActivity().registerReceiver(sendMsgBroacast, syncFilter);
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        if (!loginshare.getBoolean("isonline", false)) {
            return;
        }
        // Reached only for online users; for anyone else the adapters stay null and the list
        // loaders return early on the same preference.
        adapter = new ContactLikeListAdapter(getActivity(),new ArrayList<>());
        onlineAdapter = new ContactLikeListAdapter(getActivity(),new ArrayList<>());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregisters through getActivity(), which is still attached during onDestroy, pairing the
        // registration made in onCreate.
        getActivity().unregisterReceiver(sendMsgBroacast);
    }

    /**
     * Ends the session: logs out of push, removes the session keys and the contact version,
     * disables gesture login, marks the app as logged out, finishes the host activity and opens
     * the login screen, then clears the IM caches. isRePwd also forgets the saved username,
     * password and remember flag so the user has to type them in again.
     */
    private void logout(boolean isRePwd) {
        PushSDK.getInstance().logout(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.remove("uid");
        spe.remove("urealname");
        spe.remove("csid");
        spe.remove(CONTACTS_VERSION_KEY);
        if (isRePwd) {
            spe.remove("username");
            spe.remove("pass");
            spe.remove("rememberFlag");
        }

        // commit writes synchronously, so the login screen started a few lines later already reads
        // the cleared preferences.
        spe.commit();
        CacheUtils.setBoolean(getActivity(), MyConst.GESTRUE_IS_LIVE, false);
        MyApp.getInstance().setLoginOut(true);
        getActivity().finish();
        // With LoginVPN set to 1 the login screen is started by class name through the package
        // name; otherwise LoginActivity is started directly.
        if(Constant.getValue("LoginVPN", 0)==1){
            getActivity().startActivity(new Intent().setClassName(
                    getActivity().getPackageName(),
                    "cn.com.quarelor.activity.LoginActivity"));
        } else {
        	getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
        }
        //注销IM
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
    }

    /**
     * Requests the changes to the user list since the stored version. The username comes from
     * "loginname" when CHINESE_LOGIN is 1 and from "username" otherwise, and the password is
     * replaced with the IDS password under unified login. Both are URL-encoded; the logged copy of
     * the URL shows "***" in place of the password.
     */
    private void getIMVersion(){
        if(MyApp.getInstance().getAccount()==null) {
            return;
        }
        SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);

        // Defaults to 0 when no version has been stored, for example right after logout removed
        // the key.
        final int version = sp.getInt(CONTACTS_VERSION_KEY, 0);
        PersonModel account = MyApp.getInstance().getAccount();
        String loginName = sp.getString("username", null);
        String username;
        if (Constant.getValue("CHINESE_LOGIN", 0) == 1) {
        	username = sp.getString("loginname", null);
        } else {
        	username = loginName;
        }
        String pwd = sp.getString("pass", null);
        if(MyApp.getInstance().LoginIsIDS()){
        	//如果是统一认证，IM的密码用统一认证的密码
        	pwd = MyApp.getInstance().LoginIDSPassWord();
        }
        String url = String.format(MyApp.getInstance().getHttpBaseUrl()+"api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s",
                account.getVid(), account.getCid(), version, Uri.encode(username), Uri.encode(pwd));
        Logger.w("== getIMUsers refersh url == " + String.format(MyApp.getInstance().getHttpBaseUrl()+"api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s",
                account.getVid(), account.getCid(), version, username, "***"));
        OkHttpUtils.get().url(url).build()
                .execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(final JSONObject jsonPersons1) {
                try {
                    // On success the returned rows are batch-written on a new thread, and the
                    // returned version is stored so that the next request asks only for later
                    // changes; for example, a stored 0 and a returned 57 make the next call send
                    // version=57. The version is not saved if the fragment has been detached by
                    // then.
                    if(jsonPersons1.getBoolean("success")){
                        if(jsonPersons1.has("data")){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        QueryTools.personUpdateBatch(
                                                jsonPersons1.getJSONArray("data"));
                                        if(jsonPersons1.has("version")){
                                            int add = jsonPersons1.getInt("version");
                                            if(getActivity()!=null){
                                                SharedPreferences s = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor spe = s.edit();
                                                spe.putInt(CONTACTS_VERSION_KEY, add);
                                                spe.commit();
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }).start();

                        }
                    } else {
                        // Only code 3 calls logout(true), which also forgets the saved
                        // credentials; codes 1 and 2 log out but keep them, and any other code
                        // shows no dialog at all.
                        String code = jsonPersons1.get("code")
                                .toString();
                        if ("1".equals(code)) { //已经被其他人登陆
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.attention)
                                    .setMessage(R.string.account_exist)
                                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logout(false);
                                        }
                                    }).create().show();
                        } else if ("2".equals(code)) { //即时通讯已经被关闭
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.attention)
                                    .setMessage(getString(R.string.im_closed_tip))
                                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logout(false);
                                        }
                                    }).create().show();
                        } else if ("3".equals(code)) { //密码已修改，需重新登陆
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.attention)
                                    .setMessage(R.string.pwd_chg_relogin)
                                    .setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    logout(true);
                                                }
                                            }).create().show();
                        }

                    }

                } catch (Exception e) {
                    // Any exception in parsing the response, such as a missing "success" or "code"
                    // field, is logged and reported with a toast instead of being rethrown.
                    Logger.e("== getIMUsers refersh Exception == " + e.toString());
                    ToastUtil.showMessage(getActivity(), R.string.get_contactlist_failed);
                }
            }

            // Network failures are only logged; the stored version stays unchanged so the next
            // call repeats the same request.
            @Override
            public void onFailure(Throwable error) {
                try {
                    Logger.w("== getIMUsers refersh onFailure == " + error.toString());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Orders people by their first-letter string and then, for equal letters, by name through the
     * Chinese collator; "#" marks names whose spelling starts with a digit. Any exception thrown
     * while sorting is printed and not rethrown.
     */
    public void sort(List<PersonPojo> list) {

        try {

            Collections.sort(list, new Comparator<PersonPojo>() {
                @Override
                public int compare(PersonPojo left, PersonPojo right) {
                    int result = left.getFirstLatter().compareTo(
                            right.getFirstLatter());
                    if (result == 0) {
                        return cmp.compare(left.getName(),
                                right.getName());
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds pseudo entries whose pid is the current user's id and whose name is a string resource;
     * onItemClick recognises them by exactly that pair. Each one is inserted at index 0, so the
     * resulting top order is My Computer (when HIDEPC is 1, which is also the default), then
     * Groups, then the network meeting entry (only for "zwtx").
     */
    private List<PersonPojo> addNotPerson (List<PersonPojo> list) {
        try {
            if ("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
                PersonPojo netmeet = new PersonPojo();
                netmeet.setFirstLatter("");
                netmeet.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.internet_meet)));
                netmeet.setName(getResources().getString(R.string.internet_meet));
                netmeet.setChannel(false);
                netmeet.setOnlineFlag(true);
                netmeet.setPid(MyApp.getInstance().getAccount().getUserid());
                list.add(0,netmeet);
            }

            PersonPojo group = new PersonPojo();
            group.setFirstLatter("");
            group.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.groups_str)));
            group.setName(getResources().getString(R.string.groups_str));
            group.setChannel(false);
            group.setOnlineFlag(true);
            group.setPid(MyApp.getInstance().getAccount().getUserid());
            list.add(0,group);
            if(Constant.getValue("HIDEPC", 1)==1){
                PersonPojo pc = new PersonPojo();
                pc.setFirstLatter("");
                pc.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
                pc.setName(getResources().getString(R.string.mycomputer));
                pc.setChannel(false);
                pc.setOnlineFlag(true);
                pc.setPid(MyApp.getInstance().getAccount().getUserid());
                list.add(0,pc);
            }

        } catch (Exception e) {
            Logger.w("====addNotPerson===="+e);
        }
        return list;
    }

    // load online list
    private void loadOnlinePerson() {
    	// Returns without loading when HIDE_ALL is set, for version type 5, when the user is
    	// offline, or when no uid is stored, leaving the online list as it was.
    	if(Constant.getValue("HIDE_ALL", 0)==1){
            //======只显示群组==========
            return;
        }
        if (MyApp.getInstance().getVersionType() == 5) {
            return;
        }
    	if (!loginshare.getBoolean("isonline", false)) {
            return;
        }
        if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
            return;
        }
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            @SuppressLint("DefaultLocale")
            protected List<PersonPojo> doInBackground(
                    Object... params) {
                // query the source
                return getOnlineSource();

            }

            @Override
            protected void onPostExecute(List
                                                 result) {
                // Runs on the main thread after doInBackground has built and sorted the list.
                onlineAdapter.addAll(result);
                onlineAdapter.notifyDataSetChanged();
            }

        }.executeExpand();

        // Logged right after the task is started, so the count may be read before the background
        // work has finished.
        Logger.w("online===num===="+OnlineCache.getInstance().getCount());
    }

    /**
     * Builds the online list by keeping only those OnlineCache keys that also exist in the IMCache
     * person map; keys with no entry are skipped and keys mapped to null are logged. Each kept
     * person then gets first and full letters, the list is sorted and stored in
     * sourceOnlinePersons. It is called both from a background task and directly from the
     * broadcast receiver.
     */
    private List<PersonPojo> getOnlineSource(){
        List<PersonPojo> list = new ArrayList<>();
        Map<String, PersonPojo> all = IMCache.getInstance().getPersonsCache();
        for(String each : OnlineCache.getInstance().getKeys()){
            if (all.containsKey(each)) {
                if (null != all.get(each)) {
                    list.add(all.get(each));
                } else {
                    Logger.e("PersonPojo is null ："+each);
                }
            }
        }
        for (PersonPojo behavior : list) {
            if (behavior == null) {
                continue;
            }
            String allSpell = UtilsHelper.getFullSpell(behavior.getName());

            // The first letter comes from the full spelling: a spelling starting "zhang" yields
            // "Z", and one starting with a digit, such as "110", yields "#".
            String tempLetter = allSpell.substring(0, 1);
            if (Character.isDigit(tempLetter.charAt(0))) {
                behavior.setFirstLatter("#");
            } else {
                behavior.setFirstLatter(tempLetter.toUpperCase());
            }
            behavior.setAllLatter(allSpell);
        }
        sort(list);
        sourceOnlinePersons = list;
        return list;
    }

    // 查询在线列表
    private void loadOnlinePerson(final String name) {
        if (!loginshare.getBoolean("isonline", false)) {
            return;
        }
        new ExpandAsyncTask<Object, Void, List>() {

            @SuppressLint("DefaultLocale")
            @Override
            protected List<PersonPojo> doInBackground(
                    Object... params) {
                // query the source
                List<PersonPojo> list = new ArrayList<PersonPojo>();
                for (PersonPojo behavior : sourceOnlinePersons) {
                    if (behavior.getName().contains(name)) {
                        list.add(behavior);
                    } else if (behavior.getAllLatter().toLowerCase()
                            .startsWith(name.toLowerCase())) {
                        list.add(behavior);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List
                                                 result) {
                onlineAdapter.addAll(result);
                onlineAdapter.notifyDataSetChanged();
            }

        }.executeExpand();
    }

    /**
     * Builds the screen: an optional back action, a three-tab bar whose indexes match the cases in
     * onBarItemChanged, the department list with its header, the All and Online lists, the search
     * box and the letter side bar. It finishes by starting all three loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.actvitity_person_company, null);
        stateView = (TextView)v.findViewById(R.id.status);
        // Only when SHOW_CONTACTS_CONVERSATION is 1 and the host implements ActionBarListener does
        // the home action become a back button titled with the contacts label.
        if (Constant.getValue("SHOW_CONTACTS_CONVERSATION", 0) == 1) {
            if( (getActivity() != null) && (getActivity() instanceof ActionBarListener) ){
                ((ActionBarListener)getActivity()).setHomeAction(new ActionBar.Action() {

                    @Override
                    public void performAction(View view) {
                        getActivity().onBackPressed();
                    }

                    @Override
                    public int getDrawable() {
                        return R.drawable.to_back;
                    }

                    @Override
                    public String getTitle() {
                        return null;
                    }

					@Override
					public String getTitleMsg() {
						return "通讯录";
					}

                });
            }

        }
        ContactsTabBar segmentBar = (ContactsTabBar)v.findViewById(R.id.ll_segment_bar);
        segmentBar.setValue(getActivity(), new String[] { getResources()
                .getString(R.string.department_str),
                getResources().getString(R.string.all_str),
                getResources().getString(R.string.online_str) });
        segmentBar.setDefaultBarItem(0);

        segmentBar.setOnSegmentBarChangedListener(this);

        // Version type 5 and HIDE_ALL both hide the tab bar and show a fixed title, which leaves
        // the user on the department tab.
        if (MyApp.getInstance().getVersionType() == 5) {
            segmentBar.setVisibility(View.GONE);
            TextView title = (TextView) v.findViewById(R.id.tv);
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.company_str));
        }
    	if(Constant.getValue("HIDE_ALL", 0)==1){
            segmentBar.setVisibility(View.GONE);
            TextView title = (TextView) v.findViewById(R.id.tv);
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.company_str));
        }
        departView = v.findViewById(R.id.depart_layout);

        // The header is added before companyListView gets any adapter. Because the header has no
        // data, item clicks at its position yield null, and item positions include it.
        view_showonline_header = inflater.inflate(R.layout.list_showonline_header, null);
    	// Under HIDE_ALL the header also offers a shortcut to the group list and shows the time of
    	// the last org-chart download kept in oa_preference.
    	if(Constant.getValue("HIDE_ALL", 0)==1){
    		view_showonline_header.findViewById(com.zhihu.matisse.R.id.title).setVisibility(View.VISIBLE);
    		view_showonline_header.findViewById(com.zhihu.matisse.R.id.title).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent1 = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
    		timeView = (TextView) view_showonline_header.findViewById(com.zhihu.matisse.R.id.time);
            SharedPreferences sh = getActivity().getApplicationContext()
                    .getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            timeView.setText(sh.getString("last_contact_time", ""));
    	}
    	showonline = (TextView) view_showonline_header.findViewById(R.id.showonline);
    	showonline.setVisibility(View.GONE);
        showtitle = (TextView) view_showonline_header.findViewById(R.id.showtitle);
        companyListView = (ListView)v.findViewById(R.id.company);
        companyListView.addHeaderView(view_showonline_header);
        companySearchListView = (ListView)v.findViewById(R.id.company_serach_listview);

        noDataView = (TextView)v.findViewById(R.id.noDataView);

        // These initial visibilities match tab 0, which setDefaultBarItem selected above.
        companyListView.setVisibility(View.VISIBLE);

        list_online = (ListView)v.findViewById(R.id.list_online);
        list_online.setOnItemClickListener(this);
        list_online.setVisibility(View.GONE);
        list_company = (ListView)v.findViewById(R.id.list_company);
        list_company.setOnItemClickListener(this);
        list_company.setVisibility(View.GONE);
        searchText = (EditText)v.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView)v.findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchBar = v.findViewById(R.id.search_layout);

        fastPosition = (TextView)v.findViewById(R.id.fast_position);
        listSideBar = (ListSideBar)v.findViewById(R.id.fast_scroller);
        listSideBar.setVisibility(View.GONE);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        // The adapters may be null here when the user is offline; the lists then stay empty.
        list_company.setAdapter(adapter);
        list_online.setAdapter(onlineAdapter);
        searchText.addTextChangedListener(textWatcher);
        companyListView.setOnItemClickListener(empClickListener);

        // The "tztx" customization shows two shortcut rows whose ids are looked up by resource
        // name. My Computer posts the same ActionUserEvent as tapping the My Computer entry: the
        // user's own pid with row type 0.
        if("tztx".equals(MyApp.getInstance().getCustomizedID())){
            v.findViewById(R.id.tztx_rows).setVisibility(View.VISIBLE);
            v.findViewById(getResources().getIdentifier("my_group","id",getActivity().getPackageName())).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent1 = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
            v.findViewById(getResources().getIdentifier("my_computer","id",getActivity().getPackageName())).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    TalkerRow talker = new TalkerRow();
                    talker.setName("我的电脑");
                    talker.setIcon("");
                    talker.setPid(MyApp.getInstance().getAccount().getUserid());
                    talker.setRowType(0);
                    EventBus.getDefault().post(new ActionUserEvent(talker, ""));
                }
            });
        }

        // loadEmps runs synchronously on the main thread, while loadUsers and loadOnlinePerson
        // start background tasks.
        loadEmps();
        loadUsers();
        loadOnlinePerson();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a version check or download is still running, the resume neither starts another
        // check nor clears the search box.
        if(syncFlag) return;
        getDepartmentVersion();

        // Clearing the text fires textWatcher, which reloads the full list of the current tab; the
        // "lyg", "tztx" and "ntsw" customizations keep the previous search instead.
        if (!TextUtils.isEmpty(searchText.getText())) {
            //如果有定制，搜索框不清楚
            if("lyg".equals(MyApp.getInstance().getCustomizedID()) || "tztx".equals(MyApp.getInstance().getCustomizedID())
            		|| "ntsw".equals(MyApp.getInstance().getCustomizedID())){

            } else {
                searchText.setText("");
            }
        }
    }

    /**
     * Same counting as in the receiver: both totals are read on the executor and shown as
     * "(online/total)" on the main thread only while the fragment is still attached.
     */
    private void showonlinecount() {
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
		    @Override
		    public void run() {
		        final String total = OnlineCache.getInstance().getCount()+"/"+IMCache.getInstance().getTotalcount();
		        if (getActivity() != null) {
		            getActivity().runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    showonline.setText("("+total+")");

		                }
		            });
		        }
		    }
		});
	}

    // 加载部门列表
    private void loadEmps() {
        try{

            // Reads the first level under the app's root id straight from the database, on the
            // calling thread.
            List<EmpRow> result = DepartPojo.firstEmp5(MyApp.getInstance().getRootId()).getRows();

            Logger.w("===contactsfragment===loadEmps==onPostExecute==" + (result == null ? 0 : result.size()));

            // The check comes after the query, so a detached fragment still pays for the read but
            // never touches views.
            if(getActivity()==null){
                return;
            }

            // An empty result and any exception both lead to setNoDepartmentTip, which changes the
            // screen only for "tztx".
            if (result == null || result.size() == 0) {
                setNoDepartmentTip();
            }else{
                departAdapter = new EmpsAdapter(getActivity(), false, false, false);

                departAdapter.addAll(result);
                companyListView.setAdapter(departAdapter);
                companyListView.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            setNoDepartmentTip();
        }
    }

    /**
     * Filled by the MyEmpsEvent handler. eventdpid narrows later keyword searches to that
     * department, and stays empty until such an event arrives.
     */
    EmpResult eventempResult = null;
    String eventName = "";
    String eventdpid = "";
    /**
     * Shows the rows delivered by a MyEmpsEvent and installs a click listener that handles the
     * same three row types as empClickListener. It builds the ContactModel from the empty
     * constructor and does not copy ifbz. The header title becomes the department name.
     */
    private void MyEmpsList(String name, EmpResult empResult, String dpid) {
        List<EmpRow> result = null;
        if(empResult!=null){
            result = empResult.getRows();
        }
        if (result == null || result.size() == 0) {
            // The tip is shown only while the list is not GONE, so an empty result doesn't
            // override a screen that has already hidden the list.
            if (View.GONE != companyListView.getVisibility())
                setNoDepartmentTip();
        } else {
            EmpsAdapter empsAdapterl = new EmpsAdapter(getActivity(), false, false, true);
            empsAdapterl.addAll(result);
            companyListView.setAdapter(empsAdapterl);
            companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    EmpRow data = (EmpRow)parent.getItemAtPosition(position);
                    if (data == null) {
                        return;
                    }
                    if (data.getType() == 0) {
                        ContactModel model = new ContactModel();
                        model.setPname(data.getName());
                        model.setPpost(data.getSubtitle());
                        model.setEmployeehomephone(data.getHomephone());
                        model.setUname(data.getUname());
                        model.setPofficenumber(data.getOfficephone());
                        //连通、网通
                        model.setPphonenumber_1(data.getMobile1());
                        model.setPphonenumber_2(data.getMobileshort1());
                        model.setLiantong(data.getMobile2());
                        model.setLiantongshort(data.getMobileshort2());
                        //电信
                        model.setEmployeetelecomphone(data.getMobile3());
                        model.setEmployeetelecomphoneshort(data.getMobileshort3());

                        model.setPsecgroupname(data.getDepartId());
                        model.setEmail(data.getMail());
                        model.setLevel(data.getLevel());

                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("obj", model);
                        intent.putExtra("showChatBotton", true);
                        startActivity(intent);
                    } else if (data.getType() == 1) {

                        Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                        intent.putExtra("obj", data);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    } else if (data.getType() == 2) {
                        Intent intent = new Intent(getActivity(), GroupListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }

                }

            });

            if (showtitle != null) {
                showtitle.setText(name);
                Logger.w("showtitle========"+name);
            }

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    "data_dept", 0);
            if (showonline != null) {
                // Member counts are read from the "data_dept" preferences keyed by department id,
                // defaulting to 0; for instance, 45 stored under "12" shows "(45)".
                showonline.setText("("+sharedPreferences.getInt(dpid, 0)+")");
                Logger.w("online===num===="+"all2=="+sharedPreferences.getInt(dpid, 0));
            }
        }
    }

    /**
     * Searches departments and employees by keyword. "tztx" puts DepartSound results before the
     * normal matches, while "gztx" and "lyg" append post-based matches. mydpid stays null until a
     * department has been chosen through MyEmpsEvent.
     */
    private void loadEmps(final String keyword) {

        final String cid = MyApp.getInstance().getCustomizedID();

        new ExpandAsyncTask<Object, Void, List<EmpRow>>() {
            @Override
            protected List<EmpRow>  doInBackground(
                    Object... params) {

                department_contact_list.clear();
                List<EmpRow> list;
                String mydpid = null;
                if (!TextUtils.isEmpty(eventdpid)) {
                    mydpid = eventdpid;
                }

                try {
                    if("tztx".equals(MyApp.getInstance().getCustomizedID())){
                        list = DepartPojo.DepartSound("1", keyword);
                        List<EmpRow> empsByName = DepartPojo.findEmployeeAndDep(mydpid, keyword);
                        list.addAll(empsByName);
                    } else {
                    	list = DepartPojo.findEmployeeAndDep(mydpid,
                    			keyword);
                    }
                    if("gztx".equals(MyApp.getInstance().getCustomizedID())
                    		|| "lyg".equals(MyApp.getInstance().getCustomizedID())){
                        list.addAll(DepartPojo.PostEmployeeAndDep(mydpid,
                        		keyword));
                    }
                } catch (Exception e) {
                    list = new ArrayList<EmpRow>();
                }
                return list;
            }

            @Override
            protected void onPostExecute(
                    List<EmpRow> result) {

                departAdapter = new EmpsAdapter(getActivity(), false, false, true);
                departAdapter.addAll(result);
                companyListView.setAdapter(departAdapter);
            }

        };

        // The task above is never executed; the search runs directly here.
        department_contact_list.clear();
        // Any exception from the queries leaves an empty list, so the department list then shows
        // no rows rather than keeping the previous ones.
        String mydpid = null;
        if (!TextUtils.isEmpty(eventdpid)) {
            mydpid = eventdpid;
        }
        List<EmpRow> list;
        try {
            if ("tztx".equals(cid)) {
                list = DepartPojo.DepartSound("1", keyword);
                list.addAll(DepartPojo.findEmployeeAndDep(mydpid, keyword));
            } else {
                list = DepartPojo.findEmployeeAndDep(mydpid, keyword);
            }
            if ("gztx".equals(cid) || "lyg".equals(cid)) {
                list.addAll(DepartPojo.PostEmployeeAndDep(mydpid, keyword));
            }
        } catch (Exception e) {
            list = new ArrayList<EmpRow>();
        }
        // Uses the same adapter flags as MyEmpsList, whereas loadEmps() without a keyword passes
        // false for the last one.
        departAdapter = new EmpsAdapter(getActivity(), false, false, true);
        departAdapter.addAll(list);
        companyListView.setAdapter(departAdapter);
    }

    // 加载联系人列表
    private void loadUsers() {
        if (Constant.getValue("HIDE_ALL", 0) == 1) {
            // ======只显示群组==========
            return;
        }
        if (!loginshare.getBoolean("isonline", false)) {
            return;
        }
        if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
            return;
        }
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo>  list;
                String cid = MyApp.getInstance().getAccount().getCid();
                String vid = MyApp.getInstance().getAccount().getVid();


                String rootId = MyApp.getInstance().getRootId();
                SharedPreferences preferences = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);

                try {
                    // specialPerson defaults to true and is written by the EmpsPraseCompleteEvent
                    // handler for "ntsw", "zwt" and "zfb". When it is false, those three see only
                    // rows whose specialg is an empty string, and every other customization
                    // excludes rows whose specialg is "0".
                    boolean b = preferences.getBoolean("specialPerson", true);
                    if (!b) {
                        if("ntsw".equals(MyApp.getInstance().getCustomizedID()) || "zwt".equals(MyApp.getInstance().getCustomizedID())
                                || "zfb".equals(MyApp.getInstance().getCustomizedID())){
                            list = new Select().from(PersonPojo.class).
                                    where("cid=? and vid=? and specialg =?", cid, vid, "").execute();
                        }else{
                            list = new Select().from(PersonPojo.class).
                                    where("cid=? and vid=? and specialg !=?", cid, vid,"0").execute();
                        }

                    } else {
                        if (!TextUtils.isEmpty(rootId)) {
                            //默认是全部显示
                            if ("1".equals(rootId)) {
                                list = new Select().from(PersonPojo.class).
                                        where("cid=? and vid=?", cid, vid).execute();
                            } else {
                                list = new Select().from(PersonPojo.class).
                                        where("cid=? and vid=? and rid=?", cid, vid,rootId).execute();	
                            }
                        } else {
                            list = new Select().from(PersonPojo.class).
                                    where("cid=? and vid=?", cid, vid).execute();
                        }
                    }
                } catch (Exception e) {
                    // A failed query yields an empty list, which still receives the pseudo entries
                    // from addNotPerson.
                    list = new ArrayList<>();
                }

                for(PersonPojo each : list){
                    // Errors are caught per person, so one bad name keeps whatever letters it
                    // already had while the rest of the list is processed.
                    try {
                        String allSpell = UtilsHelper.getFullSpell(each.getName());

                        String tempLetter = allSpell.substring(0, 1);
                        if (Character.isDigit(tempLetter.charAt(0))) {
                            each.setFirstLatter("#");
                        } else {
                            each.setFirstLatter(tempLetter.toUpperCase());
                        }
                        each.setAllLatter(allSpell);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sorting before addNotPerson keeps the pseudo entries at the top; sorting after
                // them would place them by their empty first letter instead.
                sort(list);
                addNotPerson(list);
                // set this for search.
                sourcePersons = list;
                return list;
            }

            @Override
            protected void onPostExecute(List result) {
                if (getActivity() != null) {
                    // The "zwtx_action_load" broadcast goes out only while the fragment is
                    // attached, just before the All list receives the rows.
                    getActivity().sendBroadcast(new Intent("zwtx_action_load"));
                }
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();

    }

    // 查询联系人
    private void loadPerson(final String name) {
        if (!loginshare.getBoolean("isonline", false)) {
            return;
        }
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List<PersonPojo> doInBackground(
                    Object... params) {
                List<PersonPojo> list = new ArrayList<>();
                for (PersonPojo behavior : sourcePersons) {
                    if (behavior.getName().contains(name)) {
                        list.add(behavior);
                    } else if (behavior.getAllLatter().toLowerCase()
                            .startsWith(name.toLowerCase())) {
                        list.add(behavior);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List
                                                 result) {
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }

        }.executeExpand();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cit_search_delete) {
            // Clearing the box fires textWatcher, which reloads the full list of the current tab.
            searchText.setText("");
            // When no view has focus, getCurrentFocus is null, and the resulting exception is
            // swallowed so the text is still cleared.
            try {
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

        }

    }



    /**
     * Handles taps in the All and Online lists; version type 5 ignores them. On the All tab, the
     * pseudo entries are recognised by the user's own pid together with the matching resource name
     * and open the group list, the network meetings or the leave-person list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (MyApp.getInstance().getVersionType() == 5) {
            return;
        }
        if (list_company.getVisibility() == View.VISIBLE) {
            PersonPojo clicked = (PersonPojo) parent.getItemAtPosition(position);
            if (clicked.getPid()
                    .equals(MyApp.getInstance().getAccount().getUserid()) && getResources().getString(R.string.groups_str).equals(clicked.getName())) {
                Intent intent1 = new Intent(getActivity(), GroupListActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            if (clicked.getPid()
                    .equals(MyApp.getInstance().getAccount().getUserid()) && getResources().getString(R.string.internet_meet).equals(clicked.getName())) {
                startActivity(new Intent(getActivity(), NetMeetingListActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            if (clicked.getPid()
                    .equals(MyApp.getInstance().getAccount().getUserid()) && getResources().getString(R.string.leave_person).equals(clicked.getName())) {
                startActivity(new Intent(getActivity(), DesertJobsActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
        // For every person row, entries carrying the user's own id stop here unless they are My
        // Computer, so the Groups and meeting entries open their screens without also starting a
        // chat.
        if (parent.getItemAtPosition(position) instanceof PersonPojo) {
            PersonPojo data = (PersonPojo)parent.getItemAtPosition(position);
            if (data.getPid().equals(MyApp.getInstance().getAccount().getUserid() + "") && !getResources().getString(R.string.mycomputer).equals(data.getName())) {
                return;
            }
            // 收起软键盘
            InputMethodManager imm = (InputMethodManager)getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

            // For a channel, the local ChannelPojo is looked up by id; a getClosed() value of 0
            // shows a toast naming the channel and stops before any chat event is posted.
            if (data.isChannel()) {
            	//判断群组是否被关闭
                ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", data.getPid()).executeSingle();
                if (channelPojo !=null && channelPojo.getClosed()==0) {
                	Toast.makeText(getActivity(), "【"+channelPojo.getChannelName()+"】"+getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            TalkerRow talker = new TalkerRow();
            talker.setName(data.getName());
            talker.setIcon(data.getIcon());
            talker.setPid(data.getPid());
            // Row type 0 marks a person and 1 a channel, taken from isChannel, so receivers of
            // ActionUserEvent can open the matching conversation.
            talker.setRowType(!data.isChannel() ? 0 : 1);

            EventBus.getDefault().post(new ActionUserEvent(talker, ""));
        }
    }

    /**
     * Jumps the visible person list to the first row under the touched letter and shows that
     * letter in the fastPosition bubble; nothing happens when the user is offline and the adapters
     * are null.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter == null) {
                return;
            }
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);

            if (list_company.getVisibility() == View.VISIBLE) {
                int position = adapter.scrollToString(s);
                // scrollToString returns a negative value when no row is found for the letter, in
                // which case the list does not move.
                if (position >= 0) {
                    list_company.setSelectionFromTop(position, 0);
                }
            } else if (list_online.getVisibility() == View.VISIBLE) {
                int position = onlineAdapter.scrollToString(s);
                if (position >= 0) {
                    list_online.setSelectionFromTop(position, 0);
                }
            }
        }

        @Override
        public void onTouchOver() {
            // INVISIBLE rather than GONE keeps the layout space of the bubble when the touch ends.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBarItemChanged(int index) {
        // Index 0 shows the department tree, 1 the All list and 2 the Online list; the letter side
        // bar appears only on tabs 1 and 2.
        switch (index) {
            case 0:
                departView.setVisibility(View.VISIBLE);
                list_company.setVisibility(View.GONE);
                list_online.setVisibility(View.GONE);
                listSideBar.setVisibility(View.GONE);
                companyListView.setVisibility(View.VISIBLE);
                companySearchListView.setVisibility(View.GONE);
                break;
            case 1:
                departView.setVisibility(View.GONE);
                list_company.setVisibility(View.VISIBLE);
                list_online.setVisibility(View.GONE);
                listSideBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                departView.setVisibility(View.GONE);
                list_company.setVisibility(View.GONE);
                list_online.setVisibility(View.VISIBLE);
                listSideBar.setVisibility(View.VISIBLE);
                break;
            default:
        }
        // The visibilities are set before the text is cleared, so textWatcher already sees the new
        // tab and reloads its full list.
        searchText.setText("");
        companySearchListView.setVisibility(View.GONE);
    }

    /**
     * 获取组织架构版本
     */
    private void getDepartmentVersion() {
        // Without a network the method returns before syncFlag is set, so the next resume tries
        // again.
        if(!InternetTool.haveInternet(getActivity())) {
            ToastUtil.showMessage(getActivity(), R.string.network_not_available);
            return;
        }
        final String urlStr =  Constant.getValue("TrueIDS") + "dept/getVersionInfo";
        Logger.w("== getDepartmentVersion  urlStr ==" + urlStr);
        syncFlag = true;
        OkHttpUtils.get().url(urlStr)
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonPersons1) {
                try {
                    if(jsonPersons1.getBoolean("success")){
                        // Database reads and JSON handling run on the executor; only the UI
                        // updates are posted back to the main thread.
                        MyApp.getInstance().getExcutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    String cid = MyApp.getInstance().getAccount().getCid();
                                    String vid = MyApp.getInstance().getAccount().getVid();
                                    List<ContactVersionModel> mVer = new Select().from(
                                            ContactVersionModel.class).where(
                                            "vcid = ? and vid = ?", cid, vid).execute();

                                    // Only the first element of the "data" array is read.
                                    JSONObject jobj = jsonPersons1.getJSONArray("data").getJSONObject(0);
                        			// A missing "vname" is stored as an empty string so that
                        			// getString below doesn't throw.
                        			if(!jobj.has("vname")) {
                        				jobj.put("vname", "");
                        			}
                                    if(jobj.getString("vname")!=null){
                                        SharedPreferences sp = getActivity()
                                                .getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor spe = sp.edit();

                                        spe.putString("contactsversion", jobj.getString("vname"));
                                        spe.commit();

                                        if (showtitle != null && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        showtitle.setText(jobj.getString("vname").toString().trim());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Each optional field is copied to the app or account only
                                    // when it is present and not null, so an absent field keeps
                                    // the earlier value.
                                    if (!jobj.isNull("sortkey")) {
                                        String sortKey = jobj.getString("sortkey");
                                        MyApp.getInstance().setSortKey(sortKey);
                                    }
                                    if (!jobj.isNull("mark")) {
                                        int markType = jobj.getInt("mark");
                                        MyApp.getInstance().setMarkType(markType);
                                    }
                                    if (!jobj.isNull("keyword")) {
                                        int keywordType = jobj.getInt("keyword");
                                        MyApp.getInstance().setKeywordType(keywordType);
                                    }
                                    if (!jobj.isNull("level")) {
                                        String level = jobj.getString("level");
                                        MyApp.getInstance().getAccount().setLevel(level);
                                    }
                                    if (!jobj.isNull("levels")) {
                                        String levels = jobj.getString("levels");
                                        MyApp.getInstance().getAccount().setLevels(levels);
                                    }

                                    // With no local row, a new version model is built from the
                                    // server fields, with vtype defaulting to 0, and the download
                                    // is started; returning here leaves syncFlag set until the
                                    // download callbacks clear it.
                                    if (mVer.isEmpty()) {
                                        final ContactVersionModel cm = new ContactVersionModel(
                                                jobj.getString("vname"),
                                                jobj.getInt("vid"), 1, 1,
                                                jobj.getInt("vutimes"), jobj.getInt("cid"));
                                        if (jobj.isNull("vtype")) {
                                            cm.setVtype(0);
                                        } else {
                                            cm.setVtype(jobj.getInt("vtype"));
                                        }
                                        MyApp.getInstance().setVersionType(cm.getVtype());
                                        if(getActivity() !=null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 跟新IM组织架构
                                                getDepartmentMember(MyApp.getInstance().getAccount().getVid(), cm);
                                            }
                                        });
                                        return;
                                    } else {
                                        for (final ContactVersionModel vm : mVer) {
                                            // A download is needed only for a row with the same
                                            // vid and a higher vutimes: a local 3 against a server
                                            // 5 updates the row to 5 and starts the download,
                                            // while equal or lower values fall through.
                                            if(jobj.getInt("vid") == vm.getVid()
                                                    && jobj.getInt("vutimes") > vm.getVutimes()) {
                                                vm.setVutimes(jobj.getInt("vutimes"));
                                                if (jobj.isNull("vtype")) {
                                                    vm.setVtype(0);
                                                } else {
                                                    vm.setVtype(jobj.getInt("vtype"));
                                                }
                                                MyApp.getInstance().setVersionType(vm.getVtype());
                                                if(getActivity() !=null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 跟新IM组织架构
                                                        getDepartmentMember(vid, vm);
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                    // Reached only when no download is needed: the flag is cleared
                                    // and both person adapters are marked as loaded.
                                    syncFlag = false;
                                    if(getActivity() !=null) {
                                        if (adapter != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.setHadLoad();
                                                    adapter.notifyDataSetChanged();
                                                    onlineAdapter.setHadLoad();
                                                    onlineAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    syncFlag = false;
                                }
                            }
                        });
                    } else {
                        // A response with success set to false ends the check without touching
                        // local data.
                        syncFlag = false;
                    }

                } catch (Exception e) {
                    setNoDepartmentTip();
                    syncFlag = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Clears the flag so a later resume can retry, and dismisses any connection
                // dialog.
                syncFlag = false;
                ConnectWebDialogTool.disMissDialog();
            }

        });
    }

    /**
     * Downloads every department and employee in one request and writes them on the executor.
     * vm.save() comes after both batch writes, so a failure in them leaves the old version stored
     * and the next check downloads again. Employees of the current company are then added to the
     * PersonPojo table only when no row with the same pid, vid and cid exists; existing rows are
     * not updated.
     */
    private void getDepartmentMember(String versionId, final ContactVersionModel vm) {
        showEmpsUpdateDialog();
        String urlStr =  Constant.getValue("TrueIDS") + "dept/getDeptAndEmpInfos";
        Logger.w("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
        OkHttpUtils
                .get()
                .url(urlStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only clears the flag; the version row is not saved.
                        syncFlag = false;
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        try {
                            MyApp.getInstance().getExcutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        System.out.println("sync---获取组织架结构结束" + DateUtil.formatTimes(System.currentTimeMillis()));

                                        JSONObject reObj = new JSONObject(response);
                                        DepartPojo.batchJson(reObj.getJSONArray("depts"));
                                        EmployeePojo.batchJson(reObj.getJSONArray("emps"));
                                        vm.save();

                                        List<PersonPojo> array = PersonPojo.parse(reObj.getJSONArray("emps"));

                                        for(PersonPojo each : array){
                                        	if (each.getCid().equals(MyApp.getInstance().getAccount().getCid())) {
	                                            PersonPojo olp = new Select().from(PersonPojo.class).where(
	                                                    "pid = ? and vid=? and cid=?", each.getPid(),
	                                                    MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid())
	                                                    .executeSingle();
	                                            if (olp == null) {
	                                                each.save();
	                                            }
                                        	}
                                        }
                                        // The sync time is recorded only when timeView exists,
                                        // which is only under HIDE_ALL, and the lists are reloaded
                                        // on the main thread.
                                        if(getActivity()!=null) {
                                            if (timeView != null) {
                                                SharedPreferences sh = getActivity().getApplicationContext().getSharedPreferences(
                                                                "oa_preference", 0);
                                                SharedPreferences.Editor editor = sh.edit();
                                                editor.putString("last_contact_time", Utils.currentTimes());
                                                editor.commit();
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadUsers();
                                                    loadOnlinePerson();
                                                    if (timeView != null && getActivity() != null) {
                                                        SharedPreferences sh = getActivity().getApplicationContext().getSharedPreferences(
                                                                "oa_preference", 0);
                                                        timeView.setText(sh.getString("last_contact_time", ""));
                                                    }
                                                }
                                            });
                                        }
                                        syncFlag = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        syncFlag = false;
                                        Logger.e(e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            syncFlag = false;
                        }
                    }
                });
    }

    /**
     * Paged variant of the download: saves the departments from api/depart, then passes the
     * server's employee count as the total to getDepartmentMemberByPage, starting at page 1 with
     * nothing counted yet.
     */
    private void getDepart(final String versionId, final ContactVersionModel vm) {
        showEmpsUpdateDialog();
        System.out.println("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
        String urlStr = String.format(MyApp.getInstance().getHttpBaseUrl()
                + "api/depart?vid=%s", versionId);
        OkHttpUtils.get().url(urlStr).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            JSONArray msgarr = jobj.getJSONArray("depts");
                            DepartPojo.batchJson(msgarr);
                            int count = jobj.getInt("count");
                            getDepartmentMemberByPage(versionId, vm, count, 1,
                                    0);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * When total is 0 or less, it posts EmpsPraseCompleteEvent with the count collected so far and
     * saves the version. Otherwise it requests pages of 5000 employees; for vid "8" the first URL
     * ends in api/emps?vid=8&page=1&size=5000.
     */
    private void getDepartmentMemberByPage(final String versionId,
            final ContactVersionModel vm, final int total, final int page,
            final int count) {
        if (total <= 0) {
            EventBus.getDefault().post(new EmpsPraseCompleteEvent(count));
            vm.save();
            return;
        }
        int size = 5000;
        String urlStr = String.format(MyApp.getInstance().getHttpBaseUrl()
                + "api/emps?vid=%s&page=%s&size=%s", versionId, page, size);
        OkHttpUtils.get().url(urlStr).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

					@Override
					public void onResponse(String response, int id) {
					}
                });
    }

    private void setNoDepartmentTip() {
        // Only the "tztx" customization replaces the lists with the updating message; for everyone
        // else the screen stays unchanged. The null check covers calls that arrive before the view
        // exists.
        if("tztx".equals(MyApp.getInstance().getCustomizedID()) && companyListView!=null){
            companyListView.setVisibility(View.GONE);
            companySearchListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText("部门联系人更新中。。。");
        }
    }

    private void showEmpsUpdateDialog() {
        // getString needs an attached fragment, so the status text is shown only while isAdded is
        // true.
        if (isAdded()) {
            noDataView.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(getString(R.string.update_zwtx));
        }
    }

    /**
     * Runs after employees have been parsed. It copies the user's own phone, office and, when
     * still empty, department name into the OA account, and for "ntsw", "zwt" and "zfb" records
     * whether the user has a special group, which loadUsers reads. It then updates the count
     * header, reloads departments, hides the status text and asks IMCache to recount users.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EmpsPraseCompleteEvent event) {
        EmployeePojo employeePojo = new Select().from(EmployeePojo.class).where(
                "uuid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()).executeSingle();
        if(employeePojo!=null){
            String departName = DepartPojo.getIMCacheDept6(employeePojo.getDepartId(),"");
            MyOAApp.getInstance().getAccount().setPhone(employeePojo.getMobile1());
            if(TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getDepartName())){
                MyOAApp.getInstance().getAccount().setDepartName(departName);
            }
            MyOAApp.getInstance().getAccount().setOffice(employeePojo.getOffficePhone());
            MyOAApp.getInstance().setAccount(MyOAApp.getInstance().getAccount());
        }

        if ("ntsw".equals(MyApp.getInstance().getCustomizedID()) || "zwt".equals(MyApp.getInstance().getCustomizedID())
                || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
            SharedPreferences sp = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);

            SharedPreferences.Editor spe = sp.edit();
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            EmployeePojo employeePojo1 = new Select().from(EmployeePojo.class).where(
                    "uuid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(), cid, vid).executeSingle();
            // specialPerson becomes true only when the user's own employee row exists and has a
            // non-empty specialG.
            if(employeePojo1 != null && !TextUtils.isEmpty(employeePojo1.getSpecialG())){
                spe.putBoolean("specialPerson", true);
            } else {
                spe.putBoolean("specialPerson", false);
            }
            spe.commit();
        }

        // Remembered so that later UserOnlineEvents can show this total without asking IMCache
        // again.
        alltotle = event.getTotle();
        Logger.w("online===num===="+"all"+alltotle);
        if (showonline != null)
            showonline.setText("("+OnlineCache.getInstance().getCount()+"/"+IMCache.getInstance().getTotalcount()+")");

        loadEmps();
        stateView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setHadLoad();
            adapter.notifyDataSetChanged();
            onlineAdapter.setHadLoad();
            onlineAdapter.notifyDataSetChanged();
        }
        IMCache.getInstance().countUsers();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserOnlineEvent event) {

		// Falls back to the IMCache total while no parse total is known: with alltotle 0, 300
		// cached users and 25 online, the header reads "(25/300)".
		int all = alltotle;
		if (all == 0) {
			all = IMCache.getInstance().getTotalcount();
		}
		if (showonline != null) {
			showonline.setText("(" + OnlineCache.getInstance().getCount() + "/" + all + ")");
		}
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UsersPraseCompleteEvent event) {
        // Reloads both person lists once new users have been parsed.
        loadUsers();
        loadOnlinePerson();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CountUserCompleteEvent event) {
        // Hides the status and no-data texts and redraws the current department adapter, if one
        // has been set.
        stateView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (departAdapter != null) {
            departAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(IMDepartEvent event) {
        // Unlike onResume, this path starts a version check even while syncFlag is set.
        getDepartmentVersion();
    }

    /**
     * Stores the chosen department id in the fields and in the "mydpid" preference, then shows its
     * rows. As the handler already runs on the main thread, runOnUiThread calls MyEmpsList at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MyEmpsEvent event) {
    	SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

    	// Assigning eventdpid here is what narrows later keyword searches in loadEmps(String) to
    	// this department.
    	final String dpid = eventdpid = event.getDpid();
        spe.putString("mydpid", eventdpid).commit();
        final EmpResult empResult = eventempResult = event.getEmpResult();
        final String name = event.getName();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyEmpsList(name, empResult, dpid);
            }
        });
    }
}
