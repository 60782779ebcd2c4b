/*
 * Holds the metadata of a file attachment as a Shape that draws nothing, moves nothing and
 * contains no point. Instances come from a fresh record with a server URL, from a MoveImage or a
 * local path plus an id stored as userid, from explicit file details, or from a JSON object.
 * obj2Json writes them back out, either as a JSONObject or through a Jackson JsonGenerator.
 * Whenever fileurl is empty, both writers fill it from TrueManager.getMd5Url using server,
 * filetime and userid.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注释给手写使用的
 */
public class AttachObject extends Shape {
    /**
     * Tag stored in flag; no constructor sets it, so getFlagType returns null until setFlagType is
     * called.
     */
    public enum	FLAG_TYPE {NOT_DOWN,DOWNING,DOWNED, LOCAL}
	private String id;
	private String guid;

	private String filename;//附件文件名称

	private String filetype;//文件类型

	private String filesize ;//文件大小

	private String filepage ;
	
	private String userid;
	
	private String filetime;

	private String fileurl;// （地址给出）
	private String filepath;// （下载到本地)
	/**
	 * Defaults to "" and is set only by the four-argument constructor and setTime; it is separate
	 * from filetime, which is the field that gets serialised.
	 */
	private String time = "";
	
	private boolean IsEdit ;
	/**
	 * Kept as a string; the constructors that take arguments set "true", except the JSON one,
	 * which copies the stored value.
	 */
	private String newfile;// （true 新文件  false老文件）

    private FLAG_TYPE flag;
	/**
	 * Used only as the first argument for building the fallback fileurl; the no-argument and JSON
	 * constructors leave it null.
	 */
	private String server;
	
	public AttachObject() {
		super();
	}
	public AttachObject(String url) {
	    filetime = "" + DisplayUtil.formatDateString(DisplayUtil.getCurrentDate());
	    newfile = "true";
	    this.server = url;
	}

	public AttachObject(MoveImage img, String oldSignID,String url) {
		filetime = "" + DisplayUtil.formatDateString(img.getTime());
		newfile = "true";
		filetype = "jpg";
		userid = oldSignID;
		filepath = img.getLocalPath();
		// filename is the last '/'-separated part of the local path, e.g. /sdcard/sign/a.jpg gives
		// a.jpg, and a path with no '/' is used whole. A null path throws NullPointerException at
		// split.
		String[] spli = filepath.split("/");
		filename = spli[spli.length - 1];
		this.server = url;
	}
	/**
	 * Unlike the MoveImage constructor, this one leaves filetime null, and that value also feeds
	 * the fallback fileurl.
	 */
	public AttachObject(String path,String oldSignID,String url) {
		newfile = "true";
		filetype = "jpg";
		userid = oldSignID;
		filepath = path;
		String[] spli = filepath.split("/");
		filename = spli[spli.length - 1];
		this.server = url;
	}
	public AttachObject(String path, String filename, String filetype, String time) {
		newfile = "true";
		this.filepath = path;
		this.filename = filename;
		this.time = time;
		this.filetype = filetype;
	}


	public AttachObject(JSONObject obj){
		// Every key except filesize and filepage is required. getString throws on a missing key,
		// and the catch only prints the trace, so fields after the failing key stay null. id, guid
		// and server are never read here.
		try {
			this.filename = obj.getString("filename");//附件文件名称
			this.filetype =  obj.getString("filetype");//文件类型
			this.filesize = obj.has("filesize") ? obj.getString("filesize") : "" ;//文件大小
			this.filepath = obj.getString("filepath");//文件路径
			// filepage is copied only when the key exists and is not JSON null; otherwise it stays
			// null.
			if(!obj.isNull("filepage")){
				this.filepage = obj.getString("filepage");//页面
			}
			this.userid = obj.getString("userid");
			this.filetime = obj.getString("filetime");
			this.newfile = obj.getString("newfile");
			this.fileurl = obj.getString("fileurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getFileurl() {
		return fileurl;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getFilepage() {
		return filepage;
	}
	public void setFilepage(String filepage) {
		this.filepage = filepage;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getFiletime() {
		return filetime;
	}
	public void setFiletime(String filetime) {
		this.filetime = filetime;
	}
	public String getNewfile() {
		return newfile;
	}
	public void setNewfile(String newfile) {
		this.newfile = newfile;
	}
	
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public boolean isEdit() {
		return IsEdit;
	}
	public void setEdit(boolean isEdit) {
		IsEdit = isEdit;
	}
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public FLAG_TYPE getFlagType() {
        return flag;
    }
    
    public void setFlagType(FLAG_TYPE flag) {
        this.flag = flag;
    }
    
	@Override
	public void moveTo(float x, float y) {
	    
	}
	
	@Override
	public void draw(Canvas canvas, float screenStart) {
	}
	
	@Override
	public void scaleTo(float px, RectF rect) {
	}
	
	@Override
	public void scaleEnd() {
	}
	
	/**
	 * Reports no point as inside, whatever the coordinates.
	 */
	@Override
	public boolean isContainPoints(float left, float top, float x, float y) {
		return false;
	}
	
	@Override
	public JSONObject obj2Json() throws Exception {
	    JSONObject obj = new JSONObject();
		// A non-empty guid selects the short form, which writes id (not guid) under attId and the
		// size under camel-case fileSize; otherwise the full record is written.
		if(!TextUtils.isEmpty(guid)){
		    obj.put("attId", id);
		    obj.put("fileSize", filesize);
		}else{
		    obj.put("filename", filename);
		    obj.put("filetype", filetype);
		    obj.put("filesize", filesize);
		    obj.put("filepage", filepage);
		    obj.put("userid", userid);
		    obj.put("filetime", filetime);
		    obj.put("filepath", filepath);
		    obj.put("newfile", newfile);
		    obj.put("fileurl", TextUtils.isEmpty(fileurl) ? TrueManager.getMd5Url(server, filetime, userid) : fileurl);
		}
		return obj;
	}
	
	@Override
	public void json2Obj(){
		
	}
	
	@Override
	public void obj2Json(JsonGenerator generator) throws Exception{
		// Always writes the full record whatever guid holds, unlike the JSONObject form, and uses
		// the same fileurl fallback.
		generator.writeStartObject();
		    generator.writeStringField("filename", filename);
			generator.writeStringField("filetype",filetype);
			generator.writeStringField("filesize",filesize);
			generator.writeStringField("filepage",filepage);
			generator.writeStringField("userid",userid);
			generator.writeStringField("filetime",filetime);
			generator.writeStringField("filepath",filepath);
			generator.writeStringField("newfile",newfile);
			generator.writeStringField("fileurl", TextUtils.isEmpty(fileurl) ? TrueManager.getMd5Url(server, filetime, userid) : fileurl);
		generator.writeEndObject();
	}
}
