/*
 * Runs the cache-cleaning screen, which shows three category sizes and a total from
 * CacheClearUtils. Tapping the clear button spins the ring views of the categories that are not
 * empty and shows interim percentages. It then deletes the offline-data cache, the FileUtil base
 * path and an IM folder on external storage, and hands mHandler to CacheClearUtils.clearCaches.
 * Two seconds later it stops the spin, forces all percentages to 100% and sends message 1 to
 * mHandler, which reloads the sizes and restores the idle layout. Empty checks throughout test
 * whether the formatted size string starts with "0".
 */
package cn.com.quarelor.ldbook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.util.CacheClearUtils;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.word.util.FileUtil;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;

import org.apache.cordova.core.OffLineDataUtil;

/**
 * 清除缓存
 */
@SuppressLint("NewApi")
public class ClearCacheActivity extends Activity {
	/**
	 * Ring views spun while cleaning: greenView tracks getImageSize, redView tracks getFilesSize
	 * and blueView tracks getOtherSize, as the branch choices in onClick show.
	 */
	private View greenView, redView, blueView;

	private LinearLayout topLinear, bottomLinear;
	private TextView clearBtn, greenSize, redSize, blueSize, ljwjText;
	private TextView greenPer, redPer, bluePer, allPer, allSize;
	/**
	 * Running percentage shown during a clean; initSth resets it to 20 and then adds 6 per
	 * category.
	 */
	private int start = 10;
	private ImageView imgBtn;

	/**
	 * Created during activity construction, so it is bound to the main thread and may touch views.
	 * CacheClearUtils.clearCaches also receives it, so it can post messages too.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The total is refreshed for every message, before the branch on what.
			allSize.setText(getString(R.string.zwtxljwj)
					+ CacheClearUtils.getAllFilesSize());

			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(),
						getString(R.string.fileno), Toast.LENGTH_LONG).show();

				break;
			case 1:

				Toast.makeText(getApplicationContext(),
						getString(R.string.clear_success), Toast.LENGTH_LONG)
						.show();

				// 清除成功后重新加载已使用空间
				loadDesc();
				// Restores the idle layout that onClick swapped out: the size panel is shown again
				// and the progress panel hidden.
				topLinear.setVisibility(View.VISIBLE);
				ljwjText.setText(getString(R.string.ljwj));
				bottomLinear.setVisibility(View.INVISIBLE);

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Status-bar tinting only runs on API 23 and up; bg_mode 0 uses the title colour with the
		// light-status-bar flag set, and any other mode uses a fixed dark colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SharedPreferences settings = getSharedPreferences(
					"oa_preference", Context.MODE_PRIVATE);
			int type = settings.getInt("bg_mode", 0);
			if(type==0){
				StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
			}else{
				StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
			}
    	}

		setContentView(R.layout.activity_clear_cache);
		initView();

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any size string beginning with '0' counts as nothing to clean, so the user gets
				// a toast and nothing is deleted.
				if (CacheClearUtils.getAllFilesSize().startsWith("0")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.zsmyhcwj), Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Switches to the in-progress icons; loadDesc puts the idle icons back once
				// cleaning is reported.
				greenSize.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.tpl, 0, 0);
				redSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wjc, 0, 0);
				blueSize.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.qtl, 0, 0);

				topLinear.setVisibility(View.INVISIBLE);
				bottomLinear.setVisibility(View.VISIBLE);

				ljwjText.setText("正在清理\n垃圾文件");

				ObjectAnimator animator = ObjectAnimator.ofFloat(greenView,
						"rotation", 0.0f, 360f);
				ObjectAnimator animator2 = ObjectAnimator.ofFloat(redView,
						"rotation", 0.0f, 360f);
				ObjectAnimator animator3 = ObjectAnimator.ofFloat(blueView,
						"rotation", 0.0f, 360f);

				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator2.setRepeatCount(ValueAnimator.INFINITE);
				animator3.setRepeatCount(ValueAnimator.INFINITE);

				// The 1000 ms duration applies to each child animator; with infinite repeats the
				// set runs until the delayed cancel below.
				final AnimatorSet set = new AnimatorSet();
				set.setDuration(1000);

				if (!CacheClearUtils.getAllFilesSize().startsWith("0")) {

					// Spins only the rings of non-empty categories. If image and files are both
					// empty, only blueView turns; if only image is empty, red and blue turn; if
					// none are empty, all three turn.
					if (CacheClearUtils.getImageSize().startsWith("0")
							&& CacheClearUtils.getFilesSize().startsWith("0")) {
						set.playTogether(animator3);
						set.start();
					} else if (CacheClearUtils.getImageSize().startsWith("0")
							&& CacheClearUtils.getOtherSize().startsWith("0")) {
						set.playTogether(animator2);
						set.start();
					} else if (CacheClearUtils.getFilesSize().startsWith("0")
							&& CacheClearUtils.getOtherSize().startsWith("0")) {
						set.playTogether(animator);
						set.start();
					} else if (CacheClearUtils.getImageSize().startsWith("0")) {
						set.playTogether(animator2, animator3);
						set.start();
					} else if (CacheClearUtils.getFilesSize().startsWith("0")) {
						set.playTogether(animator, animator3);
						set.start();
					} else if (CacheClearUtils.getOtherSize().startsWith("0")) {
						set.playTogether(animator, animator2);
						set.start();
					} else {
						set.playTogether(animator, animator2, animator3);
						set.start();
					}
				}

				// Sets the interim percentages before any deletion runs, so the labels show
				// progress while the folders are removed.
				initSth();

				// The offline cache path is only deleted while external storage is mounted; the
				// FileUtil base path is deleted either way.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					deleteFile(new File(OffLineDataUtil.getCacheFile()));
				}
				deleteFile(FileUtil.getBasePath());
				
				CacheClearUtils.clearCaches(new File(Environment
						.getExternalStorageDirectory() + "/quarelorIM/"),
						mHandler);

				// The 2000 ms delay is fixed and does not wait for deletion. deleteFile has
				// already run synchronously on the UI thread by the time this is posted.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						set.cancel();
						mHandler.sendEmptyMessage(1);
						redPer.setText("100%");
						bluePer.setText("100%");
						greenPer.setText("100%");
					}
				}, 2000);

			}
		});

	}

	
	/**
	 * Overloads Activity.deleteFile(String) rather than overriding it. Deletes depth-first,
	 * because a directory can only be deleted once it is empty. A null listFiles result ends the
	 * loop, and failed deletes are ignored without notice.
	 */
	public void deleteFile(File file){      
        if(file.exists()){                     
            if(file.isFile()){                
                file.delete();            
            }else if(file.isDirectory()){                  
                File files[] = file.listFiles();                  
                for(int i=0;files!=null && i<files.length;i++){                 
                    this.deleteFile(files[i]);             
                }        
            }     
            file.delete();      
        }
    } 
	
