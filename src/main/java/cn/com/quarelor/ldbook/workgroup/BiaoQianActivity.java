/*
 * Shows a text field and a save button built in code; save checks the trimmed text and, if it is
 * not empty, returns it to the caller and closes.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 存为标签: names the people just picked as a label. Answers with result code 9988 and the name
 * under "biaoqian"; an empty name is refused.
 */
public class BiaoQianActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("标签名字");
        layout.addView(name);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces is refused like an empty one.
                String text = name.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(BiaoQianActivity.this, "请输入标签名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("biaoqian", text);
                // The result code is 9988, not RESULT_OK, so the caller must test for 9988 to read
                // the name.
                setResult(9988, data);
                finish();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }
}
