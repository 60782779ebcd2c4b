/*
 * Builds the user's own tab: a header with the signed-in user's name, department and avatar, then
 * a list of entries with a scan row above it and a settings row below it, plus the flows those
 * entries start. Tapping the profile area opens a popup for taking a photo, picking a gallery
 * image or renaming the user. Photo results go through onActivityResult to a crop screen, and the
 * crop result refreshes the avatar. onCreate has to run before onCreateView, because it loads the
 * preferences, the adapter and the item list that the view binds. The rename flow shares
 * inputView, loadDialog and nameText between the dialog, its submit listener and the HTTP
 * callbacks, and the clear-cache entry deletes several cache locations on a background thread.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.FromFileActivity;
import cn.com.quarelor.ldbook.ImageCropActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.http.Header;

/**
 * Child screens report back through onActivityResult by request code: 3021 is the gallery, 3023
 * the camera and 3026 the crop screen, and 3027 and 3033 have their own branches there.
 */
public class MysetFragment extends Fragment {

    /**
     * Host activity, captured in onCreate; the cache-clearing task also uses it to delete
     * databases.
     */
    private Context context;

    /**
     * Adapter for the entry rows; onCreateView fills it from items, and it is refreshed on resume
     * and after result 3033.
     */
    private MySettingAdapter adapter;

    /**
     * Rows built once in onCreate; each row's icon resource id is also the key that the item-click
     * switch dispatches on.
     */
    private List<SettingItem> items;

    private ListView listView;

    private SimpleDraweeView avatarView;

    /**
     * File the camera writes into. It is set before the capture intent starts and read back when
     * the camera returns without an Intent, so it must keep its value between those two calls.
     */
    private String tempImgPath;

    /**
     * Popup with the photo, gallery, cancel and rename choices; each tap on the profile area
     * builds a new one, and each of its buttons dismisses it.
     */
    private PopupWindow popupWindow;

    /**
     * Shows the current display name; the rename success callback writes the new name here.
     */
    TextView nameText;

    TextView groupText;

    /**
     * Edit field of the rename dialog; modifyNameDialog assigns it, and the submit listener and
     * the HTTP callback read the new name from it.
     */
    private EditText inputView;

    /**
     * Spinner dialog shown while the rename request is in flight; both HTTP callbacks dismiss it.
     */
    Dialog loadDialog;

    /**
     * The "LOGIN_PREFERENCE" store, read here for the stored avatar URL under "icon".
     */
    private SharedPreferences loginshare;

    private View popupWindowView;

    /**
     * Created on the first showProgressDialog call and reused on later calls.
     */
    protected ProgressDialog progressDialog;

    /**
     * Maps a vid to the update-times value written into that vid's ContactVersionModel on result
     * 3033; while this is null, that branch leaves the model alone.
     */
    private Map<Integer, Integer> versionsMap;

