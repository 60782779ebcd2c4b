/*
 * Builds a small screen in code, with a title and one button. Pressing the button saves the
 * signed-in account's user id and name into NameKeyStorage under FACE_ID and FACE_LOGIN_NAME,
 * shows a toast and closes the screen. These two stored values are all that this screen records.
 */
package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;

/**
 * 人脸录入 (settings). The camera is the device's; this stand-in enrols the signed-in user's face
 * under the user id (NameKeyStorage FACE_ID and FACE_LOGIN_NAME), which FaceLoginActivity then
 * accepts.
 */
public class FaceImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, so this screen has no XML resource to edit.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("人脸录入");
        layout.addView(title);
        Button enrol = new Button(this);
        enrol.setText("录入");
        enrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameKeyStorage nks = new NameKeyStorage(FaceImportActivity.this);
                // This expects an account to be signed in; if getAccount() returned null, this
                // line would throw a NullPointerException.
                nks.putString(NameKeyStorage.FACE_ID, MyApp.getInstance().getAccount().getUserid());
                nks.putString(NameKeyStorage.FACE_LOGIN_NAME, MyApp.getInstance().getAccount().getName());
                Toast.makeText(FaceImportActivity.this, "录入成功", Toast.LENGTH_SHORT).show();
                // finish runs after the toast is queued, and the toast still shows after the
                // activity has closed.
                finish();
            }
        });
        layout.addView(enrol);
        setContentView(layout);
    }
}
