/*
 * Takes a free-text suggestion from one edit box and posts it as JSON to a feedback endpoint.
 * ButterKnife fills the edit field in onCreate and clears it in onDestroy. Tapping the submit
 * button runs submit(). submit() checks connectivity and reads the trimmed text through
 * getContent. It rejects empty text or text over 300 characters with a dialog. Otherwise it shows
 * a progress dialog and sends userId, content, time and a version string. The response callbacks
 * dismiss that dialog. They then either close the screen with a success toast or show a failure
 * toast.
 */
package cn.com.quarelor.ldbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements ConfigureTitleBar {


    /**
     * The left item carries only the back drawable and no listener is assigned here, unlike
     * FileListActivity's back item.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;

        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.feed_advice);
    }

    /**
     * Set by ButterKnife.bind in onCreate and nulled by unbind in onDestroy, so it can only be
     * read between those two calls.
     */
    @Bind(R.id.suggestion_edit)
    EditText suggestion_edit;

    private Context context;
    /**
     * Holds the trimmed text from the latest submit tap, rewritten by getContent before each
     * validation.
     */
    private String suggestion;

    private AsyncHttpClient client;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Must come after setContentView, because binding looks the edit box up in the inflated
        // layout.
        ButterKnife.bind(this);

        this.context = this;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Releases the bound field before the activity is torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick(R.id.submit_btn)
    void submit() {
        // Connectivity is checked first; an offline tap never reads the text and goes straight to
        // the no-network dialog.
        if (InternetTool.haveInternet(context)) {
            // Must run before the checks below, which read the suggestion field that it sets.
            getContent();

            // Whitespace-only input counts as empty here, since getContent trims it first.
            if (TextUtils.isEmpty(suggestion)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.notice)
                        .setMessage(
                                getResources().getString(
                                        R.string.enter_feed_content))
                        .setPositiveButton(
                                getResources()
                                        .getString(R.string.confirm), null)
                        .show();

            } else {
                // The limit applies to the trimmed length in chars: 300 passes, 301 shows the
                // max-length dialog.
                if (suggestion.length() > 300) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.notice)
                            .setMessage(
                                    getResources().getString(
                                            R.string.feed_maxlen))
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                } else {
                    // The progress dialog stays up until onSuccess or onFailure calls
                    // disMissDialog.
                    ConnectWebDialogTool.showDialog(context);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                        jsonObject.put("content", suggestion);
                        jsonObject.put("time", Utils.getFormatDateTime(System.currentTimeMillis()));
                        // app version as "versionName : versionCode"
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                        // Stays empty, so the device field is an empty string, when packageInfo is
                        // null.
                        StringBuilder stringBuilder = new StringBuilder();

                        if (packageInfo != null) {
                            // When versionName is unset, the literal text "null" is used. For
                            // example, name 1.2 with code 5 gives "1.2 : 5".
                            String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                            String versionCode = packageInfo.versionCode + "";
                            stringBuilder.append("" + versionName + "" + " : " + versionCode);
                        }

                        jsonObject.put("device", stringBuilder.toString());

                        OkHttpUtils.getInstance();
                        // The JSON text is the raw request body, and the handler below receives
                        // the outcome of the call.
                        OkHttpUtils.postString().content(jsonObject.toString()).url(Constant.FEEDBACK_RUL()).build().execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                ConnectWebDialogTool.disMissDialog();
                                // Success is judged by a substring match on the raw response text,
                                // not by parsing it as JSON.
                                if (s.contains("success")) {
                                    // Only a successful reply closes the screen; on failure the
                                    // typed text stays in the box for another try.
                                    finish();
                                    LogUtil.showToast(getString(cn.com.quarelor.oa.R.string.oa_feedback_submit_success));
                                } else {
                                    LogUtil.showToast(getString(cn.com.quarelor.oa.R.string.oa_feedback_submit_fail));
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                ConnectWebDialogTool.disMissDialog();
                                LogUtil.showToast(getString(cn.com.quarelor.oa.R.string.oa_feedback_submit_fail));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // No-network dialog; its confirm button has a null listener, so it only closes the
            // dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.notice)
                    .setMessage(
                            getResources().getString(R.string.nonet))
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
    }

    private void getContent() {
        // Reads the edit box on every call, so it depends on suggestion_edit still being bound.
        suggestion = suggestion_edit.getText().toString().trim();
    }

    /**
     * Returns 0 when the package lookup throws, after printing and logging the error.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versionCode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed, so the push-right animation applies to the exit
        // transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The email must be a local part of letters, digits, _, - or . followed by '@'. The domain is
     * one or more label-dot groups, or a bracketed three-number dotted prefix. It ends in a 2–4
     * letter or 1–3 digit label and an optional ']'. A domain with no dot, like x@y, fails.
     */
    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);

        return m.matches();
    }
}
