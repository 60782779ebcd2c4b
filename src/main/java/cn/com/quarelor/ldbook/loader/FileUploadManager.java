/*
 * Tracks file uploads by message id, holding each row's LineProgress and its FileUploadTool.
 * uploadFile shows the bar and starts a tool once per id; a repeat call only rebinds the item and
 * bar. updateProgress, uploadSuccess and uploadFail receive the tool's events from the caller and
 * drop the entries once an upload ends. Both maps are weak-keyed on boxed Long ids, so an entry
 * can vanish once no other reference holds its key object.
 */
package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.widget.LineProgress;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * to upload the file
 */
public class FileUploadManager {
	private static FileUploadManager instance;
	private Map<Long, LineProgress> progressMap;
	/**
	 * Each tool captures this when it is created, so later setListener or removeListener calls do
	 * not affect tools already running.
	 */
	private FileUploadListener listener;
	private Map<Long, FileUploadTool> uploadTool;
	
	private FileUploadManager(){
		progressMap = Collections.synchronizedMap(new WeakHashMap<Long, LineProgress>());
		uploadTool = Collections.synchronizedMap(new WeakHashMap<Long, FileUploadTool>());
	}
	
	public static FileUploadManager getInstance(){
		if(instance == null) instance = new FileUploadManager();
		return instance;
	}
	
	public void setListener(FileUploadListener listener){
		this.listener = listener;
	}
	
	public void removeListener(){
		listener = null;
	}

	
	public void uploadFile(FileMsgItem fileMsgItem, LineProgress progress){
		progress.setUpload(true);
		// The bar is replaced even when the upload is already running, so a rebound row view takes
		// over the progress display.
		progressMap.put(fileMsgItem.getId(), progress);
		progress.setVisibility(LineProgress.VISIBLE);
		if(!uploadTool.containsKey(fileMsgItem.getId())){
			FileUploadTool tool =  new FileUploadTool(listener);
			tool.setDataSource(fileMsgItem);
			tool.startUpload();
			uploadTool.put(fileMsgItem.getId(), tool);
		} else {
			uploadTool.get(fileMsgItem.getId()).setDataSource(fileMsgItem);
		}
	}
	
	public void updateProgress(FileMsgItem fileMsgItem, long total, long soFar){
		// Precondition: a bar must be registered for this id, which holds from uploadFile until
		// success or failure removes it.
		LineProgress progress = progressMap.get(fileMsgItem.getId());
		progress.setProgress(total, soFar);
		progress.validate();
	}
	
	/**
	 * if upload success
	 * @param fileMsgItem
	 */
	public void uploadSuccess(FileMsgItem fileMsgItem){
		LineProgress progress = progressMap.get(fileMsgItem.getId());
		if(progress!=null){
			progress.setVisibility(LineProgress.INVISIBLE);
		}
		progressMap.remove(fileMsgItem.getId());
		uploadTool.remove(fileMsgItem.getId());
	}
	
	/**
	 * if upload fail, refresh progress flag
	 * @param fileMsgItem
	 */
	public void uploadFail(FileMsgItem fileMsgItem){
		progressMap.remove(fileMsgItem.getId());
		uploadTool.remove(fileMsgItem.getId());
	}
	
	/**
	 * clear all progressBar and uploadTasks,
	 * marking unfinished messages as not uploaded
	 */
	public void clearAll(){
		progressMap.clear();
		// Each key is a message id, used to find the stored MessagePojo row after its tool is
		// cancelled.
		for(Long key : uploadTool.keySet()){
			uploadTool.get(key).cancel();
			MessagePojo pojo = new Select().from(MessagePojo.class)
					.where("Id=?", key).executeSingle();
			if(pojo != null){
				pojo.setUploadflag(false);
				pojo.save();
			}
		}
		uploadTool.clear();
	}
	
}
