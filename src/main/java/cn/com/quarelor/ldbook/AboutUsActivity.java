/*
 * Shows one of two pages, chosen by comparing the "title" extra with the sysm string resource: a
 * text with the app's version code and name plus a usage note, or the bundled about_us.html in a
 * WebView. The same title is returned to the title bar by getBarTitle. When Constant's THEME flag
 * is 1, onCreate picks a light or dark theme from the stored bg_mode preference before inflating
 * the layout, and changeBgColor later repaints the root, the action bar and the back button for
 * the same mode. getVersionCode and getVersionString read this app's own package info, and
 * getForegroundColorSpan paints the version part red.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.tools.Constant;

/**
 * //关于我们
 */
public class AboutUsActivity extends BaseActivity implements
        ConfigureTitleBar {

    private WebView webView;
    private String title;
    private LinearLayout rootView;

    /**
     * Returns 0 when the package lookup fails, so the shown text then starts with "0 - ".
     */
    private int getVersionCode(Context cont) {
        int versions = 0;
        try {
            // 获取软件版本号，
            versions = cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versions;
    }

    /**
     * Falls back to an empty string when the lookup fails, so the shown text then ends with " - ".
     */
    private String getVersionString(Context cont) {
        try {
            return cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 字符串中的部分文字颜色.
     */
    public SpannableString getForegroundColorSpan(String chars, int start, int end, int color) {
        // Colours characters start to end-1 of chars. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge uncoloured. start and end must lie within chars, or setSpan throws.
        SpannableString spannableString = new SpannableString(chars);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views use it. bg_mode 0
        // selects the light style and any other value selects the dark one.
        if (Constant.getValue("THEME", 0) == 1) {
            if (getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0) {
                this.setTheme(R.style.oa_AppLignBaseTheme);
            } else {
                this.setTheme(R.style.oa_AppDarkBaseTheme);
            }
        }
        setContentView(R.layout.activity_aboutus);
        // rootView is only used by changeBgColor, so activity_aboutus must contain a view with
        // this id.
        rootView = (LinearLayout) findViewById(com.zhihu.matisse.R.id.root);
        title = getIntent().getStringExtra("title");
        webView = (WebView) findViewById(R.id.content);
        TextView contentTxt = (TextView) findViewById(R.id.input_edit);
        // A missing title extra makes equals return false, so the WebView branch runs.
        if (getResources().getString(R.string.sysm).equals(title)) {
            contentTxt.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            String str = getVersionCode(this) + " - " + getVersionString(this);
            // The red span always starts at offset 6. It covers exactly the version only when the
            // nowversion label and the full-width colon together are six characters long. For
            // example, str "12 - 1.2.0" has 10 characters and gives offsets 6 to 16.
            contentTxt.setText(getForegroundColorSpan(getResources().getString(R.string.nowversion) + "：" + str + "\n\n" + getText(R.string.use_desc), 6, 6 + str.length(), Color.RED));
        } else {
            contentTxt.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/" + "about_us.html");
        }
        // Runs after the views are found, because changeBgColor needs rootView to be set.
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back; // 导航图标
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    /**
     * bg_mode is read again with the same rule as in onCreate: 0 gives the home_bg background and
     * a blue action bar, and any other value gives the dark variants.
     */
    private void changeBgColor() {
        int mode = getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0);
        if (mode == 0) {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#00a4ec"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
        } else {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
    }
}
