/*
 * Shows the user's balance as yuan with at most two decimals, read from the login preferences as a
 * whole number of cents, and closes the screen with a slide animation when the back button is
 * tapped. onCreate inflates the layout and runs ButterKnife.bind before bindView, because bindView
 * writes to the bound title and amount fields.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import java.text.DecimalFormat;

public class MyChangeActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.btnBack)
    ImageView btnBack;
    @Bind(R.id.textTitle)
    TextView textTitle;
    @Bind(R.id.amount)
    TextView amount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redbag_change);
        ButterKnife.bind(MyChangeActivity.this);
        btnBack.setOnClickListener(this);
        bindView();
    }
    private void bindView() {
        textTitle.setText(R.string.change);
        SharedPreferences tl_info = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        // A missing "money" key yields 0, which shows as "￥0".
        int iPacketMenoy = tl_info.getInt("money", 0);
        // Float division turns cents into yuan: 1234 becomes 12.34, and because "#.##" drops
        // trailing zeros, 1200 shows as "￥12".
        float packet= (float) iPacketMenoy/100;
        DecimalFormat    df   = new DecimalFormat("#.##");//保留2位
        amount.setText("￥"+df.format(packet));
    }
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.btnBack) {
            finish();
            // Called right after finish so the closing transition uses these slide animations.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
