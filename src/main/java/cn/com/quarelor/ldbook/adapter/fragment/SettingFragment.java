/*
 * Settings screen of the app, built as a support Fragment that shows a header with the user's
 * avatar and name, a list of SettingItem rows and a logout button as the list footer. onCreate
 * builds the rows once, each gated by a Constant.getValue flag. onCreateView binds the switch rows
 * to stored values and wires row clicks, which dispatch on each row's icon drawable id, so that id
 * identifies the action. Tapping the header opens a popup to take, pick or delete a photo or to
 * rename the user; photo results return through onActivityResult (request codes 3021, 3023, 3026,
 * 3027). The fragment is registered with EventBus from onCreate to onDestroy, and onResume and
 * onEventMainThread resync switches whose state is changed elsewhere.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.AboutUsActivity;
import cn.com.quarelor.ldbook.BellsActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FeedbackActivity;
import cn.com.quarelor.ldbook.ImageCropActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.LogFileManagerActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PushSettingActivity;
import cn.com.quarelor.ldbook.SetPasswordActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.XwDownloadActivity;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.facelogin.FaceImportActivity;
import cn.com.quarelor.ldbook.gesturelogin.SetGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Keeps the row list in the items field across view recreation; onCreate must have run before
 * onCreateView, because onCreateView uses swtichItem and swtichItemLbs without null checks.
 */
public class SettingFragment extends Fragment {

    private ListView listView;
    /**
     * Rows built once in onCreate and handed to the adapter at the end of every onCreateView;
     * their order is the order of the add calls in onCreate.
     */
    private List<SettingItem> items;
    private SettingAdapter adapter;
    /**
     * Text field of the rename dialog, shared between modifyNameDialog, its cancel handler and the
     * OK handler in ButtonOnClickListener, which all read this field rather than a local variable.
     */
    private EditText inputView;
    private View popupWindowView;
    private PopupWindow popupWindow;
    private String imagePath;// 图片路径
    /**
     * Camera output path, set when the camera is launched from the popup and read in
     * onActivityResult when the camera returns no intent data.
     */
    private String tempImgPath;

    /**
     * Created lazily by showProgressDialog and reused afterwards; the logout handler dismisses it
     * if it exists.
     */
    protected ProgressDialog progressDialog;

