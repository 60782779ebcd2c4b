/*
 * Shows the user's app tiles in a drag-sortable grid and opens whatever a tapped tile points to.
 * The grid is filled by loadApp, which reads the tiles with DragIconHttpInfo.getAllSwitch on a
 * background thread and installs a new ToolNewGridWebAdapter on the main thread; it runs once the
 * activity is created, on every ApplicationEvent, and on an OAEvent when the VPN login flag is 1.
 * Separately, each onResume calls getApp, which fetches the app list from the server and hands its
 * "apps" array to DragIconHttpInfo.batchJson on a worker thread. Tile taps go to itemListener,
 * which branches on the item's app type and, for built-in features, on its title. The view field
 * and ButterKnife bindings from onCreateView must exist before onActivityCreated runs initView,
 * and the EventBus registration made in onCreate lasts until onDestroy.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.AppGridItemActivity;
import cn.com.quarelor.ldbook.AuthorityDetailActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FileManagerActivity;
import cn.com.quarelor.ldbook.FromFileActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NewAppWebViewActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.PhoneDialerActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.ToolNewGridWebAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.fragment.DoorReviewFragment;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.fragment.ScanFragment;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;

import com.gridview.newapplication.DragAdapter;
import com.gridview.newapplication.DragSortGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the settings button; the grid and its adapter are
 * held in fields so later loads can replace the adapter.
 */
