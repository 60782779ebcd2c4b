/*
 * Lets the user write a new mail, reply, reply to all, forward, or finish a draft, and then send
 * it or save it as a draft. Recipients for To, Cc and Bcc are chosen in a Cordova web page shown
 * over the form. They are kept in three PersonItem lists, and each list is mirrored by one
 * image-span character per person in its EditText. The body is edited in a second WebView and read
 * back through the "AOS" JavaScript bridge. What getContent does with the body depends on hashFlag
 * and sendFlag: it records a baseline hash, sends the mail, or asks whether to discard or save.
 * Attachments from the camera, gallery, audio and video recorders, handwriting and the file
 * chooser go into AttachAdapter, which SendMailService receives together with a JSON description
 * of the mail.
 */
package cn.com.quarelor.oa.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.MailContent.AttachFile;
import cn.com.quarelor.oa.mail.MailContent.Attachment;
import cn.com.quarelor.oa.mail.MailContent.User;
import cn.com.quarelor.oa.mail.PersonItem;
import cn.com.quarelor.oa.mail.SendMailService;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar.Action;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.RecordWidget;

import com.activeandroid.query.Delete;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.core.VideoActivity;
import org.apache.cordova.core.VideoRecordActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the CordovaInterface host for the picker CordovaWebView by supplying the activity and
 * a thread pool. Its plugin-result hooks do nothing. It also listens for layout changes on the
 * root view so the attachment toolbar can be hidden when the soft keyboard opens.
 */
public class MailEditActivity extends BaseActivity implements CordovaInterface, View.OnLayoutChangeListener {

    /**
     * A new RecordView is created for each recording by doTakeRecord. While it is visible, the
     * send action and video capture are refused.
     */
    private RecordView recordView;
    private EditText ccET;
    private EditText mcET;
    private EditText subjectET;
    private EditText receiveET;
    private WebView contentWebView;
    private ImageView loadView;
    private TextPaint mainPaint;
    private Context context;

    private LayoutInflater inflater;
    private List<PersonItem> mcList;
    private List<PersonItem> ccList;
    private List<PersonItem> receiveList;
    /**
     * While true, MyTextWatcher deletes any character the user types into a recipient field.
     * insertTntoEditText sets it to false for the moment it inserts a person chip, so only chips
     * ever reach the field.
     */
    private boolean filter = true;
    /**
     * Holds the field text captured in beforeTextChanged. MyTextWatcher compares its length with
     * the new text to tell an insertion from a deletion.
     */
    private String before;
    private View bottomView;
    private View mainView;
    private CheckBox checkMsg;
    private TextView hideText;
    private View lineView;
    private FrameLayout recordLayout;

    /**
     * Set to a third of the screen height in onCreate. A drop in the root view's bottom edge
     * larger than this is treated as the soft keyboard opening.
     */
    private int keyHeight;
    private View attachView;
    /**
     * Name of the sub-folder under the record base path where audio and video captures are stored.
     */
    private final String currentFolder = "attach";
    private Handler mHandler;

    /**
     * Chooses which recipient group the next person operation targets: 0 for To
     * (receiveList/receiveET), 1 for Cc (ccList/ccET), and anything else for Bcc (mcList/mcET). It
     * must be set before calling handlePerson, parsePerson, parseUser or insertBatch, because all
     * of them read it.
     */
    private int personInputType;

    /**
     * Comma-joined ids and names of the current group, computed when the picker opens. They are
     * passed to the picker page's setValueOfPerson once that page finishes loading.
     */
    private String idS;
    private String nameS;
    private CordovaWebView webView;
    private View webContentView;
    /**
     * Set on every key-down. A back key-up is acted on only when this flag is set, and the flag is
     * then cleared, so each back press is handled once.
     */
    private boolean hideFlag;

    private LinearLayout moreView;
    private String imagePathAdd;

    /**
     * This cached pool is returned to Cordova by getThreadPool and shut down in onDestroy.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Decides what getContent does with the body when hashFlag is false: true means send the mail,
     * false means run the unsaved-changes check on leaving.
     */
    private boolean sendFlag;
    /**
     * One of the MailConstants.TYPE_MAIL_* values read from the "type" extra. The default is
     * TYPE_MAIL_SIMPLE, which means a blank new mail.
     */
    private int mailModel;
    private GridView gridView;
    private AttachAdapter attachAdapter;
    /**
     * Database id of the mail passed in, taken from the model. It identifies the draft row to
     * update in saveDraft, and the row to delete in executeSend once a draft has been sent.
     */
    private long dbId;
    private boolean isDraft = false;
    private String MAIL_SIGN_FOOTER;// 签发文字
    /**
     * Set when the body page finishes loading, so that the first getContent callback records
     * originMd5 instead of sending or prompting. It is cleared right after that.
     */
    private boolean hashFlag;
    /**
     * Hash of the mail JSON plus the attachment-name digest as they stood after loading. checkData
     * compares against it to detect edits.
     */
    private String originMd5 = "";
    private String tempImgPath;
    /**
     * A local file path from the "path" extra. In simple mode handleAttach attaches it under a
     * generated ".true" name.
     */
    private String filePath;
    /**
     * Shared by the three "add person" buttons. Each button's tag (0, 1 or 2) selects the
     * recipient group, whose current ids and names are passed on before the picker page opens in
     * the overlay.
     */
    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideSoft();
            // The tags are set to the Integer values 0, 1 and 2 in initView; converting through
            // toString and back turns them into personInputType.
            personInputType = Integer.valueOf(v.getTag().toString());

            webContentView.setVisibility(View.VISIBLE);
            if (personInputType == 0) {
                idS = getIds(receiveList);
                nameS = getNames(receiveList);
            } else if (personInputType == 1) {
                idS = getIds(ccList);
                nameS = getNames(ccList);
            } else {
                idS = getIds(mcList);
                nameS = getNames(mcList);
            }

