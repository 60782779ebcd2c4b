/*
 * Shows a red-packet dialog with no title bar. onCreate sets the layout, binds the views through
 * ButterKnife, and then wires the close and open images to this dialog's click handler. The close
 * image dismisses the dialog; the open image only shows a toast with the open_rb string.
 */
package cn.com.quarelor.ldbook.zwhb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.ToastUtil;

public class RedBagDialog extends Dialog implements View.OnClickListener {

    @Bind(R.id.closeImg) ImageView closeImg;
    @Bind(R.id.txImg) ImageView txImg;
    @Bind(R.id.nameText) TextView nameText;
    @Bind(R.id.msgText)TextView msgText;
    @Bind(R.id.msgText2)TextView msgText2;
    @Bind(R.id.openRgImg)ImageView openRgImg;
    /**
     * Used as the context for the toast in onClick.
     */
    private Context ctx;

    public RedBagDialog(Context context) {
        // The one-argument form applies the ImageloadingDialogStyle theme.
        super(context, R.style.ImageloadingDialogStyle);
        this.ctx = context;
    }

    public RedBagDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redbag_dialog);
        // Must come after setContentView, because the views are looked up in the content just set.
        ButterKnife.bind(this);
        // Runs after binding; before it, the @Bind fields are still null.
        bindView();
    }

    private void bindView(){
        openRgImg.setImageResource(R.drawable.redbg_chb);
        closeImg.setOnClickListener(this);
        openRgImg.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeImg:
                dismiss();
                break;
            case R.id.openRgImg:
                ToastUtil.showMessage(ctx, MyApp.getContext().getResources().getString(R.string.open_rb));
                break;

        }
    }
}
