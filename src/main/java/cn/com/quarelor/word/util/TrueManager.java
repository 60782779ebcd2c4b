/*
 * Converts page handwriting, stamps, attachments and form fields between shape objects and JSON,
 * and manages the folders and files that hold them under external storage or the app cache dir.
 * Readers take a workflow document, a flat page object, a whole-file object or a temporary save
 * file. Each item is dispatched on its type string to a shape constructor, scaled by the current
 * screen width over the stored width, and added to a ShapesHistory. Writers walk the per-file
 * shape cache that ToolBox keeps, keyed by decimal page index, and let each shape serialize itself
 * through a Jackson generator or into org.json. State passes between calls through that cache,
 * MyApplication and the static fields, and many methods print exceptions and return empty or
 * partial results.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.CurveLine;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueTextShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueManager{

	/**
	 * Set only by savePagesJson(String), to the same object it hands to ToolBox; it keeps its
	 * earlier value when that method fails.
	 */
	public static JSONObject localObjectData;
	/**
	 * Root directory for all storage here, ending in a slash; fixed once by the static block
	 * below.
	 */
	public static String FILE_PATH = "";
	
	/**
	 * Page paths read from a contents file by createPagesNameList, in file order; shared by all
	 * callers and cleared on each fill.
	 */
	private static List<String> readPageNames;
	
	static{
		// Uses a folder under the external storage root when it is mounted, otherwise the app
		// cache dir, so FILE_PATH exists even without a card; mkdir creates only the last level.
		File savedFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			savedFile = new File(Environment.getExternalStorageDirectory(), "officeoa");
		else
			savedFile = MyApplication.getContext().getCacheDir();
		
		if(!savedFile.exists())
			savedFile.mkdir();
		FILE_PATH = savedFile.getAbsolutePath() + "/";
		
		readPageNames = new ArrayList<String>();
	}
	
	/**
	 * Builds the logs folder under FileUtil's base path, not under this class's getBasePath, and
	 * creates it when absent.
	 */
	public static String getLogPath(){
		File logPath = new File(FileUtil.getBasePath(), "logs");
		if(!logPath.exists())
			logPath.mkdir();
		
		return logPath.getAbsolutePath(); 
	}
	
	private Context context;
	
	private TrueManager(){
		
	}

	/**
	 * 有参构造函数
	 * 
	 * @param context
	 */
	public TrueManager(Context context) {
		// The stored context is the application-wide one from MyApplication, not the argument.
		this.context = MyApplication.getContext();
	}

	

	
	/**
	 * 读取传阅cache
	 * @param pageNum  正文的页码
	 * @param userIndex
	 * @return
	 */
	public static List<ProcessShape> parseProcess(JSONObject obj,int pageNum, Map<String, Integer> userIndex){
		// Collects, for page pageNum only, one ProcessShape per processes record that has a
		// non-empty processId, holding that record's text items. Other data types are ignored. A
		// parse error is printed and ends the scan, so the list may be partial.
		List<ProcessShape> list = new ArrayList<ProcessShape>();
		PointF screen = MyApplication.getPointF();
		float size = 1.0f;
		try {
			JSONArray pages = obj.getJSONArray("pages");// 遍历每页
			for (int k = 0; k < pages.length(); k++) {// 读取每页的内容,line,rect等。
				JSONObject pageJson = pages.getJSONObject(k);
				int currentpage = pageJson.getInt("page");
				// Entries for other pages are skipped; every entry matching pageNum is read, not
				// just the first.
				if (pageNum != currentpage) {
					continue;
				}
				int page = 1;
				// A missing isShow counts as shown; any value other than 1 hides the page's
				// processes from this reader.
				if (!pageJson.isNull("isShow")) {
					page = pageJson.getInt("isShow");
				}
				
				if (page != 1) {
					continue;
				}
				JSONObject object = pageJson;
				if (object != null) {
					float size2 = 1.0f;
					// Scale is screen width over stored width, applied when either width or height
					// differs; e.g. a 768-wide screen and stored width 1024 give 0.75. Height only
					// triggers the rescale and never enters the ratio.
					if (screen.x != object.getInt("width")|| screen.y != object.getInt("height")) {// 当前页面大小与当前页笔迹大小是否一致
						size2 = (float) (screen.x / object.getDouble("width"));// 笔迹大小与当前页大小比例
					}
					size = size2; // 笔迹放大或缩小比例

					if (object.has("processes")) {
						JSONArray process = object.getJSONArray("processes");// 读取传阅内容
						for (int i = 0; i < process.length(); i++) {
							// Each record field defaults to the empty string when it is missing or
							// JSON null.
							String processId = "";
							String userId = "";
							String instanceId = "";
							String nodeId = ""; // 节点id
							String formId="";  //表单id
							String workFlowId=""; //工作流Id
							String sendTime = "";
							String userName = "";
							JSONObject procJSON = process.getJSONObject(i);
							if(!procJSON.isNull("processId")){
								processId = procJSON.getString("processId");
							}
							if(!procJSON.isNull("userId")){
								userId = procJSON.getString("userId");
							}
							if(!procJSON.isNull("workflowId")){
								workFlowId = procJSON.getString("workflowId");
							}
							if(!procJSON.isNull("nodeId")){
								nodeId = procJSON.getString("nodeId");
							}
							if(!procJSON.isNull("instanceId")){
								instanceId = procJSON.getString("instanceId");
							}
							if(!procJSON.isNull("formId")){
								formId = procJSON.getString("formId");
							}
							if(!procJSON.isNull("sendtime")){
								sendTime = procJSON.getString("sendtime");
							}
							if(!procJSON.isNull("username")){
								userName = procJSON.getString("username");
							}
							
							ProcessShape processShape = null;
							// With no processId no record is created, and the texts parsed below
							// for this record are discarded.
							if(!TextUtils.isEmpty(processId) ){
								processShape = new ProcessShape(processId,userId,workFlowId,nodeId,instanceId,formId,sendTime,userName,page);
								processShape.setShow(1);
							}
							
							JSONArray datas = procJSON.getJSONArray("datas");
							for (int j = 0, jlen = datas.length(); j < jlen; j++) {
								JSONObject di = datas.getJSONObject(j);
								String type = di.getString("type");
								if ("text".equals(type)) {
									int index =0;
									// The user's position from userIndex is passed to MoveText;
									// users missing from the map get 0.
									if (userIndex.containsKey(userId)) {
										index=userIndex.get(userId);
									}
									
									MoveText moveText = new MoveText(di, size2, size, index);
									// Outside file modes 2 and 6 the text gets a caption of user
									// name, separator and time; the separator is a newline when
									// the app name contains a fixed substring and a space
									// otherwise. An empty user name leaves the caption starting
									// with the separator.
									if (ToolBox.getInstance().getFileObject().getMode() != 2
											&& ToolBox.getInstance().getFileObject().getMode() != 6) {
										String timeSpilt ="\n";
										if(!ToolBox.getInstance().getAppName().contains("市委")){
											timeSpilt=" ";
										}
										moveText.setComment((!TextUtils.isEmpty(userName) ? userName : "") + timeSpilt+ moveText.getTime()) ;
									}
									if(processShape!=null) processShape.addShape(moveText);
								} 
							}
							
							if(processShape!=null) list.add(processShape);
							
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 文件对象shape构造函数
	 * @param obj
	 * @return
	 */
	public static ShapesHistory shapeHistoryParser(Context context,JSONObject obj,String formShape ,int pageNum,String fileId, int mode,boolean isMultStartTrue) {
		// Builds the history for one page in three stages: attachments (page 0 only), the page's
		// handwriting, sign data and stamps from obj, then form components from formShape. A
		// JSONException in the second stage ends that stage, but the form stage still runs.
		ShapesHistory shapeHistory = new ShapesHistory();
		PointF screen = MyApplication.getPointF();
		float size = 1.0f;
		if(obj!=null){
			try {
				if(obj.has("resources")){    //读取附件信息
					JSONArray resources = obj.getJSONArray("resources"); 
					// Attachments are added to the file's cache only when page 0 is parsed, so
					// opening other pages does not add them again; a listening context is told
					// after all are added.
					if(pageNum ==0)
					{
						for (int i = 0; i < resources.length(); i++) {
							JSONObject att = resources.getJSONObject(i);
							AttachObject attobj = new AttachObject(att);
							ToolBox.getInstance().getShapeCache(fileId).addResource(attobj);
						}
						if(context instanceof AttachDataListener)
						{
							((AttachDataListener)context).addAttachs();
						}
					}

				}
				
				JSONArray pages = obj.getJSONArray("pages");// 遍历每页
				JSONObject object = null;
				int page = 0;
				int currentpage = 1; // 当前页
				// Takes the first pages entry whose page equals pageNum, a missing page key
				// counting as 0. object is nulled on each miss, so it stays null when nothing
				// matches and the middle stage is skipped. page carries that entry's isShow,
				// default 1, into the records built below.
				for (int k = 0; k < pages.length(); k++) {// 读取每页的内容,line,rect等。
					object = pages.getJSONObject(k);
					currentpage = 0; // 当前页
					if (object.has("page")) {
						currentpage = object.getInt("page");
					}

					if (pageNum != currentpage) {
						object = null;
						continue;
					}
					page = 1;
					if (!object.isNull("isShow")) {
						page = object.getInt("isShow");
					}
					break;
				}
				if (object != null) {
					float size2 = 1.0f;
					if (screen.x != object.getInt("width")|| screen.y != object.getInt("height")) {// 当前页面大小与当前页笔迹大小是否一致
						size2 = (float) (screen.x / object.getDouble("width"));// 笔迹大小与当前页大小比例
					}
					size = size2; // 笔迹放大或缩小比例
					
					if (object.has("processes")) {
						JSONArray process = object.getJSONArray("processes");// 读取传阅内容
						 ProcessShape processShape = null;
						 Shape shape = null;
						for (int i = 0; i < process.length(); i++) {
							processShape = null;
							JSONObject procJSON = process.getJSONObject(i);
							String processId = "";
							if(!procJSON.isNull("processId")){
								processId = procJSON.getString("processId");
							}
							String userId = "";
							if(!procJSON.isNull("userId")){
								userId = procJSON.getString("userId");
							}
							String workFlowId = "";
							if(!procJSON.isNull("workflowId")){
								workFlowId = procJSON.getString("workflowId");
							}
							String nodeId = "";
							if(!procJSON.isNull("nodeId")){
								nodeId = procJSON.getString("nodeId");
							}
							String instanceId = "";
							if(!procJSON.isNull("instanceId")){
								instanceId = procJSON.getString("instanceId");
							}
							//formId
							String formId="";
							if(!procJSON.isNull("formId")){
								formId = procJSON.getString("formId");
							}
							String sendTime = "";
							if(!procJSON.isNull("sendtime")){
								sendTime = procJSON.getString("sendtime");
							}
							String userName = "";
							if(!procJSON.isNull("username")){
								userName = procJSON.getString("username");
							}
							if ((TextUtils.isEmpty(processId)
									|| processId.equals(ToolBox.getInstance().getProcessId()))
									&& mode==0) {   //no process record is built, the shapes go straight into the page history
							} else {
								// Outside back-edit every other record is wrapped. In back-edit a
								// record made at the current node by the current user in mode 0
								// stays unwrapped, so its shapes join the page history directly.
								if(!ToolBox.getInstance().isBackEdit()){  // don't edit passed shape
									processShape = new ProcessShape(processId,userId,workFlowId,nodeId,instanceId,formId,sendTime,userName,page);
									processShape.setShow(1);
								}else{
									if(!(nodeId.equals(ToolBox.getInstance().getNodeId()) && userId.equals(ToolBox.getInstance().getUserId()) && mode==0)){
										processShape = new ProcessShape(processId,userId,workFlowId,nodeId,instanceId,formId,sendTime,userName,page);
										processShape.setShow(1);
									}
								}
							}
							// Each datas item becomes a shape by its type; line shapes get a flag
							// that is true only for page 0 when isMultStartTrue is set.
							JSONArray datas = procJSON.getJSONArray("datas");
							int len = datas.length();
							for (int j = 0; j < len; j++) {
									JSONObject di = datas.getJSONObject(j);
									String type = di.getString("type");
									shape = null;
									// 未知类型时不添加shape
									if ("line".equals(type)) {
										shape = new SuperLine(di,
												size2, isMultStartTrue && pageNum == 0);
									} else if ("image".equals(type)) {
										shape = new MoveImage(di, size2,fileId);
									} else if ("straight".equals(type)||"arrow".equals(type)) {
										shape = new StraightLine(di,
												size2);
									} else if ("text".equals(type)) {
										// Text uses the page scale for both size arguments and
										// index 0, and gets the same name-and-time caption as in
										// parseProcess outside modes 2 and 6.
										shape = new MoveText(di,
												size2, size,0);
										if (ToolBox.getInstance().getFileObject().getMode() != 2
														&& ToolBox.getInstance().getFileObject().getMode() != 6) {
											String enterChar ="\n";
											if(!ToolBox.getInstance().getAppName().contains("市委")){
												enterChar =" ";
											}
											((MoveText) shape).setComment((userName + enterChar+ ((MoveText) shape).getTime()));
										}

									} else if ("sound".equals(type)) {
										shape = new MoveRecord(di,
												size2);
									} else if ("curve".equals(type)) {
										shape = new CurveLine(di,size2);
									} else if ("rect".equals(type)) {
										shape = new Rectangle(di,size2);
									} else if ("oval".equals(type)) {
										shape = new Oval(di, size2);
									}
									// Images are built above but never added in this method. Every
									// other type goes into the current process record if one was
									// built, otherwise directly into the page history. Unknown
									// types add nothing.
									if(!"image".equals(type))
									if(shape!=null){
											if(processShape!=null){
												processShape.addShape(shape);
											}else{
												shapeHistory.addShape(shape);
											}
									}
								}
							// A record is added only after its own shapes are collected, so
							// records and unwrapped shapes keep their JSON order in the history.
							if(processShape!=null){
								shapeHistory.addShape(processShape);
							}
							
						  }
						}
					// processdatas is handed over as raw JSON for the page's sign text.
					if (object.has("processdatas")) {
						shapeHistory.setSignText(object.getJSONArray("processdatas"));
					}
					// Stamps are scaled like the handwriting and added straight to the page
					// history, outside any process record.
					if(!object.isNull("stamps"))
					{
						JSONArray stamps = object.getJSONArray("stamps");
						for(int ii=0;ii<stamps.length();ii++)
						{
							JSONObject stamp = stamps.getJSONObject(ii);
							StampShape stampshape = new StampShape(stamp,size2);
							shapeHistory.addShape(stampshape);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray formObj = null;
		try{
			if(!TextUtils.isEmpty(formShape)){	
			    NativeComponent shapes = null;
			    // Form fields are laid out for a 1024-wide reference page, so both axes scale by
			    // screen width over 1024; e.g. a 768-wide screen gives 0.75.
			    float formsize =  screen.x/1024f;
				formObj = new JSONArray(formShape);
				for (int i = 0; i < formObj.length(); i++) {
					JSONObject shapeObj = formObj.getJSONObject(i);
					// Hidden fields and fields of other pages are skipped; a field lacking type or
					// page throws and ends the loop.
					if("hidden".equals(shapeObj.getString("type"))){
						continue;
					}
					if(shapeObj.getInt("page")!=pageNum ) continue;   //判断页码
					shapes = new NativeComponent(shapeObj, formsize, formsize);
					shapeHistory.addShape(shapes);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			// The edit button is shown whenever formShape parsed to a non-empty array, even if
			// every field was hidden, on other pages, or the loop stopped part way.
			if(formObj!=null&&formObj.length()!=0&&context instanceof NativeComponentAddInterf){
				((NativeComponentAddInterf)context).showFormEditButton();
			}
		}
		return shapeHistory;
	}
	/**
	 * Parses every form field into a NativeComponent at the same 1024-based scale, with no page or
	 * hidden filter. On any error the fields parsed so far are returned.
	 */
	public static List<NativeComponent> shapeFormJsonParser(String formShape ) {
		PointF screen = MyApplication.getPointF();
		List<NativeComponent> shapeHistory = new ArrayList<NativeComponent>();
		try {
			JSONArray formObj = null;
			if(!TextUtils.isEmpty(formShape)){	
			    NativeComponent shapes = null;
			    float formsize =  screen.x/1024f;
				formObj = new JSONArray(formShape);
				for (int i = 0; i < formObj.length(); i++) {
					JSONObject shapeObj = formObj.getJSONObject(i);
					shapes = new NativeComponent(shapeObj, formsize, formsize);
					shapeHistory.add(shapes);
				}
			}
			return shapeHistory;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("TrueManager", e.getMessage());
		}catch (Throwable e) {
		}
		return shapeHistory;
	}
	/**
	 * 从json字符串加载true笔迹
	 * 
	 * @param obj
	 * @param fileId
	 * @return
	 */
	public static ShapesHistory readTruePage(String obj, String fileId) {
		// Reads one flat page object (width, height, datas) against the display metrics. Empty
		// input gives an empty history, and an exception keeps the shapes already added.
		ShapesHistory shapeHistory = new ShapesHistory();
		if (TextUtils.isEmpty(obj)) {
			return shapeHistory;
		}
		try {
			DisplayMetrics dm = MyApplication.getDispalyMetrics();
			
			JSONObject data = new JSONObject(obj);
			
			JSONArray datas = data.getJSONArray("datas");
			
			float size = 1f;
			String width = String.valueOf(dm.widthPixels);
			// The ratio is display width over stored width when either dimension differs; e.g. a
			// page stored 1080 wide shown on a 720-wide display gives about 0.667.
			if (!(dm.widthPixels == data.getInt("width") && dm.heightPixels == data.getInt("height"))) {
				float wid = new Float(String.valueOf(data.getInt("width")));
				float widt = new Float(width);
				size = widt / wid;
			}
			
			int len = datas.length();
			String type;
			Shape shape;
			for(int i = 0; i < len; i++) {
				JSONObject each = datas.getJSONObject(i); // 取得Shape对象
				type = each.getString("type"); // 对象类型
				
				if("line".equals(type)) {  // 兼容线
					shape = new SuperLine(each, size, false);
				} else if("image".equals(type)) { // 兼容图片
					shape = new MoveImage(each, size, fileId);
				} else if("text".equals(type)) { // 兼容文字
					shape = new MoveText(each, size);
				} else if("sound".equals(type)) { // 兼容录音
					shape = new MoveRecord(each, size);
				} else if("alltext".equals(type)) {
					// alltext is added as an ordinary shape here, whereas readTruePages puts it in
					// the page's text-shape slot.
					shape = new TextShape(each, size);
				} else {
					shape = null;
				}
				
				if(shape != null) shapeHistory.addShape(shape);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return shapeHistory;
	}
	
	/**
	 * 从json对象加载各页true笔迹
	 * 
	 * @param object
	 * @param fileId
	 */
	public static void readTruePages(JSONObject object, String fileId) {
		// Rebuilds every page of the whole-file object made by savePagesJson(String) into the
		// file's shape cache. One scale, from the top-level width and height, serves all pages.
		try {
			DisplayMetrics dm = MyApplication.getDispalyMetrics();
			
			if(object != null && object.length() == 0) {
				return;
			}
			JSONArray pages = object.getJSONArray("pages");
			
			float size = 1f;
			String width = String.valueOf(dm.widthPixels);
			if (!(dm.widthPixels == object.getInt("width") && dm.heightPixels == object.getInt("height"))) {
				float wid = new Float(String.valueOf(object.getInt("width")));
				float widt = new Float(width);
				size = widt / wid;
			}
			
			
			int len = pages.length();
			
			for(int i = 0; i < len; i++) {
				// Unlike the workflow format, each pages entry here is a bare array of shapes.
				// Page i of that array is stored in the shape cache under index i; a null page is
				// not in the cache.
				JSONArray datas = pages.optJSONArray(i);
				if(datas == null) continue;
				int clen = datas.length();
				ShapesHistory shapeHistory = new ShapesHistory();
				Shape shape;
				for(int j = 0; j < clen; j++) {
					JSONObject data = datas.getJSONObject(j);
					String type = data.getString("type"); // 对象类型
					if("line".equals(type)) {  // 兼容线
						shape = new SuperLine(data, size, false);
						shapeHistory.addShape(shape);
					} else if("image".equals(type)) { // 兼容图片
						shape = new MoveImage(data, size, fileId);
						shapeHistory.addShape(shape);
					} else if("text".equals(type)) { // 兼容文字
						shape = new MoveText(data, size);
						shapeHistory.addShape(shape);
						
					} else if("sound".equals(type)) { // 兼容录音
						shape = new MoveRecord(data, size);
						shapeHistory.addShape(shape);
					} else if("alltext".equals(type)) {
						// The alltext item goes to the text-shape slot rather than the shape list,
						// which is where savePagesJson(String) read it from.
						shapeHistory.setTextShape(new TextShape(data, size));
					}
				}
				// A JSON error in one page stops the loop, so earlier pages are cached and later
				// ones are not.
				ToolBox.getInstance().getShapeCache(fileId).put(i, shapeHistory);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 保存true修改内容
	 */
	public void saveAllPage(final String folderName,String fileId){
		// Writes each cached page to its own .true file through saveJson on the application
		// executor. The futures are awaited after each submission, so every page has been written
		// by the time the method returns. A write error is printed inside its task and does not
		// stop other pages.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
		try{
			List<Future<?>> sizeChange = new ArrayList<Future<?>>();
			for (Iterator<Entry<String, ShapesHistory>> it = allPages.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, ShapesHistory> entry = it.next();
				final ShapesHistory shapeHistory = entry.getValue();
				// Cache keys are decimal page indexes; a non-numeric key throws and ends the save.
				final int pageIndex = Integer.parseInt(entry.getKey());
				sizeChange.add(MyApplication.getExecutor().submit(new Runnable() {
					
					@Override
					public void run() {
						try {
							saveJson(shapeHistory, folderName, pageIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
				for (Future<?> future : sizeChange) {
					future.get();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public String saveWorkFlowJson(String formContents, boolean containSign,boolean containStamp,JSONObject jobj, String fileId ,String handerId){
		// Turns each cached page that has shapes, processes or a form shape into a workflow page
		// object and returns them as a JSON array string. Any failure returns the empty string
		// instead of a partial array.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
		JSONArray list = null;
		try {
			list = new JSONArray();
			for (Iterator<String> it = allPages.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				ShapesHistory ht = allPages.get(key);
				if (ht != null && (ht.getShapes().size() > 0||ht.getProcesses().size()>0||ht.getTrueFormShape() != null)) {
					int page = Integer.parseInt(key);
					String json = saveWorkFlowJson(ht,formContents , page,containSign ,containStamp, handerId);
					JSONObject obj = new JSONObject(json);
					list.put(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return list.toString();
	}
	/**
	 * 正文true笔迹保存
	 * 
	 * @param sh
	 * @param pageFile
	 * @throws Exception
	 */
	public static void saveJsonByFile(ShapesHistory sh, File pageFile)
			throws Exception {
		// Overwrites pageFile with one flat page object holding the display size, fixed platform
		// and version fields, and every shape in list order with no erased filter.
		if (pageFile.exists()) {
			pageFile.delete();
		}
		pageFile.createNewFile();
		DisplayMetrics dm = MyApplication.getDispalyMetrics();

		JsonFactory factory = new JsonFactory();
		JsonGenerator generator = factory.createJsonGenerator(pageFile,
				JsonEncoding.UTF8);

		generator.writeStartObject(); // 写入 {
		// The display size in pixels is what the readers compare against to decide whether to
		// rescale on another screen.
		generator.writeNumberField("width", dm.widthPixels); // 写入宽度width
		generator.writeNumberField("height", dm.heightPixels);// 写入高度height
		generator.writeStringField("basicOS", "android");
		generator.writeStringField("company", "quarelor");
		generator.writeStringField("version", "2");

		generator.writeArrayFieldStart("datas");
		List<Shape> shapes = sh.getShapes(); // 取得集合
		int len = shapes.size(); // 集合长度

		for (int i = 0; i < len; i++) {
			Shape each = shapes.get(i); // 取得Shape对象

			each.obj2Json(generator);
		}
		generator.writeEndArray();
		generator.writeEndObject(); // 写入 }

		generator.close();
	}
	/**
	 * 正文true笔迹保存
	 * 
	 * @param sh
	 * @param folderName
	 * @param pageIndex
	 * @throws Exception
	 */
	public void saveJson(ShapesHistory sh, String folderName, int pageIndex)
			throws Exception {
		// Same layout as saveJsonByFile, written to <base>/true/<folderName>/<pageIndex+1>.true;
		// e.g. page index 0 goes to 1.true, the name readTurePage reads. Returns without writing
		// when storage is not mounted.
		String folderPath = getFolderPath(folderName);
		if (folderPath == null) {
			return;
		}
		File pageFile = new File(folderPath + File.separator + (pageIndex + 1)
				+ ".true");

		if (pageFile.exists()) {
			pageFile.delete();
		}
		pageFile.createNewFile();
		DisplayMetrics dm = MyApplication.getDispalyMetrics();

		JsonFactory factory = new JsonFactory();
		JsonGenerator generator = factory.createJsonGenerator(pageFile,
				JsonEncoding.UTF8);

		generator.writeStartObject(); // 写入 {
		generator.writeNumberField("width", dm.widthPixels); // 写入宽度width
		generator.writeNumberField("height", dm.heightPixels);// 写入高度height
		generator.writeStringField("basicOS", "android");
		generator.writeStringField("company", "quarelor");
		generator.writeStringField("version", "2");

		generator.writeArrayFieldStart("datas");
		List<Shape> shapes = sh.getShapes(); // 取得集合
		int len = shapes.size(); // 集合长度

		for (int i = 0; i < len; i++) {
			Shape each = shapes.get(i); // 取得Shape对象

			each.obj2Json(generator);
		}
		generator.writeEndArray();
		generator.writeEndObject(); // 写入 }

		generator.close();
	}

	public static String saveWorkFlowJson(ShapesHistory sh,String formJson, int pageIndex,
			boolean containSign,boolean containStamp, String handerId) 
			throws Exception {
		// Builds one workflow page object. All non-erased shapes of the page go into a single new
		// process record for the current handler, so each save writes at most one record per page.
		JsonFactory factory = new JsonFactory();
		StringWriter writer = new StringWriter();
		JsonGenerator generator = factory.createJsonGenerator(writer);

		generator.writeStartObject(); // 写入 {
		// The fixed 1024x1448 reference size lets shapeHistoryParser rescale by screen width over
		// 1024 on any device.
		generator.writeNumberField("width", 1024); // 写入宽度width
		generator.writeNumberField("height", 1448);// 写入高度height
		generator.writeStringField("basicOS", "android_phone");
		generator.writeStringField("company", "quarelor");
		generator.writeStringField("version", "2");
		generator.writeNumberField("page", pageIndex);
		generator.writeNumberField("isShow", 1);
		
		// Form data is written only when the page has a form shape; stamps only when containStamp
		// is set, and then as an array that may be empty.
		if (sh.getTrueFormShape() != null) {
			generator.writeArrayFieldStart("formdata");
			sh.getTrueFormShape().obj2Json(generator);
			generator.writeEndArray();
		}
		if(containStamp){
			generator.writeArrayFieldStart("stamps");
			if (sh != null) {
				List<StampShape> stamps = sh.getStamps();
				for(StampShape ess:stamps){
					ess.obj2Json(generator);
				}
			}
			generator.writeEndArray();
		}
		generator.writeArrayFieldStart("processes");

		List<Shape> shapes = sh.getShapes();
		int len = shapes.size();
		Shape each ;
		// The handler map from MyApplication supplies the record fields; the record id is filled
		// only when containSign is set and is empty otherwise.
		Map user=MyApplication.getCurrentHandler(handerId);

		String id = "";
		if(containSign){
			id = (String)user.get("processesid");
		}
		String userId = (String)user.get("userid");
		String workFlowId = (String)user.get("workflowId");
		String nodeId = (String)user.get("nodeId");
		String instanceId = (String)user.get("instanceId");
		String formId = (String)user.get("formId");
		// The send time is the moment of saving, and the user name gains a bracketed entrust
		// suffix when entrustUserName is non-empty.
		String dateTime = DisplayUtil.getCurrentDate();
		String userName = (String)user.get("username")+(TextUtils.isEmpty((String)user.get("entrustUserName"))?"":"（代"+(String)user.get("entrustUserName")+"）");
		// The last argument is the record's isShow value, the same position that takes the page's
		// isShow when reading.
		ProcessShape pshape = new ProcessShape(id, userId,workFlowId,nodeId,instanceId,formId,dateTime,userName,1); // 构建传阅记录
		for(int i = 0; i < len; i++) {
			each = shapes.get(i); // 取得Shape对象
			if (each.isErased()) {
				continue;
			}
			pshape.addShape(each);
		}

		// If all the page's shapes are erased, an empty processes array is written and the changed
		// flag is left alone; otherwise the app is marked changed.
		if (pshape.hasShape()) { // 如果此传阅已经消除，则过滤
			pshape.obj2Json(generator);
			if(!MyApplication.isChanged()){
				MyApplication.setChanged(true);
			}
		}

		generator.writeEndArray();
		
		if(sh.getSignTextShape()!=null) {
			generator.writeArrayFieldStart("processdatas");
			sh.getSignTextShape().obj2Json(generator);
			generator.writeEndArray();
		}
		
		generator.writeEndObject(); // 写入 }

		generator.close();
		writer.close();

		// The generator is closed before the writer is read, so its buffered output is in the
		// string.
		String json = writer.toString();
		return json;
	}
	/**
	 * 历史笔迹保存
	 * 
	 * @param sh
	 * @return
	 * @throws Exception
	 */
	public static String saveHistoryFlowJson(ShapesHistory sh) throws Exception {
		// Writes only a datas array with every shape, erased or not, and no size or page fields.
		JsonFactory factory = new JsonFactory();
		StringWriter writer = new StringWriter();
		JsonGenerator generator = factory.createJsonGenerator(writer);

		generator.writeStartObject(); // 写入 {
		
		List<Shape> shapes = sh.getShapes();
		int len = shapes.size();
		Shape each ;
		generator.writeArrayFieldStart("datas");
		for(int i = 0; i < len; i++) {
			each = shapes.get(i); // 取得Shape对象
			each.obj2Json(generator);
		}
		
		generator.writeEndArray();
		generator.writeEndObject(); // 写入 }

		generator.close();
		writer.close();

		String json = writer.toString();
		return json;
	}

	/**
	 * 判断sdcard是否可用
	 * 
	 * @return
	 */
	public static boolean sdcardIsValid() {
		// True only when external storage is mounted; otherwise it shows a long toast as a side
		// effect, so each path getter that calls it may toast.
		if ((android.os.Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.word_no_sd_card),
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * 基础文件夹路径
	 * 
	 * @return
	 */
	public static File getBasePath() {
		// Returns FILE_PATH plus true, created on demand, or null when storage is not mounted,
		// even though FILE_PATH may point at the cache dir.
		File file = null;
		if (sdcardIsValid()) {
			String filePath = FILE_PATH + File.separator + "true";
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file;
	}

	/**
	 * 文件夹路径
	 * 
	 * @param folder
	 * @return
	 */
	public static String getFolderPath(String folder) {
		// Null when getBasePath is null; callers such as saveJson and getPagesJsonData then return
		// without doing anything.
		String path = null;

		File file = getBasePath();
		if (file != null) {
			String folderPath = file.getPath() + File.separator + folder;
			File folderFile = new File(folderPath);
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			path = folderFile.getAbsolutePath();

		}
		return path;
	}

	/**
	 * 获取true笔迹的文件夹名称
	 * 
	 * 取时间的毫秒数做MD5字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getFolderTrueName(Date date) {
		// The folder name is the MD5 hex of the date's millisecond count written in decimal, so
		// two dates in the same millisecond map to the same folder.
		long time = date.getTime();
		return Md5String(time + "");
	}
	/**
	 * 进行MD5加密
	 * @param str
	 * @return
	 */
	public static String Md5String(String str) {
		// Hashes the platform-default bytes of str and prints each of the 16 digest bytes as two
		// lowercase hex digits, 32 characters in all; returns null only when MD5 is unavailable.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] digestbytes = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < digestbytes.length; i++) {
				int n = digestbytes[i];
				// Java bytes are signed, so negatives are moved into 0..255 and values under 16
				// get a leading zero; e.g. -3 becomes 253, printed fd, and 10 prints as 0a.
				if (n < 0)
					n = n + 256;
				if (n<16){
					sb.append("0");
				}
				sb.append(Integer.toHexString(n));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	/*
	 * 得到附件临时存放目录
	 */
	public static String getAttachTempPath() {
		// Builds FILE_PATH plus attachTmp and creates it when absent; null when storage is not
		// mounted.
		String path = null;
		if (sdcardIsValid()) {
			path = FILE_PATH + "attachTmp";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 删除目录或文件
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Children are deleted first so a directory is empty when its own delete runs; a path that
		// does not exist is left alone.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
	
	
	/**
	 * 阅读true笔迹
	 * 
	 * @param folderName
	 * @param pageIndex
	 * @param imagePoint
	 * @param fileId
	 * @return
	 */
	public static ShapesHistory readTurePage(String folderName, int pageIndex , Point imagePoint, String fileId) {
		// In file mode 3, folderName is already the full .true file path; in other modes the file
		// is <pageIndex+1>.true in the named folder, matching saveJson.
		StringBuffer sb = new StringBuffer();
		File truePointFile;
		if(ToolBox.getInstance().getFileObject().getMode() == 3){
			truePointFile = new File(folderName);
		}else{
			String folderPath = getFolderPath(folderName);
			truePointFile = new File(folderPath + File.separator + (pageIndex + 1) + ".true");
		}
		
		if (truePointFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						truePointFile));
				// Lines are joined without their breaks, which JSON text does not need between
				// tokens.
				while (reader.ready()) {
					sb.append(reader.readLine());
				}
				reader.close();
				return readTruePage(sb.toString(), imagePoint, fileId); // 阅读TRUE文件
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing file or any read or parse error gives an empty history.
		return new ShapesHistory();
	}

	/**
	 * 打开true文件
	 * 
	 * @param obj
	 */
	public static ShapesHistory readTruePage(String obj, Point point, String fileId) {
		// Like the two-argument overload but scales against the given point instead of the
		// display, and also reads straight, arrow, rect, oval and curve items; alltext items are
		// skipped.
		ShapesHistory shapeHistory = new ShapesHistory();
		try {
			JSONObject jsonObj = new JSONObject(obj);

			JSONArray datas = jsonObj.getJSONArray("datas");
			float size = 1.0f;
			String width = String.valueOf(point.x);
			// E.g. a point 600 wide reading a page stored 1200 wide gives a scale of 0.5.
			if (!(point.x == jsonObj.getInt("width") && point.y == jsonObj
					.getInt("height"))) {
				float wid = new Float(String.valueOf(jsonObj.getInt("width")));
				float widt = new Float(width);
				size = widt / wid;
			}
			int len = datas.length();
			String type;
			Shape shape;
			for(int i = 0; i < len; i++) {
				JSONObject each = datas.getJSONObject(i); // 取得Shape对象
				type = each.getString("type"); // 对象类型
				
				if("line".equals(type)) {  // 兼容线
					shape = new SuperLine(each, size, false);
				} else if("straight".equals(type)||"arrow".equals(type)) {  // 兼容直线
					shape = new StraightLine(each, size);
				}else if("image".equals(type)) { // 兼容图片
					shape = new MoveImage(each, size, fileId);
				} else if("text".equals(type)) { // 兼容文字
					// Text uses the same scale for both size arguments and index 0, as in
					// shapeHistoryParser.
					shape = new MoveText(each, size,size, 0);
				} else if("sound".equals(type)) { // 兼容录音
					shape = new MoveRecord(each, size);
				}else if ("rect".equals(type)) {  // 兼容矩形
                    shape = new Rectangle(each, size);
                }else if ("oval".equals(type)) {  // 兼容椭圆和圆
                    shape = new Oval(each, size);
                }else if ("curve".equals(type)) {  // 兼容曲线
                    shape = new CurveLine(each, size);
                } else {
					shape = null;
				}
				
				if(shape != null) shapeHistory.addShape(shape);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return shapeHistory;

	}

	/**
	 * json数据转换 
	 * 
	 * @param formJson
	 * @param fileId
	 */
	public JSONArray saveTrueFlowJson(String formJson ,String fileId) {
		// Merges form data. Entries of formJson whose page (default 0) has no cache entry are kept
		// as given, and each cached page adds its own components re-serialized. E.g. fields on
		// pages 0 and 2 with only page 0 cached keep the page 2 fields and replace the page 0
		// ones.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
		JSONArray array = new JSONArray();
		try {
			JSONArray forms;
			if(!TextUtils.isEmpty(formJson)){
				forms = new JSONArray(formJson);
			}else{
				forms = new JSONArray();
			}
			
			for(int k = 0 ; k < forms.length(); k++) {
				JSONObject object = forms.getJSONObject(k);
				// The page number becomes a string so it can be matched against the cache's string
				// keys.
				String page = String.valueOf(object.has("page") ? object.getInt("page") : 0);
				
				if(!allPages.containsKey(page)) {
					array.put(object);
				}
			}
			
			Set<String> keys = allPages.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				ShapesHistory ht = allPages.get(key);
				if(ht!=null&& ht.getComponentShapes() != null) {
					List<NativeComponent> componentS = ht.getComponentShapes();
					for (NativeComponent ec : componentS) {
						JSONObject formdata = ec.obj2Json();
						array.put(formdata);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return array;
	}
	/**
	 * 附件信息保存
	 * @param fileId
	 * @return
	 */
	public JSONArray saveResources(String fileId){
		// Serializes each attachment in the file's cache in list order; an error keeps the ones
		// already added.
		List<AttachObject> list = ToolBox.getInstance().getShapeCache(fileId).getAttachs();
		JSONArray array = new JSONArray();
		try {
			for (AttachObject attach:list) {
				JSONObject formdata = attach.obj2Json();	
				array.put(formdata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
 	  	return array;
	}
	
	/**
	 * 保存所有页的true对象，写入true文件并返回文件路径
	 * 
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String savePagesJson(String fileId,String pdfurl) throws Exception {
		
		// Each page is first written with Jackson into a string, then parsed into an org.json
		// object so it can sit in the pages array next to pdfurl.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("pdfurl", pdfurl);
		
		JSONArray arrjson = new JSONArray();
		jsonObj.put("pages", arrjson);
		for (Iterator<Entry<String, ShapesHistory>> it = allPages.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, ShapesHistory> en = it.next();
			JsonFactory factory = new JsonFactory();
			StringWriter writer = new StringWriter();
			JsonGenerator generator = factory.createJsonGenerator(writer);
			generator.writeStartObject(); 
			// The string page key is parsed as a number, so a non-numeric key throws out of the
			// whole save.
			generator.writeNumberField("page", Integer.parseInt(en.getKey()));
			generator.writeArrayFieldStart("datas");
			List<Shape> shapes = en.getValue().getShapes(); 
			for (Iterator<Shape> iterator = shapes.iterator(); iterator
					.hasNext();) {
				Shape shape = iterator.next();
				shape.obj2Json(generator);
			}
			generator.writeEndArray();
			generator.writeEndObject(); 
			generator.flush();
			generator.close();
			arrjson.put(new JSONObject(writer.toString()));
		}
		// The file goes in a true folder under FileUtil's base path, named by the current
		// milliseconds, so each call writes a new file and returns its path.
		File truefilepath = new File(FileUtil.getBasePath(),"true");
		if(!truefilepath.exists()){
			truefilepath.mkdir();
		}
		File savetrue = new File(truefilepath,System.currentTimeMillis()+".true");
		FileUtil.writeStringToFile(jsonObj.toString(), savetrue.getAbsolutePath(), false);
		return savetrue.getAbsolutePath();
	}

	
	public static JSONObject getPagesJson(String fileId) throws Exception{
		// Returns the same per-page objects as savePagesJson with pdfurl, but without pdfurl and
		// without writing a file.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();

		JSONObject jsonObj = new JSONObject();
		
		JSONArray arrjson = new JSONArray();
		jsonObj.put("pages", arrjson);
		for (Iterator<Entry<String, ShapesHistory>> it = allPages.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, ShapesHistory> en = it.next();
			JsonFactory factory = new JsonFactory();
			StringWriter writer = new StringWriter();
			JsonGenerator generator = factory.createJsonGenerator(writer);
			generator.writeStartObject(); 
			generator.writeNumberField("page", Integer.parseInt(en.getKey()));
			generator.writeArrayFieldStart("datas");
			List<Shape> shapes = en.getValue().getShapes(); 
			for (Iterator<Shape> iterator = shapes.iterator(); iterator
					.hasNext();) {
				Shape shape = iterator.next();
				shape.obj2Json(generator);
			}
			generator.writeEndArray();
			generator.writeEndObject(); 
			generator.flush();
			generator.close();
			arrjson.put(new JSONObject(writer.toString()));
		}
		
		return jsonObj;
	}
	
	/**
	 * 保存所有页的true对象到ToolBox和localObjectData
	 * @param fileId
	 */
	public static void savePagesJson(String fileId){
		// Builds the whole-file object that readTruePages reads back and stores it in ToolBox and
		// localObjectData; on any error ToolBox gets an empty object instead.
		JSONObject allTrueObj = new JSONObject();
		try {
			allTrueObj.put("width", 1024);
			allTrueObj.put("height", 1448);
			allTrueObj.put("basicOS", "android");
			allTrueObj.put("company", "quarelor");
			allTrueObj.put("version", "2");
			
			Map<String, ShapesHistory> pagesMap = ToolBox.getInstance().getShapeCache(fileId).findAll();
			JSONArray pagesArray = new JSONArray();
			
			// pagesArray holds each page at its page key (a page not in the cache is left null), so
			// readTruePages later stores it under the same index. When a text shape exists, it takes
			// index 0 and shifts every shape up by one.
			for (Iterator<Entry<String, ShapesHistory>> it = pagesMap.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, ShapesHistory> en = it.next();
				ShapesHistory pageHs = en.getValue();
				int len = pageHs.getShapes().size();
				JSONArray pageArray = new JSONArray();
				if(pageHs.getTextShape() != null) {
					 // E.g. a text shape plus three shapes fill indices 0 to 3, with the text at
					 // 0; without a text shape the three shapes take 0 to 2.
					 pageArray.put(0, pageHs.getTextShape().obj2Json());
					 for(int i = 0; i < len; i++) {
						 pageArray.put(i+1, pageHs.getShapes().get(i).obj2Json());
					 }
				} else {
					 for(int i = 0; i < len; i++) {
						 pageArray.put(i, pageHs.getShapes().get(i).obj2Json());
					 }
				}
				// E.g. cache keys 0 and 2 give a pages array of page 0, null, page 2.
				pagesArray.put(Integer.parseInt(en.getKey()), pageArray);
			}
			allTrueObj.put("pages", pagesArray);
			ToolBox.getInstance().setPagesTrueJson(allTrueObj);
			localObjectData = allTrueObj;
		} catch (Exception e) {
			e.printStackTrace();
			// localObjectData keeps its previous value on this path.
			ToolBox.getInstance().setPagesTrueJson(new JSONObject());
		}
		
	}
	

	
	/**
	 * 生成提交服务器的true内容
	 */
	public JSONObject getTrueInfo(String formContents,boolean bsign ,boolean containStamp ,JSONObject jobj,String formJson ,String fileId ,String handerId ,boolean trueObj) throws JSONException{
		// Fills jobj in place with resources and pages and wraps it as truepaper. trueform is
		// parsed straight from formJson when trueObj is set, else merged with the cache by
		// saveTrueFlowJson. An empty string from saveWorkFlowJson makes the pages parse throw
		// JSONException to the caller.
		JSONObject object = new JSONObject();
		jobj.put("resources",saveResources(fileId));  //附件信息
		JSONArray datas =new JSONArray(saveWorkFlowJson( formContents, bsign, containStamp, jobj,fileId, handerId));
		jobj.put("pages",datas);
		object.put("truepaper", jobj); 
		if (trueObj) {
			JSONArray arrform = new JSONArray(formJson);
			object.put("trueform",arrform);
		}else{
			object.put("trueform", saveTrueFlowJson(formJson,fileId));
		}
		// jsonHeight is sent only for input type 1 with a non-empty form height, and alreadyCopy
		// only when the copied page count is non-zero.
		if(ToolBox.getInstance().getInputTypeTrue() == 1 && ! TextUtils.isEmpty(ToolBox.getInstance().getFormHeight())){
			object.put("jsonHeight", ToolBox.getInstance().getFormHeight());       //如果文件类型是文件，并且表单最大的高度不是空，那么需要上传
		}
		if(ToolBox.getInstance().getCopyPages() != 0) {
			object.put("alreadyCopy", ToolBox.getInstance().getCopyPages()); // 已复制的页数
		}
		return object;
	}
	/**
	 * 临时保存的数据保存，生成提交服务器的true内容
	 */
	public JSONObject getWriteJson(String formContents,boolean bsign ,boolean containStamp,String jobj,String fileId ,String handerId) throws JSONException{
		// Starts from the given JSON text when there is one, else an empty object, and overwrites
		// its resources and pages with the current cache.
		JSONObject object = new JSONObject(); 
		if(!TextUtils.isEmpty(jobj)){
			object = new JSONObject(jobj);
		}
		object.put("resources",saveResources(fileId));  //附件信息
		JSONArray datas =new JSONArray(saveWorkFlowJson( formContents, bsign, containStamp, object, fileId, handerId));
		object.put("pages",datas);
		return object;
	}
 	
	public static String getMd5Url(String url,String fileId ,String pagenum){
		// The hashed id is the page number followed by the file id; e.g. page 3 and file id ab
		// hash the string 3ab.
		return url +"?fileid="+Md5String(pagenum+fileId);
	}
	/**
	 * 文件对象附件信息
	 * @param fileId
	 * @return
	 */
	public JSONArray getAttach(String fileId){
		// Lists path, name, type and time for each attachment; an error silently ends the list
		// with the entries made so far.
		JSONArray arrAtmt = new JSONArray();
		if(ToolBox.getInstance().getShapeCache(fileId).getAttachs().size() > 0){
			try{
				for(AttachObject each : ToolBox.getInstance().getShapeCache(fileId).getAttachs()) {
					JSONObject atmt = new JSONObject();
					atmt.put("path", each.getFilepath()); // 附件路径
					atmt.put("name", each.getFilename()); // 附件 文件名
					atmt.put("filetype", each.getFiletype()); // 附件 文件类型
					atmt.put("time", each.getTime()); // 附件 时间

					arrAtmt.put(atmt);
				}
			}catch(Exception ex){
				
			}
		}
		return arrAtmt;
	}
	
	/**
	 * 读取contents文件里的json数据
	 * 
	 * @return
	 */
	private static JSONArray getPagesJsonData(String folderName) {
		// Reads the contents file written by saveTrueContents and returns its pages array, or null
		// when storage, the file or the parse fails.
		StringBuffer sb = new StringBuffer();
		
		String folderPath = getFolderPath(folderName);
		if (folderPath == null) {
			return null;
		}
		File contentsFile = new File(folderPath + File.separator + "contents");
		if (contentsFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						contentsFile));
				
				while (reader.ready()) {
					sb.append(reader.readLine());
				}
				
				reader.close();
				
				JSONObject obj = new JSONObject(sb.toString());
				JSONArray pages = obj.getJSONArray("pages");
				return pages;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 生成json信息中的pages信息
	 * 
	 * @param folderName
	 */
	public static void createPagesNameList(String folderName) {
		// The shared list is cleared first, so a missing or unreadable contents file leaves it
		// empty; a bad entry stops the fill and keeps earlier paths.
		readPageNames.clear();
		JSONArray pages = getPagesJsonData(folderName);
		if(pages != null) {
			try {
				for(int i = 0; i < pages.length(); i++) {
					JSONObject page = pages.getJSONObject(i);
					String path = page.getString("path");
					
					// add(i, path) appends in order, because i equals the list size at each step
					// after the clear.
					readPageNames.add(i, path);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void saveTruePage(String folderName,int pageStyle,String fileId){
		// Writes the contents index first, then one file per cached page in the pages subfolder. A
		// null page name makes each file take its page key as name, the same string contents lists
		// as path.
		Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
		try{
			
			saveTrueContents(folderName, allPages);
			for (Iterator<Entry<String, ShapesHistory>> it = allPages.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, ShapesHistory> entry = it.next();
				ShapesHistory shapeHistory = entry.getValue();
				int pageIndex = Integer.parseInt(entry.getKey());
				saveJson(shapeHistory, folderName, pageIndex, null, pageStyle);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Creates and returns the pages subfolder of the named folder, or null when storage is not
	 * mounted.
	 */
	public static String getPagesPath(String folderName) {
		String path = null;

		String folderPath = getFolderPath(folderName);
		if (folderPath != null) {
			String pagesPath = folderPath + File.separator + "pages";
			File file = new File(pagesPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = file.getAbsolutePath();
		}
		return path;
	}
	
	public void saveJson(ShapesHistory sh, String folderName, int pageIndex, String pageName, int pageStyle) throws Exception {
		String path = getPagesPath(folderName);
		if (path == null)
			return;
		
		// With no name the file is named by the page index, so page 0 is stored in a file named 0.
		if(TextUtils.isEmpty(pageName)) {  // pageName为"contents"中的path
			pageName = String.valueOf(pageIndex);
		}
		File pageFile = new File(path + File.separator + pageName);
		
		if (pageFile.exists()) {
			pageFile.delete();
		}
		pageFile.createNewFile();

		JsonFactory factory = new JsonFactory();
		JsonGenerator generator = factory.createJsonGenerator(pageFile, JsonEncoding.UTF8);
		
		// Page files use the 1024x1448 reference size and fixed background fields, and unlike the
		// .true writers above they skip erased shapes.
		generator.writeStartObject(); // 写入 {
		generator.writeNumberField("width", 1024); // 写入宽度width
		if(1 == pageStyle) {
			generator.writeNumberField("height", 1448);// 写入高度height
		} else {
			generator.writeNumberField("height", 1448);// 写入高度height
		}
		generator.writeStringField("bgpath", "");
		generator.writeStringField("bgtype", "full");
		generator.writeNumberField("bgalpha", 1);
		generator.writeStringField("bgcr", "");
		generator.writeStringField("bgcg", "");
		generator.writeStringField("bgcb", "");
		generator.writeNumberField("bgcalpha", 1);
		
		generator.writeArrayFieldStart("datas");
		List<Shape> shapes = sh.getShapes(); // 取得集合
		for (Iterator<Shape> iterator = shapes.iterator(); iterator
				.hasNext();) {
			Shape shape = iterator.next();
			if(!shape.isErased()) {
				shape.obj2Json(generator);
			}
			
		}
		generator.writeEndArray();
		generator.writeEndObject(); // 写入 }

		generator.close();
	}

	/**
	 * 生成contents文件
	 */
	private void saveTrueContents(String folderName, Map<String, ShapesHistory> allPages) {
		// Writes the contents index: fixed document info with folderName as docid, one placeholder
		// table-of-contents entry, one page record per cache key with id and path both set to that
		// key, and empty config and files. An I/O error is printed and may leave a partial file.
		String folderPath = getFolderPath(folderName);
		if (folderPath == null) {
			return;
		}
		File file = new File(folderPath + File.separator + "contents");
		if (file.exists()) {
			file.delete();
		}
		
		try {
			file.createNewFile();
			
			JsonFactory factory = new JsonFactory();
			JsonGenerator generator = factory.createJsonGenerator(file, JsonEncoding.UTF8);
			
			generator.writeStartObject();
			
			generator.writeObjectFieldStart("docinfo");
			
			generator.writeStringField("basicfile", "true");
			generator.writeStringField("basicpath", "");
			generator.writeStringField("docid", folderName);
			generator.writeStringField("title", "");
			generator.writeStringField("subtitle", "");
			generator.writeStringField("description", "");
			generator.writeStringField("keywords", "");
			generator.writeStringField("author", "");
			generator.writeNumberField("contentsdisplay", 1);
			generator.writeNumberField("version", 3);
			generator.writeStringField("lastmodifydate", DisplayUtil.getCurrentDate());
			generator.writeStringField("cover", "");
			
			generator.writeArrayFieldStart("contents");
			
			generator.writeStartObject();
			
			generator.writeStringField("title", "");
			generator.writeNumberField("num", 1);
			generator.writeNumberField("level", 1);
			generator.writeStringField("link", "");
			
			generator.writeEndObject();
			
			generator.writeEndArray();
			
			generator.writeEndObject();
			
			generator.writeArrayFieldStart("pages");
			Set<String> keys = allPages.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				generator.writeStartObject();
				generator.writeStringField("id", key);
				generator.writeStringField("path", key);
				generator.writeStringField("digest", "");
				generator.writeEndObject();
			}
			generator.writeEndArray();
			
			generator.writeObjectFieldStart("config");
			
			generator.writeEndObject();
			
			generator.writeArrayFieldStart("files");
			generator.writeEndArray();
			
			generator.writeEndObject();
			generator.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 临时保存的正文笔迹和表单笔迹
	 * @param nickName
	 * @param fileId
	 * @param trueTextShape
	 * @param formContents
	 * @return
	 */
	public static  String  getTempTrue(String nickName, String fileId, TrueTextShape trueTextShape,List<String[]> formContents){
		// Writes the temporary save: a data array with one entry per cached page holding the page
		// index, nickName and all shapes, plus form values through obj2JsonTemp, then the edited
		// body text under true when given. Any error returns the string [], which the temp readers
		// below accept as a bare array.
		StringWriter writer = null;
		JsonGenerator generator = null ;
		try {
			Map<String, ShapesHistory> allPages = ToolBox.getInstance().getShapeCache(fileId).findAll();
			JsonFactory factory = new JsonFactory();
			writer = new StringWriter();
			generator = factory.createJsonGenerator(writer);
			generator.writeStartObject();
			generator.writeArrayFieldStart("data");
			for (Iterator<Entry<String, ShapesHistory>> it = allPages.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, ShapesHistory> en = it.next();
				generator.writeStartObject();
				int pageIndex = Integer.parseInt(en.getKey());
				generator.writeNumberField("page", pageIndex);
				generator.writeStringField("username",nickName);
				generator.writeArrayFieldStart("data");
				ShapesHistory shs  = en.getValue();
				List<Shape> shapes =shs.getShapes();
				for (Iterator<Shape> iterator = shapes.iterator(); iterator
						.hasNext();) {
					Shape shape = iterator.next();
					shape.obj2Json(generator);
				}
				generator.writeEndArray();
				if (shs.getTrueFormShape() != null) {
					generator.writeArrayFieldStart("formdata");
					shs.getTrueFormShape().obj2JsonTemp(generator,formContents);
					generator.writeEndArray();
				}
				generator.writeEndObject();
			}
			generator.writeEndArray();
			if(null != trueTextShape) { // 如果正文编辑有修改，则保存
						generator.writeObjectFieldStart("true");
						trueTextShape.obj2Json(generator);
						generator.writeEndObject();
			}
			generator.writeEndObject() ;
			generator.flush();
			generator.close();
			return writer.toString();
		} catch (Exception e) {
			return "[]";
		}
	}
	public static void readTempData(ShapesHistory duibiHistory,int pageIndex ,String fileId){
		List<Shape> list =  new ArrayList<Shape>();
		// The temp file is <base>/<folder id>.true; the first entry for pageIndex is used, and
		// shapes are scaled from a 1024-wide reference, e.g. 0.75 on a 768-wide screen.
		File file = new File(getBasePath(), ToolBox.getInstance().getFileObject().getFolderId()+".true");
		if (file.exists()) {
			try {
				String objArray = FileUtil.readStringFromFile(file.getAbsolutePath());
				JSONArray array = null;
				// Content is tried as an object holding a data array first and parsed as a bare
				// array when that fails, which also covers the [] getTempTrue writes on error.
				try {
					JSONObject trueobj = new JSONObject(objArray);
					array = trueobj.getJSONArray("data");
				} catch (Exception e) {
					array = new JSONArray(objArray);
				}
				
				
				int len = array.length(); 
				float size = MyApplication.getPointF().x/1024f;
				for(int k=0;k<len;k++) {
					JSONObject obj  = array.getJSONObject(k);
					int page = obj.getInt("page");
					if(page == pageIndex) {
						String username = obj.getString("username");
						JSONArray datas = obj.getJSONArray("data");
						int slen = datas.length();
						Shape shape = null;
						for(int i = 0; i < slen; i++) {
							JSONObject each = datas.getJSONObject(i); // 取得Shape对象
							String type = each.getString("type"); // 对象类型
							
							shape = null;
							// 未知类型时不添加shape
							if("line".equals(type)) {  // 兼容线
								shape = new SuperLine(each, size, false);
							} else if ("straight".equals(type)||"arrow".equals(type)) {  // 兼容直线
								shape = new StraightLine(each, size);
							} else if("image".equals(type)) { // 兼容图片
								shape = new MoveImage(each, size, fileId);
							} else if("text".equals(type)) { // 兼容文字
								shape = new MoveText(each, size,size, 0);
								// Captions follow the same rule as in parseProcess: name,
								// separator and time outside modes 2 and 6.
								if (ToolBox.getInstance().getFileObject().getMode() != 2
										&& ToolBox.getInstance().getFileObject().getMode() != 6) {
									((MoveText) shape).setComment(( username+ (ToolBox.getInstance().getAppName().contains("市委")?"\n":" ")
											+ ((MoveText) shape).getTime()));
								}
							} else if("sound".equals(type)) { // 兼容录音
								shape = new MoveRecord(each, size);
							} else if ("rect".equals(type)) {  // 兼容矩形
			                    shape = new Rectangle(each, size);
			                }else if ("circle".equals(type)||"oval".equals(type)) {  // 兼容椭圆和圆
			                    shape = new Oval(each, size);
			                }else if ("curve".equals(type)) {  // 兼容曲线
			                	shape = new CurveLine(each, size);
			                }
							
							// Unknown types add nothing.
							if(shape != null) list.add(shape);
						
						}
						break;
					}
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// Shapes are collected first and added with one addAll, so an error part way still adds
		// those parsed before it.
		duibiHistory.getShapes().addAll(list);
	}
	
	
	
	
	/**
	 * Restores form values from the temp file's page 0 entry into the history's form shape,
	 * passing an empty array when formdata is absent. The form shape must already be set on
	 * duibiHistory, otherwise the call fails and is printed.
	 */
	public static  void  readTempDataForm(ShapesHistory duibiHistory){
		File file = new File(getBasePath(), ToolBox.getInstance().getFileObject().getFolderId()+".true");
		if (file.exists()) {
			try {
				String objArray = FileUtil.readStringFromFile(file.getAbsolutePath());
				JSONArray array = null;
				try {
					JSONObject trueobj = new JSONObject(objArray);
					array = trueobj.getJSONArray("data");
				} catch (Exception e) {
					array = new JSONArray(objArray);
				}
				int len = array.length(); 
				for(int k=0;k<len;k++) {
					JSONObject obj  = array.getJSONObject(k);
					int page = obj.getInt("page");
					if(page == 0) {
						JSONArray datas = obj.has("formdata")? obj.getJSONArray("formdata"):new JSONArray();
						duibiHistory.getTrueFormShape().readSignDataTemp(datas);
						break;
					}
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the body text saved under true by getTempTrue, or null. An object without true gives
	 * null; only content that is not a JSON object is scanned as an array for an entry holding
	 * true.
	 */
	public static TrueTextShape getTempTrueText(){
		File file = new File(getBasePath(), ToolBox.getInstance().getFileObject().getFolderId()+".true");
		if (file.exists()) {
			try {
				String objArray = FileUtil.readStringFromFile(file.getAbsolutePath());
				try {
					JSONObject jsonobj = new JSONObject(objArray);
					if(jsonobj.has("true")) {
						return new TrueTextShape(jsonobj.getJSONObject("true"));
					}
				} catch (Exception e) {
					JSONArray array = new JSONArray(objArray);
					int len = array.length(); 
					for(int k=0;k<len;k++) {
						JSONObject obj  = array.getJSONObject(k);
						if(obj.has("true")) {		
							return new TrueTextShape(obj.getJSONObject("true"));
						}

					}
				}
			
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
