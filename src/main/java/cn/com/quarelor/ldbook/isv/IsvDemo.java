package cn.com.quarelor.ldbook.isv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;

/**
 * Stand-in for the speech SDK's voiceprint unlock screen (the SDK is served by no registry), opened from the
 * lock screen (which closes itself). It takes no voice, so it verifies none: a tap on 按住说话 is refused, as a
 * failed check is, and brings back the gesture lock. Back does not leave it, as it does not leave the lock screen.
 */
public class IsvDemo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("声纹验证");
        layout.addView(title);
        Button speak = new Button(this);
        speak.setText("按住说话");
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(IsvDemo.this, "声纹验证失败", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(IsvDemo.this, CheckGesPwdActivity.class));
                finish();
            }
        });
        layout.addView(speak);
        setContentView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
