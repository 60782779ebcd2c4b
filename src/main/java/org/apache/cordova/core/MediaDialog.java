/*
 * A three-button choice dialog for picking or capturing an image, video or audio item. The type
 * string passed to the constructor only sets the button labels. Each button records its choice in
 * the public callType field and then dismisses the dialog, so a dismiss listener can read callType
 * to learn which button was pressed.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.quarelor.oa.R;

public class MediaDialog extends Dialog {

	private String type;
	private Context context;
	/**
	 * 1 means select, 2 means take and 0 means cancel. The field is never reset on show, so a
	 * dismissal that does not come from a button keeps the last value, which is 0 if no button was
	 * ever pressed.
	 */
	public int callType = 0;

	public MediaDialog(Context context, int theme, String type) {
		super(context, theme);
		this.type = type;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog.onCreate runs on the first show, so the buttons exist and are wired only from
		// then on.
		creatDialog();
	}

	private void creatDialog() {
		this.setContentView(R.layout.oa_photo_dialog);
		Button but_select = (Button) this.findViewById(R.id.but_select);
		Button but_take = (Button) this.findViewById(R.id.but_take);
		Button but_cancel = (Button) this.findViewById(R.id.but_cancel);
		
		// type must be non-null. Any value other than "image", "video" or "audio" keeps the
		// layout's own button texts.
		if(type.equals("image")){
			but_select.setText(R.string.oa_select_from_album);
			but_take.setText(R.string.oa_take_photo);			
		}else if(type.equals("video")){
			but_select.setText(R.string.oa_select_from_album);
			but_take.setText(R.string.oa_take_video);
		}else if(type.equals("audio")){
			but_select.setText(R.string.oa_select_from_record_files);
			but_take.setText(R.string.oa_audio);
		}

		but_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// callType is set before dismiss() so that dismiss listeners already see the new
				// value.
				callType = 1;
				MediaDialog.this.dismiss();
			}
		});
		but_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callType = 2;
				MediaDialog.this.dismiss();
			}
		});
		but_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callType = 0;
				MediaDialog.this.dismiss();
			}
		});
	}

}
