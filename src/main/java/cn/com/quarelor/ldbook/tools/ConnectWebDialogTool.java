/*
 * Keeps one shared "connecting to server" dialog in a static field, so repeated showDialog calls
 * reuse it instead of stacking dialogs. showDialog rebuilds the dialog when its owning activity
 * has finished. The dismiss listener and disMissDialog both clear the field, so the next call
 * creates a fresh dialog.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

/**
 * 连接服务器Dialog
 * 
 */
public class ConnectWebDialogTool {

	public static Dialog processDialog;

	/**
	 * 处理对话框 Dialog
	 * 
	 * @param mContext
	 */
	public static void showDialog(Context mContext) {
		if (processDialog != null) {
			// 所属界面已结束时，旧对话框不再可用
			Activity owner = processDialog.getOwnerActivity();
			// A dialog owned by a finishing or destroyed activity other than the caller is dropped
			// here and rebuilt for the new context.
			if (owner != null && owner != mContext && (owner.isFinishing() || owner.isDestroyed())) {
				processDialog = null;
			}
		}
		if (processDialog == null) {
			processDialog = new TwDialogBuilder(mContext)
					.setTitle(R.string.attention)
					.setMessage(R.string.message_connect_server).setRotate()
					.create();
			if (mContext instanceof Activity) {
				processDialog.setOwnerActivity((Activity) mContext);
			}

			processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					processDialog = null;
				}
			});
		}
		if (!processDialog.isShowing())
			processDialog.show();
	}

	/**
	 * 取消对话框
	 */
	public static void disMissDialog() {
		if (processDialog != null && processDialog.isShowing()) {// 如果对话框正在显示则 dismiss
			processDialog.dismiss();
			processDialog = null;
		}
		System.gc();
	}
}
