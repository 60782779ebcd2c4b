/*
 * Builds a settings screen: onCreate assembles a list of SettingItem rows, some of them switched
 * on by Constant values, and onCreateView hands them to a SettingAdapter, adds a logout button as
 * the list footer and loads the avatar on a background thread. Row taps are routed by each row's
 * icon drawable id, either straight to another screen or through startActivityForResult, and
 * onActivityResult applies request codes 11101, 3027 and 3033 back onto the rows. The lock row's
 * switch state is stored under the FINGER_VERIFY key of the LOGIN_PREFERENCE preferences.
 * openFingerPrint, its authentication callback, onActivityResult and onResume all read or write
 * that key and copy it into lockItem. Logout clears stored login keys, contact versions and
 * caches, then starts the login screen and finishes the host activity.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.FeedbackActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.LogFileManagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SetPasswordActivity;
import cn.com.quarelor.ldbook.SetVersionActivity;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.utils.FingerPrintUtils;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most methods here call getActivity() without a null check, so they must run while the fragment
 * is attached. Only the avatar worker thread checks for a detached fragment.
 */
public class SettingFragment extends Fragment {
    private ListView listView;
    /**
     * lockItem exists only when the FINGER_VERIFY constant is 1 during onCreate, which is why
     * onCreateView and onResume test it for null. contactVersionItem is always created, and result
     * 3033 sets its red-dot flag.
     */
    private SettingItem lockItem, contactVersionItem;
    /**
     * Opened in onCreate because the avatar worker thread later reads its "icon" value as a
     * fallback URL.
     */
    private SharedPreferences loginshare;
    /**
     * Created once in onCreate, so it outlives each inflated view. onCreateView clears it before
     * adding items so a rebuilt view does not show every row twice.
     */
    private SettingAdapter adapter;
    private NameKeyStorage nks = new NameKeyStorage();
    private Context context;
    private ImageView avatarView;
    private String imagePath;

    /**
     * Built once in onCreate; the order of the add calls is the order the rows appear on screen.
     */
    private List<SettingItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        context = getActivity();
        // 指纹包装类
        fingerUtils = FingerPrintUtils.getInstance(context);
        adapter = new SettingAdapter(context);
        items = new ArrayList<SettingItem>();

        // Rows are added in this order: password, contact version, optional lock, optional version
        // number, log, feedback. Each row's icon drawable id also serves as its key in
        // onItemClick, so two rows sharing an icon would take the same action.
        items.add(new SettingItem(R.drawable.more_password, getResources()
                .getString(R.string.chg_pwd)));
        // 通讯录版本: SetVersionActivity answers request 3033 (onActivityResult), which sets this row's red dot
        contactVersionItem = new SettingItem(R.drawable.book, getResources().getString(R.string.update_txl));
        items.add(contactVersionItem);

        // Constant.getValue falls back to 0 here, so the lock row appears only when the value is
        // configured as exactly 1.
        if (Constant.getValue("FINGER_VERIFY", 0) == 1) {

            // The hardware check only picks the label. Turning the switch on always goes through
            // openFingerPrint, which checks the hardware again and picks the fingerprint or
            // screen-lock route.
            if (fingerUtils.isHardFinger()) {
                // 指纹锁
                lockItem = new SettingItem(R.drawable.set_lock, getResources()
                        .getString(R.string.fingerprint_lock));
            } else {
                // 锁屏密码
                lockItem = new SettingItem(R.drawable.set_lock, getResources()
                        .getString(R.string.sp_lock));
            }

            items.add(lockItem);
        }

