/*
 * Shows a drag-sortable grid of application tiles and opens a matching screen when a tile is
 * tapped. initView builds the shared tile list in one of two ways: it uses the stored DragIconInfo
 * records, or, when there are none, it parses the APPLICATION_SET setting and stores the result.
 * That list feeds the grid adapter, and the item listener picks a destination from each tile's
 * drawable id. An ApplicationEvent on the EventBus rebuilds the grid. onDestroy wipes the stored
 * tiles so that the next instance rebuilds them from the setting, and the scroll callbacks read
 * the same list by index.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.ToolNewGridAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;

import com.gridview.newapplication.DragAdapter;
import com.gridview.newapplication.DragSortGridView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationNewFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {


    /**
     * Bound in onCreateView and nulled by ButterKnife.unbind in onDestroyView, so a null value
     * here means the view is gone; onUserEvent relies on that.
     */
    @Bind(R.id.application_settings)
    ImageView applicationSettings;
    /**
     * Both are replaced with new objects on every initView call.
     */
    DragAdapter gridAdapter;
    DragSortGridView gridView;

    /**
     * Hidden by initView each time it runs; its click handler opens AppItemAcitivity with the
     * left-push transition.
     */
    @Bind(R.id.delete_btn)
    ImageView deleteBtn;

    /**
     * Root view from onCreateView, kept so onUserEvent can rerun initView on it.
     */
    View view;

    private NameKeyStorage nks = new NameKeyStorage();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against container.
        view = inflater.inflate(R.layout.application_new_layout, null);
        // Binding has to come before initView, which dereferences applicationSettings and
        // deleteBtn.
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life and only unregistered in onDestroy, so events can
        // arrive while no view exists; onUserEvent checks for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the store makes the next initView take the parsing branch, so a new fragment
        // instance rebuilds its tiles from APPLICATION_SET.
        DragIconInfo.deleteAll();
        barItems.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tile list read by the adapter, onScroll and recycleBitmapCaches; initView either refills
     * this list or points the field at the stored records.
     */
    private List<DragIconInfo> barItems = new ArrayList<DragIconInfo>();

    /**
     * Rebuilds the tile list and wires the grid. For example, a setting entry with name, icon,
     * position and type becomes one DragIconInfo, whose icon name is resolved to a drawable id in
     * the app package.
     */
    public void initView(View view) {
        gridView = (DragSortGridView) view.findViewById(R.id.gridView);
        // initView runs again on every ApplicationEvent, so without this clear the parsing branch
        // would append a second copy of each tile.
        barItems.clear();
        // An empty store is the only case in which the setting is parsed and written back.
        if (DragIconInfo.getAll().size() == 0) {
            applicationSettings.setOnClickListener(this);
            // The setting is expected to be a JSON array of objects carrying name, icon, position
            // and type keys.
            String json = Constant.getValue("APPLICATION_SET").toString().trim();
            // Any JSON error stops the loop. Tiles parsed before it stay in barItems and are still
            // stored below, and an invalid or empty setting leaves an empty grid.
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    DragIconInfo info = new DragIconInfo();
                    JSONObject obj = array.getJSONObject(i);
                    info.setName(obj.getString("name"));
                    // getIdentifier returns 0 when no drawable has that name; such a tile matches
                    // no case in itemListener and does nothing when tapped.
                    info.setResIconId(getResources().getIdentifier(obj.getString("icon"), "drawable", getActivity().getPackageName()));
                    info.setPosition(obj.getInt("position"));
                    info.setType(obj.getInt("type"));
                    barItems.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored only here, so later initView calls read these records instead of parsing the
            // setting again.
            DragIconInfo.insert(barItems);
        } else {
            // The field now refers to the list getAll returned; the clear above acted only on the
            // list held before.
            barItems = DragIconInfo.getAll();
        }

        gridAdapter = new ToolNewGridAdapter(getActivity(), barItems);
        // Dragging starts on a long press, which leaves single taps to itemListener.
        gridView.setDragModel(DragSortGridView.DRAG_BY_LONG_CLICK);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemListener);
        // Reset on every rebuild.
        deleteBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppItemAcitivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // For this customization ID the settings icon is hidden, although its click listener is
        // still set below.
        if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
            applicationSettings.setVisibility(View.GONE);
        }
        // Set on every call; the empty-store branch sets the same listener earlier.
        applicationSettings.setOnClickListener(this);
    }

    /**
     * Chooses the destination by the tile's drawable id rather than its position or name, so
     * dragging tiles into a new order does not change what each one opens. A drawable with no
     * case, including id 0, falls through the switch and the tap does nothing. Most cases start a
     * screen and then apply the left-push transition.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition returns the adapter's item, which is a DragIconInfo from barItems.
            DragIconInfo items = (DragIconInfo) parent.getItemAtPosition(position);
            switch (items.getResIconId()) {
                case R.drawable.message_search:
                    Intent searchIntent = new Intent(getActivity(), MessageSearchActivity.class);
                    getActivity().startActivity(searchIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.setsg_new:
                    Intent setIntent = new Intent(getActivity(), WebViewActivity.class);
                    setIntent.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
                    setIntent.putExtra("title", getActivity().getResources().getString(R.string.ntssrtsg));
                    getActivity().startActivity(setIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.qj_new:
                    Intent jmxIntent = new Intent(getActivity(), WebViewActivity.class);
                    jmxIntent.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
                    jmxIntent.putExtra("title", getActivity().getResources().getString(R.string.qj));
                    getActivity().startActivity(jmxIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                //单位考勤
                case R.drawable.dwkq_new:
                    Intent kqIntent = new Intent(getActivity(), SignFirstActivity.class);
                    // SignFirstActivity receives isgrid set to false.
                    kqIntent.putExtra("isgrid", false);
                    getActivity().startActivity(kqIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                //流量统计
                case R.drawable.lltj_new:
                    Intent lltjIntent = new Intent(getActivity(), TrafficActivity.class);
                    // Started through the fragment rather than the activity; the transition is
                    // still applied on the activity.
                    startActivity(lltjIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.sdbh_new:
                    Intent numberIntent = new Intent(getActivity(), PhoneDialerActivity.class);
                    // PhoneDialerActivity is shared by two tiles and told apart by the string
                    // extra index, "0" here and "1" in the next case.
                    numberIntent.putExtra("index", "0");
                    getActivity().startActivity(numberIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.bddhb_new:
                    Intent localNumberIntent = new Intent(getActivity(), PhoneDialerActivity.class);
                    localNumberIntent.putExtra("index", "1");
                    getActivity().startActivity(localNumberIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.sys_new:
                    Intent ysIntent = new Intent(getActivity(), ScanActivity.class);
                    getActivity().startActivity(ysIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.lq_new:
                    Intent lqIntent = new Intent(getActivity(), MyChangeActivity.class);
                    getActivity().startActivity(lqIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.qchc_new:
                    Intent qcIntent = new Intent(getActivity(), ClearCacheActivity.class);
                    getActivity().startActivity(qcIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.hyqd:
                    Intent qdIntent = new Intent(getActivity(), NewAppWebViewActivity.class);
                    // The sign-in page URL ends with the current account's user id.
                    qdIntent.putExtra("url",C.NEW_BASE_URL + "trueMoments/sign/?userid=" + MyApp.getInstance().getAccount().getUserid());
                    qdIntent.putExtra("title", "签到");
                    getActivity().startActivity(qdIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.wjgl_new:
                    Intent wjIntent = new Intent(getActivity(), FileManagerActivity.class);
                    getActivity().startActivity(wjIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.icon_wlyp:
                    // The request only runs when CLOUD_DISK_FLAG equals 1, with 0 passed as the
                    // default; for any other value the tap does nothing.
                    if(Constant.getValue("CLOUD_DISK_FLAG", 0) == 1){
                        getUrl();
                    }

                    break;
                case R.drawable.icon_setting:
                    // Same navigation as the settings icon in onClick.
                    FragmentUtil.navigateToInNewActivity(getActivity(),  SettingFragment.class, "设置", null);
                    break;
                // 科技馆
                case R.drawable.kjg_new:
                    Intent kjgIntent = new Intent(getActivity(), WebViewActivity.class);
                    // Each of these web tiles appends a fixed path to a base URL read from
                    // Constant.
                    kjgIntent.putExtra("url", Constant.getValue("VTOUR_URL") + "/vtour/tour.html");
                    kjgIntent.putExtra("title", "科技馆");
                    getActivity().startActivity(kjgIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.xcsp_new:
                    Intent xszsIntent = new Intent(getActivity(), WebViewActivity.class);
                    xszsIntent.putExtra("url", Constant.getValue("VIDEO_URL") + "/static/true.mp4");
                    // The title comes from a string resource, while some other web tiles pass
                    // literal titles.
                    xszsIntent.putExtra("title", getActivity().getResources().getString(R.string.xc_video));
                    getActivity().startActivity(xszsIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.zwjk_new:
                    Intent zwjkIntent = new Intent(getActivity(), PedometerMainActivity.class);
                    // PedometerMainActivity receives notifiIntent set to false.
                    zwjkIntent.putExtra("notifiIntent", false);
                    getActivity().startActivity(zwjkIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.zwwz_new:
                    Intent zwwzIntent = new Intent(getActivity(), WebViewActivity.class);
                    zwwzIntent.putExtra("url", "http://www.vendor.example/");
                    zwwzIntent.putExtra("title", getActivity().getResources().getString(R.string.zw_web));
                    getActivity().startActivity(zwwzIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.come_file:
                    Intent fileIntent = new Intent(getActivity(), FromFileActivity.class);
                    getActivity().startActivity(fileIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.drtxldbj_new:
                    // The importer opens only when the login preferences mark the user online;
                    // otherwise a login hint toast is shown instead.
                    if (getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline",
                            false)) {
                        startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                    }

                    break;

                case R.drawable.zwwg_new:
                    // When the companion package is installed, its launch intent is started;
                    // otherwise a dialog offers to open its download link.
                    if (isAppInstalled("cn.com.quarelor.word")) {
                        PackageManager pm = getActivity().getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage("cn.com.quarelor.word");
                        startActivity(launchIntent);
                    } else {
                        new TwDialogBuilder(getActivity()).setTitle(R.string.attention).setMessage(getString(R.string.file_zwtx))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // ACTION_VIEW with an http URI hands the link to whatever
                                        // app handles web addresses.
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
                    }

                    break;

                case R.drawable.jjjd_new:
                    Intent jgyxjdIntent = new Intent(getActivity(), WebViewActivity.class);
                    jgyxjdIntent.putExtra("url", Constant.getValue("SHOWDEMO_URL") + "/trueWorkFlow/products/showdemo/home.html");
                    jgyxjdIntent.putExtra("title", getActivity().getResources().getString(R.string.ntjjyxjd));
                    getActivity().startActivity(jgyxjdIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.jsb_new:
                    Intent jsbIntent = new Intent(getActivity(), NoteActivity.class);
                    getActivity().startActivity(jsbIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                // 工作群
                case R.drawable.share_work:
                    // Opens the work group fragment with no transition override.
                    FragmentUtil.navigateToInNewFragment(getActivity(), WorkGroupFragment.class, null);
                    break;
                case R.drawable.xmnrgl_new:
                    Intent xmnrglIntent = new Intent(getActivity(), WebViewActivity.class);
                    // Both project tiles request pages under the BPMANAGE_URL base with the same
                    // empid query value.
                    xmnrglIntent.putExtra("url", Constant.getValue("BPMANAGE_URL") + "/bpManage/xmgl_getAppList.do?empid={00000000-0000-0000-0000-000000000000}");
                    xmnrglIntent.putExtra("title", getActivity().getResources().getString(R.string.xmnrgl));
                    getActivity().startActivity(xmnrglIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.xmtjfx_new:
                    Intent xmtjfxIntent = new Intent(getActivity(), WebViewActivity.class);
                    xmtjfxIntent.putExtra("url", Constant.getValue("BPMANAGE_URL") + "/bpManage/tjfx_appTjfx.do?empid={00000000-0000-0000-0000-000000000000}");
                    xmtjfxIntent.putExtra("title", getActivity().getResources().getString(R.string.xmtjfx));
                    getActivity().startActivity(xmtjfxIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.wdgj:
                    Intent wdgjIntent = new Intent(getActivity(), MyRouteActivity.class);
                    // MyRouteActivity receives the current account's user id as mmid along with
                    // the account name.
                    wdgjIntent.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
                    wdgjIntent.putExtra("name", MyApp.getInstance().getAccount().getName());
                    getActivity().startActivity(wdgjIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.qxmx_new:
                    Intent qxmxIntent = new Intent(getActivity(), AuthorityDetailActivity.class);
                    getActivity().startActivity(qxmxIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.jtydzs_new:
                    Intent jtydzsIntent = new Intent(getActivity(), WebViewActivity.class);
                    // Three tiles share the INDEX_URL base and differ only in path; the last two
                    // also share a title resource.
                    jtydzsIntent.putExtra("url", Constant.getValue("INDEX_URL") + "/njjtindex/static/");
                    jtydzsIntent.putExtra("title", getActivity().getResources().getString(R.string.njjtydzs));
                    getActivity().startActivity(jtydzsIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.hbsjgj_new:
                    Intent hbsjgjIntent = new Intent(getActivity(), WebViewActivity.class);
                    hbsjgjIntent.putExtra("url", Constant.getValue("INDEX_URL") + "/njhbindex/");
                    hbsjgjIntent.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(hbsjgjIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.hjzs_new:
                    Intent hjzsIntent = new Intent(getActivity(), WebViewActivity.class);
                    hjzsIntent.putExtra("url", Constant.getValue("INDEX_URL") + "/njhbindex/public.html");
                    hjzsIntent.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(hjzsIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    };

    /**
     * Reports whether the package is known to PackageManager. getPackageInfo throws
     * NameNotFoundException for an unknown package, and that maps to false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onClick(View view) {
        // Only the settings icon registers this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.application_settings:
                FragmentUtil.navigateToInNewActivity(getActivity(),  SettingFragment.class, "设置", null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls applicationSettings and deleteBtn.
        ButterKnife.unbind(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The two calls cover the indexes before and after the visible window. For example, first
        // 4, visible 6 and total 20 give the ranges 0 to 4 and 10 to 20.
        recycleBitmapCaches(0, firstVisibleItem);
        recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
    }

    /**
     * end is exclusive, and barItems is indexed directly, so both bounds must lie within the list
     * size. Each step decodes the tile's icon resource into a new Bitmap and recycles that newly
     * decoded Bitmap.
     */
    private void recycleBitmapCaches(int start, int end) {
        Bitmap delBitmap = null;
        for (int j = start; j < end; j++) {
            delBitmap = BitmapFactory.decodeStream(getResources().openRawResource(barItems.get(j).getResIconId()));
            if (delBitmap != null) {
                delBitmap.recycle();
                delBitmap = null;
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Delivered on the main thread, which initView needs because it touches views. The grid is
     * rebuilt from the stored tiles, or from the setting if the store has been emptied.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ApplicationEvent applicationEvent) {
        // Returns early once the view has been destroyed, since initView would otherwise
        // dereference the nulled fields.
        if (applicationSettings == null) {
            return;
        }
        initView(view);
    }

    /**
     * Formats the current OA account's user name into the CLOUD_DISK_URL template and requests it.
     * On success the returned url is opened in WebActivity titled 網络云盘, with the OA transition.
     */
    private void getUrl() {
        OkHttpUtils.getInstance().get().url(String.format(ApiUtil.CLOUD_DISK_URL(), MyOAApp.getInstance().getAccount().getUserName())).build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", "网络云盘");
                            // getString throws when the url key is missing, and that lands in the
                            // catch below.
                            intent.putExtra("urladdress", TextUtils.isEmpty(response.getString("url")) ? "" : response.getString("url"));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                        } catch (Exception e) {
                            // The callback can arrive after the fragment has detached, when
                            // getActivity is null, so the toast is only shown while attached.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // A network failure shows the same server-error toast, with the same
                        // attached check.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 递归删除文件或目录
     */
    public void deleteFile(File file) {
        // A path that does not exist is left alone. A directory has its children deleted depth
        // first, and the delete after the branches then removes the directory itself; for a plain
        // file that last call repeats the delete on a path already removed.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {// 如果它是一个目录
                File files[] = file.listFiles();
                // listFiles returns null when the directory cannot be listed; only the final
                // delete is then tried, and it fails if the directory still has entries.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) // 遍历目录下所有的文件
                    {
                        deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                    }
                }
            }
            file.delete();
        }
    }

}
