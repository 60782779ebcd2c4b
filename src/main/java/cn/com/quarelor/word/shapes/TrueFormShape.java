/*
 * Turns a JSON page description into a tree of BaseForm nodes (paragraphs, breaks, tables, rows,
 * cells, words and input fields), lays the tree out in base units whose width is the page "width",
 * and draws it scaled to the screen width. The constructor reads field data into formMap and
 * signature data into signMap first, because the node constructors look their ids up there while
 * the editable nodes register themselves in editMap. Edits such as setText, setSignDraw and extend
 * change the tree and then call resetMeasure, which zeroes every position and measures the whole
 * page again. obj2Json, obj2JsonTemp and trueFormDataJson write signatures and field values out
 * through a Jackson JsonGenerator, and readSignDataTemp applies such a saved draft to a tree that
 * is already built.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueFormShape extends Shape {

	/**
	 * Extra height reserved for signType 3 words, both in WordForm.getHeight and when
	 * WordForm.draw centres them.
	 */
	public static final int IMG_HEIGHT = 50;
	/**
	 * Rows copied while a cell grows (TdForm.measure with a rowspan above 5) are queued here
	 * rather than inserted at once, because TableForm.measure is iterating the row list at that
	 * moment; TableForm.measure inserts them after its loop, clears the queue and lays the page
	 * out again.
	 */
	private List<CopyItem> tempAudoForms = new ArrayList<TrueFormShape.CopyItem>();
	/**
	 * One queued batch of copied rows: insertIndex is the position in the table's row list where
	 * the forms go; an index at or past the list end makes TableForm.measure append them instead.
	 */
	private class CopyItem{
		int insertIndex;
		List<BaseForm> forms;
	}
	/**
	 * When true, writable fields and signing cells draw the dashed editPaint frame, and a writable
	 * signing cell reserves signing height on its first measure; set by setShowEditFlag.
	 */
	private boolean showInputFlag;

	private C.Mode mode;

	/**
	 * Canvas scale last computed by draw(Canvas, float, RectF); the two other draw methods reuse
	 * it and ignore their own scale argument.
	 */
	private float mScale = 1.0F;

	/**
	 * Contract for the nodes a user can tap and fill: TdForm signing cells plus the TextareaForm,
	 * TextForm, CheckBoxForm, RadioForm and SelectForm fields, each of which puts itself into
	 * editMap under its id. Several members, such as getForm, getSubForms, getValue and editType,
	 * are met by BaseForm's defaults, so implementers override only what they need.
	 */
	public interface EditRect {
		Rect getRect();// 获取红框的范围

		boolean isWrite();// 是否填写

		String getText(String processId);// 获取文本

		void setText(String text, String time, String id);// 设置文本
		
		void setText(String text, String time, String userId, String originBtName);// 设置文本

		void addText(String text, String time, String processId, String originBtName);// 添加文本

		void addText(String text, String time, String id);// 添加文本

		void needMeasure();// 重新计算位置

		void setSignDraw(SignDrawShape draw);// 设置手绘

		/**
		 * 设置手绘
		 * 
		 * @param draw
		 * @param sign
		 */
		void setSignDraw(SignDrawShape draw, SignDrawShape sign);

		void edit(boolean flag);// 编辑模式

		RectF getHistoryRect();// 获取历史判断的范围

		float limitLineY();// 获取高度线

		void extend(float hTmp);// 拖动高度线
		
		public BaseForm getForm();

		public BaseForm getTopForm();// 获取上一行的首个元素

		String getType();

		BaseForm findMediaShape(float x2, float y2);
		
		public boolean checkNodeText(String processId);
		
		public int editType();
		
		public String getValue();
		
		public String getNodeType();
		
		public String getId();

		public float getScale();
		
		public List<BaseForm> getSubForms();
	}
	
	/**
	 * Snapshot that handleEmpty takes of a cell's current signature before removing it: content
	 * text, its name or time text, its process id and any current drawings, so they can be added
	 * back after an empty spacer.
	 */
	private class CacheItem{
		TdForm editRect;
		String text;
		String signText;
		String processiId;
		List<SignDrawShape> recordList;
	}
	
	/**
	 * Screen width in pixels; together with BASE_SIZE it fixes the ratio used by convertSize and
	 * rConvertSize.
	 */
	private int screenWidth;
	/**
	 * Sorts each saved field entry by its "type" into formMap (text, textarea, true, img, radio,
	 * select, checkbox, hidden) or, for sign entries that carry "values", into signMap as a
	 * ValuesForm. Entries are keyed by id, so a later entry with the same id replaces an earlier
	 * one. The first entry that throws, for example one missing "id" or "isWrite", ends the loop,
	 * but entries already stored stay.
	 */
	private void readSignData(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject data = jsonArray.getJSONObject(i);
				String type = getFormType(data);
				String id = data.getString("id");
				if ("text".equals(type) || "textarea".equals(type)) {
					ValueForm form = new ValueForm(data);
					form.setValue(data.getString("value"));
					form.setType(type);
					form.setIsWrite(data.getInt("isWrite"));
					form.setAuto(data.has("auto") && data.getInt("auto") == 1);
					formMap.put(id, form);
				}
				else if (TextUtils.isEmpty(type) || "sign".equals(type)) {
					// A sign entry without "values" stores nothing; the TdForm constructor then
					// gives a true or img cell a fresh empty ValuesForm instead.
					if (data.has("values")) {
						ValuesForm form = new ValuesForm(
								data.getJSONArray("values"), id);
						form.setSignFlag(true);
						signMap.put(id, form);
						form.setType(type);
					}
				} else if ("true".equals(type) || "img".equals(type)) {
					ValueForm form = new ValueForm(data);
					form.setValue(data.getString("value"));
					form.setIsWrite(data.getInt("isWrite"));
					form.setSuggestIndent(data.has("suggestIndent") ? data
							.getString("suggestIndent") : "");
					formMap.put(id, form);
					form.setType(type);
				} else if ("radio".equals(type) || "select".equals(type)
						|| "checkbox".equals(type)) {
					ValueForm form = new ValueForm(data);
					form.setValue(data.getString("value"));
					form.setIsWrite(data.getInt("isWrite"));
					// A missing option list becomes an empty array, so ValueForm.getValues then
					// returns an empty string.
					JSONArray values = data.has("values") ? data
							.getJSONArray("values") : new JSONArray();
					form.setValues(values);
					form.setType(type);
					formMap.put(id, form);
				} else if ("hidden".equals(type)) {
					ValueForm form = new ValueForm(data);
					form.setType("hidden");
					formMap.put(id, form);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field metadata by id. It must be filled before the page is parsed, because cell and field
	 * constructors read isWrite, type and value from it.
	 */
	private Map<String, BaseForm> formMap;

	/**
	 * Applies a saved draft, as written by obj2JsonTemp, to the tree the constructor has already
	 * built. Sign entries become setText and setSignDraw calls on the matching cell, "del" entries
	 * take a media shape out of a cell, and other entries set a field's value through editMap. Any
	 * exception outside the inner try stops the remaining entries.
	 */
	public void readSignDataTemp(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject data = jsonArray.getJSONObject(i);
				String type = getFormType(data);
				String id = data.getString("id");
				if (TextUtils.isEmpty(type) || "sign".equals(type)) {
					if (data.has("values")) {
						ValuesForm form = new ValuesForm(
								data.getJSONArray("values"), id);
						TdForm form1 = findForm(id);
						SignDrawShape draw = null, sign = null;
						// Saved words come in pairs: a content word at j and its partner at j+1,
						// which j++ consumes. With a partner of signType 3, setText gets the
						// content text, the partner's time and the partner's text as originBtName;
						// otherwise the partner's text is passed as the time, so a partner with
						// signType 1 and text T gives setText(content, T, processId).
						for (int j = 0; j < form.values.size(); j++) {
							BaseForm values = form.values.get(j);
							if(values instanceof WordForm){ // 设置签字
								j++;
								// A missing or non-word partner throws inside this try and the
								// pair is skipped without a trace.
								try {
									if (((WordForm)form.values.get(j)).signType == 3) {
										form1.setText(((WordForm) values).text,
												((WordForm) form.values.get(j)).time, ((WordForm) values).processId,
												((WordForm) form.values.get(j)).text);
									} else {
										form1.setText(((WordForm) values).text,
												((WordForm) form.values.get(j)).text, ((WordForm) values).processId);
									}
								} catch (Exception e) {
								}
							}// 设置签字图片下的各种图像
							else if(values instanceof SignDrawShape){
								SignDrawShape tmp = (SignDrawShape) values;
								// A shape is added only if it has no id or the cell does not
								// already hold a media shape with that id; had also copies the
								// username and file path onto an existing match.
								if(TextUtils.isEmpty(tmp.getId()) || !form1.had(tmp)){
									// Marking the shape current lets findShape replace it later
									// and makes obj2Json and obj2JsonTemp write it.
									values.setNowFlag(true);
									if ("draw".equals(tmp.getType())) {
										draw = (SignDrawShape) values;
									}
									if ("draw".equals(tmp.getType()) || tmp.getType().contains("audio") || tmp.getType().contains("img") || tmp.getType().contains("video") ) {
										draw = (SignDrawShape) values;
									}
									if ("sign".equals(tmp.getType())) {
										sign = (SignDrawShape) values;
									}
									// Called once per new shape with the latest draw and sign seen
									// so far in this list; each call replaces the cell's current
									// draw and sign shapes and lays the page out again.
									form1.setSignDraw(draw, sign);
									if(draw!=null){
										for (Shape shape : draw.getLines()) {
											SuperLine line = (SuperLine) shape;
											// Each line of the collected draw and sign shapes gets
											// type 1 when the shape now being read is a "draw"
											// shape and 0 otherwise.
											line.setType("draw".equals(tmp.getType())?1:0);
										}
									}
									if(sign!=null){
										for (Shape shape : sign.getLines()) {
											SuperLine line = (SuperLine) shape;
											line.setType("draw".equals(tmp.getType())?1:0);
										}
									}
								}
							}
						}
					}
				}
				else {
					// Non-sign entries may target any editor kind, so the plain editMap lookup is
					// used instead of findForm.
					EditRect rect = findFormById(id);
					if ("del".equals(type) && rect != null) {
						// cid is the id of the media shape to remove; it is matched against the
						// SignDrawShape ids in this cell's signMap list, and the first match
						// leaves both the cell's children and its ValuesForm.
						String cid = data.getString("cid");
						if (rect instanceof TdForm) {
							BaseForm shape = null;
							TdForm form1 = (TdForm) rect;
							if (signMap.containsKey(id)) {
								ValuesForm signValues = (ValuesForm) signMap.get(id);
								for (BaseForm values : signValues.getValues()) {
									if (values instanceof SignDrawShape) {
										String sId = values.getId();
										if (cid.equals(sId)) {
											shape = values;
											break;
										}
									}
								}
								if(shape!=null){
									form1.getSubForms().remove(shape);
									form1.valuesForm.remove(shape);
								}
							}
						}
					}else if(rect!=null && data.has("value")){
						// Options are only ever switched on here, never cleared. The saved value
						// is split on ";".
						if(rect instanceof CheckBoxForm){
							CheckBoxForm checkForm = (CheckBoxForm) rect;
							checkForm.value = data.getString("value");
							List<String> strings = Arrays.asList(checkForm.value.split(";"));
							for (CheckBoxItem item : checkForm.items) {
								if(strings.contains(item.text)){
									item.selected = true;
								}
							}
						}else if(!"null".equals(data.getString("value"))){
							rect.setText(data.getString("value"), "","");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cell for id only when editMap holds a TdForm there; null when editMap is
	 * missing, the id is absent or it belongs to another editor kind.
	 */
	private TdForm findForm(String id) {
		EditRect rect = null;
		if (editMap != null && editMap.containsKey(id)) {
			rect = editMap.get(id);
			if (rect instanceof TdForm) {
				return (TdForm) rect;
			}
		}
		return null;
	}

	/**
	 * Like findForm, but returns whatever editor is stored, or null.
	 */
	private EditRect findFormById(String id) {
		EditRect rect = null;
		if (editMap != null && editMap.containsKey(id)) {
			rect = editMap.get(id);
			return rect;
		}
		return null;
	}

	/**
	 * Walks formMap for the ValueForm with this id and reports whether its isTextareaCommon is
	 * "1"; false when none matches.
	 */
	public boolean showComment(String id) {
		for (BaseForm form : formMap.values()) {
			if (form instanceof ValueForm) {
				if (form.getId().equals(id)) {
					ValueForm form2 = (ValueForm) form;
					return "1".equals(form2.isTextareaCommon);
				}
			}
		}
		return false;
	}

	/**
	 * Finds the editor for a touch or for an id. A touch point is converted from screen pixels to
	 * base units and tested against each editor's frame in editMap's iteration order, first hit
	 * wins; with a 1080-pixel screen and a 720-unit page, a tap at (540, 300) is tested at (360,
	 * 200). When x and y are both -1 the id is looked up instead, or without an id the single
	 * "sign" cell is returned.
	 */
	public EditRect containsEditRect(float x, float y, String id, boolean showBt) {
		// Only both coordinates equal to -1 select the lookup path; a single -1 is still tested as
		// a point.
		if (x != -1 || y != -1) {
			// radio and start hold the touch point in base units.
			int radio = (int) rConvertSize(x);
			int start = (int) rConvertSize(y);
			for (EditRect rect : editMap.values()) { // 编辑列表
				// With showBt every editor must be writable to match; without it only checkboxes
				// must be. For checkboxes getRect(x, y) also records the tapped option, which a
				// following setText toggles.
				if (showBt) { // 先判断isWrite再判断是否包含
					if (rect instanceof CheckBoxForm && rect.isWrite()) {
						Rect rect2 = ((CheckBoxForm) rect).getRect(radio, start);
						if (rect2 != null) {
							return rect;
						}
					} else if (rect.getRect() != null && rect.isWrite()
							&& rect.getRect().contains(radio, start)) {
						return rect;
					}
				} else // 直接判断是否包含
				{
					if (rect instanceof CheckBoxForm && rect.isWrite()) {
						Rect rect2 = ((CheckBoxForm) rect).getRect(radio, start);
						if (rect2 != null) {
							return rect;
						}
					} else if (rect.getRect() != null && rect.getRect().contains(radio, start)) {
						return rect;
					}
				}
			}
			return null;
		} else {
			if (!TextUtils.isEmpty(id)) {
				return editMap.get(id);
			} else {
				// Counts editors whose type is exactly "sign", writable or not; "sign2" cells are
				// not counted. Exactly one yields that cell; zero or several yield null.
				int signId = 0;
				EditRect rect1 = null;
				for (EditRect rect : editMap.values()) {
					if ("sign".equals(rect.getType())) {
						signId++;
						rect1 = rect;
					}
				}
				if (signId == 1) {
					return rect1;
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * 判断有几个表单
	 * 
	 * @return
	 */
	public EditRect containsSingleEditRect() {
		// Returns the only writable "sign" cell that has a frame, or null when there is none or
		// more than one; the loop exits on the second match.
		EditRect rect1 = null;
		for (EditRect rect : editMap.values()) {
			if (rect.isWrite() && rect.getRect() != null
					&& "sign".equals(rect.getType())) {
				if (rect1 == null) {
					rect1 = rect;
				} else {
					return null;
				}
			}
		}
		return rect1;
	}

	/**
	 * 确定代理位置
	 */
	public void confirmProxy() {
		// Only proxy modes 2 and 5 act. Among the shown editors only TdForm reports type "sign",
		// so the cast matches every editor that passes the test.
		if (ToolBox.getInstance().signProxy() == 2
				|| ToolBox.getInstance().signProxy() == 5) {
			for (EditRect rect : editMap.values()) {
				if (rect.isWrite() && rect.getRect() != null
						&& "sign".equals(rect.getType())) {
					((TdForm) rect).confirmProxy();
				}
			}
		}
	}

	/**
	 * Puts text into every writable "sign" cell, with the comment sign as time and the current
	 * process id; a null originBtName makes setText build the name word from that time.
	 */
	public void setAutoComment(String text) {
		for (EditRect rect : editMap.values()) {
			if (rect.isWrite() && rect.getRect() != null
					&& "sign".equals(rect.getType())) {
				((TdForm) rect).setText(text, ToolBox.getInstance()
						.getCommentSign(), ToolBox.getInstance()
						.getProcessId(),null);
			}
		}
	}

	/**
	 * True as soon as one writable "sign" cell with a frame exists.
	 */
	public boolean containComment() {
		boolean flag = false;
		for (EditRect rect : editMap.values()) {
			if (rect.isWrite() && rect.getRect() != null
					&& "sign".equals(rect.getType())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 将真实的坐标转化为基础的坐标
	 * 
	 * @param x
	 * @return
	 */
	public float rConvertSize(float x) {
		// Screen pixels to base units, x * BASE_SIZE / screenWidth: 540 * 720 / 1080 = 360.
		// convertSize is the inverse.
		return (x * BASE_SIZE / screenWidth);
	}

	/**
	 * Page width from the JSON "width"; every left, top, width and height in the tree is in these
	 * units, and percent widths resolve against it.
	 */
	private int BASE_SIZE;
	private int baseTop;

	/**
	 * sign对应数据
	 */
	private Map<String, BaseForm> signMap;
	/**
	 * 页面对应的form
	 */
	private Map<String, EditRect> editMap;

	/**
	 * Root of the layout tree, BASE_SIZE wide, holding the top-level paragraphs, breaks and
	 * tables. Its own parent is null, which TableForm.measure uses to recognise a top-level table.
	 */
	private BaseForm parentForm;

	/**
	 * Passed to convertSize or rConvertSize to get pixels per base unit or base units per pixel.
	 */
	public static final float FILE_CANVAS_SCALE = 1.0F;

	private int distance;

	/**
	 * Vertical offset above the first table; resetMeasure copies it into sourceVertical before
	 * each layout.
	 */
	private int distance_vertical;

	private int tr_height;

	private String version;

	public TrueFormShape() {
		super();
	}

	/**
	 * Set by setShowEditFlag and cleared by draw(Canvas, float, RectF).
	 */
	private boolean isChanged;

	public void setChanged(boolean flag) {
		isChanged = flag;
	}

	public boolean getChanged() {
		return isChanged;
	}

	/**
	 * Builds the whole page. The maps are created first because readSignData and the node
	 * constructors write into them, and field data is read before the page array because cells and
	 * fields look their ids up while being built. values2 is read after values, so its entries win
	 * for shared ids. Any exception is printed and the shape keeps whatever was built up to that
	 * point.
	 */
	public TrueFormShape(JSONObject page, JSONArray values, JSONArray values2) {
		super();
		editMap = new HashMap<String, TrueFormShape.EditRect>();
		signMap = new HashMap<String, BaseForm>();
		formMap = new HashMap<String, BaseForm>();
		timepMap = new HashMap<Integer, String>();
		nameMap = new HashMap<String, Integer>();
		cacheMap = new ArrayList<TrueFormShape.TextareaForm>();
		// Initial screen width; setScreenWidth can change it later and lays the page out again.
		screenWidth = MyApplication.getDispalyMetrics().widthPixels;
		try {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			baseTop = MyApplication.getPaddingTop();
			// Must be set before any table is parsed, since percent widths are resolved from it
			// during construction.
			BASE_SIZE = page.getInt("width");
			// 取到核心数据
			if (values != null) {
				readSignData(values);
			}
			if (values2 != null) {
				readSignData(values2);
			}
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Style.STROKE);
			editPaint = new Paint();
			editPaint.setStrokeWidth(2);
			// Edit frames are gray when the application name contains a particular marker, blue
			// otherwise.
			if(MyApplication.getAppName().contains("高淳")){
				editPaint.setColor(Color.parseColor("#A0A0A0"));
			}else{
				editPaint.setColor(Color.BLUE);
			}
			editPaint.setStyle(Style.STROKE);
			editPaint.setAntiAlias(true);
			// Dashed edit frames: 5 units drawn, 5 skipped, starting 1 unit into the pattern.
			PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
					1);
			editPaint.setPathEffect(effects);
			distance = page.getInt("distance");
			// sourceVertical starts equal to distance_vertical so the first table measured is
			// pushed down by it.
			distance_vertical = this.sourceVertical = page.getInt("distance_vertical");
			tr_height = page.getInt("tr_height");
			version = page.getString("version");
			JSONArray pages = page.getJSONArray("page");
			parentForm = new BaseForm();
			parentForm.width = BASE_SIZE;
			int length = pages.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = pages.getJSONObject(i);
				String type = getFormType(jsonObject);
				// Only p, br and table entries are used at the top level; other types are skipped.
				if ("p".equals(type)) {
					parentForm.addSubForm(new PForm(jsonObject.getJSONObject("p"), parentForm));
				} else if ("br".equals(type)) {
					parentForm.addSubForm(new BrForm(jsonObject.getInt("br"), parentForm));
				} else if ("table".equals(type)) {
					TableForm form = new TableForm(jsonObject.getJSONObject("table"), parentForm);
					// Height 0 makes TableForm.getHeight add up its rows instead of using the JSON
					// height.
					form.height = 0;
					//居中处理
					form.leftPadding = (BASE_SIZE-form.getWidth())/2;
					parentForm.addSubForm(form);
				}
			}
			// Measured only after all children exist, because TableForm.measure adds the heights
			// of the siblings before it.
			parentForm.measure();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base paint that each word and field copies into its own wordPaint; getRealWidth and some
	 * draw methods also change its size and colour directly, so its state reflects the last such
	 * call.
	 */
	private TextPaint textPaint;

	/**
	 * Vertical spacer whose only effect is its height; it has no children, so measure and draw
	 * have nothing to do.
	 */
	private class BrForm extends BaseForm {
		public BrForm(int height) {
			this.height = height;
		}

		public BrForm(int height, BaseForm parentForm) {
			super();
			this.height = height;
			setParentForm(parentForm);
		}

		@Override
		public void measure() {
			super.measure();
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			super.draw(canvas, scale);
		}
	}

	/**
	 * One centred line of words and inline fields; "padding-top" sets the top of every child.
	 */
	private class PForm extends BaseForm {

		public PForm(JSONObject jsonObject, BaseForm parentForm)
				throws JSONException {
			super();
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			if (!jsonObject.isNull("padding-top")) {
				padding = jsonObject.getInt("padding-top");
			}
			if (jsonObject.isNull("values")) {
				return;
			}
			JSONArray values = jsonObject.getJSONArray("values");
			if (values.length() == 0) {
				return;
			}
			// Only words, textarea and text entries become children; anything else is dropped.
			for (int i = 0; i < values.length(); i++) {
				JSONObject jsonObject2 = values.getJSONObject(i);
				String type = jsonObject2.getString("type");
				if ("words".equals(type)) {
					addSubForm(new WordForm(jsonObject2, this, "text-align", false));
				}else if("textarea".equals(type)){
					addSubForm(new TextareaForm(jsonObject2, this));
				}else if("text".equals(type)){
					addSubForm(new TextForm(jsonObject2, this));
				}
			}
		}

		@Override
		public void measure() {
			if (getSubForms() != null) {
				float nextLeft = 0;
				int allwidth = 0;
				for (BaseForm form : getSubForms()) {
					allwidth += form.getRealWidth();
				}
				// Centres the children as a group: width 800 with children 120 and 80 wide starts
				// the first at 300 and the second at 420. The children's own measure is not called
				// here.
				nextLeft = (this.getWidth() - allwidth) / 2;
				for (BaseForm form : getSubForms()) {
					form.left = nextLeft;
					form.top = padding;
					nextLeft += form.getRealWidth();
				}
			}
		}
		
		@Override
		public void draw(Canvas canvas, float scale) {
			if (getSubForms() != null) {
				for (BaseForm form : getSubForms()) {
					form.draw(canvas, scale);
				}
			}
		}

		private int padding;

	}

	/**
	 * Times of dytype 2 textareas keyed by their dysort, filled as textareas are built; sort
	 * copies them to the textarea at a user's new position.
	 */
	private Map<Integer, String> timepMap;
	/**
	 * dysort of dytype 1 textareas keyed by their non-empty text, read by sort to find a user's
	 * former position.
	 */
	private Map<String, Integer> nameMap;

	/**
	 * Table node: rows as TrForm children linked by nextTr, an optional caption stacked above
	 * them, and table-level border settings. tdMatrix is built lazily by the rows during measure
	 * and cleared by reset.
	 */
	private class TableForm extends BaseForm {
		private float leftPadding;

		public TableForm(JSONObject jsonObject, BaseForm parentForm)
				throws JSONException {
			super();
			setParentForm(parentForm);
			String width2 = jsonObject.getString("width");
			if (width2.contains("%")) {
				// Percent widths are taken from BASE_SIZE at construction and are not recomputed
				// later. For example, "50%" with a BASE_SIZE of 800 gives 400.
				width = (int) (Float.parseFloat(width2.replace("%", "")) / 100 * BASE_SIZE);
			} else {
				width = Integer.parseInt(width2);
			}
			height = Integer.parseInt(jsonObject.getString("height"));
			if (!jsonObject.isNull("caption")) {
				caption = new Caption(jsonObject.getJSONObject("caption"), this);
			}
			if (jsonObject.has("values")) {
				JSONArray values = jsonObject.getJSONArray("values");
				for (int i = 0; i < values.length(); i++) {
					JSONObject jsonObject2 = values.getJSONObject(i);
					TrForm form = new TrForm(
							jsonObject2.getJSONObject("tr"), this, i, false);
					addSubForm(form);
				}
				//绑定下一个块
				for(int i=0;i<values.length()-1;i++){					
					TrForm trForm = (TrForm) getSubForms().get(i);
					trForm.nextTr = (TrForm) getSubForms().get(i+1);
				}
			}
			if (!jsonObject.isNull("border")) {
				JSONObject border = jsonObject.getJSONObject("border");
				// Per-side borders are read only when "left" exists, and then top, right and
				// bottom must exist too or a JSONException ends the constructor.
				if (border.has("left")) {
					leftBorder = border.getString("left");
					topBorder = border.getString("top");
					rightBorder = border.getString("right");
					bottomBorder = border.getString("bottom");
				}
				// An invalid or missing colour falls back to black.
				try {
					borderColor = Color.parseColor(border.getString("color"));
				} catch (Exception e) {
					borderColor = Color.BLACK;
				}
				this.border = border.getInt("border");
				if (border.has("style")) {
					style = border.getString("style");
				}
			}
			align = jsonObject.getString("align");

		}
		/**
		 * A non-zero own height wins. Otherwise BaseForm.getHeight falls back to the parent's
		 * height: a top-level table's parent is the root, whose height is 0, so the rows are added
		 * up; a nested table with height 0 takes its cell's height.
		 */
		@Override
		public int getHeight() {
			int height = super.getHeight();
			if(height!=0)return height;
			for (BaseForm form : getSubForms()) {
				height+=form.getHeight();
			}
			return height;
		}

		private String align;

		private Caption caption;

		/**
		 * Caption block whose p and br children are stacked from y 0 in order.
		 */
		private class Caption extends BaseForm {

			public Caption(JSONObject jsonObject, BaseForm parentForm)
					throws JSONException {
				super();
				setParentForm(parentForm);
				height = jsonObject.getInt("height");
				width = jsonObject.getInt("width");
				if (jsonObject.has("values")) {
					JSONArray values = jsonObject.getJSONArray("values");
					for (int i = 0; i < values.length(); i++) {
						JSONObject jsonObject2 = values.getJSONObject(i);
						String type = getFormType(jsonObject2);
						if ("p".equals(type)) {
							addSubForm(new PForm(jsonObject2.getJSONObject("p"),
									this));
						} else if ("br".equals(type)) {
							addSubForm(new BrForm(jsonObject2.getInt("br"),
									this));
						}
					}
				}
			}

			@Override
			public void measure() {
				if (getSubForms() != null) {
					float y = 0;
					for (BaseForm form : getSubForms()) {
						form.top = y;
						form.measure();
						y += form.getHeight();
					}
				}
			}

			@Override
			public void draw(Canvas canvas, float scale) {
				if (getSubForms() != null) {
					for (BaseForm form : getSubForms()) {
						form.draw(canvas, scale);
					}
				}
			}
		}

		/**
		 * Computes the table's top offset y and hands it down: centred in a parent cell, after the
		 * preceding top-level siblings, plus the one-off sourceVertical and the caption height.
		 * Each row's top is then increased by the running y, the row is measured, and y grows by
		 * the row's height, which the row's cells may just have changed.
		 */
		@Override
		public void measure() {
			int y = 0;
			// 如果父元素是一个TD的话重新设置高位
			if (getParentForm() instanceof TdForm) {
				// Inside a cell the table is centred vertically: a 100-unit cell with a 60-unit
				// table gives 20.
				y += (getParentForm().getHeight() - height) / 2;
			}
			// 前面元素
			if (getParentForm().getParentForm() == null) {
				for (int i = 0; i < getParentForm().subForms.size(); i++) {
					BaseForm form = getParentForm().subForms.get(i);
					if (this == form) {
						break;
					} else {
						y += form.getHeight();
					}
				}
			}
			y += sourceVertical;
			// Zeroed so only the first table measured after a resetMeasure gets the extra offset.
			sourceVertical = 0;
			left = leftPadding;
			if (caption != null) {
				caption.measure();
				y += caption.getHeight();
			}
			if (getSubForms() != null) {
				for (BaseForm form : getSubForms()) {
					// Adds to the row's top rather than setting it, which depends on reset having
					// zeroed top before this measure.
					form.top += y;
					form.measure();
					y += form.getHeight();
				}
			}
			// 处理动态添加的元素
			if (tempAudoForms.size() > 0) {
				for (CopyItem item : tempAudoForms) {
					if (item.insertIndex < getSubForms().size()) {
						getSubForms().addAll(item.insertIndex, item.forms);
					} else {
						getSubForms().addAll(item.forms);
					}
				}
				tempAudoForms.clear();
				resetMeasure();
			}
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			if (caption != null) {
				caption.draw(canvas, scale);
			}
			super.draw(canvas, scale);
		}

		/**
		 * Dropping tdMatrix makes the next row measure rebuild it for the current row count,
		 * including rows inserted since.
		 */
		@Override
		public void reset() {
			super.reset();
			tdMatrix = null;
		}

		private String style;

		private int borderColor;
		private String borderColor16;

		private int border;

		private String leftBorder;
		private String topBorder;
		private String bottomBorder;
		private String rightBorder;

		/**
		 * Grid of [row][column]; a cell fills the colspan by rowspan block starting at its own
		 * row, so later rows can see the columns covered from above.
		 */
		private TdForm[][] tdMatrix;

	}

	/**
	 * Table row. rowspan is the largest rowspan among its cells, at least 1; lastForm and nextTr
	 * link to the neighbouring rows.
	 */
	private class TrForm extends BaseForm {
		private int rowspan; 
		
		/**
		 * Both keep the JSON height; reset restores height from sourceHeight, undoing any growth
		 * TdForm.measure applied.
		 */
		private int oriHeight , sourceHeight ;			// 自己设计的高度
		
		private TrForm lastForm,nextTr;

		/**
		 * copy is passed on to each cell, so copied rows get cells without id or values. index
		 * picks the previous row as lastForm, so rows must be constructed in order.
		 */
		public TrForm(JSONObject jsonObject, TableForm parentForm,int index,boolean copy)
				throws JSONException {
			super();
			setParentForm(parentForm);
			this.data = jsonObject;
			height = jsonObject.getInt("height");
			
			sourceHeight = oriHeight = height;
			
			if (jsonObject.has("values")) {
				JSONArray values = jsonObject.getJSONArray("values");
				for (int j = 0; j < values.length(); j++) {
					JSONObject jsonObject2 = values.getJSONObject(j);
					TdForm tdForm = new TdForm(jsonObject2.getJSONObject("td"),
							this, copy);
					addSubForm(tdForm);
				}
			}
			if(index!=0){
				lastForm = (TrForm) parentForm.getSubForms().get(index-1);
			}
		}

		private JSONObject data;
		
		/**
		 * Rebuilds the row from its saved JSON with copy set, giving an empty row with the same
		 * cell structure. The index is this row's, so the copy's lastForm is this row's
		 * predecessor until TdForm.measure links it anew. Returns null if the JSON fails.
		 */
		@Override
		public TrForm copy() {
			TrForm form = null;
			try {
				form = new TrForm(data, (TableForm) getParentForm(), getParentForm().getSubForms().indexOf(this),true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return form;
		}

		/**
		 * Places this row's cells into the table grid and sets their left offsets. The grid is
		 * created by the first row measured after a reset, sized rows by the widest total colspan;
		 * cells with colspan 1, 2 and 1 give 4 columns.
		 */
		@Override
		public void measure() {
			TableForm table = (TableForm) getParentForm();
			if(table.tdMatrix == null){
				int maxLength = 0;
				Iterator<BaseForm> aIterator = table.getSubForms().iterator();
				while(aIterator.hasNext()){
					TrForm baseForm = (TrForm) aIterator.next();
					int number = 0;
					Iterator<BaseForm> iterator = baseForm.getSubForms().iterator();
					while(iterator.hasNext()){
						TdForm form = (TdForm) iterator.next();
						number+=form.colspan;
					}
					if(number>=maxLength){
						maxLength = number;
					}
				}
				table.tdMatrix = new TdForm[table.getSubForms().size()][maxLength];
			}
			// This row's index in the table, which is also its grid row.
			int index = table.getSubForms().indexOf(this);
			float width = 0;
			int i = 0;
			int j = 0;
			// Cells already sitting in this row's grid slots came from rows above through rowspan;
			// they are gathered before this row places its own cells, so only spanning cells are
			// listed.
			List<TdForm> currentRow = new ArrayList<TrueFormShape.TdForm>();
			for(int k = 0 ;k < table.tdMatrix[index].length;k++){
				TdForm form = table.tdMatrix[index][k];
				if(form!=null && !currentRow.contains(form)){
					currentRow.add(form);
				}
			}
			// Walks the grid columns: a filled slot is skipped by that cell's colspan and the
			// running width moves to its right edge; an empty slot takes the next own cell, which
			// fills its rowspan by colspan block, gets left equal to the running width and is
			// measured. If column 0 is held by a spanning cell with left 0 and width 100, this
			// row's first cell gets left 100.
			for(j = 0;j<table.tdMatrix[index].length;){
				TdForm form = table.tdMatrix[index][j];
				if (form != null) {
					j+=form.colspan;
					width = form.left + form.getWidth();
					continue;
				}else if(i > getSubForms().size()-1){
					break;
				}
				TdForm subForm = (TdForm) getSubForms().get(i);
				int colspanNumber = subForm.colspan;
				int rowspanNumber = subForm.rowspan;
				for(int l = 0 ; l<rowspanNumber;l++){
					for(int k = 0;k<colspanNumber;k++){
						table.tdMatrix[index+l][j+k] = subForm;
					}					
				}
				subForm.left = width;
				width+=subForm.getWidth();
				// Measured after its left is known; the cell may change this row's and the
				// following rows' heights.
				subForm.measure();
				j+=subForm.colspan;
				i++;
			}
			// Each spanning cell grows by this row's height so its border and frame reach through
			// the rows it covers; reset sets colHeight back to 0.
			for (TdForm tdForm : currentRow) {
				tdForm.colHeight+=getHeight();
			}
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			super.draw(canvas, scale);
		}
		/**
		 * Restores the JSON height so growth is worked out from scratch.
		 */
		@Override
		public void reset() {
			super.reset();
			height = oriHeight = sourceHeight;
		}
	}

	/**
	 * Public node that neither measures nor draws anything; it has no other members.
	 */
	public class Td extends BaseForm {
		@Override
		public void draw(Canvas canvas, float scale) {}

		@Override
		public void measure() {}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Stores the new width and lays the tree out again, since the reserved signing height in
	 * TdForm.measure is derived from the screen width.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		if (parentForm != null) {
			parentForm.reset();
			parentForm.measure();
		}
	}

	/**
	 * Switches the dashed input frames on or off, keeps the mode and marks the shape changed.
	 */
	public void setShowEditFlag(boolean flag, C.Mode mode) {
		this.showInputFlag = flag;
		this.mode = mode;
		isChanged = true;
	}

	/**
	 * 获取这个表单的高度
	 * 
	 * @return
	 */
	public int getTotalHeight() {
		// Measures to the lowest bottom among the tables' last rows, plus a 10-unit margin, converted
		// to screen pixels. For example, bottom 540 plus 10 gives 550 base, which is 1100 at
		// double scale.
		int height1 = parentForm == null ? 1 : 0;
		// Only tables count; top-level paragraphs and breaks do not add to the total.
		if (parentForm.getSubForms() != null) {
			for (BaseForm subForm : parentForm.getSubForms()) {
				if(subForm instanceof TableForm){
					TableForm form = (TableForm) subForm;
					if(form.getSubForms()!=null && form.getSubForms().size()>0){
						subForm = form.getSubForms().get(form.getSubForms().size()-1);
						height1 = Math.max(height1, (int) (subForm.top + subForm.getHeight()));
					}
				}
			}
		}
		height1 += 10;
		return (int) (height1 * convertSize(FILE_CANVAS_SCALE));
	}

	/**
	 * 将基础的尺寸转化为屏幕的尺寸
	 * 
	 * @param size
	 * @return
	 */
	public float convertSize(float size) {
		// Base units to screen pixels: 360 / 720 * 1080 = 540.
		return size / BASE_SIZE * screenWidth;
	}

	/**
	 * 重新计算表格位置
	 */
	private void resetMeasure() {
		// Every edit lands here and the whole page is reset and measured again, not just one cell.
		// sourceVertical must be restored first because the first TableForm.measure consumes it.
		sourceVertical = distance_vertical;
		parentForm.reset();
		parentForm.measure();
	}

	/**
	 * Builds a loose left-aligned word 400 units wide with no parent. signType stays 0 from the
	 * no-argument constructor, so with signFlag set layoutText uses the signed-content layout and,
	 * unless the application name contains the marker, 20 units less width.
	 */
	public BaseForm textWord(String text) {
		WordForm form = new WordForm();
		form.text = text;
		form.color = Color.BLACK;
		form.textSize = ToolBox.getInstance().getTextSize();
		form.signFlag = true;
		form.width = 400;
		form.textAlign = "left";
		form.valign = "top";
		form.alignment = Alignment.ALIGN_NORMAL;
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		form.wordPaint = paint;
		form.layoutText();
		return form;
	}

	/**
	 * Only cells hold media, so other editors are ignored.
	 */
	public void removeMedia(SignDrawShape draw, EditRect rect) {
		if (rect instanceof TdForm) {
			((TdForm) rect).remove(draw);
		}
	}

	/**
	 * Resets the children of each editor in editMap, zeroing their positions; the rest of the tree
	 * is untouched. getForm returns the editor itself for every shown implementer.
	 */
	public void reset() {
		if (editMap != null) {
			for (EditRect rect : editMap.values()) {
				if (rect.getForm() != null) {
					for (BaseForm form : rect.getSubForms()) {
						form.reset();
					}
				}
			}
		}
	}

	/**
	 * Throws JSONException when "type" is missing, which ends the caller's loop in its catch.
	 */
	private String getFormType(JSONObject jsonObject) throws JSONException {
		return jsonObject.getString("type");
	}

	/**
	 * Widest measured text in pixels for paint; empty entries are skipped and no entries give 0,
	 * which makes RadioForm.draw draw nothing.
	 */
	private int maxWidth(String[] values, TextPaint paint) {
		int maxWidth = 0;
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				int len = (int) paint.measureText(value);
				if (len > maxWidth) {
					maxWidth = len;
				}
			}
		}
		return maxWidth;
	}

	// 从边框描述中取出像素宽度，默认1
	private int getPx(String border) {
		// For example "2px solid #000" gives 2 from its first part containing px; "solid" alone
		// gives 1, and a leading "0px" gives 0, which the cell draw treats as no line.
		try {
			for (String part : border.split(" ")) {
				if (part.contains("px")) {
					return Integer.parseInt(part.replace("px", ""));
				}
			}
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * Builds a word entry in the saved format so the WordForm constructor can read it; sign 0
	 * marks content and 1 a name or time word. The overload below also stores "time", and callers
	 * pass 3 there for image words.
	 */
	private JSONObject getSignJSON(String text, int sign) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "words");
		json.put("text", text);
		json.put("sign", sign);
		json.put("color", "#000000");
		json.put("font-size", ToolBox.getInstance().getTextSize());
		json.put("bold", 0);
		json.put("valign", "middle");
		json.put("text-align", "left");
		return json;
	}

	private JSONObject getSignJSON(String text, int sign, String time) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "words");
		json.put("text", text);
		json.put("sign", sign);
		json.put("color", "#000000");
		json.put("font-size", ToolBox.getInstance().getTextSize());
		json.put("bold", 0);
		json.put("valign", "middle");
		json.put("text-align", "left");
		json.put("time", time);
		return json;
	}

	/**
	 * Shared by all cells; each border side sets colour and stroke width right before drawing.
	 */
	private Paint borderPaint;

	private Paint editPaint;

	/**
	 * Table cell and, for signing cells, an EditRect. Copied cells (flag true) take no id, form
	 * link or children from the JSON. A signing cell merges template words with its signMap list,
	 * reserves room for handwriting while editing, grows its rows when content overflows, and
	 * holds the current user's content and name words for setText and addText.
	 */
	private class TdForm extends BaseForm implements EditRect {

		public TdForm(JSONObject jsonObject, TrForm parentForm, boolean flag)
				throws JSONException {
			super();
			setParentForm(parentForm);
			if (!jsonObject.isNull("colspan")) {
				colspan = jsonObject.getInt("colspan");
			}
			if (jsonObject.has("valign")) {
				valign = jsonObject.getString("valign");
			}
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			// Copied cells never take an id, so they stay out of editMap and signMap.
			if (jsonObject.has("id") && !flag) {
				id = jsonObject.getString("id");
				// A "true" or "img" field makes this a signing cell registered in editMap; other
				// fields with auto only set autoFlag; an id without field data leaves a plain
				// cell.
				if (formMap.containsKey(id)) {
					if ("true".equals(formMap.get(id).getType())
							|| "img".equals(formMap.get(id).getType())) {
						signFlag = true;
						isWrite = ((ValueForm) formMap.get(id)).getIsWrite();
						editMap.put(id, this);
						if ("true".equals(((ValueForm) formMap.get(id)).getSuggestIndent())) {
							suggestFlag = true;
						}
						// Without saved signature data an empty sign list is created so later
						// edits have somewhere to go; otherwise valuesForm is assigned from
						// signMap further down.
						if (!signMap.containsKey(id)) {
							valuesForm = new ValuesForm();
							valuesForm.setSignFlag(true);
							valuesForm.setType("sign");
							signMap.put(id, valuesForm);
						}
					} else if (formMap.get(id).isAuto()) {
						autoFlag = true;
					}
				}
			}
			// Only signing cells get a frame, so plain cells keep editRect null.
			if (signFlag) {
				autoFlag = true;
				editRect = new Rect();
			}
			// rowspan defaults to 1; oriRowspan keeps the JSON value, 0 when absent, and is what
			// measure compares growth against.
			if (!jsonObject.isNull("rowspan")) {
				rowspan = jsonObject.getInt("rowspan");
				oriRowspan = rowspan;
			} else
				rowspan = 1;
			// The row's rowspan becomes the largest of its cells'; a row of single-row cells ends
			// with 1.
			if (rowspan > 1 && rowspan > parentForm.rowspan) {
				parentForm.rowspan = rowspan;
			}

			if (parentForm.rowspan == 0) {
				parentForm.rowspan = 1;
			}
			String width2 = jsonObject.getString("width");
			if (width2.contains("%")) {
				// Percent widths resolve against the page width, not the row or table: "25%" of
				// 800 gives 200.
				width = (int) (Float.parseFloat(width2.replace("%", "")) / 100 * TrueFormShape.this.parentForm.getWidth());
			} else {
				width = Integer.parseInt(width2);
			}
			// "border" is required; without it the constructor throws.
			JSONObject border = jsonObject.getJSONObject("border");
			
			try {			
				borderColor = Color.parseColor(border.getString("color"));
			} catch (Exception e) {
				borderColor = Color.BLACK;
			}
			
			borderWidth = border.getInt("border");
			if (!border.isNull("style")) {
				style = border.getString("style");
			}
			if (!border.isNull("left")) {
				leftBorder = border.getString("left");
				topBorder = border.getString("top");
				rightBorder = border.getString("right");
				bottomBorder = border.getString("bottom");
			}

			if (jsonObject.has("values") && !flag) {
				JSONArray values = jsonObject.getJSONArray("values");
				for (int i = 0; i < values.length(); i++) {
					JSONObject jsonObject2 = values.getJSONObject(i);
					// Entries whose height is explicitly 0 are skipped.
					if(jsonObject2.has("height") && jsonObject2.getInt("height") == 0){
						continue;
					}
					String type = getFormType(jsonObject2);
					// In a signing cell, non-word entries are not built; they only supply layout
					// values: a textarea's margin-top, sign-sink, margin-left and, when the
					// application name contains a particular marker, valign. A margin of "12px"
					// gives 12.
					if(!TextUtils.isEmpty(id) && signMap.containsKey(id) && !"words".equals(type) ){
						if( "textarea".equals(type) && jsonObject2.has("margin-top")){
							marginTop = Integer.parseInt(jsonObject2.getString("margin-top").replace("px", ""));
						}
						if( jsonObject2.has("sign-sink")){
							signSink = Integer.parseInt(jsonObject2.getString("sign-sink"));
						}
						if( jsonObject2.has("margin-left")){
							marginLeft = Integer.parseInt(jsonObject2.getString("margin-left").replace("px", ""));
						}
						if(ToolBox.getInstance().getAppName().contains("连云港") && jsonObject2.has("valign")){
							valign = jsonObject2.getString("valign");
						}
						continue;
					}
					// Words in a signing cell are built as signature words, which take the global
					// text size and font instead of the entry's.
					if ("words".equals(type)) {
						WordForm form;
						if(!TextUtils.isEmpty(id) && signMap.containsKey(id)){
							form = new WordForm(jsonObject2, this, null, true);
							form.setSignFlag(true);
						}else{
							form = new WordForm(jsonObject2, this, null, false);
							form.setSignFlag(false);
						}
						addSubForm(form);
					} else if ("textarea".equals(type)) {
						autoFlag = true;
						addSubForm(new TextareaForm(jsonObject2, this));
					} else if ("text".equals(type) && formMap.containsKey(id) && "text".equals(formMap.get(id).type)) {
						addSubForm(new TextForm(jsonObject2, this));
					} else if ("table".equals(type)) {
						addSubForm(new TableForm(
								jsonObject2.getJSONObject("table"), this));
					} else if ("span".equals(type)) {
						addSubForm(new SpanForm(jsonObject2, this));
					}else if ("select-one".equals(type)) {
						addSubForm(new SelectForm(jsonObject2, this));
					}else if ("checkbox".equals(type)) {
						addSubForm(new CheckBoxForm(jsonObject2, this));
					}else if ("radio".equals(type)) {
						addSubForm(new RadioForm(jsonObject2, this));
					}
				}
				// With more than one entry every word is switched to top, left-aligned layout; a
				// single word keeps its own alignment. layoutText rebuilds the layout for the new
				// alignment.
				if (values.length() > 1) {// reset位置
					for (BaseForm form : getSubForms()) {
						if (form instanceof WordForm) {
							((WordForm) form).alignment = Alignment.ALIGN_NORMAL;
							((WordForm) form).valign = "top";
							((WordForm) form).layoutText();
						}
					}
				}
			}
			// 已读到的签字数据加入到当前单元格
			if (signMap.containsKey(id) && !flag) {
				autoFlag = true;
				valuesForm = (ValuesForm) signMap.get(id);
				// Saved signature items follow the template content in saved order. Their words
				// were built without a parent, so layoutText runs now that the cell's width is
				// known.
				for (BaseForm form : valuesForm.values) {
					form.setParentForm(this);
					addSubForm(form);
					if (form instanceof WordForm) {
						WordForm word = (WordForm) form;
						word.layoutText();
						// signSink only applies to a word that is the cell's first child.
						if (getSubForms().size() == 1) {
							word.signSink = signSink;
						}
						// A word that would centre itself inside a centred cell loses its own
						// valign, so it is not offset twice.
						if("middle".equals(valign) && "middle".equals(word.valign)){
							word.valign = "";
						}
					}
				}

			}

		}

		/**
		 * 签字意见的关键字
		 */
		private String id;
		private int borderWidth, borderColor;
		private String style;
		private String leftBorder, topBorder, rightBorder, bottomBorder;
		/**
		 * 上面边距
		 */
		private int marginTop;
		/**
		 * Word元素左边距
		 */
		private int marginLeft = -1;
		/**
		 * Extra height added to signature words; see WordForm.getHeight.
		 */
		private int signSink;

		/**
		 * Height of the rows below its own that this cell spans, added by TrForm.measure and
		 * cleared by reset; draw and child heights include it.
		 */
		private int colHeight;

		/**
		 * 1 means the user may write into this cell.
		 */
		private int isWrite;

		/**
		 * Makes getType report "sign2".
		 */
		private boolean suggestFlag;

		/**
		 * Frame in the drawing's base-unit coordinates, refreshed by each draw, so hit tests see
		 * the position from the last frame drawn.
		 */
		private Rect editRect;

		private SignDrawShape currentDraw;

		private int index;

		@Override
		public String getId() {
			return id;
		}

		/**
		 * Forces the reserved signing height into the layout; set when measure reserves it the
		 * first time and for the one relayout in extend.
		 */
		private boolean needFlag = false;

		@Override
		public float getScale() {
			return convertSize(FILE_CANVAS_SCALE);
		}

		/**
		 * Name part of the name word: the text up to the character before the first "20". A text
		 * without "20", or with it at the very start, makes substring throw and "" is returned.
		 */
		@Override
		public String getValue() {
			if(signName!=null){
				try {
					return signName.text.substring(0, signName.text.indexOf("20")-1);
				} catch (Exception e) {
				}
			}
			return "";
		}
		
		/**
		 * Type of this cell's field, such as "true" or "img", or null when the id has no field
		 * data.
		 */
		@Override
		public String getNodeType() {
			if(formMap.containsKey(id)){
				return formMap.get(id).type;
			}
			return null;
		}
		
		/**
		 * signFlag marks a signing cell; editFlag is set by edit and changes how measure places
		 * current items.
		 */
		private boolean autoFlag, signFlag, editFlag;

		/**
		 * 列数
		 */
		private int colspan;

		/**
		 * rowspan may grow in measure; oriRowspan is the span the table currently has rows for.
		 */
		private int rowspan , oriRowspan;

		private String valign;

		private ValuesForm valuesForm;

		/**
		 * Current user's content word (signType 0) and its name or time word; setText replaces
		 * these two.
		 */
		private WordForm signContent;
		private WordForm signName;

		/**
		 * Second pair, handled only by addText, so a second entry can sit beside the setText pair.
		 */
		private WordForm signContent1;
		private WordForm signName1;
		
		/**
		 * colHeight is rebuilt by TrForm.measure and limitStart by measure, so both start over.
		 */
		@Override
		public void reset() {
			super.reset();
			colHeight = 0;
			limitStart = -1;
		}

		/**
		 * Entering edit mode lays the page out again so measure applies the edit-only placement;
		 * leaving it does not.
		 */
		@Override
		public void edit(boolean flag) {
			this.editFlag = flag;
			if (flag) {
				resetMeasure();
			}
		}

		@Override
		public void needMeasure() {
			resetMeasure();
		}

		@Override
		public void setLimitLine(float y) {
			this.limit = y;
		}

		/**
		 * Stacks the children from top to bottom, works out how much height the cell needs
		 * including the reserved signing area, and makes the rows taller when that exceeds the
		 * space the cell has. Nested tables are measured last, because they centre against the
		 * final cell height.
		 */
		@Override
		public void measure() {
			int y = 0;
			if (getSubForms() != null) {
				y += marginTop;
				// Centred cells start at half the free space, replacing marginTop: a 100-unit cell
				// with 60 units of children starts at 20; children taller than the cell start at
				// 0.
				if( "middle".equals(valign)){//整个段落垂直居中对齐
					float maxHeight = getHeight();
					float subAllHeight = 0;
					for (BaseForm form : getSubForms()) {
						subAllHeight += form.getHeight();
					}
					maxHeight = maxHeight<subAllHeight?subAllHeight:maxHeight;
					y = (int) (maxHeight - subAllHeight)/2;
				}
				int startIndex = -1,extendSum = 0,hideHeight = 0,index = 0;
				for (BaseForm form : getSubForms()) {
					// "sign" shapes are not placed and add no height; they still advance index.
					if(form instanceof SignDrawShape && "sign".equals(((SignDrawShape)form).getType())){
						index++;
						continue;
					}
					// 手写的是从上到下的
					form.top = y;
					// 处理两个点击的位置
					if (editFlag
							&& form.isNowFlag()
							&& ("word".equals(form.getType())
									|| "img".equals(form.getType())
									|| "empty".equals(form.getType())
									|| "video".equals(form.getType())
									|| form.getType().contains("audio")
									)) {
						// While editing, current words and media after a hidden current item are
						// pushed down by the drag distance extendHeight; their heights go to
						// extendSum so the content height below leaves them out.
						if (startIndex != -1) {
							form.top += extendHeight;
							extendSum += form.getHeight();
						}
					}
					// 判断限定开始的位置
					else if (editFlag && form.hideFlag) {
						// Hidden items mark the start of the signing area: limitStart becomes the
						// top of the last one and their heights are collected in hideHeight.
						if (form.isNowFlag()){
							startIndex = index;
						}
						hideHeight += form.getHeight();
						limitStart = form.top;
					}
					y += form.getHeight();
					index++;
				}
				// Content height without the items pushed down by dragging.
				int tmp = y - extendSum;
				// Without hidden items the signing area starts right after the content; 120 units
				// of content give limitStart 120.
				if (limitStart == -1) {
					limitStart = tmp - hideHeight;
				}
				// The first layout of a writable signing cell in input mode reserves C.BigHeight
				// dp, converted to pixels and then to base units; 300 pixels on a 1080-pixel
				// screen with a 720-unit page give 200 units.
				if (signFlag && isWrite != 0 && showInputFlag && limit == 0) {
					limit = DisplayUtil.convertDIP2PX(C.BigHeight)
							* rConvertSize(FILE_CANVAS_SCALE);
					needFlag = true;
				}
				// Needed height is content plus reserved area minus hidden items, plus the
				// pushed-down items: 120 + (200 - 0) + 0 = 320.
				if (hideHeight != 0 || needFlag) {
					tmp = (int) (tmp + (limit - hideHeight)) + extendSum;
				}
				int realHeight = 0;
				// A spanning cell may use the sum of the rows it covers, three rows of 40 giving
				// 120; the walk stops early at the last row.
				if(rowspan>1){// 如果跨行 要计算出跨行的高度
					int number = rowspan;
					TrForm form1 = (TrForm)getParentForm();
					while(number > 0 && form1!=null){
						realHeight+=form1.getHeight();
						number--;
						form1 = form1.nextTr;
					}
				}else
				{
					realHeight = getHeight();
				}
				// A centred cell that overflows drops the reserved area and asks only for its
				// children's total height.
				if("middle".equals(valign)){//整个段落垂直居中对齐 
					if(tmp > realHeight){
						int subAllHeight = 0;
						for (BaseForm form : getSubForms()) {
							subAllHeight += form.getHeight();
						}
						tmp = subAllHeight;
					} 
				}
				// 如果需要动态改变布局
				if (tmp > realHeight) {
					// 如果内容超过了页面的尺寸 则需要动态的改变布局
					if (rowspan > 5) {
						// Overflow handling depends on the span; beyond 5 rows, new rows are
						// copied in. The span is first recomputed as the needed height over this
						// row's height, rounded up: 330 over 40 gives 8.25, so 9.
						TrForm form1 = (TrForm) getParentForm();
						float realTmp = (float)tmp/form1.getHeight();
						float realASum = tmp/form1.getHeight();
						if(realTmp>realASum){
							rowspan = tmp / form1.getHeight()+1;
						}else{
							rowspan = tmp / form1.getHeight();
						}
						// Rows to add beyond those the table has for this cell, for example 9 - 6
						// = 3.
						int addRow = rowspan - oriRowspan;
						if(addRow>0){
							List<BaseForm> forms = new ArrayList<BaseForm>();
							form1.rowspan = rowspan;
							// formTemp walks to the last row this cell currently covers and
							// indexForm is the row after it; the copies are linked in between
							// through nextTr and lastForm.
							TrForm formTemp = form1;
							int number = oriRowspan;
							while(number>1){
								number--;
								formTemp = formTemp.nextTr;
							}
							TrForm indexForm = null;
							if(formTemp!=null){
								indexForm = formTemp.nextTr;
							}
							for (int i = 0 ; i <rowspan - oriRowspan ; i++) {	
								// Every copy is cloned from the row right below this cell's row,
								// so it has that row's cell structure and no content.
								TrForm form = form1.nextTr.copy();
								if(formTemp!=null){
									form.lastForm = formTemp;
								}
								formTemp.nextTr = form;
								forms.add(form);
								form.nextTr = indexForm; 
								formTemp = form;
							}
							if(indexForm!=null){
								indexForm.lastForm = (TrForm) forms.get(forms.size()-1);
							}
							// The copies are queued for TableForm.measure to insert after this row
							// plus the old span, so row 2 spanning 6 inserts at 8; a row without a
							// table parent inserts at the old span.
							CopyItem item = new CopyItem();
							item.forms = forms;
							if(form1.getParentForm()!=null && form1.getParentForm() instanceof TableForm){
								item.insertIndex = form1.getParentForm().getSubForms().indexOf(form1) + oriRowspan;
							}else{
								item.insertIndex = oriRowspan;
							}
							tempAudoForms.add(item);
							// Other cells of this row that had the same span grow with this one so
							// they still cover the new rows.
							for(int k = 0;k<form1.getSubForms().size();k++){
								if(form1.getSubForms().get(k)!=this && ((TdForm)form1.getSubForms().get(k)).oriRowspan==oriRowspan){
									((TdForm)form1.getSubForms().get(k)).oriRowspan = rowspan;
									((TdForm)form1.getSubForms().get(k)).rowspan = rowspan;
								}
							}
							// Recorded so the next measure only adds rows beyond the new span.
							oriRowspan = rowspan;
						}
					} else if (rowspan == 1) {
						// A single-row cell simply sets its row to the needed height.
						getParentForm().height = tmp;
					} else {
						TrForm form1 = (TrForm) getParentForm();
						// Spans of 2 to 5 share the height evenly with integer division: 320 over
						// 3 rows gives 106 each.
						int number = tmp / rowspan;
						int count = rowspan;
						while (count > 0 && form1 != null) {
							form1.height = number;
							form1 = form1.nextTr;
							count--;
						}
					}
				}else{//跨行处理
					if (rowspan > 1) {
						int number = rowspan;
						TrForm form1 = (TrForm) getParentForm();
						while (number > 0 && form1 != null) {	
							form1 = form1.nextTr;
							number--;
						}
					}
				}
				// Nested tables are measured only now, after the cell's height is settled.
				if (getSubForms() != null) {
					for (BaseForm form : getSubForms()) {
						if(form instanceof TableForm){
							form.measure();
						}
					}
				}
			}
		}

		@Override
		public BaseForm findMediaShape(float x, float y) {
			// Converts the screen point to base units and returns the first child hit; children
			// that do not override findMediaShape return null.
			float radioX = rConvertSize(x);
			float radioY = rConvertSize(y);
			if (getSubForms().size() > 0) {
				for (BaseForm form : getSubForms()) {
					BaseForm containsBaseForm = form.findMediaShape(radioX, radioY);
					if(containsBaseForm!=null){
						return containsBaseForm;
					}
				}
			}
			return null;
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			super.draw(canvas, scale);
			// Height includes colHeight so the border and frame reach through the rows the cell
			// spans.
			int height1 = getHeight()+colHeight;
			float left = getX() + this.left;
			float top = getY() + this.top;
			if (leftBorder == null) {
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(borderColor);
				if(borderWidth != 0){
					if (!TextUtils.isEmpty(style)) {
						String[] styles = style.split(" ");
						if (styles.length > 2 && style.endsWith("double")) {
							canvas.drawLine(left, top + height1 - 2, left + width, top + height1 - 2,borderPaint);
							canvas.drawLine(left, top + height1, left + width,top + height1, borderPaint);
						}else if("solid".equals(style)){
							canvas.drawRect(left, top, left + width, top + height1, borderPaint);
						}
					}else{
						canvas.drawRect(left, top, left + width, top + height1, borderPaint);
					}
				}		
			} else {
				if (leftBorder != null && !leftBorder.contains("none")) {
					int px = getPx(leftBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left - px / 2.0F, top, left - px / 2.0F, top + height1,borderPaint);
						if (leftBorder.contains("double")) {
							canvas.drawLine(left - px / 2.0F - 2, top, left - px / 2.0F - 2,top + height1, borderPaint);
						}
					}
				}
				if (topBorder != null && !topBorder.contains("none") ) {
					int px = getPx(topBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left, top - px, left + width, top - px,borderPaint);
						if (topBorder.contains("double")) {
							canvas.drawLine(left, top - 2, left + width, top - 2,borderPaint);
						}
					}
				}
				if (rightBorder != null && !rightBorder.contains("none") ) {
					int px = getPx(rightBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left + width - px / 2.0F, top, left + width - px / 2.0F,top + height1, borderPaint);
						if (rightBorder.contains("double")) {
							canvas.drawLine(left + width - px / 2.0F - 2, top, left + width - px / 2.0F - 2, top + height1,borderPaint);
						}
					}
				}
				if (bottomBorder != null && !bottomBorder.contains("none") ) {
					int px = getPx(bottomBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left, top + height1 - px, left + width, top + height1
								- px, borderPaint);
						if (bottomBorder.contains("double")) {
							canvas.drawLine(left, top + height1 - px - 2, left + width, top + height1 - px - 2,borderPaint);
						}
					}
				}
			}

			// The frame is inset 5 units on every side of the cell area.
			if (editRect != null) {
				editRect.set((int) left + 5, (int) top + 5, (int) left + width - 5, (int) top + height1 - 5);
			}
			// Drawn only for writable signing cells in input mode, which always have a frame
			// because signing cells create one.
			if (signFlag && showInputFlag && isWrite != 0) {
				canvas.drawRect(editRect, editPaint);
			}
		}

		/**
		 * 历史的
		 */
		private RectF historyRectF;

		@Override
		public RectF getHistoryRect() {
			// The same RectF is reused; each call sets all four sides, so insertEmpty's changes to
			// it do not carry over. It runs from the cell top down by limitStart, the content
			// above the signing area.
			if (historyRectF == null) {
				historyRectF = new RectF();
			}
			historyRectF.set(getX() + left, getY() + top, getX() + left + width,
					getY() + top + this.limitStart);
			return historyRectF;
		}

		/**
		 * 获取高度线的位置
		 */
		@Override
		public float limitLineY() {
			// Absolute y of the bottom of the signing area: a cell at 300 with limitStart 120 and
			// limit 200 gives 620.
			return getY() + top + limitStart + limit;
		}

		/**
		 * 编辑允许签字范围的框 这里是分割线拖动的距离
		 */
		@Override
		public void extend(float distance) {
			// The drag distance arrives in pixels and is converted to base units, 30 pixels at
			// 720/1080 giving 20. If the line passes the cell's bottom, one relayout with needFlag
			// forced on lets measure grow the rows.
			float max = getY() + top + getHeight();
			distance *= rConvertSize(FILE_CANVAS_SCALE);
			limit += distance;
			extendHeight += distance;
			if (limitLineY() > max) {
				needFlag = true;
				resetMeasure();
				needFlag = false;
			}
		}

		/**
		 * Total drag distance since the last setSignDraw(draw, sign), which resets it.
		 */
		private int extendHeight;

		/**
		 * 设置手签
		 */
		@Override
		public void setSignDraw(SignDrawShape signDrawShape) {
			// Appends the shape to the children and inserts it into the signMap list at the
			// children count, then lays the page out again.
			signDrawShape.setParentForm(this);
			int index = getSubForms().size();
			addSubForm(signDrawShape, index);
			if (signMap.containsKey(id)
					&& signMap.get(id) instanceof ValuesForm) {
				((ValuesForm) signMap.get(id)).addForm(signDrawShape, index);
			}
			resetMeasure();
		}

		@Override
		public void setSignDraw(SignDrawShape draw, SignDrawShape sign) {
			// Drag state and edit mode are cleared and hidden children shown again before the
			// current draw and sign shapes are swapped for the new ones.
			extendHeight = 0;
			needFlag = false;
			edit(false);
			for (BaseForm baseForm : getSubForms()) {
				if (baseForm.hideFlag) {
					baseForm.setHideFlag(false);
				}
			}
			// Both searches start from the end, so the last current shape of each kind is the one
			// replaced.
			SignDrawShape drawShape = findShape(1);
			SignDrawShape signShape = findShape(0);
			int index = getSubForms().size();
			// A new draw takes the old draw's position; with no old draw it goes at the end.
			if (drawShape != null) {
				index = getSubForms().indexOf(drawShape);
				getSubForms().remove(drawShape);
				if (signMap.containsKey(id)
						&& signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).remove(drawShape);
				}
			}
			if (draw != null) {
				// A shape without lines is not added, though the old one has still been removed.
				if (draw.getLines() != null) {
					draw.setParentForm(this);
					addSubForm(draw, index);
					if (signMap.containsKey(id)
							&& signMap.get(id) instanceof ValuesForm) {
						((ValuesForm) signMap.get(id)).addForm(draw, index);
					}
				}
			}
			if (signShape != null) {
				getSubForms().remove(signShape);
				if (signMap.containsKey(id)
						&& signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).remove(signShape);
				}
			}
			// The sign shape is always appended after everything else.
			int index2 = getSubForms().size();
			if (sign != null) {
				if (sign.getLines() != null) {
					sign.setParentForm(this);
					addSubForm(sign, index2);
					if (signMap.containsKey(id)
							&& signMap.get(id) instanceof ValuesForm) {
						((ValuesForm) signMap.get(id)).addForm(sign, index2);
					}
				}
			}

			// The reserved signing height becomes the drawing's height, or 0 without a drawing; if
			// getHeight throws, limit keeps its previous value.
			if (draw == null) {
				limit = 0;
			} else {
				try {
					limit = draw.getHeight();
				} catch (Exception e) {
				}
			}
			resetMeasure();
		}

		private SignDrawShape findShape(int type) {
			// Type 0 looks for current "sign" shapes, any other type for current "draw" shapes;
			// null when none.
			int length = getSubForms().size() - 1;
			if (type == 0) {
				for (int i = length; i >= 0; i--) {
					BaseForm baseForm = getSubForms().get(i);
					if (baseForm instanceof SignDrawShape) {
						SignDrawShape signDrawShape = (SignDrawShape) baseForm;
						if ("sign".equals(signDrawShape.getType())
								&& signDrawShape.isNowFlag()) {
							return (SignDrawShape) baseForm;
						}
					}
				}
			} else {
				for (int i = length; i >= 0; i--) {
					BaseForm baseForm = getSubForms().get(i);
					if (baseForm instanceof SignDrawShape) {
						SignDrawShape signDrawShape = (SignDrawShape) baseForm;
						if ("draw".equals(signDrawShape.getType())
								&& signDrawShape.isNowFlag()) {
							return (SignDrawShape) baseForm;
						}
					}
				}
			}
			return null;
		}

		@Override
		public void setText(String text, String time, String id) {
			setText(text, time, id, null);
		}
		
		@Override
		public void addText(String text, String time, String id) {
			addText(text, time, id, null);
		}

		/**
		 * Adopts the first word with replace 1 or 2 as signContent when none is set; a replace 2
		 * word also looks up its name word through setProxySign. Returns "" when none is found.
		 */
		private String getProxyText(){
			if(signContent == null){
				for (BaseForm form : getSubForms()) {
					if(form instanceof WordForm){
						WordForm form3 = (WordForm) form;
						if(form3.replace==1 || form3.replace==2){
							signContent = form3;
							if(form3.replace==2){
								setProxySign();
							}
							return signContent.text;
						}
					}
				}
				return "";
			}else{
				return signContent.text;
			}
		}
		
		/**
		 * Takes as signName the signType 1 word with the content word's node, process and user
		 * ids; with several, the last wins.
		 */
		private void setProxySign(){
			for (BaseForm form : getSubForms()) {
				if(form instanceof WordForm){
					WordForm form3 = (WordForm) form;
					if(signContent.nodeId.equals(form3.nodeId) && signContent.processId.equals(form3.processId) && signContent.userId.equals(form3.userId) && form3.signType == 1){
						signName = form3;
					}
				}
			}
		}
		
		/**
		 * getText fills signContent and signName from the children first. When a content word
		 * exists and has no name word, or its name word is a replace 2 copy, setText signs that
		 * text again as the current user with the comment sign and process id.
		 */
		public void confirmProxy() {
			if(signContent == null ){
				getText(ToolBox.getInstance().getProcessId());
			}
			if((signName == null || signName.replace==2) && signContent!=null){
				setText(signContent.text, ToolBox.getInstance().getCommentSign(), ToolBox.getInstance().getProcessId(),null);
			}
		}
		
		@Override
		public void setText(String text, String time, String id, String originBtName) {
			// key ties a recorded media entry to this cell and the current user, as cellId_userId.
			String key = String.format("%s_%s", this.id,ToolBox.getInstance().getUserId());
			// text must not be null because trim runs first. A non-blank text other than two
			// ideographic spaces, or any time, takes the build branch; otherwise the current pair
			// is only removed.
			if (!TextUtils.isEmpty(text.trim()) && !"　　".equals(text)
					|| !TextUtils.isEmpty(time)) {
				// The old content word's position and id are kept, so the new one takes the same
				// slot and the same id, which links it to originValues.
				int position = this.getSubForms().size();
				String newId = "";
				if (signContent != null) {
					newId = signContent.id;
					position = getSubForms().indexOf(signContent);
					getSubForms().remove(signContent);
					valuesForm.remove(signContent);
					signContent = null;
				}
				if (this.signName != null) {
					getSubForms().remove(this.signName);
					valuesForm.remove(this.signName);
					this.signName = null;
				}
				try {
					String signDate = DisplayUtil.getCurrentDateSecond();
					// With text, a content word (sign 0) is built and, unless the proxy mode is 1,
					// a name word follows. An originBtName over 20 characters gives a sign 3 word
					// with originBtName as text and time stored in it; a shorter one gives a sign
					// 1 word showing time with originBtName stored as its time; none gives a sign
					// 1 word showing time and stamped with the current date.
					if (!TextUtils.isEmpty(text) && !"　　".equals(text)) {
						signContent = new WordForm(getSignJSON(text,
								0), this, null, true);
						signContent.setSignFlag(true);
						signContent.setNowFlag(true);
						signContent.setTime(signDate);
						signContent.processId = id;
						// Proxy mode 1 builds no name word and marks the content as replace 1.
						if(ToolBox.getInstance().signProxy() != 1){
							String nameTime = originBtName;
							if (!TextUtils.isEmpty(originBtName)) {
								if(originBtName.length()>20){
									signName = new WordForm(getSignJSON(originBtName, 3 , time), this, null, true);
									nameTime = time;
								}else{
									signName = new WordForm(getSignJSON(time, 1 , originBtName), this, null, true);
								}
								
							} else {
								signName = new WordForm(getSignJSON(time,
										1), this, null, true);
								nameTime = signDate;
							}
							signName.setSignFlag(true);
							signName.setNowFlag(true);
							signName.setTime(nameTime);
							signName.processId = id;
							if(valuesForm.originValues!=null && valuesForm.originValues.containsKey(newId)){
								signContent.setReplace(valuesForm.originValues.get(newId).replace);
							}
						}else{
							signContent.setReplace(1);
							if(ToolBox.getInstance().signProxy() == 6 && this.signName!=null){
								signName.setReplace(1);
							}
						}
					}else{
						// With only a time, the single word built is a name or time word held in
						// signContent, and it gets the current date only when there is no
						// originBtName.
						if (!TextUtils.isEmpty(originBtName)) {
							if(originBtName.length()>20){
								signContent = new WordForm(getSignJSON(originBtName,3,time), this,null,true);
							}else{
								signContent = new WordForm(getSignJSON(time, 1,originBtName),this, null, true);
							}
						} else {
							signContent = new WordForm(getSignJSON(time,1), this, null, true);
						}
						signContent.setSignFlag(true);
						signContent.setNowFlag(true);
						signContent.processId = id;
						if (TextUtils.isEmpty(originBtName)) {
							signContent.setTime(signDate);
						}
					}
					// Shared finishing steps: the kept id, current user and node, type "word" and,
					// when the id came from saved data, the saved alignment.
					signContent.id = newId;
					signContent.setNowFlag(true);
					signContent.setUserId(ToolBox.getInstance().getUserId());
					signContent.nodeId = ToolBox.getInstance().getNodeId();
					signContent.setType("word");
					if(valuesForm.originValues!=null && valuesForm.originValues.containsKey(newId)){
						signContent.valign = valuesForm.originValues.get(newId).valign;
						signContent.textAlign = valuesForm.originValues.get(newId).textAlign;
					}
					// Position -1 (old word not found), an empty list or a position past the end
					// all fall back to the end of the list, 0 when empty.
					if(position==-1 || this.getSubForms().size()==0 || position > this.getSubForms().size()){
						if(this.getSubForms().size()>0){
							position = this.getSubForms().size();
						}else{
							position = 0;
						}
					}
					// The same index is used in the signMap list.
					addSubForm(signContent, position);
					valuesForm.addForm(signContent, position);
					// A content word is linked to the recorded media for this cell and user
					// through fileId.
					if(signContent.signType == 0 && ToolBox.getInstance().getMedias().containsKey(key)){
						signContent.fileId = key;
					}
					if(this.signName!=null){
						signName.setUserId(ToolBox.getInstance().getUserId());
						signName.nodeId = ToolBox.getInstance().getNodeId();
						signName.setNowFlag(true);
						signName.setType("word");
						if(ToolBox.getInstance().signProxy() == 6 && this.signName!=null){
							signName.setReplace(1);
						}
						// The name word goes directly after the content word.
						addSubForm(signName, position + 1);
						valuesForm.addForm(this.signName, position +1);
					}
					resetMeasure();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Clearing: both words go, and any recorded media file for this cell and user is
				// deleted along with its entry.
				String newId = "";
				if (signContent != null) {
					newId = this.signContent.id;
					getSubForms().remove(signContent);
					valuesForm.remove(signContent);
					signContent = null;
				}
				if (this.signName != null) {
					getSubForms().remove(this.signName);
					valuesForm.remove(this.signName);
					this.signName = null;
				}
				if(ToolBox.getInstance().getMedias().containsKey(key)){
					FileUtil.deleteFile(ToolBox.getInstance().getMedias().get(key).getFile().getAbsolutePath());
					ToolBox.getInstance().getMedias().remove(key);
				}
				resetMeasure();
			}
		}
		
		@Override
		public void addText(String text, String time, String id, String originBtName) {
			// Same steps as setText, applied to signContent1 and signName1, so this pair is added
			// or replaced without touching the setText pair.
			String key = String.format("%s_%s", this.id,ToolBox.getInstance().getUserId());
			if (!TextUtils.isEmpty(text.trim()) && !"　　".equals(text)
					|| !TextUtils.isEmpty(time)) {
				int position = this.getSubForms().size();
				String newId = "";
				if (signContent1 != null) {
					newId = signContent1.id;
					position = getSubForms().indexOf(signContent1);
					getSubForms().remove(signContent1);
					valuesForm.remove(signContent1);
					signContent1 = null;
				}
				if (this.signName1 != null) {
					getSubForms().remove(this.signName1);
					valuesForm.remove(this.signName1);
					this.signName1 = null;
				}
				try {
					String signDate = DisplayUtil.getCurrentDateSecond();
					if (!TextUtils.isEmpty(text) && !"　　".equals(text)) {
						signContent1 = new WordForm(getSignJSON(text,
								0), this, null, true);
						signContent1.setSignFlag(true);
						signContent1.setNowFlag(true);
						signContent1.setTime(signDate);
						signContent1.processId = id;
						if(ToolBox.getInstance().signProxy() != 1){
							String nameTime = originBtName;
							if (!TextUtils.isEmpty(originBtName)) {
								if(originBtName.length()>20){
									signName1 = new WordForm(getSignJSON(originBtName, 3 , time), this, null, true);
									nameTime = time;
								}else{
									signName1 = new WordForm(getSignJSON(time, 1 , originBtName), this, null, true);
								}
								
							} else {
								signName1 = new WordForm(getSignJSON(time,
										1), this, null, true);
								nameTime = signDate;
							}
							signName1.setSignFlag(true);
							signName1.setNowFlag(true);
							signName1.setTime(nameTime);
							signName1.processId = id;
							if(valuesForm.originValues!=null && valuesForm.originValues.containsKey(newId)){
								signContent1.setReplace(valuesForm.originValues.get(newId).replace);
							}
						}else{
							signContent1.setReplace(1);
							if(ToolBox.getInstance().signProxy() == 6 && this.signName1!=null){
								signName1.setReplace(1);
							}
						}
					}else{
						if (!TextUtils.isEmpty(originBtName)) {
							if(originBtName.length()>20){
								signContent1 = new WordForm(getSignJSON(originBtName,3,time), this,null,true);
							}else{
								signContent1 = new WordForm(getSignJSON(time, 1,originBtName),this, null, true);
							}
						} else {
							signContent1 = new WordForm(getSignJSON(time,1), this, null, true);
						}
						signContent1.setSignFlag(true);
						signContent1.setNowFlag(true);
						signContent1.processId = id;
						if (TextUtils.isEmpty(originBtName)) {
							signContent1.setTime(signDate);
						}
					}
					signContent1.id = newId;
					signContent1.setNowFlag(true);
					signContent1.setUserId(ToolBox.getInstance().getUserId());
					signContent1.nodeId = ToolBox.getInstance().getNodeId();
					signContent1.setType("word");
					if(valuesForm.originValues!=null && valuesForm.originValues.containsKey(newId)){
						signContent1.valign = valuesForm.originValues.get(newId).valign;
						signContent1.textAlign = valuesForm.originValues.get(newId).textAlign;
					}
					if(position==-1 || this.getSubForms().size()==0 || position > this.getSubForms().size()){
						if(this.getSubForms().size()>0){
							position = this.getSubForms().size();
						}else{
							position = 0;
						}
					}
					addSubForm(signContent1, position);
					valuesForm.addForm(signContent1, position);
					if(signContent1.signType == 0 && ToolBox.getInstance().getMedias().containsKey(key)){
						signContent1.fileId = key;
					}
					if(this.signName1!=null){
						signName1.setUserId(ToolBox.getInstance().getUserId());
						signName1.nodeId = ToolBox.getInstance().getNodeId();
						signName1.setNowFlag(true);
						signName1.setType("word");
						if(ToolBox.getInstance().signProxy() == 6 && this.signName1!=null){
							signName1.setReplace(1);
						}
						addSubForm(signName1, position + 1);
						valuesForm.addForm(this.signName1, position +1);
					}
					resetMeasure();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String newId = "";
				if (signContent1 != null) {
					newId = this.signContent1.id;
					getSubForms().remove(signContent1);
					valuesForm.remove(signContent1);
					signContent1 = null;
				}
				if (this.signName1 != null) {
					getSubForms().remove(this.signName1);
					valuesForm.remove(this.signName1);
					this.signName1 = null;
				}
				if(ToolBox.getInstance().getMedias().containsKey(key)){
					FileUtil.deleteFile(ToolBox.getInstance().getMedias().get(key).getFile().getAbsolutePath());
					ToolBox.getInstance().getMedias().remove(key);
				}
				resetMeasure();
			}
		}

		/**
		 * Frame set by the last draw; null for cells that are not signing cells.
		 */
		@Override
		public Rect getRect() {
			if (isWrite == 1) {
				return editRect;
			} else {
				return editRect;
			}
		}

		@Override
		public boolean isWrite() {
			return isWrite == 1;
		}

		@Override
		public String getText(String processId) {
			// The addText content word, when present, takes priority.
			if (signContent1 != null && signContent1.signType == 0) {
				return signContent1.text;
			}
			// With a process id, words of that process by the current user in back-edit mode are
			// adopted as signContent or signName, and so are replace 1 words; later matches
			// overwrite earlier ones. setText and confirmProxy rely on these fields to know what
			// to replace.
			if(!TextUtils.isEmpty(processId)){
				for (BaseForm form : getSubForms()) {
					if(form instanceof WordForm){
						WordForm form3  = (WordForm) form;
						if(form3.signFlag && !TextUtils.isEmpty(form3.processId) && form3.processId.equals(processId) && 
								TextUtils.equals(ToolBox.getInstance().getUserId(), form3.userId) && ToolBox.getInstance().isBackEdit()){
							if(form3.signType==0){
								signContent = form3;
							}else{
								signName = form3;
							}
							continue;
						}
						if(form3.signFlag && form3.replace == 1){ //说明是代录的
							if(form3.signType==0){
								signContent = form3;
							}else{
								signName = form3;
							}
						}
					}
				}
			}
			if (signContent != null && signContent.signType == 0) {
				return this.signContent.text;
			} else {	
				// In a proxy mode, a cell without a content word falls back to the first proxy
				// word's text.
				if(ToolBox.getInstance().signProxy()>0){
					if(signContent==null){
						return getProxyText();
					}
				}
				return "";
			}
		}
		
		@Override
		public boolean checkNodeText(String processId) {
			// Makes the same adoptions as getText, then reports false only when the content word
			// is a signType 0 word of another process; every other case is true.
			if (!TextUtils.isEmpty(processId)) {
				for (BaseForm form : getSubForms()) {
					if(form instanceof WordForm){
						WordForm form3 = (WordForm) form;
						if(form3.signFlag && !TextUtils.isEmpty(form3.processId) && form3.processId.equals(processId) && 
								TextUtils.equals(ToolBox.getInstance().getUserId(), form3.userId) && ToolBox.getInstance().isBackEdit()){
							if(form3.signType==0){
								signContent = form3;
							}else{
								signName = form3;
							}
							continue;
						}
						if(form3.signFlag && form3.replace == 1){ //说明是代录的
							if(form3.signType==0){
								signContent = form3;
							}else{
								signName = form3;
							}
						}
					}
				}
			}
			if (signContent != null && signContent.signType == 0) {
				return signContent.processId.equals(processId);
			} else {
				if(signContent==null){
					return true;
				}else{
					return true;
				}
			}
		}

		/**
		 * Only signing cells have a type; callers that test for "sign" leave "sign2" cells out.
		 */
		@Override
		public String getType() {
			if (signFlag) {
				if (suggestFlag) {
					return "sign2";
				}
				return "sign";
			}
			return null;
		}

		/**
		 * Returns the first child of the first cell in the row above, or null for the first row or
		 * an empty row above.
		 */
		@Override
		public BaseForm getTopForm() {
			TrForm trForm = (TrForm) getParentForm();
			BaseForm topForm = null;
			if(trForm.lastForm!=null)
			if(trForm.lastForm.getSubForms().size()>0){
				topForm = trForm.lastForm.getSubForms().get(0);
				topForm = topForm.getSubForms().get(0);
			}
			return topForm;
		}

		/**
		 * 移除列表
		 */
		public void remove(SignDrawShape draw) {
			// Removes from both the children and the signMap list, then lays the page out again.
			getSubForms().remove(draw);
			valuesForm.remove(draw);
			resetMeasure();
		}

		/**
		 * Matches only audio, img and video shapes, by id; a match takes the username and file
		 * path of draw. draw must have an id, which readSignDataTemp checks before calling.
		 */
		public boolean had(SignDrawShape draw) {
			for (BaseForm form : getSubForms()) {
				if(form instanceof SignDrawShape){
					SignDrawShape sign = (SignDrawShape) form;
					if( (sign.getType().contains("audio") || sign.getType().contains("img")  || sign.getType().contains("video") ) &&  draw.getId().equals(sign.getId())){
						sign.setUsername(draw.getUsername());
						sign.setFilepath(draw.getFilePath());
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 绘图时限制值
		 */
		private float limit, limitStart = -1;
	}

	/**
	 * Multi-line text field. It registers in editMap, takes its text and write flag from formMap
	 * and, when the field has a dysort, joins cacheMap so sort and signTime can fill it. Text is
	 * laid out with StaticLayout at the field width, or the parent's width when it is the only
	 * child.
	 */
	private class TextareaForm extends BaseForm implements EditRect{
		private String actionurl;
		private int isWrite;
		private String marginBottom;
		private String marginRight;
		private int bold;
		private String valign;
		private String id;
		private String text;
		private ValueForm valueF;
		private int color;
		private int textSize;
		private String font;
		private Rect editRect;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private String textAlign;
		private int oriHeight;
		private String indentation;
		private String textMaxLen;
		private int marginTop;
		private int dysort,dytype;
		private int marginLeft=-1;
		
		public TextareaForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			super();
			setParentForm(parentForm);
			// Missing font size and family fall back to the global settings.
			if (jsonObject.has("font-size")) {
				textSize = jsonObject.getInt("font-size");
			}else{
				textSize = ToolBox.getInstance().getTextSize();
			}
			if (jsonObject.has("font-family")) {
				font = jsonObject.getString("font-family");
			}else {
				font = ToolBox.getInstance().getFont();
			}
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			width = jsonObject.getInt("width");
			bold = jsonObject.has("bold")?jsonObject.getInt("bold"):0;
			id = jsonObject.getString("id");
			if (jsonObject.has("valign")) {
				this.valign = jsonObject.getString("valign");
			}else{
				this.valign = "top";
			}
			if (jsonObject.has("text-align")) {
				this.textAlign = jsonObject.getString("text-align");
			}else{
				this.textAlign = "left";
			}
			try {			
				this.color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				this.color = Color.BLACK;
			}
			this.marginRight = jsonObject.has("margin-right") ? jsonObject
					.getString("margin-right") : "";
			if( jsonObject.has("margin-top")){
				this.marginTop = Integer.parseInt(jsonObject.getString("margin-top").replace("px", ""));
			}
			if( jsonObject.has("margin-left")){
				this.marginLeft = Integer.parseInt(jsonObject.getString("margin-left").replace("px", ""));
			}
			this.marginBottom = jsonObject.has("margin-bottom") ? jsonObject
					.getString("margin-bottom") : "";
			// Registered before the formMap lookup; a later editor with the same id replaces this
			// one in editMap.
			editMap.put(id, this);
			editRect = new Rect();
			if(formMap.containsKey(id)){
				valueF = (ValueForm) formMap.get(id);
				text=valueF.getValue();
				actionurl = valueF.actionurl;
				isWrite = valueF.getIsWrite();
				textMaxLen = valueF.textMaxLen;
				indentation = valueF.indentation;
				// dytype 2 fields record their time under their sort position, and dytype 1 fields
				// with text record that text's position, both for sort.
				if(valueF.dysort>0){
					cacheMap.add(this);
					if(valueF.dytype == 2){
						timepMap.put(valueF.dysort, text);
					}else if(valueF.dytype==1 && !TextUtils.isEmpty(text)){
						nameMap.put(text, valueF.dysort);
					}
				}
			}
			// A copy of the shared paint, so this field's size, colour and weight stay its own.
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTextSize(textSize);
			wordPaint.setColor(color);
			if (bold == 1) {
				wordPaint.setFakeBoldText(true);
			} else {
				wordPaint.setFakeBoldText(false);
			}
			layout();
		}
		
		@Override
		public String getId() {
			return id;
		}

		@Override
		public boolean isWrite() {
			return isWrite == 1;
		}

		/**
		 * Rebuilds the text layout; with no text the layout is null and the height falls back to
		 * the fixed or inherited one.
		 */
		private void layout() {
			if(!TextUtils.isEmpty(text)){
				if (bold == 1) {
					wordPaint.setFakeBoldText(true);
				} else {
					wordPaint.setFakeBoldText(false);
				}
				wordPaint.setTextSize(textSize);
				wordPaint.setTypeface(MyApplication.getFontFace(font));
				Alignment alignment = null;
				if (textAlign.equals("center")) {
					alignment = Alignment.ALIGN_CENTER;
				} else if (textAlign.equals("right")) {
					alignment = Alignment.ALIGN_OPPOSITE;
				} else {
					alignment = Alignment.ALIGN_NORMAL;
				}
				// A lone child takes its parent's full width.
				if(getParentForm()!=null && getParentForm().getSubForms().size()<2 ){
					width = this.getParentForm().getWidth();
				}
				String realText = text;
				// With an actionurl only the part after the first "*" is shown, so "12*Yes" shows
				// "Yes".
				if(!TextUtils.isEmpty(actionurl)){
					if(text.contains("*")){
						realText = text.substring(text.indexOf("*")+1);
					}
				} 
				try {
					// Text longer than textMaxLen is cut and given "...": 5 and "abcdefgh" give
					// "abcde..."; a non-numeric limit is ignored.
					if(!TextUtils.isEmpty(textMaxLen)){
						int len = Integer.parseInt(textMaxLen);
						if(realText.length()>len){
							realText = realText.substring(0, len);
							realText +="...";
						}
					}
				} catch (Exception e) {
				}
				// Lines use the global spacing multiplier plus extra spacing equal to the text
				// size.
				layout = new StaticLayout(realText, wordPaint, width, alignment, ToolBox.getInstance().getSpacingmult(),wordPaint.getTextSize(), false);
			}else{
				layout = null;
			}
		}

		/**
		 * The taller of the laid-out text and the fixed or inherited height.
		 */
		@Override
		public int getHeight() {
			if(layout!=null && layout.getHeight() > super.getHeight()){
				return layout.getHeight();
			}else{
				return super.getHeight();
			}
		}
		
		/**
		 * The frame covers the parent's height plus its colHeight and starts at marginTop and,
		 * when set, marginLeft; text is drawn from the frame's left and placed by valign: with h
		 * 100 and 40 units of text, "middle" moves it down 30 and "bottom" 60.
		 */
		@Override
		public void draw(Canvas canvas, float scale) {
			float startX=getX()+left,startY=getY()+top;
			if(marginTop > 0){
				startY=getY()+top+marginTop;
			}
			int colHeight2 = 0;
			if(getParentForm() instanceof TdForm){
				if(((TdForm)getParentForm()).colHeight  > 0){
					colHeight2 = ((TdForm)getParentForm()).colHeight;
				}
			}
			int h = getParentForm().getHeight() + colHeight2;
			if(marginLeft >=0){
				int x = (int) (startX + marginLeft);
				editRect.set(x,(int) startY,x + width  - 5,(int)(startY + h - 10));
			}else{
				editRect.set((int)startX + 5,(int) startY,(int)startX + width  - 5,(int)(startY + h - 10));
			}
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(this.editRect, editPaint);
			}
			if(layout!=null){
				canvas.save();
				if ("middle".equals(valign)) {
					startY += (h - layout.getHeight()) / 2.0F;
				} else if ("bottom".equals(valign)) {
					startY += h - layout.getHeight();
				}
				canvas.translate(editRect.left,startY);
				layout.draw(canvas);
				canvas.restore();
			}
		}
		
		/**
		 * Also writes the value back into the field data so trueFormDataJson emits it, then lays
		 * the page out again because the height may have changed.
		 */
		@Override
		public void setText(String text, String time, String id) {
			this.text = text;
			if(valueF!=null){
				this.valueF.value = text;
			}
			layout();
			resetMeasure();
		}
		
		@Override
		public void addText(String text, String time, String id) {		}

		@Override
		public void addText(String text, String time, String processId, String originBtName) {		}

		/**
		 * Unwritable fields return null so touch tests skip them.
		 */
		@Override
		public Rect getRect() {
			if (isWrite == 1) {
				return editRect;
			} else {
				return null;
			}
		}
		
		/**
		 * With an actionurl the type is "web:" plus the URL with placeholders filled: each value
		 * DisplayUtil.URLRequest yields that starts with "{{" names a field before any "::::",
		 * whose value, with CRLF turned into ";", replaces the whole placeholder. "a?x={{f1}}"
		 * with f1 holding "A\r\nB" gives "web:a?x=A;B". A failing lookup leaves its placeholder as
		 * it is.
		 */
		@Override
		public String getType() {
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					ValueForm form = (ValueForm) formMap.get(id);
					if (!TextUtils.isEmpty(form.actionurl)) {
						String url_ = form.actionurl;
						Map<String, String> urls = DisplayUtil.URLRequest(url_);
						Map<String, String> hashMap = new HashMap<String, String>();
						for (String ids : urls.values()) {
							if (ids.startsWith("{{")) {
								String realId = ids.replace("{{", "").replace("}}", "");
								try {
									String realIds = realId.split("::::")[0];
									if (formMap.containsKey(realIds)) {
										String value = formMap.get(realIds).getValue().replaceAll("\r\n", ";");
										hashMap.put(String.format("{{%s}}", realId), value);
									}
								} catch (Exception e) {
								}
							}
						}

						for (String keys : hashMap.keySet()) {
							url_ = url_.replace(keys, hashMap.get(keys));
						}
						return "web:" + url_;
					}
				}
				return "textarea";
			} else {
				return "textarea";
			}
		}

		@Override
		public String getText(String processId) {
			return text;
		}
		
		@Override
		public boolean checkNodeText(String processId) {
			return true;
		}
	}
	
	/**
	 * Single-line text field registered in editMap; its text is centred vertically in the parent's
	 * height and laid out 10 units narrower than the field.
	 */
	private class TextForm extends BaseForm implements EditRect{
		private int isWrite;
		private Rect editRect;
		private StaticLayout layout;
		private ValueForm form;
		private String id,text,textAlign,font;
		private boolean auto;
		private TextPaint wordPaint;
		private int color,textSize;
		private boolean upFlag=false;
		
		@Override
		public boolean isWrite() {
			return isWrite==1;
		}
		@Override
		public String getId() {
			return id;
		}
		
		public TextForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			super();
			setParentForm(parentForm);
			width = jsonObject.getInt("width");
			height = jsonObject.getInt("height");
			this.id = jsonObject.getString("id");
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			if (jsonObject.has("text-align")) {
				this.textAlign = jsonObject.getString("text-align");
			}else{
				this.textAlign = "left";
			}
			this.font = ToolBox.getInstance().getFont();
			wordPaint = new TextPaint(textPaint);
			editRect = new Rect();
			editMap.put(id, this);
			if(formMap.containsKey(id)){
				form = (ValueForm) formMap.get(id);
				text=form.getValue();
				isWrite = form.getIsWrite();
			}
			if(formMap.containsKey(id) && formMap.get(id).isAuto()){
				auto = true;
			}
			textSize = ToolBox.getInstance().getTextSize();
			try {			
				this.color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				this.color = Color.BLACK;
			}
			wordPaint.setTextSize(textSize);
			wordPaint.setColor(color);
			// The layout is built only when there is text, so a field without text draws just its
			// frame.
			if(!TextUtils.isEmpty(text)){
				layout();
			}
		}
		
		@Override
		public int getHeight() {
			if(layout!=null && layout.getHeight() > super.getHeight()){
				return layout.getHeight();
			}else{
				return super.getHeight();
			}
		}
		/**
		 * Rebuilds the layout from text, showing only the part after the first "*" when there is
		 * one; text must not be null.
		 */
		public void layout(){
			if(!TextUtils.isEmpty(text)){
				layout = null;
			}
			Alignment alignment = null;
			if (textAlign.equals("center")) {
				alignment = Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("right")) {
				alignment = Alignment.ALIGN_OPPOSITE;
			} else {
				alignment = Alignment.ALIGN_NORMAL;
			}
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			wordPaint.setFakeBoldText(false);
			if(text.contains("*")){
				layout = new StaticLayout(text.substring(text.indexOf("*")+1), wordPaint, width - 10, alignment, ToolBox.getInstance().getSpacingmult(), wordPaint.getTextSize(), false);
			}else{
				layout = new StaticLayout(text, wordPaint, width - 10, alignment, ToolBox.getInstance().getSpacingmult(), wordPaint.getTextSize(), false);
			}
		}
		@Override
		public void measure() {
		}
		
		@Override
		public void draw(Canvas canvas, float scale) {
			float startX=getX()+left,startY=getY()+top;
			// In a paragraph the frame runs from the field top to the paragraph bottom; auto
			// fields move the frame up 10 and the text right 5; other fields use the parent's full
			// width.
			if(getParentForm() instanceof PForm){
				editRect.set((int)startX + 5,(int) startY + 5,(int)startX + getWidth()  - 5,(int) startY + getParentForm().getHeight() - (int)top - 5);
			}else if(auto){
				startY = startY - 10;
				editRect.set((int)startX + 5,(int) startY + 5,(int)startX + getParentForm().getWidth()  - 5,(int) startY + getParentForm().getHeight() - 5);
			}else{
				editRect.set((int)startX + 5,(int) startY + 5,(int)startX + getParentForm().getWidth()  - 5,(int) startY + getParentForm().getHeight() - 5);
			}
			if (layout != null) {
				textPaint.setTextSize(textSize);
				textPaint.setColor(color);
				canvas.save();
				float w = startX;
				if(auto){
					w = startX + 5;
				}

				// Text is centred vertically in the parent's height.
				canvas.translate(w, startY+(getParentForm().getHeight() -layout.getHeight()) / 2);
				layout.draw(canvas);
				canvas.restore();
			}
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(this.editRect, editPaint);
			}
		}
		/**
		 * Writes the value into the field data too and lays the page out again.
		 */
		@Override
		public void setText(String text, String time, String id) {
			this.text = text;
			if (this.form != null) {
				this.form.setValue(text);
			}
			layout();
			resetMeasure();
		}
		
		@Override
		public void addText(String text, String time, String id) {		}

		@Override
		public void addText(String text, String time, String processId, String originBtName) {		}

		@Override
		public Rect getRect() {
			if (isWrite == 1) {
				return editRect;
			} else {
				return null;
			}
		}
		@Override
		public String getText(String processId) {
			return text;
		}
		
		/**
		 * Like TextareaForm.getType, but placeholder ids are looked up in signMap and values
		 * without braces are handled as well.
		 */
		@Override
		public String getType() {
			if (formMap.containsKey(id)) {
				if(formMap.get(id) instanceof ValueForm){
					ValueForm form = (ValueForm) formMap.get(id);
					//处理备注  URL 显示表单内部的值
					if (!TextUtils.isEmpty(form.actionurl)) {
						String url_ = form.actionurl;
						Map<String, String> urls = DisplayUtil.URLRequest(url_);
						Map<String, String> hashMap = new HashMap<String, String>();
						for (String ids : urls.values()) {
							if (ids.startsWith("{{")) {
								ids = ids.replace("{{", "").replace("}}", "");
							}
							String realIds = ids.split("::::")[0];
							if (signMap.containsKey(realIds)) {
								String value = signMap.get(realIds).getValue();
								hashMap.put(String.format("{{%s}}", ids), value);
							}
						}

						for (String keys : hashMap.keySet()) {
							url_ = url_.replace(keys, hashMap.get(keys));
						}
						return "web:" + url_;
					}
				}
				return "text";
			} else {
				return "text";
			}
		}

		@Override
		public boolean checkNodeText(String processId) {
			return true;
		}

	}
	
	/**
	 * Checkbox group: the options come from the field's comma-joined option values and the
	 * selection from its value split on ";". Options are drawn side by side; a tap recorded by
	 * getRect(x, y) is toggled by the next setText.
	 */
	private class CheckBoxForm extends BaseForm implements EditRect{
		private int color;
		private int textSize;
		private String id;
		private String valign,textAlign;
		private Rect editRect;
		private int isWrite;//是否可写
		private StaticLayout layout;
		private TextPaint wordPaint;
		private List<CheckBoxItem> items = new ArrayList<TrueFormShape.CheckBoxItem>();
		private String value;
		
		@Override
		public boolean isWrite() {
			return isWrite == 1;
		}
		@Override
		public String getId() {
			return id;
		}
		
		public CheckBoxForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			super();
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			if (jsonObject.has("text-align")) {
				this.textAlign = jsonObject.getString("text-align");
			}
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			try {			
				this.color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				this.color = Color.BLACK;
			}
			// Option text size is fixed at 20.
			textSize = 20;
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace("fs_GB2312"));
			wordPaint.setTextSize(color);
			if(formMap.containsKey(id)){
				ValueForm form = (ValueForm) formMap.get(id);
				isWrite = form.getIsWrite();
				String values[] = form.getValues().split(",");
				value = form.getValue();
				wordPaint.setTextSize(textSize);
				List<String> optionValues = Arrays.asList(value.split(";"));
				items = new ArrayList<TrueFormShape.CheckBoxItem>();
				for (String val : values) {
					CheckBoxItem boxItem = new CheckBoxItem();
					boxItem.text = val;
					if(optionValues.contains(val)){
						boxItem.selected = true;
					}
					boxItem.rect = new Rect();
					// Each option's layout is exactly as wide as its text.
					boxItem.layout = new StaticLayout(val, wordPaint, (int) wordPaint.measureText(val), Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
					items.add(boxItem);
				}
			}
		}
		
		@Override
		public String getValue(){
			return value;
		}
		
		@Override
		public void measure() {
			super.measure();
		}
		@Override
		public void draw(Canvas canvas, float scale) {
			float startX=getX()+left,startY=getY()+top;
			// Each option draws its frame, a box of side textSize with a tick when selected, and
			// its text; the next option starts textSize + 14 + text width further on, so 74 after
			// an option 40 wide.
			for (CheckBoxItem checkBoxItem : items) {
				int x = (int) startX;
				int y = (int) startY;
				editRect.set(x + 5, y + 5, checkBoxItem.layout.getWidth() + x + 5 + 20, y + getParentForm().getHeight() - (int)top - 5);
				float top2 = startY+5+(editRect.height()-checkBoxItem.layout.getHeight())/2;
				if (showInputFlag && isWrite == 1) {
					// editPaint is shared, so its previous colour is put back after this box
					// is drawn.
					int oldColor = editPaint.getColor();
					editPaint.setColor(Color.BLUE);
					// Hit rects are copied only while frames are drawn, so outside input mode or
					// for unwritable groups getRect(x, y) finds nothing.
					checkBoxItem.rect.left = editRect.left;
					checkBoxItem.rect.top = editRect.top;
					checkBoxItem.rect.right = editRect.right;
					checkBoxItem.rect.bottom = editRect.bottom;
					canvas.drawRect(this.editRect, editPaint);
					editPaint.setColor(oldColor);
				}
				canvas.drawRect(startX+4, top2, startX + textSize  , top2+textSize, ToolBox.getInstance().getLinePaint());
				if(checkBoxItem.selected){
					canvas.drawLine(startX + 4, top2+textSize*0.25f, startX+4+textSize*0.25f, top2+textSize, ToolBox.getInstance().getLinePaint());
					canvas.drawLine(startX + 4+textSize*0.25f, top2+textSize, startX+textSize, top2+textSize*0.25f, ToolBox.getInstance().getLinePaint());
				}
				canvas.save();
				canvas.translate(x + 5 + textSize + 4, top2);
				checkBoxItem.layout.draw(canvas);
				canvas.restore();
				startX+=(textSize+10+4+checkBoxItem.layout.getWidth());
			}
		}
		/**
		 * Ignores its arguments: toggles the option last hit by getRect(x, y), then rebuilds the
		 * value from the selected options in order, A and C giving "A;C", and stores it in the
		 * field data.
		 */
		@Override
		public void setText(String text, String s, String s1) {
			if(formMap.containsKey(id) && formMap.get(id) instanceof ValueForm){
				if(currentItem!=null){
					currentItem.selected = !currentItem.selected;
				}
				String value = "";
				for (CheckBoxItem checkBoxItem : items) {
					if(checkBoxItem.selected){
						value += checkBoxItem.text + ";";
					}
				}
				if(!TextUtils.isEmpty(value)){
					value = value.substring(0,value.length()-1);
				}
				this.value = value;
				((ValueForm) formMap.get(id)).setValue(value);
			}
		}

		@Override
		public void addText(String text, String time, String id) {}

		@Override
		public void addText(String text, String time, String processId, String originBtName) {}

		private CheckBoxItem currentItem;
		/**
		 * Returns the first option whose last drawn rect holds the point and remembers it for
		 * setText; null when unwritable or nothing is hit.
		 */
		public Rect getRect(float x , float y) {
			if (isWrite == 1) {
				for (CheckBoxItem form : items) {
					if(form.rect.contains((int)x, (int)y)){
						currentItem = form;
						return form.rect;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		
		/**
		 * Always null, so containsEditRect uses getRect(x, y) for this kind.
		 */
		@Override
		public Rect getRect() {
			return null;
		}
		@Override
		public String getText(String processId) {
			return value;
		}
		
		@Override
		public String getType() {
			return "checkbox";
		}
		@Override
		public boolean checkNodeText(String processId) {
			return true;
		}

		
	}
	
	/**
	 * One option: its hit rect, text, selection and text layout.
	 */
	private class CheckBoxItem{
		Rect rect;
		String text;
		boolean selected;
		StaticLayout layout;
	}
	
	/**
	 * Shows the chosen value in a frame as wide as the widest option. value holds the comma-joined
	 * option list that getValue returns, while text holds the chosen value.
	 */
	private class RadioForm extends BaseForm implements EditRect{
		private int color;
		private int textSize;
		private String id;
		private String valign,textAlign;
		private Rect editRect;
		private int isWrite;//是否可写
		private String text;
		private String value;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private int maxWidth;
		
		@Override
		public boolean isWrite() {
			return isWrite == 1;
		}
		@Override
		public String getId() {
			return id;
		}
		
		public RadioForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			super();
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			textAlign = jsonObject.getString("text-align");
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			try {			
				this.color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				this.color = Color.BLACK;
			}
			textSize = 20;
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
			wordPaint.setTextSize(color);
			if(formMap.containsKey(id)){
				ValueForm form = (ValueForm) formMap.get(id);
				isWrite = form.getIsWrite();
				String values[] = form.getValues().split(",");
				value = form.getValues();
				wordPaint.setTextSize(textSize);
				maxWidth = maxWidth(values, wordPaint);
				text=form.getValue();
				layout = new StaticLayout(form.getValue(), wordPaint, maxWidth, Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
			}
		}
		@Override
		public String getValue(){
			return value;
		}
		
		@Override
		public void draw(Canvas canvas, float scale) {
			// With no options, or no field data, the width is 0 and nothing is drawn.
			if(maxWidth==0) return;
			float startX=getX()+left,startY=getY()+top;
			int x = (int) startX;
			int y = (int) startY;
			editRect.set(x + 5, y + 5, x + maxWidth + 5, y + getParentForm().getHeight() - (int)top - 5);
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(this.editRect, editPaint);
			}
			textPaint.setTextSize(textSize);
			textPaint.setColor(color);
			canvas.save();
			canvas.translate(x + 5, y + 5+(editRect.height()-layout.getHeight())/2);
			layout.draw(canvas);
			canvas.restore();
		}
		/**
		 * Lays out the new value and stores it in the field data without laying the page out
		 * again.
		 */
		@Override
		public void setText(String text, String s, String s1) {
			this.text = text;
			layout = new StaticLayout(text, wordPaint, maxWidth, Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
			if (formMap.containsKey(id) && formMap.get(id) instanceof ValueForm) {
				((ValueForm) formMap.get(id)).setValue(text);
			}
		}

		@Override
		public void addText(String text, String time, String id) {
		}

		@Override
		public void addText(String text, String time, String processId, String originBtName) {
		}

		@Override
		public Rect getRect() {
			if (isWrite == 1) {
				return editRect;
			} else {
				return null;
			}
		}
		@Override
		public String getText(String processId) {
			return text;
		}
		
		@Override
		public String getType() {
			return "radio";
		}
		@Override
		public boolean checkNodeText(String processId) {
			return true;
		}

		
	}
	
	/**
	 * Drop-down value shown in a frame of the declared width; correlation, 1 when absent, is what
	 * editType reports.
	 */
	private class SelectForm extends BaseForm implements EditRect{
		private int color;
		private int textSize;
		private String id;
		private String valign,textAlign;
		private Rect editRect;
		private int isWrite;//是否可写
		private String text;
		private String value;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private int maxWidth;
		private String font;
		private Alignment alignment;
		private int correlation;
		
		@Override
		public boolean isWrite() {
			return isWrite == 1;
		}
		@Override
		public String getId() {
			return id;
		}
		
		@Override
		public int editType(){
			return correlation;
		} 
		public SelectForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			super();
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			isTextareaCommon = jsonObject.optString("isTextareaCommon");
			correlation = jsonObject.has("correlation")?jsonObject.getInt("correlation"):1;
			if (jsonObject.has("text-align")) {
				this.textAlign = jsonObject.getString("text-align");
			}else{
				this.textAlign = "left";
			}
			if(textAlign.equals("center")){
				alignment = Alignment.ALIGN_CENTER;
			}else if(textAlign.equals("right")){
				alignment = Alignment.ALIGN_OPPOSITE;
			}else{
				alignment = Alignment.ALIGN_NORMAL;
			}
			try {			
				this.color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				this.color = Color.BLACK;
			}
			if(jsonObject.has("font-size")){
				textSize = jsonObject.getInt("font-size");
			}else{
				textSize = 20;
			}
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			if(jsonObject.has("font-family")){
				this.font = jsonObject.getString("font-family");
			}else {
				this.font = ToolBox.getInstance().getFont();
			}
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			wordPaint.setColor(color);
			if(formMap.containsKey(id)){
				ValueForm form = (ValueForm) formMap.get(id);
				isWrite = form.getIsWrite();
				String values[] = form.getValues().split(",");
				value = form.getValues();
				wordPaint.setTextSize(textSize);
				maxWidth = width;
				text=form.getValue();
				layout = new StaticLayout(form.getValue(), wordPaint, maxWidth, alignment, 0, wordPaint.getTextSize(), false);
			}
		}
		@Override
		public String getValue(){
			return value;
		}
		
		@Override
		public void measure() {
			super.measure();
		}
		@Override
		public void draw(Canvas canvas, float scale) {
			if(maxWidth==0) return;
			float startX=getX()+left,startY=getY()+top;
			int x = (int) startX;
			int y = (int) startY;
			editRect.set(x + 5, y + 5, x + maxWidth + 5, y + getParentForm().getHeight() - (int)top - 5);
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(this.editRect, editPaint);
			}
			textPaint.setTextSize(textSize);
			textPaint.setColor(color);
			canvas.save();
			canvas.translate(x + 5, y + 5+(editRect.height()-layout.getHeight())/2);
			layout.draw(canvas);
			canvas.restore();
		}
		@Override
		public void setText(String text, String s, String s1) {
			this.text = text;
			wordPaint.setFakeBoldText(false);
			 // Laid out at the larger of maxWidth and width, then stored in the field data; the
			 // page is not laid out again.
			 layout = new StaticLayout(text, wordPaint, Math.max(maxWidth, width), alignment, 0, wordPaint.getTextSize(), false);
			if (formMap.containsKey(id) && formMap.get(id) instanceof ValueForm) {
				((ValueForm) formMap.get(id)).setValue(text);
			}
		}
		
		@Override
		public void addText(String text, String time, String id) {}

		@Override
		public void addText(String text, String time, String processId, String originBtName) {}

		@Override
		public Rect getRect() {
			if (isWrite == 1) {
				return editRect;
			} else {
				return null;
			}
		}
		@Override
		public String getText(String processId) {
			return text;
		}
		
		@Override
		public String getType() {
			return "select";
		}
		
		@Override
		public boolean checkNodeText(String processId) {
			return true;
		}

		
	}
	
	/**
	 * Fixed-size block from the entry's width and height, with no children to draw.
	 */
	private class SpanForm extends BaseForm {
		private JSONObject obj ;

		public SpanForm(JSONObject jsonObject,BaseForm parentForm) throws JSONException {
			this.obj = jsonObject;
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
		}

		@Override
		public void measure() {
			super.measure();
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			super.draw(canvas, scale);
		}
		

	}
	
	/**
	 * Static or signature text. Signature words carry signType (0 content, 1 or 2 name, 3 an image
	 * held as Base64 text), processId, userId, nodeId, time and replace; nowFlag decides whether
	 * they belong to the current process, and toJSON writes them back in the saved format.
	 */
	private class WordForm extends BaseForm {
		private String id;

		private int textSize;

		private String text;

		private int color; // 文字颜色

		private String color16;
		
		private String valign;

		private Alignment alignment;

		private String textAlign;

		private boolean signFlag;
		
		private String time;
		
		private int bold;
		
		/**
		 * -1 when the entry has no "sign".
		 */
		public int signType;
		
		/**
		 * 1 or 2 marks a word entered on another's behalf; it keeps the word current and is
		 * written back.
		 */
		private int replace;
		
		private StaticLayout layout;
		
		/**
		 * Extra height below a signature word, copied from its cell.
		 */
		public int signSink;
		
		private TextPaint wordPaint;
		
		private JSONObject data;

		/**
		 * Two WordForms are equal when both are current and have the same signType and processId,
		 * whatever their text. List.remove, indexOf and contains on the child lists and on
		 * ValuesForm therefore act on the first such entry of the same process, not on another
		 * handler's current (proxy) word.
		 */
		@Override
		public boolean equals(Object o) {
			if(o == null){
				return false;
			}
			if(this == o){
				return true;
			}
			if(this.getClass()!= o.getClass()){
				return false;
			}
			WordForm word = (WordForm) o;
			return this.isNowFlag() && word.isNowFlag() && this.signType == word.signType
					&& TextUtils.equals(this.processId, word.processId);
		}
		
		public WordForm() {
			super();
		}
		private String processId = "";
		
		/**
		 * Reads a word from a saved or template entry. When name is given that key is removed from
		 * the entry first, which changes the caller's JSON; PForm passes "text-align", so
		 * paragraph words fall back to left alignment.
		 */
		public WordForm(JSONObject jsonObject, BaseForm parentForm, String name,boolean sign)
				throws JSONException {
			super();
			this.data = jsonObject;
			if(!TextUtils.isEmpty(name)){
				this.data.remove(name);
			}
			this.isTextareaCommon = data.optString("isTextareaCommon");
			setParentForm(parentForm);
			text = this.data.getString("text");
			// Signature words ignore the entry's font size and family and use the global ones.
			if(sign){
				textSize = ToolBox.getInstance().getTextSize();
				font = ToolBox.getInstance().getFont();
			}else{
				if( this.data.has("font-size")){
					textSize = this.data.getInt("font-size");
				}else{
					textSize = ToolBox.getInstance().getTextSize();
				}
				if( this.data.has("font-family")){
					font = this.data.getString("font-family");
				}
			}
			// Large sizes are scaled by 44/50: 50 becomes 44 and 46 becomes 40.
			if(textSize >= 46){
				textSize = textSize*44/50;
			}
			this.bold = this.data.getInt("bold");
			signType = this.data.has("sign")?this.data.getInt("sign"):-1;
			
			replace = this.data.has("replace")?this.data.getInt("replace"):0;
			try {
				color16 = this.data.getString("color");
				this.color = Color.parseColor(color16);
			} catch (Exception e) {
				this.color = Color.BLACK;
				color16 = "#000000";
			}
			
			// For name words the part before the character preceding the first "20" loses all
			// spaces, a two-character name gets an ideographic space between its characters, and
			// one space joins it to the rest from "20". Any exception keeps the text as it was.
			if(signType==1 || signType==2){
				try {
					if(text.indexOf("20")>0){
						String temp = text.substring(0,text.indexOf("20") - 1).replaceAll(" ", "").replaceAll("　", "");
						if(temp.length()==2){
							temp=temp.substring(0,1) + "　" + temp.substring(1,2);
						}
						text = temp + " " + text.substring(text.indexOf("20"));
					}
				} catch (Exception e) {}
			}
			valign = this.data.getString("valign");
			if (this.data.has("processId")) {
				this.processId = this.data.getString("processId");
			}
			if (this.data.has("nodeId")) {
				this.nodeId = this.data.getString("nodeId");
			}
			if (this.data.has("userId")) {
				this.userId = this.data.getString("userId");
			}
			// Words of the current process, and proxy words, are current; only current words are
			// written back and counted as the user's.
			if(ToolBox.getInstance().getProcessId().equals(this.processId)){
				this.setNowFlag(true);
			}else if(replace == 1 || replace == 2){
				this.setNowFlag(true);
			}
			if (this.data.has("text-align")) {
				textAlign = this.data.getString("text-align");
			}else{
				textAlign = "left";
			}
			if(textAlign.equals("center")){
				alignment = Alignment.ALIGN_CENTER;
			}else if(textAlign.equals("right")){
				alignment = Alignment.ALIGN_OPPOSITE;
			}else{
				alignment = Alignment.ALIGN_NORMAL;
			}
			if(this.data.has("time")){
				time = this.data.getString("time");
			}
			if(this.data.has("fileId")){
				fileId = this.data.getString("fileId");
			}
			wordPaint = new TextPaint(textPaint);
			signFlag = sign;
			// Without a parent the width is unknown, so the layout waits until the owner calls
			// layoutText.
			if (parentForm != null) {
				layoutText();
			}
		}
		private String fileId;
		
		@Override
		public void setSignFlag(boolean signFlag) {
			this.signFlag = signFlag;
		}
		@Override
		public boolean isHeader() {
			return !signFlag;
		}
		private String font;
		/**
		 * Rebuilds the layout by signType: signed content uses the global line spacing; 3 lays out
		 * only the time, since the image is drawn separately; 1 with sign alignment 1 puts text
		 * and time on two right-aligned lines; 1 with alignment 2 right-aligns the text;
		 * everything else uses the word's alignment.
		 */
		public void layoutText(){
			if(bold==1){
				wordPaint.setFakeBoldText(true);
			}else{
				wordPaint.setFakeBoldText(false);
			}
			wordPaint.setColor(color);
			wordPaint.setTextSize(textSize);
			int j = getWidth();
			// Signature words lose 10 units on each side unless the application name contains a
			// particular marker.
			if(signFlag && !ToolBox.getInstance().getAppName().contains("连云港")){
				j = j-10*2;
			}
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			if(signFlag && signType == 0){
				layout = new StaticLayout(text, wordPaint, j, alignment, ToolBox.getInstance().getSpacingmult(), textSize, false);
			}else if(signType == 3){
				layout = new StaticLayout(time, wordPaint, j, alignment, 0, textSize, false);
			}else if(signType == 1 && ToolBox.getInstance().getSignAlign() == 1){
				layout = new StaticLayout(text + "\n" + time, wordPaint, j, Alignment.ALIGN_OPPOSITE, 0, textSize, false);
			}else if(signType == 1 && ToolBox.getInstance().getSignAlign() == 2){
				layout = new StaticLayout(text, wordPaint, j, Alignment.ALIGN_OPPOSITE, 0, textSize, false);
			}else{
				layout = new StaticLayout(text, wordPaint, j, alignment, 0, textSize, false);
			}
		}
		/**
		 * Measures the text's bounds with the shared paint at this word's size and the default
		 * font face, changing the shared paint's size as a side effect.
		 */
		@Override
		public int getRealWidth(){
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(MyApplication.getFontFace());
			Rect rect = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), rect);
			return rect.width();
		}
		
		private int getRealWidth(String tmpText){
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(MyApplication.getFontFace());
			Rect rect = new Rect();
			textPaint.getTextBounds(tmpText, 0, tmpText.length(), rect);
			return rect.width();
		}
		
		/**
		 * Decoded once from the Base64 text on first draw and reused.
		 */
		private Bitmap nameBitmap;
		
		/**
		 * 根据一个处理获得实际的具体高度
		 */
		@Override
		public int getHeight() {
			// Signature words size from their layout: signType 1 with alignment 1 adds 10,
			// doubling the layout height when its text has no line break; when the application
			// name contains the marker it adds one text size; otherwise 10 plus signSink. signType
			// 3 adds 10 and IMG_HEIGHT, other signature words add signSink. A template word in a
			// cell adds the cell's colHeight to its fixed or inherited height.
			if(signFlag && layout!=null){
				if (signType == 1) {
					if(ToolBox.getInstance().getSignAlign()==1){
						if(layout.getText().toString().contains("\n"))
						return layout.getHeight() + 10;
						return layout.getHeight()*2 + 10;
					}else if (ToolBox.getInstance().getAppName().contains("连云港")) {
						return layout.getHeight() + (int) layout.getPaint().getTextSize();	
					}else{
						return layout.getHeight() + 10+ signSink;
					}
				} else {
					if (signType == 3) {
						return layout.getHeight() + 10 + IMG_HEIGHT;
					} else {
						return layout.getHeight()+ signSink;
					}
				}
			}else if(getParentForm() instanceof TdForm){
				return ((TdForm)getParentForm()).colHeight + super.getHeight();
			}else{
				return super.getHeight();
			}
		}

		/**
		 * Writes the word in the format getSignJSON and the constructor use. Current words without
		 * userId or nodeId take the current ones, which also sets them on this word; time, fileId
		 * and replace are written only when set.
		 */
		@Override
		public void toJSON(JsonGenerator generator) throws IOException {
			generator.writeStartObject();
			generator.writeStringField("type", "words");
			generator.writeStringField("text", text);
			if(signType!=-1){
				generator.writeNumberField("sign", signType);
			}
			generator.writeStringField("color", color16);
			generator.writeNumberField("font-size", textSize);
			generator.writeStringField("processId", processId);
			generator.writeNumberField("bold", bold);
			generator.writeStringField("valign", valign);
			generator.writeStringField("text-align", textAlign);
			if(TextUtils.isEmpty(userId) && isNowFlag()){
				userId = ToolBox.getInstance().getUserId();
			}
			if(TextUtils.isEmpty(nodeId) && isNowFlag()){
				nodeId = ToolBox.getInstance().getNodeId();
			}
			generator.writeStringField("userId", userId);
			generator.writeStringField("nodeId", nodeId);
			if(!TextUtils.isEmpty(time)){
				generator.writeStringField("time", time);
			}
			if(!TextUtils.isEmpty(fileId)){
				generator.writeStringField("fileId", fileId);
			}
			if(replace == 1 || replace == 2){
				generator.writeNumberField("replace", replace);
			}
			generator.writeEndObject();
		}

		@Override
		public void measure() {
		}
		
		/**
		 * Copies size, style, text, sign type, flags and type; the StaticLayout object is shared,
		 * and fields not copied, such as processId, valign and time, keep their defaults.
		 */
		@Override
		public BaseForm copy() {
			WordForm wordForm = new WordForm();
			wordForm.height = getHeight();
			wordForm.width = getWidth();
			wordForm.alignment = alignment;
			wordForm.bold = bold;
			wordForm.color = color;
			wordForm.layout = layout;
			wordForm.text = text;
			wordForm.signType = signType;
			wordForm.textSize = textSize;
			wordForm.signFlag = signFlag;
			wordForm.setType(getType());
			wordForm.setNowFlag(this.isNowFlag());
			return wordForm;
		}

		/**
		 * Hidden words are not drawn.
		 */
		@Override
		public void draw(Canvas canvas, float scale) {
			if (hideFlag) {
				return;
			}
			float startY = getY() + top;
			float startX = getX() + left;
			int height = getHeight();
			// valign shifts the text inside its height: 100 high with 40 of text moves "middle"
			// down 30 and "bottom" 60; signType 3 also leaves IMG_HEIGHT out when centring.
			if ("middle".equals(valign)) {
				if (signType == 3) {
					startY = (startY + (height - layout.getHeight() - IMG_HEIGHT) / 2);
				}else{
					startY += (height - layout.getHeight()) / 2;
				}
			} else if ("bottom".equals(valign)) {
				startY = startY + (height - layout.getHeight());
			}
			
			if (signFlag) {
				// Signature words indent by the cell's marginLeft when set, else by 10.
				if(getParentForm() instanceof TdForm && ((TdForm) getParentForm()).marginLeft>=0){
					startX += ((TdForm) getParentForm()).marginLeft;
				}else{
					startX += 10;
				}
				if (signType == 1) {
					// With sign alignment 0 a name word moves right by four characters, 80 units
					// at size 20, unless that would overflow the width, in which case it starts at
					// its ancestors' x.
					if(ToolBox.getInstance().getSignAlign()==0){
						startX+=textSize*4;
						if(this.left+10+textSize*4+getRealWidth() > getWidth()){
							startX = getX();
						}
					}
				}
				else if (signType == 3) {
					// The bitmap is placed against the right side, offset by the indent minus 20,
					// and the time is drawn below it ending 10 units before the right edge.
					if(nameBitmap==null){
						byte[] bitmapByte = Base64.decode(text, Base64.DEFAULT);
						nameBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
					}
					float left = startX - 20;
					left +=getWidth() - nameBitmap.getWidth();
					canvas.drawBitmap(nameBitmap,left , startY,null);
					startX = getX() + this.left + getWidth() - getRealWidth(time) - 10;
					startY+=nameBitmap.getHeight();
				}
			}
			canvas.save();
			canvas.translate(startX, startY);
			layout.draw(canvas);
			canvas.restore();
		}
		@Override
		public void drawOut(Canvas canvas, float scale) {
			draw(canvas, scale);
		}

		public void setTime(String signDate) {
			this.time = signDate;
		}

		public void setReplace(int i) {
			this.replace = i;
			
		}
		@Override
		public String getType() {
			return "word";
		}
	}

	public static final int TEXT_SIZE = 20;

	public static final int SIGN_SPAN = 10;

	/**
	 * Ignores scale and draws with mScale from the last draw(Canvas, float, RectF).
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		if (parentForm != null) {
			parentForm.draw(canvas, mScale);
		}

	}
	
	@Override
	public boolean drawBigger(Canvas canvas, RectF bigger) {
		if (parentForm != null) {
			parentForm.draw(canvas, mScale);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF canvasRect) {
		if (parentForm != null) {
			// Pixels per base unit times the zoom: 1080 / 720 * 1 = 1.5. The canvas is shifted by
			// the visible rect's origin and scaled, so the tree draws in base units.
			mScale = convertSize(scale);
			canvas.save();
			canvas.translate(-canvasRect.left, -canvasRect.top);
			canvas.scale(mScale, mScale);
			
			parentForm.draw(canvas, convertSize(1));
			canvas.restore();
			isChanged = false;
		}
	}

	@Override
	public void json2Obj() {
	}

	@Override
	public void moveTo(float x, float y) {
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public void scaleTo(float scale, RectF rect) {
	}
	
	/**
	 * Returns the first current content word found across signMap, in HashMap order, or null.
	 */
	public String getNewText(){
		for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
			BaseForm baseForm = entry.getValue();
			if(baseForm.isSignFlag()){
				if(baseForm instanceof ValuesForm){
					ValuesForm valuesForm = (ValuesForm) baseForm;
					for (BaseForm subForm : valuesForm.getValues()) {
						if(subForm.isNowFlag()){
							if(subForm instanceof WordForm){
								WordForm wordForm = (WordForm) subForm;
								if(wordForm.signType == 0){
									return wordForm.text;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}
	
	/**
	 * Writes the draft that readSignDataTemp reads: one "del" entry per removed media item as id
	 * and cid, then for each editor either its id, type and current signature items, or its id,
	 * type and text. Sign entries are written even when no item is current.
	 */
	public void obj2JsonTemp(JsonGenerator generator, List<String[]> delItems) throws Exception {
		try {
			if(delItems!=null){
				for (String[] strings : delItems) {
					generator.writeStartObject();
					generator.writeStringField("id", strings[0]);
					generator.writeStringField("cid", strings[1]);
					generator.writeStringField("type", "del");
					generator.writeStringField("value", "");
					generator.writeEndObject();
				}
			}
			for (Map.Entry<String, EditRect> entry : editMap.entrySet()) {
				if (signMap.containsKey(entry.getKey())) {
					BaseForm signBaseForm = signMap.get(entry.getKey());
					if (signBaseForm.isSignFlag()) {
						if (signBaseForm instanceof ValuesForm) {
							generator.writeStartObject();
							ValuesForm valuesForm = (ValuesForm) signBaseForm;
							generator.writeStringField("id", entry.getKey());
							generator.writeStringField("type", valuesForm.getType());
							generator.writeArrayFieldStart("values");
							for (BaseForm baseForm : valuesForm.getValues()) {
								if (baseForm.isNowFlag()) {
									baseForm.toJSON(generator);
								}
							}
							generator.writeEndArray();
							generator.writeEndObject();
						}
					}
				} else {
					generator.writeStartObject();
					generator.writeStringField("id", entry.getKey());
					generator.writeStringField("type", entry.getValue().getType());
					generator.writeStringField("value", entry.getValue().getText(null));
					generator.writeEndObject();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将内容生成JSON
	 */
	@Override
	public void obj2Json(JsonGenerator generator) throws Exception {
		try {		
			// Proxy comments are signed again first so the current user's words are what gets
			// written.
			confirmProxy();
			for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
				BaseForm signBaseForm = entry.getValue();
				if (signBaseForm.isSignFlag()) {
					if (signBaseForm instanceof ValuesForm) {
						ValuesForm valuesForm = (ValuesForm) signBaseForm;
						boolean has = false;
						for (BaseForm baseForm : valuesForm.getValues()) {
							if (baseForm.isNowFlag()) {
								has = true;
								break;
							}
						}	
						// Lists with no current item are skipped entirely.
						if (!has) {
							continue;
						}
						generator.writeStartObject();
						generator.writeStringField("id", entry.getKey());
						generator.writeStringField("type", valuesForm.getType());
						generator.writeArrayFieldStart("values");
						// Sorted in place, so the list itself is reordered, not just the output.
						sortValues(valuesForm.getValues());//排序
						for (BaseForm baseForm : valuesForm.getValues()) {
							if (baseForm.isNowFlag()) {
								baseForm.toJSON(generator);
							}
						}
						generator.writeEndArray();
						generator.writeEndObject();
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders the items by their users' positions in the employee list, only when at least one
	 * item's user appears there. Items whose user is absent keep their sort value, 0 unless set
	 * earlier, and Collections.sort is stable. With positions u1 2 and u2 1, items by u1, u2 and
	 * an unlisted user become the unlisted one, u2, u1.
	 */
	private void sortValues(List<BaseForm> values) {
		Map<String, Integer> empList = ToolBox.getInstance().getEmpList();
		if(empList==null || empList.isEmpty()){
			return;
		}
		boolean flag = false;
		for (BaseForm baseForm : values) {
			if(empList.containsKey(baseForm.getUserId())){
				flag = true;
			}
		}
		if(!flag){
			return;
		}
		for (BaseForm baseForm : values) {
			if(empList.containsKey(baseForm.getUserId())){
				baseForm.setSort(empList.get(baseForm.getUserId()));
			}
		}
		Collections.sort(values, new Comparator<TrueFormShape.BaseForm>() {
			@Override
			public int compare(BaseForm lhs, BaseForm rhs) {
				return lhs.getSort() - rhs.getSort();
			}
		});
	}

	/**
	 * Writes every field entry with its metadata; hidden fields use hiddenValue, radio and select
	 * types add their key/val options, and auto is written only when set. Any exception stops the
	 * output silently.
	 */
	public void trueFormDataJson(JsonGenerator generator) {
		try {
			for (Map.Entry<String, BaseForm> entry : formMap.entrySet()) {
				BaseForm baseForm = entry.getValue();
				if (baseForm instanceof ValueForm) {
					generator.writeStartObject();
					ValueForm valueForm = (ValueForm) baseForm;
					generator.writeStringField("id", entry.getKey());
					generator.writeStringField("type", valueForm.getType());
					generator.writeStringField("list",valueForm.list);
					if("hidden".equals(valueForm.getType())){
						generator.writeStringField("value",valueForm.hiddenValue);
					}else{
						generator.writeStringField("value",valueForm.getValue());
					}
					generator.writeStringField("name",valueForm.name);
					generator.writeStringField("actionurl",valueForm.actionurl);
					generator.writeStringField("isbt",valueForm.isbt);
					generator.writeStringField("urlHeight",valueForm.urlHeight);
					generator.writeStringField("urlWidth",valueForm.urlWidth);
					generator.writeStringField("isWrite",String.valueOf(valueForm.getIsWrite()));				
					if("radio".equals(valueForm.getType()) || valueForm.getType().contains("select")){
						generator.writeArrayFieldStart("values");
						for (KeyValue obj : valueForm.values) {
							generator.writeStartObject();
							generator.writeStringField("key", obj.getKey());
							generator.writeStringField("val", obj.getValue());
							generator.writeEndObject();
						}
						generator.writeEndArray();
					}
					generator.writeNumberField("dysort", valueForm.dysort);
					generator.writeNumberField("dytype", valueForm.dytype);
					if (valueForm.isAuto()) {
						generator.writeNumberField("auto", 1);
					}
					generator.writeEndObject();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取第一个未填写的必填字段名
	 */
	public String btForm() {
		// Returns the column name of a required field ("isbt" 1) with an empty value, in formMap's
		// order. A field with a sign list counts as filled when any item is current; one whose
		// sign entry is not a flagged list is passed over.
		for (BaseForm baseForm : formMap.values()) {
			if (baseForm instanceof ValueForm) {
				ValueForm form = (ValueForm) baseForm;
				if("1".equals(form.isbt)){
					if(TextUtils.isEmpty(form.value)){
						BaseForm formss = signMap.get(form.id);
						if(formss!=null){
							if(formss.isSignFlag() && formss instanceof ValuesForm){
								ValuesForm valuesForm = (ValuesForm) formss;
								for (BaseForm subForm : valuesForm.values) {
									if(subForm.isNowFlag()){
										return null;
									}
								}
								return form.collumnName;
							}
						}else{
							return form.collumnName;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * True when no editor is writable, including when there are none.
	 */
	public boolean noWrite() {
		for (EditRect rect : editMap.values()) {
			if (rect.isWrite()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when no editor has type exactly "sign"; "sign2" cells do not count.
	 */
	public boolean noSign() {
		for (EditRect rect : editMap.values()) {
			if ("sign".equals(rect.getType())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * True when any sign list holds a current item.
	 */
	public boolean isSign(){
		boolean flag = false;
		for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
			BaseForm baseForm = entry.getValue();
			if(baseForm.isSignFlag() && baseForm instanceof ValuesForm){
				ValuesForm valuesForm = (ValuesForm) baseForm;
				for (BaseForm subForm : valuesForm.getValues()) {
					if(subForm.isNowFlag()){
						return true;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Measures how far handwriting inside a cell reaches below its content, in screen units.
	 * Strokes from every process and from the history are checked; if any point lies below the
	 * cell the result is 0. Otherwise the lowest point inside the cell counts: top 300, lowest
	 * point 500 and 150 of content give 200 - 150 = 50.
	 */
	private int insertEmpty(ShapesHistory history , TdForm form) {
		RectF actualRect = form.getHistoryRect();
		// The cell area is scaled to the strokes' screen units; its bottom includes colHeight.
		actualRect.bottom = (actualRect.top + form.getHeight() + form.colHeight) * form.getScale();
		actualRect.top = actualRect.top * form.getScale();
		actualRect.left = actualRect.left* form.getScale();
		actualRect.right = actualRect.right* form.getScale();
		
		List<Shape> sumShapes = new ArrayList<Shape>();
		for (ProcessShape process : history.getProcesses()) {
			sumShapes.addAll(process.getDatas());
		}
		sumShapes.addAll(history.getShapes());
		boolean flag = false;
		float maxHeight2 = 0;
		for (Shape shape : sumShapes) {
			if(shape instanceof SuperLine && !shape.isErased()){
				SuperLine line = (SuperLine) shape;
				for (LinePointF lineF : line.getPoints()) {
					if(lineF.y > actualRect.bottom){
						flag = true;
						break;
					}else if(actualRect.contains(lineF.x, lineF.y) && maxHeight2 < lineF.y){
						maxHeight2 = lineF.y ;
					}
				}
			}
			if(flag){
				break;
			}
		}
		if(flag){
			return 0;
		}
		float subH = maxHeight2-actualRect.top;
		float height = 0;
		for (BaseForm form2 : form.getSubForms()) {
			height+=form2.getHeight() * form.getScale();
		}
		if(subH>height){
			return (int) (subH - height);
		}
		return 0;
	}
	
	//如果没有自动添加 则需要空行
	public void addEmpty(ShapesHistory history, EditRect rect) {
		addEmpty(history, rect, true);
	}
	
	/**
	 * Adds an empty spacer for the gap, converted back to base units (50 / 1.5 gives 33), at the
	 * end of the cell and of its sign list; flag false lets the caller lay out once for many
	 * cells.
	 */
	public void addEmpty(ShapesHistory history, EditRect rect , boolean flag) {
		TdForm form = (TdForm) rect;
		int len = insertEmpty(history, form);
		if(len>0){
			EmptyForm emptyForm = new EmptyForm();
			emptyForm.setNowFlag(true);
			emptyForm.height = (int) (len / rect.getScale());
			emptyForm.setParentForm(form);
			form.addSubForm(emptyForm);
			((ValuesForm)signMap.get(form.id)).values.add(emptyForm);
			if(flag){
				resetMeasure();
			}
		}
	}

	/**
	 * @param history
	 */
	public void handleEmpty(ShapesHistory history) {
		List<BaseForm> formList = new ArrayList<BaseForm>();
		List<CacheItem> items = new ArrayList<CacheItem>();
		for (EditRect rect : editMap.values()) {
			if(rect instanceof TdForm){
				TdForm form = (TdForm) rect;
				WordForm signContent = null;
				CacheItem item = null;
				int i = 0;
				for (BaseForm subForm : form.getSubForms()) {
					// Once a content word has been seen, the following items are taken too even
					// when not current, until a later word replaces signContent.
					boolean delFlag = signContent!=null && signContent.signType==0;
					if( subForm.isNowFlag() || delFlag){
						formList.add(subForm);
						if(subForm instanceof WordForm){
							if(item==null){
								item = new CacheItem();
								item.editRect = form;
								items.add(item);
							}
							signContent = (WordForm) subForm;
							if(signContent.signType==0){//删除的时候 定位元素
								item.processiId = signContent.processId;
								item.text = signContent.text; 
								// The next child is read as the name word; its text is passed back
								// as the time.
								item.signText =  ((WordForm)form.getSubForms().get(i+1)).text;
								// Clearing the cell's pointers makes setText build fresh words
								// instead of replacing old ones.
								form.signContent = null;
								form.signName = null;
							}
						}else if(subForm instanceof SignDrawShape){
							if(item==null){
								item = new CacheItem();
								item.editRect = form;
								items.add(item);
							}
							if(item.recordList == null){
								item.recordList = new ArrayList<SignDrawShape>();
							}
							SignDrawShape shape = (SignDrawShape) subForm;
							item.recordList.add(shape);
						}
					}
					i++;
				}
				// formList is not cleared between cells, so items of earlier cells come up again;
				// their removal simply finds nothing.
				if(formList.size()>0){
					for (BaseForm baseForm : formList) {
						baseForm.getParentForm().getSubForms().remove(baseForm);
						((ValuesForm)signMap.get(((TdForm)baseForm.getParentForm()).id)).values.remove(baseForm);
					}
				}	
			}
		}
		if( items.size()>0){
			for (CacheItem citem : items) {
				addEmpty(history, citem.editRect, false);
				if(!TextUtils.isEmpty(citem.text)){
					citem.editRect.setText(citem.text, citem.signText,citem.processiId);
				}
				if(citem.recordList!=null && citem.recordList.size()>0){
					for (SignDrawShape signDrawShape : citem.recordList) {
						citem.editRect.setSignDraw(signDrawShape);
					}
				}
			}
			resetMeasure();
		}
	}
	
	@Override
	public boolean isContainPoints(float x, float y, float x1, float y1) {
		return false;
	}

	/**
	 * Extra top offset for the first table measured; resetMeasure sets it and TableForm.measure
	 * zeroes it.
	 */
	private int sourceVertical;

	/**
	 * Applies a JSON array of userName, userId and sort entries to dynamic textareas. The current
	 * user's entry sets mySort. A user known from nameMap carries their name and recorded time to
	 * the textareas at their new sort, and in every case the first dytype 1 textarea at that sort
	 * gets the name, so sort 3 for user U puts U into the dytype 1 textarea with dysort 3. Any
	 * error silently ends the rest.
	 */
	public void sort(String strings) {
		try {
			JSONArray jsonArray = new JSONArray(strings);
			String userId = ToolBox.getInstance().getUserId();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String userName = jsonObject.getString("userName");
				int sort = jsonObject.getInt("sort");
				if(userId.equals(jsonObject.getString("userId"))){
					this.mySort = sort;
				}
				if(nameMap.containsKey(userName)){
					int dysort2 = nameMap.get(userName);
					if(dysort2 > 0){
						for (TextareaForm textareaForm : cacheMap) {
							if(textareaForm.valueF.dysort==sort && textareaForm.valueF.dytype==1){
				        		textareaForm.text = userName;
				        		textareaForm.valueF.value = textareaForm.text;
				        		textareaForm.layout();
				        		continue;
				        	}
							if(textareaForm.valueF.dysort==sort && textareaForm.valueF.dytype==2 && timepMap.containsKey(dysort2)){
				        		textareaForm.text = timepMap.get(dysort2);
				        		textareaForm.valueF.value = textareaForm.text;
				        		textareaForm.layout();
				        	}
						}
					}
				}
				for (TextareaForm textareaForm : cacheMap) {
					if(textareaForm.valueF.dysort==sort && textareaForm.valueF.dytype==1){
		        		textareaForm.text = userName;
		        		textareaForm.valueF.value = textareaForm.text;
		        		textareaForm.layout();
		        		break;
		        	}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Stamps the date into the dytype 2 textareas at this user's sort; mySort stays 0 until sort
	 * runs, and cacheMap holds only fields with a positive dysort, so nothing matches before then.
	 */
	public void signTime(String signDate) {
		for (TextareaForm textareaForm : cacheMap) {
			if(textareaForm.valueF.dysort==mySort && textareaForm.valueF.dytype==2){
				textareaForm.text = signDate;
				textareaForm.layout();
				textareaForm.valueF.value = textareaForm.text;
			}
		}
	}

	private int mySort = 0;
	/**
	 * Textareas with a positive dysort, in construction order.
	 */
	private List<TextareaForm> cacheMap;

	/**
	 * 设置表单的值
	 * @param text
	 * @param key
	 */
	public void signDeparts(String text, String key) {
		// Only the stored field value changes; an editor that has already laid out its text keeps
		// showing it.
		if(formMap.containsKey(key)){
			ValueForm valueForm = (ValueForm) formMap.get(key);
			valueForm.setValue(text);
			formMap.put(key, valueForm);
		}
	}
	
	/**
	 * 根据key获取表单的值
	 * @param key
	 * @return
	 */
	public String getDepartsById(String key) {
		// null for unknown keys; the stored value may itself be null.
		if(formMap.containsKey(key)){
			return ((ValueForm)formMap.get(key)).getValue();
		}
		return null;
	}
	/**
	 * 获取签字信息
	 * @param key
	 * @return
	 */
	public String getSignMsgById(String key) {
		// First current content word of that sign list, or null.
		if(signMap.containsKey(key)){
			ValuesForm valuesForm = (ValuesForm) signMap.get(key);
			for (BaseForm baseForm : valuesForm.getValues()) {
				if(baseForm.isNowFlag()){
					if(baseForm instanceof WordForm){
						WordForm wordForm = (WordForm) baseForm;
						if(wordForm.signType == 0){
							return wordForm.text;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Fixed-height spacer in a signing cell, saved as an "empty" entry and read back by
	 * ValuesForm.
	 */
	private class EmptyForm extends BaseForm {
		/**
		 * Declares its own height, separate from BaseForm's, which getHeight and toJSON use;
		 * addEmpty sets this one.
		 */
		private int height = 0;

		public EmptyForm() {
		}

		public EmptyForm(JSONObject jsonObject) throws JSONException {
			height = jsonObject.getInt("height");
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void toJSON(JsonGenerator generator) throws IOException {
			generator.writeStartObject();
			generator.writeStringField("type", "empty");
			generator.writeNumberField("height", height);
			generator.writeEndObject();
		}

		@Override
		public String getType() {
			return "empty";
		}
	}

	/**
	 * Ordered list of a signing cell's saved and current items: words, spacers and media shapes.
	 * The cell's edits change its children and this list together, and originValues maps each
	 * saved word's generated id to the word so setText can restore its replace value and
	 * alignment.
	 */
	private class ValuesForm extends BaseForm {
		private List<BaseForm> values = new ArrayList<BaseForm>();
		private Map<String, WordForm> originValues;

		public List<BaseForm> getValues() {
			return values;
		}

		public void setValues(List<BaseForm> values) {
			this.values = values;
		}

		public ValuesForm(JSONArray jsonArray, String id) {
			originValues = new HashMap<String, WordForm>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String type = getFormType(jsonObject);
					if ("words".equals(type)) {
						WordForm form = new WordForm(jsonObject, null, null, true);
						form.setSignFlag(true);
						// Current words are linked to their cell as content or name, but only when
						// the cell exists; during the constructor's readSignData the page is not
						// parsed yet and findForm returns null.
						if (form.isNowFlag()) {
							TdForm form1 = findForm(id);
							if (form1 != null) {
								if (form.signType == 0) {
									form1.signContent = form;
								} else if (form.signType == 1) {
									form1.signName = form;
								}
							}
						}
						// Each saved word gets a random id, which a replacing word keeps.
						String uuid = UUID.randomUUID().toString();
						form.id = uuid;
						values.add(form);
						originValues.put(uuid, form);
					} else if (!"draw".equals(type) && !"sign".equals(type) && !"img".equals(type)
							&& !type.contains("audio") && !"video".equals(type)) {
						// Besides words only empty spacers and media shapes (draw, sign, img,
						// audio, video) are kept; other types are dropped. The first exception
						// ends parsing and keeps earlier items.
						if ("empty".equals(type)) {
							EmptyForm form = new EmptyForm(jsonObject);
							form.setSignFlag(true);
							values.add(form);
						}
					} else {
						SignDrawShape shape = new SignDrawShape(jsonObject, 1.0F);
						shape.setSignFlag(true);
						values.add(shape);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public ValuesForm() {
		}

		/**
		 * index must lie between 0 and the list size.
		 */
		public void addForm(BaseForm form, int index) {
			values.add(index, form);
		}

		public void remove(BaseForm form) {
			values.remove(form);
		}
	}

	/**
	 * Field metadata from the saved data: write flag, value, option list, link and layout
	 * settings, and the dysort and dytype used for automatic filling.
	 */
	private class ValueForm extends BaseForm {
		private int isWrite;
		private String value;
		private List<KeyValue> values;
		private String actionurl;
		private String isbt;
		private String name;
		private String urlHeight;
		private String urlWidth;
		private String textMaxLen;
		private String list;
		private String indentation;
		private String suggestIndent;
		private String collumnName;
		private String id;
		private int dysort;
		private int dytype;
		private String hiddenValue;

		public ValueForm(JSONObject jsonObject) throws JSONException {
			// Keys are read in order inside one try; the first missing required key, such as
			// "name", leaves it and every later field at its default.
			try {
				actionurl = jsonObject.getString("actionurl");
				isbt = jsonObject.getString("isbt");
				isTextareaCommon = jsonObject.optString("isTextareaCommon");
				name = jsonObject.getString("name");
				urlHeight = jsonObject.getString("urlHeight");
				urlWidth = jsonObject.getString("urlWidth");
				textMaxLen = jsonObject.has("textMaxLen") ? jsonObject.getString("textMaxLen") : "";
				list = jsonObject.has("list") ? jsonObject.getString("list") : "";
				indentation = jsonObject.has("indentation") ? jsonObject.getString("indentation") : "";
				suggestIndent = jsonObject.has("suggestIndent") ? jsonObject.getString("suggestIndent") : "";
				collumnName = jsonObject.has("collumnName") ? jsonObject.getString("collumnName") : "";
				id = jsonObject.getString("id");
				dysort = jsonObject.has("dysort") ? jsonObject.getInt("dysort") : 0;
				dytype = jsonObject.has("dytype") ? jsonObject.getInt("dytype") : 0;
				// The raw "value" is kept for hidden fields, which readSignData gives no other
				// value.
				hiddenValue = jsonObject.has("value") ? jsonObject.getString("value") : "";
			} catch (Exception e) {
			}
		}

		@Override
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getIsWrite() {
			return isWrite;
		}

		public void setIsWrite(int isWrite) {
			this.isWrite = isWrite;
		}

		public String getSuggestIndent() {
			return suggestIndent;
		}

		public void setSuggestIndent(String suggestIndent) {
			this.suggestIndent = suggestIndent;
		}

		// 选项值以逗号拼接
		public String getValues() {
			// Joins the option values with commas, A and B giving "A,B"; no options give "".
			String result = "";
			Iterator<KeyValue> iterator = values.iterator();
			while (iterator.hasNext()) {
				result = result + iterator.next().getValue() + ",";
			}
			return !TextUtils.isEmpty(result) ? result.substring(0, result.length() - 1) : result;
		}

		@Override
		public String getId() {
			return id;
		}

		/**
		 * Reads key/val pairs; a malformed entry stops the loop and earlier pairs stay.
		 */
		public void setValues(JSONArray jsonArray) {
			values = new ArrayList<KeyValue>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					KeyValue keyValue = new KeyValue();
					keyValue.setKey(jsonObject.getString("key"));
					keyValue.setValue(jsonObject.getString("val"));
					values.add(keyValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class KeyValue {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Node of the layout tree. left and top are relative to the parent, and getX and getY add up
	 * the ancestors' offsets; a width or height of 0 means the parent's value. Most EditRect
	 * methods have empty or neutral defaults here, so subclasses override only what they use.
	 */
	public static class BaseForm {
		private boolean auto;
		protected int height;
		protected boolean hideFlag;
		protected String isTextareaCommon;
		public float left;
		protected String nodeId;
		private boolean nowFlag;
		private BaseForm parentForm;
		protected String processId;
		private boolean signFlag;
		protected int sort;
		private List<BaseForm> subForms;
		public float top;
		private String type;
		protected String userId;
		protected int width;
		public float x;
		public float y;

		/**
		 * True only for the string "1".
		 */
		public boolean isTextareaCommon() {
			return "1".equals(isTextareaCommon);
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public int getSort() {
			return sort;
		}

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

		public void setProcessId(String processId) {
			this.processId = processId;
		}

		public void setHideFlag(boolean hideFlag) {
			this.hideFlag = hideFlag;
		}

		public boolean isNowFlag() {
			return nowFlag;
		}

		public void setNowFlag(boolean nowFlag) {
			this.nowFlag = nowFlag;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean isAuto() {
			return auto;
		}

		public void setAuto(boolean auto) {
			this.auto = auto;
		}

		public boolean isSignFlag() {
			return signFlag;
		}

		public void setSignFlag(boolean signFlag) {
			this.signFlag = signFlag;
		}

		public void setParentForm(BaseForm parentForm) {
			this.parentForm = parentForm;
		}

		/**
		 * Created on first use, so callers may add to or remove from the returned list.
		 */
		public List<BaseForm> getSubForms() {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			return subForms;
		}

		public void addSubForm(BaseForm form) {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			subForms.add(form);
		}

		public void addSubForm(BaseForm form, int index) {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			subForms.add(index, form);
		}

		public BaseForm getParentForm() {
			return parentForm;
		}

		/**
		 * 0 means inherit from the nearest ancestor with a width, ending at the root's BASE_SIZE.
		 */
		public int getWidth() {
			if (width != 0) {
				return width;
			}
			if (parentForm != null) {
				return parentForm.getWidth();
			}
			return width;
		}

		public int getRealWidth() {
			return getWidth();
		}

		/**
		 * 0 means inherit from the parent, which cell layout relies on for words without their own
		 * height.
		 */
		public int getHeight() {
			if (height != 0) {
				return height;
			}
			if (parentForm != null) {
				return parentForm.getHeight();
			}
			return height;
		}

		// 未指定坐标时累加所有父元素的偏移
		public float getX() {
			// A non-zero x is used as is; otherwise the sum of every ancestor's left, without this
			// node's own left, which callers add. A cell at left 200 in a table at left 100 gives
			// its children 300.
			float x = this.x;
			float sum = 0;
			if (x != 0) {
				return this.x;
			}
			for (BaseForm parent = this.parentForm; parent != null; parent = parent.getParentForm()) {
				sum += parent.left;
			}
			return sum;
		}

		public float getY() {
			float y = this.y;
			float sum = 0;
			if (y != 0) {
				return this.y;
			}
			for (BaseForm parent = this.parentForm; parent != null; parent = parent.getParentForm()) {
				sum += parent.top;
			}
			return sum;
		}

		/**
		 * Zeroes positions through the whole subtree; sizes stay, so measure can add offsets again
		 * from 0.
		 */
		public void reset() {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.reset();
				}
			}
			left = 0;
			top = 0;
		}

		/**
		 * Default layout only recurses into the children.
		 */
		public void measure() {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.measure();
				}
			}
		}

		public void draw(Canvas canvas, float scale) {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.draw(canvas, scale);
				}
			}
		}

		public String getProcessId() {
			return processId;
		}

		public BaseForm copy() {
			return null;
		}

		public void drawOut(Canvas canvas, float scale) {
		}

		public void edit(boolean flag) {
		}

		public int editType() {
			return 0;
		}

		public void extend(float distance) {
		}

		public BaseForm findMediaShape(float x, float y) {
			return null;
		}

		public BaseForm getForm() {
			return this;
		}

		public RectF getHistoryRect() {
			return null;
		}

		public String getId() {
			return "";
		}

		public String getNodeType() {
			return null;
		}

		public float getScale() {
			return 1.0F;
		}

		public BaseForm getTopForm() {
			return null;
		}

		public String getValue() {
			return null;
		}

		public boolean isHeader() {
			return false;
		}

		public float limitLineY() {
			return 0;
		}

		public void needMeasure() {
		}

		public void setLimitLine(float y) {
		}

		public void setSignDraw(SignDrawShape draw) {
		}

		public void setSignDraw(SignDrawShape draw, SignDrawShape sign) {
		}

		public void setText(String text, String time, String id, String originBtName) {
		}

		public void toJSON(JsonGenerator generator) throws Exception {
		}
	}
	
}
