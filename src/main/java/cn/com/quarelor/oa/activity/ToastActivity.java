/*
 * Shows the intent's "msg" text as a toast through showToast and finishes at once, with no layout
 * of its own.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;

public class ToastActivity extends BaseActivity {

	@Override
	public void initLayout() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToast(getIntent().getStringExtra("msg"));
		finish();
	}

}
