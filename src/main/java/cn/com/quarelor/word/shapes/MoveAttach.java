/*
 * Holds the position and file reference of a sound or video attachment placed on the page. It is
 * read from a JSON object with coordinates multiplied by a rate, and written back as JSON with
 * coordinates multiplied by DisplayUtil.getScaleXLocalToWeb(). Drawing, moving and scaling do
 * nothing, and hit testing reports false for every query, so after construction only
 * transformScreen changes the coordinates. Both obj2Json forms write the same fields. Each first
 * replaces path with the file name of localPath when localPath is set, and turns a null time into
 * "".
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.File;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class MoveAttach extends Shape  {
	private int x;
	private int y;
	private String path,name="";
	private String id;
	private String time;
	private int type;
	private String localPath;
	private boolean isNew;

	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public int getType() {
		return type;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * The path argument goes into localPath, not path, so it only reaches the JSON output through
	 * the file-name substitution in obj2Json.
	 */
	public void setData(int x, int y, String path, int type, String time) {
		this.x = x;
		this.y = y;
		this.localPath = path;
		this.type = type;
		this.time = time;
	}

	@Override
	public void moveTo(float dx, float dy) {
	}

	@Override
	public void scaleTo(float scale, RectF oriRect) {
	}

	@Override
	public void transformScreen(float preScale, float newScale) {
		super.transformScreen(preScale, newScale);
		// Rescales by newScale/preScale and truncates to int. For example x=100, preScale=2,
		// newScale=3 gives 150.
		x = (int) (x / preScale * newScale);
		y = (int) (y / preScale * newScale);
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public boolean isContainPoints(float minX, float minY, float width,
			float height) {
		return false;
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		jsonGenerator.writeStartObject();
		String typeString = "";
		// Type 0 is written as "sound"; every other value is written as "video".
		if (0 == this.type) {
			typeString = "sound";
		} else {
			typeString = "video";
		}
		jsonGenerator.writeStringField("type", typeString);
		// 如果localPath有值,可能本地有文件被创建，这里取最新的文件名
		if (!TextUtils.isEmpty(localPath)) {
			path = new File(localPath).getName();
		}
		jsonGenerator.writeStringField("path", path);
		if (time == null) {
			time = "";
		}
		jsonGenerator.writeStringField("time", time);
		jsonGenerator.writeStringField("startX", String.valueOf(x
				* DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("startY", String.valueOf(y
				* DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("id", id);
		jsonGenerator.writeStringField("name", name);
		jsonGenerator.writeEndObject();
	}

	/**
	 * Builds base/true/<folderId>/resources/<name>, keeping only the last name component of path,
	 * so any directory part stored in path is dropped.
	 */
	public String getPath() {
		StringBuffer sb = new StringBuffer();
		File file = FileUtil.getBasePath();
		sb.append(new File(file, "true"));

		sb.append(File.separator);
		sb.append(ToolBox.getInstance().getFileObject().getFolderId());
		sb.append(File.separator);

		sb.append("resources");

		File file2 = new File(sb.toString(), new File(path).getName());
		return file2.getAbsolutePath();
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		
	}

	@Override
	public void json2Obj() {
		
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("startX", String.valueOf(x * DisplayUtil.getScaleXLocalToWeb()));
		jo.put("startY", String.valueOf(y * DisplayUtil.getScaleXLocalToWeb()));
		jo.put("id", id);

		if (time == null) {
			time = "";
		}
		jo.put("time", time);
		if (!TextUtils.isEmpty(localPath)) {
			path = new File(localPath).getName();
		}
		jo.put("path", path);
		jo.put("name", name);
		String typeString = "";
		if (0 == this.type) {
			typeString = "sound";
		} else {
			typeString = "video";
		}
		jo.put("type", typeString);
		return jo;
	}
	
	public MoveAttach() {
		
	}
	
	/**
	 * Any missing or mistyped required key (startX, startY, id, path, type) stops parsing at that
	 * key. The exception is swallowed, so the fields after it keep their defaults. The type
	 * "sound" maps to 0 and any other string maps to 1.
	 */
	public MoveAttach(JSONObject jsonObject, float rate) {
		try {
			x = (int)(jsonObject.getInt("startX") * rate);
			y = (int)(jsonObject.getInt("startY") * rate);
			id = jsonObject.getString("id");
			time = jsonObject.optString("time", "");
			path = jsonObject.getString("path");
			name = jsonObject.optString("name", "");
			String typeString = jsonObject.getString("type");
			if("sound".equals(typeString)){
				type = 0;
			}else{
				type = 1;
			}
		} catch (Exception e) {
			
		}
	}
}
