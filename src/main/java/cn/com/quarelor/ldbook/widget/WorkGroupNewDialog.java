/*
 * Shows a pop-up menu built from the photo_workgroup_dialog layout. It relabels two of the
 * layout's buttons with work-group posting texts and hides the third. Each visible choice button
 * passes a fixed index to the caller's OnSelListener and then dismisses the dialog. The cancel
 * button and the tmtp image only dismiss. The listener is supplied at construction and must be
 * non-null by the time a choice is tapped.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;

public class WorkGroupNewDialog extends Dialog{


		private Context context;
		private OnSelListener onSelListener;
		
		public WorkGroupNewDialog(Context context, int theme,OnSelListener onSelListener) {
			super(context,theme);
			this.context = context;
			this.onSelListener = onSelListener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			creatDialog();
		}

		/**
		 * Called from onCreate after super.onCreate, so the layout is inflated and the handlers
		 * are wired once, when the dialog is first created.
		 */
		private void creatDialog(){
			setContentView(R.layout.photo_workgroup_dialog);
			Button btn_album = (Button) findViewById(R.id.btn_album);
			Button btn_take = (Button) findViewById(R.id.btn_take);
			Button btn_wz = (Button) findViewById(R.id.btn_wz);
			
			btn_take.setText("发工作圈");
			btn_album.setText("分享内容到工作圈");
			// With btn_wz gone, this dialog only ever sends the listener 0 (btn_take) or 1
			// (btn_album).
			btn_wz.setVisibility(View.GONE);
			
			Button btn_cancel = (Button) findViewById(R.id.but_cancel);
			ImageView tmtp = (ImageView) findViewById(R.id.tmtp) ;
			tmtp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			btn_album.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSelListener.sel(1);
					dismiss();
				}
			});
			btn_take.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSelListener.sel(0);
					dismiss();
				}
			});
			btn_wz.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSelListener.sel(2);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		/**
		 * Receives the index of the tapped button. The dialog calls it before dismissing itself.
		 */
		public interface OnSelListener{
			public void sel(int i);
		}

}
