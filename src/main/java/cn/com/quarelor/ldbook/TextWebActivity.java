/*
 * Plain-text note editor for a NoteFilePojo passed in the intent. The note's "mid" extra names its
 * backing file, "<mid>_note.html" in the note folder under FileUtil's base path, and onCreate
 * loads any saved text into the editor. The back button, the save button and the system back key
 * all call doSave, which writes non-empty text, hides the keyboard and finishes.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class TextWebActivity extends BaseActivity implements View.OnClickListener {
    private NoteFilePojo target;
    /**
     * Shared file-name suffix; each note's file is its id, an underscore and this name.
     */
    private String outFile = "note.html";
    private EditText editText;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);
        target = (NoteFilePojo) getIntent().getSerializableExtra("target");
        // The id comes from the separate "mid" extra and defaults to 0 when absent, so every note
        // opened without it maps to 0_note.html.
        target.mId = getIntent().getLongExtra("mid", 0L);
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edit_text);
        // For mId 42 this path ends in note/42_note.html, the same name doSave passes to
        // FileUtil.createNoteFile.
        File outF = new File(FileUtil.getBasePath().getAbsolutePath() + File.separator + "note" +
                File.separator + target.mId + "_" + outFile);
        // With no saved file the editor starts empty; a read failure is logged and also leaves it
        // empty.
        if (outF.exists()) {
            String data = "";
            try {
                data = FileUtil.readStringFromFile(outF.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            editText.setText(data);
            // Puts the cursor after the loaded text.
            editText.setSelection(editText.getText().length());
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(target.getFileNmae());
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back button saves before leaving, the same as the save button.
                doSave();
                break;
            case R.id.save:
                doSave();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back also saves the note.
        doSave();
    }

    private void doSave() {
        // Empty text is never written, so clearing the editor leaves any earlier saved file as it
        // was.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            try {
                FileUtil.writeStringToFile(FileUtil.createNoteFile(target.mId + "_" + outFile).getAbsolutePath(),
                        editText.getText().toString());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                // On a write failure the screen stays open, so the text is not lost.
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
