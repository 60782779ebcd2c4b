/*
 * Lets the user send a group red packet by entering a count, an amount in yuan and a message of up
 * to 20 characters, then submitting once both count and amount are filled. onCreate first requests
 * the group's member list through PushSDK. Replies come back as broadcasts to commitReceiver,
 * which either stores the member count or, after a send, finishes on success. A loading dialog
 * guards each request, and a 30-second handler timeout dismisses it with a failure toast if no
 * broadcast arrives. The balance shown and checked is read in cents from the login preferences on
 * every use.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.text.DecimalFormat;

public class RedBagSendActivity extends Activity implements View.OnClickListener {
    /**
     * Built once when the class loads, from the application context; its length marks where the
     * colored amount span starts.
     */
    private static final String MY_PACKET =MyApp.getContext().getResources().getString(R.string.dqlqye)+" : ";
    /**
     * Format string whose %s is filled with the member count by showGroupCount.
     */
    private static final String GROUP_COUNT = MyApp.getContext().getResources().getString(R.string.bqg)+"%s"+MyApp.getContext().getResources().getString(R.string.person);

    @Bind(R.id.btnBack)  ImageView btnBack;
    @Bind(R.id.rgCountEdit)  EditText rgCountEdit;
    @Bind(R.id.rgAmountEdit)  EditText rgAmountEdit;
    @Bind(R.id.msgEdit)  EditText msgEdit;
    @Bind(R.id.textTitle)
    TextView textTitle;
    @Bind(R.id.btn_commit)
    Button btnCommit;


    @Bind(R.id.button1)
    TextView amountTV;
    @Bind(R.id.button2)
    TextView  groupTV;
    @Bind(R.id.text)
    TextView  myPacketTV;
    //数据
    private TalkerRow row;
    //群成员的个数
    private int memberCount;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.redbag_send);
        IntentFilter filter = new IntentFilter("cn.com.quarelor.ldbook.send_red_bag_action");
        // Registered before any request is sent so that no reply arrives unheard; it is
        // unregistered in onDestroy.
        registerReceiver(commitReceiver, filter);
        ButterKnife.bind(RedBagSendActivity.this);
        // The group row must come as the "user" extra, and its pid identifies the group in both
        // requests.
        row = (TalkerRow) getIntent().getSerializableExtra("user");

        //获取一次群成员的列表
        showDialog();
        // The dialog and its timeout are started just before this member request goes out. Until
        // the reply sets memberCount it stays 0, so toCommit rejects every count.
        byte[] GroupList = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), row.getPid());
        PushSDK.getInstance().sendData(this,GroupList);
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commitReceiver);
        // Drops any pending timeout so it cannot show a toast after the activity is gone.
        handler.removeCallbacks(timeOut);
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    private void showPacket(){
        float packet= (float) myPacket()/100;
        DecimalFormat df = new DecimalFormat("#.##");
        // The balance in cents is shown in yuan, e.g. 1050 as "10.5元"; the span colors everything
        // after the prefix, amount and unit together.
        SpannableString ss = new SpannableString(MY_PACKET+ df.format(packet) +"元");
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_title)),
                MY_PACKET.length(),ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myPacketTV.setText(ss);
    }


    private void showGroupCount(int number){
        groupTV.setText(String.format(GROUP_COUNT,number));
    }

    private void initData(){
        showPacket();

        btnBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        rgCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a text of exactly "0" is cleared, and that change runs the watcher again so
                // afterTextChanged updates the button.
                if(s.toString().equals("0")){
                    rgCountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeEnable();
            }
        });

        //留言最多20个字
        msgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = msgEdit.getText().toString();
                int max = 20;
                // Longer text is cut to 20 characters and the cursor moved to its end. setText
                // reruns this watcher, which then finds the text within the limit and stops.
                if (text.length() > max) {
                    msgEdit.setText(text.substring(0, max));
                    msgEdit.setSelection(msgEdit.getText().toString().length());
                }
            }
        });

        rgAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str=rgAmountEdit.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    int d=str.indexOf(".");
                    if (d!=-1){
                        // Keeps two decimals: for "12.345" the dot is at index 2 and 6 - 2 = 4 >
                        // 3, so the text becomes "12.34", and the nested watcher call then sees a
                        // valid value.
                        if (str.length()-d>3){
                            rgAmountEdit.setText(str.substring(0, d+3));
                            rgAmountEdit.setSelection(rgAmountEdit.getText().toString().length());
                        }
                    }
                    // Preview of the amount: "12" shows as "￥12.00" but "12.5" as "￥12.5", since
                    // ".00" is appended only to text without a dot.
                    if (rgAmountEdit.getText().toString().contains(".")) {
                        amountTV.setText("\uffe5" + rgAmountEdit.getText().toString());
                    } else {
                        amountTV.setText("\uffe5" +rgAmountEdit.getText().toString()+".00");
                    }
                } else {
                    amountTV.setText("\uffe5" + "0.00");
                }
                changeEnable();
            }
        });
    }

    /**
     * 第一次出事话的时候, 如果没有填写红包个数、红包钱的时候, 按钮不可使用
     */
    private void  changeEnable(){
        // Submitting needs both amount and count, and the watchers call this after every edit.
        if(TextUtils.isEmpty(rgAmountEdit.getText().toString()) || TextUtils.isEmpty(rgCountEdit.getText().toString())){
            btnCommit.setEnabled(false);
        }else{
            btnCommit.setEnabled(true);
        }
    }



    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()){
            case R.id.btnBack:finish();break;
            case R.id.btn_commit:
                toCommit();
                break;
            default:break;
        }
    }

    /**
     * Runs 30 seconds after showDialog if no broadcast has removed it; it closes the dialog and
     * reports the request as failed.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            UtilsHelper.showToast(getResources().getString(R.string.qqsb)+"!");
        }
    };

    private Dialog loadDialog;

    private void showDialog() {
        loadDialog = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.request_server)
                .setRotate()
                .setCancelable(false)
                .create();
        loadDialog.show();
        // commitReceiver and onDestroy remove this callback, and removeCallbacks drops every
        // pending post of timeOut.
        handler.postDelayed(timeOut, 30 * 1000);
    }

    private void toCommit() {
        if(TextUtils.isEmpty(rgCountEdit.getText().toString())){
            return;
        }

        // Checked as a double first, so a count beyond int range gets a message instead of a
        // parseInt exception.
        if(Double.valueOf(rgCountEdit.getText().toString())>2147483647){
            UtilsHelper.showToast(getResources().getString(R.string.hbsetd));
            return;
        }

        int packetCount = Integer.parseInt(rgCountEdit.getText().toString());
        if(packetCount <= 0){
            UtilsHelper.showToast(getResources().getString(R.string.hbbxdyl));
            return;
        }

        // memberCount comes from the member-list broadcast and is 0 until then, so no count passes
        // before it arrives.
        if(packetCount > memberCount){
            UtilsHelper.showToast(getResources().getString(R.string.hbsbndyqrs));
            return;
        }


        // Converts the amount to cents by rounding: "12.34" gives 1234. The amount is compared
        // against the cached balance, which is also in cents.
        int packetMoney;
        try {
            packetMoney = Math.round(Float.parseFloat(rgAmountEdit.getText().toString()) * 100);
        } catch (NumberFormatException e) {
            UtilsHelper.showToast( getResources().getString(R.string.jesrbzq));
            return;
        }
        // Compares cents with the balance from preferences, and a larger amount is refused.
        if(packetMoney>myPacket()){
            UtilsHelper.showToast( getResources().getString(R.string.lqbz));
            return;
        }
        if(packetMoney==0){
            UtilsHelper.showToast( getResources().getString(R.string.jesrbzq));
            return;

        }
        // Ten or more packets need at least 100 cents in total, so 10 packets with 99 cents are
        // refused.
        if (packetCount>=10 ){
            if (packetMoney<100){
                UtilsHelper.showToast( getResources().getString(R.string.ntxql));
                return;
            }
        }

        // Each packet must average at least one cent: 5 cents over 6 packets is 0.0083 yuan each
        // and is refused.
        if (packetMoney /100.0/packetCount<0.01){
            UtilsHelper.showToast( getResources().getString(R.string.ntxql));
            return;
        }

        PersonModel account = MyApp.getInstance().getAccount();
        // The amount goes in cents with the count and message; the group's pid and name come from
        // row, and the sender's id and name from the account.
        byte[] sendRedPacketResult = SendRequest.SendRedPacket(Method.ChatType.Group_Chat, account.getUserid(), row.getPid(),
                row.getName(), account.getName(), packetMoney, packetCount, msgEdit.getText().toString());
        // The outcome arrives through commitReceiver, which clears the loading dialog and its
        // timeout.
        showDialog();
        PushSDK.getInstance().sendData(this, sendRedPacketResult);
    }

    /**
     * Handles both reply kinds. A true flag means the send succeeded; otherwise a "count" other
     * than -1 is a member-list reply, and without one the failure toast is shown.
     */
    private BroadcastReceiver commitReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            handler.removeCallbacks(timeOut);
            boolean code = intent.getBooleanExtra("flag", false);
            if (code) {
                // Refreshes the balance text from preferences before closing.
                showPacket();
                finish();
            } else {
                int memberCount = intent.getIntExtra("count", -1);
                if (memberCount != -1) {
                    RedBagSendActivity.this.memberCount = memberCount;
                    showGroupCount(memberCount);
                } else {
                    UtilsHelper.showToast(getResources().getString(R.string.hbslhjebpp));
                }
            }
        }
    };

    /**
     * Read fresh on each call so any update to the stored "money" value is seen; returns 0 if the
     * key is absent.
     */
    private int myPacket() {
        SharedPreferences tl_info = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        return tl_info.getInt("money", 0);
    }

}
