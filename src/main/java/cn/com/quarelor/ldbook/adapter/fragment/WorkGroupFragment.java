/*
 * Shows a web-based moments feed in a Cordova WebView and connects it to native input, image
 * viewing and posting screens. onCreateView inflates the layout through a CordovaContext;
 * onActivityCreated then looks up the views, sets the WebView clients and settings, registers the
 * JavaScript object "AOS" and loads the feed for the current account's user id. Page script calls
 * AOS to open the native comment or reply bar, the image viewer, detail pages or a delete prompt,
 * and the send button returns the typed text by calling the page's onload function with the stored
 * target. New posts go through EditWorkGroupActivity or ShareWorkGroupActivity, while onResume,
 * result code 2345 and RedEvent events run the page's load() and getRead() functions. Every
 * listener and handler here uses views found in onActivityCreated, so that method has to run
 * before any of them fire.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.WorkGroupNewDialog;
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShareWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.ldbook.workgroup.utils.RedEvent;
import cn.com.quarelor.oa.tools.Utils;

import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import http.MyAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGroupFragment extends cn.com.quarelor.oa.fragment.BaseFragment implements OnClickListener {
    /**
     * Key for the image list sent to ShowImageViewPagerActivity; the same literal "select_result"
     * is also used directly for EditWorkGroupActivity and when reading back the 3040 picker
     * result.
     */
    public static final String EXTRA_RESULT = "select_result";
    private ImageView add_img;
    private CordovaWebView webview;
    private View view;
    // ===========================================================
    /**
     * 拍照临时图片路径
     */
    private String tempImgPath;
    /**
     * Paths handed to EditWorkGroupActivity. A fresh empty list is made before each editor launch,
     * the list is cleared in onActivityResult and onResume, and doSelectMultiPhoto passes a
     * non-empty list as the default selection.
     */
    private ArrayList<String> mSelectPaths;
    /**
     * Target of the pending comment or reply, set from the index argument of the JS comment/reply
     * calls and sent back as the first onload argument.
     */
    private int index = 0;
    /**
     * Chooses the last onload argument on send: true (set by comment) gives 1, false (set by
     * reply) gives 2.
     */
    private boolean isComment = true;
    /**
     * Opaque values received from the page in comment/reply and passed back unchanged, quoted, as
     * onload arguments two to four.
     */
    private String mvalue1, mvalue2, mvalue3;
    /**
     * Covering view shown while the input bar is open; tapping it closes the bar. It is looked up
     * only after the first loadUrl in onActivityCreated.
     */
    private View overlayView;
    MyEditText msg_box;
    Button send;
    Button showToolClick;
    ViewPager mPager;
    //添加表情
    NewEmojiPagerAdapter mAdapter;
    RelativeLayout emojiLinearLayout;
    LinearLayout inputLinear;
    /**
     * Opens the input bar with the keyboard after comment or reply; the message code (0 or 1) is
     * ignored. Because the show goes through the message queue, it runs after the hide steps of
     * the posting runnable have finished.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputLinear.setVisibility(View.VISIBLE);
            msg_box.setFocusable(true);
            msg_box.setFocusableInTouchMode(true);
            msg_box.requestFocus();
            InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(msg_box, 0);
        }
    };

    /**
     * Opens the image viewer: msg.what is the start position and msg.obj a JSON array string of
     * images. For example what 1 with ["a.jpg","b.jpg"] opens on b.jpg. On a JSON error the
     * entries parsed so far, possibly none, are still passed on.
     */
    Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(msg_box, 0);
            int currentIndex = msg.what;
            String images = (String) msg.obj;

            ArrayList<String> datas = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(images);
                for (int i = 0; i < array.length(); i++) {
                    datas.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), ShowImageViewPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_RESULT, datas);
            intent.putExtra("index", currentIndex);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a CordovaContext, so the CordovaWebView in the layout is
        // built with a context that implements CordovaInterface. The null parent means the root's
        // layout params are not taken from the container.
        view = inflater.cloneInContext(new CordovaContext(getActivity())).inflate(R.layout.fragment_workgroup, null);

        // Only when the customized id is "zwtx" is the input_version image shown, and a tap on it
        // calls finish().
        if ("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
            ImageView imageView = (ImageView) view.findViewById(R.id.input_version);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return view;
    }

    private View refershView;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy; without it onUserEvent would receive no RedEvent.
        EventBus.getDefault().register(this);
        emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
        inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
        send = (Button) view.findViewById(R.id.send);
        showToolClick = (Button) view.findViewById(R.id.showToolClick);

        msg_box = (MyEditText) view.findViewById(R.id.msg_box);
        // When the emoji panel is hidden, finishing composition closes the whole bar and discards
        // the text; with the panel open nothing changes.
        msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.GONE);
                    InputMethodManager im = (InputMethodManager) msg_box.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                }
            }
        });

        add_img = (ImageView) view.findViewById(R.id.add_img);
        add_img.setOnClickListener(this);
        webview = (CordovaWebView) view.findViewById(R.id.webview);


        refershView = view.findViewById(R.id.button1);
        // Shows the WebView again and reloads whatever URL it last held.
        refershView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                webview.setVisibility(View.VISIBLE);
                webview.loadUrl(webview.getUrl());
            }
        });
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load; unlike the HTTP error cases, the refresh button
                // is not shown.
                handler.cancel();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @TargetApi(23)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + statusCode);
                if (404 == statusCode || 500 == statusCode) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //android 6.0以下通过title获取
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        });
        WebSettings ws = webview.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);//设置可在大视图和缩小显示之间切换

        ws.setSupportZoom(true);//设置可以支持缩放
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);//对于比较大的图片，做了一个自适应屏幕大小显示的小处理
        // Hides the zoom buttons by one helper on Honeycomb and later and by another on older
        // versions, while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Utils.setZoomControlGoneX(webview.getSettings(),new Object[]{false});
        } else {
            Utils.setZoomControlGone(webview);
        }

        // With no cache, every URL load fetches from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        ws.setJavaScriptEnabled(true);//允许执行JS
        Config.init(getActivity());
        // Methods marked with JavascriptInterface are callable from page script as AOS.name(...).
        // Such calls arrive off the UI thread, which is why the methods that change views post
        // their work to the WebView.
        class JSObject {
            @android.webkit.JavascriptInterface
            public void comment(int i, String value1, String value2, String value3) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        overlayView.setVisibility(View.GONE);
                        InputMethodManager im = (InputMethodManager) msg_box.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");
                        isComment = true;
                        index = i;
                        mvalue1 = value1;
                        mvalue2 = value2;
                        mvalue3 = value3;
                        mHandler.sendEmptyMessage(0);
                        overlayView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void linkUrl(String url) {
                Bundle mBundle = new Bundle();
                // The page passes a relative path, e.g. "a/b" becomes C.NEW_BASE_URL +
                // "trueMoments/a/b", opened in MineWorkGroupFragment in a new activity.
                mBundle.putString("url", C.NEW_BASE_URL + "trueMoments/" + url);
                FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", mBundle);
            }

            @android.webkit.JavascriptInterface
            public void add() {
                mSelectPaths = new ArrayList<String>();
                Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                intent.putStringArrayListExtra("select_result", mSelectPaths);
                startActivityForResult(intent, 1596);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }

            @android.webkit.JavascriptInterface
            public void reply(int i, String value1, String value2, String value3) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        overlayView.setVisibility(View.GONE);
                        InputMethodManager im = (InputMethodManager) msg_box.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");
                        isComment = false;
                        index = i;
                        mvalue1 = value1;
                        mvalue2 = value2;
                        mvalue3 = value3;
                        mHandler.sendEmptyMessage(1);
                        overlayView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void showImg(int currentIndex, String images) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        overlayView.setVisibility(View.GONE);
                        InputMethodManager im = (InputMethodManager) msg_box.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");
                        Message msg = new Message();
                        msg.what = currentIndex;
                        msg.obj = images;
                        imgHandler.sendMessage(msg);
                        overlayView.setVisibility(View.GONE);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void newsUrl(String url) {
                Bundle mBundle = new Bundle();
                mBundle.putString("url", C.NEW_BASE_URL + "trueMoments/" + url);
                FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", mBundle);
            }

            @android.webkit.JavascriptInterface
            public void delMoment(String value1, String value2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("标题");
                builder.setMessage("是否确认删除?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote makes each value a JS string literal, e.g. a"b
                                // becomes "a\"b", so quotes cannot end the literal.
                                webview.loadUrl("javascript:del(" + JSONObject.quote(value1) + "," + JSONObject.quote(value2) + ")");
                            }
                        });
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }

        // Added before the loadUrl below, so the bridge exists from the first page load on.
        webview.addJavascriptInterface(new JSObject(), "AOS");

        // The feed path ends with the current account's user id.
        webview.loadUrl(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/" + MyApp.getInstance().getAccount().getUserid());
        overlayView = view.findViewById(R.id.tmtpView);
        // Closing the bar here leaves index, mvalue1..3 and isComment as they were; the next
        // comment or reply overwrites them.
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) msg_box.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                overlayView.setVisibility(View.GONE);
            }
        });

        // 点击发送
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden even when validation fails below and the bar stays open.
                overlayView.setVisibility(View.GONE);
                String comment_txt = msg_box.getText().toString().trim();
                // The check uses the trimmed text: "   " is rejected as empty, and a 201-character
                // comment is rejected as too long.
                if (TextUtils.isEmpty(comment_txt)) {
                    ToastUtil.showMessage(getActivity(), "请输入内容~");
                    return;
                } else if (comment_txt.length() > 200) {
                    ToastUtil.showMessage(getActivity(), "内容不能大于200字");
                    return;
                }
                InputMethodManager im = (InputMethodManager) msg_box.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                // Clearing the box is safe here because comment_txt already holds a copy of the
                // text.
                msg_box.setText("");
                // 评论内容作为JS字符串字面量传入，避免引号等字符破坏脚本
                if (isComment) {
                    // For example index 3, values a, b, c and text hi give
                    // javascript:onload(3,"a","b","c","hi",1); the else branch differs only in the
                    // final 2.
                    String url = "javascript:onload(" + index + "," + JSONObject.quote(mvalue1) + "," + JSONObject.quote(mvalue2) + "," + JSONObject.quote(mvalue3)
                            + "," + JSONObject.quote(comment_txt) + ",1)";
                    webview.loadUrl(url);
                } else {
                    String url = "javascript:onload(" + index + "," + JSONObject.quote(mvalue1) + "," + JSONObject.quote(mvalue2) + "," + JSONObject.quote(mvalue3)
                            + "," + JSONObject.quote(comment_txt) + ",2)";
                    webview.loadUrl(url);
                }

            }
        });

        // Toggles between the emoji panel and the keyboard: opening the panel hides the keyboard,
        // and closing it refocuses the box and shows the keyboard.
        showToolClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    emojiLinearLayout.setVisibility(View.VISIBLE);
                    InputMethodManager im = (InputMethodManager) msg_box.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                } else {
                    msg_box.setFocusable(true);
                    msg_box.setFocusableInTouchMode(true);
                    msg_box.requestFocus();
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(msg_box, 0);
                    emojiLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // 表情
        this.mPager = (ViewPager) this.view.findViewById(cn.com.quarelor.oa.R.id.pager);
        // The adapter sends picks to emojiListener and drives the tab strip and circle indicator
        // along with the pager.
        this.mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(), emojiListener, mPager,
                (LinearLayout) this.view.findViewById(R.id.emoji_tab),
                (CircleIndicator) this.view.findViewById(R.id.circle),
                2);
        this.mPager.setAdapter(mAdapter);
        this.mPager.setCurrentItem(0);
    }

    /**
     * A value of 0 is ignored. The delete emoji applies Smilies.delEditText to the whole text and
     * moves the cursor to the end. Any other emoji inserts its key at the cursor, but only when
     * the key starts with "/".
     */
    private EmojiListener emojiListener = new EmojiListener() {

        @Override
        public void addEmoji(Emoji e) {
            if (e.value == 0) {
                return;
            } else if (e.value == R.drawable.emoji_del) {
                msg_box.setText(Smilies.delEditText(msg_box.getText().toString()));
                Selection.setSelection(msg_box.getText(), msg_box.getText().length());
                msg_box.requestFocus();
            } else {
                if (e.key.startsWith("/")) {
                    int selection = msg_box.getSelectionStart();
                    Editable edit = msg_box.getText();
                    edit.insert(selection, e.key);
                }
            }
        }
    };

    /**
     * Not a framework override, so it only works if the host passes key events in. It returns true
     * after stepping the WebView back, and false when there is no history, leaving the key to the
     * caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the page's own load() function instead of reloading the URL, so the current page stays
     * loaded.
     */
    public void reload() {
        webview.loadUrl("javascript:load()");
    }

    public void getRead() {
        webview.loadUrl("javascript:getRead()");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_img) {
            // For any customized id other than "gctx", a two-choice dialog appears; for "gctx" the
            // editor opens directly.
            final String customizedID = MyApp.getInstance().getCustomizedID();
            if (!"gctx".equals(customizedID)) {

                WorkGroupNewDialog dialog = new WorkGroupNewDialog(
                        getActivity(),
                        R.style.newdialog, new WorkGroupNewDialog.OnSelListener() {
                    @Override
                    public void sel(int i) {
                        if (i == 0) {
                            mSelectPaths = new ArrayList<String>();
                            Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                            intent.putStringArrayListExtra("select_result", mSelectPaths);
                            startActivityForResult(intent, 1596);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        } else if (i == 1) {
                            //其他动态
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            try {
                                final String shareText = clipboard.getText().toString();
                                new AsyncHttpClient().get(shareText, new MyAsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String content) {
                                        super.onSuccess(statusCode, headers, content);
                                        try {
                                            // Adding 19 and 17, the lengths of the two markers
                                            // including the opening quote, moves each start just
                                            // past the quote. If a marker is absent, indexOf gives
                                            // -1 and the start becomes 18 or 16.
                                            int image = content.indexOf("var msg_cdn_url = \"") + 19;
                                            int title = content.indexOf("var msg_title = \"") + 17;
                                            String image1 = content.substring(image, content.length());
                                            String title1 = content.substring(title, content.length());
                                            // Each value ends at the next quote followed by a
                                            // semicolon, e.g. var msg_title = "Hello"; gives
                                            // Hello. If that end is missing, substring throws and
                                            // the catch shows a toast.
                                            int index = image1.indexOf("\";");
                                            String msgCdnUrl = image1.substring(0, index);
                                            int msgTitle = title1.indexOf("\";");
                                            String msg_title = title1.substring(0, msgTitle);

                                            // Passes the fetched URL with the extracted image and
                                            // title to ShareWorkGroupActivity.
                                            Intent intent = new Intent(getActivity(), ShareWorkGroupActivity.class);

                                            intent.putExtra("shareText", shareText);
                                            intent.putExtra("image", msgCdnUrl);
                                            intent.putExtra("title", msg_title);
                                            startActivityForResult(intent, 1596);
                                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMessage(getActivity(), "没有获取到内容");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        ToastUtil.showMessage(getActivity(), "没有获取到内容");
                                    }
                                });
                            } catch (Exception e) {
                                ToastUtil.showMessage(getActivity(), "没有复制内容");
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.show();

            } else {
                mSelectPaths = new ArrayList<String>();
                Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                intent.putStringArrayListExtra("select_result", mSelectPaths);
                startActivityForResult(intent, 1596);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        }
    }

    /**
     * Starts the picker with the camera off, at most 9 images and mode 1, preselecting the current
     * paths; the result comes back as 3040.
     */
    protected void doSelectMultiPhoto() {
        final Intent intent = new Intent(getActivity(), Multi9ImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths);
        }
        startActivityForResult(intent, 3040);
    }

    /**
     * The temp file is created first, so EXTRA_OUTPUT points the camera at an existing file. A
     * failed create is only logged, and the capture still starts with request code 3023.
     */
    protected void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // 指定存储路径，这样就可以保存原图了
        tempImgPath = FileUtil.tempPicPath();
        File temp = new File(tempImgPath);
        try {
            temp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
        startActivityForResult(intent, 3023);
    }

    // ====================相册=====================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mSelectPaths && mSelectPaths.size() > 0) {
            mSelectPaths.clear();
        }
        // Result code 2345 from any request runs the page's load().
        if (resultCode == 2345) {
            reload();
        }
        switch (requestCode) {
            case 3023:
                File temp = new File(tempImgPath);
                // The file was created empty before the capture, so a cancelled capture leaves 0
                // bytes and nothing happens; only files over 100 bytes count as a photo.
                if (temp.length() > 100) {
                    mSelectPaths = new ArrayList<String>();
                    mSelectPaths.add(tempImgPath);
                    Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                    intent.putStringArrayListExtra("select_result", mSelectPaths);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
            case 3040:
                // A null data intent, for example after cancelling the picker, skips the editor.
                // The editor here is started without a result request, so nothing comes back from
                // it.
                if (data != null) {
                    mSelectPaths = data.getStringArrayListExtra("select_result");
                    Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                    intent.putStringArrayListExtra("select_result", mSelectPaths);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mSelectPaths && mSelectPaths.size() > 0) {
            mSelectPaths.clear();
        }
        reload();
        getRead();
    }

    /**
     * Called when the fragment is destroyed.
     */
    @Override
    @TargetApi(16)
    public void onDestroy() {
        // Tears down in order: event bus, Cordova plugins, then a blank page and cleared cache,
        // form data and history. destroy() comes last because the WebView cannot be used after it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webview.pluginManager != null) {
            webview.pluginManager.onDestroy();
        }

        webview.loadUrl("about:blank");

        webview.clearCache(true);
        webview.clearFormData();
        webview.clearHistory();
        webview.destroy();
    }

    /**
     * Delivered on the main thread, so getRead can touch the WebView directly; any exception it
     * throws is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RedEvent event) {
        try {
            getRead();
        } catch (Exception e) {
        }
    }

    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }

    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    /**
     * Supplies the CordovaInterface the CordovaWebView needs while delegating Context calls to the
     * activity. Activity-result routing is empty and onMessage returns null, so plugins get no
     * results or messages through it. Each instance creates its own cached thread pool.
     */
    private class CordovaContext extends ContextWrapper implements CordovaInterface {
        Activity activity;
        protected ExecutorService threadPool = Executors.newCachedThreadPool();

        public CordovaContext(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
        }

        @Override
        public ExecutorService getThreadPool() {
            return threadPool;
        }

        @Override
        public Object onMessage(String id, Object data) {
            return null;
        }
    }
}