	/**
	 * Worked values: with no category empty the labels read green 26%, red 32%, blue 38%. With
	 * only the image size empty they read green 100%, red 32%, blue 38%. An empty category always
	 * shows 100%, and the counter still advances past it.
	 */
	protected void initSth() {
		start = 20;
		if (!CacheClearUtils.getAllFilesSize().startsWith("0")) {

			if (CacheClearUtils.getImageSize().startsWith("0")
					&& CacheClearUtils.getFilesSize().startsWith("0")) {
				start += 6;
				greenPer.setText("100%");
				start += 6;
				redPer.setText("100%");
				start += 6;
				bluePer.setText(start + "%");
			} else if (CacheClearUtils.getImageSize().startsWith("0")
					&& CacheClearUtils.getOtherSize().startsWith("0")) {
				start += 6;
				greenPer.setText("100%");
				start += 6;
				redPer.setText(start + "%");
				start += 6;
				bluePer.setText("100%");
			} else if (CacheClearUtils.getFilesSize().startsWith("0")
					&& CacheClearUtils.getOtherSize().startsWith("0")) {
				start += 6;
				greenPer.setText(start + "%");
				start += 6;
				redPer.setText("100%");
				start += 6;
				bluePer.setText("100%");
			} else if (CacheClearUtils.getImageSize().startsWith("0")) {
				start += 6;
				greenPer.setText("100%");
				start += 6;
				redPer.setText(start + "%");
				start += 6;
				bluePer.setText(start + "%");
			} else if (CacheClearUtils.getFilesSize().startsWith("0")) {
				start += 6;
				greenPer.setText(start + "%");
				start += 6;
				redPer.setText("100%");
				start += 6;
				bluePer.setText(start + "%");
			} else if (CacheClearUtils.getOtherSize().startsWith("0")) {
				start += 6;
				greenPer.setText(start + "%");
				start += 6;
				redPer.setText(start + "%");
				start += 6;
				bluePer.setText("100%");
			} else {
				start += 6;
				greenPer.setText(start + "%");
				start += 6;
				redPer.setText(start + "%");
				start += 6;
				bluePer.setText(start + "%");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sizes are reloaded each time the screen becomes visible, so they reflect deletions made
		// elsewhere.
		loadDesc();
	}

	/**
	 * Fills the three category labels, the total and the storage-usage line, and resets the idle
	 * icons.
	 */
	private void loadDesc() {
		greenSize.setText(CacheClearUtils.getImageSize());
		redSize.setText(CacheClearUtils.getFilesSize());
		blueSize.setText(CacheClearUtils.getOtherSize());

		greenSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tpb, 0,
				0);
		redSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wjb, 0, 0);
		blueSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qtb, 0,
				0);

		allSize.setText(getString(R.string.zwtxljwj)
				+ CacheClearUtils.getAllFilesSize());
		allPer.setText(getString(R.string.zwtxzjbd) + CacheClearUtils.getSDPerSize()
				+ getString(R.string.dcckj));

	}

	private void initView() {

		Utils.changeActionbarBg(getApplication(), findViewById(R.id.rela), R.id.imgBtn);
		greenView = (View) findViewById(R.id.greenView);
		ljwjText = (TextView) findViewById(R.id.ljwjText);
		redView = (View) findViewById(R.id.redView);
		blueView = (View) findViewById(R.id.blueView);

		topLinear = (LinearLayout) findViewById(R.id.topLinear);
		bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
		// The progress panel starts hidden; only a clear tap swaps it in.
		bottomLinear.setVisibility(View.INVISIBLE);

		clearBtn = (TextView) findViewById(R.id.clearBtn);

		greenSize = (TextView) findViewById(R.id.greenSize);
		redSize = (TextView) findViewById(R.id.redSize);
		blueSize = (TextView) findViewById(R.id.blueSize);

		greenPer = (TextView) findViewById(R.id.greenPer);
		redPer = (TextView) findViewById(R.id.redPer);
		bluePer = (TextView) findViewById(R.id.bluePer);

		allPer = (TextView) findViewById(R.id.allPer);
		allSize = (TextView) findViewById(R.id.allSize);
		imgBtn = (ImageView) findViewById(R.id.imgBtn);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