            // The spinner stays up until the picker WebViewClient reports onPageFinished or
            // onReceivedError.
            showLoadView();
            // When the TZ_MAIL setting is 1, the picker URL is formatted with both the user id and
            // the selected ids. Otherwise only the user id is used, and the selection arrives
            // later through setValueOfPerson.
            if (Constant.getValue("TZ_MAIL", 0) == 1) {
                String url = MailConstants.TZ_PERSON_MAIL();
                webView.loadUrl(String.format(url, MyOAApp.getInstance().getAccount().getUserId(), idS));
            } else {
                String url = MailConstants.PERSON_MAIL();
                webView.loadUrl(String.format(url, MyOAApp.getInstance().getAccount().getUserId()));
            }

        }
    };

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero so that the first layout pass is ignored. For example, on
        // a 1920-pixel screen keyHeight is 640, and a bottom edge moving from 1800 to 1000 (a drop
        // of 800) hides the toolbar.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            bottomView.setVisibility(View.GONE);
            // Asks the attach bar to lay itself out again now that the toolbar below it is gone.
            attachView.requestLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached in onResume, so it watches the root layout each time the screen
        // returns to the foreground.
        findViewById(R.id.activity_main_layout).addOnLayoutChangeListener(this);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_mail_edit);
    }

    /**
     * Takes over the back key. Back is ignored while the picker overlay is open. If the attachment
     * toolbar is showing, back closes it; otherwise back starts the leave flow through
     * showBackDialog. Every back key-up is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            hideFlag = true;
        }
        // A back key-up with no key-down seen since the last one returns true without doing
        // anything else.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!hideFlag) {
                return true;
            }
            hideFlag = false;

            if (webContentView.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (bottomView.getVisibility() == View.VISIBLE) {
                bottomView.setVisibility(View.GONE);
            } else {
                showBackDialog();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks the body page for its content with sendFlag cleared. getContent then either closes the
     * screen directly or asks the user to discard or save a draft.
     */
    private void showBackDialog() {
        sendFlag = false;
        contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, on a 1920-pixel-high screen keyHeight is 640.
        keyHeight = Utils.getScreenHeight(this) / 3;
        setHomeAction(new Action() {

            @Override
            public void performAction(View view) {
                showBackDialog();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_write_mail);
            }

            @Override
            public String getTitle() {
                return null;
            }

        });

        // The send action does not send directly. It sets sendFlag and asks the body page for its
        // content, and the getContent callback then calls sendMail.
        addRightAction(new Action() {

            @Override
            public void performAction(View view) {
                // Sending is refused while the audio recorder is still visible, so an unfinished
                // recording is not left out.
                if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(MailEditActivity.this, getString(R.string.oa_stop_record), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                sendFlag = true;
                contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");

            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_send);
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

        });

        // When the SETTING_CONFIG setting is 0, the signature is HTML built from the account: real
        // name, department, office phone (only if one is present) and mobile, separated by break
        // tags. Any other value uses a fixed string resource followed by a break.
        if (Constant.getValue("SETTING_CONFIG", 1) == 0) {
            MAIL_SIGN_FOOTER = String.format("%s</br>部门：%s</br>", MyOAApp.getInstance().getAccount().getRealName(), MyOAApp.getInstance().getAccount().getDepartName());
            if (!TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getOffice()))
                MAIL_SIGN_FOOTER += String.format("固定电话：%s</br>", MyOAApp.getInstance().getAccount().getOffice());
            MAIL_SIGN_FOOTER += String.format("手机：%s", MyOAApp.getInstance().getAccount().getPhone());
        } else
            MAIL_SIGN_FOOTER = getString(R.string.oa_send_form_android) + "</br>";

        // The order matters. initView binds the grid to attachAdapter and uses context in
        // addAction. initWebView creates the recipient lists. initData then fills those lists and
        // the attachments, so it must run last.
        attachAdapter = new AttachAdapter(this);
        mHandler = new Handler();
        context = this;
        initView();
        initWebView();
        initData();
    }

    private void initData() {

        // mailModel decides the mode: TYPE_MAIL_SIMPLE gives a blank compose form, and every other
        // value expects a serialized MailContent under the "model" extra.
        mailModel = getIntent().getIntExtra("type", MailConstants.TYPE_MAIL_SIMPLE);
        sendText.setText(getString(R.string.oa_send_mail) + MyOAApp.getInstance().getAccount().getRealName());
        if (mailModel != MailConstants.TYPE_MAIL_SIMPLE) {
            MailContent model = (MailContent) getIntent().getSerializableExtra("model");
            // For reply and reply-all the original attachments are dropped, so handleAttach gets
            // null and only the simple-mode file path, if any, can be added.
            if (MailConstants.TYPE_MAIL_REPLY == mailModel || MailConstants.TYPE_MAIL_REPLY_ALL == mailModel)
                model.setAttachments(null);
            dbId = model.getDbId();
            // The performClick on hideText opens the Cc/Bcc section before it is filled. The
            // current user is removed from To, the original senders are put in front, and the
            // result fills To. Cc is filled the same way, again without the current user.
            if (mailModel == MailConstants.TYPE_MAIL_REPLY_ALL) {// 回复全部
                hideText.performClick();

                List<User> to = model.getTo();
                String id = MyOAApp.getInstance().getAccount().getUserId();
                // The loop runs from the end so that removing index i does not shift entries still
                // to be checked. For example, in [me, a, me] it removes index 2 and then index 0,
                // leaving [a].
                for (int i = to.size() - 1; i >= 0; i--) {
                    if (to.get(i).getId().equals(id))
                        to.remove(i);
                }
                to.addAll(0, model.getFrom());
                if (to != null) {
                    personInputType = 0;
                    handlePerson(to);
                }
                List<User> cc = model.getCc();
                // Starting at -1 when cc is null skips the loop, and the null check below then
                // skips filling Cc.
                for (int i = cc == null ? -1 : cc.size() - 1; i >= 0; i--) {
                    if (cc.get(i).getId().equals(id))
                        cc.remove(i);
                }
                if (cc != null) {
                    personInputType = 1;
                    handlePerson(cc);
                }

            } else if (mailModel == MailConstants.TYPE_MAIL_REPLY) {
                // A plain reply addresses only the original senders.
                hideText.performClick();

                List<User> from = model.getFrom();
                if (from != null) {
                    personInputType = 0;
                    handlePerson(from);
                }
            } else if (mailModel == MailConstants.TYPE_MAIL_DRAFT) {
                // Marking the mail as a draft lets executeSend delete the stored draft once it has
                // been sent.
                isDraft = true;
                hideText.performClick();

                List<User> to = model.getTo();
                if (to != null) {
                    personInputType = 0;
                    handlePerson(to);
                }
                List<User> cc = model.getCc();
                if (cc != null) {
                    personInputType = 1;
                    handlePerson(cc);
                }
                List<User> mcus = model.getBcc();
                if (mcus != null) {
                    personInputType = 2;
                    handlePerson(mcus);
                }
            }

            // Null subject and body become empty strings so the prefixes and HTML templates below
            // always get text.
            String subject = model.getSubject() == null ? "" : model.getSubject();
            String msg = model.getMsgContent() == null ? "" : model.getMsgContent();
            // Forwarding prefixes the subject with the forward string and wraps the old body with
            // the signature. A draft keeps its subject and body. Every other non-simple mode gets
            // the reply prefix and the reply template.
            if (mailModel == MailConstants.TYPE_MAIL_FORWARD) {
                subject = getString(R.string.oa_forward_mail) + subject;
                contentWebView.loadDataWithBaseURL(null, MailConstants.getForwardHtml(getActivity(), msg, MAIL_SIGN_FOOTER), "text/html", "UTF-8", null);
            } else if (mailModel == MailConstants.TYPE_MAIL_DRAFT)
                contentWebView.loadDataWithBaseURL(null, MailConstants.getDraftHtml(getActivity(), msg), "text/html", "UTF-8", null);
            else {
                subject = getString(R.string.oa_reply_mail) + subject;
                contentWebView.loadDataWithBaseURL(null, MailConstants.getMailSendHtml(getActivity(), msg, MAIL_SIGN_FOOTER), "text/html", "UTF-8", null);
            }
            subjectET.setText(subject);
            subjectET.setSelection(subjectET.getText().length());
            // In draft and forward mode this restores the model's attachments. In reply modes the
            // list was cleared above, so only filePath can add one.
            handleAttach(model.getAttachments());
        } else {
            filePath = getIntent().getStringExtra("path");
            // Passing null lets the "path" extra, if it was given, become the only initial
            // attachment.
            handleAttach(null);
            contentWebView.loadData(MailConstants.getMailSendHtml(getActivity(), "", MAIL_SIGN_FOOTER), "text/html;charset=UTF-8", null);
        }

        // This client handles only the body page. Each finished load arms hashFlag and pulls the
        // content, so the first getContent call records the baseline hash instead of acting.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hashFlag = true;
                sendFlag = false;
                contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时取消加载
            }
        });

    }

    /**
     * Fills the adapter either from the mail's attachments or, when there are none, from filePath.
     * Server attachments keep their URL as serverPath and their local copy as path; the grid uses
     * whichever is present to open the file.
     */
    private void handleAttach(List<Attachment> list) {
        if (list == null || list.size() <= 0) {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                AttachFile item = new AttachFile();
                // Attachments from the "path" extra are named with the current time in
                // milliseconds plus ".true", for example 1700000000000.true, instead of the file's
                // own name.
                item.setName(System.currentTimeMillis() + ".true");
                item.setFileSize(file.length());
                item.setPath(filePath);
                attachAdapter.addItem(item);
            }
        } else {
            for (Attachment attachment : list) {
                AttachFile item = new AttachFile();
                item.setName(attachment.getName());
                String size = attachment.getSize();
                // A missing size is treated as zero bytes, which keeps the parse from failing and
                // counts as nothing toward the 10 MiB warning in sendMail.
                if (TextUtils.isEmpty(size))
                    size = "0";
                item.setFileSize(Long.parseLong(size));
                item.setServerPath(attachment.getUrl());
                item.setPath(attachment.getLocalPath());
                attachAdapter.addItem(item);
            }
        }
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up both web views. The overlay (webContentView) holds the Cordova recipient picker.
     * contentWebView holds the editable body. Both expose this activity to JavaScript as "AOS".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Config.init(this);
        contentWebView = (WebView) findViewById(R.id.content);
        // The recipient lists are created here, so initWebView must run before anything calls
        // handlePerson.
        receiveList = new ArrayList<PersonItem>();
        ccList = new ArrayList<PersonItem>();
        mcList = new ArrayList<PersonItem>();

        webContentView = findViewById(R.id.web_browser);
        webContentView.setVisibility(View.GONE);
        // Returning true consumes every touch on the overlay, so taps cannot reach the form
        // underneath while the picker is open.
        webContentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView = (CordovaWebView) findViewById(R.id.webview);

        // The picker page is fitted to the screen width with zoom off and no caching, so each
        // opening loads fresh data. JavaScript stays on for the setValueOfPerson and getValue
        // calls.
        WebSettings contentSetting = webView.getSettings();
        contentSetting.setDefaultZoom(ZoomDensity.FAR);
        contentSetting.setSupportZoom(false);
        contentSetting.setBuiltInZoomControls(false);
        contentSetting.setDisplayZoomControls(false);
        contentSetting.setUseWideViewPort(true);
        contentSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentSetting.setLoadWithOverviewMode(true);
        contentSetting.setJavaScriptEnabled(true);
        contentSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Through this bridge the picker page calls getValue with the chosen people.
        webView.addJavascriptInterface(this, "AOS");

        contentSetting = contentWebView.getSettings();
        contentSetting.setSupportZoom(false);
        contentSetting.setBuiltInZoomControls(false);
        contentSetting.setDisplayZoomControls(false);
        contentSetting.setUseWideViewPort(true);
        contentSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentSetting.setLoadWithOverviewMode(true);
        contentSetting.setJavaScriptEnabled(true);
        contentSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Through this bridge the body page calls getContent with the current body.
        contentWebView.addJavascriptInterface(this, "AOS");

        // A wildcard Cordova whitelist entry, added after Config.init so the picker page's
        // requests are allowed.
        Config.addWhiteListEntry("*", false);

        contentSetting = contentWebView.getSettings();
        contentSetting.setSupportZoom(false);
        contentSetting.setBuiltInZoomControls(false);
        contentSetting.setDisplayZoomControls(false);

        // This client handles only the picker. The spinner is closed whether the load succeeds or
        // fails, and a successful load pushes the current group's selection into the page.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismissLoadView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时取消加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadView();

                // JSONObject.quote turns each value into a quoted, escaped JavaScript string
                // literal. For example, ids u1,u2 become "u1,u2".
                webView.loadUrl(String.format("javascript:setValueOfPerson(%s,%s)", JSONObject.quote(idS), JSONObject.quote(nameS)));
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the overlay at once does not lose the result: the page answers
                // asynchronously through AOS.getValue, which posts handlePerson to the main
                // thread.
                webView.loadUrl("javascript:window.AOS.getValue(getValue())");
                webContentView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webContentView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Joins user ids with commas and removes the trailing comma. For example, ids u1 and u2 give
     * "u1,u2", and an empty or null list gives "".
     */
    private String getIds(List<PersonItem> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        String string = "";

        for (PersonItem person : list) {
            String id = person.getUserId();
            string += id + ",";
        }
        return string.substring(0, string.length() - 1);
    }

    /**
     * Joins display names the same way as getIds, so the nth name matches the nth id.
     */
    private String getNames(List<PersonItem> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        String string = "";

        for (PersonItem person : list) {
            String name = person.getName();
            string += name + ",";
        }
        return string.substring(0, string.length() - 1);
    }

    /**
     * Closes the soft keyboard for each of the three recipient fields and the body, whichever one
     * has it.
     */
    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ccET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mcET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(receiveET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentWebView.getWindowToken(), 0);
    }

    /**
     * Called from the picker page on the WebView's JavaScript thread. The work is posted to
     * mHandler so that handlePerson changes the lists and EditTexts on the main thread.
     */
    @JavascriptInterface
    public void getValue(final String valueStr) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                handlePerson(valueStr);
            }
        });

    }

    /**
     * Returns true when the mail differs from the baseline recorded after loading. It builds the
     * same JSON plus attachment-name digest as the hashFlag branch of getContent, and any failure
     * counts as a change, so the user is asked before leaving.
     */
    private boolean checkData(String valueStr) {
        String title = subjectET.getText().toString();

        // The title fallback must match the one used for originMd5, which is the first
        // attachment's name or an empty string. With a different fallback, an unedited mail would
        // always look changed.
        if (TextUtils.isEmpty(title)) {
            if (attachAdapter.getCount() > 0)
                title = attachAdapter.getItem(0).getName();
            else
                title = "";
        }
        try {
            JSONObject contentJSON = getContentJSON(valueStr, title);
            String newMd5 = Md5.encode(contentJSON.toString() + attachAdapter.hashData());
            return !newMd5.equals(originMd5);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Single entry point from the body page. It runs on the main thread and picks one of three
     * paths: record the baseline hash (hashFlag), send (sendFlag), or the leave flow, which asks
     * discard-or-save only when checkData sees a change.
     */
    @JavascriptInterface
    public void getContent(final String valueStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hashFlag) {//获取md5
                    String title = subjectET.getText().toString();

                    if (TextUtils.isEmpty(title)) {
                        if (attachAdapter.getCount() > 0)
                            title = attachAdapter.getItem(0).getName();
                        else
                            title = "";
                    }
                    try {
                        JSONObject contentJSON = getContentJSON(valueStr, title);
                        originMd5 = Md5.encode(contentJSON.toString() + attachAdapter.hashData());
                    } catch (Exception e) {
                    }
                    hashFlag = false;
                    return;
                } else if (sendFlag) {
                    sendMail(valueStr);
                } else {
                    // Choice 0 discards and closes the screen. Choice 1 saves through saveDraft,
                    // which closes the screen only if saving succeeds.
                    if (checkData(valueStr)) {
                        hideSoft();

                        TwDialogBuilder twDialogBuilder = new TwDialogBuilder(getActivity());
                        twDialogBuilder.setItems(new String[]{getString(R.string.oa_quit_draft),
                                        getString(R.string.oa_save_draft)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            finish();
                                            destroyWebView();
                                        } else {
                                            saveDraft(valueStr, dbId);
                                        }

                                    }
                                });
                        twDialogBuilder.create().show();
                        return;
                    } else {
                        // With no changes since loading, the screen closes without asking.
                        hideSoft();
                        finish();
                        destroyWebView();
                    }
                }
            }
        });

    }

    /**
     * Blocks long press, text selection and the copy/cut/paste action mode on a recipient field.
     * This way text changes only through the chip inserts and the DEL handler, which keep the
     * field's characters index-aligned with its list.
     */
    private void filterET(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    /**
     * The pool shut down here is the one handed to Cordova through getThreadPool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        threadPool.shutdown(); // 关闭后台子线程
    }

    /**
     * On API 23 and above the camera permission is requested first, with code 1001.
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    private void doTakePhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
            for (String per : mPermissionList) {
                int permission = checkSelfPermission(per);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 1001);
                    return;
                }
            }
        }

        // The picture name is set from the current date and time, and RecordUtil.tempNewPicPath is
        // expected to give the path the camera screen writes to. That same path is read again when
        // result 101 arrives.
        String picName = String.valueOf(Utils.getDateTime(Utils.currentTime()));
        ToolBox.getInstance().setPicName(picName);
        if (RecordUtil.tempNewPicPath() == null) {
            return;
        }
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Checks audio permission (request code 1004), refuses while a recording is showing, then
     * replaces any old RecordView with a new one. The new recording is named with the current time
     * in milliseconds plus ".amr", for example 1700000000000.amr.
     */
    private void doTakeRecord() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
            for (String per : mPermissionList) {
                int permission = checkSelfPermission(per);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 1004);
                    return;
                }
            }
        }
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.oa_recording, Toast.LENGTH_SHORT).show();
            return;
        }
        // The hidden RecordView from the previous recording is removed so that recordLayout holds
        // only one recorder.
        if (recordView != null) {
            recordLayout.removeView(recordView);
            recordView = null;
        }

        recordView = new RecordView(MailEditActivity.this);
        recordView.setRecordListener(recordListener);
        recordView.initRecord();
        recordLayout.addView(recordView);

        recordView.setFileName(new Date().getTime() + ".amr");
        recordView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the recording hooks do real work here. finishRecord turns the file into an attachment,
     * and currentPath chooses the storage folder. The playback hooks do nothing because this
     * screen has no list of recordings.
     */
    public RecordListener recordListener = new RecordListener() {
        private boolean finishedFlag = true;
        private boolean pauseFlag;

        // 如果需要播放录音列表，需要设置当前列表项
        @Override
        public void setCurrentRecord(RecordWidget recordWidget) {

        }

        @Override
        public void startPaly() {

        }

        // 停止当前播放
        @Override
        public void stop() {
        }

        // 是否正在播放录音
        @Override
        public boolean isPalying() {
            return false;
        }

        // Hides the recorder and adds the finished file, named after the file on disk, to the
        // attachment grid.
        @Override
        public void finishRecord(String path, String fileName, String timeLen) {
            recordView.setVisibility(View.GONE);
            File recordFile = new File(path);
            AttachFile item = new AttachFile();
            item.setName(recordFile.getName());
            item.setFileSize(recordFile.length());
            item.setPath(path);
            attachAdapter.addItem(item);
            attachAdapter.notifyDataSetChanged();
        }

        @Override
        public void delete() {
        }

        @Override
        public boolean isFinish() {
            return finishedFlag;
        }

        @Override
        public boolean isPause() {
            return pauseFlag;
        }

        @Override
        public void pause() {
            pauseFlag = true;
        }

        @Override
        public void continuePlay() {
            pauseFlag = false;
        }

        // Recordings go into the "attach" folder under RecordUtil's base path, the same folder
        // doTakeVideo gives the video recorder.
        @Override
        public File currentPath() {
            return RecordUtil.getRecordBasePath(currentFolder);
        }

    };

    /**
     * Needs both camera and microphone permissions (request code 1005, checked with allGranted).
     * It refuses while an audio recording is on screen, then starts the video recorder with the
     * attach folder path.
     */
    private void doTakeVideo() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            for (String per : mPermissionList) {
                int permission = checkSelfPermission(per);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 1005);
                    return;
                }
            }
        }
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.oa_stop_record), Toast.LENGTH_SHORT).show();
            return;
        }
        String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("folderPath", folderPath);
        // Code 3025 is shared with the file chooser. onActivityResult reads "filepath" when the
        // result is RESULT_OK, and "path" when the result code is 1.
        startActivityForResult(intent, 3025);
    }

    private TextView sendText;

    /**
     * Binds the form views and wires the recipient fields. It adds the bottom-toolbar actions,
     * some of them only when certain settings are on, and prepares the paints used to draw person
     * chips.
     */
    private void initView() {
        loadView = (ImageView) findViewById(R.id.loading);
        recordLayout = (FrameLayout) findViewById(R.id.record);

        hideText = (TextView) findViewById(R.id.text);
        lineView = findViewById(R.id.line);
        mainView = findViewById(R.id.main);
        attachView = findViewById(R.id.attach_edit);
        bottomView = findViewById(R.id.layout_bottom);

        // The tags 0, 1 and 2 become personInputType in addListener and select To, Cc and Bcc.
        findViewById(R.id.btn_add).setTag(0);
        findViewById(R.id.btn_add).setOnClickListener(addListener);
        findViewById(R.id.button2).setTag(1);
        findViewById(R.id.button2).setOnClickListener(addListener);
        findViewById(R.id.button3).setTag(2);
        findViewById(R.id.button3).setOnClickListener(addListener);

        sendText = (TextView) findViewById(R.id.send);

        ccET = (EditText) findViewById(R.id.cc);
        mcET = (EditText) findViewById(R.id.mc);
        moreView = (LinearLayout) findViewById(R.id.left_actionbar_more);

        receiveET = (EditText) findViewById(R.id.receive);
        receiveET.addTextChangedListener(new MyTextWatcher(0));
        receiveET.setOnKeyListener(new EditKeyListener(0));
        checkMsg = (CheckBox) findViewById(R.id.check_msg);

        ccET.addTextChangedListener(new MyTextWatcher(1));
        ccET.setOnKeyListener(new EditKeyListener(1));

        mcET.addTextChangedListener(new MyTextWatcher(2));
        mcET.setOnKeyListener(new EditKeyListener(2));

        filterET(receiveET);
        filterET(ccET);
        filterET(mcET);

        subjectET = (EditText) findViewById(R.id.subject);

        gridView = (GridView) findViewById(R.id.list);
        gridView.setAdapter(attachAdapter);

        // Tapping an attachment offers view or delete. Viewing uses the local file if there is
        // one, and otherwise the cached or downloaded server copy.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TwDialogBuilder twDialogBuilder = new TwDialogBuilder(getActivity());
                twDialogBuilder.setItems(new String[]{getString(R.string.oa_viewer), getString(R.string.oa_delete)}
                        , new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    final AttachFile item = attachAdapter.getItem(position);
                                    // A local path wins over a server path. A local path that no
                                    // longer exists gives a toast instead of opening the file.
                                    if (!TextUtils.isEmpty(item.getPath())) {
                                        if (!new File(item.getPath()).exists()) {
                                            showToast(getString(R.string.oa_file_not_exist));
                                            return;
                                        }
                                        // The viewer is chosen from the icon that MailConstants
                                        // assigns to the file name. Images open in
                                        // ImageViewActivity, the record icon opens VideoActivity
                                        // with video=false, the video icon opens it with
                                        // video=true, and anything else goes to FileUtil.openFile.
                                        int typeImg = MailConstants.getFileTypeImg(item.getName());
                                        if (typeImg == R.drawable.oa_mail_icon_image) {
                                            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                                            intent.putExtra("localpath", item.getPath());
                                            startActivity(intent);
                                        } else if (typeImg == R.drawable.oa_reocrd_icon) {
                                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                                            intent.putExtra("video", false);
                                            intent.putExtra("url", item.getPath());
                                            startActivity(intent);
                                        } else if (typeImg == R.drawable.word_video_icon) {
                                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                                            intent.putExtra("video", true);
                                            intent.putExtra("url", item.getPath());
                                            startActivity(intent);
                                        } else {
                                            FileUtil.openFile(getActivity(), item.getName(), new File(item.getPath()),
                                                    true, true);
                                        }

                                    } else {
                                        // Server paths that do not already contain the attachment
                                        // base URL get it added in front, so relative paths become
                                        // full download URLs.
                                        FileItem fileItem = new FileItem();
                                        if (!item.getServerPath().contains(MailConstants.MAIL_ATTACH_URL()))
                                            fileItem.setPath(MailConstants.MAIL_ATTACH_URL() + item.getServerPath());
                                        else
                                            fileItem.setPath(item.getServerPath());
                                        fileItem.setName(item.getName());
                                        fileItem.setFileType(1);
                                        // The cache file name is the last path segment. For
                                        // example, .../files/a.pdf is cached as a.pdf in the mail
                                        // folder, and it is downloaded only when that file is
                                        // missing.
                                        final String name = fileItem.getPath().substring(
                                                fileItem.getPath().lastIndexOf("/") + 1, fileItem.getPath().length());
                                        File file = new File(FileUtil.getMailFolder(), name);
                                        if (file.exists()) {
                                            FileUtil.openFile(getActivity(), fileItem.getName(), file, true, true);
                                        } else {
                                            TwDownloadDialogBuilder twDownloadDialogBuilder = new TwDownloadDialogBuilder(
                                                    getActivity());
                                            twDownloadDialogBuilder.setFinishListener(new DownloadCallback() {

                                                @Override
                                                public void downloadFinish(FileItem fileItem) {
                                                    File file = new File(FileUtil.getMailFolder(), name);
                                                    FileUtil.openFile(getActivity(), fileItem.getName(), file, true, true);
                                                }
                                            }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
                                        }

                                    }
                                } else {
                                    // Deleting removes the item from the adapter only. Files on
                                    // disk are left alone.
                                    attachAdapter.remove(attachAdapter.getItem(position));
                                    attachAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                twDialogBuilder.create().show();
            }
        });

        // Tapping the placeholder text opens the Cc/Bcc section. initData triggers this with
        // performClick for reply, reply-all and draft modes.
        hideText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
            }
        });

        // Toggles the attachment toolbar. The keyboard is closed when the toolbar opens, because
        // an open keyboard would trigger onLayoutChange and hide the toolbar again.
        attachView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomView.getVisibility() == View.VISIBLE)
                    bottomView.setVisibility(View.GONE);
                else {
                    bottomView.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ccET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(mcET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(receiveET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(contentWebView.getWindowToken(), 0);
                }
            }
        });

        // The image action offers the camera (index 0, through doTakePhoto) or a gallery picker
        // for any image type (index 1, request code 100).
        addAction(new Action() {

            @Override
            public void performAction(View view) {

                TwDialogBuilder twDialogBuilder = new TwDialogBuilder(getActivity());
                twDialogBuilder.setItems(new String[]{getString(R.string.oa_camera), getString(R.string.oa_album)}
                        , new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == 1) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, getString(R.string.oa_pick_img)),
                                            100);
                                } else {
                                    doTakePhoto();
                                }
                            }
                        });
                twDialogBuilder.create().show();

            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_mail_icon_img;

            }
        });
        // The audio and video actions are added only when the MAIL_NO_AUDIO_VIDEO setting equals
        // 1.
        if (Constant.getValue("MAIL_NO_AUDIO_VIDEO", 0) == 1) {
            addAction(new Action() {
                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_mail_icon_record;
                }

                @Override
                public void performAction(View view) {
                    doTakeRecord();
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });

            addAction(new Action() {
                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_mail_icon_video;
                }

                @Override
                public void performAction(View view) {
                    TwDialogBuilder twDialogBuilder = new TwDialogBuilder(getActivity());
                    twDialogBuilder.setItems(new String[]{getString(R.string.oa_video_record),
                                    getString(R.string.oa_local_video)},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 1 picks an existing video (request code 102). Index 0
                                    // records a new one through doTakeVideo.
                                    if (which == 1) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("video/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(
                                                Intent.createChooser(intent, getString(R.string.oa_choose_video)), 102);
                                    } else
                                        doTakeVideo();
                                }
                            });
                    twDialogBuilder.create().show();
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
        // The handwriting action is added unless the MAIL_ATTACH_VIEW setting is 1.
        if (Constant.getValue("MAIL_ATTACH_VIEW", 0) != 1) {
            addAction(new Action() {
                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_mail_icon_pan;
                }

                @Override
                public void performAction(View view) {

                    // Opens TrueActivity in mode 9. The item id is a hash of the current time, so
                    // each handwriting session gets a new id. The result comes back with request
                    // code 3024.
                    Intent intent = new Intent(getActivity(), TrueActivity.class);
                    FileObject fileObject = new FileObject();
                    fileObject.setFileTitle(getString(R.string.oa_hand_write));
                    fileObject.setMode(9);
                    intent.putExtra("type", 0);
                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                    intent.putExtra("fileobj", fileObject);
                    startActivityForResult(intent, 3024);

                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
        // The file-chooser action is added only when Constant.CHOOSE_FILE() returns 1. It shares
        // request code 3025 with the video recorder.
        if (Constant.CHOOSE_FILE() == 1) {
            addAction(new Action() {

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.mail_icon_file;
                }

                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(getActivity(), ChooseFileActivity.class);
                    startActivityForResult(intent, 3025);

                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }

        // Chip text is drawn at the To field's text size, so the chips match the height of the
        // surrounding text.
        mainPaint = new TextPaint();
        mainPaint.setAntiAlias(true);
        mainPaint.setTextSize(receiveET.getTextSize());

        // rectPaint fills the chip background in the pressed-tab colour.
        rectPaint = new TextPaint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(ContextCompat.getColor(getActivity(), R.color.oa_background_tab_pressed));
        rectPaint.setStrokeWidth(3);

        receiveET.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds a button to the bottom toolbar. An action with a drawable becomes a fixed-width icon.
     * Otherwise a non-empty title becomes a text item. The Action is stored as the view's tag and
     * is run on click.
     */
    @SuppressLint("InflateParams")
    public void addAction(final Action action) {
        View relateView = null;
        LinearLayout.LayoutParams params = null;
        if (action.getDrawable() != 0) {
            params = new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.oa_bottom_tool_height),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.oa_actionbar_btn);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            relateView = imageView;

        } else if (!TextUtils.isEmpty(action.getTitle())) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            TextView textView = (TextView) inflater.inflate(cn.com.quarelor.oa.R.layout.oa_actionbar_item, null);
            relateView = textView;
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setText(action.getTitle());
        }

        relateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        relateView.setTag(action);
        moreView.addView(relateView, params);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The remaining CordovaInterface callbacks do nothing, so plugins hosted by the picker cannot
     * receive messages or activity results through this screen.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    /**
     * Called right after finish on every exit path, so neither web view outlives the screen.
     */
    private void destroyWebView() {
        webView.destroy();
        contentWebView.destroy();
    }

    private void showLoadView() {
        loadView.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.oa_rotate_spinner);
        operatingAnim.reset();
        loadView.startAnimation(operatingAnim);
    }

    /**
     * The fade-out is started and the view is set to GONE straight away.
     */
    private void dismissLoadView() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.reset();
        loadView.startAnimation(alphaAnim);
        loadView.setVisibility(View.GONE);
    }

    /**
     * One watcher per recipient field, where type 0, 1 or 2 selects which field's cursor is read.
     * Together with filter, it undoes any character the user types, so the field holds only chips.
     */
    private class MyTextWatcher implements TextWatcher {
        private int type;

        public MyTextWatcher(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(final Editable s) {
            int index;
            if (type == 0)
                index = receiveET.getSelectionStart();
            else if (type == 1)
                index = ccET.getSelectionStart();
            else
                index = mcET.getSelectionStart();
            // For example, with two chips "11", the cursor at 2 and the user typing x, the text
            // becomes "11x" and grows from 2 to 3 characters. The cursor is then at 3, so
            // delete(2, 3) removes the x. Deletions are left alone because the text does not grow.
            if (filter && index != 0 && before.toString().length() < s.length()) {
                s.delete(index - 1, index);
            }
        }
    }

    /**
     * Replaces DEL in a recipient field. Every DEL event is consumed, so the default deletion
     * never runs. On key-up, the chip before the cursor and the list entry at the same index are
     * removed together, keeping field and list aligned.
     */
    private class EditKeyListener implements OnKeyListener {
        private int type;

        public EditKeyListener(int type) {
            super();
            this.type = type;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (type) {
                        case 0:
                            Editable text = receiveET.getText();
                            // Once the field is empty, another DEL clears the list as well, in
                            // case it still holds entries.
                            if (text.toString().length() == 0) {
                                receiveList.clear();
                                return true;
                            }
                            // Each chip is one character, so character index equals list index.
                            // For example, with chips "111" and the cursor at 2, delete(1, 2)
                            // removes the second chip and remove(1) removes the second person.
                            // With the cursor at 0 there is nothing before it, so nothing is
                            // removed.
                            int index = receiveET.getSelectionStart();
                            if (index == 0)
                                break;
                            text.delete(index - 1, index);
                            receiveList.remove(index - 1);
                            break;
                        case 1:
                            text = ccET.getText();
                            if (text.toString().length() == 0) {
                                ccList.clear();
                                return true;
                            }
                            index = ccET.getSelectionStart();
                            if (index == 0)
                                break;
                            text.delete(index - 1, index);
                            ccList.remove(index - 1);
                            break;
                        case 2:
                            text = mcET.getText();
                            if (text.toString().length() == 0) {
                                mcList.clear();
                                return true;
                            }
                            index = mcET.getSelectionStart();
                            if (index == 0)
                                break;
                            text.delete(index - 1, index);
                            mcList.remove(index - 1);
                            break;
                    }
                }
                return true;

            }
            return false;

        }
    }

    /**
     * Handles the picker's answer. The target group's list and field are emptied first, because
     * the page returns the whole selection, not just additions. The parsed people are then drawn
     * again as chips.
     */
    private void handlePerson(String valueStr) {
        final List<PersonItem> addList;
        if (personInputType == 0) {
            receiveList.clear();
            receiveET.setText("");
        } else if (personInputType == 1) {
            ccList.clear();
            ccET.setText("");
        } else {
            mcList.clear();
            mcET.setText("");
        }
        final List<PersonItem> parsePerson = parsePerson(valueStr);
        addList = parsePerson;

        if (addList.size() == 0) {
            return;
        }

        insertBatch(addList);

    }

    /**
     * Unlike the picker path, this appends to the current group without clearing it first, so
     * initData can add senders and recipients to a group. Duplicates are still skipped by
     * parseUser.
     */
    private void handlePerson(List<User> list) {
        List<PersonItem> addList = parseUser(list);

        if (addList.size() == 0) {
            return;
        }

        insertBatch(addList);
    }

    /**
     * Draws one chip per person into the field selected by personInputType. The people are already
     * in the matching list, so field and list stay aligned.
     */
    private void insertBatch(final List<PersonItem> addList) {
        {
            for (PersonItem person : addList) {
                if ((personInputType == 0)) {
                    insertTntoEditText(
                            getBitmapToSs(
                                    getStringToBitmap(person.getName()), "1"),
                            receiveET);
                } else if ((personInputType == 1)) {
                    insertTntoEditText(
                            getBitmapToSs(
                                    getStringToBitmap(person.getName()), "1"),
                            ccET);
                } else if ((personInputType == 2)) {
                    insertTntoEditText(
                            getBitmapToSs(
                                    getStringToBitmap(person.getName()), "1"),
                            mcET);
                }
            }
        }
    }

    /**
     * Parses a JSON array of objects with "name" and "id". Each person not already in the target
     * list (as judged by PersonItem.equals) is added to it and returned. On a parse error the loop
     * stops, and people added before the error stay in both lists.
     */
    private List<PersonItem> parsePerson(String number) {
        List<PersonItem> list = new ArrayList<PersonItem>();

        if (TextUtils.isEmpty(number))
            return list;
        try {
            JSONArray array = new JSONArray(number);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                PersonItem personItem = new PersonItem();
                personItem.setName(jsonObject.getString("name"));
                personItem.setUserId(jsonObject.getString("id"));

                if (personInputType == 0) {
                    if (!receiveList.contains(personItem)) {
                        receiveList.add(personItem);
                        list.add(personItem);
                    }
                } else if (personInputType == 1) {
                    if (!ccList.contains(personItem)) {
                        ccList.add(personItem);
                        list.add(personItem);
                    }
                } else if (personInputType == 2) {
                    if (!mcList.contains(personItem)) {
                        mcList.add(personItem);
                        list.add(personItem);
                    }
                }
            }
        } catch (Throwable t) {

        }
        return list;
    }

    /**
     * Turns mail User entries into PersonItems the same way as parsePerson, adding to the target
     * list and returning only those not already present.
     */
    private List<PersonItem> parseUser(List<User> list) {
        List<PersonItem> array = new ArrayList<PersonItem>();
        if (list.size() == 0) {
            return array;
        }

        for (User user : list) {
            PersonItem personItem = new PersonItem();
            personItem.setName(user.getName());
            personItem.setUserId(user.getId());

            if (personInputType == 0) {
                if (!receiveList.contains(personItem)) {
                    receiveList.add(personItem);
                    array.add(personItem);
                }
            } else if (personInputType == 1) {
                if (!ccList.contains(personItem)) {
                    ccList.add(personItem);
                    array.add(personItem);
                }
            } else if (personInputType == 2) {
                if (!mcList.contains(personItem)) {
                    mcList.add(personItem);
                    array.add(personItem);
                }
            }
        }

        return array;
    }

    /**
     * Appends a chip at the end of the field with filter off, so MyTextWatcher keeps it. Filter is
     * switched back on and the cursor moved to the end, where typed characters are caught.
     */
    private void insertTntoEditText(SpannableString ss, EditText editText) {
        filter = false;

        Editable et = editText.getText();
        int start = et.length();

        if (start == -1)
            start = 0;

        et.insert(start, ss);
        editText.setText(et);

        editText.setSelection(editText.getText().length());
        filter = true;
    }

    /**
     * The span covers the text before the first colon. Callers pass "1", so each chip is the
     * single character "1" drawn as the name bitmap, which is what makes character indexes match
     * list indexes.
     */
    private SpannableString getBitmapToSs(Bitmap bitmap, String name) {
        String imageKey = name.split(":")[0];
        SpannableString spannableString = new SpannableString(imageKey);

        ImageSpan span = new ImageSpan(context, bitmap);
        spannableString
                .setSpan(span, 0, imageKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private TextPaint rectPaint;

    /**
     * Draws a name as a chip bitmap. The width assumes a full text-size cell per character, with
     * lowercase ASCII letters and digits counted as half width, plus 2 pixels. The height is the
     * text size plus 8 pixels.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bitmap getStringToBitmap(String string) {

        // Integer arithmetic throughout. With text size 40 and "abc12" the count is 5, and 5/2 is
        // 2, so the width is 40*(5-2)+2 = 122 and the height is 48. For "Li3" only i and 3 are
        // counted, so the width is 40*(3-1)+2 = 82.
        int textWidth = (int) receiveET.getTextSize() * (string.length() - getEnglishAndDigitCount(string) / 2) + 2;

        int textHeight = (int) receiveET.getTextSize() + 8;

        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // The background rectangle leaves a 2-pixel margin on the left and right and a 2-pixel
        // margin at the bottom. The name is centred in a layout 2 pixels narrower than the bitmap.
        canvas.drawRect(2, 0, textWidth - 2, textHeight - 2, rectPaint);
        StaticLayout sl = new StaticLayout(string, mainPaint, bitmap.getWidth() - 2,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        sl.draw(canvas);
        return bitmap;
    }

    /**
     * Counts only the characters 0-9 and a-z by their code values. Uppercase letters and other
     * characters count as full width in getStringToBitmap.
     */
    private int getEnglishAndDigitCount(String string) {
        int count = 0;
        char[] ch = string.toCharArray();
        for (char c : ch) {
            if (c >= 48 && c <= 57)
                count++;
            else if (c >= 97 && c <= 122)
                count++;
        }
        return count;
    }

    /**
     * Serializes people in list order as objects with "id" and "name", the same keys parsePerson
     * reads back.
     */
    private JSONArray toJSONArray(List<PersonItem> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            PersonItem personItem = list.get(i);
            JSONObject object = new JSONObject();
            object.put("id", personItem.getUserId());
            object.put("name", personItem.getName());
            array.put(i, object);

        }
        return array;
    }

    /**
     * Builds the mail payload used for sending, for saving drafts and for change detection. It
     * holds the to, cc and bcc arrays from the three lists, the body under "contant", the
     * SMS-remind flag from checkMsg ("1" or "0"), the push flag fixed at "0", empty message and
     * task ids, the title and the current user id.
     */
    private JSONObject getContentJSON(String content, String title) throws JSONException {
        String msg = content;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cc", toJSONArray(ccList));
        jsonObject.put("bcc", toJSONArray(mcList));
        jsonObject.put("to", toJSONArray(receiveList));
        jsonObject.put("contant", msg);
        jsonObject.put("phoneRemind", checkMsg.isChecked() ? "1" : "0");// 手机短信提醒，
        jsonObject.put("primaryMessageId", "");
        jsonObject.put("task_flag", "");
        jsonObject.put("twcRemind", "0");// 手机推送
        jsonObject.put("title", title);
        jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        return jsonObject;
    }

    /**
     * Needs at least one recipient in To, Cc or Bcc. When attachment sizes add up to more than 10
     * MiB, a confirmation dialog is shown and executeSend runs only if the user confirms.
     */
    private void sendMail(String content) {
        try {
            if ((ccList.size() + mcList.size() + receiveList.size()) == 0) {
                showToast(getString(R.string.oa_check_mail_recv));
                return;
            }
            if (attachAdapter.getCount() > 0) {
                long size = 0;
                for (AttachFile data : attachAdapter.getAll()) {
                    size += data.getFileSize();
                }
                // The limit is 10*1024*1024 = 10485760 bytes. For example, attachments of 6 MB and
                // 5 MB (11000000 bytes) trigger the dialog, while a single 9 MB file goes straight
                // through.
                if (size > 10 * 1024 * 1024) {
                    TwDialogBuilder twDialogBuilder = new TwDialogBuilder(getActivity());
                    twDialogBuilder.setTitle(R.string.oa_attention).setMessage(R.string.oa_attachment_over)
                            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        executeSend(content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(R.string.oa_cancel, null).create().show();
                    return;
                }

            }

            executeSend(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the mail and leaves the screen. A blank subject becomes the first attachment's name,
     * or the "no subject" string when there are no attachments. The attachment list is passed to
     * SendMailService only when it is not empty.
     */
    private void executeSend(String content) throws JSONException {
        String title = subjectET.getText().toString();

        if (TextUtils.isEmpty(title)) {
            if (attachAdapter.getCount() > 0)
                title = attachAdapter.getItem(0).getName();
            else
                title = getString(R.string.oa_no_subject);
        }

        JSONObject jsonObject = getContentJSON(content, title);

        if (attachAdapter.getCount() > 0) {
            SendMailService.getInstance().sendMail(attachAdapter.getAll(), jsonObject);
        } else {
            SendMailService.getInstance().sendMail(jsonObject);
        }
        // Sending a draft that was loaded from the database deletes its row and broadcasts the
        // mail-state action with the draft icon id as "model", so listeners can refresh the draft
        // list.
        if (isDraft && dbId > 0) { // 草稿发送删除草稿
            new Delete().from(MailDBModel.class).where("Id=?", dbId).execute();
            Intent mailIntent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
            mailIntent.putExtra("model", R.drawable.oa_mail_icon_draft);
            if (getActivity() != null)
                getActivity().sendBroadcast(mailIntent);
        }
        showToast(getString(R.string.oa_sending));

        finish();
        destroyWebView();

    }

    /**
     * Saves the mail as a draft through SendMailService under dbId, which is 0 for a mail not
     * loaded from the database. It then broadcasts the mail-state action and closes the screen. If
     * anything throws, the screen stays open and no message is shown.
     */
    private void saveDraft(String content, long dbId) {
        String title = subjectET.getText().toString();

        if (TextUtils.isEmpty(title)) {
            if (attachAdapter.getCount() > 0)
                title = attachAdapter.getItem(0).getName();
            else
                title = "";
        }
        try {
            JSONObject jsonObject = getContentJSON(content, title);
            SendMailService.getInstance().saveDraft(attachAdapter.getAll(), jsonObject, dbId);
            Intent mailIntent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
            mailIntent.putExtra("model", R.drawable.oa_mail_icon_draft);
            this.sendBroadcast(mailIntent);
            finish();
            destroyWebView();
        } catch (Exception e) {

        }

    }

    /**
     * Turns each finished picker or recorder into an attachment. RESULT_OK covers gallery image
     * (100), camera (101), gallery video (102) and recorder/file chooser (3025). A result code of
     * 1 covers handwriting (3024) and the file chooser (3025), which return "path".
     */
    @SuppressWarnings("resource")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 100 && intent != null) {
                Uri uri_ = intent.getData();
                if (uri_ != null) {
                    String imagePath = Uri2Path.getImageAbsolutePath(this, uri_);
                    File mFile = new File(imagePath);
                    // A zero length means the resolved path gave no readable file, so a failure
                    // toast is shown instead of adding an empty attachment.
                    if (mFile.length() != 0) {
                        AttachFile item = new AttachFile();
                        item.setName(mFile.getName());
                        item.setFileSize(mFile.length());
                        item.setPath(imagePath);
                        attachAdapter.addItem(item);
                        attachAdapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.oa_fail_img));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.oa_fail_img), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (101 == requestCode) {
                // The camera's picture at tempNewPicPath is decoded, the file is deleted and
                // created again, and the image is written back as PNG. PNG is lossless, so the
                // quality value of 100 has no effect. The rewritten file is then attached.
                try {

                    imagePathAdd = RecordUtil.tempNewPicPath();
                    Bitmap bitmap = DisplayUtil.decodeFile(imagePathAdd);
                    File myCaptureFile = new File(imagePathAdd);

                    myCaptureFile.delete();
                    myCaptureFile.createNewFile();

                    FileOutputStream bos = new FileOutputStream(myCaptureFile);

                    // 采用压缩转档方法
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                    bitmap.recycle();

                    File mFile = new File(imagePathAdd);

                    AttachFile item = new AttachFile();
                    item.setName(mFile.getName());
                    item.setFileSize(mFile.length());
                    item.setPath(imagePathAdd);
                    attachAdapter.addItem(item);
                    attachAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 102 && intent != null) {
                // Gallery videos are attached without the zero-length check used for images.
                Uri uri_ = intent.getData();
                if (uri_ != null) {

                    String imagePath = Uri2Path.getImageAbsolutePath(this, uri_);

                    File mFile = new File(imagePath);
                    AttachFile item = new AttachFile();
                    item.setName(mFile.getName());
                    item.setFileSize(mFile.length());
                    item.setPath(imagePath);
                    attachAdapter.addItem(item);
                    attachAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, getString(R.string.oa_fail_video), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (requestCode == 3025) {
                // A RESULT_OK with code 3025 reads the "filepath" extra and attaches the file
                // under its own name.
                String videoPath = intent.getStringExtra("filepath");
                File mFile = new File(videoPath);
                AttachFile item = new AttachFile();
                item.setName(mFile.getName());
                item.setFileSize(mFile.length());
                item.setPath(videoPath);
                attachAdapter.addItem(item);
                attachAdapter.notifyDataSetChanged();
            }

        } else if (resultCode == 1 && (requestCode == 3024 || requestCode == 3025)) {
            // An empty or missing "path" extra adds nothing.
            String data = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(data)) {
                File mFile = new File(data);
                AttachFile item = new AttachFile();
                // File-chooser results keep their file name. Handwriting results are named with
                // the current time plus ".true", as in handleAttach.
                if (requestCode == 3025)
                    item.setName(mFile.getName());
                else
                    item.setName(System.currentTimeMillis() + ".true");
                item.setFileSize(mFile.length());
                item.setPath(data);
                attachAdapter.addItem(item);
                attachAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Retries the action whose permission was granted. Codes 1001 (camera) and 1004 (microphone)
     * request one permission each, so only the first result is checked. Code 1005 requests two, so
     * all must be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED
                && requestCode == 1001) {
            doTakePhoto();
        } else if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED
                && requestCode == 1004) {
            doTakeRecord();
        } else if (allGranted(grantResults)
                && requestCode == 1005) {
            doTakeVideo();
        }
    }

    /**
     * An empty result array counts as not granted; this happens when the request is interrupted.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grid adapter for attachments. Each cell shows the name, a formatted size and a type icon
     * chosen from the file name.
     */
    private class AttachAdapter extends EnhancedAdapter<AttachFile> {

        private LayoutInflater inflater;

        public AttachAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Fills a recycled cell through the ViewTag holder set up in newView, without looking the
         * views up again.
         */
        @Override
        protected void bindView(View view, Context context, final int position) {
            AttachFile item = getItem(position);

            ViewTag tag = (ViewTag) view.getTag();
            tag.nameView.setText(item.getName());
            tag.sizeView.setText(Utils.formatFileSize(item.getFileSize()));
            int typeImg = MailConstants.getFileTypeImg(item.getName());
            tag.imgView.setImageResource(typeImg);

        }

        /**
         * Inflates a cell once and stores its three child views in a ViewTag on the view, ready
         * for bindView.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.oa_mail_attach_item, parent, false);
            ViewTag tag = new ViewTag();
            tag.imgView = (ImageView) view.findViewById(R.id.image);
            tag.nameView = (TextView) view.findViewById(R.id.title);
            tag.sizeView = (TextView) view.findViewById(R.id.subTitle);
            view.setTag(tag);
            return view;
        }

        /**
         * Returns the backing list itself, not a copy, so SendMailService and the size check see
         * exactly what the grid shows.
         */
        public List<AttachFile> getAll() {
            return dataList;
        }

        private class ViewTag {
            TextView nameView;
            TextView sizeView;
            ImageView imgView;
        }

        /**
         * Concatenates the attachment names in order and hashes the result. For example, a.png and
         * b.amr give the hash of "a.pngb.amr". Adding, removing or reordering attachments changes
         * it, but size and path do not count.
         */
        public String hashData() {
            String s = "";
            for (AttachFile attachFile : dataList) {
                s += attachFile.getName();
            }
            return Md5.encode(s);
        }

    }
}