    /**
     * Prepares the preferences, context, adapter and four rows before onCreateView binds them; the
     * order of the add calls is the order the rows appear in the list.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        context = getActivity();
        adapter = new MySettingAdapter(context);
        items = new ArrayList<SettingItem>();
        items.add(new SettingItem(R.drawable.file_1, "来往文件"));
        items.add(new SettingItem(R.drawable.update, "检查更新"));
        items.add(new SettingItem(R.drawable.clear, "清除缓存"));
        items.add(new SettingItem(R.drawable.wifi, "流量统计"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout params declared on the root of fragment_left are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.fragment_left, null);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        // Header and footer inflate the same row layout and differ only in icon, text, which
        // divider line is shown and what a click opens.
        View head = getActivity().getLayoutInflater().inflate(R.layout.myset_headview, null);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.myset_headview, null);

        ImageView icon = (ImageView) head.findViewById(R.id.item_setting_icon);
        icon.setImageResource(R.drawable.sys);
        head.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        TextView name = (TextView) head.findViewById(R.id.item_setting_name);
        name.setText("扫一扫");
        // The click is handled on the name text itself: rows added through addHeaderView or
        // addFooterView give null item data, so the list's item listener returns early for them.
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        ImageView footIcon = (ImageView) footer.findViewById(R.id.item_setting_icon);
        footIcon.setImageResource(R.drawable.set);
        TextView footName = (TextView) footer.findViewById(R.id.item_setting_name);
        footName.setText("设置");
        footer.findViewById(cn.com.quarelor.oa.R.id.line1).setVisibility(View.VISIBLE);
        footName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, "设置",
                        null);
            }
        });

        // Header and footer are added before setAdapter is called, which ListView requires on
        // older platform versions.
        listView.addHeaderView(head);
        listView.addFooterView(footer);

        nameText = (TextView) rootView.findViewById(R.id.name);
        groupText = (TextView) rootView.findViewById(R.id.group);
        // The name is read from MyApp's account but the department from MyOAApp's account, so the
        // two lines come from two different account holders.
        nameText.setText(MyApp.getInstance().getAccount().getName());
        groupText.setText(MyOAApp.getInstance().getAccount().getDepartName());

        avatarView = (SimpleDraweeView) rootView.findViewById(com.zhihu.matisse.R.id.image);

        // A tap on the profile area goes to ButtonOnClickListener, which checks the online flag
        // before it builds the popup.
        rootView.findViewById(R.id.main).setOnClickListener(
                new ButtonOnClickListener());

        // Looks up the signed-in person's local record by user id, cid and vid; executeSingle
        // gives the first match or null.
        PersonPojo user = new Select().from(PersonPojo.class)
                .where("pid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .executeSingle();

        // A found record's icon takes precedence over the "icon" preference, even when that icon
        // is empty. For example, a record with an empty icon plus a preference holding a URL still
        // gives the default avatar.
        String url = loginshare.getString("icon", "");
        if (user != null) {
            url = user.getIcon();
        }
        if (TextUtils.isEmpty(url)) {

            Uri uri = Uri.parse("res:///" + R.drawable.fixed_avatar_person);
            avatarView.setImageURI(uri);
        } else {
            Uri uri = Uri.parse(url);
            avatarView.setImageURI(uri);
        }

        listView.setAdapter(adapter);
        // Dispatches on the row's icon id. A row whose icon has no case does nothing, and two rows
        // sharing an icon would run the same action.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer positions return null item data here, so their taps stop at
                // this check.
                SettingItem item = (SettingItem) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }

                Intent intent = null;
                switch (item.getIconDrawable()) {
                    case R.drawable.file_1:// 来往文件
                        intent = new Intent(getActivity(), FromFileActivity.class);
                        MysetFragment.this.getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    case R.drawable.book:
                        intent = new Intent(getActivity(), NoteActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    // The update check is handed to UpdateApk, along with the update URL that
                    // MyApp holds.
                    case R.drawable.update://检测
                        checkApp();
                        break;
                    case R.drawable.wifi:
                        intent = new Intent(getActivity(), TrafficActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    case R.drawable.clear:
                        // Clearing asks for confirmation first. Only the positive button starts
                        // toClearCache, and the negative button just closes the dialog.
                        new TwDialogBuilder(getActivity())
                                .setTitle("提示")
                                .setMessage("是否清除所有缓存！")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        toClearCache();
                                    }

                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        break;
                }
            }
        });

        // Clearing first means rows are not added twice if the view is rebuilt while the same
        // fragment instance, and so the same adapter, is kept.
        adapter.clear();
        adapter.addItems(items);


        return rootView;
    }

    private void checkApp() {
        new UpdateApk(getActivity(), MyApp.getInstance().getUpAPKUrl()).xmlCheckAPPTip();
    }

    /**
     * Refreshes the rows each time the fragment resumes; adapter is null only if onCreate has not
     * run.
     */
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds but does not show a dialog with an edit field plus cancel and OK buttons, and the
     * caller shows it. It replaces inputView with the dialog's own edit field, so the name has to
     * be read from inputView after this returns. The message argument is not used in the body, and
     * the cancel handler hides the soft keyboard bound to that field's window.
     */
    public Dialog modifyNameDialog(Context context, String title, String message,
                                   DialogInterface.OnClickListener mSubmitListener) {
        TwDialogBuilder mainMenuDialog = new TwDialogBuilder(context).setTitle(title).setNegativeButton(
                R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                }).setPositiveButton(R.string.ok, mSubmitListener);
        // 弹出输入层

        inputView = mainMenuDialog.setEditView("");
        // 光标放在默认输入值的最后位置
        inputView.setSelection(inputView.getText().length());
        // The dialog is returned unshown; the caller in ButtonOnClickListener calls show on it.
        return mainMenuDialog.create();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One stateless class handles the profile area and the four popup buttons, choosing the action
     * by view id; each registration just creates a new instance.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.main:

                    // Login gate: unless "isonline" is true, the tap only shows a login hint and
                    // no popup is built.
                    SharedPreferences sp = context.getSharedPreferences(
                            "LOGIN_PREFERENCE", 0);
                    boolean isOnline = sp.getBoolean("isonline", false);
                    if (!isOnline) {

                        ToastUtil.showMessage(context,
                                R.string.need_login_tip);
                    } else {
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

                        popupWindowView = layoutInflater.inflate(
                                R.layout.pick_window, null);

                        // Full-screen, focusable popup; the background drawable is set so that a
                        // touch outside or the back key can dismiss it.
                        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setAnimationStyle(R.style.popupAnimation);

                        popupWindowView.findViewById(R.id.button1).setOnClickListener(
                                new ButtonOnClickListener());
                        popupWindowView.findViewById(R.id.button2).setOnClickListener(
                                new ButtonOnClickListener());
                        popupWindowView.findViewById(R.id.button3).setOnClickListener(
                                new ButtonOnClickListener());

                        // The rename button is shown only when "CAN_CHANGE" is true in the
                        // application-level preferences. It gets a listener either way, but a GONE
                        // button receives no taps.
                        if (getActivity().getApplicationContext()
                                .getSharedPreferences("LOGIN_PREFERENCE",
                                        Activity.MODE_PRIVATE).getBoolean("CAN_CHANGE", false)) {
                            popupWindowView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                        } else {
                            popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                        }
                        ((Button) popupWindowView.findViewById(R.id.button4)).setText(R.string.chg_username);
                        popupWindowView.findViewById(R.id.button4).setOnClickListener(
                                new ButtonOnClickListener());

                        popupWindow.showAtLocation(v,
                                Gravity.CENTER, 0, 0);
                    }

                    break;

