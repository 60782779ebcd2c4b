/*
 * Runs a two-tab contacts screen. Tab 0 is a dial pad above a list of recent calls from the system
 * call log. Tab 1 lists the phone's local contacts, with a letter side bar and a search box. Each
 * list is refreshed the same way: a fresh query builds a new adapter, which is set on the
 * ListView, and the click listeners read the list fields at click time. On the dial tab, the
 * digits in phoneView decide what tRecordView shows: the call log when they are empty, employee
 * matches otherwise. The host MainTabActivity reaches the dial pad through its operation field,
 * which is set in onResume and cleared in onPause.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.KeyboardAdapter;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.adapter.TelepSearchContactAdapter;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.ldbook.model.KeyBoardOperation;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.ListSideBar.OnTouchingLetterChangedListener;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.ldbook.widget.SegmentBar.OnSegmentBarChangedListener;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * //联系记录 //本地联系人 //搜索
 */
public class MyContactsFragment extends Fragment implements OnItemClickListener, OnClickListener,
        KeyBoardOperation
{
    /**
     * Local contacts shown on tab 1. The list is replaced as a whole on every reload or search,
     * and the item click listeners read this field at click time, so positions index the list
     * behind the current adapter.
     */
    private List<ContactModel>  loacl_contact_list = new ArrayList<ContactModel>();
    private List                contactVersionList = new ArrayList();
    private LocalContactAdapter localContactAdapter;
    private TextView            fastPosition;
    private ListSideBar         listSideBar;
    private ListView            localListView;

    private TelepSearchContactAdapter telepSearchContactAdapter;
    private KeyboardAdapter           keyAdapter;
    private Button                    phoneDel;
    private TextView                  phoneView;
    private TelepRecordAdapter        tRecordAdapter;
    private ListView                  tRecordView;

    private View callView;
    private View searchView;
    private View localView;
    private View inputView;

    private EditText  searchEditText;
    private ImageView searchImageView;
    /**
     * Latest text of the search box, stored by the text watcher and read by
     * setSearchLocalContactList.
     */
    private String    searchString;

    List <TelepSearchContact> searchTelepPersonList = new ArrayList <TelepSearchContact>();// 搜索到的远程联系人

    /**
     * Tab pages in tab order, so an index from the segment bar maps straight onto its page: 0 is
     * the dial page and 1 is the local contacts page.
     */
    private List <View> views;

    /**
     * Tab selected last, 0 or 1. The text watcher reads it to decide whether typing should filter
     * the local contact list.
     */
    private int lastIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The call-log adapter is built once here and reused by every later setDaileList call. In
        // the shown code, its data changes after this only through deleteRecord.
        keyAdapter = new KeyboardAdapter(getActivity());
        // For version type 5 the call log is not read, and the recent-call list starts empty.
        if (MyApp.getInstance().getVersionType() != 5)
        {
            tRecordAdapter = new TelepRecordAdapter(getActivity(), lookupTelepRecord(getActivity()), new Handler());
        }
        else
        {
            tRecordAdapter = new TelepRecordAdapter(getActivity(), new ArrayList <Call>(), new Handler());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.contacts, null);

        // Filled below with exactly two pages, so only tab indexes 0 and 1 are valid in the tab
        // listener.
        views = new ArrayList <View>();

        SegmentBar segmentBar = (SegmentBar) rootView.findViewById(R.id.ll_segment_bar);
        segmentBar.setValue(getActivity(), getActivity().getResources().getStringArray(R.array.my_contacts_tabs));
        segmentBar.setDefaultBarItem(0);

        searchView = rootView.findViewById(R.id.search_layout);

        tRecordView = (ListView) rootView.findViewById(R.id.phone_record);
        searchImageView = (ImageView) rootView.findViewById(R.id.cit_search_delete);
        searchEditText = (EditText) rootView.findViewById(cn.com.quarelor.oa.R.id.cit_search);

        localView = rootView.findViewById(R.id.local_layout);

        inputView = rootView.findViewById(R.id.btn_1);

        localListView = (ListView) rootView.findViewById(R.id.local);

        listSideBar = (ListSideBar) rootView.findViewById(R.id.fast_scroller);
        fastPosition = (TextView) rootView.findViewById(R.id.fast_position);

        listSideBar.setGroup(2);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        callView = rootView.findViewById(R.id.call);

        views.add(callView);// 每个view对应一个tab
        views.add(localView);

        // Puts the call-log adapter and its listeners on tRecordView before any digits are typed.
        setDaileList();

        GridView keyboardView = (GridView) callView.findViewById(R.id.keyboard);
        keyboardView.setAdapter(keyAdapter);
        keyboardView.setOnItemClickListener(this);// 数字键盘

        phoneDel = (Button) rootView.findViewById(R.id.btn_del);
        phoneView = (TextView) rootView.findViewById(R.id.phone);

        phoneDel.setOnClickListener(this);
        phoneDel.setOnLongClickListener(new OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Clearing the digits also swaps tRecordView back from search results to the call
                // log, which a single delete tap does only one character at a time.
                phoneView.setText("");// 清空
                setDaileList();
                return true;
            }
        });

        phoneView.setOnClickListener(this);

        // Runs on every tab switch. It hides the soft keyboard, resets the search text, prepares
        // the chosen page, then shows only that page and stores the index in lastIndex.
        segmentBar.setOnSegmentBarChangedListener(new OnSegmentBarChangedListener()
        {
            @Override
            public void onBarItemChanged(int selectIndex)
            {
                try
                {
                    // getCurrentFocus can be null when no view has focus, so any failure here is
                    // ignored and the tab switch carries on.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e)
                {

                }

                searchEditText.setText("");
                if (selectIndex == 1)
                {
                    // the phone's contacts may have changed since the last load (an import)
                    setLocalContactList();
                    // The search bar on the local tab is shown only while contactVersionList holds
                    // at most one entry.
                    if (contactVersionList.size() > 1)
                    {
                        searchView.setVisibility(View.GONE);
                    }
                    else
                    {
                        searchView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    searchView.setVisibility(View.GONE);
                    // The dial pad is reopened only when the user arrives from the other tab.
                    // Re-selecting tab 0 leaves it as it is.
                    if (lastIndex != selectIndex)
                    {
                        inputView.setVisibility(View.VISIBLE);
                    }
                }
                // The text was cleared just above, so in practice this branch hides the clear
                // icon.
                if (searchEditText.getText().toString().length() == 0)
                {
                    searchImageView.setVisibility(View.GONE);
                }
                else
                {
                    searchImageView.setVisibility(View.VISIBLE);
                }

                // Hides every page before showing the selected one. An index above 1 would throw
                // here, because views holds two pages.
                for (int i = 0; i < views.size(); i++)
                {
                    View view = views.get(i);
                    if (view.getVisibility() == View.VISIBLE)
                    {
                        view.setVisibility(View.GONE);
                    }
                }
                views.get(selectIndex).setVisibility(View.VISIBLE);
                lastIndex = selectIndex;
            }
        });
        segmentBar.setDefaultBarItem(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The local list and the search watcher are set up here, after the views exist, so the
        // adapter the side bar scrolls is in place early.
        setLocalContactList();
        setSearchPart();

        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        // Registers this fragment as the host activity's keyboard operation, so the activity can
        // call showOrHideKeyBoard and canBack. The cast requires the host to be a MainTabActivity.
        super.onResume();

        ((MainTabActivity) getActivity()).operation = this;

        searchEditText.setText("");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void setLocalContactList()
    {
        // Rebuilds the full local list from the phone's contacts and replaces both the list and
        // the adapter.
        loacl_contact_list.clear();
        loacl_contact_list = ContactModel.selectLocalContact(getActivity());
        localContactAdapter = new LocalContactAdapter(getActivity(), loacl_contact_list, false);
        localListView.setAdapter(localContactAdapter);
        localContactAdapter.notifyDataSetChanged();

        localListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                // The clicked row supplies a contact id. This is mapped to a raw contact id, the
                // full contact is loaded, and it is sent to ContactDetailActivity together with
                // the contact id as local_id.
                int pid = loacl_contact_list.get(position).getPid();
                String rawId = ContactModel.lookupRawidByContactid(getActivity(), pid + "");
                ContactModel person = ContactModel.getLocalPerson(getActivity(), rawId);
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("obj", person);
                intent.putExtra("isPrivateContact", true);
                intent.putExtra("local_id", pid + "");

                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 搜索框
     */
    private void setSearchPart()
    {
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.i("test", "onTextChanged");
                searchString = s.toString();
                // Keeps the cursor at the end of the text after each change.
                searchEditText.setSelection(s.length());

                // Non-empty text shows the clear icon and filters the local list. Empty text hides
                // the icon and restores the full list. Both happen only while tab 1 is active.
                if (searchString.length() > 0)
                {
                    searchImageView.setVisibility(View.VISIBLE);
                    // A new listener is set on every keystroke and replaces the previous one. A
                    // tap clears the text, which fires this watcher again with empty text, then
                    // hides the soft keyboard.
                    searchImageView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            searchEditText.setText("");
                            try
                            {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    });

                    if (lastIndex == 1)
                    {
                        setSearchLocalContactList();
                    }
                }
                else if (searchString.length() == 0)
                {
                    searchImageView.setVisibility(View.GONE);

                    if (lastIndex == 1)
                    {
                        setLocalContactList();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    private void setSearchLocalContactList()
    {
        loacl_contact_list.clear();
        // Replaces the local list with the contacts whose sort key matches searchString. The
        // adapter and click listener are rebuilt to match.
        loacl_contact_list = ContactModel.searchPersonBysortkey(getActivity(), searchString);
        localContactAdapter = new LocalContactAdapter(getActivity(), loacl_contact_list, false);
        localListView.setAdapter(localContactAdapter);

        localListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                int pid = loacl_contact_list.get(position).getPid();
                String rawId = ContactModel.lookupRawidByContactid(getActivity(), pid + "");
                ContactModel person = ContactModel.getLocalPerson(getActivity(), rawId);
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("isPrivateContact", true);
                intent.putExtra("obj", person);
                intent.putExtra("local_id", pid + "");

                getActivity().startActivity(intent);
            }
        });
    }

    /*************************************** 通话 ***************************************/

    /**
     * 键盘点击事件
     */
    @Override
    public void onItemClick(AdapterView <?> parent, View v, int position, long id)
    {
        KeyBoard key = (KeyBoard) parent.getItemAtPosition(position);
        // Appends the tapped key's text to the digits. For example, "13" plus key "8" gives "138",
        // and the search then runs on "138".
        String number = phoneView.getText().toString() + key.getKey();
        phoneView.setText(number);
        setSearchTelepPerson(number);
    }

    /**
     * 删除点击事件
     */
    public void onClick(View v)
    {
        // Handles both the delete button and a tap on the number display.
        if (R.id.btn_del == v.getId())
        {
            String number = phoneView.getText().toString();
            if (TextUtils.isEmpty(number))
            {
                setDaileList();
            }
            else
            {
                // Drops the last character. For example, "138" becomes "13" and the search runs
                // again, while "1" becomes "", which brings the call log back. Tapping with
                // nothing typed just re-installs the call log.
                number = number.substring(0, number.length() - 1);
                phoneView.setText(number);
                if (number.length() > 0)
                {
                    setSearchTelepPerson(number);
                }
                else
                {
                    setDaileList();
                }
            }
        }
        else if (R.id.phone == v.getId())
        {
            // A tap on the number dials it through ACTION_CALL, which places the call directly and
            // needs the call permission. Nothing happens when no digits are entered.
            if (!TextUtils.isEmpty(phoneView.getText().toString())) startActivity(new Intent(Intent.ACTION_CALL, Uri
                    .parse("tel:" + phoneView.getText().toString())));
        }
    }

    /**
     * 打电话联系人列表
     */
    private void setDaileList()
    {
        // Re-attaches the shared call-log adapter. The listeners below replace whatever
        // setSearchTelepPerson installed.
        tRecordView.setAdapter(tRecordAdapter);

        // 通话记录长按事件
        tRecordView.setOnItemLongClickListener(new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(final AdapterView <?> parent, View view, final int position, long id)
            {
                // A long press asks for confirmation. Only on OK is the entry removed, first from
                // the system call log and then from the adapter.
                new TwDialogBuilder(getActivity()).setTitle(R.string.attention)
                        .setMessage(R.string.del_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The Call is read when OK is pressed, using the position captured
                                // at the long press.
                                Call call = (Call) parent.getItemAtPosition(position);
                                // 删除通话记录
                                deleteTelepRecordByNameAndNumber(call._id);
                                tRecordAdapter.deleteRecord(call);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();

                return true;
            }
        });

        tRecordView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                // The first touch-driven scroll slides the dial pad out of view. Flings and idle
                // states leave it unchanged.
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (inputView.getVisibility() == View.VISIBLE)
                    {
                        inputView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
                        inputView.setVisibility(View.GONE);
                    }

                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                default:
                    return;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        tRecordView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                // While the dial pad is open, the first tap on a call entry only closes the pad. A
                // tap after that dials the entry's number.
                if (inputView.getVisibility() == View.VISIBLE)
                {
                    inputView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
                    inputView.setVisibility(View.GONE);
                    return;
                }

                Call call = (Call) parent.getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.number));
                startActivity(intent);
            }
        });// 通话记录点击事件
    }

    private void setSearchTelepPerson(String person_name)
    {
        // Starts from an empty result. Only version types 4 and 5 fill it with employee matches,
        // so for other types the list shows nothing.
        searchTelepPersonList.clear();
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5)
        {
            searchTelepPersonList = EmployeePojo.getEmps4(person_name);
        }
        // The typed digits are passed on as well as the matches, for the adapter's display.
        telepSearchContactAdapter = new TelepSearchContactAdapter(getActivity(), searchTelepPersonList, person_name);
        tRecordView.setAdapter(telepSearchContactAdapter);
        // Replaces the call-log click listener. Tapping a match dials its number directly.
        tRecordView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                TelepSearchContact tSearchContact = (TelepSearchContact) parent.getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tSearchContact.nnumberString));
                startActivity(intent);
            }
        });// 搜索结果点击事件
    }

    /**
     * 查询近期通话记录
     * 
     * @param context
     * @return 通话记录列表
     */
    public List <Call> lookupTelepRecord(Context context)
    {
        List <Call> queryList = new ArrayList <Call>();
        // Reads the id, time, cached name, number and call type for each entry.
        String[] projection = new String[] { CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE };
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // The sort clause orders the entries newest first and caps the result at 50 rows.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC limit 0,50");
        while (cursor.moveToNext())
        {
            int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
            String call_date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            // The DATE column holds epoch milliseconds, which are parsed and then formatted as a
            // two-digit year, month and day.
            Date time_call = new Date(Long.parseLong(call_date));
            // 日期
            String date_str = dateFormat.format(time_call);
            if (date_str.equals(""))
            {
                date_str = dateFormat1.format(time_call);
            }
            // 姓名
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            // 号码
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            // 通话类型
            String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));

            // The numeric id is stored as a string, and it is this string that
            // deleteTelepRecordByNameAndNumber later matches against _ID.
            Call dailContact = new Call(name, number, type, date_str, _id + "");

            queryList.add(dailContact);
        }
        // The cursor is closed after the loop and is not used again.
        cursor.close();
        cursor = null;
        return queryList;
    }

    /**
     * 删除系统通话记录
     * 
     * @param id
     */
    public void deleteTelepRecordByNameAndNumber(String id)
    {
        // Despite the name, the delete matches only on the call log's _ID column. Writing to the
        // call log needs the corresponding permission.
        getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { id });
    }

    /**
     * Connects the letter side bar to the local list. While a letter is touched, it is shown in
     * the overlay and the list jumps to that letter's first row.
     */
    public class OnTouchingLetterChangedListenerImpl implements OnTouchingLetterChangedListener
    {
        public OnTouchingLetterChangedListenerImpl()
        {

        }

        @Override
        public void onTouchingLetterChanged(String s)
        {
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            int position;
            // Asks whichever local adapter is current, full or filtered, for the row of this
            // letter. A negative result means no match, and the list is not moved.
            position = localContactAdapter.scrollToString(s);
            if (position >= 0)
            {
                localListView.setSelectionFromTop(position, 0);
            }

        }

        @Override
        public void onTouchOver()
        {
            // When the touch ends, the overlay is cleared and made invisible.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void showOrHideKeyBoard()
    {
        // Toggles the dial pad. Only hiding it plays the push_up_out animation.
        if (inputView.getVisibility() == View.GONE) inputView.setVisibility(View.VISIBLE);
        else
        {
            inputView.setVisibility(View.GONE);
            inputView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
        }
    }

    @Override
    public boolean canBack()
    {
        // Going back is allowed only once the dial pad is hidden. While it is open, the host is
        // told not to go back.
        if (inputView.getVisibility() == View.GONE)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onPause()
    {
        // Besides the superclass call, clears the host's operation reference, so the activity
        // stops routing keyboard calls to this fragment while it is paused.
        super.onPause();

        ((MainTabActivity) getActivity()).operation = null;
    }
}
