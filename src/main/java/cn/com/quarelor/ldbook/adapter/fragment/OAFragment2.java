/*
 * Drives an OA home screen: a header image, a four-column menu grid filled from a column list
 * fetched over HTTP, and a pull-to-refresh scroll view around them. onCreate clears the shared
 * column lists in ApiUtil and registers on EventBus, and initView and onResume request the columns
 * whenever they are empty; requestColumns stores the reply in ApiUtil, and initData then copies
 * ApiUtil's main column into the grid adapter. A tap on a grid cell reaches pick through onClick,
 * which switches on the item's numeric id to open a fragment, a web page, a chooser dialog or a
 * document flow. onUserEvent, also run by the retry button, makes sure MyOAApp holds an account
 * before columns load. Request codes 3021 and 3023 hand a picked or captured image to the cropper,
 * and 3022 reloads the cropped avatar into the header.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.ContactListFragment;
import cn.com.quarelor.oa.fragment.DiaryFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskListFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.LineGridView;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XScrollView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.cordova.core.ProcessDBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class OAFragment2 extends Fragment implements OnClickListener {
    /**
     * Menu grid; in the non-GRIDTYPE-1 layout it is cast to LineGridView, so the layout must use
     * that widget.
     */
    private GridView grid1 ;
    /**
     * Animated loading indicator set by initLoadImg; showLoadImg and dismissLoadImg check it for
     * null, so they do nothing before initView has run.
     */
    private TextView loadView;
    /**
     * Retry control, shown by showRequestBtn after a column or account request fails; clicking it
     * hides it again and reruns onUserEvent.
     */
    private TextView requestBtn;

    /**
     * Holds the menu items and their unread counts; getCount() == 0 is the "columns not loaded
     * yet" test used by onResume, requestColumns and onUserEvent.
     */
    private MenuGridAdapter gridAdapter1;
    /**
     * Scrolling text that cycles notification titles, driven by requestNotification and its change
     * listener.
     */
    private ScrollTextView mqrqueeView;
    /**
     * Notifications from the last non-empty notification reply; cleared and rebuilt on each such
     * reply, and toNotifyDetail reads it by index.
     */
    private List<NotifyModel> notifyList = new ArrayList<NotifyModel>();
    /**
     * Position in notifyList of the title shown in the marquee; wraps back to 0 after the last
     * entry.
     */
    private int scrollIndex;
    /**
     * Becomes true when the permission reply carries isShowDb "true", is never set back to false
     * here, and is passed to TaskNewFragment for menu id 1.
     */
    private boolean isShowDb;
    /**
     * Spinner shown by open() and dismissed on both its success and failure paths.
     */
    private Dialog loadDialog;

    /**
     * Title kept while the contacts permission is requested, so onRequestPermissionsResult can
     * open ContactFragment with it after code 1003.
     */
    private String currentTitle;
    /**
     * File the camera is told to write to; onActivityResult reads it back when the camera returns
     * no Intent data.
     */
    private String tempImgPath;
    /**
     * Pick window built by toChooseBg; each button handler and the 1001 permission path dismiss
     * it.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Header image; shows the cropped avatar file for the current user when one exists, otherwise
     * the default profile background.
     */
    private ImageView zoomView;
    /**
     * Image chosen in the last gallery or camera result; reset on every non-cancelled result
     * before being passed to the cropper.
     */
    private String imagePath;

    /**
     * Prepares shared OA state before any view exists: loading drawable, empty main and begin
     * column lists (so initView finds the main column empty and requests it) and the document type
     * reset to "DOCUMENTS", which requestPermission may later switch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyOAApp.getInstance().setDrawableId(R.drawable.loading);
        ApiUtil.getInstance().getMainColumn().clear();
        ApiUtil.getInstance().getBeginColumn().clear();
        MyOAApp.getInstance().setDocument("DOCUMENTS");
        // Registration lets onUserEvent receive OAEvent posts; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // initView builds another MenuGridAdapter and assigns it to this field, and that later
        // instance is the one bound to the grid.
        gridAdapter1 = new MenuGridAdapter(getActivity());
        gridAdapter1.setLoadImage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied against
        // the container.
        View view = inflater.inflate(R.layout.oa_layout2, null);
        initView(view);
        // The gesture-lock entry is hidden, but its listener still opens
        // GestureLockSettingFragment in a new activity if it is made visible.
        view.findViewById(R.id.gesture_lock).setVisibility(View.GONE);
        view.findViewById(R.id.gesture_lock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), GestureLockSettingFragment.class, null);
            }
        });

        return view;
    }

    /**
     * Loads the menu columns for the current OA user from the MAIN_COLUMN template with the
     * URL-encoded user id. When APP_NAME contains the marker string and the grid is still empty, a
     * cached reply from OffLineDataUtil fills the grid first; the network request then always
     * runs. A successful reply is cached, loaded into ApiUtil, announced with DataRefreshEvent and
     * pushed to the grid; a success:false reply, a parse error or a failed request show a toast
     * and the retry control if the fragment is still attached.
     */
    private void requestColumns() {
        final String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        // The cached copy is only used while the grid has no items yet.
        if (Constant.getValue("APP_NAME").contains("高淳") && gridAdapter1.getCount() == 0) {
            String content = OffLineDataUtil.readDate(getActivity(), url);
            try {
                // A missing or empty cache entry skips straight to the network request; a
                // malformed one is only logged.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = new JSONObject(content);
                    if (json.getBoolean("success")) {
                        ApiUtil.getInstance().init(json);
                        initData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The raw reply is saved before success is checked, so a success:false reply also
                // replaces the offline copy.
                OffLineDataUtil.saveDate(url, response.toString());
                try {
                    if (response.getBoolean("success")) {
                        ApiUtil.getInstance().init(response);
                        // Other EventBus subscribers learn that ApiUtil's columns changed before
                        // this grid is refilled.
                        EventBus.getDefault().post(new DataRefreshEvent());
                        initData();
                    } else {
                        // The callback can arrive after the fragment has left its activity;
                        // getResources() would throw then, so the toast and retry control are
                        // skipped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.get_column_failoed),
                                    Toast.LENGTH_SHORT).show();
                            showRequestBtn();
                        }

                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.get_column_failoed),
                                Toast.LENGTH_SHORT).show();
                        showRequestBtn();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.server_err, Toast.LENGTH_SHORT).show();
                    showRequestBtn();
                }
            }
        });

    }

    /**
     * Handles the three pick-window buttons by view id: button1 starts the camera writing to a
     * fresh temp file (request 3023), button2 opens the gallery picker (request 3021), button3
     * only closes the window. Each case dismisses the popup after starting its activity.
     */
    private class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("android.intent.extra.videoQuality", 1);
                    // A new temp path is chosen on every camera launch and kept in the field,
                    // because the camera result may carry no data and onActivityResult then reads
                    // this file.
                    tempImgPath = FileUtil.tempPicPath();
                    File dir = new File(tempImgPath);
                    try {
                        // The empty output file is created before launch; a failure is only logged
                        // and the camera is started anyway.
                        dir.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));

                    startActivityForResult(intent, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
            }
        }

    }

    /**
     * Every view given this listener must carry its MenuItem as tag; a missing tag reaches pick as
     * null and a different tag type fails the cast.
     */
    @Override
    public void onClick(View v) {
        MenuItem item = (MenuItem) v.getTag();
        pick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or cropper leaves imagePath and the header image untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Cleared so a path from an earlier result can never be handed to the cropper again.
        imagePath = null;
        switch (requestCode) {
            // 3021: picked from gallery, 3023: taken with camera
            case 3021:
            case 3023:
                if (data != null) {
                   Uri uri = data.getData();
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    }else {
                        if (uri == null) {
                            break;
                        }
                        if (uri.toString().startsWith("file:///")) {
                            imagePath = uri.getPath();
                        }else {
                            imagePath = Uri2Path.getImageAbsolutePath(getActivity(), uri);
                        }
                    }

                }else {
                    // No data means the camera wrote straight to tempImgPath; the file is decoded
                    // and rewritten in place as JPEG at quality 100. Any exception is swallowed
                    // and imagePath still points at the temp file, so the cropper is launched
                    // regardless.
                    FileOutputStream out = null;
                    try {
                        imagePath = tempImgPath;
                        Bitmap bitmap = Utils.decodeFile(imagePath);
                        out = new FileOutputStream(imagePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } catch (Exception e) {

                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // Only a resolved path starts the cropper, whose result comes back as 3022.
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, 3022);
                }
                break;
            // 3022: returned from cropping
            case 3022:
                // The cropped avatar is found by the MD5 of the OA user id, the same lookup
                // initView uses; an empty name leaves the current header image in place.
                String fileName = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                if (!TextUtils.isEmpty(fileName)) {
                    zoomView.setImageBitmap(BitmapFactory.decodeFile(fileName));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds a full-screen, focusable popup from pick_window and shows it centred. The background
     * drawable is set because PopupWindow on older Android versions only closes on an outside
     * touch or the back key when it has a background.
     */
    private void toChooseBg() {
        popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.pick_window, null);
        popupWindow = new android.widget.PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);

        // All three buttons route to ButtonOnClickListener, which tells them apart by view id.
        popupWindowView.findViewById(R.id.button1).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button2).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(new ButtonOnClickListener());
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the detail page for one notification; an empty list does nothing, and otherwise index
     * must be within notifyList. The id is added to OACache first, the same cache
     * requestNotification fills with already-read ids.
     */
    private void toNotifyDetail(int index) {
        if (notifyList.size() == 0) {
            return;
        }
        Bundle data = new Bundle();
        OACache.getInstance().addCache(notifyList.get(index).getNid());

        data.putSerializable("model", notifyList.get(index));
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, data);
    }

    /**
     * Fetches unread counts for the menu cells and hands the data array to the adapter. success is
     * read with getString, so a JSON boolean true still matches "true". Parse errors and failed
     * requests are ignored and earlier counts stay.
     */
    private void requestColumnCount() {
        String url = String.format(Constant.MAIN_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount()
                .getUserId()));
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("true".equals(json.getString("success"))) {
                        gridAdapter1.initColumnCount(json.getJSONArray("data"));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Columns load only while the grid is empty, but counts are refreshed on every resume, so
     * returning from a sub-screen updates the badges without reloading the menu.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gridAdapter1.getCount() == 0) {
            requestColumns();
        }
        requestColumnCount();
    }

    /**
     * OACache read marks are dropped together with the fragment, and the EventBus registration
     * from onCreate is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OACache.getInstance().clearAll();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        requestBtn = (TextView) view.findViewById(R.id.request);
        // onUserEvent never reads its argument, so passing null reruns the whole account and
        // column check.
        requestBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                requestBtn.setVisibility(View.GONE);
                onUserEvent(null);
            }
        });
        initLoadImg((TextView) view.findViewById(R.id.load));
        final XScrollView scrollView = (XScrollView) view.findViewById(R.id.pullView);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // oa_layout_child is placed inside the XScrollView with setView; title and line are looked
        // up through scrollView afterwards, so this must come first.
        View v = inflater.inflate(R.layout.oa_layout_child, null, false);
        scrollView.setView(v);
        // Pull-up loading is off, which is why onLoadMore is empty.
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the columns at once; after 500 ms the counts are requested, the
                // spinner stops and the refresh time is recorded, whether or not the column reply
                // has arrived.
                requestColumns();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestColumnCount();
                        scrollView.stopRefresh();
                        scrollView.setRefreshTime(Utils.getTime());
                    }

                }, 500);

            }

            @Override
            public void onLoadMore() {
            }
        });

        // The header takes the full screen width and 0.376 of it as height: a 1080 px wide screen
        // gives 1080 * 0.376 = 406.08, cast to 406 px. The params set just below are replaced by
        // these at the end.
        int width = Utils.getScreenWidth(getActivity());
        zoomView = (ImageView) view.findViewById(R.id.iv_zoom);
        zoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The avatar file is named by the MD5 of the OA user id; without an account, a user id or
        // a saved file, the default drawable is looked up by name through getIdentifier.
        if (MyOAApp.getInstance().getAccount()!= null && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
            String fileName = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
            if (!TextUtils.isEmpty(fileName)) {
                zoomView.setImageBitmap(BitmapFactory.decodeFile(fileName));
            }else {
                zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
            }
        }else {
            zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( width, (int) (width * 0.376f));
        zoomView.setLayoutParams(linearParams);
        grid1 = (GridView) view.findViewById(R.id.level_2);
        grid1.setNumColumns(4);
        // This adapter replaces the one from onCreate and receives this fragment as the click
        // listener for its cells.
        gridAdapter1 = new MenuGridAdapter(getActivity());
        gridAdapter1.setLoadImage(true);
        grid1.setAdapter(gridAdapter1);
        grid1.setFocusable(false);
        gridAdapter1.setOnClickListener(this);
        int convertDIP2PX;
        // GRIDTYPE 1 shows the title and divider with no spacing between cells; any other value
        // turns off LineGridView's lines and uses 20 dp padding on left, top and right with a 55
        // dp column width.
        if (Constant.getValue("GRIDTYPE", 0) == 1) {
            ((TextView) scrollView.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            scrollView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            grid1.setVerticalSpacing(0);
            grid1.setHorizontalSpacing(0);
        } else {
            convertDIP2PX = Utils.convertDIP2PX(getActivity(), 20);
            ((LineGridView) grid1).setShow_line(false);
            grid1.setPadding(convertDIP2PX,convertDIP2PX, convertDIP2PX, 0);
            grid1.setColumnWidth(Utils.convertDIP2PX(getActivity(), 55));
        }
        // onCreate cleared the main column, so the first view creation always starts a column
        // request here.
        if (ApiUtil.getInstance().getMainColumn() == null || ApiUtil.getInstance().getMainColumn().size() == 0) {
            requestColumns();

        }
        requestPermission();

    }

    /**
     * Runs only when TASK_RECV is 1. A status of "exist" switches the document type to
     * "DOCUMENTS1" (onCreate set "DOCUMENTS"), and isShowDb "true" sets the flag later passed to
     * TaskNewFragment; a parse error is only logged and a failed request shows a toast if
     * attached.
     */
    private void requestPermission() {
        if (Constant.getValue("TASK_RECV", 0) == 1) {
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().HAD_RECV_URL_GC(), MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonStr = new JSONObject(response);
                        if ("exist".equals(jsonStr.getString("status"))) {
                            MyOAApp.getInstance().setDocument("DOCUMENTS1");
                        }
                        if ("true".equals(jsonStr.optString("isShowDb"))) {
                            isShowDb = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    if (getActivity() != null) {
                        LogUtil.showToast(getString(R.string.oa_server_err));
                    }
                }
            });
        }
    }

    /**
     * Pushes ApiUtil's current main column into the grid adapter and redraws the grid; it reads
     * only ApiUtil, so ApiUtil.init must have run first.
     */
    private void initData() {
        List<MenuItem> menuList = new ArrayList<MenuItem>();

        menuList.addAll(ApiUtil.getInstance().getMainColumn());
        gridAdapter1.addAll(menuList);
        gridAdapter1.notifyDataSetChanged();
    }

    /**
     * Body for the notification list: column "0", page "0" and the OA user id, all as strings. Any
     * exception returns null, which is then sent as the POST content.
     */
    private String getPostEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("columnId", "0");
            json.put("pageNum", String.valueOf(0));
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts getPostEntity and expects a JSON array whose first object holds a "data" array. An
     * empty array returns early and keeps the old list and marquee. Otherwise the list is rebuilt,
     * entries with isRead 1 are marked in OACache, the marquee restarts on the first title, and
     * each change moves to the next title cyclically: with three items 0, 1, 2, 0.
     */
    private void requestNotification() {
        OkHttpUtils.getInstance();
        OkHttpUtils.postString().url(ApiUtil.getInstance().NOTIFY_LIST_URL()).content(getPostEntity()).build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONArray array) {
                        try {
                            JSONArray result = array.getJSONObject(0).getJSONArray("data");
                            int length = result.length();
                            if (result.length() == 0) {
                                return;
                            }
                            // The list is cleared before parsing, so a missing field partway
                            // through leaves only the entries parsed before it.
                            notifyList.clear();
                            scrollIndex = 0;
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = result.getJSONObject(i);
                                NotifyModel model = new NotifyModel();
                                model.setTitle(obj.getString("title"));
                                model.setNid(obj.getString("id"));
                                model.setTime(obj.getString("date"));
                                model.setAuthor(obj.getString("author"));
                                model.setIsRead(obj.getInt("isRead"));
                                if (model.getIsRead() == 1) {
                                    OACache.getInstance().addCache(model.getNid());
                                }
                                notifyList.add(model);
                            }
                            mqrqueeView.restartMarqueen(notifyList.get(0).getTitle());
                            mqrqueeView.setChangeListener(new ScrollTextView.ChangeListener() {

                                @Override
                                public void change() {
                                    scrollIndex++;
                                    if (scrollIndex >= notifyList.size()) {
                                        scrollIndex = 0;
                                    }
                                    mqrqueeView.setText(notifyList.get(scrollIndex).getTitle(),
                                            TextView.BufferType.NORMAL);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);

                    }
                });

    }

    /**
     * Dispatches a menu tap by the item's id, parsed as an int, so a non-numeric id throws. For
     * the "elyg" customised build, an item with an empty link or a link containing "null" only
     * shows an under-construction message.
     */
    public void pick(final MenuItem item) {
        if ("elyg".equals(MyApp.getInstance().getCustomizedID())) {
            if (TextUtils.isEmpty(item.getLinkUrl()) || item.getLinkUrl().contains("null")) {
                ToastUtil.showMessage(getActivity(), "正在建设中");
                return;
            }
        }
        switch (Integer.parseInt(item.getId())) {
            case 2:
                Bundle data = new Bundle();
                data.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, data);
                break;
            case 64:
                data = new Bundle();
                data.putString("title", item.getTitle());
                data.putString("type", "xxzx");
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, data);
                break;
            case 48:
                data = new Bundle();
                data.putString("title", item.getTitle());
                // With MAIL_TYPE 1 the mail screen also receives the unread count the adapter
                // keeps under this item's id.
                if (Constant.getValue("MAIL_TYPE", 0) == 1) {
                    data.putInt("mail_count", gridAdapter1.getStrCountIndex().get(item.getId()));
                }
                FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, data);
                break;
            case 55:
                data = new Bundle();
                data.putString("linkUrl", item.getLinkUrl());
                data.putString("title", item.getTitle());
                FragmentUtil.navigateToInWebviewActivity(getActivity(), GloBalFragment.class, data);
                break;
            case 1:
                data = new Bundle();
                data.putBoolean("isShowDb", isShowDb);
                data.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskNewFragment.class, data);
                break;
            case 40:
                getStartItems(item);
                break;
            // these pages get the user id appended to their link
            case 42:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
                // The separator depends on the link: "a/b" becomes "a/b?userId=x" and "a?k=v"
                // becomes "a?k=v&userId=x". The id comes from MyApp's account, not from MyOAApp's.
                String linkUrl = item.getLinkUrl();
                Intent intent1 = new Intent(getActivity(), WebActivity.class);
                intent1.putExtra("title", item.getTitle());
                intent1.putExtra("urladdress", linkUrl + (linkUrl.contains("?") ? "&" : "?") + "userId="
                        + MyApp.getInstance().getAccount().getUserid());
                startActivity(intent1);
                // Web pages slide in from the left, the same animation the default case uses.
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
            case 5:
                data = new Bundle();
                data.putString("title", item.getTitle());

                FragmentUtil.navigateToInNewActivity(getActivity(), DiaryFragment.class, data);
                break;
            case 6:
                data = new Bundle();
                data.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleFragment.class, data);
                break;
            // Id 0 is a document item, loaded through open().
            case 0:
                open(item);
                break;
            case 8:
                // When APP_NAME contains the marker string, the cloud screen opens at folder "1"
                // with type 1; otherwise it gets only the title.
                if (Constant.getValue("APP_NAME").contains("高淳")) {
                    data = new Bundle();
                    data.putString("title", item.getTitle());
                    data.putInt("type", 1);
                    data.putString("folderId", "1");
                    FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, data);
                } else {
                    data = new Bundle();
                    data.putString("title", item.getTitle());
                    FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, data);
                }
                break;
            case 7: {
                // CONTACT_MODEL 1 opens the contact list with a fixed title, type 0 and model
                // true. Otherwise, on Android M and later, a missing WRITE_CONTACTS grant shows a
                // toast, requests it with code 1003 and returns; onRequestPermissionsResult then
                // finishes the navigation using currentTitle.
                if (Constant.getValue("CONTACT_MODEL", 0) == 1) {
                    data = new Bundle();
                    data.putString("title", "通讯录");
                    data.putInt("type", 0);
                    data.putBoolean("model", true);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ContactListFragment.class, data);
                } else {
                    currentTitle = item.getTitle();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permission = {Manifest.permission.WRITE_CONTACTS};
                        for (String str : permission) {
                            if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                LogUtil.showToast("请先开启通讯录权限!");
                                requestPermissions(permission, 1003);
                                return;
                            }
                        }
                    }
                    data = new Bundle();
                    data.putString("title", currentTitle);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, data);
                }
                break;
            }
            // Ids 59 and 58 open the same task list, told apart only by type 3 and type 15.
            case 59:
                data = new Bundle();
                data.putString("title", item.getTitle());
                data.putInt("type", 3);
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskListFragment.class, data);
                break;

            case 58:
                data = new Bundle();
                data.putString("title", item.getTitle());
                data.putInt("type", 15);
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskListFragment.class, data);
                break;

            // Any id without its own case opens the item's link unchanged in WebActivity.
            default:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("urladdress", item.getLinkUrl());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
        }
    }

    /**
     * Used for id 40: shows the loading indicator, fetches the item's link and lists its "columns"
     * in a TwDialogBuilder chooser titled with the item's title; a chosen entry is opened through
     * open(). A missing "columns" key or any error building the dialog shows a server-error toast,
     * and the indicator is hidden on both paths.
     */
    private void getStartItems(final MenuItem menuItem) {
        showLoadImg();
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(menuItem.getLinkUrl()).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {
                super.onSuccess(response);
                dismissLoadImg();
                try {
                    final List<MenuItem> models = parseBeginItems(response.getJSONArray("columns"));
                    new TwDialogBuilder(getActivity()).setTitle(menuItem.getTitle())
                            .setImageItems(models, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    open(models.get(which));
                                }
                            }).create().show();

                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                dismissLoadImg();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Maps each column object to a MenuItem from actionurl, index, name and photopath. opt* reads
     * give "" or 0 for missing keys, and the icon is the FUNCTIONS1 value followed by photopath;
     * only a non-object element throws.
     */
    private List<MenuItem> parseBeginItems(JSONArray array) throws JSONException {
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            MenuItem item = new MenuItem();
            item.setLinkUrl(obj.optString("actionurl"));
            item.setIndex(obj.optInt("index"));
            item.setTitle(obj.optString("name"));
            item.setIcon(Constant.getValue("FUNCTIONS1") + obj.optString("photopath"));
            items.add(item);
        }
        return items;
    }

    private void open(final MenuItem item) {

        loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        loadDialog.show();
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(item.getLinkUrl() + "&userId=" + URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())
                + "&jsonType=new").build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The spinner is dismissed before parsing, so it also closes when flowInfo or
                    // pdfurl is missing and the error toast is shown.
                    loadDialog.dismiss();
                    JSONObject flowJson = response.getJSONObject("flowInfo");
                    String pdfurl = response.getString("pdfurl");
                    if (TextUtils.isEmpty(pdfurl)) {
                        WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowJson, response.toString());
                    } else {
                        String pdfName = pdfurl.substring(pdfurl.lastIndexOf("/") + 1, pdfurl.length());
                        if (new File(FileUtil.getBasePath(),
                                pdfName)
                                .exists()) {
                            WordTool.turntoWorkPard(getActivity(),
                                    item.getTitle(),
                                    flowJson,
                                    response.toString(),
                                    "");
                        } else {
                            downloadPdf(pdfurl, flowJson, item.getTitle(), response.toString());
                        }
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                loadDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Wraps pdfurl in a FileItem of type 2 and shows a download dialog; when the download finishes
     * the flow opens with the same arguments as the branch where the file already exists.
     */
    private void downloadPdf(String pdfurl, final JSONObject flowJson, final String title, final String str) {
        FileItem item = new FileItem();
        item.setPath(pdfurl);
        item.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {

            @Override
            public void downloadFinish(FileItem item) {
                WordTool.turntoWorkPard(getActivity(), title, flowJson, str, "");
            }
        }).setTitle(R.string.oa_downloading).setData(item).create().show();

    }

    /**
     * Stores the view for showLoadImg and dismissLoadImg and puts an animated GifDrawable of the
     * loading resource above its text; if that fails, the same resource is set as a static
     * drawable.
     */
    public void initLoadImg(TextView loadImg) {
        try {
            this.loadView = loadImg;
            loadImg.setCompoundDrawablesWithIntrinsicBounds(null, new GifDrawable(getResources(), R.drawable.loading),
                    null, null);
        } catch (Exception e) {
            loadImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
    }

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread for posted OAEvents and directly, with null, from the retry control.
     * With REQUEST_OA_ID 1, an existing OA user id only triggers a list refresh broadcast;
     * otherwise the OA id is looked up by the MyApp username and stored in a new PersonModel
     * before columns load. Without that setting, missing account details are copied from MyApp,
     * then columns load if the grid is empty, or else the refresh broadcast is sent.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {

        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            if (MyOAApp.getInstance().getAccount() != null && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
            } else {
                showLoadImg();
                OkHttpUtils.getInstance();
                OkHttpUtils.get().url(String.format(Constant.REQUEST_OA_ID, MyApp.getInstance().getAccount().getUsername())).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        dismissLoadImg();
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a reply with status "success" creates the account, taking its
                            // user id from oaId and name and username from MyApp; any other reply
                            // or a parse error shows the retry control and a toast.
                            if (json.has("status") && "success".equals(json.getString("status"))) {
                                PersonModel person = new PersonModel();
                                person.setUserId(json.getString("oaId"));
                                person.setRealName(MyApp.getInstance().getAccount().getName());
                                person.setUserName(MyApp.getInstance().getAccount().getUsername());
                                MyOAApp.getInstance().setAccount(person);
                                requestColumns();
                            } else {
                                if (getActivity() != null) {
                                    showRequestBtn();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                showRequestBtn();
                                Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed),
                                    Toast.LENGTH_SHORT).show();
                            showRequestBtn();
                        }
                    }
                });
            }

        } else {
            // This branch reads MyOAApp's account without a null check, so an account object must
            // already exist; an empty real name marks it as incomplete and it is rebuilt from
            // MyApp's user id, name and username.
            if (TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())) {
                PersonModel person = new PersonModel();
                person.setUserId(MyApp.getInstance().getAccount().getUserid());
                person.setRealName(MyApp.getInstance().getAccount().getName());
                person.setUserName(MyApp.getInstance().getAccount().getUsername());
                MyOAApp.getInstance().setAccount(person);

            }
            if (gridAdapter1.getCount() == 0) {
                requestColumns();
            } else {
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
            }
        }
    }

    /**
     * Only shows the control; its own click handler hides it again.
     */
    private void showRequestBtn() {
        requestBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Code 1002 reloads the columns for any non-empty result, granted or not. Code 1003 with the
     * first permission granted opens ContactFragment titled with currentTitle, and code 1001 when
     * granted starts the camera exactly as button1 does and closes the pick window. Denials for
     * 1001 and 1003 do nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 1002) {
            requestColumns();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1003) {
            Bundle data = new Bundle();
            data.putString("title", currentTitle);
            FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, data);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1001) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("android.intent.extra.videoQuality", 1);
            tempImgPath = FileUtil.tempPicPath();
            File dir = new File(tempImgPath);
            try {
                dir.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));

            startActivityForResult(intent, 3023);
            popupWindow.dismiss();
        }
    }
}
