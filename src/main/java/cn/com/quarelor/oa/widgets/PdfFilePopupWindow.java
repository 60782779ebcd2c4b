/*
 * Downloads and opens a series of PDF, OFD and ".trueSeal" documents one at a time and lists them
 * in a popup with per-file progress. bindData turns JSON entries into FileData rows. initPdfModel
 * builds the popup and calls download(), which walks the rows in order: files already on disk are
 * added to the SplitePdf at once, and the first missing file starts a FileDownloadTool. That
 * download's success callback adds the file on a worker thread and then calls download() again.
 * Each row moves through downloadType 0 (missing), 1 (downloading), 2 (on disk) and 3 (added). The
 * listener gets each file's page count through refersh, and a start page through jumpPage when a
 * row is tapped.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.FileUtil;

import com.artifex.mupdfdemo.MuPDFCore;
import com.nt.app.ofd.core.OFDCore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFilePopupWindow implements Callback {
  private Context mContext;
  private PopupWindow popupWindow;
  private FileAdapter adapter;
  private SplitePdf splitePdf;
  private PdfRefershListener listener;
  private Handler handler;
  private TextView loadingView;
  
  /**
   * Calls cancelDownload on every row not in state 2 that has a tool, which includes finished rows
   * in state 3. Rows that never started have no tool and are skipped.
   */
  public void clean(){
	  for(int i = 0;i < adapter.getCount();i ++){
		  FileData item = adapter.getItem(i);
		  if(item.downloadType !=2){
			  if(item.downloadTool != null){
				  item.downloadTool.cancelDownload();
			  }
		  }
	  }
  }
  
  public void setSplitePdf(SplitePdf spdf){
    this.splitePdf = spdf;
  }
  
  public SplitePdf getSplitePdf(){
    return this.splitePdf;
  }

  /**
   * Handles the progress messages (what 1, obj a Long byte count) that setProgress sends, and
   * applies them to the row now in state 1. The text shows the one-based row number out of the row
   * count, then the bytes received and the total size, both formatted.
   */
  public boolean handleMessage(Message msg) {
    int position = adapter.findDownLinePosition();
    FileData downFile = adapter.getItem(position);
    if(msg.what == 1 && downFile != null){
      downFile.setProgress((Long)msg.obj);
      adapter.notifyDataSetChanged();
      if(loadingView != null){
    		  loadingView.setText(String.format("下载文件(%d/%d) . . . (%s)",position+1, adapter.getCount(),Utils.formatFileSize(downFile.progress)+"/"+Utils.formatFileSize(downFile.totalSize)));
      }
    }
    return false;
  }
  
  public PdfFilePopupWindow(Context mContext,Handler handler,PdfRefershListener listener) {
    this.mContext = mContext;
    // Builds a Handler on the caller's looper with this object as its callback, so progress
    // messages and posted runnables run on that thread.
    this.handler = new Handler(handler.getLooper(),this);
    adapter = new FileAdapter(mContext);
    this.listener = listener;
  }
  
  /**
   * Reads entries from index number onward. An entry with a "files" array becomes one row per
   * file, named "<entry name>_<j+1>" unless the file has its own name. For example, entry "A" with
   * three files gives rows A_1, A_2 and A_3, with isNotEnd set to true, true, false. An entry
   * without "files" becomes a single row.
   */
  public void bindData(int number , JSONArray dataList) throws JSONException{
    JSONObject jsonObject;
    JSONArray jsonArray;
    JSONObject fileJsonObject;
    for(int i = number;i < dataList.length(); i ++){
      jsonObject = dataList.getJSONObject(i);
      if(jsonObject.has("files")){
        jsonArray = jsonObject.getJSONArray("files");
        for(int j = 0; j < jsonArray.length(); j++){
          fileJsonObject = jsonArray.getJSONObject(j);
          createFileData(fileJsonObject,jsonObject.getString("name")+"_"+(j+1),j != jsonArray.length() -1);
        }
      }else{
        createFileData(jsonObject,"",false);
      }
    }
  }
  
  private void createFileData(JSONObject jsonObject,String default_name,boolean isNotEnd) throws JSONException{
    FileData fileData = new FileData();
    fileData.isNotEnd = isNotEnd;
    
    // pdfPath wins over pdfUrl; if neither key exists, getString throws JSONException.
    String pdf_url = "";
    if (jsonObject.has("pdfPath")) {
      pdf_url = jsonObject.getString("pdfPath");
    } else {
      pdf_url = jsonObject.getString("pdfUrl");
    }
    if (jsonObject.has("name")) {
      fileData.pdfName = jsonObject.getString("name");
    } else {
      fileData.pdfName = default_name;
    }
    
    // typeName is set from the docGuid suffix and stays null when no suffix matches or there is no
    // docGuid.
    if (jsonObject.has("docGuid")) {
      String docGuid = jsonObject.getString("docGuid");
      if (docGuid.endsWith("attzw")){
        fileData.typeName = "正文";
      }else if (docGuid.endsWith("fj")){
        fileData.typeName = "附件";
      }else if (docGuid.endsWith("zc")){
        fileData.typeName = "政策解读";
      }else if (docGuid.endsWith("bd")){
        fileData.typeName = "表单栏";
      }
    }
    
    String type = jsonObject.optString("type");
    if (!TextUtils.isEmpty(type)) {
    	fileData.type = type;
    }
    
    fileData.pdfPath = pdf_url;
    // The local copy is the last URL segment under FileUtil's base path. appendPdfCore builds the
    // same name, so the two must stay in step.
    String filename = pdf_url.substring(pdf_url.lastIndexOf("/")+1, pdf_url.length());
	File desFile = new File(FileUtil.getBasePath(), filename);
	if(desFile.exists()){
		// When LOAD_NETWORD is 1, any cached copy is deleted so the file is fetched again.
		if(Constant.getValue("LOAD_NETWORD", 0) == 1) {
			desFile.delete();
		}
	}
    // A new FileData starts with downloadType 0, so this branch always runs here: state 2 if the
    // file is on disk, else 0.
    if(fileData.downloadType != 3){
      if (desFile.exists()) {
          fileData.downloadType = 2;
      } else {
          fileData.downloadType = 0;
      }
    }
    adapter.addItem(fileData);
  }

  public void initPdfModel(){
    begin();
    download();
  }
  
  public void initPdfModel(TextView loadingView){
    this.loadingView = loadingView;
    this.loadingView.setVisibility(View.VISIBLE);
    begin();
    download();
  }
  
  public void setLoadView(TextView loadingView){
    this.loadingView = loadingView;
    this.loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Returns the number of pages added, or 0 when parsing or opening fails. A ".trueSeal" file is
   * first turned into a PDF with the same base name ("x.trueSeal" gives "x.pdf") and added with
   * its parsed JSON. A name ending in ".ofd", in any case, goes through OFDCore; any other file is
   * opened as a PDF. This can run on the handler's thread from download() or on a worker thread
   * from beginDownload.
   */
  private int appendPdfCore(FileData fileData) {
    String path = fileData.pdfPath;
    String filename = path.substring(path.lastIndexOf("/")+1, path.length());
    File desFile = new File(FileUtil.getBasePath(), filename);
    if(desFile.getName().endsWith(".trueSeal")){
        File pdfFile = new File(FileUtil.getBasePath(),desFile.getName().replace(".trueSeal", "")+ ".pdf");
        JSONObject jsonObject = WordTool.parseTrueSealFile(desFile, pdfFile);
        if (jsonObject == null) {
          return 0;
        }
        try{
          MuPDFCore mucore = new MuPDFCore(mContext, pdfFile.getAbsolutePath());
          if(splitePdf!= null) {
        	  splitePdf.appendPdf(mucore,jsonObject, fileData.typeName,fileData.type);
		  }
          return mucore.countPages();
        }catch(java.lang.Exception ex){
          ex.printStackTrace();
        }
     }else{
        if(desFile.getName().toLowerCase().endsWith(".ofd")){
          OFDCore ofdCore;
          try{
            ofdCore = new OFDCore();
            if (splitePdf != null) {
              splitePdf.appendOfd(ofdCore,fileData.typeName, fileData.type);
			}
          }catch(java.lang.Exception ex){
            ex.printStackTrace();
            return 0;
          }
          try{
            File dir = new File(FileUtil.getBasePath(), "fonts");
	        // setPath loads the document with the fonts folder under the base path. Element 0 of
	        // its result becomes the core's index and element 1 the page count.
	        int[] page = ofdCore
	                .setPath(desFile.getAbsolutePath(), mContext.getAssets(),
	                		dir.getAbsolutePath());
	        int count = page[1];
	        ofdCore.setIndex(page[0]);
	        ofdCore.setCount(count);
            return count;
          }catch(java.lang.Exception ex){
            return 0;
          }
        }else{
          try{
            MuPDFCore mucore = new MuPDFCore(mContext, desFile.getAbsolutePath());
            if(splitePdf!= null) {
            	splitePdf.appendPdf(mucore,fileData.typeName, fileData.type);
			}
            return mucore.countPages();
          }catch(java.lang.Exception ex){
            ex.printStackTrace();
          }
        }
      }
      return 0;
  }
  
/**
 * Each call builds a new popup and list. Both button3 and a tap on the bare content close it, as
 * in the list window.
 */
private void begin() {
	View contentView = LayoutInflater.from(mContext).inflate(R.layout.oa_list_window, null);
	popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	popupWindow.setBackgroundDrawable(new BitmapDrawable());
	contentView.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	});
	
	popupWindow.getContentView().setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	});
	
	ListView listView = (ListView) contentView.findViewById(R.id.listView);
	listView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(listener != null) {
				// List positions are zero-based, so position+1 minus the SplitePdf start page is
				// looked up. A non-null listener needs splitePdf to be set. The popup closes only
				// when a model is found.
				SplitePdf.PdfModel firstModel = splitePdf.findByIndex(position+1-splitePdf.getStartPage());
				if (firstModel != null) {
					listener.jumpPage(firstModel.startPage);
					dismiss();
				}
			}
		}
	});
	listView.setAdapter(adapter);
}

