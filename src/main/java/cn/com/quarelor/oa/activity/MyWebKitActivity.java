/*
 * Shows a web page in a ProgressWebView, taking its title from the "title" extra and its URL from
 * "urladdress". The settings enable JavaScript, zoom, DOM storage and geolocation with caching
 * turned off, and the page can call back through a JavaScript object named "handler". After each
 * page finishes, the page's own reloadNum script is invoked, load errors show a toast, and Back
 * steps through web history before closing.
 */
package cn.com.quarelor.oa.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.ProgressWebView;

public class MyWebKitActivity extends BaseActivity {
    private String TAG = "MyWebKitActivity";
    private ProgressWebView webview;
    private String titleMessage;
    private String url;
    private TextView loadView;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "title" extra is required here, since replace is called on it directly; literal "\n"
        // sequences are removed from it.
        this.titleMessage = getIntent().getStringExtra("title").replace("\\n", "");
        this.url = getIntent().getStringExtra("urladdress");
        // Must come before the settings calls, because webview is assigned inside initView.
        initView();
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // Together with LOAD_NO_CACHE below, this makes each opening fetch the page fresh.
        webview.clearCache(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (webview != null) {
            // Exposed to page scripts as window.handler; only methods annotated with
            // @JavascriptInterface, here show, can be called from the page.
            webview.addJavascriptInterface(new Handler(), "handler");
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError erro) {
                    super.onReceivedError(view, request, erro);
                    MyWebKitActivity.this.showToast("加载失败");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // 页面加载完成后调用页面脚本 reloadNum
                    view.loadUrl("javascript:reloadNum()");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // Returning false lets the WebView load every URL it navigates to itself
                    // instead of handing it to another app.
                    return false;
                }


            });
        }
        webview.requestFocus();
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.loadUrl(this.url);

    }

    /**
     * Bridge object for page scripts; its calls arrive on a WebView background thread, not on the
     * UI thread.
     */
    class Handler {
        @JavascriptInterface
        public void show(String url) {
            // Closes the activity when the page reports exactly this failure string; any other
            // value is ignored.
            if (url.equals("pocketwallet_fail,error_codeZMCSP.alipay_account_notexisted")) {
                finish();
            }
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.cordova_webview);
    }

    private void initView() {
        webview = (ProgressWebView) findViewById(R.id.webview);
        // actionBar is inherited from BaseActivity; its home button shows a close icon and
        // finishes the activity.
        actionBar.setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_close;
            }

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitleMsg() {
                return titleMessage;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and only when there is none left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
