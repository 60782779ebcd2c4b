package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.event.FaceLoginEvent;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;

import de.greenrobot.event.EventBus;

/**
 * Unlock by face. The camera and the face matcher are the device's; this stand-in takes the face
 * in front of the camera to be the one enrolled in FaceImportActivity (NameKeyStorage FACE_ID),
 * so a check passes only while a face is enrolled. A passed check posts FaceLoginEvent, which
 * closes the lock screen.
 */
public class FaceLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("人脸识别");
        layout.addView(title);
        Button check = new Button(this);
        check.setText("开始识别");
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameKeyStorage nks = new NameKeyStorage(FaceLoginActivity.this);
                if (TextUtils.isEmpty(nks.getString(NameKeyStorage.FACE_ID))) {
                    Toast.makeText(FaceLoginActivity.this, "未录入人脸", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK);
                EventBus.getDefault().post(new FaceLoginEvent());
                finish();
            }
        });
        layout.addView(check);
        setContentView(layout);
    }
}
