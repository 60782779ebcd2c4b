/*
 * Plays a video message either from a file already on the device or from the server, downloading
 * it to a cache file first. In onCreate, a video url containing "||" names a file in the video
 * folder and playback is set up at once. Otherwise the server url is built and the cache file is
 * named after its MD5. The play button's tag tracks state (0 stopped or paused, 1 playing), and
 * loadFlag records that playback has been set up, which decides whether onDestroy deletes the
 * cache file. onPause finishes the activity, so leaving the screen always ends it.
 */
package cn.com.quarelor.ldbook;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlaybackActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
	private AdaptiveSurfaceView videoView;
	
	private VideoPlaybackManager playbackManager;
	/**
	 * This starts as the video folder and, for a local video, becomes the video file inside it.
	 */
	private File videoFile;
	private String videoUrl;
	/**
	 * Only set for a server video. It stays null for local ones, so null checks on it tell the two
	 * cases apart.
	 */
	private File localFile;
	
	/**
	 * Set true once the player has prepared or finished. Until then, tapping the video does not
	 * pause.
	 */
	private boolean isDown=false;
	private ImageView playBtn;
	private ImageView thumbImgView;
	/**
	 * Kept so onDestroy can disconnect a download that is still running.
	 */
	private HttpURLConnection conn;
	private ImageView progressBar;
	private VideoMsgItem msgItem;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.video_play);
		msgItem = (VideoMsgItem)getIntent().getSerializableExtra("video_msg");
		// finish is called first, then return skips all the view setup below.
		if(TextUtils.isEmpty(msgItem.getVideoUrl())){
			finish();
			Toast.makeText(this, getString(R.string.video_noexist), Toast.LENGTH_SHORT).show();
			return;
		}
		thumbImgView = (ImageView)findViewById(R.id.image_icon);
		FileUtil.getBasePath();
		videoFile = FileUtil.getVideoPath();
		// In the local form, the part before "||" is a thumbnail file name in the video folder.
		// Otherwise the message is a path under the server's postdata/ folder.
		if(msgItem.getMsg().contains("||")){
			thumbImgView.setImageURI(Uri.parse(videoFile+"/"+msgItem.getMsg().split("\\|\\|")[0]));
		}else{
			ImageLoader.getInstance().displayImage(String.format(MyApp.getInstance().getFileBaseUrl(0)+"postdata/%s",msgItem.getMsg()),thumbImgView);
		}
		playBtn = (ImageView)findViewById(R.id.button3);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.setOnClickListener(this);
		playBtn.setTag(0);
		videoView = (AdaptiveSurfaceView)findViewById(R.id.videoView);
		videoView.setOnClickListener(this);
		playbackManager = new VideoPlaybackManager(this,videoView,playbackHandler);
		if(msgItem.getVideoUrl().contains("||")){//本地视频
			// The pipes are escaped because split takes a regular expression.
			videoFile = new File(videoFile,msgItem.getVideoUrl().split("\\|\\|")[0]);
			if (!videoFile.exists()) {
				finish();
				Toast.makeText(this, getString(R.string.video_noexist), Toast.LENGTH_SHORT).show();
				return;
			}
			// Set before setup, so the first play tap skips playVideo and only calls start.
			loadFlag = true;

			try {
				playbackManager.setupPlayback(videoFile.getAbsolutePath());
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VideoPlaybackActivity.this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
					}
				});
				finish();
			}
		}else{//服务器端视频
			videoUrl = String.format(MyApp.getInstance().getFileBaseUrl(0)+"postdata/%s",msgItem.getVideoUrl());
			// The same url always maps to the same cache file, so a file downloaded earlier is
			// reused without another download.
			String fileName = Md5.encode(videoUrl);
			localFile = new File(videoFile.getAbsoluteFile()+"/"+fileName);
			progressBar = (ImageView)findViewById(R.id.refresh_icon);
		}
	}
	private void playVideo() {
		// a local video has no download file; its playback is already set up
		if (localFile != null && localFile.exists()) {
			loadFlag = true;

			try {
				playbackManager.setupPlayback(localFile.getAbsolutePath());
			} catch (Exception e) {
				finish();
				Toast.makeText(this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
			}
		} else {
			progressBar = (ImageView)findViewById(R.id.refresh_icon);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (playbackManager != null) {
			playbackManager.pause();
		}
		// Finishing here means a paused video is never resumed on return. The activity is rebuilt
		// from its intent instead.
		finish();
	}
	@Override
	protected void onDestroy() {
		if (playbackManager != null) {
			playbackManager.dispose();
		}
		// Nulling the handler drops the activity's reference to it once playback is disposed.
		playbackHandler = null;
		// loadFlag is false when no playback was set up, so the cache file may be partial. This
		// also deletes a complete cached file that was opened but never played.
		if(!loadFlag){//关闭的时候下载是否完成
			if (localFile != null) {
				localFile.delete();
			}
			if(conn!=null){
				conn.disconnect();;
			}
		}
		super.onDestroy();
	}
	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.to_back;
		left.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		};
		return left;
	}
	@Override
	public BarItem getRight() {
		return null;
	}
	@Override
	public String getBarTitle() {
		return getString(R.string.video_p);
	}
	private PlaybackHandler playbackHandler = new PlaybackHandler(){
		@Override
		public void onPreparePlayback(){
			// The flag is set on the UI thread, where the click handlers read it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					isDown = true;
				}
			});
		}
		@Override
		public void onCompletion(){
			// Restores the thumbnail and play icon with tag 0. A later tap calls start again
			// without a new setup, because loadFlag is already true.
			thumbImgView.setVisibility(View.VISIBLE);
			playBtn.setImageResource(R.drawable.icon_video_play);
			playBtn.setTag(0);
			isDown = true;
		}
	};
	private boolean loadFlag=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button3:
    		// With no cache file yet, the download runs on a worker thread while a spinner
    		// replaces the play button. Playback starts from the download's completion instead.
    		if(localFile!=null && !localFile.exists()){
    			progressBar.setVisibility(View.VISIBLE);

				Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_spinner);
				rotateAnimation.reset();

				progressBar.startAnimation(rotateAnimation);
				playBtn.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						downloadVideo();
					}
				}).start();
    			return;
    		}
			int flag = (Integer)playBtn.getTag();
			thumbImgView.setVisibility(View.GONE);
			if(flag == 0){
				// The icon is cleared while playing, and a tap on the video brings it back.
				playBtn.setImageDrawable(null);
				playBtn.setTag(1);
				// a video set up once plays on from where it was paused
				if (!loadFlag) {
					playVideo();
				}
				playbackManager.start();
			}  
			break;
		case R.id.videoView:
			int tag = ((Integer)playBtn.getTag());
			// A pause needs the player to be prepared and the tag to show it is playing.
			if(isDown && tag==1){
				playBtn.setImageResource(R.drawable.icon_video_play);
				playBtn.setTag(0);
				playbackManager.pause();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on a worker thread. It copies the whole response into the cache file in 4096-byte
	 * chunks and waits at most 30 seconds to connect and to read. HttpURLConnection throws from
	 * getInputStream on error status codes, which sends those cases to the catch.
	 */
	private void downloadVideo(){
		InputStream in = null;
		URL url;
		try {
			url = new URL(videoUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			in = conn.getInputStream();
			if(conn.getResponseCode()==200){
				localFile.createNewFile();
				byte[] buffer = new byte[4096];
				int count = -1;
				FileOutputStream fop = new FileOutputStream(localFile);
        		while ((count = in.read(buffer)) != -1){
        			fop.write(buffer, 0, count);
        		}
				fop.flush();
				fop.close();
				in.close();
				// Views and playback must be touched on the UI thread. playVideo now finds the
				// file and sets up playback, and onClick(playBtn) then starts it because the tag
				// is still 0.
				runOnUiThread(new Runnable(){
				    @Override
				    public void run() {
						loadFlag=true;					
						playBtn.setVisibility(View.VISIBLE);
						progressBar.startAnimation(AnimationUtils.loadAnimation(VideoPlaybackActivity.this, R.anim.popup_out));
						progressBar.setVisibility(View.GONE);
						playVideo();
						onClick(playBtn);
				    }
				});
			}
		} catch (Exception e) {
			// Deleting the partial file means the next tap downloads again from the start.
			loadFlag=false;
			localFile.delete();
			if(in!=null){
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			Logger.e(e.getMessage());
			// the spinner stops and the play button comes back, so that a tap tries again
			runOnUiThread(new Runnable(){
			    @Override
			    public void run() {
					// Skips view updates when the activity is already closing.
					if (isFinishing()) {
						return;
					}
					progressBar.clearAnimation();
					progressBar.setVisibility(View.GONE);
					playBtn.setVisibility(View.VISIBLE);
					Toast.makeText(VideoPlaybackActivity.this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
			    }
			});
		}
	}
}
