package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LYGShowMumEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.DiaryAllFragment;
import cn.com.quarelor.oa.fragment.DiaryFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskListFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.CacheUrlModel;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.MyHorizontalScrollView;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.oalibrary.widgets.SegmentBar;
import cn.com.quarelor.word.util.LogUtil;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.twotoasters.jazzylistview.JazzyGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class OAFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View[] tabsView;// 多个滑动部分的容器数组
    private TextView requestBtn;
    private TextView loadView;
    private PullToZoomScrollViewEx scrollView;
    private ImageView zoomView;
    private MyHorizontalScrollView horizontalScrollView;
    private ScrollTextView mqrqueeView;
    private ImageView leftView;
    private ImageView rightView;
    private LinearLayout notification_header;
    private ScrollTextView autoTextScroll;
    private int scrollIndex;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private String imagePath;
    private String tempImgPath;
    private TaskCenterAdapter taskAdapter;
    private Handler handler;
    private MenuGridAdapter gridAdapter1;
    private MenuGridAdapter gridAdapter2;
    private SegmentBar segBar;
    private CustomSegment taskSegment;
    private ListView todoList;

    public class DocumentUnread {

        public boolean hasData;

        public DocumentUnread(boolean hasData) {
            this.hasData = hasData;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyOAApp.getInstance().setDrawableId(R.drawable.loading);

        // Clearing the cached columns makes initView request them again for this fragment.
        ApiUtil.getInstance().getMainColumn().clear();
        ApiUtil.getInstance().getBeginColumn().clear();

        // Event subscriptions such as onUserEvent start here and end in onDestroy.
        EventBus.getDefault().register(this);

        handler = new Handler();

        taskAdapter = new TaskCenterAdapter(getActivity());
        taskAdapter.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });
        taskAdapter.setGetBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                // A task flagged isForceBack "1" uses the force-back request. Any other task uses
                // the normal get-back request, which needs a step index.
                if("1".equals(model.getIsForceBack())){
                    toForceBack(model);
                }else {
                    toGetBack(model);
                }
            }
        });

        taskAdapter.setStatusListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaskModel model = (TaskModel) v.getTag();
                if (null != model) {
                    // Types 8, 2 and 20 are received, types 9, 10 and 21 are handled, and type 11
                    // is marked read. Other types do nothing.
                    if (8 == model.getType() || 2 == model.getType()||20 == model.getType()) {
                        // 收取
                        if (Constant.getValue("TRANSFER_OR_OPEN", 0) == 1 && Constant.getValue("FORWARD_MODE", 0) == 1){
                            if (!TextUtils.isEmpty(model.getGovDep()) && model.getGovDep().equals("yes")){
                                showMore(model);
                            }else {
                                recvTask(model);
                            }
                        }else if (Constant.getValue("FORWARD_MODE", 0) == 1){
                            showMore(model);
                        }else{
                            recvTask(model);
                        }

                    } else if (9 == model.getType() || 10 == model.getType()||21 == model.getType()) {

                        // 办理
                        showMore(model);
                    }else if(model.getType() == 11){
                        operateRead(model);
                    }
                }
            }
        });
    }

    /**
     * Builds BQ rows of the given type. "content" may be missing (empty post name), "title" and
     * "detailArr" are required, and a missing field aborts the whole batch by throwing.
     */
    private void parseBQData(JSONArray jsonArray, int type) throws Exception {
        List<TaskModel> data = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TaskModel model = new TaskModel();
            model.setType(type);
            model.setTitle(object.getString("title"));
            model.setPostName(object.has("content") ? object.getString("content") : "");
            model.setTime("");
            model.setCommentJson(object.getJSONArray("detailArr").toString());
            data.add(model);
        }
        taskAdapter.addAll(data);
        taskAdapter.notifyDataSetChanged();
    }

    private String[] documentTitles;

    private int[] documentIcons;

    private String[] documentIconUrl;

    private int[] types;
    private int[] taskNum;
    private int[] segBarNum;

    private boolean isCB = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params come from the layout itself.
        View view = inflater.inflate(R.layout.oa_layout, null);
        init(view);

        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("连云港")) {
            ((TextView) view.findViewById(com.zhihu.matisse.R.id.title)).setText("连云港办公");
        }
        // The gesture lock entry is hidden for some app names. The "泰州" build turns it into a
        // search that uses the currently selected task tab's type.
        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("连云港") || getString(cn.com.quarelor.oa.R.string.app_name).contains("南京") || getString(cn.com.quarelor.oa.R.string.app_name).contains("高港")) {
            view.findViewById(R.id.gesture_lock).setVisibility(View.GONE);
        }
        view.findViewById(R.id.gesture_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), GestureLockSettingFragment.class, null);
            }
        });
        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("泰州")) {
            ((TextView) view.findViewById(R.id.gesture_lock)).setText("搜索");
            view.findViewById(R.id.gesture_lock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    int pos = taskSegment.getLastItem();
                    bundle.putInt("type", types[pos]);
                    bundle.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
                    FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, bundle);
                }
            });
        }
        return view;
    }

    private void initValues(String key, String urgency) {
        try {
            String menuIdKey = Constant.getValue(key);
            JSONArray array = new JSONArray(menuIdKey);
            int realCount = array.length();

            // When urgency contains "true", one extra slot is reserved at the end for the urgent
            // tab. For example, 4 configured entries give arrays of length 5, with index 4 filled
            // after the loop.
            if (urgency.contains("true")) {
                isCB = true;
                realCount += 1;
            }

            documentTitles = new String[realCount];
            documentIcons = new int[realCount];
            types = new int[realCount];
            taskNum = new int[realCount];

            // The loop runs over the configured entries only, not realCount, so the reserved
            // urgent slot stays empty until the isCB block below.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Titles and icons in the config are resource field names, looked up by
                // reflection. An unknown name throws and ends the loop; entries filled before it
                // stay, and the rest keep their defaults.
                Class<?> clazz = Class.forName("cn.com.quarelor.oa.R$string");
                Field field = clazz.getField(object.getString("title"));
                // The fields are static, so the object passed to getInt is ignored.
                documentTitles[i] = getString(field.getInt(field));
                Class<?> sclazz = Class.forName("cn.com.quarelor.oa.R$drawable");
                field = sclazz.getField(object.getString("icon"));
                documentIcons[i] = field.getInt(field);
                types[i] = object.getInt("type");
            }

            // The urgent tab is always the last one and always has task type 7.
            if (isCB) {
                documentTitles[realCount - 1] = getString(R.string.oa_cb);
                documentIcons[realCount - 1] = R.drawable.oa_icon_db;
                types[realCount - 1] = 7;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initServerValues(String key) {
        try {

            JSONArray array = new JSONArray(key);
            int realCount = array.length();

            documentTitles = new String[realCount];
            documentIconUrl = new String[realCount];
            types = new int[realCount];
            taskNum = new int[realCount];

            for (int i = 0; i < realCount; i++) {
                JSONObject object = array.getJSONObject(i);
                documentTitles[i] = object.getString("columnname");
                documentIconUrl[i] = object.getString("icon_yuan");
                types[i] = object.getInt("pid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSegBar(String documents, String urgency) {

        // Network callbacks can arrive after the fragment is detached, and this method needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        MyOAApp.getInstance().setDocument(documents);
        taskSegment = (CustomSegment) scrollView.getPullRootView().findViewById(
                R.id.frame);
        // In TASK_MODEL mode, documents is the column JSON text itself. Otherwise it is the name
        // of a config key such as "DOCUMENTS1" that holds the tab JSON.
        if (Constant.getValue("TASK_MODEL", 0) == 1) {
            initServerValues(documents);
            taskSegment.initTabItems(documentTitles.length);
            taskSegment.initData(documentTitles, documentIconUrl);
        } else {
            initValues(documents, urgency);
            taskSegment.initTabItems(documentTitles.length);
            taskSegment.initData(documentTitles, documentIcons);
        }
        // More than 5 tabs do not fit, so the left and right scroll arrows are shown.
        if (documentTitles.length > 5) {
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        }

        taskSegment.setDelegateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadImg();
                // Each tab view's tag is its index into types, so the arrays from initValues or
                // initServerValues must not change while the bar is in use.
                int index = (int) v.getTag();
                int type = types[index];
                requestTaskList(type);
            }
        });
        segBar.setWeightFlag(true);
        String[] mday;
        if (Constant.getValue("MY_START", 1) == 0) {
            mday = getResources().getStringArray(cn.com.quarelor.oa.R.array.oa_main_tabs2);
        } else {
            mday = getResources().getStringArray(cn.com.quarelor.oa.R.array.oa_main_tabs);
        }

        // One entry per bottom-bar label. showCircle writes indexes 0 and 1, so the label array
        // needs at least two entries.
        segBarNum = new int[mday.length];

        segBar.setValue(getActivity(), mday);
        SegmentBar.OnSegmentBarChangedListener onSegmentBarChangedListener = new SegmentBar.OnSegmentBarChangedListener() {

            // Prepares the tab being left and returns how long to wait, in milliseconds, before
            // swapping. Leaving tab 0 plays the "out" animation and hides it when the animation
            // ends. Leaving tab 1 returns 0. Leaving tab 2 waits 400 ms.
            private int getDelay() {
                if (lastTabIndex == 0) {
                    Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.out);
                    out.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tabsView[0].setVisibility(View.GONE);
                        }
                    });
                    tabsView[lastTabIndex].startAnimation(out);
                    return 0;
                } else if (lastTabIndex == 1) {

                    JazzyGridView gridView = (JazzyGridView) tabsView[lastTabIndex];
                    gridView.removeAnimation();
                    gridView.setShowFlag(false);
                    gridAdapter1.notifyDataSetChanged();
                } else {

                    JazzyGridView gridView = (JazzyGridView) tabsView[lastTabIndex];
                    gridView.removeAnimation();
                    gridView.setShowFlag(false);
                    gridAdapter2.notifyDataSetChanged();
                    return 400;
                }

                return 0;
            }

            @Override
            public void onBarItemChanged(final int segmentItemIndex) {

                // The first call comes from setDefaultBarItem(0) below. It shows tab 0 with no
                // animation delay and skips the unread-count requests that later switches make.
                if (lastTabIndex == -1) {
                    lastTabIndex = 0;
                    Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.in);
                    // Tab 0 is made visible here even if segmentItemIndex is not 0; only the bar
                    // selection follows segmentItemIndex.
                    tabsView[lastTabIndex].startAnimation(in);
                    tabsView[lastTabIndex].setVisibility(View.VISIBLE);
                    segBar.changeLast(lastTabIndex);

                    segBar.setChooseBarItem(segmentItemIndex);

                    return;
                }
                if (Constant.getValue("NOTICES_MAIL_UNREAD", 0) == 1) {
                    requestGGNoTicesColumnCount();
                    requestGGMailColumnCount();
                } else {
                    requestColumnCount();
                }

                int delay = getDelay();

                // lastTabIndex still names the old tab inside this runnable until it is reassigned
                // below. The old tab is therefore hidden before the new one is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabsView[lastTabIndex].setVisibility(View.GONE);

                        if (segmentItemIndex == 0) {
                            Animation in;
                            in = AnimationUtils.loadAnimation(getActivity(), R.anim.in);

                            tabsView[segmentItemIndex].startAnimation(in);

                            tabsView[segmentItemIndex].setVisibility(View.VISIBLE);
                        } else if (segmentItemIndex == 1) {
                            JazzyGridView gridView = (JazzyGridView) tabsView[segmentItemIndex];
                            gridView.removeAnimation();
                            gridView.setShowFlag(true);
                            gridAdapter1.notifyDataSetChanged();
                            gridView.setVisibility(View.VISIBLE);
                        } else if (segmentItemIndex == 2) {
                            JazzyGridView gridView = (JazzyGridView) tabsView[segmentItemIndex];
                            gridView.removeAnimation();
                            gridView.setShowFlag(true);
                            gridAdapter2.notifyDataSetChanged();
                            gridView.setVisibility(View.VISIBLE);
                        }
                        // The new index must be saved before changeLast so the bar and the next
                        // getDelay call see the same tab.
                        lastTabIndex = segmentItemIndex;
                        segBar.setChooseBarItem(segmentItemIndex);
                        segBar.changeLast(lastTabIndex);
                    }
                }, delay);
            }
        };


        segBar.setOnSegmentBarChangedListener(onSegmentBarChangedListener);

        // 设置默认选中项
        segBar.setDefaultBarItem(0);
        // If no tab types were loaded, types[0] throws. The exception is swallowed and no list is
        // requested.
        try {
            requestTaskList(types[0]);
        } catch (Exception e) {
        }
    }

    private void requestTodoCount() {
        if (Constant.getValue("SHOW_NUM", 0) == 1) {
            getNum();
        }
    }


    private List<NotifyModel> notifyList = new ArrayList<NotifyModel>();


    public void getNum() {
        // The task count URL is formatted with 0 and the URL-encoded user id.
        String url = String.format(ApiUtil.getInstance().getTaskCount(), 0, URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            int todoNum = response.getInt("count");
                            // The to-do count is saved under "num1"; requestRecvCount saves its
                            // count under "num2".
                            SharedPreferences pref = getActivity().getSharedPreferences("totle_unread_oa", Context.MODE_PRIVATE);
                            pref.edit().putInt("num1", todoNum).commit();
                            EventBus.getDefault().post(new LYGShowMumEvent(todoNum));
                            setCount(0, todoNum);
                            showCircle();
                            taskSegment.setNums(taskNum);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });

    }

    private void setCount(int type, int count) {
        // Writes the count to the first tab whose type matches. If no tab has that type, the count
        // is dropped.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                taskNum[i] = count;
                break;
            }
        }
    }

    private void requestRecvCount() throws Exception {
        String url = ApiUtil.getInstance().getTaskCount1();
        JSONObject object = new JSONObject();
        object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        object.put("type", "2");
        OkHttpUtils
                .postString()
                .url(url)
                .content(object.toString())
                .build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            int count = object.getInt("count");
                            // requestRecvCount2 also writes to the type 2 slot, so whichever
                            // response arrives last sets the shown number.
                            setCount(2, count);

                            showCircle();
                            taskSegment.setNums(taskNum);
                            if (Constant.getValue("SHOW_NUM", 0) == 1) {
                                SharedPreferences pref = getActivity().getSharedPreferences("totle_unread_oa", Context.MODE_PRIVATE);
                                pref.edit().putInt("num2", count).commit();
                                EventBus.getDefault().post(new LYGShowMumEvent(count));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });

    }

    private void requestRecvCount2() throws Exception {
        String url = ApiUtil.getInstance().getTaskCount1();
        JSONObject object = new JSONObject();
        object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        object.put("type", "8");
        StringEntity entity = new StringEntity(object.toString());
        OkHttpUtils
                .postString()
                .url(url)
                .content(object.toString())
                .build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            int count = object.getInt("count");
                            setCount(2, count);
                            taskSegment.setNums(taskNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });

    }

    private void requestColumns() {
        String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.get().tag("column").url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback can arrive after the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (response.getBoolean("success")) {
                        if (Constant.getValue("TASK_MODEL", 0) == 1) {
                            filterData(response);
                            return;
                        }
                        // In classic mode the grid is filled and notifications are loaded. In
                        // TASK_MODEL mode the bar is built from the same response.
                        ApiUtil.getInstance().init(response);
                        initData();
                        // 请求消息列表
                        requestNotification();
                    } else {
                        if (getActivity() != null) {
                            showRequestBtn();
                        }
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        showRequestBtn();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (getActivity() != null) {
                    showRequestBtn();
                }
            }
        });
    }

    private void filterData(JSONObject response) {
        try {
            JSONArray columns = response.getJSONArray("columns");
            JSONArray segArray = new JSONArray();
            JSONArray array = new JSONArray();
            JSONObject result = new JSONObject();
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                // Columns whose name contains "待办中心" are dropped. belongmodel "0" columns become
                // segment tabs and "1" columns go to the main grid; any other value is ignored.
                if (column.getString("columnname").contains("待办中心")) {
                    continue;
                }
                String belongmodel = column.getString("belongmodel");
                if (belongmodel.equals("0")) {
                    segArray.put(column);
                } else if (belongmodel.equals("1")) {
                    array.put(column);
                }
            }
            result.put("columns", array);
            result.put("tags", response.getJSONArray("tags"));
            ApiUtil.getInstance().init(result);
            gridAdapter1.addAll(ApiUtil.getInstance().getMainColumn());
            // Urgency is empty here, so server-defined tabs never get the extra urgent slot.
            initSegBar(segArray.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestBeginColumns() {

        String url = String.format(Constant.BEGIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));

        Logger.w("====sss===" + url);

        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    JSONArray array = response.getJSONObject("data").getJSONArray("content");
                    ApiUtil.getInstance().initBeginColumn(array);
                    gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                    gridAdapter2.notifyDataSetChanged();
                    // The raw response is cached under the request URL.
                    CacheUrlModel.addUrlCache(url, response.toString());
                } catch (Exception e) {
                    if (getActivity() != null) {
                        showRequestBtn();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (getActivity() != null) {
                    showRequestBtn();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns before imagePath is reset, so the previous value is
        // kept.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        imagePath = null;
        switch (requestCode) {
            // 拍照
            case 3023: {
            }
            // 选取图片
            case 3021:

                // 读取图片路径
                if (data != null) {
                    Uri uri = data.getData();
                    // A "drawFlag" result already carries a usable path in its URI string.
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    } else {
                        if (uri == null) {
                            return;
                        }
                        if (uri.toString().startsWith("file:///")) {
                            imagePath = uri.getPath();
                        } else {
                            imagePath = Uri2Path.getImageAbsolutePath(
                                    getActivity(), uri);
                        }

                    }

                } else {
                    // With EXTRA_OUTPUT set, the camera returns no data and the photo is at
                    // tempImgPath. It is re-encoded in place as JPEG at quality 100. Errors are
                    // ignored, so cropping still starts with that path.
                    try {
                        imagePath = tempImgPath;
                        Bitmap bitmap = Utils.decodeFile(imagePath);

                        OutputStream outStream = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                            outStream.flush();
                        } finally {
                            outStream.close();
                        }
                    } catch (Exception e) {
                    }
                }

                // 如果是拍照或图库，根据目标路径进行图片裁剪
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    // The crop screen reports back with 3022, handled below.
                    this.startActivityForResult(intent, 3022);
                }
                break;
            // 裁剪图片
            case 3022:
                // The avatar file is named by the MD5 of the user id, the same key used when the
                // header image is first loaded and when it is reset.
                String name = Md5.encode(MyOAApp.getInstance().getAccount().getUserId());
                String tempPath = FileUtil.getAvatar(name);
                if (!TextUtils.isEmpty(tempPath)) {
                    zoomView.setImageBitmap(BitmapFactory.decodeFile(tempPath));
                }
                break;
        }
    }

    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:// 拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    tempImgPath = FileUtil.tempPicPath();
                    File dir = new File(tempImgPath);
                    try {
                        // Creates the empty target file so the URI passed to the camera points at
                        // an existing path.
                        dir.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
                    startActivityForResult(intent, 3023);
                    popupWindow.dismiss();

                    break;
                case R.id.button2:// 从图库中选择
                    Intent intent1 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent1, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:// 取消
                    popupWindow.dismiss();
                    break;
                case R.id.button4:// 恢复默认
                    String key = Md5.encode(MyOAApp.getInstance().getAccount().getUserId());
                    FileUtil.deleteAvatar(key);
                    Constant.getValue("APP_NAME").contains("连云港");
                    popupWindow.dismiss();
                    break;
            }
        }
    }

    private void toChooseBg() {
        popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is given a background drawable so it can be dismissed by touching outside it
        // or pressing back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        ButtonOnClickListener btnOnClickListener = new ButtonOnClickListener();
        popupWindowView.findViewById(R.id.button1).setOnClickListener(btnOnClickListener);
        popupWindowView.findViewById(R.id.button2).setOnClickListener(btnOnClickListener);
        popupWindowView.findViewById(R.id.button3).setOnClickListener(btnOnClickListener);
        // The "restore default" button stays hidden unless RESTORE_DEFAULT is 1.
        int contant = Constant.getValue("RESTORE_DEFAULT", 0);
        if (contant == 1) {
            Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
            button4.setText(getText(R.string.restore_default));
            button4.setOnClickListener(btnOnClickListener);
            button4.setVisibility(View.VISIBLE);
        }

        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
    }

    private void toNotifyDetail(int scrollIndex) {
        // With no notifications loaded, a click does nothing. Opening one marks its id as read in
        // OACache.
        if (notifyList.size() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        OACache.getInstance().addCache(notifyList.get(scrollIndex).getNid());
        bundle.putSerializable("model", notifyList.get(scrollIndex));
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
    }

    private void requestColumnCount() {
        String url = String.format(Constant.MAIN_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The "success" field is compared as text, so both the boolean true and the
                    // string "true" pass.
                    if ("true".equals(obj.getString("success"))) {
                        int count = gridAdapter1.initColumnCount(obj.getJSONArray("data"));

                        mySerchCount = mySerchCount + count;

                        // Unread documents are reported only when DOCUMENT_NOT_READ is 1.
                        if (Constant.getValue("DOCUMENT_NOT_READ", 0) == 1) {
                            EventBus.getDefault().post(new DocumentUnread(count > 0));
                            showCircle();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private int mySerchCount = 0;

    @Override
    public void onResume() {
        super.onResume();
        mqrqueeView.startMarqueen();
        if (Constant.getValue("NOTICES_MAIL_UNREAD", 0) == 1) {
            requestGGNoTicesColumnCount();
            requestGGMailColumnCount();
        } else {
            requestColumnCount();
        }

    }

    private void requestGGMailColumnCount() {
        String url = String.format(Constant.GG_MAIL_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if ("success".equals(obj.getString("result"))) {
                        int count = obj.getInt("count");
                        mySerchCount = mySerchCount + count;
                        // Mail unread counts go to column slot 4 and notice counts (below) to slot
                        // 2.
                        gridAdapter1.initColumnCount(4, count);
                        showCircle();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private void requestGGNoTicesColumnCount() {
        String url = String.format(Constant.GG_NOTICES_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));

        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if ("success".equals(obj.getString("result"))) {
                        int count = obj.getInt("count");
                        mySerchCount = mySerchCount + count;
                        gridAdapter1.initColumnCount(2, count);
                        showCircle();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        OACache.getInstance().clearAll();
        // Pairs with the registration in init. EventBus is unregistered here to pair with the
        // register call in onCreate.
        getActivity().unregisterReceiver(refreshReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mqrqueeView.stopMarqueen();
    }

    private void initView(View root) {
        requestBtn = (TextView) root.findViewById(R.id.request);
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries through onUserEvent with a null event, so the VPN dialog is skipped.
                requestBtn.setVisibility(View.GONE);
                onUserEvent(null);
            }
        });
        initLoadImg((TextView) root.findViewById(R.id.load));
        scrollView = (PullToZoomScrollViewEx) root.findViewById(R.id.pullView);

        View header = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_head_view, null, false);
        header.findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChooseBg();

            }
        });
        mqrqueeView = (ScrollTextView) header.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
        mqrqueeView.setVisibility(View.VISIBLE);
        mqrqueeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                toNotifyDetail(scrollIndex);

            }
        });
        zoomView = (ImageView) LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_zoom_view, null, false);
        if (MyOAApp.getInstance().getAccount() != null &&
                !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
            String name = Md5.encode(MyOAApp.getInstance().getAccount().getUserId());
            String tempPath = FileUtil.getAvatar(name);
            if (!TextUtils.isEmpty(tempPath)) {
                zoomView.setImageBitmap(BitmapFactory.decodeFile(tempPath));
            } else {
                zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
            }
        } else {
            zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_content_view, null, false);
        horizontalScrollView = (MyHorizontalScrollView) contentView.findViewById(cn.com.quarelor.oa.R.id.horizontal_scrollview);
        leftView = (ImageView) contentView.findViewById(R.id.btn_left);
        rightView = (ImageView) contentView.findViewById(R.id.btn_right);

        scrollView.setHeaderView(header);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // The header is hidden on pads or with HIDEHEADER. SHOWIMG in portrait shows it again, and
        // AUTO_SCROLL hides it in favour of the separate notification strip.
        if (Constant.PAD_FLAG() || (Constant.getValue("HIDEHEADER", 0) == 1)) {
            scrollView.setHideHeader(true);
        }

        if (Constant.getValue("SHOWIMG", 0) == 1) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int screenWidth = Utils.getScreenWidth(getActivity());
                // The header height is half the width (16:8), e.g. a 1080 px width gives 540 px.
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 16.0F * 8));
                scrollView.setHeaderLayoutParams(headerParams);
                scrollView.setHideHeader(false);
            } else {
                // In landscape the screen height plus 50 dp is used as the header width, and the
                // header is hidden.
                int screenWidth = Utils.getScreenHeight(getActivity()) + Utils.convertDIP2PX(getContext(), 50);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 16.0F * 8));
                scrollView.setHeaderLayoutParams(headerParams);
                scrollView.setHideHeader(true);
            }
        } else {
            int screenWidth = Utils.getScreenWidth(getActivity());
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 16.0F * 8));
            scrollView.setHeaderLayoutParams(headerParams);
        }

        if (Constant.getValue("AUTO_SCROLL", 0) == 1) {
            scrollView.setHideHeader(true);
            notification_header = (LinearLayout) root.findViewById(cn.com.quarelor.oa.R.id.notification_header);
            autoTextScroll = (ScrollTextView) root.findViewById(cn.com.quarelor.oa.R.id.autoTextScrollView);
            autoTextScroll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    toNotifyDetail(scrollIndex);

                }
            });
        }

        todoList = (ListView) scrollView.getPullRootView().findViewById(R.id.list);

        // Tab indexes are fixed: 0 is the task list area, 1 is the main menu grid (level_2) and 2
        // is the frequent menu grid (level_3). getDelay and onBarItemChanged cast indexes 1 and 2
        // to JazzyGridView.
        tabsView = new View[]{
                scrollView.getPullRootView().findViewById(R.id.level_1),
                scrollView.getPullRootView().findViewById(R.id.level_2),
                scrollView.getPullRootView().findViewById(R.id.level_3)};

        segBar = (SegmentBar) root.findViewById(R.id.custom_bar);

        todoList.setFocusable(false);
        // A 50 dp "show all" footer row under the task list.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 50));
        LinearLayout l = new LinearLayout(getActivity());
        l.setLayoutParams(params);
        TextView showAll = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = Utils.convertDIP2PX(getActivity(), 10);
        showAll.setPadding(padding, padding, padding, padding);
        showAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        showAll.setText(cn.com.quarelor.oa.R.string.oa_show_all);
        showAll.setGravity(Gravity.CENTER);
        showAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        showAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, cn.com.quarelor.oa.R.drawable.oa_double_arror, 0);
        l.setGravity(Gravity.CENTER);
        l.addView(showAll);
        l.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constant.getValue("TASK_LEFT_COLUMN", 0) == 0){
                    Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                    // Before the segment bar exists, the task center opens at tab 0.
                    if (taskSegment == null){
                        intent.putExtra("tabIndex", 0);
                    }else {
                        intent.putExtra("tabIndex", taskSegment.getLastItem());
                    }
                    intent.putExtra("isCB", isCB);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    FragmentUtil.navigateToInNewActivity(getActivity(), TaskNewFragment.class, null);
                }
            }
        });
        l.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        todoList.addFooterView(l);
        todoList.setAdapter(taskAdapter);

        todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TaskModel model = (TaskModel) adapterView.getItemAtPosition(position);
                // Type -1 rows come from parseBQData and open the BQ screen with their stored
                // detail JSON.
                if (-1 == model.getType()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sub", model.getCommentJson());
                    FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, bundle);
                } else {
                    // Rows without a message id are documents. Message type "2" always passes true
                    // to callHand; otherwise true is passed for a non-zero type or a cirStatues of
                    // "1". Rows with a message id open as mail.
                    if (TextUtils.isEmpty(model.getMessageId())) {
                        if ("2".equals(model.getMessage_type())) {
                            WordTool.callHand(getActivity(),"", model,true);
                        }else {
                            WordTool.callHand(getActivity(),"", model, model.getType() != 0 || "1".equals(model.getCirStatues()));
                        }

                    } else {
                        int resId;
                        if (model.getMessage_type().equals("1")) {
                            resId = R.drawable.oa_mail_icon_sent;
                        } else {
                            resId = R.drawable.oa_mail_icon_rec;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("drawable", resId);
                        MailItem item = new MailItem();
                        item.title = model.getTitle();
                        item.date = model.getSendTime();
                        item.messageId = model.getMessageId();
                        item.otherName = model.getPostName();
                        bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
                        bundle.putBoolean("refersh", true);
                        bundle.putSerializable("model", item);
                        FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
                    }
                }
            }

        });

        todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TaskModel model = (TaskModel) parent.getItemAtPosition(position);
                int tabIndex = taskSegment.getLastItem();
                // Long press only works on the first task tab, and only offers "已阅" for message
                // type "2" or mail rows.
                if (tabIndex != 0) {
                    return false;
                }
                if ("2".equals(model.getMessage_type())
                        || !TextUtils.isEmpty(model.getMessageId())) {
                    TwDialogBuilder dialog = new TwDialogBuilder(getActivity());
                    dialog.setTitle(R.string.attention)
                            .setItems(new String[]{"已阅"},
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            doRead(model);
                                        }
                                    }).create().show();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // 初始化
        JazzyGridView gvLevel2 = (JazzyGridView) root.findViewById(R.id.level_2);
        // These two customised builds use 3 columns in the main grid; all others use 4.
        if ("ggtx".equals(MyApp.getInstance().getCustomizedID()) || "jjtx".equals(MyApp.getInstance().getCustomizedID())){
            gvLevel2.setNumColumns(3);
        }else{
            gvLevel2.setNumColumns(4);
        }
        gvLevel2.setNoscrollFalg(true);
        gridAdapter1 = new MenuGridAdapter(getActivity());
        if (Constant.getValue("menu_title_all", 0) == 1) {
            gridAdapter1.setMaxLine(2);
        }
        gvLevel2.setAdapter(gridAdapter1);
        gvLevel2.setFocusable(false);
        gvLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MenuItem item = (MenuItem) adapterView.getItemAtPosition(position);
                pick(item);
            }

        });
        JazzyGridView gvLevel3 = (JazzyGridView) root.findViewById(R.id.level_3);
        gvLevel3.setNumColumns(4);
        gvLevel3.setNoscrollFalg(true);
        gvLevel3.setFocusable(false);
        gridAdapter2 = new MenuGridAdapter(getActivity());
        // 常用项的菜单加载图片
        gridAdapter2.setLoadImage(true);
        if (Constant.getValue("menu_title_all", 0) == 1) {
            gridAdapter2.setMaxLine(2);
        }
        if (Constant.getValue("APP_NAME").contains("示例公司")) {
            gvLevel3.setNumColumns(2);
            gridAdapter2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        }
        gvLevel3.setAdapter(gridAdapter2);
        gvLevel3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MenuItem item = (MenuItem) adapterView.getItemAtPosition(position);
                pick(item);
            }
        });

        // The columns are cached in ApiUtil. onCreate clears that cache, so a new fragment always
        // requests them, while a view recreated on the same instance reuses them.
        if (ApiUtil.getInstance().getMainColumn() != null && ApiUtil.getInstance().getMainColumn().size() != 0) {
        } else {
            requestColumns();
            // In TASK_MODEL mode, filterData builds the segment bar from the column response, so
            // the receive request below is skipped.
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                return;
            }
        }
        failCount = 3;
        requestRecv(false);
    }

    private int failCount;

    private void requestRecv(final boolean refreshColumns) {
        if (Constant.getValue("TASK_RECV", 0) == 1) {
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().HAD_RECV_URL(), MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // For app names containing "港闸", the response is JSON. "qianzhi" true picks
                    // DOCUMENTS1, "inner" true picks DOCUMENTS2, and anything else picks
                    // DOCUMENTS, with the urgency text passed on. For other app names, an exact
                    // "success" picks DOCUMENTS1.
                    if (getActivity() != null && getString(cn.com.quarelor.oa.R.string.app_name).contains("港闸")) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (!TextUtils.isEmpty(object.getString("qianzhi")) && object.getString("qianzhi").equals("true")) {
                                initSegBar("DOCUMENTS1", object.getString("urgency"));
                            } else if (!TextUtils.isEmpty(object.getString("inner")) && object.getString("inner").equals("true")) {
                                initSegBar("DOCUMENTS2", object.getString("urgency"));
                            } else {
                                initSegBar("DOCUMENTS", object.getString("urgency"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if ("success".equals(response)) {
                            initSegBar("DOCUMENTS1", "");
                        } else {
                            initSegBar("DOCUMENTS", "");
                        }
                    }
                    // refreshColumns is true only on the onUserEvent path, where the columns are
                    // loaded after the bar.
                    if (refreshColumns) {
                        requestColumns();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // Post-decrement: with failCount set to 3 in initView, failures at 3, 2 and 1
                    // retry, so there are three retries. The fourth failure falls back to the
                    // plain "DOCUMENTS" key. Nothing else here resets failCount, so later calls
                    // from onUserEvent get only the retries left.
                    if (failCount-- > 0) {
                        requestRecv(refreshColumns);
                    } else {
                        if (getActivity() != null) {
                            initSegBar("DOCUMENTS", "");
                        }
                    }
                }
            });
        } else {
            // With TASK_RECV off, the default tab config key is always used.
            initSegBar("DOCUMENTS", "");
        }
    }

    private void doRead(TaskModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            String url = "";
            // Mail rows are marked read by message id; document rows by process id and user id.
            if (!TextUtils.isEmpty(model.getMessageId())) {
                url = MailConstants.READ_MAIL_URL;
                // 已阅
                jsonObject.put("messageId", model.getMessageId());
            } else {
                url = ApiUtil.getInstance().READ_FILE_URL();
                jsonObject.put("processId", model.getProcessId());
                jsonObject.put("userId", model.getUserId());
            }
            showLoadImg();
            StringEntity entity = new StringEntity(
                    jsonObject.toString(), "utf-8");
            OkHttpUtils
                    .postString()
                    .url(url)
                    .content(jsonObject.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            dismissLoadImg();
                            // Only an exact "success" response triggers the list refresh
                            // broadcast.
                            if ("success".equals(response)) {
                                getActivity().sendBroadcast(new Intent(
                                        "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                            } else {
                                LogUtil.showToast(getString(R.string.qqsb));
                            }
                        }


                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast(getString(R.string.server_err));
                            }
                        }

                    });

        } catch (Exception e) {
            dismissLoadImg();
            LogUtil.showToast(getString(R.string.qqsb));
            e.printStackTrace();
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (taskSegment != null) {
                // Waits 2000 ms before reloading the current tab's list after a refresh broadcast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos = taskSegment.getLastItem();
                        requestTaskList(types[pos]);
                    }
                }, 2000);
            }
        }
    };

    public void init(View root) {
        initView(root);
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        // Registered every time a view is created. It is unregistered in onDestroy, and doRead and
        // onUserEvent send this action.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void initData() {
        List<MenuItem> array = new ArrayList<MenuItem>();
        array.addAll(ApiUtil.getInstance().getMainColumn());
        gridAdapter1.addAll(array);
        gridAdapter1.notifyDataSetChanged();
        try {
            // 请求常用项数据
            if (Constant.getValue("TYPE_BEGIN", 0) == 0) {
                requestBeginColumns();
            }// 根据配置决定直接显示哪个
            else if (2 == Constant.getValue("TYPE_BEGIN", 0)) {
                gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                gridAdapter2.notifyDataSetChanged();
            } else {
                List<MenuItem> items = new ArrayList<>();
                try {
                    String[] str = getResources().getStringArray(cn.com.quarelor.oa.R.array.oa_myprojects);
                    // imgs and ids have 10 entries and are matched to oa_myprojects by index. More
                    // titles than that throws at index 10; the exception is swallowed and the
                    // items built so far are kept.
                    int[] imgs = new int[]{R.drawable.oa_task_2,
                            R.drawable.oa_task_6, R.drawable.oa_task_7,
                            R.drawable.oa_task_1, R.drawable.oa_task_4,
                            R.drawable.oa_icon_done, R.drawable.oa_task_5,
                            R.drawable.oa_task_2, R.drawable.oa_task_3,
                            R.drawable.oa_task_7};
                    String[] ids = new String[]{
                            "5764F15F-6A97-422B-A42F-E0B39994F843",
                            "47B5ACC7-0C30-46C1-A3EF-601E766149D4",
                            "BEFCE429-1195-473D-B064-4F95FEB2E74B",
                            "138D6DA4-BEBA-4FCB-849A-E7A5DD6C724B",
                            "6CD93D99-3A19-4ABD-B9B4-A1B190E15127",
                            "66F15E6E-7E6E-4EE9-B2EB-F8C9952F0035",
                            "970D00DD-94C0-475C-B6CE-2987E1F478D4",
                            "4499399D-B748-45A7-A44B-868111D5B836",
                            "E511CECC-7B6A-43A7-887D-5D27439ABA8E",
                            "FD851078-9CAB-4DA9-BDA5-B68593A27DB4"};
                    for (int i = 0; i < str.length; i++) {
                        MenuItem item = new MenuItem(imgs[i], str[i]);
                        item.setId("0");
                        item.setLinkUrl(Constant.WORKFLOW_URL() + "table_getFirstOfMoblie.do?itemId=" + ids[i] + "&needFj=0");
                        items.add(item);
                    }
                } catch (Exception e) {
                }
                gridAdapter2.addAll(items);
                gridAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page 0 of valid notices in column 0. Returns null if the JSON cannot be built.
     */
    private String getPostEntity() {
        try {
            JSONObject jsonPara = new JSONObject();
            jsonPara.put("columnId", "0");
            jsonPara.put("pageNum", String.valueOf(0));
            jsonPara.put("isValid", "1");
            jsonPara.put("userId", MyOAApp.getInstance().getAccount()
                    .getUserId());
            return jsonPara.toString();

        } catch (Exception e) {
            return null;
        }
    }

    private void requestNotification() {
        OkHttpUtils
                .postString()
                .url(ApiUtil.getInstance().NOTIFY_LIST_URL())
                .content(getPostEntity())
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        try {
                            // The list is under "data" in the first element of the response array.
                            JSONArray jsonArray = response.getJSONObject(0)
                                    .getJSONArray("data");
                            int l = jsonArray.length();
                            if (jsonArray.length() == 0) {
                                return;
                            }
                            notifyList.clear();
                            scrollIndex = 0;
                            for (int i = 0; i < l; i++) {
                                NotifyModel model = new NotifyModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                model.setTitle(json.getString("title"));
                                model.setNid(json.getString("id"));
                                model.setTime(json.getString("date"));
                                model.setAuthor(json.getString("author"));
                                model.setIsRead(json.getInt("isRead"));
                                // Notifications already read are cached by id. onDestroy clears
                                // that cache.
                                if (model.getIsRead() == 1) {
                                    OACache.getInstance().addCache(model.getNid());
                                }
                                notifyList.add(model);
                            }

                            // Needs at least one notification; an empty list returned above and
                            // kept the previous titles.
                            mqrqueeView.restartMarqueen(notifyList.get(0).getTitle());
                            mqrqueeView
                                    .setChangeListener(new ScrollTextView.ChangeListener() {

                                        @Override
                                        public void change() {
                                            // Cycles through titles and wraps to 0 after the last;
                                            // with 3 titles the index goes 0, 1, 2, 0. Both
                                            // scrolling views share scrollIndex, so a click opens
                                            // whichever title was shown last by either view.
                                            scrollIndex++;
                                            if (scrollIndex >= notifyList.size()) {
                                                scrollIndex = 0;
                                            }
                                            mqrqueeView.setText(notifyList.get(scrollIndex).getTitle(),
                                                    TextView.BufferType.NORMAL);

                                        }

                                    });
                            if (Constant.getValue("AUTO_SCROLL", 0) == 1) {
                                if (notifyList.size() > 0) {

                                    autoTextScroll.restartMarqueen(notifyList.get(0).getTitle());
                                    autoTextScroll.setChangeListener(new ScrollTextView.ChangeListener() {

                                        @Override
                                        public void change() {
                                            scrollIndex++;
                                            if (scrollIndex >= notifyList.size()) {
                                                scrollIndex = 0;
                                            }
                                            autoTextScroll.setText(notifyList.get(scrollIndex).getTitle(),
                                                    TextView.BufferType.NORMAL);
                                        }

                                    });
                                    notification_header.setVisibility(View.VISIBLE);
                                } else {
                                    notification_header.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                });
    }

    private String currentTitle;

    public void pick(MenuItem item) {
        // The menu item id must be a numeric string; it picks the branch below, and any unlisted
        // number opens the link in a web page.
        int type = Integer.parseInt(item.getId());
        switch (type) {
            case 0:
                // 直接启动
                open(item);
                break;
            case 1:
                // 待办
                if (Constant.getValue("TASK_LEFT_COLUMN", 0) == 0) {
                    Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                    int index = taskSegment.getLastItem();
                    intent.putExtra("tabIndex", index);
                    intent.putExtra("isCB", isCB);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                } else {
                    FragmentUtil.navigateToInNewActivity(getActivity(), TaskNewFragment.class, null);
                }
                break;
            case 2:
                // 通知公告
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, bundle2);
                break;
            case 5:
                // 工作日志
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), DiaryFragment.class, bundle1);
                break;
            case 6:
                // 个人日程
                Bundle bundle21 = new Bundle();
                bundle21.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleFragment.class, bundle21);
                break;
            case 7:
                // 通讯录
                currentTitle = item.getTitle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String[] permissions = {android.Manifest.permission.WRITE_CONTACTS};
                    for (String p : permissions) {
                        int permission = getActivity().checkSelfPermission(p);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.showToast("请先开启通讯录权限!");
                            requestPermissions(
                                    permissions,
                                    1003
                            );
                            return;
                        }
                    }
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("title", currentTitle);
                FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, mBundle);
                break;
            case 8:
                // 云盘
                Bundle bundle5 = new Bundle();
                bundle5.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, bundle5);
                break;
            case 82: {
                if (Constant.getValue("CLOUD_DISK_FLAG", 0) == 1) {
                    getUrl(item);
                }

            }
            break;
            case 97: {
                // 自定义
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", item.getTitle());
                // A link ending in "=" gets the login username appended, e.g. "…?name=" becomes
                // "…?name=<username>". Any other link is used unchanged.
                String url = item.getLinkUrl().endsWith("=") ? (item.getLinkUrl() + MyApp.getInstance().getAccount().getUsername()) : item.getLinkUrl();
                intent.putExtra("urladdress", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
            }
            break;
            case 48: {
                // 邮件
                Bundle b = new Bundle();
                b.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, b);
            }
            break;
            case 55: {
                Bundle b = new Bundle();
                b.putString("linkUrl", item.getLinkUrl());
                b.putString("title", item.getTitle());
                FragmentUtil.navigateToInWebviewActivity(getActivity(), GloBalFragment.class, b);
            }
            break;
            case 100: {
                // 全局搜索
                Bundle b = new Bundle();
                b.putInt("type", 15);
                b.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, b);
            }
            break;
            case 101: {
                Bundle b = new Bundle();
                b.putInt("type", 4);
                // The link must contain '#'; the text between the first and second '#' is passed
                // as itemIds. For example, "a#b#c" gives "b". A link without '#' throws here.
                b.putString("itemIds", item.getLinkUrl().split("\\#")[1]);
                b.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskListFragment.class, b);
            }
            break;
            case 61: {
                Bundle b = new Bundle();
                b.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), DiaryAllFragment.class, b);
            }
            break;
            default:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("urladdress", item.getLinkUrl());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
        }
    }

    private void getUrl(final MenuItem menuItem) {
        showLoadImg();
        OkHttpUtils.get()
                .url(String.format(ApiUtil.CLOUD_DISK_URL(), MyOAApp.getInstance().getAccount().getUserName()))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            dismissLoadImg();
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", menuItem.getTitle());
                            String url = response.getString("url");
                            intent.putExtra("urladdress", TextUtils.isEmpty(url) ? "" : url);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void open(final MenuItem item) {
        showLoadImg();
        // The link must already carry a query string, because "&userId=" is appended. For example,
        // "…table_getFirstOfMoblie.do?itemId=X&needFj=0" becomes
        // "…&needFj=0&userId=<id>&jsonType=new".
        OkHttpUtils.get().url(item.getLinkUrl() + "&userId=" + URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()) + "&jsonType=new").build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        try {
                            dismissLoadImg();
                            final JSONObject object = json.getJSONObject("flowInfo");
                            String url = json.getString("pdfurl");
                            // An empty pdfurl opens the flow directly with no PDF.
                            if (TextUtils.isEmpty(url)) {
                                WordTool.turntoWorkPard(getActivity(), item.getTitle(),
                                        object, json.toString());
                            } else {
                                // The file name is the text after the last '/'. A file with that
                                // name already under the base path is opened without downloading
                                // again.
                                final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                File tempFile = new File(FileUtil.getBasePath(), fileName);
                                if (tempFile.exists()) {
                                    WordTool.turntoWorkPard(getActivity(), item.getTitle(),
                                            object, json.toString(), "");
                                    return;
                                }
                                downloadPdf(url, object, item.getTitle(), json.toString());
                            }
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void downloadPdf(String url, final JSONObject flowJson, final String title, final String result) {
        FileItem item = new FileItem();
        item.setPath(url);
        item.setFileType(2);
        new TwDownloadDialogBuilder(getActivity())
                .setFinishListener(new DownloadCallback() {
                    @Override
                    public void downloadFinish(FileItem fileItem) {
                        WordTool.turntoWorkPard(getActivity(), title,
                                flowJson, result, "");
                    }
                })
                .setTitle(R.string.oa_downloading)
                .setData(item)
                .create()
                .show();
    }

    /**
     * -1 means no tab has been shown yet; the first bar callback handles that case.
     */
    private int lastTabIndex = -1;// 上一次点击时，滑动对应的tab

    /**
     * Tries to show the loading image as an animated GIF. If it cannot be decoded that way, the
     * static drawable is used.
     */
    public void initLoadImg(TextView loading) {

        try {
            loadView = loading;
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, new GifDrawable(getResources(), R.drawable.loading), null, null);
        } catch (Exception e) {

            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);

        }
    }

    public void showLoadImg() {

        if (loadView != null)
            loadView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadImg() {

        if (loadView != null)
            loadView.setVisibility(View.GONE);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        boolean onLine = true;
        try {
            // The VPN tool is optional and found by name. If it or its method is missing, onLine
            // stays true and the VPN dialog is never shown.
            Class<?> vpnTool = Class.forName("cn.com.quarelor.vpntool.VPNTool");
            Method onlineTool = vpnTool.getMethod("isOnline", Context.class);
            onLine = (boolean) onlineTool.invoke(null, getActivity());
        } catch (Exception e) {
        }
        // The reconnect dialog appears only for an OAEvent of type 1 while offline. A null event
        // (the retry button) always goes on to load data.
        if (event != null && event.type == 1 && getContext() != null && !onLine) {
            new TwDialogBuilder(getContext())
                    .setTitle(R.string.oa_attention)
                    .setMessage("vpn连接失败，点击确定重试")
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 把Activity强制退出，并且弹出登录窗口
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            })
                    .setCancelable(false).create().show();
        } else {
            // With REQUEST_OA_ID set and an OA user id already known, this only broadcasts a
            // refresh; refreshReceiver reloads the current tab 2 s later.
            if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                if (MyOAApp.getInstance().getAccount() != null && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
                    getActivity().sendBroadcast(new Intent(
                            "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));

                } else {
                    showLoadImg();

                    OkHttpUtils.get().url(String.format(Constant.REQUEST_OA_ID, MyApp.getInstance().getAccount().getUsername())).build().execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            dismissLoadImg();
                            try {
                                JSONObject object = new JSONObject(response);
                                // The OA id replaces the user id. The name fields are copied from
                                // the app login account.
                                if (object.has("status") && "success".equals(object.getString("status"))) {
                                    PersonModel model = new PersonModel();
                                    model.setUserId(object.getString("oaId"));
                                    model.setRealName(MyApp.getInstance().getAccount().getName());
                                    model.setUserName(MyApp.getInstance().getAccount().getUsername());
                                    MyOAApp.getInstance().setAccount(model);
                                    if (taskSegment != null) {
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
                                    }
                                    requestColumns();
                                } else {
                                    if (getActivity() != null) {
                                        showRequestBtn();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } catch (Exception e) {
                                if (getActivity() != null) {
                                    showRequestBtn();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                                showRequestBtn();
                            }
                        }
                    });
                }

            } else {
                // If the OA account has no real name, it is rebuilt from the app login account,
                // including its user id.
                if (TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())) {
                    PersonModel model = new PersonModel();
                    model.setUserId(MyApp.getInstance().getAccount().getUserid());
                    model.setRealName(MyApp.getInstance().getAccount().getName());
                    model.setUserName(MyApp.getInstance().getAccount().getUsername());
                    MyOAApp.getInstance().setAccount(model);
                }

                // If the segment bar does not exist yet, the receive config is requested first; it
                // builds the bar and then fetches the columns. If the bar exists but the main grid
                // is empty, only the columns are fetched again.
                if (taskSegment == null || (taskSegment != null && gridAdapter1.getCount() == 0)) {
                    // Cancels any in-flight request tagged "column" in requestColumns, so only one
                    // column response fills the grid.
                    OkHttpUtils.getInstance().cancelTag("column");
                    if (taskSegment == null) {
                        requestRecv(true);
                    } else {
                        requestColumns();
                    }

                    // In TASK_MODEL mode the current tab's list is reloaded here. Without a bar
                    // there are no tab types yet, so the method returns.
                    if (Constant.getValue("TASK_MODEL", 0) == 1) {
                        if (taskSegment == null) {
                            return;
                        }
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    }

                } else {
                    if (taskSegment != null) {
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    }
                }
            }
        }

    }

    /**
     * The retry button appears only when the list is empty and the segment bar exists.
     */
    private void showRequestBtn() {
        if (taskAdapter == null || taskAdapter.getCount() == 0) {
            if (taskSegment != null) {
                requestBtn.setVisibility(View.VISIBLE);
            } else {
                requestBtn.setVisibility(View.GONE);
            }
        } else {
            requestBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //requestCode 即我们定义的权限请求码
        if (grantResults.length > 0 && requestCode == 1002) {
            requestColumns();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1003) {
            Bundle mBundle = new Bundle();
            mBundle.putString("title", currentTitle);
            FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, mBundle);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1001) {
            // Same camera start as button1 in ButtonOnClickListener, run once the permission for
            // code 1001 has been granted.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            tempImgPath = FileUtil.tempPicPath();
            File dir = new File(tempImgPath);
            try {
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
            startActivityForResult(intent, 3023);
            popupWindow.dismiss();
        }
    }


    private void showMore(final TaskModel model) {
        // A task without items does nothing. A single item skips the chooser, except in the
        // non-forward mode when the app name contains "港闸", which always shows the chooser.
        if (model.getItemList() == null || model.getItemList().length() == 0) {
            return;
        }
        final String[] items;
        final int[] types;
        try {
            items = new String[model.getItemList().length()];
            types = new int[model.getItemList().length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject object = model.getItemList().getJSONObject(i);
                items[i] = object.getString("vc_sxmc");
                types[i] = object.getInt("vc_xxlx");
            }
            // In forward mode the chosen item goes to recvAndToDo; otherwise it goes to recvToDo.
            if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                if (items.length == 1) {
                    try {
                        String itemId = model.getItemList().getJSONObject(0)
                                .getString("id");
                        recvAndToDo(model, itemId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String itemId = model.getItemList()
                                                .getJSONObject(which)
                                                .getString("id");
                                        recvAndToDo(model, itemId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            } else {
                if (!getString(cn.com.quarelor.oa.R.string.app_name).contains("港闸") && items.length == 1) {
                    try {
                        String itemId = model.getItemList().getJSONObject(0)
                                .getString("id");
                        recvToDo(model, itemId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String itemId = model.getItemList()
                                                .getJSONObject(which)
                                                .getString("id");
                                        recvToDo(model, itemId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            }
        } catch (Exception e) {
        }
    }

    private void recvAndToDo(final TaskModel model, String itemId) {
        // Types 10 and 21 use the JSON endpoint in recvToDoGC in both forward and plain mode.
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().RECV_AND_TO_DO_URL())
                    .addParams("id", model.getId())
                    .addParams("processId", model.getProcessId())
                    .addParams("receiveType", "1")
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .addParams("status", model.getStatus())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                dismissLoadImg();
                                // Any response containing "fail" counts as failure. Any other
                                // response must be JSON, because it is passed to callHand after
                                // the list reloads.
                                if (response.contains("fail")) {
                                    LogUtil.showToast("转待办失败!");
                                } else {
                                    LogUtil.showToast("转待办成功!");
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                    JSONObject object = new JSONObject(response);
                                    WordTool.callHand(getActivity(),
                                            object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("转待办失败，请重试!");
                            }
                        }

                    });
        }

    }

    private void recvToDo(final TaskModel model, String itemId) {
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                    .addParams("docguid", model.getUid())
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                dismissLoadImg();
                                // "inner" means the task has already been handled, so the list is
                                // reloaded with no JSON parse.
                                if ("inner".equals(response)) {
                                    Utils.showToast("请勿重复办理!", getActivity());
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                } else if (response.contains("fail")) {
                                    LogUtil.showToast("转待办失败!");
                                } else {
                                    LogUtil.showToast("转待办成功!");
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                    JSONObject object = new JSONObject(response);
                                    WordTool.callHand(getActivity(),
                                            object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("转待办失败，请重试!");
                            }
                        }

                    });
        }

    }

    private void recvToDoGC(TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", model.getId());
            object.put("itemId", itemId);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL_GC())
                    .content(object.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            // Ignores responses that arrive after the fragment is detached.
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                dismissLoadImg();
                                if ("inner".equals(response)) {
                                    Utils.showToast("请勿重复办理!", getActivity());
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                } else if (response.contains("success")) {
                                    Utils.showToast("转待办成功!", getActivity());
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                    JSONObject object = new JSONObject(response);
                                    WordTool.callHand(getActivity(),
                                            object);
                                } else {
                                    Utils.showToast("转待办失败!", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }

                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    private void recvTask(TaskModel model) {
        // Types 2 and 20 are received through the JSON-array endpoint. Other types post form
        // parameters.
        if (2 == model.getType() || 20 == model.getType()) {
            recvTaskGC(model);
        } else {
            showLoadImg();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().TASK_RECV_URL())
                    .addParams("recId", model.getProcessId())
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            dismissLoadImg();
                            if (response.contains("success")) {
                                LogUtil.showToast("收取成功!");
                                int index = taskSegment.getLastItem();
                                requestTaskList(types[index]);
                            } else {
                                LogUtil.showToast("收取失败!");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("收取失败，请重试!");
                            }
                        }

                    });
        }
    }

    private void recvTaskGC(TaskModel model) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", model.getId());
            object.put("processId", model.getProcessId());
            object.put("itemId", model.getItemId());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            JSONArray array = new JSONArray();
            // This endpoint takes an array, here holding a single task.
            array.put(object);

            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().TASK_RECV_URL_GC())
                    .content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            try {

                                JSONObject object = new JSONObject(response);
                                // Success is the string "yes" in the "success" field. A non-JSON
                                // response is shown as a failure.
                                if ("yes".equals(object.getString("success"))) {
                                    Utils.showToast("收取成功!", getActivity());
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                } else {
                                    Utils.showToast("收取失败!", getActivity());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.showToast("收取失败!", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            Utils.showToast("收取失败，请重试!", getActivity());
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void operateRead(TaskModel model) {
        showLoadImg();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("instanceId", model.getInstanceId());
            map.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils.post().url(ApiUtil.getInstance().OPERATE_READ()).params(map).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    dismissLoadImg();
                    if ("success".equals(response.optString("result"))) {
                        Utils.showToast("办理成功!", getActivity());
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    } else {
                        Utils.showToast("办理失败，请重试!", getActivity());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoadImg();
                    super.onFailure(error);
                    Utils.showToast("办理失败，请重试!", getActivity());
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same rule as in initView: the header is hidden in landscape, on pads or with HIDEHEADER.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) || (Constant.PAD_FLAG()) || (Constant.getValue("HIDEHEADER", 0) == 1)) {
            scrollView.setHideHeader(true);
        } else {
            scrollView.setHideHeader(false);
        }
    }

    private void requestTaskList(final int type) {
        showLoadImg();
        try {
            // Counts are refreshed before each list load. For "港闸" both receive counts are
            // requested; otherwise the receive count is requested only when the first tab is
            // labelled "待收".
            requestTodoCount();
            if (Constant.getValue("APP_NAME").contains("港闸")) {
                requestRecvCount();
                requestRecvCount2();
            } else {
                if (taskSegment.getFirstItem() != null && "待收".equals(taskSegment.getFirstItem())) {
                    requestRecvCount();
                }
            }
        } catch (Exception e) {
        }

        String url = ApiUtil.getInstance().getMainTodoList();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("column", "0");
            params.put("type", String.valueOf(type));
            // Only the first 10 rows of column 0 are requested.
            params.put("pagesize", String.valueOf(10));
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray response) {
                            super.onSuccess(response);
                            try {
                                dismissLoadImg();
                                parseTaskData(response, type);
                                requestBtn.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // The retry button is hidden whether the list loads or fails.
                            requestBtn.setVisibility(View.GONE);
                            dismissLoadImg();
                            super.onFailure(error);
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void parseTaskData(JSONArray array, int type) throws Exception {
        List<TaskModel> data = taskAdapter.parseTaskData(array, type);
        taskAdapter.addAll(data);
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Sums the per-tab counts for the document unread event. With NOTICES_MAIL_UNREAD set, mail
     * and notice counts are added too, and for MY_START 0 bottom-bar items 0 and 1 get a red-dot
     * flag (1 or 0) instead of a number.
     */
    private void showCircle() {
        int circleNum = 0;
        for (int i = 0; i < types.length; i++) {
            circleNum += taskNum[i];
        }
        if (Constant.getValue("NOTICES_MAIL_UNREAD", 0) == 1) {
            if (Constant.getValue("MY_START", 1) == 0) {
                if (circleNum > 0 ) {
                    segBarNum[0] = 1;
                } else {
                    segBarNum[0] = 0;
                }
                if (mySerchCount > 0) {
                    segBarNum[1] = 1;
                } else {
                    segBarNum[1] = 0;
                }
            }
            segBar.setNumRed(segBarNum);
            // mySerchCount holds every unread count added by the column, mail and notice requests
            // since the fragment was created.
            circleNum += mySerchCount;
        }
        if (Constant.getValue("DOCUMENT_NOT_READ", 0) == 1) {
            EventBus.getDefault().post(new DocumentUnread(circleNum > 0));
        }
    }

    private void toForceBack(final TaskModel model) {
        showLoadImg();

        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(),
                model.getNowProcessId(),
                MyOAApp.getInstance().getAccount().getUserId());
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            dismissLoadImg();
                            // A response containing neither "yes" nor "no" shows no toast; only
                            // the loading view is hidden.
                            if (response.contains("yes")) {
                                Utils.showToast("拿回成功", getActivity());
                                // The list is cleared before reloading so the task that was taken
                                // back does not stay visible.
                                taskAdapter.clear();
                                taskAdapter.notifyDataSetChanged();
                                int index = taskSegment.getLastItem();
                                requestTaskList(types[index]);
                            } else if (response.contains("no")) {
                                Utils.showToast("无法拿回", getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        try {
                            error.printStackTrace();
                            if (getActivity() != null) {
                                Utils.showToast("请求服务器失败", getActivity());
                            }
                            dismissLoadImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void toGetBack(final TaskModel model) {
        // Without a step index no request is sent.
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
        showLoadImg();

        String url = String.format(
                ApiUtil.getInstance().RECYCLE_TASK_URL(),
                model.getInstanceId(),
                model.getStepIndex(),
                MyOAApp.getInstance().getAccount().getUserId(),
                model.getStatus());
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            dismissLoadImg();
                            if (response.contains("yes")) {
                                Utils.showToast("收回成功", getActivity());
                                taskAdapter.clear();
                                taskAdapter.notifyDataSetChanged();
                                int index = taskSegment.getLastItem();
                                requestTaskList(types[index]);


                            } else if (response.contains("no")) {
                                Utils.showToast("无法收回", getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        try {
                            error.printStackTrace();
                            if (getActivity() != null) {
                                Utils.showToast("请求服务器失败", getActivity());
                            }
                            dismissLoadImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void favAction(final TaskModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("instanceId", model.getInstanceId());
            object.put("workFlowId", model.getWorkFlowId());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            StringEntity entity = new StringEntity(object.toString());
            // Cancelling a favourite succeeds on the response "1" and adding one succeeds on "2";
            // any other response shows the failure text.
            if (model.isFav()) {
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().cancelFav())
                        .content(object.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                if (getActivity() != null) {
                                    if ("1".equals(response)) {
                                        Utils.showToast(getResources().getString(R.string.fav_canceled), getActivity());
                                        taskAdapter.clear();
                                        taskAdapter.notifyDataSetChanged();
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
                                    } else {
                                        Utils.showToast(getResources().getString(R.string.fav_canceled_failed), getActivity());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                            }
                        });
            } else {
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().toFav())
                        .content(object.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                if (getActivity() != null) {
                                    if ("2".equals(response)) {
                                        Utils.showToast(getResources().getString(R.string.faved), getActivity());
                                        taskAdapter.clear();
                                        taskAdapter.notifyDataSetChanged();

                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
                                    } else {
                                        Utils.showToast(getResources().getString(R.string.fav_failed), getActivity());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                            }
                        });
            }

        } catch (Exception e) {
        }
    }

}
