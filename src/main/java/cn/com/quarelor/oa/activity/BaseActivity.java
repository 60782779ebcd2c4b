/*
 * Gives every OA screen a fixed font scale, optional screenshot blocking, a portrait lock on
 * phones, a loading indicator and a bridge to its action bar. onCreate must run initLayout before
 * it looks up R.id.actionBar. Every method that touches the bar checks it for null, so screens
 * without the bar still work. Fragments reach these methods through the ActionBarListener
 * interface.
 */
package cn.com.quarelor.oa.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.zhy.http.okhttp.OkHttpUtils;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base of the OA screens: the subclass sets its layout in initLayout(), and the layout's
 * R.id.actionBar (an oa.widgets.ActionBar) is driven through ActionBarListener by the activity
 * and the fragments it hosts. A BackListener, while set, takes the back key.
 */
public abstract class BaseActivity extends FragmentActivity implements ActionBarListener {

    /**
     * Null when the layout has no R.id.actionBar; the methods that return a view then return null.
     */
    protected ActionBar actionBar;

    /**
     * Only one at a time: a new listener replaces the old one, and removeBaclListener clears it.
     */
    private BackListener backListener;

    private TextView loadView;

    public abstract void initLayout();

    /**
     * Keeps the system font scale from changing the layouts.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any scale other than 1 resets the configuration to its defaults, so text is sized as at
        // scale 1 whatever the system setting is.
        if (res.getConfiguration().fontScale != 1) {
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots and screen capture are blocked only when the stored FLAG_SECURE value is
        // exactly 1; the default 0 leaves them allowed.
        if (Constant.getValue("FLAG_SECURE", 0) == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Phones are locked to portrait; on a pad the screen may rotate.
        if (!Constant.PAD_FLAG()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // initLayout sets the content view, so it must run first or findViewById cannot find the
        // bar.
        initLayout();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
    }

    public ActionBar getOAActionBar() {
        return actionBar;
    }

    /**
     * The shared HTTP client (requests can be cancelled by tag through it).
     */
    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void setRightMsg(String msg) {
        if (actionBar != null) {
            actionBar.setRightMsg(msg);
        }
    }

    /**
     * Takes the view that shows the loading animation, and shows it.
     */
    public void initLoadImg(TextView view) {
        loadView = view;
        // If GifDrawable cannot read the resource, the same drawable is shown as a still image
        // instead; either way it sits above the view's text.
        try {
            GifDrawable gif = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gif, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
        showLoadImg();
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

    @Override
    public void changeTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setHomeAction(ActionBar.Action action) {
        if (actionBar != null) {
            actionBar.setHomeAction(action);
        }
    }

    @Override
    public View addRightAction(ActionBar.Action action) {
        if (actionBar != null) {
            return actionBar.addRightAction(action);
        }
        return null;
    }

    @Override
    public void removeRightActions() {
        if (actionBar != null) {
            actionBar.removeRightActions();
        }
    }

    /**
     * Screens with a side menu open it here.
     */
    @Override
    public void openMenu() {
    }

    @Override
    public EditText setSearch(ActionBar.Action action) {
        if (actionBar != null) {
            return actionBar.setSearchAction(action);
        }
        return null;
    }

    @Override
    public void addBaclListener(BackListener listener) {
        backListener = listener;
    }

    @Override
    public void removeBaclListener() {
        backListener = null;
    }

    @Override
    public void onBackPressed() {
        // A set listener consumes the key completely: the activity neither finishes nor plays the
        // slide animation.
        if (backListener != null) {
            backListener.onBackListener();
            return;
        }
        super.onBackPressed();
        // The slide-right animation replaces the default exit, matching BaseFragment.finish.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
