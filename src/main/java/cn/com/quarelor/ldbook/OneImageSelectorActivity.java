/*
 * Hosts an image-picking fragment and collects the chosen paths in resultList, returned to the
 * caller under EXTRA_RESULT. The intent's limit, mode and camera flag, plus a default list in
 * multi mode, go to the fragment in a Bundle, and the fragment calls back here on each select,
 * unselect, single pick or camera shot. Single picks and camera shots finish at once; multi-select
 * waits for the confirm button, whose label shows the count against the limit. A result for
 * request 3040 either finishes with that data or unselects grid images missing from the list it
 * returns.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.fragment.OneImageSelectorFragment;
import cn.com.quarelor.ldbook.model.AlbumModel;
import cn.com.quarelor.ldbook.model.Image;
import cn.com.quarelor.ldbook.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OneImageSelectorActivity extends FragmentActivity implements
		OneImageSelectorFragment.Callback {


	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 选择结果，返回为 ArrayList&lt;String&gt; 图片路径集合  */
	public static final String EXTRA_RESULT = "select_result";
	/** 默认选择集 */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/**
	 * Read from app resources when the class first loads, so MyApp's context must exist by then.
	 */
	public static final String RECCENT_PHOTO = MyApp.getContext().getResources().getString(R.string.recent_imgs);

	private int mDefaultCount;
	private Button mSubmitButton;
	/**
	 * Paths picked so far; in multi mode it starts as the caller's default list.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Selection handed back when the 3040 request is cancelled.
	 */
	private ArrayList<String> backresultList = new ArrayList<String>();
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_default);
		
		Intent intent = getIntent();
		// Defaults are a limit of 5, multi mode and no camera.
		mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 5);
		int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		// A default list is only taken in multi mode.
		if(mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
			resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		}

		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
		bundle.putInt(EXTRA_SELECT_MODE, mode);
		bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
		bundle.putStringArrayList("default_result",resultList);
		getSupportFragmentManager().beginTransaction().add(R.id.image_grid,
				Fragment.instantiate(this, OneImageSelectorFragment.class.getName(), bundle))
				.commit();

		//Activity Return key
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mSubmitButton = (Button) findViewById(R.id.commit);
		// A non-empty default list starts the button enabled with its count; 2 paths against the
		// default limit read confirm(2/5).
		if (resultList != null && resultList.size() > 0){
			mSubmitButton.setText(getString(R.string.confirm)+"(" + resultList.size() + "/" + mDefaultCount + ")");
			mSubmitButton.setEnabled(true);
		}else{
			mSubmitButton.setText(R.string.confirm);
			mSubmitButton.setEnabled(false);
		}
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm returns only when at least one path is chosen.
				if (resultList != null && resultList.size() > 0) {
					//Return to the image data
					Intent data = new Intent();
					data.putStringArrayListExtra(EXTRA_RESULT, resultList);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	public void onSingleImageSelected(String path) {
		Intent data = new Intent();
		// The path is added to resultList and the whole list is returned immediately.
		resultList.add(path);
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onImageSelected(String path) {
		// Repeats are skipped, so selecting a path twice keeps the count.
		if(!resultList.contains(path)) {
			resultList.add(path);
		}
		// Select the number of graphics update
		if(resultList.size() > 0){
			mSubmitButton.setText(getString(R.string.confirm)+"(" + resultList.size() + "/" + mDefaultCount + ")");
			if(!mSubmitButton.isEnabled()) {
				mSubmitButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onImageUnselected(String path) {
		// Both branches set the same label; when the count reaches 0, the plain label and a
		// disabled button replace it.
		if(resultList.contains(path)) {
			resultList.remove(path);
			mSubmitButton.setText(getString(R.string.confirm)+"(" + resultList.size() + "/" + mDefaultCount + ")");
		}else{
			mSubmitButton.setText(getString(R.string.confirm)+"(" + resultList.size() + "/" + mDefaultCount + ")");
		}
		if(resultList.size() == 0) {
			mSubmitButton.setText(R.string.confirm);
			mSubmitButton.setEnabled(false);
		}
	}


	@Override
	public void onCameraShot(File imageFile) {
		// A null file leaves the activity open.
		if(imageFile != null) {
			Intent data = new Intent();
			resultList.add(imageFile.getAbsolutePath());
			data.putStringArrayListExtra(EXTRA_RESULT, resultList);
			setResult(RESULT_OK, data);
			finish();
		}
	}


	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3040) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}else if(resultCode == RESULT_CANCELED) {
				// On cancel, the returned list is the selection to keep; each image the fragment
				// holds as selected whose path is not in it is collected and unselected in the
				// grid.
				if(backresultList != null && backresultList.size() > 0){
					backresultList.clear();
				}
				backresultList = data.getStringArrayListExtra("back_select_result");
				for(int i = 0;i<backresultList.size();i++){
					Log.e("imgsel", "resultList:path"+backresultList.get(i).toString());
				}
					//Unselect grid images that are no longer in the returned selection
				pickerFragment = (OneImageSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.image_grid);
				List<Image> images = pickerFragment.getmImageAdapter().getmSelectedImages();
				List<Image> arrayList = new ArrayList<Image>();
				Log.e("imgsel", "images.size()"+images.size());
				for (int i = 0; i < images.size(); i++) {
					Log.e("imgsel", "images.get(i).path"+images.get(i).path);
					if (!backresultList.contains(images.get(i).path)) {
						arrayList.add(images.get(i));
					}
				}
				pickerFragment.UnselectImageFromGridImage(arrayList, 1);
			}  
		}
	}

	/**
	 * Looked up from the image_grid container only when a cancelled 3040 result arrives.
	 */
	private OneImageSelectorFragment pickerFragment;
	/**
	 * Read Album Photos Interface callback
	 */
	public interface OnLocalAlbumListener {
		void onAlbumLoaded(List<AlbumModel> albumList);
	}

	/**
	 * The latest reading photo list callback interface
	 */
	public interface OnLocalReccentListener {
		void onPhotoLoaded(List<PhotoModel> imageList);
	}
}