public void show(View parent) {
	popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
}

public void dismiss(){
	popupWindow.dismiss();
}

/**
 * Scans from the first row on every call, skipping rows in state 1 or 3. It returns right after
 * starting the first missing file, so any cached files after it wait until that download's
 * callback runs download() again. The loading text is hidden here only when the last row is added.
 */
private void download(){
	for (int i = 0; i < adapter.getCount(); i++) {
		FileData fileData = adapter.getItem(i);
		if (fileData.downloadType == 0) {
			beginDownload(fileData);
			return;
		}
		if (fileData.downloadType == 2) {
			int count = appendPdfCore(fileData);
			fileData.downloadType = 3;
			listener.refersh(count);
			if(loadingView != null && i == adapter.getCount() -1){
				loadingView.setVisibility(View.GONE);
			}
		}
	}
}

public  void beginDownload(final FileData fileData) {
	FileDownloadTool downloadTool = new FileDownloadTool();
	FileItem fileItem = new FileItem();
	fileItem.setFileType(2);
	fileItem.setPath(fileData.pdfPath);
	downloadTool.setDataSource(fileItem);
	// The row is marked 1 before the download starts so that findDownLine and findDownLinePosition
	// can find it for progress and length callbacks.
	fileData.downloadType = 1;
	fileData.downloadTool = downloadTool;
	adapter.notifyDataSetChanged();
	
	downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {
		@Override
		public void downloadSuccess(FileItem fileItem) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ToolBox.getInstance().setCanSubmit(true);
					// The position is read while this row is still in state 1, before it becomes
					// 2. It is used later to tell whether this was the last row.
					final int position = adapter.findDownLinePosition();
					fileData.downloadType = 2;
					adapter.notifyDataSetChanged();
					// Adding the file runs off the handler's thread. The result is posted back, so
					// refersh and the next download() run on the handler's thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final int count = appendPdfCore(fileData);
							fileData.downloadType = 3;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(loadingView != null && position == adapter.getCount() -1){
										loadingView.setVisibility(View.GONE);
									}
									listener.refersh(count);
									download();
								}
							});
						}
					}).start();
				}
			});
		}

		@Override
		public void downloadFail(FileItem fileItem) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToolBox.getInstance().setCanSubmit(true);
					if(loadingView != null){
						loadingView.setText("下载失败");
					}
				}
			});
		}

		@Override
		public void setFileLength(long fileLength) {
			FileData downFile = adapter.findDownLine();
			if(downFile != null){
				downFile.setTotalSize(fileLength);
			}
		}

		@Override
		public void setProgress(FileItem fileItem, long progress) {
			// Becomes message what 1, which handleMessage applies to the row in state 1.
			handler.obtainMessage(1, progress).sendToTarget();
		}
	});
	downloadTool.startDownload();
}

  /**
   * One listed document: its display name, its type label and type, its remote path, its
   * downloadType state, its byte counts while downloading, and the tool that fetches it.
   */
  public static class FileData {
    public String pdfName;
    public String typeName;
    public String pdfPath;
	private long totalSize;
    private long progress;
	public int downloadType;
    private FileDownloadTool downloadTool;
    private boolean isNotEnd;
    public String type;
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
  }


    private class ViewHolder {
		LineProgress lineView;
        TextView titleView;
    }
    
    private class FileAdapter extends EnhancedAdapter<FileData> {
        private LayoutInflater inflater;

        public FileAdapter(Context context){
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindView(View view, Context context, int idx) {
            FileData item = getItem(idx);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(item.pdfName);
            // The progress bar shows only while a row is in state 1; totalSize and progress come
            // from the download callbacks.
            if (item.downloadType == 1) {
            	holder.lineView.setVisibility(View.VISIBLE);
            	holder.lineView.setTotalSize(item.totalSize);
            	holder.lineView.setProgress(item.progress);
            }else{
            	holder.lineView.setVisibility(View.GONE);
            }
        }

        @Override
        protected View newView(Context context, int idx, ViewGroup parent) {
          View view = inflater.inflate(R.layout.oa_pdf_file_item, parent, false);
        	ViewHolder holder = new ViewHolder();
        	holder.lineView = (LineProgress) view.findViewById(R.id.progress);
        	holder.lineView.setUpload(false);
            holder.titleView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
            return view;
        }
        
        /**
         * Returns the first row in state 1, or null if none is downloading.
         */
        public FileData findDownLine(){
        	for(int i = 0 ; i < dataList.size(); i++){
				if(dataList.get(i).downloadType == 1){
					return dataList.get(i);
				}
			}
        	return null;
        }
        
        /**
         * Returns the index of the first row in state 1, or -1 if none.
         */
        public int findDownLinePosition(){
          for(int i = 0 ; i < dataList.size(); i++){
            if(dataList.get(i).downloadType == 1){
              return i;
            }
          }
          return -1;
        }
    }

    /**
     * refersh gets the page count of each document as it is added, in list order. jumpPage gets
     * the start page of the tapped document's model.
     */
    public interface PdfRefershListener{
    public void refersh(int number);
    public void jumpPage(int pageNumber);
  }

}
