/*
 * Records a new gesture by having the user draw it twice. The first draw is held in tempKey, and
 * the second must equal it. A confirmed key of at least four characters is then saved through
 * setFinish, either directly or, when GESTURE_SYNC is 1, only after the server reports success.
 * setFinish stores the key both in CacheUtils and in the per-user GestureLockInfo record, the two
 * places the unlock screen reads.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.am.gesturelocklib.widget.GestureLockView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class SetGesPwdActivity extends Activity{

    private GestureLockView mGlvSet;
    private TextView mTvTip;
    /**
     * tempKey holds the first draw, and hasInput says whether the next draw is the confirming one;
     * the load_again link resets both.
     */
    private String tempKey = null;
    private boolean hasInput = false;
    private ImageView mic_image;
    TextView load_again;

    ImageView btn_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ges_pwd);

        initView();
        initGesLock();
    }

    private void initView() {
        mTvTip = (TextView) findViewById(R.id.mTvTip);
        mGlvSet = (GestureLockView) findViewById(R.id.mGlvSet);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        mic_image = (ImageView) findViewById(R.id.mic_image);
        load_again = (TextView) findViewById(R.id.load_again);
        load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempKey = null;
                hasInput = false;
                mTvTip.setText("创建手势密码");
                mTvTip.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.colorPrimaryDark));
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        if(TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())){
            AvatarUtil.displayLoginLocalIcon(mic_image);
        }else{
            AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount().getIcon(), mic_image);
        }



    }

    private void initGesLock() {
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
            public void OnGestureFinish(boolean success, final String key) {
                // The first draw is stored whatever its length, so a short key still moves on to
                // the confirming step, with a warning shown instead of the prompt.
                if (!hasInput) {
                    tempKey = key;
                    hasInput = true;
                    mGlvSet.setUpDiyColor(true);
                    if (tempKey.length() < 4) {
                        mTvTip.setText("手势密码最少要连线四个点");
                    } else {
                        mTvTip.setText("请再次绘制手势密码");
                        mTvTip.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.colorPrimaryDark));
                    }


                } else {
                    // Example: drawing the same 5-character key twice passes both checks and saves
                    // it. Drawing a 3-character key twice shows the minimum warning and returns
                    // before hasInput is reset, so the next draw is again compared with that
                    // 3-character key.
                    if (tempKey.equals(key)) {
                        if (tempKey.length() < 4){
                        	mTvTip.setText("手势密码最少要连线四个点");
                            return;
                         }
                        // With sync on, the user id and key are URL-encoded into the query. Only a
                        // JSON reply whose status is "success" saves the key locally; anything
                        // else, including an unparsable body, shows a failure toast.
                        if(Constant.getValue("GESTURE_SYNC",0)==1){
                            OkHttpUtils.get()
                                    .url(String.format( Constant.FUNCTION_URL()+ "settings_saveShouShiPath.do?userId=%s&shouShiPath=%s", Uri.encode(MyApp.getInstance().getAccount().getUserid()),Uri.encode(key)))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Utils.showToast("设置失败",getContext());
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {

                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                String status = jsonObject.getString("status");
                                                if("success".equals(status)){
                                                    setFinish(key);
                                                    return;
                                                }
                                            }catch (Exception e){

                                            }

                                            Utils.showToast("设置失败",getContext());
                                        }
                                    });
                        }else{
                            setFinish(key);
                        }


                    } else {
                        // A mismatch discards the first draw, and hasInput is cleared below, so
                        // the next draw starts over as a first draw.
                        mGlvSet.setUpDiyColor(false);
                        mTvTip.setText("与上一次手势密码不一致，请重新绘制");
                        mTvTip.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.ared));
                        tempKey = "";
                    }
                    // Runs right after the sync request is sent, without waiting for its reply, so
                    // a failed upload leaves the user to draw the pattern twice again.
                    hasInput = false;
                }
            }
        });
    }


    /**
     * Saves a confirmed key. The unlock time, the key and the live flag go to CacheUtils. The
     * per-user GestureLockInfo row is then updated if it exists or inserted otherwise, and the
     * screen closes.
     */
    private void setFinish(String key)
    {
        mGlvSet.setUpDiyColor(true);

        CacheUtils.setString(SetGesPwdActivity.this, MyConst.NOW_TIME, DateUtil.msgCurrentTime());
        CacheUtils.setString(SetGesPwdActivity.this, MyConst.GESTRUE_PWD_KEY, key);
        CacheUtils.setBoolean(SetGesPwdActivity.this, MyConst.GESTRUE_IS_LIVE, true);

        String userid = MyApp.getInstance().getAccount().getUserid();
        if(GestureLockInfo.Doesitexist(userid)){

            GestureLockInfo.updatePassword(userid, key);
        }else {
            GestureLockInfo.insert(userid, key);
        }

        Toast.makeText(SetGesPwdActivity.this, "设置手势成功", Toast.LENGTH_SHORT).show();

        finish();
    }




    /**
     * Returns this so the anonymous listeners can pass the activity as a Context.
     */
    private Context getContext(){
        return this;
    }
}
