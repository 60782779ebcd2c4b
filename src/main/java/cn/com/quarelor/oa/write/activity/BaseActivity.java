package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.AttachDowner;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.MuPDFView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.core.VideoRecordActivity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the document screens (process a document, view a PDF, handwritten notes): the reader
 * with its magnifier, the text editor laid over a page, the document's workflow data read from
 * the detail reply, and the send step to the next node.
 */
public abstract class BaseActivity extends Activity implements
        CombineListener, NativeComponentAddInterf, AttachListener, AttachDataListener, View.OnClickListener {

    /** Tag of the toolbar button that sends the document on. */
    private static final int SEND_TAG = 27;

    protected Handler handler = new Handler();
    protected FileObject fileObj;
    /** Key of the handler entries CallActivity stored for this document. */
    protected String callHashId;
    protected int taskType;
    protected MuPDFReaderView readerView;
    protected MagnifiterViewGroup magnifiterViewGroup;
    protected BigerView biggerView;
    protected View bigView;
    protected EditWidget editText;
    protected TrueFormShape.EditRect signEdit;
    protected TrueFormShape.EditRect editRect;
    protected SignEditWindow nowEditWindow;
    protected PdfFilePopupWindow pdfFileWindow;
    protected Dialog downLoadDialog;
    protected Dialog opendDialog;
    protected View mTopEditBar;
    protected View tempSaveButton;
    protected View isFavBtn;
    protected View isFollowBtn;
    protected View btnSlideMenu;
    protected LinearLayout slideBar;
    protected TextView button2;
    protected TextView button3;
    protected TextView turnNeedBtn;
    protected TextView pageTextView;
    protected Bundle taskBundle = new Bundle();
    protected List<CommentModel> commentsList = new ArrayList<CommentModel>();
    protected FrameLayout recordLayout;
    /** The tab of the edit bar that is on (read, pen, magnifier, text, eraser). */
    protected View currentButton;
    protected int currentPageIndex;
    /** Form pages copied into the document so far. */
    protected int alreadyCopy;
    protected boolean isFav;

    /** The document's "truepaper" JSON and form data, as the detail reply gave them. */
    protected JSONObject trueJson = new JSONObject();
    protected String trueform = "[]";
    protected String trueFormData = "[]";
    protected boolean trueFormFlag;
    protected String detailInfoJson;
    protected String empListString = "";
    protected int formPages;
    protected int fileLoadCount;
    protected int currentCommonType;
    protected int advice_state;

    protected boolean viewFlag;
    protected boolean exitFlag;
    protected boolean isEdited;
    protected boolean startCY;
    protected boolean isShowBatch;

    protected String isFQ;
    protected String isSy;
    protected String curNodeRtTyp;
    protected String firstIndent;
    protected String isSend;
    protected String ischildWf;
    protected String canNotSign;
    protected String extension;
    protected String bljgPDFUrl;
    protected String isremind;
    protected String isSupervise;
    protected String isToUserid;
    protected String isAttCanEdit;
    protected String urgency;
    protected String sms;

    private String processUrl;
    private String recyleUrl;
    private String lastStep;
    private String hiddenNode;
    private String fileName;
    private String uploadFJ;
    /** The voice recorder laid over the page while a voice note is taken. */
    private RecordView recordView;
    /** Where the camera writes the photo being taken. */
    private String photoPath;
    /** The watermark over the pages, once 水印 was tapped. */
    private WaterMarkWidget waterMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Constant.PAD_FLAG()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.word_activity_main_draw);
        setDispalyMetrics();

        fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
        callHashId = getIntent().getStringExtra("hashId");
        if (callHashId == null) {
            callHashId = getHashId();
        }
        taskType = parseInt(MyApplication.getCurrentHandler(callHashId).get("type"));
        ToolBox.getInstance().setShapeCache(getHashId(), new ShapeCache());
        // Form words signed at this step carry this process id and the handler's user id; they stay editable here.
        ToolBox.getInstance().setProcessId(nullToEmpty(MyApplication.getCurrentHandler(callHashId).get("processesid")));
        ToolBox.getInstance().setUserId(nullToEmpty(MyApplication.getCurrentHandler(callHashId).get("userid")));
        ToolBox.getInstance().setAppName(Constant.APP());
        ToolBox.getInstance().setFileObject(fileObj);

        editText = (EditWidget) findViewById(R.id.moveEdit);
        slideBar = (LinearLayout) findViewById(R.id.slideBar);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        tempSaveButton = findViewById(R.id.btn_temp_save);
        mTopEditBar = findViewById(R.id.ll_top_bar);
        isFavBtn = findViewById(R.id.fav);
        btnSlideMenu = slideBar;
        turnNeedBtn = new TextView(this);
        turnNeedBtn.setVisibility(View.GONE);
        pageTextView = new TextView(this);
        bigView = findViewById(R.id.bigedit_layout);
        if (findViewById(R.id.file_name) != null && fileObj.getFileTitle() != null) {
            ((TextView) findViewById(R.id.file_name)).setText(fileObj.getFileTitle());
        }
        if (button2 != null) {
            button2.setOnClickListener(toolBarListener);
        }
        recordLayout = new FrameLayout(this);
        isFav = "1".equals(MyApplication.getCurrentHandler(callHashId).get("isfavourite"));
        if (isFavBtn != null && isFav) {
            ((TextView) isFavBtn).setText(R.string.word_unfav);
        }
        int[] tabs = {R.id.read, R.id.normal_edit, R.id.zoom_edit, R.id.input_edit, R.id.earse, R.id.input_voice,
                R.id.edit_hand_write, R.id.edit_keyboard, R.id.form_edit};
        for (int id : tabs) {
            View tab = findViewById(id);
            if (tab != null) {
                tab.setOnClickListener(this);
            }
        }
        int[] actions = {R.id.back, R.id.btn_temp_save, R.id.undo, R.id.redo, R.id.fav, R.id.view_process,
                R.id.slide_view_process, R.id.showSign, R.id.water, R.id.attach_file_num, R.id.save};
        for (int id : actions) {
            View action = findViewById(id);
            if (action != null) {
                action.setOnClickListener(barActionListener);
            }
        }

        downLoadDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
                .setMessage(R.string.loading_data).setRotate().setCancelable(false).create();
        opendDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
                .setMessage(R.string.loading_data).setRotate().setCancelable(false).create();

        readerView = new MuPDFReaderView(this);
        readerView.setHashId(getHashId());
        readerView.setCombineListener(this);
        readerView.setPageChangeListener(new PageChangeListener() {
            @Override
            public void change(int page) {
                // Shown as "page/pages", both counted after the pages the document hides at its start.
                currentPageIndex = page;
                int start = ToolBox.getInstance().getStartPage();
                if (readerView.getAdapter() != null) {
                    pageTextView.setText((page - start) + "/" + (readerView.getAdapter().getCount() - start));
                }
                showPageNotes();
            }
        });
        magnifiterViewGroup = new MagnifiterViewGroup(this, null);
        magnifiterViewGroup.setVisibility(View.GONE);
        magnifiterViewGroup.setReaderView(readerView);

        // the pages fill the canvas; the voice recorder and the voice notes lie over them
        ((LinearLayout) findViewById(R.id.canvas)).addView(readerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        ((FrameLayout) findViewById(R.id.canvas).getParent()).addView(recordLayout);
        registerScreenOff();
        registerReceiver(exitReceiver, new IntentFilter("cn.com.quarelor.word.exit"));
        prepareToolBar();
        prepare();
    }

    /** The module's exit (MyApplication.exit: a document sent on, a file that can't be read) closes the screen. */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Loads the document into the reader. */
    public abstract void prepare();

    /** Sets up the toolbar buttons of this screen. */
    public void prepareToolBar() {
    }

    /** Subscribes to the events that end the screen when the device locks; none by default. */
    public void registerScreenOff() {
    }

    /** The top bar's back, temporary save and save, and the edit bar's undo and redo. */
    private final View.OnClickListener barActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (id == R.id.btn_temp_save) {
                tempSave(true);
            } else if (id == R.id.save) {
                saveTrue();
            } else if (id == R.id.undo) {
                combine();
                readerView.undo();
            } else if (id == R.id.redo) {
                readerView.reDo();
            } else if (id == R.id.fav) {
                fav();
            } else if (id == R.id.view_process || id == R.id.slide_view_process) {
                showProcess();
            } else if (id == R.id.showSign) {
                // Signers' name bars on the signed fields, shown or hidden.
                ToolBox.getInstance().setShowSignFlag(!ToolBox.getInstance().isShowSignFlag());
                v.setSelected(!ToolBox.getInstance().isShowSignFlag());
                readerView.refreshAll();
                // the bars are drawn with the form, in the page's patch: draw it again
                if (readerView.getDisplayedView() != null) {
                    ((MuPDFView) readerView.getDisplayedView()).addHq(false, false);
                }
            } else if (id == R.id.water) {
                toggleWaterMark();
            } else if (id == R.id.attach_file_num) {
                if (pdfFileWindow != null) {
                    pdfFileWindow.show(v);
                }
            }
        }
    };

    /** Adds the document to the user's favourites, or takes it out ("2" added, "1" removed). */
    private void fav() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("instanceId", nullToEmpty(handlerInfo().get("instanceId")));
        params.put("workFlowId", nullToEmpty(handlerInfo().get("workflowId")));
        params.put("userId", nullToEmpty(handlerInfo().get("userid")));
        getHttpClient();
        OkHttpUtils.postString().url(isFav ? ApiUtil.getInstance().TO_UNFAV_URL() : ApiUtil.getInstance().TO_FAV_URL())
                .content(new JSONObject(params).toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if ((isFav ? "1" : "2").equals(response)) {
                    isFav = !isFav;
                    MyApplication.setHandlerPerson(callHashId, "isfavourite", isFav ? "1" : "0");
                    ((TextView) isFavBtn).setText(isFav ? R.string.word_unfav : R.string.word_fav);
                    LogUtil.showToast(getString(isFav ? R.string.oa_faved : R.string.oa_fav_canced));
                    sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                } else {
                    LogUtil.showToast(getString(isFav ? R.string.oa_fail_fav_cancel : R.string.oa_fail_fav));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtil.showToast(getString(R.string.oa_server_err));
            }
        });
    }

    /** The document's process (its steps and handlers), the page processUrl names. */
    private void showProcess() {
        if (TextUtils.isEmpty(processUrl)) {
            LogUtil.showToast(getString(R.string.word_no_process));
            return;
        }
        Intent intent = new Intent(this, cn.com.quarelor.oa.activity.WebActivity.class);
        intent.putExtra("title", getString(R.string.word_process));
        intent.putExtra("urladdress", processUrl);
        startActivity(intent);
    }

    /** The reader's watermark (the user's name and the time), laid over the pages or taken off. */
    private void toggleWaterMark() {
        if (waterMark == null) {
            waterMark = new WaterMarkWidget(this, null);
            waterMark.setMark(getCommentName(), false);
            ((FrameLayout) findViewById(R.id.activity_main_layout)).addView(waterMark, 1,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            waterMark.setVisibility(waterMark.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.water).setSelected(waterMark.getVisibility() == View.VISIBLE);
    }

    private final View.OnClickListener toolBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer && (Integer) v.getTag() == SEND_TAG) {
                send();
            }
        }
    };

    /**
     * Hands the document to the next-node picker: what was written on it goes along as the
     * "truepaper" JSON and the form data.
     */
    protected void send() {
        combine();
        C.trueJson = trueJson;
        C.trueform = trueform;
        Intent intent = new Intent(this, SelectPersonActivity.class);
        intent.putExtra("hashId", callHashId);
        intent.putExtra("hashCode", getHashId());
        intent.putExtra("fileobj", fileObj);
        intent.putExtra("trueFormFlag", trueFormFlag);
        intent.putExtra("urgency", urgency);
        intent.putExtra("isFq", isFQ);
        intent.putExtra("ischildWf", ischildWf);
        intent.putExtra("isShowBatch", isShowBatch);
        intent.putExtra("all_data", detailInfoJson);
        startActivity(intent);
    }

    public Activity getActivity() {
        return this;
    }

    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    /** The reader takes the whole screen: the top bar goes away. */
    protected void hideActionBar() {
        View bar = findViewById(R.id.actionBar);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /** Opens the circulation picker; screens that circulate override it. */
    protected void showUploadRead() {
    }

    /** Makes the attachment list window once the attachments are known. */
    protected void getPopupWindow() {
    }

    /** Offers to open a picked attachment; screens with attachments override it. */
    protected void showAttachDialog(ShapesHistory shapes, View view) {
    }

    /** Result of a person picker, by currentCommonType; screens that pick override it. */
    protected void commonResult(String data) {
    }

    /** Adds a blank page at the end. */
    public void addNewFile() {
        combine();
    }

    /** Shows the save button of a note. */
    public void showSaveBtn() {
        View save = findViewById(R.id.save);
        if (save != null) {
            save.setVisibility(View.VISIBLE);
        }
    }

    /** Saves a handwritten note; notes override it. */
    public void saveTrue() {
    }

    /** Hooks the "more" button; screens with a more menu override it. */
    protected void addMoreListener(View addmore) {
    }

    /** Sends the document to chat targets; screens that share override it. */
    protected void forward(ArrayList<String> targetIds, int type) {
    }

    /** Back pressed inside a pop-up state: true when that state was closed instead. */
    protected boolean filterBack() {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            combine();
            return true;
        }
        return false;
    }

    /**
     * Keeps what was written so far in the document's temporary file ("&lt;folderId&gt;.true" under
     * TrueManager's folder, in the form TrueManager.getTempTrue writes and readTempData reads), so
     * reopening the document shows it.
     */
    protected void tempSave(boolean showTip) {
        combine();
        File base = cn.com.quarelor.word.util.TrueManager.getBasePath();
        if (base == null) {
            return;
        }
        String data = cn.com.quarelor.word.util.TrueManager.getTempTrue(getCommentName(), getHashId(), null,
                new ArrayList<String[]>());
        boolean saved = cn.com.quarelor.word.util.FileUtil.writeStringToFile(data,
                new File(base, fileObj.getFolderId() + ".true").getAbsolutePath(), false);
        if (saved) {
            isEdited = false;
        }
        if (showTip && saved) {
            LogUtil.showToast(getString(R.string.word_temp_saved));
        }
    }

    /** Leaves the screen: commits any open editor and closes windows. */
    protected void onBack() {
        combine();
        if (nowEditWindow != null && nowEditWindow.isShow()) {
            nowEditWindow.dismiss();
            nowEditWindow = null;
        }
    }

    /** Leaves at once, whatever was written. */
    protected void directBack() {
        onBackCleanup();
        finish();
    }

    private void onBackCleanup() {
        combine();
    }

    /** The form data handed on with the document: the form shape's fields for true forms. */
    protected String getFormData() {
        if (trueFormFlag) {
            try {
                ShapesHistory history = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
                if (history != null && history.getTrueFormShape() != null) {
                    StringWriter sw = new StringWriter();
                    JsonGenerator g = new JsonFactory().createJsonGenerator(sw);
                    g.writeStartArray();
                    history.getTrueFormShape().trueFormDataJson(g);
                    g.writeEndArray();
                    g.close();
                    return sw.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "[]";
        }
        return trueform;
    }

    /** The name signed under a comment: the handler, "（代…）" when acting for someone. */
    protected String getCommentName() {
        String name = MyApplication.getCurrentHandler(callHashId).get("username");
        String entrust = MyApplication.getCurrentHandler(callHashId).get("entrustUserName");
        return (name == null ? "" : name) + (TextUtils.isEmpty(entrust) ? "" : "（代" + entrust + "）");
    }

    protected void setProcessUrl(String processUrl) {
        this.processUrl = processUrl;
    }

    protected void setRecyleUrl(String recyleUrl) {
        this.recyleUrl = recyleUrl;
    }

    protected void setLastStep(String lastStep) {
        this.lastStep = lastStep;
    }

    protected void setHiddenNode(String hiddenNode) {
        this.hiddenNode = hiddenNode;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected void setUploadFJ(String uploadFJ) {
        this.uploadFJ = uploadFJ;
    }

    /** Records the screen size the shapes are laid out on. */
    protected void setDispalyMetrics() {
        MyApplication.setScreenPointF(new android.graphics.PointF(
                MyApplication.getDispalyMetrics().widthPixels, MyApplication.getDispalyMetrics().heightPixels));
    }

    protected int getStatusBarheight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A tab of the edit bar: read only, pen, pen with magnifier, text, eraser. Text being typed is
     * put on the page before the tool changes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        combine();
        if (currentButton != null) {
            currentButton.setSelected(false);
        }
        v.setSelected(true);
        currentButton = v;
        int id = v.getId();
        if (biggerView != null && id != R.id.zoom_edit) {
            biggerView.setVisibility(View.GONE);
            bigView.setVisibility(View.GONE);
        }
        if (id == R.id.read) {
            readerView.changeViewModel(C.Mode.Viewing);
        } else if (id == R.id.normal_edit) {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
            readerView.changeViewModel(C.Mode.Drawing);
        } else if (id == R.id.zoom_edit) {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
            initMagnifiter();
            readerView.changeViewModel(C.Mode.Big);
        } else if (id == R.id.input_edit) {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
            readerView.changeViewModel(C.Mode.Drawing);
        } else if (id == R.id.earse) {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
            readerView.changeViewModel(C.Mode.Drawing);
        } else if (id == R.id.input_voice) {
            readerView.changeViewModel(C.Mode.Viewing);
            toRecord();
        } else if (id == R.id.edit_hand_write || id == R.id.edit_keyboard || id == R.id.form_edit) {
            // The form's fields to sign are marked; a tapped one is signed (showEditForm).
            readerView.changeViewModel(C.Mode.FORM_EDIT);
        }
    }

    /**
     * Makes the magnifier the first time writing through it is chosen: the frame over the pages (in
     * the reader's coordinates, a FACTOR-th of its width; it lays itself out where it is moved, so
     * the pages keep their height) and, above 完成, the band the strokes are written on, FACTOR
     * times the frame. The frame stays above the band. The band writes on the shown page.
     */
    protected void initMagnifiter() {
        if (biggerView == null) {
            biggerView = new BigerView(this, 0, readerView.getHeight() - DisplayUtil.convertDIP2PX(C.BigHeight * Shape.FACTOR + 35));
            biggerView.setBackgroundResource(R.drawable.word_zoomsbg);
            biggerView.setManfiterView(magnifiterViewGroup);
            readerView.setBigerRearListener(biggerView);
            ((LinearLayout) findViewById(R.id.canvas)).addView(biggerView, new LinearLayout.LayoutParams(
                    (int) (readerView.getWidth() / Shape.FACTOR), 0));
            biggerView.initLayout(0, 0);
            ((LinearLayout) bigView).addView(magnifiterViewGroup, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(C.BigHeight * Shape.FACTOR)));
        }
        magnifiterViewGroup.setShapesHistory(readerView.getCurrentShapes());
        magnifiterViewGroup.getEditView().setFilterFlag(false);
        magnifiterViewGroup.setVisibility(View.VISIBLE);
        bigView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.read).performClick();
            }
        });
        bigView.setVisibility(View.VISIBLE);
        biggerView.setVisibility(View.VISIBLE);
    }

    /** Opens handwriting into the form field that was being signed. */
    protected void formSignEdit() {
        if (editRect != null) {
            showEditForm(editRect);
        }
    }

    /** Asks the list screens to refresh and closes: the document has left this handler. */
    protected void handleFinish() {
        sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
        MyApplication.setChanged(false);
        directBack();
    }

    private Map<String, String> handlerInfo() {
        return MyApplication.getCurrentHandler(callHashId);
    }

    private void post(String url, Map<String, String> params, final String done) {
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(done(done));
    }

    /** Answers a request that finishes the screen: the tip done on success. */
    private MyAsyncHttpResponseHandler done(final String done) {
        return new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                opendDialog.dismiss();
                if (isSuccess(response)) {
                    LogUtil.showToast(done);
                    handleFinish();
                } else {
                    LogUtil.showToast(getString(R.string.oa_server_err));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                opendDialog.dismiss();
                LogUtil.showToast(getString(R.string.oa_server_err));
            }
        };
    }

    private static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            return "success".equals(json.optString("result")) || json.optBoolean("success");
        } catch (Exception e) {
            return "1".equals(response.trim()) || "success".equals(response.trim());
        }
    }

    /** Saves a comment (opinion) on the document at this handler's step. */
    protected void uploadComment(String comment) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("processId", nullToEmpty(handlerInfo().get("processesid")));
        params.put("instanceId", nullToEmpty(handlerInfo().get("instanceId")));
        params.put("userId", nullToEmpty(handlerInfo().get("userid")));
        params.put("comment", comment);
        post(ApiUtil.getInstance().SAVE_COMMENT_URL(), params, "提交成功");
    }

    /** Circulates (传阅) the document to the people picked: "ids|names", "#1" after it when an SMS goes too. */
    private void handRound(String picked) {
        String ids = picked.contains("#") ? picked.substring(0, picked.indexOf("#")) : picked;
        Map<String, String> params = new HashMap<String, String>();
        params.put("instanceId", nullToEmpty(handlerInfo().get("instanceId")));
        params.put("processId", nullToEmpty(handlerInfo().get("processesid")));
        params.put("userId", nullToEmpty(handlerInfo().get("userid")));
        params.put("userIds", ids.contains("|") ? ids.substring(0, ids.indexOf("|")) : ids);
        params.put("sms", picked.contains("#") ? picked.substring(picked.indexOf("#") + 1) : "");
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().HAND_ROUND_URL()).params(params).tag(this).build()
                .execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                opendDialog.dismiss();
                LogUtil.showToast(getString(isSuccess(response) ? R.string.word_hand_round_done : R.string.word_hand_round_fail));
            }

            @Override
            public void onFailure(Throwable error) {
                opendDialog.dismiss();
                LogUtil.showToast(getString(R.string.oa_server_err));
            }
        });
    }

    /** Returns the document to its sender with the reason given, as the inbox's 退回 does. */
    protected void toGetBackGC(String reason) {
        JSONObject json = new JSONObject();
        try {
            json.put("processId", nullToEmpty(handlerInfo().get("processesid")));
            json.put("sendbackReason", reason.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(json.toString()).tag(this)
                .build().execute(done("退回成功"));
    }

    /** Finishes a supervision step. */
    protected void finishStep(String dpSuperviseId) {
        post(String.format(ApiUtil.getInstance().DO_FINISH_URL(), nullToEmpty(dpSuperviseId)),
                new HashMap<String, String>(), "办理完成");
    }

    /** Uploads what was written on the document to url; needStamp adds the stamps. */
    protected void postUploadInfo(boolean needStamp, String url) {
        UploadDataUtil.uploadData(this, url, fileObj, needStamp, null, new UploadDataUtil.UploadListener() {
            @Override
            public void uploadBegin() {
                opendDialog.show();
            }

            @Override
            public void uploadFinish(String response) {
                opendDialog.dismiss();
                if (isSuccess(response)) {
                    handleFinish();
                } else {
                    LogUtil.showToast(getString(R.string.oa_send_fail));
                }
            }
        }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- voice, video and picture notes ----

    /** Records a voice note; when it is stopped it is put on the page as a sound attachment. */
    protected void toRecord() {
        combine();
        if (recordView != null) {
            recordLayout.removeView(recordView);
        }
        recordView = new RecordView(this);
        recordView.setRecordListener(recordListener);
        recordView.initRecord();
        recordLayout.addView(recordView);
        recordView.setFileName(System.currentTimeMillis() + ".amr");
        recordView.setVisibility(View.VISIBLE);
    }

    /** Records a video; its result (3024) is put on the page as a video attachment. */
    protected void toVideo() {
        combine();
        startActivityForResult(new Intent(this, VideoRecordActivity.class), 3024);
    }

    /** Takes a photo with the camera; its result (3023) is put on the page as a picture. */
    protected void doTakePhoto() {
        photoPath = cn.com.quarelor.word.util.FileUtil.tempPicPath();
        File out = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", out));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        try {
            startActivityForResult(intent, 3023);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.showToast(getString(R.string.oa_add_img_fail));
        }
    }

    /** Picks a picture from the gallery; its result (3021) is put on the page. */
    protected void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 3021);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.showToast(getString(R.string.oa_add_img_fail));
        }
    }

    private final RecordListener recordListener = new RecordListener() {
        @Override
        public void setCurrentRecord(RecordWidget recordWidget) {
        }

        @Override
        public File currentPath() {
            return cn.com.quarelor.word.util.FileUtil.getTempDir();
        }

        @Override
        public void finishRecord(String path, String fileName, String timeLen) {
            recordView.setVisibility(View.GONE);
            addAttach(path, 0, timeLen);
        }

        @Override
        public void startPaly() {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean isPalying() {
            return false;
        }

        @Override
        public void delete() {
            recordView.setVisibility(View.GONE);
        }

        @Override
        public boolean isFinish() {
            return true;
        }

        @Override
        public boolean isPause() {
            return false;
        }

        @Override
        public void pause() {
        }

        @Override
        public void continuePlay() {
        }
    };

    /**
     * Puts a sound (type 0) or video (type 1) file on the shown page as a new attachment; it goes with
     * the document as one of its resources, as those it was opened with (TrueManager).
     */
    protected void addAttach(String path, int type, String time) {
        if (TextUtils.isEmpty(path) || readerView.getCurrentShapes() == null) {
            return;
        }
        AttachObject resource = new AttachObject(path, new File(path).getName(), type == 0 ? "amr" : "mp4", time);
        resource.setFilepage(String.valueOf(readerView.getDisplayedViewIndex()));
        resource.setFiletime("" + DisplayUtil.formatDateString(DisplayUtil.getCurrentDate()));
        ToolBox.getInstance().getShapeCache(getHashId()).addResource(resource);
        putOnPage(path, type, time, true, readerView.getCurrentShapes());
        isEdited = true;
    }

    /** The voice and video notes the document came with (read by TrueManager): fetched, and each on its own page again. */
    @Override
    public void addAttachs() {
        for (final AttachObject resource : ToolBox.getInstance().getShapeCache(getHashId()).getAttachs()) {
            if ("amr".equals(resource.getFiletype()) || "mp4".equals(resource.getFiletype())) {
                AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener() {
                    @Override
                    public void attachDownFinish(final boolean downResult, final String file) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // the page it was recorded on (from 0); a page not laid out yet has no shapes till it is
                                ShapesHistory page = ToolBox.getInstance().getShapeCache(getHashId()).get(parseInt(resource.getFilepage()));
                                if (downResult && page != null) {
                                    resource.setFilepath(file);
                                    putOnPage(file, "amr".equals(resource.getFiletype()) ? 0 : 1, resource.getTime(), false, page);
                                } else if (downResult && !isFinishing()) {
                                    handler.postDelayed(this, 500);
                                }
                            }
                        });
                    }

                    @Override
                    public void attachDownBegin() {
                    }
                }, resource, cn.com.quarelor.word.util.FileUtil.getTempDir().getAbsolutePath());
            }
        }
    }

    /** A voice or video note's button on the page of the given shapes, shown while that page is. */
    private void putOnPage(String path, int type, String time, boolean isNew, final ShapesHistory history) {
        MoveAttach attach = new MoveAttach();
        attach.setData(DisplayUtil.convertDIP2PX(30), DisplayUtil.convertDIP2PX(60), path, type, time);
        attach.setIsNew(isNew);
        history.addShape(attach);
        RecordWidget note = new RecordWidget(getApplicationContext(), attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachDialog(history, v);
            }
        });
        note.setTag(attach);
        recordLayout.addView(note);
        showPageNotes();
    }

    /** Of the notes put on the pages (tagged with their MoveAttach), those of the shown page lie over it. */
    private void showPageNotes() {
        ShapesHistory shown = readerView.getCurrentShapes();
        for (int i = 0; i < recordLayout.getChildCount(); i++) {
            View note = recordLayout.getChildAt(i);
            if (note instanceof RecordWidget && note.getTag() != null) {
                note.setVisibility(shown != null && shown.getAttachShapes().contains(note.getTag()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Puts a picture file on the shown page, scaled to fit a third of the screen. */
    protected void addPicture(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = DisplayUtil.computeSampleSize(opts, -1, DisplayUtil.getMaxNumOfPixels(this));
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || readerView.getCurrentShapes() == null) {
            LogUtil.showToast(getString(R.string.oa_add_img_fail));
            return;
        }
        int max = MyApplication.getDispalyMetrics().widthPixels / 3;
        if (bitmap.getWidth() > max) {
            bitmap = Bitmap.createScaledBitmap(bitmap, max, Math.max(1, bitmap.getHeight() * max / bitmap.getWidth()), true);
        }
        MoveImage image = new MoveImage();
        image.initImage(DisplayUtil.convertDIP2PX(30), DisplayUtil.convertDIP2PX(60), bitmap, path);
        readerView.drawImage(image);
        isEdited = true;
    }

    /**
     * Results of the pickers this screen opens: a person picker (3207) goes to commonResult, the
     * circulation picker (3208) circulates the document, a
     * photo (3021 gallery, 3023 camera) onto the page, a video (3024) as an attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3207:
                if (data != null && data.getStringExtra("data") != null) {
                    commonResult(data.getStringExtra("data"));
                }
                break;
            case 3208:
                if (data != null && data.getStringExtra("data") != null) {
                    handRound(data.getStringExtra("data"));
                }
                break;
            case 3021:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    addPicture("file".equals(uri.getScheme()) ? uri.getPath()
                            : cn.com.quarelor.word.util.FileUtil.getAbsoluteImagePath(this, uri));
                }
                break;
            case 3023:
                if (photoPath != null) {
                    addPicture(photoPath);
                }
                break;
            case 3024:
                if (data != null) {
                    addAttach(data.getStringExtra("filepath"), 1, "");
                }
                break;
            default:
                break;
        }
    }

    // ---- the document's attachment list ----

    /** Takes an attachment out of what is sent with the document. */
    public void deleteAttach(AttachObject attach) {
        ToolBox.getInstance().getShapeCache(getHashId()).delResource(attach);
        isEdited = true;
    }

    /** Keeps the attachments in the order the list now shows. */
    public void updateAttach(List<AttachObject> attachs) {
        ToolBox.getInstance().getShapeCache(getHashId()).updateAttachs(attachs);
        isEdited = true;
    }

    /** Opens a tapped attachment that is on this device. */
    public void attachSetected(AttachObject attach) {
        if (attach == null || TextUtils.isEmpty(attach.getFilepath())) {
            return;
        }
        cn.com.quarelor.oa.tools.FileUtil.openFile(this, attach.getFilename(), new File(attach.getFilepath()), false, false);
    }

    /** A tapped row of the document's picture list: its pictures open in the viewer at that one. */
    public void attachsSetected(List<AttachObject> attachs, int position) {
        ArrayList<String> paths = new ArrayList<String>();
        for (AttachObject attach : attachs) {
            paths.add(attach.getFilepath());
        }
        startActivity(new Intent(this, cn.com.quarelor.oa.activity.PhotoViewActivity.class)
                .putExtra("dataBean", paths).putExtra("currentPosition", position));
    }

    /** The voice attachment being played has ended; screens that show a player override it. */
    public void recordStop() {
    }

    // ---- CombineListener ----

    @Override
    public void refershUndoRedo(boolean canUndo) {
        isEdited = true;
    }

    @Override
    public void showEditWindow(float x, float y, RectF rect) {
    }

    @Override
    public void dismissEditWindow() {
    }

    @Override
    public void showPasteWindow(float left, float top, float right, float bottom) {
    }

    @Override
    public void dismissPasteWindow() {
    }

    @Override
    public void removeCheck(int id) {
    }

    @Override
    public boolean showImage() {
        return false;
    }

    @Override
    public void showMoveView(MoveImage moveImage) {
    }

    @Override
    public boolean isShowing() {
        return editText != null && editText.getVisibility() == View.VISIBLE;
    }

    /** Puts the text being typed onto the page; false when there was none. */
    @Override
    public boolean combine() {
        if (editText == null || editText.getVisibility() != View.VISIBLE) {
            return false;
        }
        editText.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        String text = editText.getEditText().getText().toString();
        if (TextUtils.isEmpty(text.trim().replaceAll("\n", ""))) {
            return false;
        }
        float[] tagFloats = (float[]) editText.getTag();
        boolean isBold = editText.getEditText().getPaint().isFakeBoldText();
        int pad = DisplayUtil.convertDIP2PX(20);
        MoveText mtext = TextTool.setText(text, (int) tagFloats[0], (int) tagFloats[1], isBold,
                (int) ((editText.getEditText().getWidth() - pad) / readerView.getScale()),
                (int) ((editText.getEditText().getHeight() - pad) / readerView.getScale()), "", "", 0, 0);
        if (mtext.getWidth() < 1) {
            mtext.setWidth(DisplayUtil.convertDIP2PX(10));
        }
        mtext.setCurrentRect(new RectF(ToolBox.drawRectf));
        readerView.drawText(mtext);
        isEdited = true;
        return true;
    }

    /** Opens the text editor at the touched place of the page. */
    @Override
    public void showText(int x, int y, int width, int height, float[] tagFloats, String text) {
        if (editText == null || (width == 0 && height == 0)) {
            return;
        }
        String saved = DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width");
        float size = TextUtils.isEmpty(saved) ? 18.0F : Float.parseFloat(saved);
        editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size * readerView.getScale());
        editText.setTag(tagFloats);
        editText.getEditText().setText(text == null ? "" : text);
        int offset = DisplayUtil.convertDIP2PX(15);
        editText.setRect(x - offset, y - offset, width + 2 * offset, height + offset);
        editText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEidtText(MoveText model, int l, int t, boolean canEdit) {
        if (editText == null || !canEdit) {
            return;
        }
        float[] tagFloats = model.getXY();
        tagFloats[0] = tagFloats[0] * readerView.getScale() + l;
        tagFloats[1] = tagFloats[1] * readerView.getScale() + t;
        showText((int) tagFloats[0], (int) tagFloats[1],
                (int) (model.getWidth() * readerView.getScale()), (int) (model.getHeight() * readerView.getScale()), tagFloats, model.getText());
    }

    @Override
    public void editChange(int x, int y, int w, int h) {
    }

    @Override
    public void setTextSize(float size) {
        ToolBox.getInstance().setTextSize((int) size);
    }

    @Override
    public void setTextColor(int color) {
        ToolBox.getInstance().setStrokeColor(color);
    }

    @Override
    public void setTextBold(boolean isBold) {
        DisplayUtil.putPrefs(ToolBox.ToolName.TEXT + "_bold", String.valueOf(isBold));
    }

    /**
     * A form field tapped in form-edit mode: with 手写签批 it is signed by hand through the
     * magnifier (完成 puts the strokes in the field), otherwise its words are typed.
     */
    @Override
    public void showEditForm(final TrueFormShape.EditRect rect) {
        signEdit = rect;
        editRect = rect;
        final String processId = nullToEmpty(handlerInfo().get("processesid"));
        if (currentButton != null && currentButton.getId() == R.id.edit_hand_write) {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
            initMagnifiter();
            readerView.changeViewModel(C.Mode.Big);
            readerView.handleShape(rect, rect.getSubForms(), biggerView, readerView.getMtop(), getCommentName(),
                    nullToEmpty(handlerInfo().get("userid")));
            // strokes begun over the field's earlier entries (its history rect) sign, the others are
            // written below them; 完成 puts both in the field
            RectF field = rect.getHistoryRect();
            magnifiterViewGroup.setRects(new RectF(field.left * rect.getScale(), field.top * rect.getScale(),
                    field.right * rect.getScale(), field.bottom * rect.getScale()));
            magnifiterViewGroup.getEditView().setFilterFlag(true);
            bigView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigView.setVisibility(View.GONE);
                    readerView.handleShape(rect, null, biggerView, readerView.getMtop(), getCommentName(),
                            nullToEmpty(handlerInfo().get("userid")));
                    readerView.changeViewModel(C.Mode.FORM_EDIT);
                    isEdited = true;
                }
            });
            return;
        }
        nowEditWindow = new SignEditWindow(this, nullToEmpty(rect.getText(processId)), commentsList, false, true, true);
        nowEditWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String message, int flag) {
                // flag 1: deleted, the words and the name under them go
                rect.setText(message, flag == 1 ? "" : getCommentName() + " " + DisplayUtil.getCommentCurrentDate(), processId);
                readerView.refershTrueForm();
                isEdited = true;
            }

            @Override
            public void cancel() {
            }
        }).show();
    }

    @Override
    public void showMediaForm(SignDrawShape shape, TrueFormShape.EditRect rect) {
        signEdit = rect;
    }

    @Override
    public void hideEditForm() {
        signEdit = null;
    }

    @Override
    public int currentTabId() {
        return 0;
    }

    @Override
    public void showBar() {
        if (mTopEditBar != null) {
            mTopEditBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isClickInput() {
        return false;
    }

    @Override
    public void viewClick(float x, float y) {
    }

    // ---- NativeComponentAddInterf ----

    @Override
    public void showFormEditButton() {
        View formEdit = findViewById(R.id.form_edit);
        if (formEdit != null && !viewFlag) {
            formEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEditDialog(NativeComponent component) {
    }

    @Override
    public View getParentView() {
        return findViewById(R.id.canvas);
    }

    @Override
    public void valueFormat(NativeComponent component) {
    }

    @Override
    public void formatVerify(NativeComponent component) {
    }

    @Override
    public void formatUrl(NativeComponent component) {
    }

    @Override
    public float getScale() {
        return readerView == null ? 1.0f : readerView.getScale();
    }

    // ---- AttachListener ----

    @Override
    public String getHashId() {
        return String.valueOf(hashCode());
    }

    @Override
    public String getCallHashId() {
        return callHashId;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ReaderViewListener getReadListener() {
        return readerView;
    }

    @Override
    public JSONObject getTrueString() {
        return trueJson;
    }

    @Override
    public String getFormString() {
        return trueform;
    }

    @Override
    public String getFormDataString() {
        return trueFormData;
    }

    @Override
    public String getEmpListString() {
        return empListString;
    }

    @Override
    public int getTaskType() {
        return taskType;
    }

    @Override
    public int currentPage() {
        return readerView == null ? 0 : readerView.getDisplayedViewIndex();
    }

    @Override
    public void addInitMoveImage() {
    }

    @Override
    public void showAttach(int page) {
    }
}
