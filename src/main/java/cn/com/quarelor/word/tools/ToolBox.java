/*
 * Holds one shared set of drawing paints and per-session document and workflow settings for
 * annotating documents, reached through getInstance(). The private constructor builds the main
 * stroke paint from stored preferences, selects the line tool, and then copies that paint to make
 * the preview, selection and sign paints, so their shared attributes all come from it. Stroke
 * colour, stroke width and pen width changes are written back to preferences under keys built from
 * the current tool's name. Per-file shape caches and media stay in maps until close() drops one
 * file's cache and resets form state; clear() empties the caches and discards the singleton, so
 * the next getInstance() rebuilds it.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.ShapeCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolBox {
	
	/** 显示大小 */
	public int widthPixels;
	
	//原pdf尺寸
	private Point mSize;

	/**
	 * Static bounding box that compareRect grows over drawn points. The constructor seeds left and
	 * top with the screen size so that smaller coordinates replace them, while right and bottom
	 * start at 0.
	 */
	public static RectF drawRectf = new RectF(0, 0, 0, 0);
	
	/** 左移量 */
	public static float ZOOM_LEFT;

	/** 附件左移量 */
	public static float FILE_ZOOM_LEFT;
	
	/** 签批文字字体大小 */
	public static final int TEXT_SIZE = 16;
	
	public static final int TEXT_SIZE_21 = 21;
	
	/** 签批文字离右边的距离 */
	public static final int TEXT_RIGHT_MARGING = 40;
	
	/** 当前要使用的工具 */
	private Tool currentTool;

	private Paint previewPaint;
	private Paint drawPaint;
	private Paint drawSelectedPaint;
	private Paint textPaint;
	private Paint eraserPaint;
	private Paint linePaint;
	private Paint selectPaint;
	private Paint selectContentPaint;
	private Paint dottedLinePaint;//表单虚线画笔
	private Paint formLinePaint;//表单线画笔
	
	/** 行间距 */
	private float spacingmult;
	
	private Paint signPaint;// 固定笔画笔属性
	
	private ShapesHistory shapesHistory;
	
	private int pdfMode;
	
	private int formPages;//表单页数

	private Paint signTextPaint;//签批日期画笔
	
	private int copyPages;
	
	/**
	 * Media entries keyed by string. close() empties the whole map, whichever file path it is
	 * closing.
	 */
	private Map<String, FileObject> medias = new HashMap<String, FileObject>();
	
	/**
	 * Shape caches keyed by file path. getShapeCache creates entries on demand, and close()
	 * destroys and removes them.
	 */
	private Map<String, ShapeCache> shapeCache = new HashMap<String, ShapeCache>();
	
	/**
	 * Created lazily in getInstance(). clear() sets it back to null, so the next call constructs a
	 * new object with fresh paints.
	 */
	private static ToolBox instance;
	
	private FileObject fileObject;
	
	private String errorPicPath;
	
	private int typeTrue; //表单
	
	private int inputTypeTrue;//表单输入方式
	
	private int taskPostIndex;
	
	private String formHeight;
	
	private String appName;//应用名称
	
	private int textSize;//签批字体大小
	
	private boolean isAttach;//是否载入了附件
	
	private boolean isTrueFormFlag;//加载的文件是否是表单
	
	private int trueFormPages = 0;//表单的尾页
	
	private boolean noScale = true;
	
	private List<String> itemList;
	
	private int textDate;//签批日期格式
	
	private String processId;//历史表单流程id
	
	private String slideFlag;//历史表单滑动状态
	
	private Map<String, Integer> empList;//人员排序
	
	private int drawHeight;

	/**
	 * 矢量图层临时数据
	 */
	private List<TrueFormShape.BaseForm> tempForm;
	
	private JSONObject pagesTrueJson;
	
	private String ifAutoSign;
	private int startPage = 0;//备忘录起始页数
	private boolean isCanSubmit = false;//不是签批的appname 可以提交
	private String picName;
	
	private boolean isBackEdit;
	
	private String userId;
	
	private String nodeId;
	
	private String sms;
	
	private String isHiddenNode;
	
	private String isToUserid;
	
	private String mUserids;
	
	private String mUserNames;
	
	/** 是否空白签批(原笔、楷书签批) */
	private boolean isBlankSign;
	
	private boolean isLoginOutVPN = false;
	
	/** 段落签名 */
	private String commentSign;

	/**
	 * 签章对齐方式，0为左对齐，1为中间对齐，2为右对齐
	 */
	private int signAlign;

	public int getFormPages() {
		return formPages;
	}

	public void setFormPages(int formPages) {
		this.formPages = formPages;
	}

	public int getPdfMode() {
		return pdfMode;
	}

	public void setPdfMode(int pdfMode) {
		this.pdfMode = pdfMode;
	}

	public int getCopyPages() {
		return copyPages;
	}

	public void setCopyPages(int copyPages) {
		this.copyPages = copyPages;
	}

	public int getTypeTrue() {
		return typeTrue;
	}

	public void setTypeTrue(int typeTrue) {
		this.typeTrue = typeTrue;
	}

	/**
	 * 设置断点标识
	 * @param formHeight
	 */
	public void setFormHeight(String formHeight) {
		this.formHeight = formHeight;
	}
	
	/**
	 * 获取断点标识
	 * @return
	 */
	public String getFormHeight() {
		return formHeight;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextDate() {
		return textDate;
	}

	public void setTextDate(int textDate) {
		this.textDate = textDate;
	}

	public boolean isNoScale() {
		return noScale;
	}

	public void setNoScale(boolean noScale) {
		this.noScale = noScale;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getTaskPostIndex() {
		return taskPostIndex;
	}

	public void setTaskPostIndex(int taskPostIndex) {
		this.taskPostIndex = taskPostIndex;
	}
	
	public String getIfAutoSign() {
		return ifAutoSign;
	}

	public void setIfAutoSign(String ifAutoSign) {
		this.ifAutoSign = ifAutoSign;
	}

	/**
	 * Starts true and changes only through setSubmit.
	 */
	private boolean submit = true;
	
	public void setSubmit(String submit) {
		// Only the exact lowercase string "false" turns submitting off. Null, "FALSE" or any other
		// text sets it to true.
		if("false".equals(submit)){
			this.submit = false;
		}else{
			this.submit = true;
		}
	}
	
	public boolean getSubmitFlag() {
		return submit;
	}

	/**
	 * 该应用程序是否在预览界面显示移动当前页功能
	 */
	private boolean showSignFlag = true;
	
	/** 签章间隔 */
	private int signSpan = 10;
	
	/**
	 * Removes every cache entry without calling destory() on it, unlike close(), and then drops
	 * the singleton. Callers still holding this object keep using it, but getInstance() will
	 * return a new one.
	 */
	public void clear(){
		if(shapeCache != null){
			this.shapeCache.clear();
		}
		instance = null;
	}
	
	public void setInputTypeTrue(int inputTypeTrue) {
		this.inputTypeTrue = inputTypeTrue;
	}

	public int getInputTypeTrue() {
		return inputTypeTrue;
	}

	public void setTrueFormFlag(boolean isTrueFormFlag) {
		this.isTrueFormFlag = isTrueFormFlag;
	}

	public boolean isTrueFormFlag() {
		// Reports a form only when the form flag is set and setAttach has not marked an attachment
		// as loaded. Loading an attachment therefore hides the form state without changing the
		// stored flag.
		return isTrueFormFlag && !isAttach;
	}

	public int getSignSpan() {
		return signSpan;
	}

	public void setSignSpan(int signSpan) {
		this.signSpan = signSpan;
	}
	
	public void setTempForm(List<TrueFormShape.BaseForm> tempForm) {
		// The previous list is emptied before it is replaced, so any other holder of it sees it
		// empty. Passing in the list already held clears it and then keeps that now-empty list.
		if(this.tempForm != null){
			this.tempForm.clear();
			this.tempForm = null;
		}
		this.tempForm = tempForm;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public List<TrueFormShape.BaseForm> getTempForm() {
		return tempForm;
	}

	public List<String> getItemList() {
		return itemList;
	}

	public void setItemList(List<String> itemList) {
		this.itemList = itemList;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
	public String getSlideFlag() {
		return slideFlag;
	}

	public void setSlideFlag(String slideFlag) {
		this.slideFlag = slideFlag;
	}

	public float getSpacingmult() {
		return spacingmult;
	}

	public void setSpacingmult(float spacingmult) {
		this.spacingmult = spacingmult;
	}

	public Map<String, Integer> getEmpList() {
		return empList;
	}

	/**
	 * 设置签批排序人员
	 * @param empList
	 */
	public void setEmpList(String empList) {
		// Each call starts from a new empty map, so a null or empty string leaves no entries.
		this.empList = new HashMap<String, Integer>();
		if(!TextUtils.isEmpty(empList)){
			try {
				JSONArray array = new JSONArray(empList);
				// Expects an array of objects with userId and sort. A repeated userId keeps the
				// later sort. A malformed element stops the loop and keeps the earlier entries: an
				// array of an object with userId a and sort 1 followed by one lacking userId
				// leaves only a mapped to 1.
				for(int i = 0;i < array.length();i++){
					JSONObject object = array.getJSONObject(i);
					this.empList.put(object.getString("userId"), object.getInt("sort"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}
	
	public static float getFileZoomLeft(){
		// Integer halving happens before the multiplication by 0.0F. A width of 1080 gives 540
		// times 0.0, which is 0.0, and the static field is overwritten on every call.
		FILE_ZOOM_LEFT = getInstance().getWidthPixels()/2*0.0F;
		return FILE_ZOOM_LEFT;
	}
	
	public static float getFileZoomLeft(int width){
		FILE_ZOOM_LEFT = width/2*0.0F;
		return FILE_ZOOM_LEFT;
	}
	
	public Map<String,FileObject> getMedias() {
		return medias;
	}

	/**
	 * Tool mode. changeTool resets it to 0 on every switch.
	 */
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isShowSignFlag() {
		return showSignFlag;
	}

	public void setShowSignFlag(boolean showSignFlag) {
		this.showSignFlag = showSignFlag;
	}

	public FileObject getFileObject() {
		return fileObject;
	}

	public void setFileObject(FileObject fileObject) {
		this.fileObject = fileObject;
	}

	public String getErrorPicPath() {
		return errorPicPath;
	}

	public void setErrorPicPath(String errorPicPath) {
		this.errorPicPath = errorPicPath;
	}

	public Point getSize() {
		return mSize;
	}

	public void setSize(Point mSize) {
		this.mSize = mSize;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}
	public int getTrueFormPages() {
		return trueFormPages;
	}

	public void setTrueFormPages(int trueFormPages) {
		this.trueFormPages = trueFormPages;
	}

	public Paint getSignTextPaint() {
		return signTextPaint;
	}

	public Paint getSignPaint() {
		return signPaint;
	}
	
	public Paint getFormLinePaint() {
		return formLinePaint;
	}
	
	public Paint getTextPaint() {
		return textPaint;
	}
	
	public Paint getEraserPaint() {
		return eraserPaint;
	}

	public Paint getPrePaint(){
		return previewPaint;
	}
	
	public Paint getLinePaint(){
		return linePaint;
	}
	
	public Paint getSelectPaint(){
		return selectPaint;
	}
	
	public Paint getSelectContentPaint(){
		return selectContentPaint;
	}

	public ShapeCache getShapeCache(String filePath){
		// Never returns null. A missing path gets a new empty cache that is stored, so later calls
		// for the same path return that same object.
		if(shapeCache.containsKey(filePath)){
			return shapeCache.get(filePath);
		}else{
			ShapeCache shapeCache2 = new ShapeCache();
			this.shapeCache.put(filePath, shapeCache2);
			return shapeCache2;
		}
	}

	public Paint getDrawPaint(){
		return drawPaint;
	}
	
	public Paint getDottedLinePaint() {
		return dottedLinePaint;
	}
	
	public Paint getDrawSelectedPaint(){
		return drawSelectedPaint;
	}
	
	
	/**
	 * 设置画笔颜色
	 * @param color
	 */
	public void setStrokeColor(int color){
		// Needs currentTool to be set, which the constructor ensures by calling changeTool. The
		// colour is saved as a decimal string under a key made from the current tool name plus
		// _color.
		drawPaint.setColor(color);
		DisplayUtil.putPrefs(currentTool.getName()+"_color", color +"");
	}
	
	/**
	 * 设置画笔宽度
	 * @param width
	 */
	public void setStrokeWidth(float width){
		// Has the same dependence on currentTool. The width is saved as text under the tool name
		// plus _width.
		drawPaint.setStrokeWidth(width);
		DisplayUtil.putPrefs(currentTool.getName()+"_width", width +"");
	}	
	
	/**
	 * Creates the instance on the first call, or on the first call after clear(). Construction
	 * reads preferences and display metrics from MyApplication, so those must be available by
	 * then.
	 */
	public static ToolBox getInstance(){
		if(instance == null){
			instance = new ToolBox();
		}
		return instance;
	}
	
	//初始化画笔
	private ToolBox(){
		final DisplayMetrics dispalyMetrics = MyApplication.getDispalyMetrics();
		// Seeding left and top with the screen width and height lets the first compareRect point
		// with smaller coordinates take over those edges.
		drawRectf.left = dispalyMetrics.widthPixels;
		drawRectf.top = dispalyMetrics.heightPixels;
		drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setStyle(Paint.Style.STROKE);
		// An empty preference falls back to black. A stored value that is not a valid integer
		// makes Integer.parseInt throw, and construction fails.
		drawPaint.setColor(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.LINE+"_color"))?MyApplication.getContext().getResources().getColor(android.R.color.black):Integer.parseInt(DisplayUtil.getPrefs(ToolName.LINE+"_color")));
		drawPaint.setStrokeWidth(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.LINE+"_width"))?2.4F:Float.parseFloat(DisplayUtil.getPrefs(ToolName.LINE+"_width")));
		drawPaint.setStrokeJoin(Paint.Join.BEVEL);
		drawPaint.setDither(true);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		//位图过滤
		drawPaint.setFilterBitmap(true);
		//尖角长度
		drawPaint.setStrokeMiter(30);
		
		// Sets currentTool, which the stroke setters and the pen width methods need for their
		// preference keys. It runs once drawPaint is fully configured.
		changeTool(ToolName.LINE);
		
		// Paint's copy constructor takes a snapshot of drawPaint's current attributes. The derived
		// paints share its antialias, cap, join and starting width, but they do not follow later
		// setStrokeColor or setStrokeWidth calls.
		drawSelectedPaint = new Paint(drawPaint);
		drawSelectedPaint.setColor(Color.parseColor("#7087CEFA"));
		
		previewPaint = new Paint(drawPaint);
		previewPaint.setColor(Color.DKGRAY);
		previewPaint.setStrokeWidth(5);
		// Draws dashes 30 on and 30 off, with a phase offset of 1.
		previewPaint.setPathEffect(new DashPathEffect(new float[]{30,30},1));
		
		linePaint = new Paint(drawPaint);
		linePaint.setColor(Color.DKGRAY);
		linePaint.setStrokeWidth(2);
		
		selectPaint = new Paint(drawPaint);
		selectPaint.setColor(Color.parseColor("#87CEFA"));
		selectPaint.setStrokeWidth(5);
		selectPaint.setPathEffect(new DashPathEffect(new float[]{30,30},1));
		
		selectContentPaint = new Paint(drawPaint);
		selectContentPaint.setColor(Color.parseColor("#3087CEFA"));
		selectContentPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
	    textPaint.setAntiAlias(true);//反锯齿
	    textPaint.setColor(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.TEXT+"_color"))?MyApplication.getContext().getResources().getColor(android.R.color.black):Integer.parseInt(DisplayUtil.getPrefs(ToolName.TEXT+"_color")));
	    textPaint.setTextSize(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.TEXT+"_width"))?18:Float.parseFloat(DisplayUtil.getPrefs(ToolName.TEXT+"_width")));
	    textPaint.setStyle(Paint.Style.FILL);
   
		//橡皮的宽度
		eraserPaint = new Paint();
		eraserPaint.setAntiAlias(true); //反锯齿
		eraserPaint.setDither(true); //防抖动
		// The eraser width defaults to 35 when no width preference exists.
		eraserPaint.setStrokeWidth(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.ERASER+"_width"))?35:Float.parseFloat(DisplayUtil.getPrefs(ToolName.ERASER+"_width")));
		//setXfermode 用于处理当源图像 和目标图像 重叠的时候处理颜色的算法. 
		//PorterDuffXfermode : 指定一种颜色算法。
		//PorterDuff.Mode.DST_OUT : 取下层非交集部分与上层交集部分
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
		eraserPaint.setStyle(Paint.Style.STROKE);
		
		dottedLinePaint = new Paint();
		dottedLinePaint.setAntiAlias(true);
		dottedLinePaint.setStyle(Paint.Style.STROKE);
		dottedLinePaint.setColor(MyApplication.getContext().getResources().getColor(android.R.color.holo_red_dark));
		dottedLinePaint.setStrokeWidth(1);
		dottedLinePaint.setStrokeJoin(Paint.Join.ROUND);
		dottedLinePaint.setDither(true);
		dottedLinePaint.setStrokeCap(Paint.Cap.ROUND);
		dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5},1));
		
		formLinePaint = new Paint();
		formLinePaint.setAntiAlias(true);
		formLinePaint.setStyle(Paint.Style.STROKE);
		formLinePaint.setColor(MyApplication.getContext().getResources().getColor(android.R.color.black));
		formLinePaint.setStrokeWidth(2);
		formLinePaint.setDither(true);
		
		// Copies previewPaint, so the sign paint keeps its dashed path effect while taking a
		// thicker red stroke.
		signPaint = new Paint(previewPaint);
		signPaint.setStrokeWidth(3f);
		signPaint.setColor(MyApplication.getContext().getResources().getColor(android.R.color.holo_red_dark));
		
		//日期签批字体
		signTextPaint = new Paint(textPaint);
		signTextPaint.setColor(Color.BLUE);
		// Derived from textPaint, so it keeps antialiasing and fill style. It uses blue and a 10sp
		// size converted to pixels.
		signTextPaint.setTextSize(DisplayUtil.sp2px(10f));
	}
	
	/**
	 * Destroys and removes only this path's cache, yet clears all media and resets the process id,
	 * the employee sort map and the form and copy page counts. getEmpList returns null afterwards
	 * until setEmpList runs again.
	 */
	public void close(String filePath){
		if(shapeCache != null){
			if(shapeCache.containsKey(filePath)){
		        shapeCache.get(filePath).destory();
		        shapeCache.remove(filePath);
			}
		}
		// Goes through getInstance(), so after clear() this empties a newly built instance's media
		// rather than this object's.
		ToolBox.getInstance().getMedias().clear();
		this.processId = null;
		this.empList = null;
		this.formPages = 0;
		this.copyPages = 0;
	}
	
	public static enum ToolName{
		LINE,TEXT,ERASER,RECT,TEXT_RECT
	}
	
	/**
	 * 切换工具
	 * @param name
	 */
	public void changeTool(ToolName name){
		// TEXT_RECT falls to default and leaves the previous tool in place. Mode is reset to 0 in
		// every case.
		switch (name) {
			case LINE:
				currentTool = new LineTool(this, ToolName.LINE);
				break;
		
			case TEXT:
				currentTool = new TextTool(this, ToolName.TEXT);
				break;
				
			case ERASER:
				currentTool = new LineTool(this, ToolName.ERASER);
				break;
				
			case RECT:
				currentTool = new RectangleTool(this, ToolName.RECT);
				break;
	
			default:
				break;
		}
		setMode(0);
	}

	public Tool getCurrentTool() {
		return currentTool;
	}
	
	public void setShapeCache(String filePath,ShapeCache cache){
		this.shapeCache.put(filePath,cache);
	}

	public void setCurrentTool(Tool currentTool) {
		this.currentTool = currentTool;
	}

	/**
	 * 扩展绘制范围以包含给定坐标
	 * @param x1
	 * @param y1
	 */
	public static void compareRect(float x1,float y1){
		// Each axis may move both edges in one call. On a 1080x1920 screen the first point
		// (100, 200) gives left 100 and top 200, and also right 100 and bottom 200.
		if(x1<drawRectf.left){
			drawRectf.left = x1;
		}
		if(drawRectf.right<x1){
			drawRectf.right = x1;
		}
		if(y1<drawRectf.top){
			drawRectf.top = y1;
		}
		if(drawRectf.bottom<y1){
			drawRectf.bottom = y1;
		}
	}

	public int getDrawHeight() {
		return drawHeight;
	}

	public void setDrawHeight(int drawHeight) {
		this.drawHeight = drawHeight;
	}

	public JSONObject getPagesTrueJson() {
		return pagesTrueJson;
	}

	public void setPagesTrueJson(JSONObject pagesTrueJson) {
		this.pagesTrueJson = pagesTrueJson;
	}
	
	/**
	 * 在不同的文件中设置的笔宽都能保留
	 * @return
	 */
	public float getSuperPenWidth(){
		// Reads a per-tool preference. A missing value gives 3, and a non-numeric stored string
		// makes parseFloat throw.
		String superPenwidth = DisplayUtil.getPrefs(currentTool.getName()+"_SuperPenWidth");
		return TextUtils.isEmpty(superPenwidth)?3:Float.parseFloat(superPenwidth);
	}
	
	public void setSuperPenWidth(float width){
		DisplayUtil.putPrefs(currentTool.getName()+"_SuperPenWidth", width +"");
	}
	
	public float getBigSuperPenWidth(){
		// Uses a different key from getSuperPenWidth, so the big and normal pen widths are stored
		// separately for each tool. Both default to 3.
		String superPenwidth = DisplayUtil.getPrefs(currentTool.getName()+"_BigSuperPenWidth");
		return TextUtils.isEmpty(superPenwidth)?3:Float.parseFloat(superPenwidth);
	}
	
	public void setBigSuperPenWidth(float width){
		DisplayUtil.putPrefs(currentTool.getName()+"_BigSuperPenWidth", width +"");
	}
	
	public String getFont() {
		// A null or empty font falls back to the fixed default font name.
		return TextUtils.isEmpty(font) ? "仿宋_GB2312" : font;
	}

	public void setFont(String font) {
		this.font = font;
	}
	private String font;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getIsHiddenNode() {
		return isHiddenNode;
	}

	public void setIsHiddenNode(String isHiddenNode) {
		this.isHiddenNode = isHiddenNode;
	}

	public String getIsToUserid() {
		return isToUserid;
	}

	public void setIsToUserid(String isToUserid) {
		this.isToUserid = isToUserid;
	}

	public String getmUserids() {
		return mUserids;
	}

	public void setmUserids(String mUserids) {
		this.mUserids = mUserids;
	}

	public String getmUserNames() {
		return mUserNames;
	}

	public void setmUserNames(String mUserNames) {
		this.mUserNames = mUserNames;
	}

	public boolean isBackEdit() {
		return isBackEdit;
	}

	public void setBackEdit(boolean isBackEdit) {
		this.isBackEdit = isBackEdit;
	}

	public boolean isCanSubmit() {
		return isCanSubmit;
	}

	public void setCanSubmit(boolean isCanSubmit) {
		this.isCanSubmit = isCanSubmit;
	}

	public boolean isBlankSign() {
		return isBlankSign;
	}

	public void setBlankSign(boolean isBlankSign) {
		this.isBlankSign = isBlankSign;
	}

	public boolean isLoginOutVPN() {
		return isLoginOutVPN;
	}

	public void setLoginOutVPN(boolean isLoginOutVPN) {
		this.isLoginOutVPN = isLoginOutVPN;
	}
	
	public String getCommentSign() {
		// Appends a date to the paragraph signature, with the format chosen by textDate read
		// through getInstance(). Values 0, 1 and 2 pick three specific formats, and any other
		// value, such as 3 or -1, uses getCommentCurrentDate2. A null commentSign is concatenated
		// as the text null.
		String sign = "";
		if(getInstance().getTextDate() == 0){
			sign = DisplayUtil.getCommentCurrentDate();
		}else if (getInstance().getTextDate() == 1) {
			sign = DisplayUtil.getCurrentDate();
		}else if (getInstance().getTextDate() == 2) {
			sign = DisplayUtil.getCurrentDateSecond();
		}else{
			sign = DisplayUtil.getCommentCurrentDate2();
		}

		return commentSign + sign;
	}

	public void setCommentSign(String commentSign) {
		this.commentSign = commentSign;
	}

	public int getSignAlign() {
		return signAlign;
	}

	public void setSignAlign(int signAlign) {
		this.signAlign = signAlign;
	}

	public int signProxy() {
		return signProxy;
	}
	
	public void setSignProxy(int signProxy) {
		this.signProxy = signProxy;
	}

	private int signProxy;

	/**
	 * The only setter for isAttach. Setting it true makes isTrueFormFlag() report false, whatever
	 * setTrueFormFlag stored.
	 */
	public void setAttach(boolean isAttach) {
		this.isAttach = isAttach;
	}

}