public class ApplicationGridFragment extends Fragment implements View.OnClickListener {
    private List<DragIconHttpInfo> barItems = new ArrayList<>();
    /**
     * Replaced with a fresh adapter on each successful loadApp and null until the first load
     * finishes.
     */
    DragAdapter dragAdapter;
    private DragSortGridView dragSortGridView;
    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by ButterKnife.unbind in
     * onDestroyView, so both are usable only between those two calls.
     */
    @Bind(R.id.application_settings) ImageView applicationSettings;
    @Bind(R.id.delete_btn) ImageView deleteBtn;
    /**
     * Root view kept from onCreateView because onActivityCreated needs it to look up the grid in
     * initView.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // layout's root; the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.application_grid_layout, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView so both @Subscribe handlers keep receiving
        // events while the view is torn down and rebuilt; pairing it with the unregister in
        // onDestroy keeps one registration per instance, since EventBus throws if the same object
        // registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: loadApp's onPostExecute sets the adapter on dragSortGridView,
        // which only initView assigns.
        initView(view);
        loadApp();
    }

    /**
     * Returns without a request when no account is signed in, so even the branch that needs no
     * user id skips the fetch while signed out.
     */
    private void getApp() {
        if (MyApp.getInstance().getAccount() == null) {
            return;
        }
        // Customized builds fetch the app list from different endpoints
        String url;
        // "ntsw", "zwt" and "zfb" use the path without the "mobileApp/" segment. "zwtx" uses a
        // static list (PROGRAM_URL) with no userId. Every other ID uses the default path under FUNCTION_URL.
        if ("ntsw".equals(MyApp.getInstance().getCustomizedID())
                || "zwt".equals(MyApp.getInstance().getCustomizedID())
                || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
            url = Constant.FUNCTION_URL() + "mobileApp_getApps4Mobile.do?userId=" + MyApp.getInstance().getAccount().getUserid();
        } else {
            if ("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
                url = Constant.getValue("PROGRAM_URL") + "/static/programJson";
            } else {
                url = Constant.FUNCTION_URL() + "mobileApp/mobileApp_getApps4Mobile.do?userId=" + MyApp.getInstance().getAccount().getUserid();
            }
        }
        // Parsing and the batchJson call are moved to a new thread in onSuccess so that work stays
        // off the thread delivering the callback.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.w("== getIMUsers mobileApp success == " + new String(responseBody));
                            // Expects a JSON object whose "apps" key holds an array, e.g.
                            // {"apps":[...]}; any other body throws JSONException, which is logged
                            // and leaves batchJson uncalled.
                            JSONArray arr = new JSONObject(new String(responseBody)).getJSONArray("apps");
                            DragIconHttpInfo.batchJson(arr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());

                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The log line sits in a try because building a string from the body can throw;
                // any such error is ignored, and nothing else happens on failure, so the grid
                // keeps what loadApp last showed.
                try {
                    Logger.w("== getIMUsers mobileApp Exception == " + new String(responseBody));

                } catch (Exception e) {

                }
            }
        };
        Logger.w("== getIMUsers mobileApp url == " + url);

        ((MainTabActivity) getActivity()).getHttpClient().get(getActivity(), url, handler);
    }

    /**
     * Reloads the grid only when Constant.getValue("LoginIsVPN", 0) returns 1; with any other
     * value the event leaves the grid as it is.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        if (Constant.getValue("LoginIsVPN", 0) == 1) {
            Logger.w("== getIMUsers mobileApp VPN == ");
            loadApp();
        }
    }

    /**
     * A new adapter is built on every call instead of updating the old one, so when two loads
     * overlap, the one whose onPostExecute runs last decides what the grid shows.
     */
    private void loadApp() {
        new ExpandAsyncTask<Object, Void, List<DragIconHttpInfo>>() {
            @Override
            protected List<DragIconHttpInfo> doInBackground(Object... params) {
                return DragIconHttpInfo.getAllSwitch();
            }

            @Override
            protected void onPostExecute(List<DragIconHttpInfo> apps) {
                // Any exception while building or installing the adapter is swallowed, leaving the
                // grid as it was.
                try {
                    dragAdapter = new ToolNewGridWebAdapter(getActivity(), apps);
                    dragSortGridView.setAdapter(dragAdapter);
                    dragSortGridView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }.executeExpand();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server list is fetched on every resume, but the grid itself is redrawn only through
        // loadApp.
        getApp();
    }

    private void initView(View view) {
        dragSortGridView = (DragSortGridView) view.findViewById(R.id.dragSort1);
        barItems.clear();
        // Drag starts only on a long press, so a plain tap still reaches itemListener.
        dragSortGridView.setDragModel(DragSortGridView.DRAG_BY_LONG_CLICK);
        // With SETTING_CONFIG at 0 the delete button is hidden but keeps its space in the layout
        // and still gets its click listener below.
        if (Constant.getValue("SETTING_CONFIG", 1) == 0) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        // The button bound to delete_btn opens AppGridItemActivity with the left-slide animation
        // pair used throughout this class.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_newapp = new Intent(getActivity(),
                        AppGridItemActivity.class);
                getActivity().startActivity(intent_newapp);
                getActivity().overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        applicationSettings.setOnClickListener(this);
        dragSortGridView.setOnItemClickListener(itemListener);
    }

    /**
     * Routes a tap by the tile's app type: "1" is a built-in feature chosen by title, "0" opens
     * the item's iosUrl in WebViewActivity, "2" hands iosUrl to the system as a VIEW intent, and
     * any other non-empty type is treated as a separate app identified by its package name. An
     * empty or null type makes the tap do nothing.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            DragIconHttpInfo item = (DragIconHttpInfo) parent.getItemAtPosition(position);
            String title = item.getName();
            String str = item.getAppType();
            if (TextUtils.isEmpty(str))
                return;

            // Titles are tested in order and the first match wins; most use equals, but two
            // branches use contains and so also match longer titles. A title matching no branch
            // does nothing.
            if (str.equals("1")) {
                if (title.equals("门禁审核")) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", title);
                    FragmentUtil.navigateToInNewActivity(getActivity(), DoorReviewFragment.class, bundle1);
                } else if (title.equals("扫码开门")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", title);
                    // The page URL is WORKFLOW_URL plus a fixed path, with the account's username
                    // passed as mobile and its user id as userid, in that order of the format
                    // arguments.
                    intent.putExtra("url",
                            String.format("%sscavenging4OpenDoor_goIntoEntrance.do?mobile=%s&userid=%s",
                                    Constant.WORKFLOW_URL(),
                                    MyApp.getInstance().getAccount().getUsername(),
                                    MyApp.getInstance().getAccount().getUserid()));
                    startActivity(intent);
                } else if (title.contains("人脸")) {
                    // Passes a null bundle, so ScanFragment starts with no arguments.
                    FragmentUtil.navigateToInNewActivity(getActivity(), ScanFragment.class, null);
                } else if (title.equals("文件管理")) {
                    Intent intent_file = new Intent(getActivity(), FileManagerActivity.class);
                    getActivity().startActivity(intent_file);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if (title.equals("本地电话簿")) {

                    Intent intent = new Intent(getActivity(), PhoneDialerActivity.class);
                    // The index extra is "1" here and "0" in a later branch, so both tiles share
                    // PhoneDialerActivity and differ only in this value.
                    intent.putExtra("index", "1");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);

                } else if (title.equals("扫一扫")) {

                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if (title.equals("定位考勤")) {
                    Intent intent = new Intent(getActivity(), SignFirstActivity.class);
                    intent.putExtra("isgrid", false);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if (title.equals("宣传视频")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Like the other web tiles below, this joins a base URL read from Constant
                    // with a fixed path, and takes its page title from a string resource rather
                    // than from the tile name.
                    intent.putExtra("url", Constant.getValue("VIDEO_URL") + "/static/true.mp4");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.xc_video));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("交通拥堵指数")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("INDEX_URL") + "/njjtindex/static/");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.njjtydzs));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("记事本")) {
                    Intent intent = new Intent(getActivity(), NoteActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("环保数据管家")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("INDEX_URL") + "/njhbindex/");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("中威网站")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://www.company.example/");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.zw_web));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("经济运行解读")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("SHOWDEMO_URL") + "/trueWorkFlow/products/showdemo/home.html");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.ntjjyxjd));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("少儿图书馆")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.ntssrtsg));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("项目内容管理")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("BPMANAGE_URL") + "/bpManage/xmgl_getAppList.do?empid={00000000-0000-0000-0000-000000000000}");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.xmnrgl));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("项目统计分析")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("BPMANAGE_URL") + "/bpManage/tjfx_appTjfx.do?empid={00000000-0000-0000-0000-000000000000}");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.xmtjfx));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("360全景")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.qj));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("环境指数")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("INDEX_URL") + "/njhbindex/public.html");
                    intent.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("科技馆")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constant.getValue("VTOUR_URL") + "/vtour/tour.html");
                    intent.putExtra("title", "科技馆");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("我的健康") || title.equals("中威健康")) {
                    Intent intent = new Intent(getActivity(), PedometerMainActivity.class);
                    intent.putExtra("notifiIntent", false);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (title.equals("手动拨号")) {
                    Intent intent = new Intent(getActivity(), PhoneDialerActivity.class);
                    intent.putExtra("index", "0");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.contains("导出通讯录")) {
                    SharedPreferences shared = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                    boolean isonline = shared.getBoolean("isonline", false);
                    if (isonline) {
                        startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                    }
                } else if (title.equals("流量统计")) {
                    Intent intent = new Intent(getActivity(), TrafficActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                }

                else if (title.equals("清除缓存")) {
                    // Takes the application context up front so the background work does not
                    // depend on the fragment's activity, which may be gone by the time it runs.
                    final Context appContext = getActivity().getApplicationContext();
                    // Runs on THREAD_POOL_EXECUTOR so the deletion does not wait behind other
                    // AsyncTasks on the default serial executor.
                    new AsyncTask<Void, Void, Object>() {

                        @Override
                        protected Object doInBackground(Void... params) {
                            // The offline cache file is on external storage, so it is removed only
                            // while that storage is mounted; the image loader's disk cache and the
                            // two WebView databases are cleared either way.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                deleteFile(new File(OffLineDataUtil.getCacheFile()));
                            }
                            ImageLoader imageLoader = ImageLoader.getInstance();

                            deleteFile(imageLoader.getDiskCache().getDirectory());
                            appContext.deleteDatabase("WebView.db");
                            appContext.deleteDatabase("webviewCookiesChromium.db");
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // The fragment may be detached by the time cleanup finishes, in which
                            // case getActivity is null and ClearCacheActivity is not started.
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), ClearCacheActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                else if (title.equals("权限明细")) {
                    Intent intent = new Intent(getActivity(), AuthorityDetailActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.equals("零钱")) {
                    Intent intent = new Intent(getActivity(), MyChangeActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.equals("我的轨迹")) {
                    Intent intent = new Intent(getActivity(), MyRouteActivity.class);
                    // MyRouteActivity receives the signed-in account's user id as mmid and its
                    // display name as name.
                    intent.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
                    intent.putExtra("name", MyApp.getInstance().getAccount().getName());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.equals("会议签到")) {
                    Intent intent = new Intent(getActivity(), NewAppWebViewActivity.class);
                    // The sign-in page URL is C.NEW_BASE_URL plus a fixed path, with the user id
                    // as a query parameter.
                    String sUrl = C.NEW_BASE_URL + "trueMoments/sign/?userid=" + MyApp.getInstance().getAccount().getUserid();
                    intent.putExtra("url", sUrl);
                    intent.putExtra("title", "签到");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.equals("来往文件")) {
                    Intent intent = new Intent(getActivity(), FromFileActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (title.equals("工作圈")) {
                    // the work circle entry opens nothing
                }
            } else if (str.equals("0")) {
                String url = item.getIosUrl();
                if ("ntsw".equals(MyApp.getInstance().getCustomizedID()) || "zwt".equals(MyApp.getInstance().getCustomizedID()) || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
                    url = item.getIosUrl();
                }
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (str.equals("2")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // No target component is set, so the system picks a handler for the URI, and
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri content_url = Uri.parse(item.getIosUrl());
                intent.setData(content_url);
                startActivity(intent);
            } else {
                // This one title is answered with a toast and never launched.
                if (title.equals("中威文稿")) {
                    ToastUtil.showMessage(getActivity(), "尚未开发，敬请期待");
                    return;
                }
                String packageName = item.getPackageName();
                // Captured as final so the dialog's click listener can read it after onItemClick
                // has returned.
                final String androidUri = item.getIosUrl();
                // An installed package is started through its launch intent; otherwise a
                // confirmation dialog offers to open iosUrl with a VIEW intent, and cancel just
                // closes it.
                if (isAppInstalled(packageName)) {
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(intent);
                } else {
                    new TwDialogBuilder(getActivity())
                            .setTitle(R.string.attention)
                            .setMessage(getString(R.string.file_zwtx) + title + "?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(androidUri);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            }
        }
    };

    /**
     * Removes a file, or a directory with everything under it, depth first: for directory a
     * holding b.txt and c/d.txt, d.txt goes before c, and both c and b.txt go before a. A path
     * that does not exist is left alone, and each delete result is ignored.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // Removes the directory once its children are gone; a directory deletes only when
            // empty, so any child that could not be removed leaves it in place.
            file.delete();
        }
    }

    /**
     * Returns true only when the package manager knows the name; an empty or null name counts as
     * not installed without asking it.
     */
    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        PackageManager manager = getActivity().getPackageManager();
        try {
            // The returned info is unused; the call serves only to throw NameNotFoundException for
            // an unknown package.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears applicationSettings and deleteBtn so the fragment drops its views; they are bound
        // again in the next onCreateView.
        ButterKnife.unbind(this);
    }

    /**
     * Reloads the grid on every ApplicationEvent, with no condition, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ApplicationEvent event) {
        loadApp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this neither onUserEvent handler receives events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.application_settings:
                // Only the settings button is handled here: it opens SettingFragment in a new
                // activity with a fixed title and no arguments, through the ldbook util
                // FragmentUtil rather than the imported oa one. Clicks from any other view fall
                // through the switch with no effect.
                cn.com.quarelor.ldbook.util.FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class,"设置",null);
                break;
        }
    }
}