    /**
     * Spinner dialog shown while a rename request is running, dismissed in both the success and
     * failure callbacks.
     */
    Dialog loadDialog;
    private SettingItem swtichItem;
    /**
     * Gesture lock row; null when GES_ENABLE is not 1, so every use below is null-checked.
     */
    private SettingItem lockItem;
    private SettingItem SmsItem;
    private Context context;
    private ImageView avatarView;
    TextView nameText;
    private TextView more_tool_text_title;
    private LinearLayout mainView;
    private LinearLayout rootView;
    /**
     * Device bind row; null unless DEVICE_BIND is 1, and its switch is resynced from the cached
     * bind flag in onResume and onEventMainThread.
     */
    private SettingItem deviceBindItem;
    /**
     * Always created in onCreate, even when it is not added to the list, because onCreateView sets
     * its state and listener without a null check.
     */
    private SettingItem swtichItemLbs;
    private SettingItem swtichAudioItem;
    private NameKeyStorage nks = new NameKeyStorage();
    /**
     * LOGIN_PREFERENCE store, opened in onCreate and read or written by the switch listeners, the
     * avatar loader and the crop result handler.
     */
    private SharedPreferences loginshare ;
    /**
     * Reads versionName from PackageManager and returns it, falling back to "1.0" if the package
     * lookup fails.
     */
    private String getVersionCode(Context ctx) {
        String versionName = "1.0";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionCode but with an empty string as the fallback; this result is shown
     * in the version row title.
     */
    private String getVersionName(Context ctx) {
        String versionName = "";
        try {
            // 包管理操作管理类
            PackageManager pm = ctx.getPackageManager();
            // 获取到应用信息
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versionName;
    }

    /**
     * Registers with EventBus before anything else so a String event posted at any point while the
     * fragment exists reaches onEventMainThread; onDestroy undoes this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
		loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        context = getActivity();
        // The adapter is created here, before any view exists, so that changeBgColor in
        // onCreateView can already style it.
        adapter = new SettingAdapter(context);
        items = new ArrayList<SettingItem>();

        // Flag-gated rows follow; most flags default to 0 and so are off unless configured, while
        // the row is added only when its flag equals 1.
        if (Constant.getValue("DEVICE_BIND", 0) == 1) {
        //设备绑定
        deviceBindItem = new SettingItem(R.drawable.sbbd, "设备绑定");
        // Asks for confirmation, then flips the switch view at once and sends the new state to the
        // server through saveshebeiPath ("1" binds, "2" unbinds); the cached bind flag only
        // changes if that request succeeds.
        deviceBindItem.setSwtichListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Selected means the row currently shows the device as bound, as set from the
                // cached flag by onResume or onEventMainThread.
                if (view.isSelected()) {
                    new TwDialogBuilder(getActivity())
                            .setTitle("提示")
                            .setMessage("是否解除设备绑定！")
                            .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    view.setSelected(false);
                                    saveshebeiPath("2");
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                } else {
                    new TwDialogBuilder(getActivity())
                            .setTitle("提示")
                            .setMessage("是否设置设备绑定！")
                            .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    view.setSelected(true);
                                    saveshebeiPath("1");
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                }
            }
        });
        items.add(deviceBindItem);
    }

    // Face row; its icon R.drawable.sln is what the item click switch uses to open
    // FaceImportActivity.
    if (Constant.getValue("OPEN_FACE", 0) == 1) {
        // 人脸登录
        items.add(new SettingItem(R.drawable.sln, getString(R.string.slcj)));
    }

        // Inverted flag: the import row is shown while HIDE_INPUT_LOCAL is 0, its default.
        if (Constant.getValue("HIDE_INPUT_LOCAL", 0) == 0) {
        // 导入本地通讯录
        items.add(new SettingItem(R.drawable.input_version, getResources()
                .getString(R.string.import_context_tolocal)));
    }
    // Uses R.drawable.qrcode_sys, the same icon as the app share row added further down, so both
    // rows go to the same case in the item click switch.
    if (Constant.getValue("CODE_SCANNING_SET", 0) == 1) {
        //二维码分享
        items.add(new SettingItem(R.drawable.qrcode_sys, "二维码分享"));
    }
        // lockItem stays null when this flag is off; onCreateView, onResume and the gesture sync
        // callback all check for that.
        if (Constant.getValue("GES_ENABLE", 0) == 1) {
        // 开启手势密码
        lockItem = new SettingItem(R.drawable.set_lock, getResources()
                .getString(R.string.set_lock));
        items.add(lockItem);
    }

        // Defaults to 1, so the change-password row is shown unless the flag is explicitly 0; any
        // other value, such as 2, also shows it.
        if (Constant.getValue("CHANGE_PASSWORD_SET", 1) != 0) {
        // 修改密码
        items.add(new SettingItem(R.drawable.more_password, getResources()
                .getString(R.string.chg_pwd)));
    }
        if (Constant.getValue("OPEN_FEEDBACK", 0) == 1) {
        // 反馈建议
        items.add(new SettingItem(R.drawable.as_alias, getResources()
                .getString(R.string.feed_advice)));
    }
        if (Constant.getValue("ABOUT_SET", 0) == 1) {
        // 关于
        items.add(new SettingItem(R.drawable.about, getResources()
                .getString(R.string.about_us)));
    }
        if (Constant.getValue("SETTING_CLEAR", 0) == 1) {
        //清理缓存
        items.add(new SettingItem(R.drawable.trash, "清理缓存"));
    }

    // One flag adds two rows: the sign-off style toggle and the theme picker.
    if (Constant.getValue("ACTION_MENU", 0) == 1) {
        //签批样式
        items.add(new SettingItem(R.drawable.set_update, "切换签批样式"));
        //主题色
        items.add(new SettingItem(R.drawable.set_theme, "修改主题色"));
    }


    // 接听公文提示
    swtichItem = new SettingItem(R.drawable.favorites_voice_icon_1,
            getResources().getString(R.string.open_callin_notice));
    // swtichItem has just been created whether or not this flag adds it, because its state and
    // listener are set later unconditionally.
    if (Constant.getValue("PICKUP_REMINDER_SET", 0) == 1) {
        items.add(swtichItem);
    }

        // For version type 5 the audio and SMS rows are never created and stay null; onCreateView
        // skips their binding in that case.
        if(MyApp.getInstance().getVersionType() != 5){
        // 提示音
        swtichAudioItem = new SettingItem(R.drawable.audiostart, getResources()
                .getString(R.string.open_ring));
        if (Constant.getValue("RINGTONE_SET", 0) == 1) {
                items.add(swtichAudioItem);
        }
    }

        if(MyApp.getInstance().getVersionType() != 5){
        // 本地提示短信
        SmsItem = new SettingItem(R.drawable.smssend, getResources().getString(
                R.string.local_notice_msg));
        // SmsItem exists for every version type except 5, but is only listed when LOCAL_SMS_SET is
        // 1; its listener is still attached when it is hidden.
        if (Constant.getValue("LOCAL_SMS_SET", 0) == 1) {
           items.add(SmsItem);
        }
    }

        // 消息推送
    if (Constant.getValue("PUSH_SET", 0) == 1) {
        items.add(new SettingItem(R.drawable.notifyset, getResources().getString(R.string.push_set)));
    }

    // Shares R.drawable.trash with the clear-cache row, so tapping the row itself rather than its
    // switch enters the clear-cache case of the item click switch.
    swtichItemLbs = new SettingItem(R.drawable.trash, "LBS");
        if (Constant.getValue("LBS_SWITCH_SET", 0) == 1) {
        items.add(swtichItemLbs);
    }

        // The "lastversion" flag defaults to true; when true the row also carries a subtitle
        // saying the app is current, otherwise it has only the title, and the click handler reads
        // the same flag to choose between a toast and an update check.
        if (Constant.getValue("VERSION_NUMBER_SET", 0) == 1) {
        // 版本号
        boolean islastversion = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("lastversion", true);
        if (islastversion) {
        items.add(new SettingItem(R.drawable.more_version, "版本号：" + getVersionName(getActivity()), "当前为最新版本"));
    } else {
        items.add(new SettingItem(R.drawable.more_version, "版本号：" + getVersionName(getActivity())));//检查更新
    }
    }

        //关于
        if (Constant.getValue("ABOUT_US_SET", 0) == 1){
        items.add(new SettingItem(R.drawable.notifysetnew, "关于"));
    }
        // Because this row shares the qrcode_sys icon, the click handler checks APP_SHARE_SET
        // rather than the row to decide between the share page and XwDownloadActivity.
        if (Constant.getValue("APP_SHARE_SET", 0) == 1){
        items.add(new SettingItem(R.drawable.qrcode_sys, "app分享"));//app分享
    }

    }

    /**
     * Builds the view and binds all row state; it can run more than once for one instance, which
     * is why it clears the adapter before adding items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own root layout parameters are not resolved
        // against the container.
        View root = inflater.inflate(R.layout.fragment_setting, null);
        rootView = (LinearLayout) root.findViewById(R.id.root);

        // The framework list id; the logout footer must be added before setAdapter for the older
        // ListView footer rules.
        listView = (ListView) root.findViewById(android.R.id.list);
        // Footer height of 70 dp converted to pixels; the button inside fills it minus a 10 dp
        // margin on each side.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil
                .convertDIP2PX(70));

        // 底部注销按钮
        LinearLayout buttonContainer = new LinearLayout(getActivity());
        buttonContainer.setLayoutParams(params);

        Button button = new Button(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin10 = DisplayUtil.convertDIP2PX(10);
        layoutParams.setMargins(margin10, margin10, margin10, margin10);
        button.setLayoutParams(layoutParams);
        button.setTextColor(Color.WHITE);
        button.setText(R.string.exist_login);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.btn_red);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        buttonContainer.addView(button);
        // The logout button lives in the list footer, so it scrolls with the rows instead of
        // staying fixed at the bottom.
        listView.addFooterView(buttonContainer);
        nameText = (TextView) root.findViewById(R.id.name);
        nameText.setText(MyApp.getInstance().getAccount().getName());
        avatarView = (ImageView) root.findViewById(R.id.image);
        // AVATAR_MODE 1 draws the user's name as a 250-size text bitmap; otherwise the local
        // default avatar is shown until the background load below replaces it.
        if (Constant.getValue("AVATAR_MODE", 0) == 1)
            avatarView.setImageBitmap(BitmapUtils.textAsBitmap(getContext(), R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
        else
            AvatarUtil.displaySettingLocalIcon(avatarView);
        mainView = (LinearLayout) root.findViewById(R.id.main);
        mainView.setOnClickListener(new ButtonOnClickListener());
        more_tool_text_title = (TextView) root.findViewById(R.id.more_tool_text_title);
        // changeBgColor needs rootView, mainView, more_tool_text_title and adapter, so it can only
        // run after those lookups above.
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }
        if (Constant.getValue("SETTING_VISIBLE", 0) == 1)
            more_tool_text_title.setVisibility(View.GONE);
        if (Constant.getValue("SETTING_VISIBLE_HEADIMG", 0) == 1)
            root.findViewById(R.id.main).setVisibility(View.GONE);

        // 线程去加载
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    PersonPojo p = new Select().from(PersonPojo.class)
                            .where("pid=? and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid()).executeSingle();
                    String iconstr = loginshare.getString("icon", "");
                    if (p != null)
                        iconstr = p.getIcon();
                    // The fragment may have been detached while the query ran; getActivity() is
                    // null then and the update is dropped.
                    if (getActivity() != null) {
                        final String fUrl = iconstr;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An empty URL leaves whatever avatar was set above in place.
                                if (!TextUtils.isEmpty(fUrl)) {
                                    AvatarUtil.displayNetIcon(fUrl, avatarView);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });

        // Logout runs these steps in order on the UI thread: show progress, wipe contact version
        // rows, stop push, reset login preferences, clear gesture and caches, log out of the
        // optional VPN tool, then open the login screen and finish the host.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing the dialog is wrapped so a failure there cannot stop the logout.
                try {
                    showProgressDialog(R.string.logged_off_tip);
                } catch (Exception e) {
                }
                try {	// 清楚联系人的版本号
                    // Deletes every ContactVersionModel row; errors are ignored so logout
                    // continues.
                    new Delete().from(ContactVersionModel.class).execute();
                } catch (Exception e) {
                }
                PushInfo info = new PushInfo();
                // Type -1 is posted on the bus for subscribers of PushInfo before push is turned
                // off below.
                info.type = -1;

                EventBus.getDefault().post(info);

                TruePushManager.getInstance().off();//退出登录关闭推送
                PushSDK.getInstance().logout(getActivity());//关闭scoket链接

                // commit writes synchronously, so the login screen started below already sees
                // hasquitlog and the removed uid, urealname, csid and version_id.
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("LOGIN_PREFERENCE",
                                Context.MODE_PRIVATE).edit();
                editor.putBoolean("hasquitlog", true);
                editor.putBoolean("isOpengesture", true);
                editor.remove("uid");
                editor.remove("urealname");
                editor.remove("csid");
                editor.remove("version_id");
                editor.commit();
                // Clears the whole totle_unread_oa store, not single keys, only when
                // CLEAR_UNREAD_OA is 1.
                if (Constant.getValue("CLEAR_UNREAD_OA", 0) == 1) {
                    //清除未读数
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("totle_unread_oa", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.clear();
                    editor1.commit();
                }

                //手势密码
                CacheUtils.setBoolean(getContext(), MyConst.GESTRUE_IS_LIVE, false);
                // With the previous line, marks the gesture lock as off and blanks its stored
                // pattern for the next account.
                CacheUtils.setString(getContext(), MyConst.GESTRUE_PWD_KEY, "");

                DragIconHttpInfo.Delete();

                MyApp.getInstance().setLoginOut(true);
                // Defaults to 1, so cached persons and contacts are cleared unless the flag is set
                // to 0.
                if (Constant.getValue("LOGINOUT_CLEAR_PERSON", 1) == 1) {
                    IMCache.getInstance().clearPersons();
                    IMCache.getInstance().clearContactsCache();
                }
                DraftCache.getInstance().clearDraftCache();
                // 手机vpn注销
                try {
                    // The VPN tool is looked up by name and called by reflection; when the class
                    // is absent the exception is only printed and logout goes on.
                    Class forName = Class.forName("cn.com.quarelor.vpntool.VPNTool");
                    Method method = forName.getMethod("loginOut",
                            new Class[]{Context.class});
                    method.invoke(null, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resets the launcher icon badge count to 0.
                ShortcutBadger.applyCount(getActivity(), 0);
                IMCache.getInstance().clearAll();
                IMCache.getInstance().clearRequest();
                // 跳转到登录界面
                Intent intent = null;
                // LoginVPN 1 starts a login activity named by string in this package instead of
                // LoginActivity.
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    intent = new Intent();
                    intent.setClassName(getActivity().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                getActivity().startActivity(intent);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // getActivity() is still usable right after startActivity; the host is finished
                // here, and the event posted next closes the main tab screen as well.
                getActivity().finish();

                // 关闭MainActivity
                EventBus.getDefault().post(new FinishMainTabEvent());
            }
        });

        // Row clicks below dispatch on the clicked row's icon drawable id, so two rows with the
        // same icon always run the same branch.
        listView.setAdapter(adapter);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 判断是否是登录状态
                        boolean isonline = context
                                .getSharedPreferences(
                                        "LOGIN_PREFERENCE",
                                        Context.MODE_PRIVATE).getBoolean(
                                        "isonline", false);
                        int icon = ((SettingItem) parent
                                .getItemAtPosition(position)).getIconDrawable();
                        switch (icon) {
                            case R.drawable.as_alias:
                                if (isonline) {
                                    Intent feed = new Intent(context,
                                            FeedbackActivity.class);
                                    startActivity(feed);
                                    getActivity()
                                            .overridePendingTransition(
                                                    R.anim.push_left_in,
                                                    R.anim.push_left_out);
                                } else {
                                    ToastUtil.showMessage(context, R.string.need_login_tip);
                                }
                                break;
                            case R.drawable.about:
                                // 关于我们
                                Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
                                aboutUsIntent.putExtra("title", getResources().getString(R.string.about_us));
                                startActivity(aboutUsIntent);
                                getActivity()
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                                break;
                            case R.drawable.input_version:
                                if (isonline) {
                                    Intent intentIm = new Intent(context, ImportContactIndexActivity.class);
                                    startActivity(intentIm);
                                    getActivity().overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    ToastUtil.showMessage(context, R.string.need_login_tip);
                                }
                                break;
                            case R.drawable.more_password:
                                if (isonline) {
                                    Intent pwdIntent = new Intent(context, SetPasswordActivity.class);
                                    // Request code 3027 makes onActivityResult finish the host and
                                    // open the login screen when this activity returns anything
                                    // but a cancel.
                                    startActivityForResult(pwdIntent, 3027);
                                    getActivity()
                                            .overridePendingTransition(
                                                    R.anim.push_left_in,
                                                    R.anim.push_left_out);
                                } else {
                                    ToastUtil.showMessage(context, R.string.need_login_tip);
                                }
                                break;
                            case R.drawable.more_version:
                                // Reads the same "lastversion" flag used when the row was built;
                                // false starts an update check against the app's update URL.
                                boolean islastversion = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE",
                                        Context.MODE_PRIVATE).getBoolean("lastversion", true);
                                if (islastversion) {
                                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.oa_recent_version));
                                } else {
                                    UpdateApk updateApk = new UpdateApk(getActivity(), MyApp.getInstance()
                                            .getUpAPKUrl());
                                    updateApk.xmlCheckAPP();
                                }
                                break;
                            case R.drawable.notifyset:
                                // 消息推送
                                Intent pushSettingIntent = new Intent(context, PushSettingActivity.class);
                                startActivity(pushSettingIntent);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.audio:
                                // 铃声设置
                                Intent bellIntent = new Intent(context, BellsActivity.class);
                                startActivity(bellIntent);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.trashlog:
                                // 日志
                                Intent logIntent = new Intent(context, LogFileManagerActivity.class);
                                startActivity(logIntent);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.set_theme:
                                // Index 1 selects the dark theme and any other index the light
                                // one; the choice is committed before changeBgColor reads it back,
                                // then a DataRefreshEvent of type 1 is posted for other screens.
                                new TwDialogBuilder(getActivity()).setItems(new String[]{"清新玉兰", "深邃星空"}, new Dialog.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences share = getActivity().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = share.edit();
                                        if (which == 1) {
                                            edit.putInt("bg_mode", 1);
                                            ToastUtil.showMessage(getActivity(), "已切换深邃星空");
                                        } else {
                                            edit.putInt("bg_mode", 0);
                                            ToastUtil.showMessage(getActivity(), "已切换清新玉兰");
                                        }
                                        edit.commit();
                                        changeBgColor();
                                        DataRefreshEvent event = new DataRefreshEvent();
                                        event.type = 1;
                                        EventBus.getDefault().post(event);
                                    }
                                }).create().show();
                                break;
                            case R.drawable.set_update:
                                //签批样式
                                SharedPreferences share = getActivity().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
                                // Toggles btn_mode between 0 and 1; a stored 0 becomes 1, and any
                                // other value, such as 1 or 2, becomes 0.
                                int mode = share.getInt("btn_mode", 0);
                                SharedPreferences.Editor edit = getActivity().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).edit();
                                if (mode == 0) {
                                    edit.putInt("btn_mode", 1);
                                    ToastUtil.showMessage(getActivity(), "已切换成横排样式");
                                } else {
                                    edit.putInt("btn_mode", 0);
                                    ToastUtil.showMessage(getActivity(), "已切换成竖排样式");
                                }
                                edit.commit();
                                break;
                            case R.drawable.sln:
                                //人脸录入
                                Intent face = new Intent(context, FaceImportActivity.class);
                                startActivity(face);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.qrcode_sys:
                                // Both rows with this icon land here; APP_SHARE_SET 1 opens a
                                // fixed share image in WebViewActivity, otherwise
                                // XwDownloadActivity is opened.
                                if (Constant.getValue("APP_SHARE_SET", 0) == 1) {
                                    Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                                    intent2.putExtra("url", "http://203.0.113.10/sso/images/share.png");
                                    intent2.putExtra("title", "app分享");
                                    getActivity().startActivity(intent2);
                                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    Intent intent1 = new Intent(getActivity(), XwDownloadActivity.class);
                                    startActivity(intent1);
                                    getActivity().overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                                }
                                break;
                            case R.drawable
                                    .notifysetnew:
                                Intent intent = new Intent();
                                intent.setClassName(getActivity().getPackageName(), "cn.com.quarelor.activity.AboutCodeActivity");
                                startActivity(intent);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.icon_small_change:

                                Intent intentChage = new Intent(context, MyChangeActivity.class);
                                startActivity(intentChage);
                                getActivity().overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case R.drawable.trash:
                                //清理缓存
                                if (Constant.getValue("CLEAR_CACHE", 0) == 1) {
                                    Intent clearCacheIntent = new Intent(getActivity(), ClearCacheActivity.class);
                                    getActivity().startActivity(clearCacheIntent);
                                    getActivity().overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    new TwDialogBuilder(getActivity())
                                            .setTitle("提示")
                                            .setMessage("是否清除所有缓存！")
                                            .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    clearCache();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            }).create().show();
                                }

                                break;
                        }

                    }
                });

        // items survives view recreation while the adapter may already hold rows from an earlier
        // onCreateView, so it is emptied before the items are added again at the end.
        adapter.clear();

        // 接听公文提示
        if (loginshare.getBoolean("anser", false)) {
            swtichItem.setSwtich(true);
        } else {
            swtichItem.setSwtich(false);
        }
        // LBS state lives in NameKeyStorage rather than in the LOGIN_PREFERENCE store used by the
        // other switches.
        if (nks.getBoolean("LBSOPEN")) {  // LBS
            swtichItemLbs.setSwtich(true);
        } else {
            swtichItemLbs.setSwtich(false);
        }
        if (swtichAudioItem != null) {
            // The "audio" key defaults to true, so the tone switch starts on.
            if (loginshare.getBoolean("audio", true)) { // 提示音
                swtichAudioItem.setSwtich(true);
            } else {
                swtichAudioItem.setSwtich(false);
            }
            // Toggles the switch view, stores the new state in "audio" and passes it straight to
            // MediaPlayService so the change applies without a restart.
            swtichAudioItem.setSwtichListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                    } else {
                        v.setSelected(true);
                    }
                    SharedPreferences.Editor editor = loginshare.edit();
                    editor.putBoolean("audio",
                            v.isSelected());
                    editor.commit();

                    MediaPlayService.getInstance().setAudioCheckedFlag(v.isSelected());

                }
            });
        }
        // Same toggle-and-store pattern as the audio switch, writing the "anser" key.
        swtichItem.setSwtichListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                SharedPreferences.Editor editor = loginshare.edit();
                editor.putBoolean("anser",
                        v.isSelected());
                editor.commit();
            }
        });

        // LBS开关
        swtichItemLbs.setSwtichListener(new View.OnClickListener() {

            // Toggles the view and writes the result under LBSOPEN in NameKeyStorage.
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                nks.putBoolean("LBSOPEN", v.isSelected());
            }
        });
        if (SmsItem != null) {
            // "Smssend" defaults to true, so the SMS switch starts on.
            if (loginshare.getBoolean("Smssend", true)) {
                SmsItem.setSwtich(true);
            } else {
                SmsItem.setSwtich(false);
            }
            SmsItem.setSwtichListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                    } else {
                        v.setSelected(true);
                    }
                    SharedPreferences.Editor editor = loginshare.edit();
                    editor.putBoolean("Smssend", v.isSelected());
                    editor.commit();
                }
            });
        }

        if (lockItem != null) {
            // Initial state comes from the gesture live flag in CacheUtils; onResume and the sync
            // callback below set it again later.
            if (CacheUtils.getBoolean(getActivity().getApplicationContext(), MyConst.GESTRUE_IS_LIVE)) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }

            lockItem.setSwtichListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Selected means the lock is on and this tap turns it off; with GESTURE_SYNC 1
                    // the server is asked to store an empty path first, and the local state
                    // changes only when it answers status "success".
                    if (v.isSelected()) {
                        if (Constant.getValue("GESTURE_SYNC", 0) == 1) {
                            String url = String.format(Constant.FUNCTION_URL() + "settings_saveShouShiPath.do?userId=%s&shouShiPath=%s", MyApp.getInstance().getAccount().getUserid(), "");
                            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Utils.showToast("设置失败", getContext());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String status = object.getString("status");
                                        // Any other status, a missing status field or unparsable
                                        // JSON falls through to the failure toast and leaves the
                                        // lock on.
                                        if ("success".equals(status)) {
                                            v.setSelected(false);
                                            lockItem.setSwtich(false);
                                            CacheUtils.setBoolean(getActivity(), MyConst.GESTRUE_IS_LIVE, false);
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }
                                    Utils.showToast("设置失败", getContext());
                                }
                            });
                        } else {
                            // Without server sync the lock is turned off locally at once.
                            lockItem.setSwtich(false);
                            v.setSelected(false);
                            CacheUtils.setBoolean(getActivity(), MyConst.GESTRUE_IS_LIVE, false);
                        }

                    } else {
                        // Turning the lock on only marks the view and opens SetGesPwdActivity; the
                        // real state is read back from CacheUtils in onResume, so leaving that
                        // screen without a pattern shows the switch as off again.
                        v.setSelected(true);
                        Intent intent = new Intent(getActivity(), SetGesPwdActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }
        // With both sync and gesture enabled, the stored gesture path is fetched from the server
        // each time the view is built, and the local cache is made to match it.
        if (Constant.getValue("GESTURE_SYNC", 0) == 1 && Constant.getValue("GES_ENABLE", 0) == 1) {
            String url = String.format(Constant.FUNCTION_URL() + "settings_getShouShiPath.do?userId=%s", MyApp.getInstance().getAccount().getUserid());
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("shouShiPath")) {
                            String path = object.getString("shouShiPath");
                            // A non-empty path other than the literal "null" is saved with the
                            // current time, the lock is marked live, and GestureLockInfo gets an
                            // update for an existing user or an insert for a new one.
                            if (path.length() > 0 && !path.equals("null")) {
                                CacheUtils.setString(getContext(), MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                                CacheUtils.setString(getContext(), MyConst.GESTRUE_PWD_KEY, path);
                                CacheUtils.setBoolean(getContext(), MyConst.GESTRUE_IS_LIVE, true);
                                String userId = MyApp.getInstance().getAccount().getUserid();
                                if (GestureLockInfo.Doesitexist(userId)) {
                                    GestureLockInfo.updatePassword(userId, path);
                                } else {
                                    GestureLockInfo.insert(userId, path);
                                }
                                if (lockItem != null) {
                                    if (CacheUtils.getBoolean(getActivity().getApplicationContext(), MyConst.GESTRUE_IS_LIVE)) {
                                        lockItem.setSwtich(true);
                                    } else {
                                        lockItem.setSwtich(false);
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                        // Reached when the key is missing, empty or "null", for example
                        // {"shouShiPath":""}; the time, path and live flag are all cleared,
                        // whereas a parse error only logs and leaves them unchanged.
                        CacheUtils.setString(getContext(), MyConst.NOW_TIME, "");
                        CacheUtils.setString(getContext(), MyConst.GESTRUE_PWD_KEY, "");
                        CacheUtils.setBoolean(getContext(), MyConst.GESTRUE_IS_LIVE, false);
                        if (lockItem != null) {
                            lockItem.setSwtich(false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                }
            });
        }


        // Rows are handed to the adapter only after every switch has its state and listener, so
        // the first draw shows the bound values.
        adapter.addItems(items);
        return root;
    }

    /**
     * Gesture setup and device binding change their cached flags outside this screen, so both
     * switches are read again on every resume and the list is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lockItem != null) {
            if (CacheUtils.getBoolean(getActivity().getApplicationContext(), MyConst.GESTRUE_IS_LIVE)) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
        }
        // 设置是否绑定设备
        if (deviceBindItem != null) {
            if (CacheUtils.getBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID)) {
                deviceBindItem.setSwtich(true);
            } else {
                deviceBindItem.setSwtich(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds, but does not show, a dialog with one edit field; inputView is replaced by the
     * builder's edit view, and the caller shows the result.
     */
    public Dialog modifyNameDialog(Context context, final String headTitle,
                                   String content, DialogInterface.OnClickListener okclick) {
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(context)
                .setTitle(headTitle)
                .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel hides the soft keyboard using the edit field's window token
                        // before the dialog closes.
                        InputMethodManager im = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                }).setPositiveButton(R.string.ok, okclick);
        inputView = dialogBuilder.setEditView("");
        // Puts the cursor at the end of the text, which is empty here since the builder is given
        // "".
        inputView.setSelection(inputView.getText().length());
        return dialogBuilder.create();
    }

