/*
 * Offers the same photo_workgroup_dialog menu as WorkGroupNewDialog but sets no button text, so
 * the layout's own labels show. Tapping btn_take, btn_album or btn_wz calls the OnSelListener with
 * 0, 1 or 2 and then dismisses. Cancel and the tmtp image only dismiss. The listener comes from
 * the constructor and is read on each click, so it must be non-null at that point.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;

public class WorkGroupPhotoDialog2 extends Dialog{


		private Context context;
		private OnSelListener onSelListener;
		
		public WorkGroupPhotoDialog2(Context context, int theme,OnSelListener onSelListener) {
			super(context,theme);
			this.context = context;
			this.onSelListener = onSelListener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			creatDialog();
		}

		private void creatDialog(){
			setContentView(R.layout.photo_workgroup_dialog);
			Button btn_album = (Button) findViewById(R.id.btn_album);
			Button btn_take = (Button) findViewById(R.id.btn_take);
			Button btn_wz = (Button) findViewById(R.id.btn_wz);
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
			// The button is hidden after its handler is attached, so the index-2 handler stays
			// wired but cannot be tapped while btn_wz is gone. In practice callers see only 0 or
			// 1.
			btn_wz.setVisibility(View.GONE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		/**
		 * The index i is fixed per button: btn_take sends 0, btn_album 1 and btn_wz 2.
		 */
		public interface OnSelListener{
			public void sel(int i);
		}

}
