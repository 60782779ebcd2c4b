/*
 * Builds the urge dialog in code rather than from a layout: a vertical LinearLayout holding a
 * description line above a multi-line input. create returns the dialog without showing it. The
 * send button's handler is attached only once the dialog is shown, so a failed check can keep it
 * open. The texts are fixed at construction, so each window object builds dialogs for one
 * document.
 */
package cn.com.quarelor.oa.speech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;

/**
 * The urge (催办) dialog of a document: shows which document it is about and takes the urge
 * message. An empty message is refused with a toast and the dialog stays; send hands the text to
 * the callback (flag 0), cancel tells the callback too.
 */
public class CbEditWindow {

    public interface SignCallBack {
        void callBack(String message, int flag);

        void cancel();
    }

    private final Context context;
    private final String messageType;
    private final String title;
    private final String sender;
    private final String time;

    public CbEditWindow(Context context, String messageType, String title, String sender, String time) {
        this.context = context;
        this.messageType = messageType;
        this.title = title;
        this.sender = sender;
        this.time = time;
    }

    public Dialog create(final SignCallBack callBack) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.convertDIP2PX(context, 16);
        // The padding is 16 dp converted to pixels for the screen, applied left, top and right,
        // with none at the bottom.
        layout.setPadding(padding, padding, padding, 0);
        TextView info = new TextView(context);
        info.setId(R.id.title);
        // The title comes first, then the sender on a new line, then the time after two spaces. A
        // null title becomes empty and an empty sender or time is left out, e.g. title "Memo",
        // sender "", time "09:00" gives "Memo  09:00".
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (!TextUtils.isEmpty(sender)) {
            text.append("\n").append(sender);
        }
        if (!TextUtils.isEmpty(time)) {
            text.append("  ").append(time);
        }
        info.setText(text);
        layout.addView(info);
        final EditText editText = new EditText(context);
        editText.setId(R.id.content);
        editText.setHint("请输入催办内容");
        editText.setMinLines(3);
        layout.addView(editText);

        // The positive button gets a null listener only so that AlertDialog creates it; the real
        // handler is set in onShow, because a listener given to the builder dismisses the dialog
        // on every click, even for an empty message.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("催办")
                .setView(layout)
                .setPositiveButton("发送", null)
                .setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only this button reaches cancel(); the dialog has no cancel or dismiss
                        // listener of its own, so closing it by the back key does not call the
                        // callback.
                        callBack.cancel();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog has been shown, hence the
                // OnShowListener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is trimmed, so a message of only spaces counts as empty and is
                        // refused.
                        String message = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(message)) {
                            Utils.showToast("催办内容不能为空", context);
                            return;
                        }
                        // The dialog is dismissed first, so it is already closed when callBack
                        // runs.
                        dialog.dismiss();
                        callBack.callBack(message, 0);
                    }
                });
            }
        });
        return dialog;
    }

}