    /**
     * Unregisters the bus registration made in onCreate so no further events reach a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The message is set only when the dialog is first created; later calls with other text keep
     * the first message.
     */
    protected void showProgressDialog(String content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(content);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Unlike the String overload, this one also replaces the message whenever the dialog is not
     * already showing, so each new show uses the given text.
     */
    protected void showProgressDialog(int content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(content));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(content));
            progressDialog.show();
        }
    }

    /**
     * 从媒体库中查询uri对应的文件路径
     */
    public String getPath(Uri uri) {

        // Only the DATA column is requested; a null cursor raises a RuntimeException naming the
        // URI, and an empty cursor makes getString(0) throw because moveToFirst fails.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format(
                    "Could not resolve file name for url: %s",
                    uri.toString()));
        }
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            // The cursor is closed in finally so it is released even when reading the row throws.
            cursor.close();
        }
    }

    /**
     * Handles the camera and gallery results, the crop result and the change-password result;
     * every cancel is ignored, so nothing here runs after a cancelled pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消时不处理
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Cleared first so a case that finds no image cannot reuse a path from an earlier result.
        imagePath = null;
        switch (requestCode) {
            // 拍照或选择图片的返回
            case 3021:
            // Gallery (3021) and camera (3023) share this branch and differ only in whether intent
            // data comes back.
            case 3023:
                if (data != null) {
                    Uri uri = data.getData();
                    boolean drawFlag = data.getBooleanExtra("drawFlag",
                            false);
                    // With drawFlag the URI string is passed to cropping unchanged; otherwise a
                    // null URI ends handling without starting the crop.
                    if (drawFlag) {
                        imagePath = uri.toString();
                    } else {
                        if (uri == null) {
                            return;
                        }
                        if (uri.toString().startsWith("file:///")) {
                            imagePath = uri.toString().substring(
                                    "file://".length());
                        } else {
                            imagePath = getPath(uri);
                        }
                    }
                } else {
                    // The camera intent carries EXTRA_OUTPUT, so the image is in tempImgPath
                    // rather than in the returned intent. It is decoded and written back in place
                    // as JPEG at quality 100. A failure here is logged and still leaves
                    // imagePath set.
                    OutputStream stream = null;
                    try {
                        imagePath = tempImgPath;
                        Bitmap bettmap = DisplayUtil.decodeFile(imagePath);
                        stream = new FileOutputStream(
                                imagePath);
                        bettmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                stream);
                        stream.flush();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                Logger.e(e.getMessage());
                            }
                        }
                    }
                }

                // Every branch that found an image forwards its path to ImageCropActivity, whose
                // result comes back as 3026.
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, 3026);
                }
                break;
            // After cropping, the avatar is redrawn from the stored "icon" URL if one is present;
            // in AVATAR_MODE 1 an update event carrying that URL is posted even when it is empty.
            case 3026:
                String url = loginshare.getString("icon", "");
                if (!TextUtils.isEmpty(url)) {
                    AvatarUtil.displayNetIcon(url, avatarView);
                }
                // 数字头像模式下发送更新通知
                if (Constant.getValue("AVATAR_MODE", 0) == 1) {
                    DataRefreshEvent event = new DataRefreshEvent();
                    event.urlAvatar = url;
                    EventBus.getDefault().post(event);
                }
                break;
            // Returning from the password screen finishes the host and opens the login screen.
            case 3027: // 修改密码返回
                getActivity().finish(); // 关闭父界面
                Intent i = new Intent(getActivity(),
                        LoginActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

    }

    /**
     * Deletes both app file roots only while external storage is mounted, always deletes the
     * WebView databases, shows the toast, then empties the image loader's disk and memory caches.
     */
    private void clearCache() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            deleteFile(FileUtil.getBasePath());
            deleteFile(cn.com.quarelor.oa.tools.FileUtil.getBasePath());
        }
        getActivity().deleteDatabase("WebView.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        Toast.makeText(getActivity(), getResources().getString(R.string.cleared), Toast.LENGTH_SHORT).show();
        AvatarUtil.getImageLoader().clearDiscCache();
        AvatarUtil.getImageLoader().clearMemoryCache();
        AvatarUtil.getImageLoader().clearDiskCache();
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * directory that still has entries; a missing file is skipped.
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
            // Runs for files too, where the file is already gone; for a directory it removes the
            // now empty directory.
            file.delete();
        }
    }


    /**
     * One listener serves both the header view and the popup buttons, telling them apart by view
     * id; each header tap builds a new popup.
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.main)//设置显示popupWindow
            {
                // 先判断是否是登录状态
                boolean isonline = context
                        .getSharedPreferences(
                                "LOGIN_PREFERENCE",
                                Context.MODE_PRIVATE).getBoolean(
                                "isonline", false);
                // The popup only opens for a logged-in user; otherwise a login hint is shown.
                if (isonline) {
                    LayoutInflater layoutInflater = LayoutInflater
                            .from(getActivity());
                    popupWindowView = layoutInflater.inflate(
                            R.layout.pick_window, null);
                    popupWindow = new PopupWindow(popupWindowView,
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                            true);
                    // Giving the popup a background drawable lets touches outside it and the back
                    // key close it on older platforms.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setAnimationStyle(R.style.popupAnimation);
                    popupWindowView.findViewById(R.id.button1).setOnClickListener(
                            this);
                    popupWindowView.findViewById(R.id.button2).setOnClickListener(
                            this);
                    popupWindowView.findViewById(R.id.button3).setOnClickListener(
                            this);
                    popupWindowView.findViewById(R.id.button7)
                            .setOnClickListener(this);
                    SharedPreferences sp = getActivity().getApplicationContext()
                            .getSharedPreferences(
                                    "LOGIN_PREFERENCE",
                                    Context.MODE_PRIVATE);
                    String icon = sp.getString("icon", "");
                    //删除图标是否可见
                    if (Constant.getValue("DELETEIMAGE_GONE", 0) == 1 && !TextUtils.isEmpty(icon)) {
                        popupWindowView.findViewById(R.id.button7).setVisibility(View.VISIBLE);
                    } else {
                        popupWindowView.findViewById(R.id.button7).setVisibility(View.GONE);
                    }
                    // The rename button shows only when the stored CAN_CHANGE flag is true.
                    if (sp.getBoolean("CAN_CHANGE", false)) {
                        popupWindowView.findViewById(R.id.button4).setVisibility(
                                View.VISIBLE);
                    } else {
                        popupWindowView.findViewById(R.id.button4).setVisibility(
                                View.GONE);
                    }
                    ((Button) popupWindowView.findViewById(R.id.button4))
                            .setText(R.string.chg_username);
                    popupWindowView.findViewById(R.id.button4).setOnClickListener(
                            this);

                    // button1 is used only to give the popup a window token; the popup is centered
                    // on the screen.
                    popupWindow.showAtLocation(
                            (View) popupWindowView.findViewById(R.id.button1),
                            Gravity.CENTER, 0, 0);// 设置window的显示位置
                } else {
                    ToastUtil.showMessage(context, R.string.need_login_tip);
                }
            } else {
                switch (v.getId()) {
                    case R.id.button1:
                        // The camera writes to a file created in advance and named by
                        // EXTRA_OUTPUT; tempImgPath keeps that path because the result usually
                        // comes back without intent data.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 是否压缩
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        //兼容某些手机
                        tempImgPath = FileUtil.tempPicPath();
                        File file = new File(tempImgPath);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, 3023);
                        popupWindow.dismiss();
                        break;
                    case R.id.button2:

                        Intent intent1 = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Picks from the external image store; the result arrives with request
                        // code 3021.
                        startActivityForResult(intent1, 3021);
                        popupWindow.dismiss();
                        break;
                    case R.id.button3:
                        // 取消
                        popupWindow.dismiss();
                        break;
                    case R.id.button7:
                        popupWindow.dismiss();
                        deleteImage();
                        break;
                    case R.id.button4:
                        popupWindow.dismiss();
                        // modifyNameDialog replaces this field with the builder's edit view, so
                        // the OK handler below reads the dialog's own field.
                        inputView = new EditText(getActivity());
                        modifyNameDialog(
                                getActivity(),
                                getResources().getString(R.string.insert_new_username),
                                "", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Checks run in order on the trimmed text: empty, then
                                        // longer than 10 characters, then no network; "  Ann  "
                                        // trims to "Ann" with 3 characters and passes the first
                                        // two checks.
                                        if (TextUtils.isEmpty(inputView.getText().toString()
                                                .trim())) {
                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string.insert_groupname),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (inputView.getText().toString().trim()
                                                .length() > 10) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getResources().getString(R.string.notice_username_maxlength), Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(getActivity(),
                                                    R.string.network_not_available);
                                        } else {
                                            loadDialog = new TwDialogBuilder(getActivity())
                                                    .setTitle(R.string.chg_username)
                                                    .setMessage(R.string.chging).setRotate()
                                                    .setCancelable(true).create();
                                            loadDialog.show();
                                            Map<String, String> map = new HashMap<String, String>();

                                            PersonModel pm = MyApp.getInstance()
                                                    .getAccount();
                                            // The rename request sends vid, the trimmed name and
                                            // the user id as uuid to C.CHANGE_NAME.
                                            map.put("vid", pm.getVid());
                                            map.put("name", inputView.getText().toString()
                                                    .trim());
                                            map.put("uuid", pm.getUserid());

                                            PostFormBuilder fromRequest = OkHttpUtils.post().url(C.CHANGE_NAME);
                                            fromRequest.params(map).build().execute(new MyAsyncHttpResponseHandler() {

                                                @Override
                                                public void onFailure(Throwable throwable) {
                                                    super.onFailure(throwable);
                                                    loadDialog.dismiss();
                                                    ToastUtil.showMessage(getActivity(), getResources()
                                                            .getString(R.string.chg_failed));
                                                }

                                                @Override
                                                public void onResponse(String bodyString) {
                                                    loadDialog.dismiss();
                                                    try {
                                                        // Success means the body contains both "success" and
                                                        // "true" anywhere as text; the new name is then
                                                        // stored in preferences, the header label and the
                                                        // in-memory account, sent over push, and passed to
                                                        // Utils.changeName.
                                                        if (bodyString.contains("success") && bodyString.contains("true")) {
                                                            getActivity().getApplicationContext()
                                                                    .getSharedPreferences(
                                                                            "LOGIN_PREFERENCE",
                                                                            Context.MODE_PRIVATE)
                                                                    .edit()
                                                                    .putString("urealname",
                                                                            inputView.getText().toString().trim())
                                                                    .commit();
                                                            nameText.setText(inputView
                                                                    .getText().toString().trim());
                                                            PersonModel pm = MyApp.getInstance()
                                                                    .getAccount();
                                                            pm.setName(inputView.getText()
                                                                    .toString().trim());
                                                            MyApp.getInstance()
                                                                    .setAccount(pm);
                                                            ToastUtil.showMessage(getActivity(),
                                                                    getResources().getString(R.string.chg_success));
                                                            byte[] datas = SendRequest.ChangeUserName(
                                                                    MyApp.getInstance()
                                                                            .getAccount()
                                                                            .getUserid(),
                                                                    inputView.getText()
                                                                            .toString()
                                                                            .trim());
                                                            PushSDK.getInstance().sendData(
                                                                    getActivity(), datas);
                                                            cn.com.quarelor.ldbook.tools.Utils.changeName(
                                                                    MyApp.getInstance()
                                                                            .getAccount()
                                                                            .getUserid(),
                                                                    inputView.getText()
                                                                            .toString()
                                                                            .trim());
                                                        } else {
                                                            ToastUtil.showMessage(getActivity(),
                                                                    getResources().getString(R.string.chg_failed));
                                                        }
                                                    } catch (Exception e) {
                                                        ToastUtil.showMessage(getActivity(),
                                                                getResources().getString(R.string.chg_failed));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Asks the server to delete the avatar by posting icontype "delete" with an empty iconfile to
     * api/savephoto, and shows a spinner until the answer comes.
     */
    public void deleteImage() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApp.getInstance().getAccount().getUserid());
        params.put("iconfile", "");
        params.put("icontype", "delete");
        final Dialog dialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.delete_headimg))
                .setRotate().create();
        dialog.show();
        PostFormBuilder fromRequest = OkHttpUtils.post().url(MyApp.getInstance().getHttpBaseUrl() + "api/savephoto");
        fromRequest.params(params)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The spinner is dismissed first, so it closes even if reading the
                            // response throws below.
                            dialog.dismiss();
                            // Only a success field equal to the string "true" counts; the avatar
                            // is then cleared in preferences, the in-memory account and the user's
                            // PersonPojo row, and the header is redrawn.
                            if (response.getString("success").equals("true")) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit().putString("icon", "").commit();
                                PersonModel pm = MyApp.getInstance()
                                        .getAccount();
                                pm.setIcon("");
                                PersonPojo p = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", pm.getUserid(), pm.getCid(), pm.getVid()).executeSingle();
                                if (p != null) {
                                    p.setIcon("");
                                    p.save();
                                }
                                if (Constant.getValue("AVATAR_MODE", 0) == 1) {
                                    avatarView.setImageBitmap(BitmapUtils.textAsBitmap(getContext(), R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
                                    DataRefreshEvent event = new DataRefreshEvent();
                                    // Posts the literal string "null" as the URL, unlike the crop
                                    // handler, which posts the stored URL.
                                    event.urlAvatar = "null";
                                    EventBus.getDefault().post(event);
                                } else
                                    AvatarUtil.displaySettingLocalIcon(avatarView);
                                // Broadcasts an icon update so other components can refresh their
                                // copy of the avatar.
                                getActivity().sendBroadcast(new Intent("zwtx_action_update_icon"));
                            } else {
                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(R.string.upload_fail),  Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * bg_mode 0 gives the light background with black text; any other value gives the dark one
     * with transparent rows and white text.
     */
    private void changeBgColor() {
        int bgMode = getActivity().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0);
        if (bgMode == 0) {
            rootView.setBackgroundResource(R.drawable.home_bg);
            more_tool_text_title.setBackgroundColor(Color.parseColor("#00a4ec"));
            mainView.setBackgroundResource(R.drawable.setting_item);
            adapter.setItemBgColor(R.drawable.setting_item);
            adapter.setTextColor(Color.BLACK);
        } else {
            rootView.setBackgroundResource(R.drawable.home_bg_1);
            more_tool_text_title.setBackgroundColor(Color.parseColor("#001830"));
            mainView.setBackgroundResource(R.color.transparent);
            adapter.setItemBgColor(R.color.transparent);
            adapter.setTextColor(Color.WHITE);

        }
    }

    /**
     * 保存设备绑定状态（设备标识）
     *
     * @param type "1" 绑定，其他值解除绑定
     */
    private void saveshebeiPath(final String type) {
        // Fills the template's three %s slots with the user id from MyOAApp, the device id from
        // getMacAddress and the type.
        String url = Constant.FUNCTION_URL() + "settings_saveMobileId.do?userId=%s&mobileId=%s&type=%s";
        url = String.format(url, MyOAApp.getInstance().getAccount().getUserId(), getMacAddress(), type);
        // A failed request is only logged; the switch view was already flipped by the listener,
        // and the next resume or String event resets it from the unchanged cache.
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Logger.w("设备绑定失败========");
            }

            @Override
            public void onSuccess(String bodyString) {
                super.onSuccess(bodyString);
                Logger.w("设备绑定成功========" + bodyString);
                // Any successful HTTP answer updates the cached flag, whatever the body says: "1"
                // sets it, any other type clears it.
                if (type.equals("1")) {
                    CacheUtils.setBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID, true);
                } else {
                    CacheUtils.setBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID, false);
                }
            }
        });
    }

    /**
     * 获取设备标识，无读取手机状态权限时返回"000000"
     *
     * @return 设备标识
     */
    private String getMacAddress() {
        // The value is TelephonyManager.getDeviceId(); the permission is checked on every call, so
        // a grant made later applies to the next bind or unbind.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "000000";
        }
        return tm.getDeviceId();
    }


    /**
     * Subscribes to every String posted on the bus and ignores its content; each such event
     * resyncs the device bind switch from the cache and redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(String dataRefreshEvent) {
        if (deviceBindItem != null) {
            if (CacheUtils.getBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID)) {
                deviceBindItem.setSwtich(true);
            } else {
                deviceBindItem.setSwtich(false);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
