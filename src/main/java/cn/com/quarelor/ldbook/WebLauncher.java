/*
 * Handles an incoming link asking the signed-in user to share their public details with another
 * app. If the user is signed in and has not been kicked, it shows a consent screen naming the app
 * from the link's "appname" parameter. Confirming sends the name and username as JSON to the
 * "callBackScheme" address through a VIEW intent. Otherwise the same link is passed to
 * LoginActivity and this screen closes.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebLauncher extends cn.com.quarelor.oa.activity.BaseActivity{

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_auth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences loginSp = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        String dataString = getIntent().getDataString();
        boolean kick = loginSp.getBoolean("isKick", false);
        // "isKick" is read from the login preferences, and either that flag or a logged-out state
        // sends the user to log in.
        if(!MyApp.getInstance().isLoginOut() && !kick){
            setHomeAction(new ActionBar.Action() {
                @Override
                public String getTitleMsg() {
                    return getResources().getString(cn.com.quarelor.oa.R.string.app_name);
                }

                @Override
                public int getDrawable() {
                    return R.drawable.icon_back;
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public void performAction(View view) {
                }
            });
            // The incoming link's parameters are read into a map by name.
            Map<String, String> params = Utils.URLRequest(dataString);
            TextView tv = findViewById(com.zhihu.matisse.R.id.title);
            tv.setText(String.format("向【%s】提供以下权限即可继续操作", params.get("appname")));

            TextView b1 = findViewById(R.id.button1);
            b1.setText("获取您的公开信息（姓名，电话，头像等）");
            b1.setSelected(true);
            // Shown selected and disabled, as the only permission on offer, which the user cannot
            // change.
            b1.setEnabled(false);

            final String callBackScheme = params.get("callBackScheme");

            findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> data = new HashMap<>();
                    // The "depart" key carries the account's username.
                    data.put("name", MyApp.getInstance().getAccount().getName());
                    data.put("depart", MyApp.getInstance().getAccount().getUsername());
                    JSONObject js = new JSONObject(data);
                    // With no callback address the screen just closes and sends nothing.
                    if (callBackScheme == null) {
                        finish();
                        return;
                    }
                    String callback = String.format("%s?data=%s", callBackScheme, js.toString());
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(callback));
                    startActivity(intent);
                    finish();
                }
            });
        }else{
            Intent i = new Intent(this, LoginActivity.class);
            // The original link is handed to the login screen unchanged.
            i.setData(Uri.parse(dataString));
            startActivity(i);
            finish();
        }

    }
}
