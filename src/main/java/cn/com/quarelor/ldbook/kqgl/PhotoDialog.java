package cn.com.quarelor.ldbook.kqgl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Asks where the sign-in photo comes from. After it closes, callType tells the choice: 1 the
 * photo album, 2 the camera, 0 none.
 */
public class PhotoDialog extends Dialog {

    public int callType = 0;

    public PhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(choice("从相册选择", 1));
        layout.addView(choice("拍照", 2));
        layout.addView(choice("取消", 0));
        setContentView(layout);
    }

    private Button choice(String text, final int type) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callType = type;
                dismiss();
            }
        });
        return button;
    }
}
