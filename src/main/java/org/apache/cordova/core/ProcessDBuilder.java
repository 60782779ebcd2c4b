/*
 * Builds a borderless progress dialog. The constructor creates one Dialog with the process layout
 * and hides its "main" view. The chained setters change that same Dialog, and create returns it,
 * so setters called after create still affect the returned dialog.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.quarelor.oa.R;

public class ProcessDBuilder {
/**
 * Final and set only once, so every create call returns the same Dialog.
 */
private final Dialog mD;
private Context mContext;
public ProcessDBuilder(Context context){
	this.mContext = context;
	mD = new Dialog(mContext, R.style.oa_IgDialog);
	mD.setContentView(R.layout.oa_process_dialog);
	mD.findViewById(R.id.main).setVisibility(View.GONE);
}
public ProcessDBuilder setNormalRotate() {
	ImageView spaceshipImage = (ImageView) mD.findViewById(R.id.refresh_icon);
	spaceshipImage.setVisibility(View.VISIBLE);
	Animation rotate = AnimationUtils.loadAnimation(mContext,
			R.anim.oa_rotate_spinner);
	// reset restarts the loaded animation from its beginning before it is attached to the
	// now-visible icon.
	rotate.reset();
	spaceshipImage.startAnimation(rotate);
	return this;
}
public Dialog create(){
	return mD;
}
public ProcessDBuilder setCancelable(boolean flag){
	mD.setCancelable(flag);
	return this;
}
}
