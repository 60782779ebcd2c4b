/*
 * Shows one workflow document and runs the actions a user can take on it. The screen first gets a
 * detail JSON, either from the server, from values cached in the handler map, or from a local
 * .true file. It then sets the toolbar for the current taskType and configuration flags, and opens
 * the PDF, OFD, .true or .trueSeal file through SplitePdf and MuPDFPageAdapter. The usual order is
 * prepare, then postDataJson or a detail request, then handleResult, then downLoad, then initPdf
 * and doOpenPDF, whose result installs the adapter. The fields detailInfoJson, trueJson,
 * trueFormFlag, mSplitePdf and adapter carry state between these steps and the button handlers.
 */
package cn.com.quarelor.oa.write.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.fragment.UploadReadDetailFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.models.ZipModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.SPUtils;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.OfficeListWindow;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;

import com.artifex.mupdfdemo.MuPDFCore;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.nt.app.ofd.core.OFDCore;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.core.CDAActivity;
import org.apache.cordova.core.VideoActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views and shared fields used here come from BaseActivity, among them readerView, fileObj,
 * taskType, callHashId, handler, trueJson, detailInfoJson and the loading dialogs. Per-document
 * values are read from MyApplication.getCurrentHandler(callHashId), a string map that this class
 * also writes back to, for example the needLoadData flag and the wfn_* node values.
 */
@SuppressLint("NewApi")
public class SimplePdfActivity extends BaseActivity {

    /**
     * Local copy of the document being opened. downLoad sets it from the URL's last path segment
     * under FileUtil.getBasePath(), and doOpenPDF picks the parser by this file's name rather than
     * by fileObj's temp file. onDestroy clears it.
     */
    private File downloadFile;
    /**
     * Page adapter over mSplitePdf. It is replaced with a new instance, not updated, whenever the
     * split document changes: after opening, after rotation and after a form page is copied.
     */
    private MuPDFPageAdapter adapter;
    /**
     * Set by directBack. The detail request's success handler in postDataJson checks it and drops
     * a response that arrives after the screen began closing.
     */
    private boolean finishFlag;
    /**
     * Section label, "正文" or "附件", taken from the first entry's docGuid suffix in
     * downLoad(JSONArray) and passed to SplitePdf when the file is appended. It stays null when
     * docGuid is missing or ends with neither suffix.
     */
    private String typeName;
    private LogOffBroadCast logOffReceiver;
    private TaskModel taskModel;
    /**
     * Holds the open document cores. doOpenPDF or the flexible-form branch of downLoad(JSONArray)
     * builds it, and it is handed to PdfFilePopupWindow so that further files are appended to the
     * same instance.
     */
    private SplitePdf mSplitePdf;
    /**
     * formPage URL from the receive detail. When it is not empty, the taskType 10 forward button
     * downloads and forwards this file instead of the file behind the first open core.
     */
    private String onePdf;

    /**
     * copyPdfPath from the detail JSON. When it is set for taskType 0, showCopyBtn offers a copy
     * button and copyForm appends this PDF as one more form page.
     */
    private String copyPdf;

    /**
     * The attach_loading view, passed to PdfFilePopupWindow so it has a view to show progress in
     * while extra files load.
     */
    private TextView downLoadingView;

    OfficeListWindow officeListWindow;
    private ZipModel zipModel;

    /**
     * Display order of the priority chooser. The item index plus one gives the value sent, so
     * index 0 gives "1". Keep this order in step with the values in urgencyCommentMap.
     */
    private String[] urgencyComments = {"高", "中", "低",};
    /**
     * Maps each priority label to its value "1" to "3". It is passed with a value to Utils.getKey
     * to produce the text on the priority button.
     */
    private HashMap<String, String> urgencyCommentMap = new HashMap<String, String>() {
        {
            put("高", "1");
            put("中", "2");
            put("低", "3");
        }
    };