        // 显示版本
        if (Constant.getValue("VERSION_NUMBER_SET", 0) == 1) {
            // lastversion defaults to true, so with no stored value the row gets the second text,
            // a subtitle saying this is the newest version, and a tap only shows a toast.
            SharedPreferences sp = MyApp.getContext()
                    .getSharedPreferences(
                            "LOGIN_PREFERENCE",
                            Context.MODE_PRIVATE);
            boolean islast = sp.getBoolean("lastversion", true);
            if (islast) {
                // The title is the prefix plus getVersionName. For example, a versionName of 2.1
                // gives 版本号：2.1, while an empty name after a lookup failure leaves only the
                // prefix.
                items.add(new SettingItem(R.drawable.more_version, "版本号："
                        + getVersionName(getActivity()), "当前为最新版本"));
            } else {
                items.add(new SettingItem(R.drawable.more_version, "版本号："
                        + getVersionName(getActivity())));
            }
        }
        items.add(new SettingItem(R.drawable.trashlog, getResources()
                .getString(R.string.log_str)));
        items.add(new SettingItem(R.drawable.as_alias, getResources()
                .getString(R.string.feed_advice)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied; the ListView inside is what this code configures.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The footer is 70dp tall. The button inside fills it with 10dp margins on every side,
        // leaving a button 50dp high.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(70));
        LinearLayout footView = new LinearLayout(getActivity());
        footView.setLayoutParams(params);
        Button bt = new Button(getActivity());
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int base = DisplayUtil.convertDIP2PX(10);
        bp.setMargins(base, base, base, base);
        bt.setLayoutParams(bp);
        bt.setTextColor(Color.WHITE);
        bt.setText(R.string.exist_login);
        bt.setGravity(Gravity.CENTER);
        bt.setBackgroundResource(R.drawable.btn_red);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        footView.addView(bt);
        // Added before setAdapter is called further down; on older Android releases addFooterView
        // throws if the adapter is already set.
        listView.addFooterView(footView);

        // Shows the account name held by MyApp; it is set once per view creation and not refreshed
        // in onResume.
        nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(MyApp.getInstance().getAccount()
                .getName());

        avatarView = (ImageView) view
                .findViewById(com.zhihu.matisse.R.id.image);

        view.findViewById(cn.com.quarelor.oa.R.id.more_tool_text_title)
                .setVisibility(View.GONE);

        view.findViewById(R.id.main).setVisibility(View.GONE);

        // The ActiveAndroid query reads the database, so it runs on the app's executor instead of
        // the main thread, and only the image update goes back to the UI thread.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Matches the current account on pid, cid and vid. executeSingle yields null when
                // no row matches, and the preference fallback is then used.
                final PersonPojo p = new Select()
                        .from(PersonPojo.class)
                        .where("pid=? and cid=? and vid=?",
                                MyApp.getInstance()
                                        .getAccount().getUserid(),
                                MyApp.getInstance()
                                        .getAccount().getCid(),
                                MyApp.getInstance()
                                        .getAccount().getVid()).executeSingle();
                // The stored "icon" preference is only a fallback. A found PersonPojo overrides it
                // even when its own icon is empty, and an empty icon then shows the local default.
                String url = loginshare.getString("icon", "");
                if (p != null) {
                    url = p.getIcon();
                }
                // The fragment may be detached by the time the query finishes. getActivity() is
                // then null and the avatar update is dropped without error.
                final Activity activity = getActivity();
                if (activity != null) {
                    final String fUrl = url;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null URL shows the built-in local icon; anything else is
                            // passed on to be loaded as a remote image.
                            if (TextUtils.isEmpty(fUrl)) {
                                AvatarUtil
                                        .displaySettingLocalIcon(avatarView);
                            } else {
                                AvatarUtil.displaySettingIcon(fUrl, avatarView);
                            }
                        }
                    });
                }
            }
        });

        // Logout order: progress dialog, contact data, push services, stored login keys, caches,
        // then navigation. The preference writes are committed before the login screen starts.
        bt.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View arg0) {
                try {
                    // Any exception from showing the dialog is ignored so that logout continues
                    // even if the dialog cannot appear.
                    showProgressDialog(R.string.logged_off_tip);
                } catch (Exception ex) {

                }

                try {
                    // Removes every ContactVersionModel row, whatever account it belongs to. A
                    // failure here is swallowed so the remaining steps still run.
                    new Delete().from(ContactVersionModel.class).execute();
                } catch (Exception e) {

                }
                // A PushInfo with type -1 is posted on the default EventBus so subscribers hear
                // about logout before the push services below are switched off.
                PushInfo push = new PushInfo();
                push.type = -1;
                EventBus.getDefault().post(push);
                TruePushManager.getInstance().off();
                PushSDK.getInstance().logout(getActivity());
                // Sets hasquitlog and isOpengesture to true and removes uid, urealname, csid and
                // version_id. commit() writes synchronously, so the login screen started below
                // already sees these values.
                SharedPreferences sp = getActivity().getSharedPreferences(
                        "LOGIN_PREFERENCE",
                        Context.MODE_PRIVATE);
                Editor ed = sp.edit();
                ed.putBoolean("hasquitlog", true);
                ed.putBoolean("isOpengesture", true);
                ed.remove("uid");
                ed.remove("urealname");
                ed.remove("csid");
                ed.remove("version_id");
                ed.commit();
                // 退出登录时删除当前账户的所有通讯录
                new Delete().from(ContactVersionModel.class)
                        .where("vcid=? and vid=?",
                                MyApp.getInstance()
                                        .getAccount().getCid(),
                                MyApp.getInstance()
                                        .getAccount().getVid()).execute();
                DragIconHttpInfo.Delete();
                // 记录是否已经退出登录
                MyApp.getInstance().setLoginOut(true);

                // 清楚首页缓存
                DragIconHttpInfo.Delete();
                MyApp.getInstance().setLoginOut(true);

                // LOGINOUT_CLEAR_PERSON defaults to 1, so the person and contact caches are
                // cleared unless it is configured otherwise. CLEAR_UNREAD_OA defaults to 0, so the
                // badge key stays unless that is enabled.
                if (Constant.getValue("LOGINOUT_CLEAR_PERSON", 1) == 1) {
                    // 关于退出之后联系人选择的问题
                    IMCache.getInstance().clearPersons();
                    IMCache.getInstance().clearContactsCache();
                }

                // 清除未读
                if (Constant.getValue("CLEAR_UNREAD_OA", 0) == 1) {
                    CacheUtils.claerEditorByKey(getActivity(),
                            "shortcutbadger");
                }

                // 退出登陆后删除草稿缓存
                DraftCache.getInstance().clearDraftCache();
                // 清除所有缓存
                IMCache.getInstance().clearAll();

                // 清除requests
                IMCache.getInstance().clearRequest();
                // The login screen is started before the host activity finishes, and
                // FinishMainTabEvent then asks other listeners to close their screens. With
                // LoginVPN set to 1 it is the VPN login, chosen by class name.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    intent.setClassName(getActivity().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                }
                getActivity().startActivity(intent);
                // The dialog is dismissed before finish() so it is not left attached to a window
                // that is going away.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                getActivity().finish();
                EventBus.getDefault().post(new FinishMainTabEvent());
            }
        });

        // From here on the adapter starts empty; the rows are added at the end of onCreateView,
        // after the lock row's state is set.
        listView.setAdapter(adapter);

        /**
         * 设置列表点击事件
         */
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // isonline is read fresh on every tap and defaults to false. It gates feedback,
                // password change and contact import, which show a login-needed toast when it is
                // false.
                boolean isonline = context.getSharedPreferences(
                        "LOGIN_PREFERENCE",
                        Context.MODE_PRIVATE).getBoolean("isonline", false);
                SettingItem item = (SettingItem) parent
                        .getItemAtPosition(position);
                // Taps are routed by the row's icon id. Rows with no matching case, such as the
                // lock row, do nothing when tapped; the lock row is changed only through its
                // switch listener.
                switch (item.getIconDrawable()) {
                    case R.drawable.as_alias:
                        if (isonline) {
                            Intent intent = new Intent(context,
                                    FeedbackActivity.class);
                            startActivity(intent);
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context,
                                    R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.more_password:
                        if (isonline) {
                            // Request 3027: any result other than cancelled makes onActivityResult
                            // finish the host activity and open the login screen.
                            startActivityForResult(new Intent(context,
                                            SetPasswordActivity.class),
                                    3027);
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context,
                                    R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.book:
                        // The contact version screen opens without the online check. Its result
                        // under 3033 updates a stored version and the red dot on
                        // contactVersionItem.
                        startActivityForResult(new Intent(context, SetVersionActivity.class), 3033);
                        break;
                    case R.drawable.trashlog:
                        // 日志
                        startActivity(new Intent(context,
                                LogFileManagerActivity.class));
                        getActivity()
                                .overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                        break;
                    case R.drawable.input_version:
                        if (isonline) {
                            // 更新联系人版本号
                            startActivity(new Intent(context,
                                    ImportContactIndexActivity.class));
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context,
                                    R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.more_version://版本号
                        // When lastversion is true, which is also the default, a toast says this
                        // is the newest version. Otherwise UpdateApk starts an update check
                        // against the URL that MyApp provides.
                        if (MyApp
                                .getContext()
                                .getSharedPreferences(
                                        "LOGIN_PREFERENCE",
                                        Context.MODE_PRIVATE)
                                .getBoolean("lastversion", true)) {
                            ToastUtil.showMessage(getActivity(),
                                    getResources().getString(cn.com.quarelor.oa.R.string.oa_recent_version));
                        } else {
                            new UpdateApk(getActivity(), MyApp.getInstance()
                                    .getUpAPKUrl()).xmlCheckAPP();
                        }


                        break;
                }
            }
        });

        // Clears the long-lived adapter so that repeated onCreateView calls, for example after the
        // view is rebuilt, do not add the same rows again.
        adapter.clear();

        // 设置锁屏
        if (lockItem != null) {
            // Declared final so the switch listener below can write to the same preferences when
            // it is clicked.
            final SharedPreferences sp = getActivity().getSharedPreferences(
                    "LOGIN_PREFERENCE",
                    Context.MODE_PRIVATE);
            // Turning the switch off takes effect at once and stores 0. Turning it on only starts
            // openFingerPrint, and 1 is stored later, after a fingerprint or screen-lock check
            // succeeds.
            lockItem.setSwtichListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        sp.edit().putInt("FINGER_VERIFY", 0).apply();
                    } else {
                        openFingerPrint();

                    }
                }
            });

            // The FINGER_VERIFY Constant decides whether the row exists, but its switch state
            // comes from this preference of the same name, which defaults to 0 (off).
            int fingerverify = sp.getInt("FINGER_VERIFY", 0);

            if (fingerverify == 1) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
        }
        // Rows are added after the lock state is set, so the first draw already shows the stored
        // switch position.
        adapter.addItems(items);
        return view;
    }

    /**
     * The FingerPrintUtils instance from onCreate; every hardware, lock-screen and enrollment
     * check and the authenticate call go through it.
     */
    FingerPrintUtils fingerUtils;
    /**
     * Incremented by every help and failed callback. onAuthenticationError uses it to tell an
     * error after failed tries (count above zero), which switches the lock off, from an earlier
     * error, which only shows the prompt again.
     */
    private int printErrorNum = 0;
    /**
     * Created on the first openFingerPrint call and reused afterwards. It only shows a prompt; the
     * authentication callback reports the outcome.
     */
    Dialog printDialog = null;

    /**
     * Without fingerprint hardware it falls back to the device's screen-lock confirmation. With
     * hardware it needs both a secure lock screen and an enrolled fingerprint, and otherwise
     * offers a dialog that opens system settings.
     */
    private void openFingerPrint() {
        if (printDialog == null) {
            printDialog = new TwDialogBuilder(getActivity()).setTitle("提示")
                    .setMessage("请验证指纹").create();
        }
        CancellationSignal cancel = new CancellationSignal();
        // 判断是否是指纹验证
        if (!fingerUtils.isHardFinger()) {
            LogUtil.e("true", "手机不支持指纹,开启锁屏验证");
            if (fingerUtils.isWindowSafe()) {
                startActivityForResult(fingerUtils.getIntent(), 11101);
            } else {
                new TwDialogBuilder(getActivity())
                        .setTitle("提示")
                        .setMessage("请先设置锁屏密码")
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.go_setting,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(
                                                Settings.ACTION_SETTINGS));
                                    }
                                }).create().show();
            }
        } else {
            // 判断是否锁定以及是否有指纹
            if (fingerUtils.isWindowSafe()) {
                // isHaveHandler must also pass. If the lock screen is secure but this check fails,
                // the same go-to-settings dialog appears as when no secure lock screen is set.
                if (fingerUtils.isHaveHandler()) {
                    // Authentication starts before the prompt dialog is shown; the dialog only
                    // displays a message, and the result arrives in this callback.
                    fingerUtils.authenticate(null, null, 0,
                            new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errorCode,
                                                                  CharSequence errString) {
                                    super.onAuthenticationError(errorCode,
                                            errString);
                                    // Example: one rejected finger makes printErrorNum 1, so a
                                    // later error turns the switch off, stores 0 and refreshes the
                                    // list. An error with the count still at 0 only shows the
                                    // prompt again.
                                    if (printErrorNum > 0) {
                                        LogUtil.showToast("指纹识别错误次数过多，请稍后再试");
                                        SharedPreferences sp = getActivity()
                                                .getSharedPreferences(
                                                        "LOGIN_PREFERENCE",
                                                        Context.MODE_PRIVATE);
                                        lockItem.setSwtich(false);
                                        sp.edit().putInt("FINGER_VERIFY", 0)
                                                .apply();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (printDialog != null) {
                                            printDialog.show();
                                        }
                                    }

                                }

                                @Override
                                public void onAuthenticationHelp(int helpCode,
                                                                 CharSequence helpString) {
                                    super.onAuthenticationHelp(helpCode,
                                            helpString);
                                    // Help messages, such as a partial or moving finger, count
                                    // toward the same total as outright failures.
                                    printErrorNum++;
                                }

                                @Override
                                public void onAuthenticationSucceeded(
                                        FingerprintManager.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    // On success the switch is set on and 1 is stored before the
                                    // list is redrawn, then the prompt closes if it is still
                                    // showing.
                                    SharedPreferences sp = getActivity()
                                            .getSharedPreferences(
                                                    "LOGIN_PREFERENCE",
                                                    Context.MODE_PRIVATE);
                                    lockItem.setSwtich(true);
                                    sp.edit().putInt("FINGER_VERIFY", 1)
                                            .apply();
                                    adapter.notifyDataSetChanged();
                                    if (printDialog != null
                                            && printDialog.isShowing()) {
                                        printDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // A rejected finger does not end the session, so the user can
                                    // try again; it only raises the count that
                                    // onAuthenticationError checks.
                                    printErrorNum++;
                                }
                            }, null);
                    if (printDialog != null) {
                        printDialog.show();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                            .setTitle("提示")
                            .setMessage("请先设置锁屏密码与指纹")
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.go_setting,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            startActivity(new Intent(
                                                    Settings.ACTION_SETTINGS));
                                        }
                                    }).create().show();

                }
            } else {
                new TwDialogBuilder(getActivity())
                        .setTitle("提示")
                        .setMessage("请先设置锁屏密码与指纹")
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.go_setting,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(
                                                Settings.ACTION_SETTINGS));
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * Set in onCreateView to the account name; it exists only while the view does.
     */
    TextView nameText;

    @Override
    public void onResume() {
        // Reads FINGER_VERIFY again so the switch matches the stored value after returning from
        // the screen-lock confirmation or any other screen. The redraw also shows any red-dot
        // change from onActivityResult.
        super.onResume();
        if (lockItem != null) {
            SharedPreferences sp = getActivity().getSharedPreferences(
                    "LOGIN_PREFERENCE",
                    Context.MODE_PRIVATE);
            int fingerverify = sp.getInt("FINGER_VERIFY", 0);

            if (fingerverify == 1) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the edit field of the most recent dialog built by modifyNameDialog; that dialog's
     * cancel button uses its window token to hide the keyboard.
     */
    private EditText inputView;

    /**
     * Builds the dialog but does not show it. The caller's listener handles the positive button
     * and can read inputView; the context parameter hides the field of the same name.
     */
    public Dialog modifyNameDialog(Context context, String title,
                                   String message, DialogInterface.OnClickListener click) {
        TwDialogBuilder builder = new TwDialogBuilder(context).setTitle(title)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 隐藏软键盘
                                ((InputMethodManager) getActivity()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(inputView
                                                .getWindowToken(), 0);
                            }
                        }).setPositiveButton(R.string.ok, click);


        // input-content
        inputView = builder.setEditView("");
        // Puts the cursor after the initial text; with the empty start text that is position 0.
        inputView.setSelection(inputView.getText().length());

        return builder.create();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * progressDialog
     */
    protected ProgressDialog progressDialog;

    /**
     * show progress dialog
     *
     * @param msg
     */
    protected void showProgressDialog(String msg) {
        // The message is set only when the dialog is first created. A later call with different
        // text keeps the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * show progress dialog
     */
    protected void showProgressDialog(int resId) {
        // Unlike the String version, this one sets the message again whenever the dialog is not
        // showing, so a new resId replaces old text. While it is showing, the text stays the same.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(resId));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(resId));
            progressDialog.show();
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the Uri and returns it from the
     * first row. A null cursor leads to a RuntimeException naming the Uri.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor != null) {
            // HERE YOU GET THE cursor for the Media Provider
            // the idea is to move the cursor to the first row
            try {
                // The finally block closes the cursor whether the read returns or throws.
                cursor.moveToFirst();
                return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        throw new RuntimeException(String.format(
                "Could not resolve file name for url: %s", uri.toString()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code. Backing out of the screen-lock
        // check therefore leaves the switch off, and leaving the password screen keeps the
        // session.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        imagePath = null;
        switch (requestCode) {
            // 11101 comes only from the screen-lock fallback in openFingerPrint. Any result other
            // than cancelled counts as verified, so 1 is stored and the switch is turned on.
            case 11101:

                lockItem.setSwtich(true);
                getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                        Context.MODE_PRIVATE).edit().putInt("FINGER_VERIFY", 1).apply();

                break;
            // After a password change the host activity is finished first, then the login screen,
            // or the VPN variant when LoginVPN is 1, is started.
            case 3027:
                getActivity().finish();
                Intent login = new Intent(getActivity(), LoginActivity.class);
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    login.setClassName(getActivity().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                }
                startActivity(login);
                break;
            case 3033:
                // 联系人版本更新返回
                int vid = data.getIntExtra("vid", -1);
                // vid defaults to -1 when the result has no such extra, and nothing is stored
                // then. Otherwise the record for that vid and the account's cid gets the value
                // stored under vid in versionsMap as its vutimes.
                if (vid != -1 && versionsMap != null) {
                    ContactVersionModel vModel = new Select()
                            .from(ContactVersionModel.class)
                            .where("vid=? and vcid=?", vid,
                                    MyApp.getInstance()
                                            .getAccount().getCid())
                            .executeSingle();
                    if (vModel != null) {
                        vModel.setVutimes(versionsMap.get(vid));
                        vModel.save();
                    }
                }

                // isRed defaults to false, so a result without that extra clears the red dot.
                // notifyDataSetChanged then redraws the row.
                contactVersionItem.setShowRed(data.getBooleanExtra("isRed",
                        false));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Maps a contact version id to the value written into that version's vutimes when
     * SetVersionActivity returns.
     */
    private Map<Integer, Integer> versionsMap;

    /**
     * 返回版本名称
     *
     * @param context
     * @return version name
     */
    private String getVersionName(Context context) {
        // Stays empty when the package lookup fails, so the version row then shows only its prefix
        // instead of crashing.
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()你的包名
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packInfo.versionName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return version;
    }

}
