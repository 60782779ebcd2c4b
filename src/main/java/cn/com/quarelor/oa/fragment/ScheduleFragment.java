/*
 * Shows one person's schedule as a calendar, a day list and a three-segment weekly list. It starts
 * with the signed-in account and can switch to other people fetched from the server. onCreate
 * builds both adapters, registers a refresh receiver and fetches the viewable people. onCreateView
 * adds the action bar buttons and requests today's summary, which parseScheduleData splits into
 * last, this and next week (sparseArray keys 0, 1 and 2), the month's reminder days and today's
 * entries. Calendar taps then load single days, and month changes reload reminder days. Every
 * parsed schedule is also upserted into the local ActiveAndroid table by server id, except expired
 * one-off ones.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.SegmentBar;
import cn.com.quarelor.oalibrary.widgets.calendar.Day;
import cn.com.quarelor.oalibrary.widgets.calendar.ExtendedCalendarView;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private boolean isFirstFlag;
    private View mainView;
    private ScheduleAdapter mAdapter;
    private ScheduleAdapter tabAdapter;
    /**
     * Weekly lists keyed by segment index: 0 is last week, 1 this week and 2 next week. Only
     * parseDataArray calls with save set to true fill it.
     */
    private SparseArray<List<ScheduleModel>> sparseArray;
    private ExtendedCalendarView calendarView;
    /**
     * Display names built on the first tap of the person button and reused afterwards, in the
     * order the person list had at that moment.
     */
    private String[] names;
    private String title;
    /**
     * Person whose schedule is shown, sent as userId in every schedule request. It starts as the
     * signed-in account and is replaced from the person dialog.
     */
    private PersonModel currentModel;
    /**
     * Last month value reported by the calendar, kept so a recreated view can return to that
     * month.
     */
    private String tmpDate;
    /**
     * Reminder day strings from the last parsed month, reapplied when the view is recreated; null
     * until a month has been parsed.
     */
    private List<String> days = null;


    /**
     * Fetches the reminder days of the given month for currentModel. On success it marks them on
     * the calendar and empties the day list, so entries of a day clicked earlier are not left
     * under another month.
     */
    private void loadMonth(String tmpDate) {
        showLoadImg();
        try {
            JSONObject params = new JSONObject();
            params.put("userId", currentModel.getUserId());
            params.put("time", tmpDate);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_DATA_MONTH()).content(params.toString()).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    super.onSuccess(jsonArray);
                    dismissLoadImg();
                    try {
                        setMonthRemind(jsonArray);
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {
            dismissLoadImg();
        }
    }

    /**
     * Fetches one day's entries for currentModel and hands them to the day list. They are parsed
     * with index -1 and save false, so sparseArray and the week tabs are untouched, but each entry
     * is still upserted locally.
     */
    private void loadDay(String date) {
        showLoadImg();
        try {
            JSONObject params = new JSONObject();
            params.put("userId", currentModel.getUserId());
            params.put("time", date);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_DATA_DAY()).content(params.toString()).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    try {
                        dismissLoadImg();
                        addThisListView(parseDataArray(-1, jsonArray, false));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {
            dismissLoadImg();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sparseArray = new SparseArray<List<ScheduleModel>>();
        mAdapter = new ScheduleAdapter(getActivity());
        tabAdapter = new ScheduleAdapter(getActivity());
        title = getArguments().getString("title");
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        // Registered against the activity here and unregistered in onDestroy. Both calls go
        // through getActivity(), so they must stay paired.
        getActivity().registerReceiver(refreshReceiver, filter);
        currentModel = MyOAApp.getInstance().getAccount();
        // Queried with the signed-in account's id rather than currentModel, so the person list
        // does not depend on who is currently selected.
        requestUserData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
            public String getTitleMsg() {
                return title;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        // Adds the action bar buttons for currentModel and starts the weekly request each time a
        // view is created.
        initData();
        View root = inflater.inflate(R.layout.oa_schedule, container, false);
        calendarView = (ExtendedCalendarView) root.findViewById(R.id.time);
        calendarView.setOnDayClickListener(dayClickListener);
        calendarView.setButtonView((TextView) root.findViewById(R.id.title), (ImageView) root.findViewById(R.id.button1), (ImageView) root.findViewById(R.id.button2));
        mainView = root.findViewById(R.id.main);
        SegmentBar customBar = (SegmentBar) root.findViewById(R.id.custom_bar);
        customBar.setValue(getActivity(), getResources().getStringArray(R.array.oa_schedules));
        customBar.setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {
            @Override
            public void onBarItemChanged(int index) {
                chooseTab(index);
            }
        });
        // Segment 1 is this week, the same sparseArray key that parseScheduleData selects once
        // data arrives.
        customBar.setDefaultBarItem(1);
        // The framework list id holds the day list (mAdapter) and R.id.list holds the week tabs
        // (tabAdapter). Both share this fragment's item handler.
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(tabAdapter);
        list.setOnItemClickListener(this);
        // Pins the header inside the scroll view, collapsing to no less than 35 dp converted to
        // pixels.
        StikkyHeaderBuilder.stickTo((ScrollView) root.findViewById(R.id.scrollview))
                .setHeader(R.id.header, (RelativeLayout) root)
                .minHeightHeader(Utils.convertDIP2PX(getActivity(), 35))
                .build();
        initLoadImg((TextView) root.findViewById(R.id.load));
        if (!isFirstFlag) {
            requestDataByTime();
            isFirstFlag = true;
        } else {
            // Returns the calendar to the last month reported by monthChange. The text before the
            // first '-' is parsed as the year and the next part as the month; a value without '-'
            // makes strings[1] throw.
            if (!TextUtils.isEmpty(tmpDate)) {
                String[] strings = tmpDate.split("-");
                calendarView.setCalendar(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
            }
            // Reapplies the cached reminder days, because the freshly inflated calendar starts
            // without them.
            if (days != null) {
                calendarView.setDayReminder(days);
            }
        }
        return root;
    }

    private ExtendedCalendarView.OnDayClickListener dayClickListener = new ExtendedCalendarView.OnDayClickListener() {
        @Override
        public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
            // Passes the Day's month plus one to Utils.getDate together with its year and day.
            loadDay(Utils.getDate(day.getYear(), day.getMonth() + 1, day.getDay()));
        }

        @Override
        public void monthChange(String selectedMonth) {
            // Saved before the request starts, so onCreateView can restore this month even if the
            // load fails.
            tmpDate = selectedMonth;
            loadMonth(selectedMonth);
        }
    };

    /**
     * Rebuilds the action bar buttons and reloads the weekly summary for currentModel. It runs
     * again after a person is picked, once the old buttons have been removed.
     */
    private void initData() {
        setUserDataItem();
        setSearchBarItem();
        setEditBarItem();
        setGroupBarItem();
        showLoadImg();
        requestDataByTime();
        isFirstFlag = true;
    }

    private void setUserDataItem() {
    	// The person picker is added only when config SCHEDULE_PERSON equals 1; a missing value
    	// falls back to 0 and hides it.
    	if (Constant.getValue("SCHEDULE_PERSON", 0) == 1) {
    		addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    // Built once. Changes to the person list after the first tap do not reach the
                    // dialog while this fragment lives.
                    if (names == null) {
                        List<PersonModel> schedulePerson = MyOAApp.getInstance().getSchedulePerson();
                        names = new String[schedulePerson.size()];
                        for (int i = 0; i < schedulePerson.size(); i++) names[i] = schedulePerson.get(i).getRealName();
                    }
                    TwDialogBuilder dialogBuilder = new TwDialogBuilder(getActivity());
                    dialogBuilder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the live person list, so it matches names only while
                            // that list is unchanged since names was built.
                            currentModel = MyOAApp.getInstance().getSchedulePerson().get(which);
                            // Old buttons are removed first because initData adds a fresh set.
                            // That set includes an edit button that depends on the new person's
                            // state.
                            removeRightActions();
                            initData();
                        }
                    });
                    dialogBuilder.create().show();
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    // Used as the button text, so the button names the person currently displayed.
                    return currentModel.getRealName();
                }
            });
		}
    }

    private void setSearchBarItem() {
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
            }

            @Override
            public void performAction(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("personModel", currentModel);
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleSearchFragment.class, bundle);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
    }

    private void setEditBarItem() {
        // The edit button is left out when the person's state is "v". That state comes from
        // parseScheduleUserData or from the account.
        if (!"v".equals(currentModel.getState())) {
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_edit;
                }

                @Override
                public void performAction(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("personModel", currentModel);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, bundle);
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return null;
                }
            });
        }
    }

    private void setGroupBarItem() {
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_schedule;
            }

            @Override
            public void performAction(View view) {
                // Toggles the main panel, sliding it out when visible and back in when hidden.
                if (mainView.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_left_out);
                    mainView.startAnimation(animation);
                    mainView.setVisibility(View.GONE);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_left_in);
                    mainView.startAnimation(animation);
                    mainView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
    }

    private void chooseTab(int index) {
        // A segment with no stored list, as before the weekly response arrives, empties the tab
        // list.
        if (sparseArray.get(index) == null) tabAdapter.clear();
        else tabAdapter.addAll(sparseArray.get(index));
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever adapter was tapped. The edit screen receives the model,
        // its id as "mid" and the shown person.
        ScheduleModel m = (ScheduleModel) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", m);
        bundle.putLong("mid", m.getId());
        bundle.putSerializable("personModel", currentModel);
        FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, bundle);
    }

    private void requestUserData() {
        try {
            // The ApiUtil format string takes the URL-encoded id of the signed-in account.
            String url = String.format(ApiUtil.getInstance().SCHEDULE_USER_DATA_URL(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
            getHttpClient();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        // On a parse error the exception is only logged, and the previously stored
                        // person list stays in place.
                        parseScheduleUserData(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                }
            });
        } catch (Exception e) {
        }
    }

    private void requestDataByTime() {
        try {
            // Sends today's date as yyyy-MM-dd with scheduleType fixed to "0". Locale.CHINA keeps
            // the formatting independent of the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONObject param = new JSONObject();
            param.put("scheduleType", "0");
            param.put("time", formatter.format(new Date()));
            param.put("userId", currentModel.getUserId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_DATA_URL()).content(param.toString())
                    .build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject data) {
                    super.onSuccess(data);
                    // parseScheduleData catches its own errors, so dismissLoadImg still runs after
                    // a bad payload.
                    parseScheduleData(data);
                    dismissLoadImg();
                }

                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The three week lists must be in sparseArray before chooseTab(1) reads index 1. Any missing
     * key or parse error stops the remaining steps silently. For example, without lastWeekSchedule
     * neither the tabs, the reminders nor today's list are filled.
     */
    private void parseScheduleData(JSONObject data) {
        try {
            parseDataArray(0, data.getJSONArray("lastWeekSchedule"), true);
            parseDataArray(1, data.getJSONArray("thisWeekSchedule"), true);
            parseDataArray(2, data.getJSONArray("nextWeekSchedule"), true);
            setMonthRemind(data.getJSONArray("mothRemind"));
            addThisListView(parseDataArray(-1, data.getJSONArray("todaySchedule"), false));
            chooseTab(1);
        } catch (Exception e) {
        }
    }

    private void parseScheduleUserData(JSONObject data) throws JSONException {
    	// Any value other than the string "true" stores an empty list, which replaces a person
    	// list set earlier.
    	String success = data.getString("success");
    	List<PersonModel> personModels = new ArrayList<PersonModel>();
    	if("true".equals(success)) {
    		JSONArray jsonArray = data.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                PersonModel model = new PersonModel();
                model.setUserId(jsonObj.getString("leaderguid"));
                model.setRealName(jsonObj.getString("leadername"));
                model.setState(jsonObj.getString("state"));
                personModels.add(model);
            }
    	}
        MyOAApp.getInstance().setSchedulePerson(personModels);
    }

    private void setMonthRemind(JSONArray jsonArray) throws JSONException {
        // A new list replaces days on each call, so reminders from the previous month are not
        // kept.
        days = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) days.add(jsonArray.getJSONObject(i).getString("day"));
        calendarView.setDayReminder(days);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action reloads the weekly summary for
            // currentModel, who may differ from the signed-in account.
            showLoadImg();
            requestDataByTime();
        }
    };

    private void addThisListView(List<ScheduleModel> list) {
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns server schedule objects into models and returns them; with save set, the list is also
     * stored under index. An empty array still stores an empty list, so the key exists even when
     * the server has no entries.
     */
    private List<ScheduleModel> parseDataArray(int index, JSONArray jsonArray, boolean save) throws JSONException {
        List<ScheduleModel> models = new ArrayList<ScheduleModel>();
        if (jsonArray.length() == 0) {
            if (save) sparseArray.put(index, models);
            return models;
        }
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
        	ScheduleModel model = new ScheduleModel();
        	JSONObject jsonObj = jsonArray.getJSONObject(i);
            model.setTitle(jsonObj.getString("content"));
            model.setTime(Utils.getDateTime(jsonObj.getString("time")));
            model.setState(jsonObj.getInt("status"));
            model.setLevel(jsonObj.getInt("level"));
            // An empty recycletype gives cycle 0. Any other value must parse as an int, or the
            // JSONException aborts the whole array.
            if (TextUtils.isEmpty(jsonObj.getString("recycletype"))) model.setCycle(0);
            else model.setCycle(jsonObj.getInt("recycletype"));
            model.setText(jsonObj.getString("remark"));
            model.setRemindTime(Utils.getCSTDateTime(jsonObj.getString("remindTime")));
            model.setServerId(jsonObj.getString("scheduleId"));
            model.setScheduleType(jsonObj.has("scheduleType") ? jsonObj.getString("scheduleType"): "");
            model.setIs_public(jsonObj.has("is_public") ? jsonObj.getString("is_public"): "");
            // Looks up an existing local row with the same server id, so the save below can update
            // it instead of inserting a duplicate.
            ScheduleModel stored = new Select().from(ScheduleModel.class).where("serverId=?", jsonObj.getString("scheduleId")).executeSingle();
            // one-off schedules whose reminder time has passed are not stored locally
            if (model.getCycle() == 0 && model.getRemindTime() < System.currentTimeMillis()) model.setId(0L);
            else {
                // With no match a new row is inserted; otherwise copying mId makes save() write
                // over the stored row. For example, cycle 0 with a remind time an hour ago sets id
                // 0 and skips saving, while the same entry with cycle 1 is saved. Both are still
                // returned.
                if (stored == null) model.save();
                else {
                    model.mId = stored.mId;
                    model.save();
                }
            }
            models.add(model);
        }
        if (save) sparseArray.put(index, models);
        return models;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls OAAlarmManager.startAlarm with the activity, then removes the receiver registered
        // in onCreate. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        OAAlarmManager.startAlarm(getActivity());
        getActivity().unregisterReceiver(refreshReceiver);
    }

}