    /**
     * Registers LogOffBroadCast for ACTION_SCREEN_OFF only, so locking the device saves the markup
     * and leaves the document. onDestroy unregisters it.
     */
    @Override
    public void registerScreenOff() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        logOffReceiver = new LogOffBroadCast();
        registerReceiver(logOffReceiver, iFilter);
    }

    /**
     * Starting point of loading. It reads the TaskModel extra and then takes one of two routes: a
     * meeting route that loads locally stored markup and downloads the handler map's "pdf" URL
     * directly, or postDataJson, which fetches the detail from the server. The button visibility
     * changes below run right away and do not wait for either route.
     */
    @Override
    public void prepare() {
        taskModel = (TaskModel) getIntent().getSerializableExtra("model");
        magnifiterViewGroup.initView(fileObj.getMode());

        // The dialog is closed later by downLoad, initPdf or handleResult. On a failure readError
        // closes the whole screen instead.
        downLoadDialog.show();

        // 是否有要情
        boolean isMeeting = MyApplication.getCurrentHandler(callHashId).containsKey("meeting") && !TextUtils.isEmpty(MyApplication.getCurrentHandler(callHashId).get("meeting")) ? true : false;
        // For app names containing either of these values the meeting route also needs taskType 0.
        // For other apps any non-empty "meeting" entry selects it.
        if (Constant.APP().contains("市府办") || Constant.APP().contains("市委办")) {
            isMeeting = taskType == 0 && MyApplication.getCurrentHandler(callHashId).containsKey("meeting") && !TextUtils.isEmpty(MyApplication.getCurrentHandler(callHashId).get("meeting")) ? true : false;
        }
        if (isMeeting) {
            try {
                // Enables attachment upload for the meeting route. The rest of this block fills
                // detailInfoJson and trueJson the way handleResult would for a server detail, but
                // without the button setup.
                setUploadFJ("1");
                // Markup saved earlier for this folder is kept as <folderId>.true under
                // TrueManager's base path. When that file is absent, detailInfoJson becomes empty
                // and trueJson starts as an empty object.
                File file = new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true");
                JSONObject json = new JSONObject();
                if (file.exists()) {
                    detailInfoJson = FileUtil.readStringFromFile(file.getAbsolutePath());
                } else {
                    detailInfoJson = "";
                }

                if (!TextUtils.isEmpty(detailInfoJson)) {
                    json = new JSONObject(detailInfoJson);
                }

                // A missing or non-object "truepaper" leaves an empty JSONObject, so later code
                // never sees a null trueJson on this route.
                if (json.has("truepaper")) {
                    try {
                        trueJson = json.getJSONObject("truepaper");
                    } catch (Exception e) {
                        trueJson = new JSONObject();
                    }
                } else {
                    trueJson = new JSONObject();
                }
                // An empty or missing URL still goes to downLoad, which then reports read error 11
                // and closes the screen.
                String pdf = MyApplication.getCurrentHandler(callHashId).containsKey("pdf") ? MyApplication.getCurrentHandler(callHashId).get("pdf") : "";
                downLoad(pdf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            postDataJson();
        }

        // Neither the select nor the add_new button is offered on this screen, whatever route
        // loaded it.
        findViewById(R.id.select).setVisibility(View.GONE);
        findViewById(R.id.add_new).setVisibility(View.GONE);

        // hideTempSave set to "1" in the handler map removes the temporary save button.
        if (MyApplication.getCurrentHandler(callHashId).containsKey("hideTempSave") && "1".equals(MyApplication.getCurrentHandler(callHashId).get("hideTempSave"))) {
            tempSaveButton.setVisibility(View.GONE);
        }

        // With MAIL_FORWARD enabled the common button becomes a forward action. common4 sets
        // currentCommonType to 4, so the picker result is handled by submitOAToForward.
        // handleResult may later relabel this same button from commonStatus.
        if (Constant.getValue("MAIL_FORWARD", 0) == 1) {
            TextView btnCommom = (TextView) findViewById(R.id.commonBtn);
            btnCommom.setText("转发");
            btnCommom.setVisibility(View.VISIBLE);
            btnCommom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    common4();
                }
            });
        }


        // Voice input is shown only for taskType 0. The HIDE_SIGN block below can still hide it
        // again.
        if (Constant.getValue("INPUT_VOICE", 0) == 1 && taskType == 0) {
            findViewById(R.id.input_voice).setVisibility(View.VISIBLE);
        }

        //隐藏签批按钮
        if (Constant.getValue("HIDE_SIGN", 0) == 1) {
            findViewById(R.id.read).setVisibility(View.GONE);
            findViewById(R.id.normal_edit).setVisibility(View.GONE);
            findViewById(R.id.input_edit).setVisibility(View.GONE);
            findViewById(R.id.input_voice).setVisibility(View.GONE);
            findViewById(R.id.zoom_edit).setVisibility(View.GONE);
            findViewById(R.id.showSign).setVisibility(View.GONE);
            findViewById(R.id.earse).setVisibility(View.GONE);
            findViewById(R.id.forward).setVisibility(View.GONE);
            findViewById(R.id.edit_hand_write).setVisibility(View.GONE);
        }


    }

    /**
     * Back is always consumed here, so the framework's default finish never runs for it.
     * filterBack gets the first chance and, when it returns true, nothing else happens; otherwise
     * onBack decides how the screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterBack()) {
                return true;
            }

            // With notUpload "false" and TEMP_SAVE 1 the markup is saved before onBack. onBack may
            // then save again, depending on its own flags.
            if ("false".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload")) && 1 == Constant.TEMP_SAVE()) {
                tempSave(true);
            }

            onBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses how to leave. ON_BACK_TEMP_SAVE saves silently and leaves. BACK_DIALOG, for taskType
     * 0 only and not while exitFlag is set, asks to save or discard, but skips the question when
     * neither MyApplication nor this screen recorded an edit. Any other case leaves at once.
     * Cancel in the dialog keeps the screen open.
     */
    @Override
    protected void onBack() {
        if (Constant.getValue("ON_BACK_TEMP_SAVE", 0) == 1) {
            tempSave(true);
            directBack();
        } else if (Constant.getValue("BACK_DIALOG", 0) == 1 && taskType == 0 && !exitFlag) {
            if (!MyApplication.isChanged() && !isEdited) {
                directBack();
            } else {
                new TwDialogBuilder(getActivity())
                        .setTitle(R.string.oa_attention)
                        .setMessage("是否需要保存")
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tempSave(true);
                                directBack();
                            }
                        }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        directBack();
                    }
                }).setNeutralButton(R.string.oa_cancel, null)
                        .create().show();
            }
        } else {
            directBack();
        }
    }


    /**
     * Closes the reader view, adapter and file popup before finish(). taskType 0 and 26 broadcast
     * a list refresh unless DONT_REFERSH is 1; taskType 11 broadcasts it regardless of that flag.
     */
    @Override
    protected void directBack() {
        super.onBack();
        // Set after super.onBack() and before any close call, so a detail response that arrives
        // later is ignored by the handler in postDataJson.
        finishFlag = true;
        if (readerView != null) {
            readerView.close();
        }

        if (adapter != null) {
            adapter.close();
        }

        if (pdfFileWindow != null) {
            pdfFileWindow.clean();
        }

        if ((Constant.getValue("DONT_REFERSH", 0) != 1) && (taskType == 0 || taskType == 26)) {
            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
            sendBroadcast(intent);
        }

        if (taskType == 11) {
            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
            sendBroadcast(intent);
        }


        finish();
    }

    /**
     * Fetches only the markup JSON for id and then downloads url. It is used when the handler map
     * already carries a pdfpath. A response that is not JSON leaves an empty trueJson and the
     * document still opens without markup. A failed request ends with read error 1.
     */
    private void getTrueData(String id, String url) {
        final String pdf = url;

        getHttpClient();
        OkHttpUtils.get()
                .url(String.format(ApiUtil.getInstance().DOWNLOAD_DATA_URL_NEW(), id)).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            trueJson = new JSONObject(response);
                        } catch (Exception e) {
                            trueJson = new JSONObject();
                        }

                        downLoad(pdf);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        readError(1, "调用table_getTrueJsonOfMobile.do接口失败");
                    }
                });
    }

    //传阅
    private void showUploadRead11() {
        // Opens the person picker for circulation. When startCY is set, which handleResult does
        // for ifcy "1", the current itemId is appended to the department URL. The selection comes
        // back under request code 3208.
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_ALL_URL(), MyOAApp.getInstance().getAccount().getUserId())
                + (startCY ? ("&itemId=" + MyApplication.getCurrentHandler(callHashId).get("itemId")) : ""));
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
        bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
        intent.putExtras(bundle);
        startActivityForResult(intent, 3208);
    }

    /**
     * Shows the circulation details in a new activity hosting UploadReadDetailFragment, keyed by
     * the handler map's instanceId.
     */
    private void cyDetail() {
        // 查看传阅详情
        Bundle bundle = new Bundle();
        bundle.putString("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));

        FragmentUtil.navigateToInNewActivity(this, UploadReadDetailFragment.class, bundle);
    }

    /**
     * Comment button used for taskType 11 and 26 when ACTION_MENU is off; its click opens
     * showCommentDialog.
     */
    private View commentView;

    /**
     * Shared by both button layouts. Menu mode uses button3 to button6 and the other mode uses
     * named ids, so each branch tests both ids. taskType 11 and 26 offer comment, detail, forward
     * and a one-tap reply; taskType 12 offers only detail and forward.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (taskType == 11 || taskType == 26) {
                if (v.getId() == R.id.button4 || v.getId() == R.id.comment) { // 评论
                    // The edit text is taken from the builder before create(). Its content is
                    // trimmed both for the empty check and for the upload, so text made only of
                    // spaces counts as empty.
                    final TwDialogBuilder cw = new TwDialogBuilder(getActivity());
                    final EditText commentEdit = cw.setEditView("请输入意见");
                    cw.setTitle("")
                            .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                                        Utils.showToast("意见不能为空", getActivity());
                                        return;
                                    }
                                    cw.create().dismiss();
                                    uploadComment(commentEdit.getText().toString().trim());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    commentEdit.setLines(4);
                    cw.create().show();
                } else if (v.getId() == R.id.button5 || v.getId() == R.id.upload_read_detail) { // 传阅详情
                    cyDetail();
                } else if (v.getId() == R.id.button6 || v.getId() == R.id.upload_read) { // 转交传阅
                    showUploadRead11();
                } else if (v.getId() == R.id.button3) {// 阅
                    uploadComment("阅");
                }
            } else if (taskType == 12) {
                if (v.getId() == R.id.button4 || v.getId() == R.id.upload_read_detail) {
                    // 查看传阅详情
                    cyDetail();
                } else if (v.getId() == R.id.button5 || v.getId() == R.id.upload_read) {
                    // 传阅
                    showUploadRead11();
                }
            }
        }
    };

    /**
     * Sets up the screen for the current taskType and starts loading. Some types take their own
     * detail request and return early: a non-empty pdfpath entry, types 8, 9, 24, 25 and 35, types
     * 2, 10, 13, 20 and 21, and type 14. The rest load through the needLoadData branch at the end,
     * which uses a cached child or parent result, or POSTs to DOWNLOAD_DATA_URL.
     */
    private void postDataJson() {
        Map<String, String> waitMap = MyApplication.getCurrentHandler(callHashId);
        downLoadingView = (TextView) findViewById(R.id.attach_loading);

        // A non-empty pdfpath means a read-only view of a ready file: the toolbars are hidden and
        // only the markup is fetched before the download.
        if (!TextUtils.isEmpty(waitMap.get("pdfpath"))) {
            viewFlag = true;
            hideActionBar();
            findViewById(R.id.slideBar).setVisibility(View.GONE);
            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);
            getTrueData(waitMap.get("id"), waitMap.get("pdfpath"));
            return;
        }

        // The upload-read button is offered only when UPLOAD_READ is 1 and the app name lacks a
        // certain value. ISREAD_ADD_UPLOADREAD widens the allowed taskTypes to also include 27.
        if (!Constant.APP().contains("崇川二期")) {
            if (Constant.getValue("ISREAD_ADD_UPLOADREAD", 0) == 1) {
                if (Constant.getValue("UPLOAD_READ", 0) == 1 && (taskType == 0 || taskType == 1 || taskType == 4 || taskType == 11 || taskType == 12
                        || taskType == 26 || taskType == 27)) {
                    showUploadRead();
                }
            } else {
                if (Constant.getValue("UPLOAD_READ", 0) == 1 && (taskType == 0 || taskType == 1 || taskType == 4 || taskType == 11 || taskType == 12 || taskType == 26)) {
                    showUploadRead();
                }
            }
        }

        // taskType 0 with isBack "1" shows the return button, which some app names relabel. Its
        // click asks for a reason through showGetBackDialog.
        if (taskType == 0 && "1".equals(waitMap.get("isBack"))) {
            TextView btnGetBack = (TextView) findViewById(R.id.todo_back);
            if (Constant.getValue("APP_NAME").contains("连云港")) {
                btnGetBack.setText("退回");
            }
            btnGetBack.setVisibility(View.VISIBLE);
            btnGetBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showGetBackDialog();
                    return;
                }
            });
        }

        // taskType 15 is view only but still goes on to the normal detail load further down.
        if (taskType == 15) {
            viewFlag = true;
            hideActionBar();
            findViewById(R.id.slideBar).setVisibility(View.GONE);
        }

        // taskType 16 shows button3 as a plain "完成" text button that calls finishStep with the
        // model's supervise id.
        if (taskType == 16) {
            findViewById(R.id.slideBar).setVisibility(View.GONE);
            button3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            button3.setPadding(0, 0, 0, 0);
            button3.setVisibility(View.VISIBLE);
            button3.setText("完成");
            button3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishStep(taskModel.getDpSuperviseId());
                }
            });
        }

        // Received-document types are view only and load their detail through requestRecvDetail
        // with the folder id. With FORWARD_DOCUMENTS the forward button stays and the side bar is
        // kept; for one app name and taskType 25 viewFlag is turned back off.
        if (taskType == 8 || taskType == 9 || taskType == 24 || taskType == 25 || taskType == 35) {
            viewFlag = true;
            hideActionBar();

            if (Constant.getValue("FORWARD_DOCUMENTS", 0) == 1) {
                if (Constant.APP().contains("市委办") && taskType == 25) {
                    viewFlag = false;
                }
                showForward();
                isFavBtn.setVisibility(View.GONE);
                findViewById(R.id.showSign).setVisibility(View.GONE);
            } else {
                findViewById(R.id.slideBar).setVisibility(View.GONE);
            }

            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);
            requestRecvDetail(fileObj.getFolderId());
            return;
        }

        // Splits the header row 1:3 between the action bar and the file name for taskType 1 and 4.
        if (taskType == 1 || taskType == 4) {
            findViewById(R.id.hor_actoinbar).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            findViewById(R.id.lin_file_name).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0F));
        }

        // Exchange-style types use the receive detail keyed by receiveId and hide signing,
        // forwarding and the process views. The top button then depends on the exact type.
        if (taskType == 2 || taskType == 10 || taskType == 13 || taskType == 20 || taskType == 21) {
            viewFlag = true;
            isFavBtn.setVisibility(View.GONE);

            findViewById(R.id.slideBar).setVisibility(View.GONE);
            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);

            requestRecvDetail(waitMap.get("receiveId"));
            TextView btnTop = (TextView) findViewById(R.id.button2);
            btnTop.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnTop.setPadding(0, 0, 0, 0);

            findViewById(R.id.forward).setVisibility(View.GONE);
            findViewById(R.id.showSign).setVisibility(View.GONE);
            findViewById(R.id.view_process).setVisibility(View.GONE);

            if (Constant.getValue("FJ_SHOW_PROCESS_SLIDE", 0) == 1 && findViewById(R.id.slide_view_process) != null) {
                findViewById(R.id.slide_view_process).setVisibility(View.GONE);
            }

            // taskType 2: the top button receives the document through handleSubmit.
            if (taskType == 2) {
                btnTop.setVisibility(View.VISIBLE);
                btnTop.setText("收取");
                btnTop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleSubmit();
                    }
                });
            } else if (taskType == 10) {
                // taskType 10 offers the transfer button only when jrdb is "0" and the model has a
                // form id. The forward button on button3 is added in every case.
                if ("0".equals(taskModel.getJrdb()) && !TextUtils.isEmpty(taskModel.getFormId())) {
                    btnTop.setVisibility(View.VISIBLE);
                    btnTop.setText("转办");
                    btnTop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleSubmit();
                        }
                    });
                }
                TextView btnForward = (TextView) findViewById(R.id.button3);
                btnForward.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnForward.setPadding(0, 0, 0, 0);
                btnForward.setVisibility(View.VISIBLE);
                btnForward.setText("转发");
                btnForward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Prefers the formPage PDF from the receive detail. Otherwise it forwards
                        // the file behind the first core in mSplitePdf. With neither available the
                        // click does nothing.
                        if (!TextUtils.isEmpty(onePdf)) {
                            downLoadOne();
                        } else {
                            if (mSplitePdf != null) {
                                try {
                                    forwardPdf(mSplitePdf.findCore(0).core.getFile());
                                } catch (Exception e) {
                                    Utils.showToast("转发失败", getActivity());
                                }
                            }
                        }
                    }
                });
            } else if (taskType == 21 && Constant.getValue("SHARE_OUTER", 0) == 1) {
                // taskType 21 shares the open file with other apps when SHARE_OUTER is 1. The else
                // branch hides the action bar for 13, 20 and for 21 without that flag.
                btnTop.setVisibility(View.VISIBLE);
                btnTop.setText("分享");
                btnTop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareOuter();
                    }
                });
            } else {
                hideActionBar();
            }

            // IS_DETAIL_BTN_OLLECT hides the top button after any of the cases above have set it
            // up.
            if (Constant.getValue("IS_DETAIL_BTN_OLLECT", 0) == 1) {
                btnTop.setVisibility(View.GONE);
            }

            return;
        }

        // taskType 14 reads a finished workflow through requestWorkDetail and is view only.
        if (taskType == 14) {
            viewFlag = true;

            hideActionBar();
            findViewById(R.id.slideBar).setVisibility(View.GONE);
            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);


            requestWorkDetail(waitMap.get("instanceId"));
            return;
        }

        if (taskType == 11 || taskType == 12) {
            isFavBtn.setVisibility(View.GONE);
        }

        if (taskType == 0) {
            isFavBtn.setVisibility(View.VISIBLE);
            if (isFollowBtn != null && Constant.getValue("IS_SHOW_GB", 0) == 1) {
                isFollowBtn.setVisibility(View.VISIBLE);
            }
        }

        // Comment actions for taskType 11 and 26, unless HIDE_COMMENT_UPLOAD is set. With
        // ACTION_MENU they are wired to moreListener, on either the menu buttons or the named
        // buttons. Without ACTION_MENU only a comment button that opens the signing window is
        // shown.
        if (taskType == 11 || taskType == 26) {
            if (Constant.getValue("HIDE_COMMENT_UPLOAD", 0) == 0) {
                //配置菜单
                if (Constant.getValue("ACTION_MENU", 0) == 1) {
                    TextView cy;
                    // btn_mode in the oa_preference file selects the layout. Any value other than
                    // 0 means the menu buttons button3 to button6; 0 means the named buttons.
                    boolean isMenuMenu = getSharedPreferences(
                            "oa_preference", MODE_PRIVATE).getInt(
                            "btn_mode", 0) != 0;
                    if (isMenuMenu) {
                        cy = (TextView) findViewById(R.id.button4);
                        cy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_view, 0, 0);
                        cy.setText("阅批");
                    } else {
                        cy = (TextView) findViewById(R.id.comment);
                        cy.setText("阅批" + '\n' + "意见");
                    }
                    cy.setVisibility(View.VISIBLE);
                    cy.setOnClickListener(moreListener);

                    TextView cy2;
                    if (isMenuMenu) {
                        cy2 = (TextView) findViewById(R.id.button5);
                        cy2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_detail, 0, 0);
                        cy2.setText("详情");
                    } else {
                        cy2 = (TextView) findViewById(R.id.upload_read_detail);
                        cy2.setText("传阅" + '\n' + "详情");
                    }
                    cy2.setVisibility(View.VISIBLE);
                    cy2.setOnClickListener(moreListener);

                    TextView cy3;
                    if (isMenuMenu) {
                        cy3 = (TextView) findViewById(R.id.button6);
                        cy3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_send, 0, 0);
                    } else {
                        cy3 = (TextView) findViewById(R.id.upload_read);
                    }
                    cy3.setText("传阅");
                    cy3.setVisibility(View.VISIBLE);
                    cy3.setOnClickListener(moreListener);

                    // button3 keeps its own text and icon; moreListener makes it the one-tap
                    // reply.
                    TextView cy4 = (TextView) findViewById(R.id.button3);
                    cy4.setVisibility(View.VISIBLE);
                    cy4.setOnClickListener(moreListener);

                    if (mTopEditBar != null) {
                        mTopEditBar.setVisibility(View.VISIBLE);
                    }
                } else { //未配置菜单
                    commentView = findViewById(R.id.comment);
                    commentView.setVisibility(View.VISIBLE);
                    commentView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showCommentDialog();
                        }
                    });
                }
            }
        }

        // taskType 12 gets only detail and forward, using the same layout choice as above.
        if (taskType == 12 && Constant.getValue("ACTION_MENU", 0) == 1) {
            TextView cy;
            boolean isMenuMenu = getSharedPreferences(
                    "oa_preference", MODE_PRIVATE).getInt(
                    "btn_mode", 0) != 0;
            if (!isMenuMenu) {
                cy = (TextView) findViewById(R.id.upload_read_detail);
                cy.setText("传阅" + '\n' + "详情");
            } else {
                cy = (TextView) findViewById(R.id.button4);
                cy.setText("详情");
                cy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_send, 0, 0);
            }
            cy.setVisibility(View.VISIBLE);
            cy.setOnClickListener(moreListener);

            TextView cy2;
            if (!isMenuMenu) {
                cy2 = (TextView) findViewById(R.id.upload_read);
                cy2.setText("传阅");
            } else {
                cy2 = (TextView) findViewById(R.id.button5);
                cy2.setText("传阅");
                cy2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_detail, 0, 0);

            }
            cy2.setVisibility(View.VISIBLE);
            cy2.setOnClickListener(moreListener);

            if (mTopEditBar != null) {
                mTopEditBar.setVisibility(View.VISIBLE);
            }
        }

        String folderId = fileObj.getFolderId();

        // Only "true" triggers a load here. After a load the flag is written back as "false" and
        // the raw detail kept under needLoadDataResult. onConfigurationChanged sets it to "true"
        // again. When the map does not hold "true", this method fetches no detail and opens no
        // document.
        if ("true".equals(waitMap.get("needLoadData"))) {
            JSONObject post = new JSONObject();

            // A detail handed in as childResult is used as it is: isFQ is read from the map, then
            // handleResult applies it. A JSONException ends with read error 2.
            if (waitMap.containsKey("childResult")) {
                MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", waitMap.get("childResult"));
                try {
                    isFQ = waitMap.get("isFQ");
                    detailInfoJson = waitMap.get("childResult");
                    getPopupWindow();
                    handleResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    readError(2, "needLoadData中获取，但参数有问题" + e.toString());
                }

                return;
            }

            // A parent's detail is used when this is not a process view. It is unpacked here field
            // by field rather than through handleResult, so only truepaper, candeal, trueform, the
            // comments, the process and recycle URLs, needFj and lastStep are applied before
            // pdfurl is downloaded.
            if (waitMap.containsKey("parentResult") && !waitMap.containsKey("isProcess")) {
                MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", waitMap.get("parentResult"));
                try {
                    detailInfoJson = waitMap.get("parentResult");
                    JSONObject json = new JSONObject(detailInfoJson);
                    // truepaper may arrive as an object or as a JSON string holding one; the
                    // fallback parses the string.
                    try {
                        trueJson = json.getJSONObject("truepaper");
                    } catch (Exception e) {
                        trueJson = new JSONObject(json.getString("truepaper"));
                    }

                    if ("[null]".equals(trueJson) || "[]".equals(trueJson) || trueJson == null || "null".equals(trueJson)) {
                        trueJson = new JSONObject();
                    }
                    if (json.has("candeal")) {
                        ToolBox.getInstance().setSubmit(json.getString("candeal"));
                    }
                    trueform = json.getJSONArray("trueform").toString();
                    getPersonalComments(json.isNull("personalComment") ? null : json
                            .getJSONArray("personalComment"));
                    setProcessUrl(json.getString("processUrl"));
                    setUploadFJ(json.getString("needFj"));
                    setRecyleUrl(json.has("recycleUrl") ? json.getString("recycleUrl") : "");
                    setLastStep(json.has("lastStep") ? json.getString("lastStep") : "");

                    downLoad(json.getString("pdfurl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    readError(3, "parentResult中获取，但参数有问题" + e.toString());
                }
                return;
            }

            // Detail request body. mtype carries the taskType as text and extend defaults to an
            // empty string.
            try {
                post.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                post.put("workflowId", waitMap.get("workflowId"));
                post.put("nodeId", waitMap.get("nodeId"));
                post.put("processId", folderId);
                post.put("instanceId", waitMap.get("instanceId"));
                post.put("formId", waitMap.get("formId"));
                post.put("mtype", String.valueOf(taskType));
                post.put("extend", waitMap.containsKey("extend") ? waitMap.get("extend") : "");
                // isfavourite is sent as "1" only when the map holds exactly "1". Any other value,
                // or a missing key, sends "0".
                if (waitMap.containsKey("isfavourite") && "1".equals(waitMap.get("isfavourite"))) {//是否收藏过该公文
                    post.put("isfavourite", "1");
                } else {
                    post.put("isfavourite", "0");
                }

                // taskType 39 asks for the finished state by adding isOver.
                if (taskType == 39) {
                    post.put("isOver", "1");
                }
                // isSongyue is sent, and kept in isSy, only when it is "1".
                if (waitMap.containsKey("isSongyue") && "1".equals(waitMap.get("isSongyue"))) {
                    isSy = waitMap.get("isSongyue");
                    post.put("isSongyue", isSy);
                }
                post.put("nowProcessId", waitMap.get("nowProcessId"));
                post.put("cirStatues", waitMap.get("cirStatues"));
                post.put("dpSuperviseId", taskModel.getDpSuperviseId());

                String url = ApiUtil.getInstance().DOWNLOAD_DATA_URL();
                // message_type "2" adds isps=1 to the URL. A successful response then also
                // broadcasts a list refresh.
                if ("2".equals(getIntent().getStringExtra("message_type"))) {
                    url += "?isps=1";
                }

                getHttpClient();
                OkHttpUtils.postString().content(post.toString()).url(url).build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);

                                if (finishFlag) {
                                    return;
                                }

                                if ("2".equals(getIntent().getStringExtra("message_type"))) {
                                    Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                    sendBroadcast(intent);
                                }

                                // The flag is cleared before parsing, so a handleResult failure,
                                // which becomes read error 4, still leaves it "false".
                                MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                                MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", response);

                                try {
                                    detailInfoJson = response;
                                    LogsUtil.saveLog("表单返回值:" + response);
                                    handleResult();
                                } catch (Exception e) {
                                    readError(4, "办件详情:" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                e.printStackTrace();
                                readError(5, "办件详情:" + e.getMessage());
                            }
                        });
            } catch (Exception e) {
                // Errors while building the body, for example a null taskModel for
                // getDpSuperviseId, end with read error 6 and no request is sent.
                readError(6, "办件详情:" + e.getMessage());
            }
        }
    }

    /**
     * The document is copied into the temp directory under its title, so the original stays in
     * place. Sharing runs only if the copy succeeded.
     */
    private void shareOuter() {
        File outFile = new File(FileUtil.getTempDir(), fileObj.getFileTitle());

        File tempFile = new File(fileObj.getTempFile());

        if (FileUtil.copyFile(tempFile, outFile)) {
            // 执行分享
            FileUtil.shareFile(this, outFile);
        }
    }

    /**
     * Opens the signing window as a plain text input without the drag handle. Its text is sent by
     * uploadComment, and cancel does nothing.
     */
    private void showCommentDialog() {
        SignEditWindow writeWindow = new SignEditWindow(getActivity(), "", null, false, false, true);
        writeWindow.hideDragBtn();
        writeWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String content, int length) {
                uploadComment(content);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Asks for a return reason. With GO_BACK_NOTES 1 any non-null text, even empty, is sent
     * through toGetBackGC. Otherwise an empty reason shows a prompt and nothing is sent.
     */
    private void showGetBackDialog() {
        SignEditWindow writeWindow = new SignEditWindow(getActivity(), "",
                null, false, false, true);
        writeWindow.hideDragBtn();
        writeWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String content, int length) {
                if (Constant.getValue("GO_BACK_NOTES", 0) == 1) {
                    if (content != null) {
                        toGetBackGC(content);
                    }
                } else {
                    if (!TextUtils.isEmpty(content)) {
                        toGetBackGC(content);
                    } else {
                        LogUtil.showToast("请填写退回意见！");
                    }
                }
            }

            @Override
            public void cancel() {
            }
        }).show();
    }

    /**
     * Loads a finished workflow's detail. trueJson is replaced only when truepaper is present and
     * not empty, trying an object, then a JSON string, then an empty object; otherwise it keeps
     * its earlier value. pdfurl must be a JSON array of files: a plain string ends in read error
     * 7, an empty array in read error 13.
     */
    private void requestWorkDetail(String instanceId) {
        getHttpClient();
        OkHttpUtils.get()
                .url(String.format(ApiUtil.getInstance().WORK_DETAIL_URL(), instanceId)).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Marks the shared ToolBox as not a flexible form before the document
                            // opens.
                            ToolBox.getInstance().setTrueFormFlag(false);

                            JSONObject jsonObject = new JSONObject(response);
                            String url = jsonObject.getString("pdfurl");

                            if (jsonObject.has("truepaper") && !TextUtils.isEmpty(jsonObject.getString("truepaper"))) {
                                try {
                                    trueJson = jsonObject.getJSONObject("truepaper");
                                } catch (Exception e) {
                                    try {
                                        trueJson = new JSONObject(jsonObject.getString("truepaper"));
                                    } catch (Exception e1) {
                                        trueJson = new JSONObject();
                                    }
                                }
                            }

                            JSONArray fileArray = new JSONArray(url);
                            downLoad(fileArray);
                        } catch (Exception e) {
                            readError(7, "requestWorkDetail中返回值参数问题:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        readError(8, "requestWorkDetail调用失败:" + e.getMessage());
                    }
                });
    }

    /**
     * Loads a received document's detail. INNER_DOCUMENTS picks between the exchange URL and the
     * receive URL. taskType 24, or 25 with lwlb "s", uses the newer URL that also carries the user
     * id. Parsing follows requestWorkDetail, and formPage is also kept in onePdf for forwarding.
     */
    private void requestRecvDetail(String receiveId) {
        String url = String.format(Constant.getValue("INNER_DOCUMENTS", 0) == 1 ? ApiUtil.getInstance().DOWNLOAD_DATA_URL_GC() : ApiUtil.getInstance().RECV_DETAIL_URL(), receiveId);

        if (taskType == 24 || taskType == 25 && !TextUtils.isEmpty(taskModel.getLwlb()) && taskModel.getLwlb().equals("s")) {
            url = String.format(ApiUtil.getInstance().RECV_DETAIL_URL_New(), receiveId, MyOAApp.getInstance().getAccount().getUserId());
        }

        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    ToolBox.getInstance().setTrueFormFlag(false);

                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.getString("pdfurl");

                    if (jsonObject.has("truepaper") && !TextUtils.isEmpty(jsonObject.getString("truepaper"))) {
                        try {
                            trueJson = jsonObject.getJSONObject("truepaper");
                        } catch (Exception e) {
                            try {
                                trueJson = new JSONObject(jsonObject.getString("truepaper"));
                            } catch (Exception e1) {
                                trueJson = new JSONObject();
                            }
                        }
                    }

                    // optString gives an empty string when formPage is missing, so the forward
                    // button then falls back to the open core.
                    onePdf = jsonObject.optString("formPage");

                    // A forward button shown before the detail arrived takes its file names now.
                    detailInfoJson = response;
                    if (findViewById(R.id.forward).getVisibility() == View.VISIBLE) {
                        showForward();
                    }

                    JSONArray fileArray = new JSONArray(url);
                    downLoad(fileArray);
                } catch (Exception e) {
                    readError(9, "内部公文交换requestRecvDetail" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                readError(10, "内部公文交换requestRecvDetail" + e.getMessage());
            }
        });
    }

    /**
     * Opens one file by URL. The local name is the URL's last path segment, so ".../files/a.true"
     * gives a.true under FileUtil.getBasePath(). An existing copy is reused unless LOAD_NETWORD is
     * 1. Otherwise a download dialog fetches it and initPdf runs on success, while a failed or
     * cancelled download closes the screen.
     */
    private void downLoad(String attchmentUrl) {
        // SOCKET_PK names the document after fileObj's all-id instead of the URL.
        if (Constant.getValue("SOCKET_PK", 0) == 1) {
            setFileName(fileObj.getAllId());
        } else {
            setFileName(attchmentUrl);
        }

        if (TextUtils.isEmpty(attchmentUrl)) {
            downLoadDialog.dismiss();
            readError(11, "pdfUrl为空，无法下载pdf");
            return;
        }

        // The loading dialog closes here in both branches below; from this point the download
        // dialog or initPdf reports progress.
        downLoadDialog.dismiss();

        String fileName = attchmentUrl.substring(attchmentUrl.lastIndexOf("/") + 1,
                attchmentUrl.length());
        downloadFile = new File(FileUtil.getBasePath(), fileName);
        if (downloadFile.exists() && Constant.getValue("LOAD_NETWORD", 0) == 1) {
            // 需要重新从网络加载时删除本地文件
            downloadFile.delete();
        }

        if (!downloadFile.exists()) {

            FileItem fileItem = new FileItem();
            fileItem.setPath(attchmentUrl);
            fileItem.setFileType(2);

            new TwDownloadDialogBuilder(this)
                    .setFinishListener(new DownloadCallback() {

                        @Override
                        public void downloadFinish(FileItem fileItem) {
                            // Success is judged by downloadFile existing on disk, not by the
                            // callback's item. If it is missing the screen closes and read error
                            // 12 is logged.
                            if (downloadFile != null && downloadFile.exists()) {
                                fileObj.setTempFile(downloadFile.getAbsolutePath());
                                initPdf();
                            } else {
                                finish();
                                readError(12, "downloadFile为空或不存在");
                            }
                        }

                        @Override
                        public void downloadFail(FileItem fileItem) {
                            finish();
                        }

                        @Override
                        public void cancelDownload() {
                            finish();
                        }
                    })
                    .setTitle(R.string.oa_downloading)
                    .setData(fileItem).create().show();
        } else {
            fileObj.setTempFile(downloadFile.getAbsolutePath());
            initPdf();
        }
    }

    /**
     * Opens a list of files, each entry holding pdfPath and optionally docGuid and name. Extra
     * files go to a PdfFilePopupWindow that loads them and appends their pages. For a flexible
     * form every entry is extra and the form page comes first; otherwise entry 0 opens as the main
     * document.
     */
    private void downLoad(JSONArray pdfArray) throws JSONException {
        if (pdfArray.length() == 0) {
            readError(13, "多个pdf的情况下pdfArray长度为0");
            return;
        }

        if (Constant.getValue("SOCKET_PK", 0) == 1) {
            setFileName(fileObj.getAllId());
        } else {
            // 这里考虑到所有的banner name 都是根据文件名得到,所以在这里设置
            setFileName(pdfArray.getJSONObject(0).getString("pdfPath"));
        }

        // 文件数
        fileLoadCount = 0;
        // A popup is needed when a flexible form has any file or a plain document has more than
        // one. For example, a plain document with three entries sets fileLoadCount to 3 and shows
        // 2 on the attachment counter; with one entry no popup is built.
        if (trueFormFlag && pdfArray.length() > 0 || !trueFormFlag && pdfArray.length() > 1) {
            fileLoadCount = pdfArray.length();
            pdfFileWindow = new PdfFilePopupWindow(SimplePdfActivity.this, handler,
                    new PdfFilePopupWindow.PdfRefershListener() {

                        // Called as each extra file finishes. It appends addSize pages, refreshes
                        // the reader and updates the counter net of hidden start pages: with
                        // startPage 1, currentPageIndex 2 and 6 pages the counter reads "1/5".
                        // Exceptions here are swallowed.
                        @Override
                        public void refersh(int addSize) {
                            try {
                                // Counts down once per finished file, whether or not an adapter
                                // exists yet.
                                fileLoadCount--;
                                if (adapter != null) {
                                    adapter.appendPage(addSize);
                                    readerView.refersh();
                                    if (currentPageIndex == 0) {
                                        currentPageIndex = 1;
                                    }
                                    pageTextView.setText(currentPageIndex - ToolBox.getInstance().getStartPage() + "/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));

                                    // Jumps past the hidden leading pages when not_showForm has
                                    // set a start page.
                                    if (ToolBox.getInstance().getStartPage() != 0) {
                                        readerView.setDisplayedViewIndex(ToolBox.getInstance().getStartPage());
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void jumpPage(int index) {
                            readerView.setDisplayedViewIndex(index);
                        }
                    });

            // 绑定数据
            pdfFileWindow.bindData(trueFormFlag ? 0 : 1, pdfArray);

            TextView tv = (TextView) findViewById(R.id.attach_file_num);
            // For a plain document the counter leaves out entry 0, because that entry is the main
            // file.
            tv.setText(String.valueOf(trueFormFlag ? pdfArray.length() : pdfArray.length() - 1));
            tv.setVisibility(View.VISIBLE);
        }

        // Plain document: entry 0's docGuid suffix picks the section label, so a guid ending in
        // "attzw" gives "正文". Entry 0 then downloads through the single-file path.
        if (!trueFormFlag) {
            JSONObject json = pdfArray.getJSONObject(0);
            if (json.has("docGuid")) {
                String docGuid = json.getString("docGuid");
                if (docGuid.endsWith("attzw")) {
                    typeName = "正文";
                } else if (docGuid.endsWith("fj")) {
                    typeName = "附件";
                }
            }

            downLoad(json.getString("pdfPath"));

            if (pdfFileWindow != null) {
                // The popup gets the loading view only after the main download has started. The
                // flexible-form branch passes it through initPdfModel instead.
                pdfFileWindow.setLoadView(downLoadingView);
            }
        } else {
            // Flexible form: no main file is downloaded. An empty SplitePdf starting at 1 backs
            // the adapter at once so the form page shows, and the popup fills in the files as they
            // arrive.
            downLoadDialog.dismiss();

            mSplitePdf = new SplitePdf();
            mSplitePdf.setmStart(1);
            adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
            if (trueFormFlag) {
                adapter.setHasForm();
                readerView.setFormFlag(trueFormFlag);
                showFormEditButton();
            }

            pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));
            readerView.setAdapter(adapter);


            if (pdfFileWindow != null) {
                pdfFileWindow.setSplitePdf(mSplitePdf);
                pdfFileWindow.initPdfModel(downLoadingView);
            }
        }
    }

    /**
     * Opens fileObj's temp file off the main thread and installs a new adapter on success. A .true
     * file is first unpacked by WordTool.parseTrueFile into the base path, and the temp file is
     * repointed at the result. A failed open shows a toast and closes the screen.
     */
    private void initPdf() {
        AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                String name;
                name = fileObj.getTempFile();
                // A conversion error reports read error 14, which closes the screen from the UI
                // thread.
                if (name.toLowerCase().endsWith(".true")) {
                    try {
                        name = WordTool.parseTrueFile(new File(name).getName(), name);
                    } catch (Exception e) {
                        readError(14, "pdf下载失败");
                        e.printStackTrace();
                    }
                    fileObj.setTempFile(FileUtil.getBasePath() + "/" + name);
                }

                boolean flag = doOpenPDF();

                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // readerView is null once onDestroy has run, so a late result is dropped here.
                if (readerView == null) {
                    return;
                }
                if (!result) {
                    Toast.makeText(SimplePdfActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    downLoadDialog.dismiss();
                    return;
                }

                // When ToolBox reports no submit right, the screen becomes view only: toolbars,
                // form editing and temp save are hidden.
                if (!ToolBox.getInstance().getSubmitFlag()) {
                    viewFlag = true;

                    hideActionBar();
                    findViewById(R.id.slideBar).setVisibility(View.GONE);

                    findViewById(R.id.form_edit).setVisibility(View.GONE);
                    tempSaveButton.setVisibility(View.GONE);
                }

                // A fresh adapter over the just-built mSplitePdf replaces any adapter set earlier,
                // such as the one from the flexible-form branch of downLoad.
                adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                if (trueFormFlag) {
                    adapter.setHasForm();
                    readerView.setFormFlag(trueFormFlag);
                    showFormEditButton();
                }

                if (currentPageIndex == 0) {
                    currentPageIndex = 1;
                }
                pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));
                readerView.setAdapter(adapter);

                if (pdfFileWindow != null) {
                    pdfFileWindow.setSplitePdf(mSplitePdf);
                    pdfFileWindow.initPdfModel();
                }

                // The loading dialog closes one second after the adapter is set. Any exception
                // from dismiss is ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downLoadDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            }
        };

        // Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
        // queue behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the forward button when HANDLE_FORWARD is 1 and the handler map's isProcess is not
     * "true". For app names containing a certain value, a task with an entrusted user gets no
     * forward button. A non-empty FORWARD_NAME relabels it.
     */
    private void forward() {
        if (Constant.HANDLE_FORWARD() == 1 && !"true".equals(MyApplication.getCurrentHandler(callHashId).get("isProcess"))) {
            // 有委托人时不显示转发
            if (Constant.APP().contains("市委") &&
                    !TextUtils.isEmpty(MyApplication.getCurrentHandler(callHashId).get("entrustUserName"))) {
                return;
            }

            if (!TextUtils.isEmpty(Constant.getValue("FORWARD_NAME"))) {
                ((TextView) findViewById(R.id.forward)).setText(Constant.getValue("FORWARD_NAME"));
            }

            showForward();
        }
    }

    /**
     * Makes the forward button visible and wires it, unless IS_SHOW_SHARE is 1. SHARE_MOD 0 sends
     * the click to one share path picked by app name, taskType and the grouping flags. Any other
     * value shows a two-item chooser: contacts, or sharing a file listed in detailInfoJson's
     * pdfurl.
     */
    public void showForward() {
        if (Constant.getValue("IS_SHOW_SHARE", 0) == 1) {
            return;
        }
        findViewById(R.id.forward).setVisibility(View.VISIBLE);
        if (Constant.getValue("SHARE_MOD", 0) == 0) {
            findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For one app name, taskType 25 and 1 always use the upload-style group
                    // picker, whatever the grouping flags say.
                    if (Constant.APP().contains("市委办") &&
                            ((taskType == 25) || (taskType == 1))) {
                        shareByGroupLikeUpload();
                    } else {
                        if (Constant.getValue("SHARE_BY_GROUPING", 0) == 1) {
                            shareToIM();
                        } else if (Constant.getValue("SHARE_BY_GROUPING_LIKE_UPLOAD", 0) == 1) { //按通讯录分组--类上传格式
                            shareByGroupLikeUpload();
                        } else {
                            // Default path: ForwardActivity in OA mode with nothing preselected.
                            Intent intent = new Intent();
                            intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                            intent.putExtra("model", "forward");
                            intent.putExtra("checked", false);
                            intent.putExtra("sendType", "OA");
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            final String[] items = new String[]{"通讯", "其他"};
            try {
                // The file list is read when the listener is built, so it reflects detailInfoJson
                // at that moment; requestRecvDetail calls showForward again after it stores a
                // newer detail. If pdfurl is not a JSON array the exception is printed and no
                // chooser listener is set.
                JSONObject jsonObject = new JSONObject(detailInfoJson);
                String url = jsonObject.getString("pdfurl");
                final JSONArray fileArray = new JSONArray(url);
                final String[] names = new String[fileArray.length()];
                for (int i = 0; i < fileArray.length(); i++) {
                    names[i] = fileArray.getJSONObject(i).getString("name");
                }

                findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new TwDialogBuilder(getActivity()).setItems(items,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            case 0:
                                                if (Constant.getValue("SHARE_BY_GROUPING", 0) == 1) {
                                                    shareToIM();
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                                                    intent.putExtra("model", "forward");
                                                    intent.putExtra("checked", false);
                                                    intent.putExtra("sendType", "OA");
                                                    startActivity(intent);
                                                }
                                                break;
                                            case 1:
                                                // With several files the user picks one by name; a
                                                // single file is shared directly.
                                                if (names.length > 1) {
                                                    new TwDialogBuilder(getActivity())
                                                            .setItems(
                                                                    names,
                                                                    new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            try {
                                                                                shareFile(names[which], fileArray
                                                                                        .getJSONObject(which).getString(
                                                                                                "pdfPath"));
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }).create().show();
                                                } else {
                                                    try {
                                                        shareFile(names[0], fileArray.getJSONObject(0).getString(
                                                                "pdfPath"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                break;
                                        }
                                    }
                                }).create().show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 按分组转发,按上传样式的分组列表
    private void shareByGroupLikeUpload() {
        // Type 5 sends the picker result to the group-share branch of commonResult, which calls
        // forward(userIds, 0). ISFX_GL adds isfx=1 to the department URL.
        currentCommonType = 5;
        Intent uploadIntent = new Intent(this, CDAActivity.class);
        String baseUrl = String.format(ApiUtil.getInstance().DEPARTMENT_ALL_URL(), MyOAApp.getInstance().getAccount().getUserId())
                + (startCY ? ("&itemId=" + MyApplication.getCurrentHandler(callHashId).get("itemId")) : "");
        if (Constant.getValue("ISFX_GL", 0) == 1) {
            baseUrl += "&isfx=1";
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", baseUrl);
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
        bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));

        uploadIntent.putExtras(bundle);
        startActivityForResult(uploadIntent, 3207);
    }

    /**
     * Downloads one listed file and hands it to the system share flow under its display name. With
     * WATER_PRINT the watermarked variant is fetched, so "/d/doc.pdf" becomes
     * "/d/doc_waterPrint.pdf". The target in the TurePath folder is named by the MD5 of the path
     * plus the lower-cased extension, and an old file there is deleted first.
     */
    public void shareFile(String name, String pdfPath) {
        if (Constant.getValue("WATER_PRINT", 0) == 1) {
            pdfPath = pdfPath.substring(0, pdfPath.lastIndexOf(".")) + "_waterPrint.pdf";
        }

        String ext = pdfPath.substring(pdfPath.lastIndexOf("."), pdfPath.length());
        final File existFile = new File(FileUtil.getTurePath(), Md5.encode(pdfPath)
                + ext.toLowerCase());
        if (existFile.exists()) {
            existFile.delete();
        }

        FileItem fileItem = new FileItem();
        fileItem.setPath(pdfPath);
        fileItem.setName(name);
        fileItem.setFileType(3);

        new TwDownloadDialogBuilder(getActivity())
                .setFinishListener(new DownloadCallback() {
                    @Override
                    public void downloadFinish(
                            FileItem item) {
                        // The finished file is renamed to the item name with its extension
                        // replaced by .pdf, so "report.docx" becomes report.pdf in the file
                        // folder, replacing any older file of that name.
                        File copyFile = new File(cn.com.quarelor.oa.tools.FileUtil.getFileFolder(), item.getName()
                                .substring(0, item.getName().lastIndexOf(".")) + ".pdf");
                        if (copyFile.exists()) {
                            copyFile.delete();
                        }
                        existFile.renameTo(copyFile);
                        cn.com.quarelor.oa.tools.FileUtil.shareFile(getActivity(),
                                item.getName(), copyFile);
                    }
                })
                .setTitle(R.string.oa_downloading).setData(fileItem)
                .create().show();
    }

    /**
     * Builds mSplitePdf from the downloaded file and returns whether that worked. A .trueSeal file
     * is unpacked by WordTool.parseTrueSealFile into <name>.pdf with its markup JSON; a .ofd file
     * opens through OFDCore; anything else, including a .true already converted by initPdf, opens
     * fileObj's temp file with MuPDFCore. Any exception returns false.
     */
    private boolean doOpenPDF() {
        try {
            // A new SplitePdf replaces any earlier one; the adapter that initPdf creates
            // afterwards uses this instance.
            mSplitePdf = new SplitePdf();

            SplitePdf.PdfModel pdfModel = new SplitePdf.PdfModel();
            if (downloadFile.getName().endsWith(".trueSeal")) {
                File output = new File(FileUtil.getBasePath(), downloadFile.getName().replace(".trueSeal", "") + ".pdf");
                JSONObject json = WordTool.parseTrueSealFile(downloadFile, output);
                // A null JSON from the seal parser makes the open fail.
                if (json == null) {
                    return false;
                }

                String path = output.getAbsolutePath();
                MuPDFCore core = new MuPDFCore(SimplePdfActivity.this, path);
                pdfModel.core = core;
                if (trueFormFlag) {
                    pdfModel.startPage = 1;
                } else {
                    pdfModel.startPage = 0;
                }
                mSplitePdf.appendPdf(core, json, typeName, "");
            } else if (downloadFile.getName().toLowerCase().endsWith(".ofd")) {
                OFDCore firstOdfCore = new OFDCore();
                pdfModel.odfCore = firstOdfCore;

                if (trueFormFlag) {
                    pdfModel.startPage = 1;
                } else {
                    pdfModel.startPage = 0;
                }
                mSplitePdf.appendOfd(firstOdfCore, typeName, "");

                try {
                    File fonts = new File(FileUtil.getBasePath(), "fonts");

                    // setPath returns the start index in element 0 and the page count in element
                    // 1. Fonts come from the fonts folder under the base path, plus the app's
                    // assets.
                    int[] result = firstOdfCore.setPath(fileObj.getTempFile(), getAssets(), fonts.getAbsolutePath());
                    int count = result[1];
                    firstOdfCore.setIndex(result[0]);
                    firstOdfCore.setCount(count);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                MuPDFCore core = new MuPDFCore(SimplePdfActivity.this, fileObj.getTempFile());
                pdfModel.core = core;
                if (trueFormFlag) {
                    pdfModel.startPage = 1;
                } else {
                    pdfModel.startPage = 0;
                }
                mSplitePdf.appendPdf(core, typeName, "", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Called from network callbacks and from initPdf's background thread, which is why the work is
     * posted to the UI thread. Each call in this class passes its own code, 1 to 15, so a log line
     * points at a single call site; keep new codes unique.
     */
    private void readError(final int code, final String info) {
        // 在主线程提示、记录日志并关闭页面
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SimplePdfActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT)
                        .show();
                LogsUtil.saveLog(String.format("读取true文件失败-%s\n\n问题原因:%s", code, info));
                finish();
            }
        });
    }

    /**
     * Adds a blank content page after the base class work and shows it. It needs an adapter, so it
     * only works once a document is open.
     */
    @Override
    public void addNewFile() {
        super.addNewFile();

        adapter.addItem(new FileObject.ContentPage());
        int pageCount = adapter.getCount();
        readerView.setDisplayedViewIndex(pageCount - 1);
    }

    /**
     * Nulling readerView is what initPdf and downloadMedia check before touching the view.
     * Requests tagged with this activity are cancelled, and the receiver is unregistered once and
     * then cleared, so it is never unregistered twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        downloadFile = null;
        readerView = null;

        getHttpClient().cancelTag(SimplePdfActivity.this);
        if (logOffReceiver != null) {
            unregisterReceiver(logOffReceiver);
            logOffReceiver = null;
        }

        mSplitePdf = null;
    }

    /**
     * Fills commentsList with preset comments. A non-empty array from the detail gives cmnt_id and
     * value pairs. Otherwise the user's list is fetched from PERSON_COMMENT_DATA_URL, where each
     * element is a plain string kept with an empty id. Failed or empty fetches leave commentsList
     * as it was.
     */
    private void getPersonalComments(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                commentsList = new ArrayList<CommentModel>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    commentsList.add(new CommentModel(jsonArray.getJSONObject(i).optString("cmnt_id"), jsonArray
                            .getJSONObject(i).optString("value")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                // The body uses the handler map's userid, not the account's user id.
                json.put("userId", MyApplication.getCurrentHandler(callHashId).get("userid"));
                getHttpClient();
                OkHttpUtils.postString().content(json.toString())
                        .url(ApiUtil.getInstance().PERSON_COMMENT_DATA_URL()).build()
                        .execute(new MyJsonHttpResponseHandler() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        try {
                                            commentsList = new ArrayList<CommentModel>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                commentsList.add(new CommentModel(
                                                        "", jsonArray.getString(i)));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered by registerScreenOff for ACTION_SCREEN_OFF only, so the screen-off branch is the
     * one that runs. It saves and closes any open text window and magnifier, temp-saves, drops
     * isProcess from the map and leaves through onBack.
     */
    private class LogOffBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                try {
                    // Errors while closing the editors are ignored, so the temp save below still
                    // runs.
                    if (nowEditWindow != null && nowEditWindow.isShow()) {
                        nowEditWindow.tempSave();
                        nowEditWindow.dismiss();
                        nowEditWindow = null;
                    }

                    if (biggerView.getVisibility() == View.VISIBLE) {
                        bigView.findViewById(R.id.finish).performClick();
                    }
                } catch (Exception e) {

                }

                tempSave(false);

                MyApplication.getCurrentHandler(callHashId).remove("isProcess");

                onBack();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
            } else {
                // 其他action
                finish();
            }
        }
    }

    /**
     * Rebuilds the page view after rotation. It recomputes the scale factors, rescales every
     * cached shape history, builds a new adapter, and then restores the magnifier or form-sign
     * editor that was open, using delayed clicks so the new layout exists first. It ends by
     * setting needLoadData to "true".
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDispalyMetrics();

        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            combine();
        }

        // Records whether the magnifier was open; the restore steps at the end depend on it.
        boolean isBigRead = false;
        int top = readerView.getMtop();

        if (biggerView != null && biggerView.getVisibility() == View.VISIBLE) {
            isBigRead = true;

            if (signEdit != null) {
                int left = biggerView.getLeft();
                left = signEdit.getRect().left;
                signEdit.getScale();
            }
        }

        // A form in Big mode is left through the read button, after remembering the sign field's
        // id, or null, so the reader can find that field again.
        if (readerView.isFormFlag() && readerView.getMode() == C.Mode.Big) {
            if (signEdit != null) {
                readerView.setTmpSignId(signEdit.getForm().getId());
            } else {
                readerView.setTmpSignId(null);
            }
            findViewById(R.id.read).performClick();
        }
        readerView.initView();

        float factor, shapeFactor;
        // Both factors scale from a 1024-unit base: factor from the stored point's x and
        // shapeFactor from the current screen width. For example, x 1536 and width 2048 give
        // factor 1.5 and shapeFactor 2.0.
        final PointF p = MyApplication.getPointF();
        factor = p.x / 1024.0F;
        shapeFactor = Utils.getScreenWidth(this)
                / 1024.0F;
        // Portrait uses the defaults: BIG_DEFAULT_HEIGHT and a Shape.FACTOR of 5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            C.BigHeight = C.BIG_DEFAULT_HEIGHT;
            Shape.FACTOR = 5.0F;
        } else {
            // Landscape uses the usable area below the status and title bars. f1 is the width
            // times 1448/1024, and f2 is f1 over the height, inverted when f1 is smaller than the
            // height. For width 2048 and height 1200, f1 is 2896, f2 about 2.41 and Shape.FACTOR
            // about 2.07.
            PointF p2 = new PointF(Utils.getScreenWidth(this),
                    MyApplication.getDispalyMetrics().heightPixels - getStatusBarheight()
                            - DisplayUtil.convertDIP2PX(C.TitleBeight));
            float f1 = p2.x * 1448.0F / 1024.0F;
            float f2 = p2.x * 1448.0F / (1024.0F * p2.y);
            if (f1 < p2.y) {
                f2 = 1 / f2;
            }
            // BigHeight moves from the stored scale to the current one: with factor 1.5 and
            // shapeFactor 2.0 it becomes 4/3 of the default.
            C.BigHeight = (int) (C.BIG_DEFAULT_HEIGHT / factor * shapeFactor);
            Shape.FACTOR = 5.0F / f2;
        }

        // The old adapter is reset before the shapes are rescaled and a new adapter is built over
        // the same mSplitePdf.
        if (adapter != null) {
            adapter.reset();
        }

        // Every cached page history is rescaled with the same pair of factors; a flexible-form
        // shape on a page is also reset.
        if (ToolBox.getInstance().getShapeCache(getHashId()) != null) {
            Collection<ShapesHistory> ss = ToolBox.getInstance().getShapeCache(getHashId()).findAll().values();
            for (ShapesHistory shapes : ss) {
                shapes.resetScale(factor, shapeFactor);
                if (shapes.getTrueFormShape() != null) {
                    shapes.getTrueFormShape().reset();
                }
            }
        }

        adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
        readerView.setAdapter(adapter);
        if (trueFormFlag) {
            adapter.setHasForm();
        }
        adapter.notifyDataSetChanged();

        // Restores the form sign editor in two steps 800 ms apart: first open hand writing, then
        // the sign editor on editRect. The magnifier restore below is skipped.
        if (readerView.isFormFlag() && isBigRead && signEdit != null) {
            editRect = signEdit;

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    findViewById(R.id.edit_hand_write).performClick();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            formSignEdit();
                        }
                    }, 800);
                }
            }, 800);

            return;
        }

        // Restores the magnifier: its layout is hidden, after a second it is rebuilt and the zoom
        // button is clicked with read as the current button, and after another second it is laid
        // out and moved to the reader's top.
        if (isBigRead) {
            float left = biggerView.getX();
            float currentTop = biggerView.getY();
            System.out.println("temp1: " + left + " : " + currentTop + " : " + top);
            System.out.println("temp2: " + (left / factor * shapeFactor) + " : " + (currentTop / factor * shapeFactor) + " : " + (int) (top / factor * shapeFactor));
            findViewById(R.id.bigedit_layout).setVisibility(View.GONE);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    initMagnifiter();

                    currentButton = findViewById(R.id.read);
                    onClick(findViewById(R.id.zoom_edit));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            biggerView.requestLayout();
                            biggerView.endMove(readerView.getMtop(), 0);
                        }
                    }, 1000);
                }
            }, 1000);
        }

        // Marks the detail as needing a load again, so a later postDataJson pass requests it.
        MyApplication.setHandlerPerson(callHashId, "needLoadData", "true");
    }

    /**
     * Reads the attachment list, a JSON array stored as a string under attList inside the given
     * object, into zipModel. The accessory button appears only when that list has files, its raw
     * text contains "zip", and the layout has the button. JSON errors are printed and leave the
     * button as it was.
     */
    private void handleOffice_Tz(JSONObject object) {
        try {
            String attList = object.getString("attList");
            JSONArray jsonArray = new JSONArray(attList);
            zipModel = new ZipModel();
            zipModel.parse(jsonArray, "zip");
            if (!zipModel.getFiles().isEmpty()) {
                if (attList.contains("zip")) {
                    if (findViewById(R.id.accessory) != null) {
                        findViewById(R.id.accessory).setVisibility(View.VISIBLE);
                        findViewById(R.id.accessory).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showOfficeList();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists zipModel's files in a window; tapping a row opens that file through readFile.
     */
    private void showOfficeList() {
        officeListWindow = new OfficeListWindow(this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AttachObject attachObject = (AttachObject) v.getTag();
                    }
                }, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AttachObject attachObject = (AttachObject) parent
                        .getAdapter().getItem(position);
                readFile(attachObject);
            }
        });
        officeListWindow.bindData(zipModel);
        officeListWindow.show();
    }

    /**
     * Opens one attachment from the mail folder, using the URL's last segment as the file name. A
     * .zip, in any letter case, is unpacked; anything else is opened. A missing file is downloaded
     * first and then handled the same way.
     */
    private void readFile(final AttachObject attachObject) {
        FileItem fileItem = new FileItem();
        fileItem.setPath(attachObject.getFilepath());
        fileItem.setName(attachObject.getFilename());
        fileItem.setFileType(1);

        final String name = fileItem.getPath().substring(
                fileItem.getPath().lastIndexOf("/") + 1,
                fileItem.getPath().length());
        final File file = new File(cn.com.quarelor.oa.tools.FileUtil.getMailFolder(), name);
        if (file.exists()) {
            //文件存在时
            if (file.getName().toLowerCase().endsWith(".zip")) {
                // 解压文件
                cn.com.quarelor.oa.tools.FileUtil.unzipFile(this, file);
            } else {
                cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(), fileItem.getName(), file,
                        false, true);
            }
        } else {
            new TwDownloadDialogBuilder(getActivity())
                    .setFinishListener(new DownloadCallback() {

                        @Override
                        public void downloadFinish(
                                FileItem fileItem) {
                            File file = new File(cn.com.quarelor.oa.tools.FileUtil.getMailFolder(), name);

                            if (file.getName().toLowerCase().endsWith(".zip")) {

                                // 解压文件
                                cn.com.quarelor.oa.tools.FileUtil.unzipFile(SimplePdfActivity.this, file);
                            } else {
                                cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(),
                                        fileItem.getName(), file, false, true);
                            }
                        }
                    })
                    .setTitle(R.string.oa_downloading)
                    .setData(fileItem).create().show();
        }
    }

    /**
     * Left empty; this screen builds its buttons in prepare, postDataJson and handleResult.
     */
    @Override
    public void prepareToolBar() {

    }

    /**
     * Sets the common button from commonStatus.cmd: "1" for taskType 0 is follow reminder, "2" for
     * taskType 1 is reissue with the command's data object, "3" for taskType 0 is cancel follow.
     * Any other combination installs a null listener and leaves the button's visibility as it was.
     */
    private void showCommonBtn(final JSONObject json) throws JSONException {
        TextView btn = (TextView) findViewById(R.id.commonBtn);
        final String type = json.getString("cmd");

        View.OnClickListener listener = null;
        if ("1".equals(type) && taskType == 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("关注提醒");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common1(Integer.parseInt(type));
                }
            };
        } else if ("2".equals(type) && taskType == 1) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("补发");
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        common2(json.getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else if ("3".equals(type) && taskType == 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("取消关注");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common1(Integer.parseInt(type));
                }
            };
        }
        btn.setOnClickListener(listener);
    }

    /**
     * Sends a follow (1) or unfollow (3) request for this instance behind a progress dialog the
     * user cannot cancel. A reply containing "success" flips the button: after 1 it offers cancel,
     * calling common1(3); otherwise it offers follow, calling common1(1).
     */
    private void common1(final int type) {
        final Dialog dialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.word_reminder).setMessage("请求服务器中...")
                .setRotate().setCancelable(false).create();

        dialog.show();

        getHttpClient();
        OkHttpUtils
                .get()
                .url(String.format(ApiUtil.getInstance().TASK_FOLLOW_URL(),
                        MyApplication.getCurrentHandler(callHashId).get("instanceId"),
                        MyOAApp.getInstance().getAccount().getUserId(), type)).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        dialog.dismiss();

                        if (response.contains("success")) {
                            TextView btn = (TextView) findViewById(R.id.commonBtn);

                            if (type == 1) {
                                Utils.showToast("已关注", getActivity());
                                btn.setText("取消关注");
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        common1(3);
                                    }
                                });
                            } else {
                                Utils.showToast("已取消关注", getActivity());
                                btn.setText("关注提醒");
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        common1(1);
                                    }
                                });
                            }
                        } else {
                            Utils.showToast("设置失败", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dialog.dismiss();
                        Utils.showToast(getString(R.string.oa_server_err),
                                getActivity());
                    }
                });
    }

    /**
     * Handles the person picker result by currentCommonType: 2 is a reissue to the chosen users, 4
     * a mail forward, 5 a group share, and anything else a follow. common2, common4, shareToIM and
     * shareByGroupLikeUpload set the type before they open the picker.
     */
    @Override
    protected void commonResult(String data) {
        if (currentCommonType == 2) {
            // JJ_BUFA_LOGIC keeps only the ids before the first "|" and adds a trailing comma, so
            // "u1,u2|A,B" becomes "u1,u2,".
            if (Constant.getValue("JJ_BUFA_LOGIC", 0) == 1) {
                data = data.substring(0, data.indexOf("|"));
                data = data + ",";
            }
            final Dialog dialog = new TwDialogBuilder(getActivity())
                    .setTitle(R.string.word_reminder)
                    .setMessage("请求服务器中...").setRotate()
                    .setCancelable(false).create();
            dialog.show();

            getHttpClient();
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().TASK_REISSUE_URL())
                    .addParams("processId",
                            MyApplication.getCurrentHandler(callHashId).get("nowProcessId"))
                    .addParams("userId", data).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            dialog.dismiss();
                            // A reply containing "fail" counts as failure; every other reply, even
                            // an empty one, counts as success.
                            if (response.contains("fail")) {
                                Utils.showToast("补发失败！", getActivity());
                            } else {
                                Utils.showToast("补发成功！", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            dialog.dismiss();
                            Utils.showToast(getString(R.string.oa_server_err),
                                    getActivity());
                        }
                    });
        } else if (currentCommonType == 4) {
            submitOAToForward(data);
        } else if (currentCommonType == 5) {
            // getUserIds runs first, so in the "ids#flag" text format the ids survive even though
            // the array parse below then throws. sms changes only when the data is a JSON array
            // whose first entry has a flag.
            ArrayList<String> userIds = new ArrayList<String>();
            try {
                userIds = getUserIds(data);
                JSONArray userArray = new JSONArray(data);
                if (userArray != null) {
                    JSONObject object = userArray.getJSONObject(0);
                    if (object.has("flag")) {
                        sms = object.getString("flag");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            forward(userIds, 0);
        } else {
            follow(data);
        }
    }

    /**
     * Adds the chosen users as followers of this instance. Reply "1" is success only while isFav
     * is false, and then the lists are refreshed. "0" means already followed. Any other non-empty
     * reply shows the failure toast, and an empty reply shows nothing.
     */
    private void follow(String data) {
        opendDialog.show();

        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_ADDATTENTIONOFMOBILE())
                .content(requestJson(data)).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        opendDialog.dismiss();

                        LogsUtil.saveLog(String.format("跟办回调:%s", response));

                        if (!TextUtils.isEmpty(response)) {
                            if (!isFav && "1".equals(response)) {
                                LogUtil.showToast(getString(R.string.oa_follow_success));
                                Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                sendBroadcast(intent);
                            } else if ("0".equals(response)) {
                                LogUtil.showToast(getString(R.string.oa_following));
                            } else {
                                LogUtil.showToast(getString(R.string.oa_fail_follow));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        opendDialog.dismiss();
                        LogUtil.showToast(getString(R.string.oa_server_err));
                    }
                });
    }

    /**
     * Body for follow: the instance and workflow ids from the handler map, the account's user id,
     * and the picker data as userIds.
     */
    private String requestJson(String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            object.put("userIds", data);
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Uploads the document and markup to forward it to the picked users. Data "[]" means nobody
     * was picked. A "#" splits off the SMS flag, so "[...]#1" sends "1". taskType 1 uses
     * HANDLE_FORWARD_URL_NEW with the names-and-SMS body; other types use the mail forward URL
     * with the id and name lists.
     */
    private void submitOAToForward(String data) {
        try {
            if ("[]".equals(data)) {
                Utils.showToast("请选择人员！", getActivity());
                return;
            }
            String sms = "";
            if (data.contains("#")) {
                sms = data.substring(data.indexOf("#") + 1);
                data = data.substring(0, data.indexOf("#"));
            }
            Dialog opendDialog = new TwDialogBuilder(getActivity())
                    .setTitle(R.string.word_reminder)
                    .setMessage(R.string.word_forwarding).setRotate()
                    .setCancelable(false).create();

            String url = ApiUtil.getInstance().HANDLE_MAIL_FORWARD_URL();
            if (taskType == 1) {
                url = ApiUtil.getInstance().HANDLE_FORWARD_URL_NEW();
            }
            final Dialog dialogF = opendDialog;
            UploadDataUtil.uploadData(getActivity(), url, fileObj, false,
                    taskType == 1 ? getRequestUploadJson(data, sms) : getRequestUploadJson(data),
                    new UploadDataUtil.UploadListener() {

                        // Success is any response containing "success". The dialog appears in
                        // uploadBegin and closes here.
                        @Override
                        public void uploadFinish(String response) {
                            dialogF.dismiss();

                            if (response.contains("success")) {
                                Utils.showToast(getString(R.string.word_forward_success),
                                        getActivity());
                            } else {
                                Utils.showToast(getString(R.string.word_forward_fail),
                                        getActivity());
                            }
                        }

                        @Override
                        public void uploadBegin() {
                            dialogF.show();
                        }
                    }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
        } catch (Exception e) {
            // Errors while building the body, such as data that is not a JSON array for the
            // id-list body, show the forward failure toast.
            Utils.showToast("转发失败！", getActivity());
        }
    }

    /**
     * Shares attachments by POSTing form params to TABLE_SHAREATTS: the handler map's uid and
     * title, the target names, and the SMS flag split off after "#". Only the exact reply
     * "success" counts as success.
     */
    private void forwardSw(String userId) {
        String sms = "";
        if (userId.contains("#")) {
            sms = userId.substring(userId.indexOf("#") + 1);
            userId = userId.substring(0, userId.indexOf("#"));
        }

        Map<String, String> signMethod = new HashMap<String, String>();
        signMethod.put("ids", MyApplication.getCurrentHandler(callHashId).get("uid"));
        signMethod.put("xto_names", userId);
        signMethod.put("title", MyApplication.getCurrentHandler(callHashId).get("title"));
        signMethod.put("canSendMsg", sms);
        signMethod.put("userId", MyOAApp.getInstance().getAccount().getUserId());

        String info = !TextUtils.isEmpty(Constant.getValue("FORWARD_NAME")) ? Constant.getValue("FORWARD_NAME") + "中,请稍候" : getString(R.string.word_forwarding);

        final Dialog opendDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.word_reminder)
                .setMessage(info).setRotate()
                .setCancelable(false).create();
        opendDialog.show();

        getHttpClient();
        OkHttpUtils.post()
                .url(ApiUtil.getInstance().TABLE_SHAREATTS()).params(signMethod)
                .build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                opendDialog.dismiss();

                if (!TextUtils.isEmpty(response) && "success".equals(response)) {
                    Utils.showToast("转发成功", SimplePdfActivity.this);
                } else {
                    Utils.showToast("转发失败", SimplePdfActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                opendDialog.dismiss();
                Utils.showToast(getString(R.string.oa_server_err),
                        SimplePdfActivity.this);
            }
        });
    }

    /**
     * Item 0 plays the attachment, preferring the local path over the remote one; type 1 is passed
     * as the video flag. Item 1 removes it from the shape history, the layout and the document's resources.
     */
    @Override
    protected void showAttachDialog(final ShapesHistory shapes, final View view) {
        final MoveAttach attach = (MoveAttach) view.getTag();
        new TwDialogBuilder(getActivity()).setItems(new String[]{getString(R.string.oa_play), getString(R.string.oa_delete), getString(R.string.oa_cancel)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("video", attach.getType() == 1);

                            if (!TextUtils.isEmpty(attach.getLocalPath())) {
                                intent.putExtra("url", attach.getLocalPath());
                            } else {
                                intent.putExtra("url", attach.getPath());
                            }

                            startActivity(intent);
                        } else if (which == 1) {
                            // Removes the shape and its view, then every cached resource whose
                            // file path equals the attachment's local path. The loop walks a copy
                            // of the list, so deleteAttach can change the cache's list while it
                            // runs.
                            shapes.removeAttachShape(attach);
                            recordLayout.removeView(view);
                            // nor is it sent with the document
                            for (AttachObject resource : new ArrayList<AttachObject>(ToolBox.getInstance().getShapeCache(getHashId()).getAttachs())) {
                                if (resource.getFilepath() != null && resource.getFilepath().equals(attach.getLocalPath())) {
                                    deleteAttach(resource);
                                }
                            }
                        }
                    }
                }).create().show();
    }

    /**
     * Turns picker data into user ids. With SHARE_BY_GROUPING_LIKE_UPLOAD the data is text of the
     * form "ids#flag": "u1,u2#1" gives [u1, u2], and text without "#" gives an empty list.
     * Otherwise it must be a JSON array of objects, each with an id.
     */
    private ArrayList<String> getUserIds(String data) throws Exception {
        ArrayList<String> userIds = new ArrayList<String>();

        if (Constant.getValue("SHARE_BY_GROUPING_LIKE_UPLOAD", 0) == 1) {
            String[] split = {};
            if (!TextUtils.isEmpty(data) && data.contains("#")) {
                data = data.substring(0, data.indexOf("#"));
                split = data.split(",");
            }
            for (int index = 0; index < split.length; index++) {
                userIds.add(split[index]);
            }
        } else {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                userIds.add(id);
            }
        }

        return userIds;
    }

    /**
     * Body for the mail-style forward. Ids and names are joined with a trailing ";", so two people
     * a/A and b/B give "a;b;" and "A;B;". userId comes from the handler map's userid, unlike the
     * two-argument version, which uses the account. isSmsRemind defaults to "0".
     */
    private JSONObject getRequestUploadJson(String xtoModels) throws Exception {
        Map<String, String> waitMap = MyApplication.getCurrentHandler(callHashId);

        JSONObject json = new JSONObject();
        JSONArray jsonArray;

        json.put("userId", waitMap.get("userid"));
        jsonArray = new JSONArray(xtoModels);
        String userIds = "";
        String userNames = "";

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject empObject = jsonArray.getJSONObject(i);
            userIds += (empObject.getString("id")) + ";";
            userNames += (empObject.getString("name")) + ";";
        }

        json.put("userIds", userIds);
        json.put("userNames", userNames);
        json.put("processId", waitMap.get("processesid"));
        json.put("instanceId", waitMap.get("instanceId"));
        json.put("oldformId", waitMap.get("formId"));
        json.put("formId", waitMap.get("formId"));
        json.put("workFlowId", waitMap.get("workflowId"));
        json.put("itemId", waitMap.get("itemId"));
        json.put("nodeId", waitMap.get("nodeId"));
        json.put("nextNodeId", "");
        json.put("m_userIds", "");
        json.put("c_userIds", "");
        json.put("operate", "1");
        json.put("isSmsRemind", waitMap.containsKey("isSmsRemind") ? waitMap.get("isSmsRemind") : "0");
        return json;
    }

    /**
     * Body for taskType 1 forwards: the raw picker text goes in as xto_names and sms as
     * canSendMsg. The next-node and user lists stay empty and operate is "1".
     */
    private JSONObject getRequestUploadJson(String xtoNames, String sms)
            throws Exception {
        Map<String, String> signMethod = MyApplication.getCurrentHandler(callHashId);
        JSONObject json = new JSONObject();

        json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        json.put("xto_names", xtoNames);
        json.put("processId", signMethod.get("processesid"));
        json.put("instanceId", signMethod.get("instanceId"));
        json.put("oldformId", signMethod.get("formId"));
        json.put("formId", signMethod.get("formId"));
        json.put("workFlowId", signMethod.get("workflowId"));
        json.put("itemId", signMethod.get("itemId"));
        json.put("nodeId", signMethod.get("nodeId"));
        json.put("nextNodeId", "");
        json.put("m_userIds", "");
        json.put("c_userIds", "");
        json.put("operate", "1");
        json.put("canSendMsg", sms);
        return json;
    }

    /**
     * Opens the picker for a reissue; the department URL is built from the command's nextNodeid
     * and routeType plus the user id. Type 2 sends the result to the reissue branch of
     * commonResult.
     */
    private void common2(JSONObject data) throws JSONException {
        currentCommonType = 2;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_URL(), data.getString("nextNodeid"), data.getString("routeType"), MyOAApp.getInstance().getAccount().getUserId()));
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, 3207);
    }

    /**
     * Opens the mail contact picker with cmd 1; type 4 sends the result to submitOAToForward.
     */
    private void common4() {
        currentCommonType = 4;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", String.format(MailConstants.PERSON_MAIL(), MyOAApp.getInstance().getAccount().getUserId()));
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        bundle.putInt("cmd", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3207);
    }

    /**
     * Opens the contact picker for sharing. One app name lists all departments without the user,
     * the others use the personal contact list. Type 5 sends the result to forward(userIds, 0).
     */
    private void shareToIM() {
        currentCommonType = 5;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        if (Constant.APP().contains("崇川二期")) { // 显示全部部门,不含本人
            bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_ALL_DEPT_URL() + "&noOwner=1", MyOAApp.getInstance().getAccount().getUserId()));
        } else {
            bundle.putString("url", String.format(ApiUtil.PERSON_MAIL(), MyOAApp.getInstance().getAccount().getUserId()));
        }
        bundle.putString("title", "请选择联系人");
        bundle.putString("flag", "1");
        bundle.putBoolean("SCHEDULE", true);
        bundle.putInt("cmd", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3207);
    }

    /**
     * Fetches the instance's media bundle for a flexible form, unpacks it with
     * WordTool.parseTrueMediaFile and switches the reader to viewing mode on the UI thread.
     * Progress and failure are ignored; the reader check covers a screen that was already
     * destroyed.
     */
    private void downloadMedia(String instanceId) {
        FileDownloadTool tool = new FileDownloadTool();
        FileItem fileItem = new FileItem();
        fileItem.setFileType(2);
        fileItem.setPath(String.format(ApiUtil.getInstance().getMediaUrl(), instanceId));
        tool.setDataSource(fileItem);
        tool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {

            @Override
            public void setProgress(FileItem item, long progress) {
            }

            @Override
            public void setFileLength(long length) {

            }

            @Override
            public void downloadSuccess(FileItem item) {
                WordTool.parseTrueMediaFile(new File(item.getFilePath()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readerView != null) {
                            readerView.changeViewModel(C.Mode.Viewing);
                        }
                    }
                });
            }

            @Override
            public void downloadFail(FileItem item) {

            }
        });

        tool.startDownload();
    }

    // 多表单
    private void copyForm() {
        // Downloads copyPdf and adds it as one more form page. The core is appended after
        // formPages pages, handleTrueData shifts the shape histories, and a new adapter is built.
        // alreadyCopy and formPages then grow by one and are mirrored in ToolBox. Nothing changes
        // when mSplitePdf is null.
        FileItem fileItem = new FileItem();
        fileItem.setPath(copyPdf);
        fileItem.setFileType(2);

        new TwDownloadDialogBuilder(getActivity())
                .setFinishListener(new DownloadCallback() {

                    @Override
                    public void downloadFinish(FileItem fileItem) {
                        try {
                            MuPDFCore core = new MuPDFCore(getActivity(), fileItem.getFilePath());

                            if (mSplitePdf != null) {
                                mSplitePdf.appendCopyPdf(core, formPages);

                                // Must run before formPages++ below, because handleTrueData opens
                                // its gap at the current value of formPages.
                                handleTrueData();
                                readerView.initView();
                                adapter.reset();
                                adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                                readerView.setAdapter(adapter);
                                if (trueFormFlag) {
                                    adapter.setHasForm();
                                }
                                adapter.notifyDataSetChanged();

                                if (currentPageIndex == 0) {
                                    currentPageIndex = 1;
                                }
                                pageTextView.setText((currentPageIndex - ToolBox.getInstance().getStartPage()) + "/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));

                                alreadyCopy++;
                                ToolBox.getInstance().setCopyPages(alreadyCopy);
                                formPages++;
                                ToolBox.getInstance().setFormPages(formPages);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setTitle(R.string.oa_downloading).setData(fileItem)
                .create().show();
    }

    /**
     * Shifts cached shape histories to open a gap at index formPages for a copied form page. Pages
     * below formPages stay; page formPages and later move up by one, and the gap gets an empty
     * history. With formPages 1 and pages 0 to 2: page 0 stays, page 1 goes to 2 with a blank 1,
     * page 2 goes to 3. Missing histories are first parsed from the markup.
     */
    private void handleTrueData() {
        ShapeCache cache = new ShapeCache();

        for (int j = 0; j < adapter.getCount(); j++) {
            ShapesHistory h = ToolBox.getInstance().getShapeCache(getHashId()).get(j);
            if (h == null) {
                h = TrueManager.shapeHistoryParser(SimplePdfActivity.this, getTrueString(),
                        getFormString(), j, getHashId(), taskType, readerView.isFormFlag());
                ToolBox.getInstance().getShapeCache(getHashId()).put(j, h);
            }

            if (formPages <= j) {
                ToolBox.getInstance().getShapeCache(getHashId()).remove(j);
                if (j == formPages) {
                    cache.put(j + 1, h);
                    cache.put(j, new ShapesHistory());
                } else {
                    cache.put(j + 1, h);
                }
            } else {
                cache.put(j, h);
            }
        }

        // Writes the rebuilt map back by index, from 0 to its size minus one; its keys run without
        // holes, so this covers every entry.
        if (!cache.findAll().isEmpty()) {
            for (int j = 0; j < cache.findAll().size(); j++) {
                ToolBox.getInstance().getShapeCache(getHashId()).put(j, cache.get(j));
            }
            cache.destory();
        }
    }

    /**
     * Offers copy only for taskType 0 with a copyPdf URL. It takes over the msg_center button,
     * replacing any earlier text and listener set on it in handleResult.
     */
    private void showCopyBtn() {
        if (taskType == 0 && !TextUtils.isEmpty(copyPdf)) {
            TextView btn = (TextView) findViewById(R.id.msg_center);
            btn.setText("复制");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    copyForm();
                }
            });
        }
    }

    /**
     * Applies the detail JSON held in detailInfoJson: markup, text settings in ToolBox, button
     * visibility and actions, flexible-form mode, and then opens pdfurl. Several branches reuse
     * the shape, straight and msg_center buttons, so when more than one applies, the later
     * branch's text and listener win. A missing processUrl or pdfurl throws JSONException to the
     * caller.
     */
    private void handleResult() throws JSONException {

        // Recall button for a type 1 task with status "0" and isBack "3", unless RDZW is set.
        if (taskModel != null && taskModel.getType() == 1 && "0".equals(taskModel.getStatus()) && "3".equals(taskModel.getIsBack()) && Constant.getValue("RDZW", 0) == 0) {
            TextView btnGetBack = (TextView) findViewById(R.id.todo_back);
            btnGetBack.setText("撤回");
            btnGetBack.setVisibility(View.VISIBLE);
            btnGetBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isForceBack "1" makes the recall button do nothing.
                    if (!"1".equals(taskModel.getIsForceBack())) {
                        toGetBack();
                    }
                    return;
                }
            });
        }

        JSONObject json = new JSONObject(detailInfoJson);
        // truepaper may be an object, or an array that is wrapped as {"pages": [...]}. If it is
        // neither, trueJson ends up an empty object.
        try {
            trueJson = json.getJSONObject("truepaper");
        } catch (Exception e) {
            try {
                trueJson = new JSONObject();
                trueJson.put("pages", json.getJSONArray("truepaper"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        // turnNeed shows its button only with UPLOAD_READ. checkNeed "0" gives the not-yet-turned
        // label; any other value gives the already-turned label.
        if (json.has("turnNeed")) {
            JSONObject turnNeedJSON = json.optJSONObject("turnNeed");
            if (turnNeedJSON != null) {
                if (turnNeedJSON.has("isTurnNeed") && turnNeedJSON.getInt("isTurnNeed") == 1) {
                    if (Constant.getValue("UPLOAD_READ", 0) == 1) {
                        turnNeedBtn.setVisibility(View.VISIBLE);
                        if (turnNeedJSON.has("checkNeed") && "0".equals(turnNeedJSON.getString("checkNeed"))) {
                            turnNeedBtn.setText("转要情");
                        } else {
                            turnNeedBtn.setText("已转要情");
                        }
                    }
                }
            }
        }

        // wfn_isremind and wfn_isEnd are copied into the handler map as text, empty when absent.
        if (json.has("nodeInfo_now")) {
            JSONObject nodeInfo = json.getJSONObject("nodeInfo_now");
            //是否可提醒
            MyApplication.getCurrentHandler(callHashId).put("wfn_isremind", nodeInfo.has("wfn_isremind") ? nodeInfo.getString("wfn_isremind") : "");
            //是否末结节点
            MyApplication.getCurrentHandler(callHashId).put("wfn_isEnd", nodeInfo.has("wfn_isEnd") ? nodeInfo.getString("wfn_isEnd") : "");
        }
        if (json.has("empList")) {
            empListString = json.getString("empList");
            ToolBox.getInstance().setEmpList(json.getString("empList"));
        }

        // needFP "1" turns batch mode on; nothing here turns it off, so a value from an earlier
        // load stays.
        if (json.has("needFP") && "1".equals(json.getString("needFP"))) {
            isShowBatch = true;
        }

        if (json.has("curNodeRtTyp")) {
            curNodeRtTyp = json.getString("curNodeRtTyp");
        }

        // Text settings for signing go into ToolBox. Empty values leave the current setting, and
        // non-numeric values throw NumberFormatException.
        if (json.has("verticalSpacing") && !TextUtils.isEmpty(json.getString("verticalSpacing"))) {
            ToolBox.getInstance().setSpacingmult(Float.parseFloat(json.getString("verticalSpacing")));
        }

        if (json.has("fontSize") && !TextUtils.isEmpty(json.getString("fontSize"))) {
            ToolBox.getInstance().setTextSize(Integer.parseInt(json.getString("fontSize")));
        }

        if (json.has("dateFormat") && !TextUtils.isEmpty(json.getString("dateFormat"))) {
            ToolBox.getInstance().setTextDate(Integer.parseInt(json.getString("dateFormat")));
        }

        if (json.has("firstIndent")) {
            firstIndent = json.getString("firstIndent");
        }

        if (json.has("font") && !TextUtils.isEmpty(json.getString("font"))) {
            ToolBox.getInstance().setFont(json.getString("font"));
        }

        if (json.has("ifAutoSign") && !TextUtils.isEmpty(json.getString("ifAutoSign"))) {
            ToolBox.getInstance().setIfAutoSign(json.getString("ifAutoSign"));
        }

        // isSend "1" turns button2 into a send button tagged with 27.
        if (json.has("isSend") && "1".equals(json.getString("isSend"))) {
            isSend = "1";
            button2.setVisibility(View.VISIBLE);
            button2.setText("发送");
            button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.word_btn_submit, 0, 0);
            button2.setTag(Integer.valueOf(27));
        }

        if (json.has("ischildWf")) {
            ischildWf = json.getString("ischildWf");
        }

        if (json.has("canNotSign")) {
            canNotSign = json.getString("canNotSign");
        }
        ToolBox.getInstance().getTextPaint().setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));

        // formPages defaults to 1: an unreadable value or 0 both become 1. The field keeps its old
        // value when the key is missing.
        if (json.has("formPages")) {
            try {
                formPages = json.getInt("formPages");
            } catch (Exception e1) {
                formPages = 1;
            }
            if (formPages == 0) {
                // 如果有多表单,默认0,则改为1
                formPages = 1;
            }
        }

        if (json.has("extension")) {
            extension = json.getString("extension");
        }

        if (json.has("copyPdfPath")) {
            copyPdf = json.getString("copyPdfPath");
        }

        // bljgPDFUrl opens the result PDF in TrueActivity in attachment mode, with a fresh item id
        // made from the MD5 of the current time.
        if (json.has("bljgPDFUrl") && !TextUtils.isEmpty(json.getString("bljgPDFUrl"))) {
            findViewById(R.id.bljg_pdfurl).setVisibility(View.VISIBLE);
            bljgPDFUrl = json.getString("bljgPDFUrl");
            findViewById(R.id.bljg_pdfurl).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ToolBox.getInstance().setAttach(true);
                    Intent intent = new Intent(getActivity(), TrueActivity.class);
                    FileObject fileobj = new FileObject();
                    fileobj.setFileTitle("办理结果");
                    fileobj.setMode(10);
                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                    intent.putExtra("fileobj", fileobj);
                    intent.putExtra("type", 5);
                    intent.putExtra("url", bljgPDFUrl);
                    startActivity(intent);
                }
            });
        }

        // An empty advice_state means 0; a non-number throws NumberFormatException.
        if (json.has("advice_state")) {
            if (TextUtils.isEmpty(json.getString("advice_state"))) {
                advice_state = 0;
            } else {
                advice_state = Integer.parseInt(json.getString("advice_state"));
            }
        }

        // candeal goes into ToolBox; initPdf later reads ToolBox's submit flag to decide whether
        // the screen is view only.
        if (json.has("candeal")) {
            ToolBox.getInstance().setSubmit(json.getString("candeal"));
        }

        if (json.has("isremind")) {
            isremind = json.getString("isremind");
        }

        if (json.has("attList") && Constant.getValue("SHOW_ACCESSORY", 0) == 1) {
            handleOffice_Tz(json.getJSONObject("attList"));
        }

        if ("[null]".equals(trueJson) || "[]".equals(trueJson) || trueJson == null || "null".equals(trueJson)) {
            trueJson = new JSONObject();
        }

        // notShowAttComment "1" empties every page's processes list in trueJson, which by this
        // point holds the parsed truepaper.
        if ("1".equals(json.optString("notShowAttComment"))) {
            hideProcesses();
        }

        // isShowSendBtn "1" shows the exchange send button, which uploads to SEND_URL_GC.
        if ("1".equals(json.optString("isShowSendBtn"))) {
            findViewById(R.id.document_exchange).setVisibility(View.VISIBLE);
            findViewById(R.id.document_exchange).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postUploadInfo(false, ApiUtil.getInstance().SEND_URL_GC());
                }
            });
        }

        if (json.has("isDefSms")) {
            ToolBox.getInstance().setSms(json.getString("isDefSms"));
        }

        if (json.has("isSupervise")) {
            isSupervise = json.getString("isSupervise");
        }

        // A non-empty agentSign goes into taskBundle and, read as a number, into ToolBox;
        // otherwise ToolBox gets 0. A non-numeric value throws.
        if (json.has("agentSign") && !TextUtils.isEmpty(json.getString("agentSign"))) {
            taskBundle.putString("agentSign", json.getString("agentSign"));
            ToolBox.getInstance().setSignProxy(json.getInt("agentSign"));
        } else {
            ToolBox.getInstance().setSignProxy(0);
        }

        // isToUserid is reset to an empty string in ToolBox when absent, so an earlier value does
        // not carry over.
        if (json.has("isToUserid")) {
            isToUserid = json.getString("isToUserid");
            ToolBox.getInstance().setIsToUserid(json.getString("isToUserid"));
        } else {
            ToolBox.getInstance().setIsToUserid("");
        }

        // not_showForm sets how many leading pages the page counters skip; absent or empty means
        // 0.
        if (json.has("not_showForm") && !TextUtils.isEmpty(json.getString("not_showForm"))) {
            ToolBox.getInstance().setStartPage(json.getInt("not_showForm"));
        } else {
            ToolBox.getInstance().setStartPage(0);
        }

        // The comment signature ends in a newline for app names containing a certain value, and in
        // a space otherwise.
        if (Constant.getValue("APP_NAME").contains("市委")) {
            ToolBox.getInstance().setCommentSign(getCommentName() + "\n");
        } else {
            ToolBox.getInstance().setCommentSign(getCommentName() + " ");
        }

        // 灵活表单
        if (json.has("isFlexibleForm") && "1".equals(json.getString("isFlexibleForm"))) {
            // Flexible form: formPage must be non-empty, otherwise read error 15, and trueformdata
            // must be an array. The free-hand tools stay only with ALL_SIGN, whose button label
            // then depends on app name and NORMAL_EDIT. Keyboard, voice and straight-line tools
            // are hidden, and the zoom tool too unless FLEXIBLEFORM_BIG_HAND_WRITE is set.
            trueform = json.getString("formPage");
            if (TextUtils.isEmpty(trueform)) {
                readError(15, "trueform为空");
                return;
            }
            trueFormData = json.getJSONArray("trueformdata").toString();
            trueFormFlag = true;

            if (Constant.getValue("ALL_SIGN", 0) == 0) {
                findViewById(R.id.normal_edit).setVisibility(View.GONE);
                findViewById(R.id.earse).setVisibility(View.GONE);
                findViewById(R.id.undo).setVisibility(View.GONE);
                findViewById(R.id.redo).setVisibility(View.GONE);
                findViewById(R.id.shape).setVisibility(View.GONE);
            } else {
                if (Constant.APP().contains("连云港")) {
                    ((TextView) findViewById(R.id.normal_edit)).setText("手写");
                } else if (Constant.APP().contains("崇川二期")) {
                    ((TextView) findViewById(R.id.normal_edit)).setText("全屏手写");
                } else if (!TextUtils.isEmpty(Constant.getValue("NORMAL_EDIT"))) {
                    ((TextView) findViewById(R.id.normal_edit)).setText(Constant.getValue("NORMAL_EDIT"));
                } else {
                    ((TextView) findViewById(R.id.normal_edit)).setText("手写\n签批");
                }
            }

            findViewById(R.id.input_edit).setVisibility(View.GONE); // 键盘签批

            if (Constant.getValue("FLEXIBLEFORM_BIG_HAND_WRITE", 0) == 0) {
                findViewById(R.id.zoom_edit).setVisibility(View.GONE); // 手写
            }

            findViewById(R.id.input_voice).setVisibility(View.GONE);
            if (findViewById(R.id.straight) != null) {
                findViewById(R.id.straight).setVisibility(View.GONE);
            }
            ToolBox.getInstance().setTrueFormFlag(true);
        } else {
            ToolBox.getInstance().setTrueFormFlag(false);
            // Plain form: trueform must be an array. For a task of type 0, BIGER_MODE shows the
            // magnifier toggle; without it the zoom button shows only when ACTION_MENU is 0.
            trueform = json.getJSONArray("trueform").toString();

            if (taskModel != null && taskModel.getType() == 0) {
                if (Constant.getValue("BIGER_MODE", 0) == 1) { //是否显示放大镜模式
                    findViewById(R.id.zoom_edit_click).setVisibility(View.VISIBLE);
                    findViewById(R.id.zoom_edit).setVisibility(View.GONE);
                } else {  //按钮模式
                    if (Constant.getValue("ACTION_MENU", 0) != 0) {
                        findViewById(R.id.zoom_edit_click).setVisibility(View.GONE);
                        findViewById(R.id.zoom_edit).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.zoom_edit_click).setVisibility(View.GONE);
                        findViewById(R.id.zoom_edit).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // sxlx "0" on a type 0 task turns the shape button into a department picker for sending,
        // prefilled with the reader's zsdw departments; the result uses code 3012.
        if (json.has("sxlx") && !TextUtils.isEmpty(json.getString("sxlx")) && json.getString("sxlx").equals("0")
                && taskModel.getType() == 0) {
            Button btnShape = (Button) findViewById(R.id.shape);
            btnShape.setVisibility(View.VISIBLE);
            btnShape.setText("收文单位");

            btnShape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimplePdfActivity.this, CDAActivity.class);
                    Bundle bundle = new Bundle();
                    String departs = readerView.getDepartsById("zsdw");
                    bundle.putString("url", String.format(ApiUtil.getInstance().NODE_INFO_SUMBIT_URL(), "1", MyOAApp.getInstance().getAccount().getUserId(), "1", departs));
                    bundle.putString("title", "请选择需要发送的部门");
                    bundle.putString("flag", "1");
                    bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                    bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3012);
                }
            });
        }

        if (json.has("isAttCanEdit") && !TextUtils.isEmpty(json.getString("isAttCanEdit"))) {
            isAttCanEdit = json.getString("isAttCanEdit");
        }

        // The handler map's type entry gates the send and complete buttons below: "0" for isFw,
        // "1" for overListLimit.
        String userType = MyApplication.getCurrentHandler(callHashId).get("type");

        // 判断是否是发送模式
        if (json.has("isFw") && !TextUtils.isEmpty(json.getString("isFw")) && "1".equals(json.getString("isFw")) && "0".equals(userType)) {
            // isFw "1" with type "0" makes the shape button a send picker, result code 3011,
            // replacing the previous use of that button.
            Button btnShape = (Button) findViewById(R.id.shape);
            btnShape.setVisibility(View.VISIBLE);
            btnShape.setText("发送");

            btnShape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimplePdfActivity.this, CDAActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("url", String.format(ApiUtil.getInstance().TO_ANDROID_DEPARTMENT_SEND(), MyOAApp.getInstance().getAccount().getUserId()));
                    bundle.putString("title", "请选择需要发送的人");
                    bundle.putString("flag", "1");
                    bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                    bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                    bundle.putBoolean("is_show_dialog", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3011);
                }
            });
        }

        // 判断是否显示文件上传按钮
        if ("true".equals(isFQ)) {
            // isFQ "true" makes the shape button open ChooseFileActivity for an upload, result
            // code 3027.
            Button btnShape = (Button) findViewById(R.id.shape);
            btnShape.setVisibility(View.VISIBLE);
            btnShape.setText("文件上传");

            btnShape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChooseFileActivity.class);
                    startActivityForResult(intent, 3027);
                }
            });
        }

        // 紧急程度，如果首节点可修改
        if (json.has("isFirst") && !TextUtils.isEmpty(json.getString("isFirst")) && "true".equals(json.getString("isFirst"))) {
            // On the first node the priority can be changed. The saved "urgency" preference wins,
            // then the task's urgency, and an empty value falls back to "3", which also sets
            // urgency. Picking item i sets urgency to i+1, so the second item gives "2".
            final Button complete = (Button) findViewById(R.id.msg_center);
            complete.setVisibility(View.VISIBLE);

            String temp_urgency = (String) SPUtils.get(getActivity(), "urgency", "");
            if (TextUtils.isEmpty(temp_urgency)) {
                temp_urgency = taskModel.getUrgency();
                if ("".equals(temp_urgency)) {
                    // 默认值为3
                    temp_urgency = "3";
                    urgency = "3";
                }
            }
            complete.setText(String.format("优先级:%s", Utils.getKey(urgencyCommentMap, temp_urgency)));

            complete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new TwDialogBuilder(getActivity())
                            .setTitle("优先级选择")
                            .setItems(urgencyComments,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            urgency = String.valueOf(which + 1);

                                            complete.setText(String.format("优先级:%s", Utils.getKey(urgencyCommentMap, urgency)));
                                        }
                                    }).create().show();
                }
            });
        }

        // 判断是否显示作废按钮
        if (json.has("invalidLimit") && !TextUtils.isEmpty(json.getString("invalidLimit")) && "1".equals(json.getString("invalidLimit"))) {
            // invalidLimit "1" shows a void button that asks for confirmation and then calls
            // postZwtStraight.
            Button btnStright = (Button) findViewById(R.id.straight);
            btnStright.setVisibility(View.VISIBLE);
            btnStright.setText("作废");

            btnStright.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new TwDialogBuilder(SimplePdfActivity.this)
                            .setTitle(R.string.oa_attention)
                            .setMessage(getString(R.string.oa_straight_title))
                            .setPositiveButton(R.string.oa_yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            postZwtStraight();
                                        }
                                    }).setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();

                }
            });
        }

        // 判断是否显示发送、办结按钮、作废按钮
        if (json.has("overListLimit") && !TextUtils.isEmpty(json.getString("overListLimit")) && "1".equals(json.getString("overListLimit")) && "1".equals(userType)) {
            // overListLimit "1" with type "1" shows send, void and complete together. Void asks
            // for a reason through showStraight, except for one app name, which confirms and voids
            // without one.
            Button shape = (Button) findViewById(R.id.shape);
            shape.setVisibility(View.VISIBLE);
            shape.setText("发送");

            Button stright = (Button) findViewById(R.id.straight);
            stright.setVisibility(View.VISIBLE);
            stright.setText("作废");

            Button complete = (Button) findViewById(R.id.msg_center);
            complete.setVisibility(View.VISIBLE);
            complete.setText("办结");

            shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimplePdfActivity.this, CDAActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("url", String.format(ApiUtil.getInstance().TODO_SEND_URL(), "1", "1", taskModel.getProcessId(), MyOAApp.getInstance().getAccount().getUserId()));
                    bundle.putString("title", "请选择需要发送的人");
                    bundle.putString("flag", "1");
                    bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                    bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3011);
                }
            });

            stright.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Constant.APP().contains("市委办")) {
                        new TwDialogBuilder(SimplePdfActivity.this)
                                .setTitle(R.string.oa_attention)
                                .setMessage(getString(R.string.oa_straight_title))
                                .setPositiveButton(R.string.oa_yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                postStraight("");
                                            }
                                        }).setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                    } else {
                        showStraight();
                    }
                }
            });

            complete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showComplte();
                }
            });
        }

        // lastStep and isHiddenNode default to empty strings when absent.
        String lastStep = json.has("lastStep") ? json.getString("lastStep") : "";
        setLastStep(lastStep);

        String isHiddenNode = json.has("isHiddenNode") ? json.getString("isHiddenNode") : "";
        setHiddenNode(isHiddenNode);
        // Clears any addUserSort left from an earlier load before this detail may set it again.
        ToolBox.getInstance().getShapeCache(getHashId()).getDataMap().remove("addUserSort");

        // A non-empty addUserSort is stored in the cache's data map and, for type 0 tasks, turns
        // msg_center into a sign button, hidden when signButton exists and is not "1". Any error
        // in this block is ignored.
        if (json.has("addUserSort")) {
            try {
                String data = json.getString("addUserSort");
                if (data.length() > 0) {
                    ToolBox.getInstance().getShapeCache(getHashId()).getDataMap().put("addUserSort", data);

                    //显示签名按钮
                    if (taskModel.getType() == 0) {
                        //判断是否显示签名sign_button
                        taskBundle.putBoolean("SIGN_BUTTON", true);
                        final TextView signBtn = (TextView) findViewById(R.id.msg_center);
                        signBtn.setText("签名");
                        if (json.has("signButton") && !json.getString("signButton").equals("1")) {
                            signBtn.setVisibility(View.GONE);
                        } else {
                            signBtn.setVisibility(View.VISIBLE);
                        }
                        signBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.edit_keyboard).performClick(); //点击键盘签批
                                readerView.signTime(Utils.currentTimes()); //写入签名日期
                                findViewById(R.id.read).performClick(); //退出键盘签批
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }

        // isHiddenNode is reset to an empty string in ToolBox when absent or empty.
        if (json.has("isHiddenNode") && !TextUtils.isEmpty(json.getString("isHiddenNode"))) {
            ToolBox.getInstance().setIsHiddenNode(json.getString("isHiddenNode"));
        } else {
            ToolBox.getInstance().setIsHiddenNode("");
        }

        getPersonalComments(json.isNull("personalComment") ? null : json
                .getJSONArray("personalComment"));
        setProcessUrl(json.getString("processUrl"));
        Constant.getValue("ACTION_MENU", 0);
        setRecyleUrl(json.has("recycleUrl") ? json.getString("recycleUrl") : "");

        // commonStatus sets up the common button; malformed data is ignored.
        if (json.has("commonStatus")) {
            try {
                JSONObject commonJson = json.getJSONObject("commonStatus");
                showCommonBtn(commonJson);
            } catch (Exception e) {
            }
        }

        showCopyBtn();

        // Sharing is set up unless isHideShare is "true" or this is an upload view (isFQ "true").
        if (!"true".equals(json.optString("isHideShare")) && !"true".equals(isFQ)) { //在待办中隐藏分享
            forward(); //分享
            forwardOther();
        }

        // ifcy "1" sets startCY, which adds the itemId to the circulation pickers' URLs, and shows
        // the circulation button.
        if (json.has("ifcy") && "1".equals(json.getString("ifcy"))) { // 如果是传阅待阅 可以显示传阅
            startCY = true;
            showUploadRead();
        }

        // isDoInMobile "1" makes the screen view only and tells the user so in a dialog.
        if (json.has("isDoInMobile") && "1".equals(json.getString("isDoInMobile"))) { //该环节只能在电脑端办理
            viewFlag = true;

            hideActionBar();
            findViewById(R.id.slideBar).setVisibility(View.GONE);

            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);

            new TwDialogBuilder(getActivity())
                    .setTitle(R.string.word_reminder).setMessage("该环节只能在电脑端办理")
                    .setPositiveButton(R.string.word_ok, null).create().show();
        }


        // pdfurl is tried as a JSON array first; if that parse or the multi-file load throws, the
        // whole text is used as one URL. An empty value or "[]" opens no file: an empty SplitePdf
        // backs the adapter, so only the form shows.
        String pdfurl = json.getString("pdfurl");
        if (!TextUtils.isEmpty(pdfurl) && !"[]".equals(pdfurl)) {
            // 多pdf，解析
            try {
                JSONArray pdfArray = new JSONArray(pdfurl);
                downLoad(pdfArray);
            } catch (Exception e) {
                downLoad(pdfurl);
            }
        } else {
            // 如果没有正文附件
            downLoadDialog.dismiss();

            SplitePdf splitePdf = new SplitePdf();
            adapter = new MuPDFPageAdapter(SimplePdfActivity.this, splitePdf);
            if (trueFormFlag) {
                adapter.setHasForm();
                readerView.setFormFlag(trueFormFlag);
                showFormEditButton();
            }

            pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));
            readerView.setAdapter(adapter);

            if (Constant.getValue("SOCKET_PK", 0) == 1) {
                setFileName(fileObj.getAllId());
            }
        }

        // 有灵活表单进行多媒体下载的操作
        if (trueFormFlag) {
            downloadMedia(MyApplication.getCurrentHandler(callHashId).get("instanceId"));
        }
    }

    // 分享到其他应用
    private void forwardOther() {
        // Only acts when the layout has forward_other. The view is set GONE and given a click
        // handler that builds a shareable file through forward_Other.
        if (findViewById(R.id.forward_other) != null) {
            findViewById(R.id.forward_other).setVisibility(View.GONE);
            findViewById(R.id.forward_other).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forward_Other();
                }
            });
        }
    }

    /**
     * Asks the server to build a shareable PDF from the current document and markup, then opens it
     * through downLoadSharePDF. A reply whose result is "success" supplies pdf and fileName. Any
     * other result text is shown as a toast, and an unparsable reply shows the build-failure
     * toast.
     */
    private void forward_Other() {
        Dialog opendDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.word_reminder)
                .setMessage("文件生成中,请稍候").setRotate()
                .setCancelable(false).create();
        final Dialog dialogF = opendDialog;
        UploadDataUtil.uploadData(getActivity(), ApiUtil.getInstance().SHARE_TO_OTHER(), fileObj, false,
                getRequestUpload(), new UploadDataUtil.UploadListener() {

                    @Override
                    public void uploadFinish(String response) {
                        dialogF.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (!TextUtils.isEmpty(result)) {
                                    if ("success".equals(result)) {
                                        // 下载并打开生成的pdf文件
                                        String pdfurl = json.optString("pdf");
                                        String filename = json.optString("fileName");
                                        downLoadSharePDF(pdfurl, filename);
                                    } else {
                                        Utils.showToast(result, getActivity());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.showToast("生成失败", getActivity());
                            }
                        }
                    }

                    @Override
                    public void uploadBegin() {
                        dialogF.show();
                    }
                }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    /**
     * Opens the generated PDF under its decoded file name in the base folder. Both arguments must
     * be non-empty. A name that resolves outside that folder ends the call, and a URL not ending
     * in .pdf only shows a toast. An existing file is opened directly; otherwise it is downloaded
     * and renamed from the URL's last segment to the decoded name.
     */
    private void downLoadSharePDF(String attchmentUrl, String filename) {
        LogsUtil.saveLog("Share to qq, WeChat or other application url:" + attchmentUrl);
        if (TextUtils.isEmpty(attchmentUrl) || TextUtils.isEmpty(filename)) {
            return;
        }

        try {
            // URL-decodes the name, so "My%20Doc.pdf" becomes "My Doc.pdf"; the catch keeps the
            // encoded name.
            filename = URLDecoder.decode(filename, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        FileItem fileItem = new FileItem();
        fileItem.setPath(attchmentUrl);
        fileItem.setTitle(filename);
        fileItem.setFileType(2);

        final File file = new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), filename);
        // The decoded name can contain path parts such as "../"; both paths are resolved before
        // anything is created or opened.
        if (!isInsideFolder(new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), "."), file)) {
            return;
        }

        if (!fileItem.getPath().toLowerCase().endsWith(".pdf")) {
            Utils.showToast("该文件不支持在线阅读，请使用电脑端下载查看", getActivity());
        } else {
            if (file.exists()) {
                // 文件存在时
                cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(), filename, file, false, false);
            } else {
                new TwDownloadDialogBuilder(getActivity())
                        .setTitle(R.string.oa_downloading)
                        .setData(fileItem).setFinishListener(new DownloadCallback() {

                    @Override
                    public void downloadFinish(
                            FileItem fileItem) {
                        // 转换附件
                        String pdfpath = fileItem.getPath();
                        String filename = pdfpath.substring(pdfpath.lastIndexOf("/") + 1, pdfpath.length());
                        File oFile = new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), filename);
                        oFile.renameTo(file);
                        cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(), file.getName(), file, false, false);
                    }
                })
                        .create().show();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "." and "..", and requires target to start with the
     * folder plus a separator. For folder /a/b this accepts /a/b/x.pdf but rejects /a/bc/x.pdf,
     * which the separator keeps from matching, and /a/b itself. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Minimal upload body for forward_Other: the account user id, the process id and the workflow
     * id.
     */
    private JSONObject getRequestUpload() {
        Map<String, String> signMethod = MyApplication.getCurrentHandler(callHashId);

        JSONObject json = new JSONObject();
        try {
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            json.put("processId", signMethod.get("processesid"));
            json.put("workFlowId", signMethod.get("workflowId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Asks for a void reason. Utils.StrIsChinese must accept the text; otherwise a prompt appears
     * and nothing is sent. Cancel leaves keyboard signing through the read button.
     */
    private void showStraight() {
        SignEditWindow writeWindow = new SignEditWindow(getActivity(), "", null, false, false, true);
        writeWindow.hideRecordImg();
        writeWindow.hideDragBtn();
        writeWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String content, int length) {
                if (!Utils.StrIsChinese(content)) {
                    LogUtil.showToast("请填写具体内容");
                    return;
                }

                postStraight(content);
            }

            @Override
            public void cancel() {
                //执行退出键盘签批
                findViewById(R.id.read).performClick();
            }
        }).show();
    }

    /**
     * Voids the whole document: sends the instance and workflow ids with the task's all-instance
     * id, and no reason. On result "success" the screen closes through handleFinish, at once or
     * one second after a notice, according to SHOW_TOAST_NONE_DIALOG and SHOW_DIALOG. Other
     * results and parse errors show nothing.
     */
    private void postZwtStraight() {
        // 作废
        JSONObject json = new JSONObject();
        try {
            json.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            json.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            json.put("allInstanceId", taskModel.getAllId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_INVALIDOFMOBLIE()).content(json.toString()).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (!TextUtils.isEmpty(json.getString("result"))) {
                                    if (json.getString("result").equals("success")) {
                                        if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                                            //是否需要显示提示文字并且不显示拦截文字框
                                            LogUtil.showToast("作废成功");
                                            handleFinish();
                                        } else {
                                            if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                                                new TwDialogBuilder(SimplePdfActivity.this)
                                                        .setTitle(R.string.oa_attention)
                                                        .setMessage("已作废，页面将自动关闭")
                                                        .create().show();
                                                handler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        handleFinish();
                                                    }
                                                }, 1000);
                                            } else {
                                                handleFinish();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                        opendDialog.dismiss();
                    }
                });
    }

    /**
     * Voids the current instance with an optional reason; allInstanceId is sent empty and the
     * account user id is added. The reply is handled the same way as in postZwtStraight.
     */
    private void postStraight(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            json.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            json.put("allInstanceId", "");
            if (!TextUtils.isEmpty(content)) {
                json.put("invalidReason", content);
            }
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_INVALIDOFMOBLIE()).content(json.toString()).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (!TextUtils.isEmpty(json.getString("result"))) {
                                    if (json.getString("result").equals("success")) {
                                        if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                                            //是否需要显示提示文字并且不显示拦截文字框
                                            LogUtil.showToast("作废成功");
                                            handleFinish();
                                        } else {
                                            if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                                                new TwDialogBuilder(SimplePdfActivity.this)
                                                        .setTitle(R.string.oa_attention)
                                                        .setMessage("已作废，页面将自动关闭")
                                                        .create().show();
                                                handler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        handleFinish();
                                                    }
                                                }, 1000);
                                            } else {
                                                handleFinish();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                        opendDialog.dismiss();
                    }
                });
    }

    /**
     * Asks for a completion reason; any text, even empty, goes on to requestComplte.
     */
    public void showComplte() {
        SignEditWindow writeWindow = new SignEditWindow(getActivity(), "", null, false, false, true);
        writeWindow.hideRecordImg();
        writeWindow.hideDragBtn();
        writeWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String content, int length) {
                requestComplte(content);
            }

            @Override
            public void cancel() {
                //执行退出键盘签批
                findViewById(R.id.read).performClick();
            }
        }).show();
    }

    /**
     * Records the completion reason. Only a reply whose result is "success" goes on to
     * postUploadInfo, which uploads the document to END_ELEMENT_URL.
     */
    private void requestComplte(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            json.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            json.put("overReason", content);
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_UPDATEOVERENDREASON()).content(json.toString())
                .build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (!TextUtils.isEmpty(json.getString("result"))) {
                            if (json.getString("result").equals("success")) {
                                postUploadInfo();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                opendDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the document, markup and form data to END_ELEMENT_URL. Only the exact reply
     * "success" closes the screen, with the same toast or dialog choice as voiding. With
     * SHOW_DIALOG a new progress dialog replaces opendDialog in uploadBegin; otherwise the
     * existing one is shown.
     */
    private void postUploadInfo() {
        UploadDataUtil.uploadData(this, ApiUtil.getInstance().END_ELEMENT_URL(), fileObj, true, getRequestUploadJson(), new UploadDataUtil.UploadListener() {

            @Override
            public void uploadFinish(String response) {
                opendDialog.dismiss();
                if ("success".equals(response)) {
                    if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                        //是否需要显示提示文字并且不显示拦截文字框
                        LogUtil.showToast("提交成功");
                        handleFinish();
                    } else {
                        if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                            new TwDialogBuilder(SimplePdfActivity.this)
                                    .setTitle(R.string.oa_attention)
                                    .setMessage("提交成功，页面将自动关闭")
                                    .create().show();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    handleFinish();
                                }
                            }, 1000);
                        } else {
                            handleFinish();
                        }
                    }
                } else {
                    LogUtil.showToast(getString(R.string.oa_send_fail));
                }
            }

            @Override
            public void uploadBegin() {
                if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                    opendDialog = new TwDialogBuilder(SimplePdfActivity.this)
                            .setTitle(R.string.word_reminder)
                            .setMessage("正在提交中，请稍等...")
                            .setRotate().setCancelable(false).create();
                }
                opendDialog.show();
            }
        }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    /**
     * Base body for the end-of-step upload, with every id taken from the handler map, including
     * its userid.
     */
    private JSONObject getRequestUploadJson() {
        Map<String, String> signMethod = MyApplication.getCurrentHandler(callHashId);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", signMethod.get("userid"));
            json.put("processId", signMethod.get("processesid"));
            json.put("instanceId", signMethod.get("instanceId"));
            json.put("oldformId", signMethod.get("formId"));
            json.put("formId", signMethod.get("formId"));
            json.put("workFlowId", signMethod.get("workflowId"));
            json.put("itemId", signMethod.get("itemId"));
            json.put("nodeId", signMethod.get("nodeId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Replaces each page's processes list in trueJson with an empty array. It returns without
     * changes when trueJson has no pages array.
     */
    private void hideProcesses() {
        JSONArray array = trueJson.optJSONArray("pages");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            try {
                json.put("processes", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Recalls a sent task. A task without a step index shows a toast and sends nothing. A reply
     * containing "yes" refreshes the lists and closes the screen; "no" says recall is not
     * possible; any other reply only closes the dialog.
     */
    private void toGetBack() {
        if (TextUtils.isEmpty(taskModel.getStepIndex())) {
            Utils.showToast("暂且无法撤回", getActivity());
            return;
        }
        final Dialog opendDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate()
                .setCancelable(false).create();
        opendDialog.show();

        String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), taskModel.getInstanceId(), taskModel.getStepIndex(), MyOAApp
                .getInstance().getAccount().getUserId(), taskModel.getStatus());

        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    opendDialog.dismiss();
                    if (response.contains("yes")) {
                        Utils.showToast("撤回成功", getActivity());
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                        sendBroadcast(intent);
                        finish();
                    } else if (response.contains("no")) {
                        Utils.showToast("无法撤回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                try {
                    Utils.showToast("请求服务器失败", getActivity());
                    opendDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * taskType 2 receives the document by posting a one-element array with id, processId, itemId
     * and the user id. taskType 10 lists the model's items by vc_sxmc and sends the chosen item's
     * id to recvToDo. An empty or missing item list does nothing, and a malformed entry silently
     * drops the chooser.
     */
    private void handleSubmit() {
        if (taskType == 2) {
            final Dialog opendDialog = new TwDialogBuilder(getActivity())
                    .setTitle(R.string.word_reminder)
                    .setMessage(R.string.oa_sending).setRotate()
                    .setCancelable(false).create();
            opendDialog.show();

            try {
                JSONObject json = new JSONObject();
                json.put("id", taskModel.getId());
                json.put("processId", taskModel.getProcessId());
                json.put("itemId", taskModel.getItemId());
                json.put("userId", MyOAApp.getInstance().getAccount().getUserId());

                JSONArray array = new JSONArray();
                array.put(json);

                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                opendDialog.dismiss();
                                if (response.contains("success")) {
                                    Utils.showToast("收取成功!", getActivity());
                                    Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                    sendBroadcast(intent);

                                    finish();
                                } else {
                                    Utils.showToast("收取失败!", getActivity());
                                }
                            }

                            @Override
                            public void onFailure(Throwable e1) {
                                opendDialog.dismiss();
                                Utils.showToast("收取失败，请重试!", getActivity());
                            }
                        });
            } catch (Exception e) {
                opendDialog.dismiss();
            }
        } else if (taskType == 10) {
            if (taskModel.getItemList() == null || taskModel.getItemList().length() == 0) {
                return;
            }

            try {
                String[] titles = new String[taskModel.getItemList().length()];
                int[] vcTypes = new int[taskModel.getItemList().length()];

                for (int i = 0; i < titles.length; i++) {
                    JSONObject json = taskModel.getItemList().getJSONObject(i);
                    titles[i] = json.getString("vc_sxmc");
                    vcTypes[i] = json.getInt("vc_xxlx");
                }

                new TwDialogBuilder(getActivity()).setItems(titles, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject json = taskModel.getItemList().getJSONObject(which);
                            recvToDo(json.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Turns the received document into a to-do for the chosen item. Reply "inner" means it was
     * already handled. That reply and any reply containing "success" both refresh the lists and
     * close the screen.
     */
    private void recvToDo(String itemId) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate()
                .setCancelable(false).create();
        opendDialog.show();

        try {
            JSONObject object = new JSONObject();
            object.put("id", taskModel.getId());
            object.put("itemId", itemId);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC())
                    .content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    try {
                        opendDialog.dismiss();
                        if ("inner".equals(response)) {
                            Utils.showToast("请勿重复办理!", getActivity());
                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                            sendBroadcast(intent);
                            finish();
                        } else if (response.contains("success")) {
                            Utils.showToast("转待办成功!", getActivity());
                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Utils.showToast("转待办失败!", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(Throwable e1) {
                    opendDialog.dismiss();
                    Utils.showToast("转待办失败，请重试!", getActivity());
                }
            });
        } catch (JSONException e) {
            opendDialog.dismiss();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    private void forwardYBSw(String userId) {

    }

    /**
     * Copies path to <title>.pdf in the temp folder and opens ForwardActivity with it as a
     * file-manager file. When a file of that name already exists it is used as it is and nothing
     * is copied.
     */
    private void forwardPdf(String path) throws Exception {
        File file = new File(FileUtil.getTempDir(), taskModel.getTitle() + ".pdf");
        if (!file.exists()) {
            file.createNewFile();
            FileUtil.copyFile(new File(path), file);
        }

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
        intent.putExtra("model", "forward");
        intent.putExtra("checked", false);
        intent.putExtra("pdfurl", file.getAbsolutePath());
        intent.putExtra("filetype", "filemanager");
        startActivity(intent);
    }

    /**
     * Downloads the formPage PDF and forwards it through forwardPdf. A failed or cancelled
     * download closes the whole screen.
     */
    private void downLoadOne() {
        FileItem fileItem = new FileItem();
        fileItem.setPath(onePdf);
        fileItem.setFileType(2);

        new TwDownloadDialogBuilder(this).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem fileItem) {
                try {
                    forwardPdf(fileItem.getFilePath());
                } catch (Exception e) {
                    Utils.showToast("转发失败", getActivity());
                }
            }

            @Override
            public void downloadFail(FileItem fileItem) {
                finish();
            }

            @Override
            public void cancelDownload() {
                finish();
            }
        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
    }

}
