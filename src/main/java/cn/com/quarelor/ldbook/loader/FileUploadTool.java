/*
 * Uploads one file as the multipart part "attachment" to the server's postdata endpoint with Ion,
 * starting from the shared executor. The request URL carries the file name and size joined by "||"
 * and URL-encoded. Progress, the response text, and success or failure go to the listener given at
 * construction. The cancelled flag covers a cancel that arrives before the request future exists.
 */
package cn.com.quarelor.ldbook.loader;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.future.ResponseFuture;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

/**
 * use koushikdutta.ion to upload the file
 */
public class FileUploadTool {
	private volatile ResponseFuture<String> stringFuture;
	/**
	 * Set by cancel and read once the future has been created, so a cancel made while beginUpload
	 * is still building the request is applied there.
	 */
	private volatile boolean cancelled;
	private FileUploadListener uploadListener;
	private FileMsgItem fileMsgItem;
	
	public FileUploadTool(FileUploadListener definedUploadTool){
		this.uploadListener = definedUploadTool;
	}
	
	public void setDataSource(FileMsgItem fileMsgItem){
		this.fileMsgItem=fileMsgItem;
	}
	
	public void startUpload(){
		cancelled = false;
		ExecutorService executorService = MyApp.getInstance().getExcutorService();
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				beginUpload();
			}
		});
		
	}
	
	private void beginUpload(){
		String uri = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file",
				URLEncoder.encode(fileMsgItem.getFileName() + "||" + fileMsgItem.getFileSize()));
		File file;
		// With no local path, the file URI is used with every "||" removed.
		if(TextUtils.isEmpty(fileMsgItem.getLocalFile())){
			file = new File(fileMsgItem.getFileUri().replaceAll("\\|\\|", ""));
		} else {
			file = new File(fileMsgItem.getLocalFile());
		}
		
		stringFuture = Ion.with(MyApp.getInstance().getApplicationContext(), 
				uri).uploadProgress(new ProgressCallback() {
					
						@Override
						public void onProgress(int downloaded, int total) {
							uploadListener.uploadProgress(fileMsgItem, 
									downloaded, total);
						}
				}).setMultipartFile("attachment", file).asString();
		
		stringFuture.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				// A null exception means the request completed; uploadEnd receives the response
				// body before uploadSuccess is called.
				if(e == null){
					if(uploadListener != null){
						uploadListener.uploadEnd(fileMsgItem, result);
						uploadListener.uploadSuccess(fileMsgItem);
					}
				} else {
					if(uploadListener != null){
						uploadListener.uploadFail(fileMsgItem);
					}
				}
			}
		});
		// Applies a cancel that set the flag after startUpload but before the future was visible
		// to cancel.
		if(cancelled)
			stringFuture.cancel();
	}
	
	/**
	 * 取消上传任务
	 */
	public void cancel(){
		cancelled = true;
		if(stringFuture != null)
			stringFuture.cancel();
	}
}