                case R.id.button1:// 照相

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                    }

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The target file is created in advance so the camera has a path to write to;
                    // a failure here is only logged, and the capture still starts.
                    tempImgPath = cn.com.quarelor.ldbook.util.FileUtil.tempPicPath();
                    File file = new File(tempImgPath);

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // Request code 3023 sends the camera result to the shared photo branch of
                    // onActivityResult.
                    startActivityForResult(cameraIntent, 3023);
                    popupWindow.dismiss();
                    break;

                case R.id.button2:// 图库
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 3021 marks a gallery result; onActivityResult handles it in the
                    // same branch as 3023.
                    startActivityForResult(pickIntent, 3021);
                    popupWindow.dismiss();
                    break;

                case R.id.button3:// 取消
                    popupWindow.dismiss();
                    break;

                case R.id.button4:
                    popupWindow.dismiss();
                    // This EditText is replaced inside modifyNameDialog by the dialog's own field,
                    // and that field is what the submit listener reads.
                    inputView = new EditText(getActivity());
                    modifyNameDialog(
                            getActivity(),
                            getResources().getString(R.string.insert_new_username),
                            "",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Validation uses the trimmed text. "  Ann  " becomes "Ann",
                                    // three characters, and passes. A blank entry or one longer
                                    // than 10 characters only shows a toast, and no request is
                                    // sent.
                                    if (TextUtils.isEmpty(inputView.getText().toString()
                                            .trim())) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.insert_groupname),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (inputView.getText().toString()
                                            .trim().length() > 10) {
                                        Toast.makeText(getActivity(), getResources()
                                                .getString(R.string.notice_username_maxlength), Toast.LENGTH_SHORT).show();
                                    } else {

                                        // With no network the flow stops before the loading dialog
                                        // appears.
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil
                                                    .showMessage(
                                                            getActivity(),
                                                            R.string.network_not_available);
                                        } else {
                                            loadDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.chg_username)
                                                    .setMessage(R.string.chging).setRotate()
                                                    .setCancelable(true).create();
                                            loadDialog.show();
                                            // The request body holds vid and uuid from the
                                            // signed-in account plus the trimmed new name.
                                            RequestParams params = new RequestParams();
                                            PersonModel loginPerson = MyApp.getInstance()
                                                    .getAccount();

                                            params.put("vid",
                                                    loginPerson.getVid());
                                            params.put("name", inputView.getText().toString().trim());
                                            params.put("uuid",
                                                    loginPerson.getUserid());

                                            new AsyncHttpClient().post(
                                                    getActivity(),
                                                    C.CHANGE_NAME,
                                                    params,
                                                    new TextHttpResponseHandler() {
                                                        public void onSuccess(
                                                                int statusCode,
                                                                Header[] headers,
                                                                String responseString) {
                                                            // The spinner is dismissed before anything else, so
                                                            // it closes whichever way the success callback ends,
                                                            // including through the catch below.
                                                            loadDialog.dismiss();
                                                            try {
                                                                // Success means the response contains both "success"
                                                                // and "true". Any other body closes the loading
                                                                // dialog and shows a failure message.
                                                                if (!responseString.contains("success")
                                                                        || !responseString.contains("true")) {
                                                                    ToastUtil
                                                                            .showMessage(
                                                                                    getActivity(),
                                                                                    getResources()
                                                                                            .getString(
                                                                                                    R.string.chg_failed));
                                                                } else {
                                                                    // On success the new name goes to the "urealname"
                                                                    // preference, then the header text, then the
                                                                    // in-memory account. After that, the push message
                                                                    // and Utils.changeName pass it on.
                                                                    getActivity()
                                                                            .getApplicationContext()
                                                                            .getSharedPreferences(
                                                                                    "LOGIN_PREFERENCE",
                                                                                    Activity.MODE_PRIVATE)
                                                                            .edit()
                                                                            .putString(
                                                                                    "urealname",
                                                                                    inputView
                                                                                            .getText()
                                                                                            .toString()
                                                                                            .trim())
                                                                            .apply();
                                                                    nameText.setText(inputView.getText().toString()
                                                                            .trim());

                                                                    PersonModel bean = MyApp
                                                                            .getInstance()
                                                                            .getAccount();
                                                                    bean.setName(
                                                                            inputView.getText().toString()
                                                                                    .trim()
                                                                    );
                                                                    MyApp.getInstance().setAccount(bean);

                                                                    ToastUtil
                                                                            .showMessage(
                                                                                    getActivity(),
                                                                                    getResources()
                                                                                            .getString(
                                                                                                    R.string.chg_success));

                                                                    // Encodes the rename for the push channel and sends
                                                                    // it through PushSDK.
                                                                    byte[] data = SendRequest.ChangeUserName(
                                                                            MyApp.getInstance().getAccount().getUserid(), inputView.getText().toString().trim()
                                                                    );
                                                                    PushSDK.getInstance().sendData(getActivity(), data);

                                                                    Utils.changeName(
                                                                            MyApp
                                                                                    .getInstance()
                                                                                    .getAccount()
                                                                                    .getUserid(),
                                                                            inputView.getText().toString().trim()
                                                                    );

                                                                }
                                                            } catch (Exception e) {

                                                                // Any exception in the success path, such as a null
                                                                // response body failing the contains checks, is
                                                                // reported as a failure. Changes already made before
                                                                // the exception are kept.
                                                                ToastUtil
                                                                        .showMessage(
                                                                                getActivity(),
                                                                                getResources()
                                                                                        .getString(
                                                                                                R.string.chg_failed));

                                                            }

                                                        }

                                                        public void onFailure(
                                                                int statusCode,
                                                                Header[] headers,
                                                                String responseString,
                                                                Throwable throwable) {
                                                            // A network or HTTP error closes the spinner and
                                                            // shows the same failure message as a rejected
                                                            // response.
                                                            loadDialog.dismiss();

                                                            ToastUtil
                                                                    .showMessage(
                                                                            getActivity(),
                                                                            getResources()
                                                                                    .getString(
                                                                                            R.string.chg_failed));

                                                        }
                                                    });
                                        }
                                    }

                                }
                            }).show();

                    break;

            }

        }

    }

    /**
     * The message is set only when the dialog is first created. Calling this with "A" and later
     * with "B" shows "A" both times.
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Unlike the String overload, this one sets the message again whenever the dialog is not
     * showing, so a later call with another resource id updates the text.
     */
    protected void showProgressDialog(int msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(msg));
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(msg));
            progressDialog.show();
        }
    }

    private String imagePath;

    private static final String IMAGE_JPEG = "image/jpeg";

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. A null cursor throws, and the cursor is closed on every path out of the try.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                null, null);
        if (cursor == null)
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));

        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Routes each child-screen result by request code: image results go on to the crop screen, the
     * crop result reloads the avatar, and the remaining codes handle re-login and contact
     * versions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing, including the avatar.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Reset for each result, so a path left over from an earlier result cannot start a crop.
        imagePath = null;
        switch (requestCode) {
            // 从图库返回
            case 3021:

            // Case 3021 has no body and falls through to here, so gallery and camera results share
            // one path.
            case 3023:// 从相机返回
            {
                // When an Intent comes back, the image Uri is taken from it. With no Intent, which
                // is what happens when the camera wrote to EXTRA_OUTPUT, the file at tempImgPath
                // is used instead.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // When "drawFlag" is true, the Uri string itself becomes the path, with no
                    // null check and no resolution.
                    boolean draw = data.getBooleanExtra("drawFlag", false);
                    if (draw)
                        imagePath = selectedImage.toString();
                    else {
                        if (selectedImage == null) {
                            return;
                        }

                        if (selectedImage.toString().startsWith("file:///")) {
                            imagePath = selectedImage.toString().substring("file://".length());
                        } else {
                            imagePath = getPath(selectedImage);
                        }
                    }
                } else {
                    // Re-encodes the captured photo as JPEG at quality 100 over the same file. Any
                    // failure here is logged and reported, and imagePath is cleared, so the
                    // crop screen is not opened.
                    OutputStream out = null;
                    try {
                        imagePath = tempImgPath;

                        // Decodes through DisplayUtil, then overwrites the same file with the
                        // re-encoded image.
                        Bitmap bm = DisplayUtil.decodeFile(imagePath);

                        out = new FileOutputStream(
                                imagePath);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                        imagePath = null;
                        ToastUtil.showMessage(getActivity(), R.string.chg_failed);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                // A crop is started only when some path was found; a null path ends the flow
                // here.
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    // Request code 3026 brings the crop result back so the avatar can be
                    // refreshed.
                    startActivityForResult(intent, 3026);
                }
            }
            break;
            // Reads only the "icon" preference, not the database record that onCreateView checks;
            // the fallback here is fixed_myset_avatar rather than the image used in onCreateView.
            case 3026: {
                // 更新头像
                String url = loginshare.getString("icon", "");
                if (TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse("res:///" + R.drawable.fixed_myset_avatar);
                    avatarView.setImageURI(uri);

                } else {
                    Uri uri = Uri.parse(url);
                    avatarView.setImageURI(uri);
                }
            }
            break;
            // Finishes the host activity and opens a login screen. When "LoginVPN" is 1, the login
            // class is chosen by its name string in another package; otherwise LoginActivity from
            // this module is used.
            case 3027: {
                getActivity().finish();
                Intent intent1 = new Intent(
                        getActivity(),
                        LoginActivity.class);
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    intent1 = new Intent();
                    intent1.setClassName(getActivity().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                } else {
                    intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                }
                startActivity(intent1);
            }
            break;
            case 3033: {
                // With a vid and a non-null versionsMap, this stores that vid's value in the
                // ContactVersionModel matching the vid and the account's cid. The rows are
                // refreshed afterwards whether or not that happened.
                int vid = data.getIntExtra("vid", -1);
                if (vid != -1 && versionsMap != null) {
                    Select select = new Select();
                    ContactVersionModel model = select.from(ContactVersionModel.class).where("vid=? and vcid=?", vid, MyApp.getInstance().getAccount().getCid()).executeSingle();
                    if (model != null) {
                        model.setVutimes(versionsMap.get(vid));
                        model.save();
                    }

                }

                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    //删除文件夹方法
    public void deleteFile(File file) {
        //递归删除文件
        if (file.exists()) {//判断文件是否存在
            // A plain file is deleted directly. A directory is first emptied by recursing into
            // each child, because File.delete removes a directory only when it is empty. A path
            // that does not exist is ignored.
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            // Removes the directory once its children are gone, so deletion runs depth first from
            // the leaves up.
            file.delete();//删除文件夹
        }
    }

    /**
     * Runs the deletion on AsyncTask's thread pool executor, off the main thread and not queued
     * behind tasks on the default serial executor.
     */
    private void toClearCache() {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // The offline data cache is cleared only while external storage is mounted; the
                // locations after it are cleared either way.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    deleteFile(new File(OffLineDataUtil.getCacheFile()));
                }
                //删除图片缓存文件
                deleteFile(FileUtil.getBasePath());
                deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
                // Deletes the two WebView database files by name through the context.
                context.deleteDatabase("WebView.db");
                context.deleteDatabase("webviewCookiesChromium.db");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The fragment may no longer be attached when the task finishes, so the toast is
                // shown only while an activity is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "清除缓存成功！", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
