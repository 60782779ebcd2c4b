/*
 * Builds the meeting panel entirely in code and keeps it in step with three inputs: state,
 * createID and the file list. Each setter stores its value and rebuilds only what depends on it,
 * updateEnd for the end button and showFiles for the file rows, both comparing against the
 * signed-in user id that me() reads afresh on each call. The head line shows or hides the content
 * block (file rows, upload, end) on each tap, and close() hides it from outside. Button taps are
 * forwarded to the callback when one is set.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.web.Method;

/**
 * The meeting panel over a meeting chat: a head line (meeting name and start time) that opens and
 * closes the panel, the meeting's files (each deletable by its uploader or the meeting's creator),
 * a button to upload a file and, for the creator while the meeting runs (state 1), a button to end
 * it. The actions go to the SlidingCallback.
 */
public class SlidingDrawerUp extends LinearLayout {

    public interface SlidingCallback {
        void delete(Method.AttachFile file);

        void uploadFile();

        void endMeeting();
    }

    private final TextView head;
    private final LinearLayout content;
    private final LinearLayout files;
    private final Button endButton;
    private SlidingCallback callback;
    /**
     * Kept non-null, so the equals calls in updateEnd and showFiles can be made on it directly.
     */
    private String createID = "";
    /**
     * Defaults to 1, the running state, until setState says otherwise.
     */
    private int state = 1;
    private Method.AttachFileList data;

    public SlidingDrawerUp(Context context) {
        this(context, null);
    }

    public SlidingDrawerUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        head = new TextView(context);
        head.setPadding(20, 20, 20, 20);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content block starts GONE, so the first tap on the head line opens it.
                content.setVisibility(content.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(head);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setVisibility(GONE);
        files = new LinearLayout(context);
        files.setOrientation(VERTICAL);
        content.addView(files);
        Button upload = new Button(context);
        upload.setText("上传文件");
        upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.uploadFile();
                }
            }
        });
        content.addView(upload);
        endButton = new Button(context);
        endButton.setText("结束会议");
        endButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.endMeeting();
                }
            }
        });
        content.addView(endButton);
        addView(content);
        // Applies the default state and createID to the end button before any setter runs.
        updateEnd();
    }

    public void setCallback(SlidingCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String name, long startMillis) {
        head.setText(name + "  " + DateUtil.formatTime(startMillis));
    }

    public void setState(int state) {
        this.state = state;
        updateEnd();
    }

    public void setCreateID(String createID) {
        // A null creator id becomes "", which keeps the equals calls on createID from throwing.
        this.createID = createID == null ? "" : createID;
        updateEnd();
        // Delete buttons depend on the creator id, so the file rows are rebuilt too.
        showFiles();
    }

    public void setData(Method.AttachFileList data) {
        this.data = data;
        showFiles();
    }

    /**
     * Any failure reading the account gives "", so a missing account does not break the panel.
     */
    private String me() {
        try {
            return MyApp.getInstance().getAccount().getUserid();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shown only while state is 1 and the signed-in user is the meeting's creator; any other state
     * hides it.
     */
    private void updateEnd() {
        endButton.setVisibility(state == 1 && createID.equals(me()) ? VISIBLE : GONE);
    }

    private void showFiles() {
        // Rows are rebuilt from scratch each time, so repeated calls never stack duplicates.
        files.removeAllViews();
        if (data == null) {
            return;
        }
        String me = me();
        for (final Method.AttachFile file : data) {
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(file.szFileName);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // The uploader of a file, or the creator of the meeting, gets a delete button on that
            // row.
            if (me.equals(file.szUpUserID) || me.equals(createID)) {
                Button delete = new Button(getContext());
                delete.setText("删除");
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is removed from the same list object given to setData and the
                        // rows are redrawn before the callback hears of it, so the row vanishes at
                        // once.
                        data.remove(file);
                        showFiles();
                        if (callback != null) {
                            callback.delete(file);
                        }
                    }
                });
                row.addView(delete);
            }
            files.addView(row);
        }
    }

    public void close() {
        content.setVisibility(GONE);
    }

    /**
     * After this, upload, end and delete taps reach no one.
     */
    public void destory() {
        callback = null;
    }
}
