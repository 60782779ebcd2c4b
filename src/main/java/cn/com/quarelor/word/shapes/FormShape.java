/*
 * Parses a JSON page description of paragraphs, line breaks and tables into a tree of private form
 * objects, draws that tree on an Android Canvas and writes it back to JSON. Tables hold rows, rows
 * hold cells, and cells hold words, single-line text inputs, text areas, blank spans or nested
 * tables. Drawing depends on the shared vertical pen cursorY: a scaled draw resets it to 0, and
 * rows, paragraphs, captions and line breaks advance it by their heights, so forms must be drawn
 * in document order. Text inputs and text areas register themselves by id in editMap when built;
 * containsEditRect converts a touch point to page units and hit-tests the rects those inputs
 * stored on their last draw. Setting text through EditRect marks the shape changed, and a text
 * area that grows pushes its new height up into its cell and row.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 表格形状对象
 */
public class FormShape extends Shape {
	/**
	 * Horizontal shift for word text, applied by alignment in WordForm: left-aligned text in a
	 * one-line cell moves right 4, left-aligned text in a stacked cell ends at 0, and
	 * right-aligned text moves left 4.
	 */
	private static final int TEXT_PADING = 4;

	/**
	 * Reads the page-level settings from data and builds one form per entry of the "page" array,
	 * keeping the JSON order. The "width" value becomes BASE_SIZE, the logical page width that
	 * percentages, centering and screen scaling are based on.
	 */
	public FormShape(JSONObject data) {
		// Any parse error is only printed, leaving the shape partly built; forms is then at least
		// an empty array. Page entries of unknown type leave a null slot.
		try {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);

			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			// Dashed 1px black outline drawn around input boxes while showInputFlag is set.
			editPaint = new Paint();
			editPaint.setStrokeWidth(1);
			editPaint.setColor(Color.BLACK);
			editPaint.setStyle(Style.STROKE);
			editPaint.setAntiAlias(true);
			editPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));

			// baseTop and screenWidth are read once at construction; screenWidth and BASE_SIZE
			// together set the page-to-screen ratio in convertSize and rConvertSize.
			baseTop = MyApplication.getPaddingTop();
			screenWidth = MyApplication.getDispalyMetrics().widthPixels;
			// BASE_SIZE must be nonzero, because convertSize divides by it.
			BASE_SIZE = data.getInt("width");
			distance = data.getInt("distance");
			distance_vertical = data.getInt("distance_vertical");
			tr_height = data.getInt("tr_height");
			version = data.getString("version");

			JSONArray values = data.getJSONArray("page");
			// Sized to the whole page array. Entries of other types stay null, and both draw and
			// getFormArray skip null slots.
			forms = new BaseForm[values.length()];
			JSONObject json;
			String type;
			for (int i = 0, len = values.length(); i < len; i++) {
				json = values.getJSONObject(i);
				type = json.getString("type");

				if ("p".equals(type)) {
					// A page-level paragraph has a null father, so it spans BASE_SIZE, starts at x
					// 0 and moves the pen down by its own height after drawing.
					forms[i] = new PForm(json.getJSONObject("p"), null);
				} else if ("br".equals(type)) {
					forms[i] = new BrForm(json.getInt("br"));
				} else if ("table".equals(type)) {
					// A page-level table starts from a base x of 0 and adds the page distance
					// through its align rule.
					forms[i] = new TableForm(json.getJSONObject("table"), distance, BASE_SIZE, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the failure happens partway through the loop, forms is already allocated and
			// keeps the entries built so far.
			if (forms == null) {
				forms = new BaseForm[0];
			}
		}
	}

	/**
	 * Returns the pen position reached by the most recent draw pass, which is the content height;
	 * it is 0 before anything is drawn.
	 */
	public int getTotalHeight() {
		return cursorY;
	}
	/**
	 * 设置显示表单编辑框
	 * */
	public void setShowEditFlag(boolean flag) {
		// The flag is marked changed so the owner knows to redraw with or without the outlines.
		this.showInputFlag = flag;
		setChanged(true);
	}

	/***
	 * 设置改变
	 * 
	 * @param changed
	 */
	public void setChanged(boolean changed) {
		this.isChanged = changed;
	}

	/**
	 * 返回是否改变
	 * */
	public boolean getChanged() {
		return isChanged;
	}

	@Override
	public boolean isContainPoints(float left, float top, float b, float t) {
		return false;
	}

	private boolean isChanged = false;

	/**
	 * cursorY is the shared vertical pen. Forms read it as their top and advance it as they draw.
	 */
	private void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}

	private void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	private String version;
	private int BASE_SIZE;
	private int leftX;
	private int totalHeight;
	private int width;
	private int distance;
	private int topY;
	private int distance_vertical;
	private int baseTop;
	private int screenWidth;
	private float mScale = 1;
	private TextPaint textPaint;
	private Paint borderPaint;
	private Paint editPaint;
	public static final int TEXT_SIZE = 18;
	private int tr_height;
	private boolean showInputFlag;
	private int cursorX;
	private int cursorY;

	/**
	 * Returns the integer in the first space-separated token that contains "px", for example "2px
	 * double" gives 2. If no token contains "px", or the number does not parse, it returns 1, so a
	 * side with a style but no width still draws at 1px. "0px" gives 0, which callers treat as no
	 * line.
	 */
	private int getPx(String configuration) {
		try {
			String[] split = configuration.split(" ");
			for (String string : split) {
				if (string.contains("px")) {
					return Integer.parseInt(string.replace("px", ""));
				}
			}
		} catch (Exception e) {
		}
		return 1;
	}

	// 基本属性
	private BaseForm[] forms;
	/**
	 * 编辑框列表
	 * */
	private Map<String, EditRect> editMap = new HashMap<String, FormShape.EditRect>();

	/**
	 * Contract for every node. draw paints at the current cursorY and may advance it. getOffHeight
	 * is the amount a child lifted the pen, which its cell adds back afterwards. setHeight lets a
	 * growing text area resize its container.
	 */
	private interface BaseForm {
		void draw(Canvas canvas);

		int getWidth();

		int getHeight();

		int getTop();

		int getLeft();

		int getOffHeight();

		JSONObject obj2Json() throws JSONException;

		void setHeight(int height);
	}

	/**
	 * Zero and no-op defaults, so each node overrides only what it uses; obj2Json is left to each
	 * subclass.
	 */
	private abstract class ABSForm implements BaseForm {

		@Override
		public void draw(Canvas canvas) {
		}

		@Override
		public int getWidth() {
			return 0;
		}

		@Override
		public int getHeight() {
			return 0;
		}

		@Override
		public int getTop() {
			return 0;
		}

		@Override
		public int getLeft() {
			return 0;
		}

		@Override
		public int getOffHeight() {
			return 0;
		}

		@Override
		public void setHeight(int height) {

		}

	}

	/**
	 * Paragraph whose items are laid out left to right on one row.
	 */
	private class PForm extends ABSForm {
		private int height;
		/**
		 * Value of "padding-top". It moves the pen down before the children draw and is not
		 * undone.
		 */
		private int padding;
		private String text;
		private BaseForm[] forms;
		private String textAlign;
		private String valign;
		private int textSize;
		private int bold;

		private int color;
		/**
		 * Null at page level, or the Caption that owns this paragraph. It decides the paragraph's
		 * width and whether its items are centered.
		 */
		private BaseForm fatherForm;

		public PForm(JSONObject data, BaseForm fatherForm) throws JSONException {
			this.fatherForm = fatherForm;

			height = data.getInt("height");

			if (!data.isNull("padding-top")) {
				padding = data.getInt("padding-top");
			}

			// With a missing or empty values array, forms stays null and the paragraph draws only
			// its padding and height.
			if (data.isNull("values")) {
				return;
			}

			JSONArray values = data.getJSONArray("values");

			if (values.length() == 0) {
				return;
			}
			// leftX is the outer FormShape field, so every paragraph writes the same variable.
			// Inside a caption it becomes the caption's centered start, for example (800 - 600) /
			// 2 = 100.
			if (fatherForm == null) {
				leftX = 0;
			} else {
				leftX = (BASE_SIZE - getWidth()) / 2;
			}

			forms = new BaseForm[values.length()];
			JSONObject json;
			String type;
			// First pass builds the children only to measure the row width. realLeftX adds up the
			// item widths, and a words item counts only its first wrapped line.
			int realLeftX = leftX;
			for (int i = 0; i < values.length(); i++) {
				json = values.getJSONObject(i);
				type = json.getString("type");

				// 2.文字
				if ("words".equals(type)) {
					forms[i] = new WordForm(json, this, realLeftX);
					realLeftX += ((WordForm) forms[i]).getLastWidth(false);
				} else if ("textarea".equals(type)) {
					forms[i] = new TextareaForm(json, this, realLeftX);
					realLeftX += forms[i].getWidth();
				} else if ("text".equals(type)) {
					forms[i] = new TextForm(json, this, realLeftX, 0, 0);
					realLeftX += forms[i].getWidth();
				}
			}

			// The second pass rebuilds every child at its final x. In a caption the measured row
			// is centered in the caption width, for example leftX 100, width 600 and items
			// totalling 200 give 100 + (600 - 200) / 2 = 300. A page-level paragraph starts at 0.
			int finalLeftX = 0;
			if (fatherForm != null) {
				int dis = realLeftX - leftX;
				finalLeftX = leftX + (getWidth() - dis) / 2;
			}

			for (int i = 0; i < values.length(); i++) {
				json = values.getJSONObject(i);
				type = json.getString("type");

				// 2.文字
				if ("words".equals(type)) {
					forms[i] = new WordForm(json, this, finalLeftX);
					finalLeftX += ((WordForm) forms[i]).getLastWidth(false);
				} else if ("textarea".equals(type)) {
					forms[i] = new TextareaForm(json, this, finalLeftX);
					finalLeftX += forms[i].getWidth();
				} else if ("text".equals(type)) {
					forms[i] = new TextForm(json, this, finalLeftX, 0, 0);
					finalLeftX += forms[i].getWidth();
				}
			}
		}

		@Override
		public int getWidth() {
			// Width is BASE_SIZE at page level, or the caption width inside a caption.
			if (fatherForm == null) {
				return BASE_SIZE;
			} else {
				return fatherForm.getWidth();
			}
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void draw(Canvas canvas) {
			// Padding moves the pen down before the children draw. Children draw at that pen
			// position without advancing it.
			setCursorY(cursorY + padding);
			if (this.forms != null) {
				for (BaseForm form : forms) {
					if (form != null) {
						form.draw(canvas);
					}
				}
			}

			// Inside a caption the paragraph does not advance the pen; the Caption adds its own
			// declared height after its paragraphs.
			if (fatherForm == null) {
				setCursorY(cursorY + height);
			}
		}

		/**
		 * Writes the padding even when it is 0, an empty id, and the children through
		 * getFormArray.
		 */
		@Override
		public JSONObject obj2Json() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("type", "p");
			JSONObject po = new JSONObject();
			po.put("height", height);
			po.put("padding-top", padding);
			po.put("id", "");
			po.put("values", getFormArray(forms));
			json.put("p", po);

			return json;
		}
	}

	/**
	 * Table with optional caption and per-side outer borders; its rows advance the pen as they
	 * draw.
	 */
	private class TableForm extends ABSForm {
		private int width;
		private int height;

		private String leftBorder;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;
		private String borderColor16;
		private int borderColor;
		private int border;
		private String style;

		private TrForm[] trForms;

		private String align;

		private int left;
		private Caption caption;

		/**
		 * left is the base x from the caller: 0 at page level, or the cell's left for a nested
		 * table. distance is the margin added by the align rule; nested tables pass 0 for distance
		 * and the cell width as BASE_SIZE, so they align within the cell.
		 */
		public TableForm(JSONObject data, int distance, int BASE_SIZE, int left) throws JSONException {
			this.left = left;
			// 宽度
			String width_str = data.getString("width");
			// Percent widths are taken of BASE_SIZE. Example: "50%" of 800 gives 400.
			if (width_str.contains("%")) {
				float width_percent = Float.parseFloat(width_str.replace("%", ""));
				width = (int) (width_percent / 100 * BASE_SIZE);
			} else {
				width = Integer.parseInt(width_str);
			}
			// 高度
			height = Integer.parseInt(data.getString("height"));

			// 标题
			if (!data.isNull("caption")) {
				caption = new Caption(data.getJSONObject("caption"));
			}

			// 边框
			if (!data.isNull("border")) {
				JSONObject border_object = data.getJSONObject("border");

				// The four side strings are read only when "left" exists. Otherwise they stay null
				// and the table draws no outer border.
				if (border_object.has("left")) {
					leftBorder = border_object.getString("left");
					topBorder = border_object.getString("top");
					rightBorder = border_object.getString("right");
					bottomBorder = border_object.getString("bottom");
				}
				borderColor16 = border_object.getString("color");
				try {
					// A color that does not parse falls back to black.
					borderColor = Color.parseColor(borderColor16);
				} catch (Exception e) {
					borderColor = Color.BLACK;
				}

				border = border_object.getInt("border");
				style = border_object.getString("style");
			}

			// 对齐
			align = data.getString("align");
			// Example: distance 20, BASE_SIZE 800, width 400 and center give left += 20 + 200 =
			// 220. An align value other than center, left or right leaves left at the base x, with
			// no distance added.
			if (align.equals("center")) {
				this.left += distance + (BASE_SIZE - width) / 2;
			} else if (align.equals("left")) {
				this.left += distance;
			} else if (align.equals("right")) {
				this.left += distance + BASE_SIZE - width;
			}

			JSONArray values = data.getJSONArray("values");
			// The array is allocated before any row is built so that each TrForm constructor can
			// read its predecessor through tableForm.trForms[i - 1]. Rows must therefore be built
			// in index order.
			trForms = new TrForm[values.length()];
			int i = 0;
			JSONObject tr;
			for (int end = trForms.length; i < end; i++) {
				tr = values.getJSONObject(i);
				trForms[i] = new TrForm(tr.getJSONObject("tr"), this, i);
			}
		}

		public int getHeight() {
			return height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		/**
		 * Records the top, draws the caption and then the rows, each of which advances the pen,
		 * and finally draws the borders from that top to the resulting cursorY. The side lines
		 * therefore span the caption as well as the rows.
		 */
		public void draw(Canvas canvas) {
			int beforeCursorY = cursorY;
			if (caption != null) {
				caption.draw(canvas);
			}
			for (TrForm trForm : trForms) {
				trForm.draw(canvas);
			}

			// ---->1.左边框
			if (leftBorder != null && !leftBorder.contains("none")) {
				int px = getPx(leftBorder);
				if (px != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(px);
					canvas.drawLine(left, beforeCursorY, left, cursorY, borderPaint);
					if (leftBorder.contains("double")) {

						canvas.drawLine(left - 2, beforeCursorY, left - 2, cursorY, borderPaint);
					}
				}
			}
			// ----->2.上边框
			if (topBorder != null && !topBorder.contains("none")) {
				int px = getPx(topBorder);
				if (px != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(px);
					// The top line sits px above the table top; for example "2px" puts it at top -
					// 2.
					canvas.drawLine(left, beforeCursorY - px, left + width, beforeCursorY - px, borderPaint);
					if (topBorder.contains("double")) {

						canvas.drawLine(left, beforeCursorY - 2, left + width, beforeCursorY - 2,
								borderPaint);
					}
				}
			}
			// ----->3.右边框
			if (rightBorder != null && !rightBorder.contains("none")) {
				int px = getPx(rightBorder);
				if (px != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(px);
					// The right line is inset by px from the right edge, and a double right side
					// adds a line a further 2px inward.
					canvas.drawLine(left + width - px, beforeCursorY, left + width - px, cursorY, borderPaint);
					if (rightBorder.contains("double")) {

						canvas.drawLine(left + width - px - 2, beforeCursorY, left + width - px - 2, cursorY, borderPaint);
					}
				}
			}
			// ----->4.下边框
			if (bottomBorder != null && !bottomBorder.contains("none")) {
				int px = getPx(bottomBorder);
				if (px != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(px);
					// The bottom line is drawn px above the pen position reached after the last
					// row.
					canvas.drawLine(left, cursorY - px, left + width, cursorY - px, borderPaint);
					if (bottomBorder.contains("double")) {

						canvas.drawLine(left, cursorY - px - 2, left + width, cursorY - px - 2, borderPaint);
					}
				}
			}

		}

		/**
		 * Writes width as the computed pixel number, so a percentage width is saved as pixels. The
		 * border block is written only when a border was read, which is when borderColor16 was
		 * set.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject result = new JSONObject();

			JSONObject object = new JSONObject();
			object.put("id", "table");
			object.put("width", width);
			object.put("height", height);
			object.put("align", align);
			if (caption != null) {

				object.put("caption", caption.obj2Json());
			}
			object.put("values", getFormArray(trForms));

			// -----------边框--------------

			if (borderColor16 != null) {
				JSONObject border_2 = new JSONObject();
				border_2.put("left", leftBorder);
				border_2.put("top", topBorder);
				border_2.put("right", rightBorder);
				border_2.put("bottom", bottomBorder);
				border_2.put("border", border);
				border_2.put("style", style);
				border_2.put("color", borderColor16);
				object.put("border", border_2);
			}

			result.put("table", object);

			result.put("type", "table");
			return result;

		}

		@Override
		public int getLeft() {

			// Final x after the align rule; each row uses it as the start x of its first cell.
			return left;
		}

	}

	/**
	 * Table row. It tracks rowspans carried down from earlier rows so that cells below a spanning
	 * cell start to its right.
	 */
	private class TrForm extends ABSForm {
		private TdForm[] tdForms;
		private int height;
		private TableForm tableForm;
		private TrForm lastForm;
		private int rowSpan;
		private int left;

		/**
		 * Returns this row's span if it is over 1, otherwise asks the previous rows in turn, and
		 * returns 1 if none spans. Example: row 0 has a cell with rowspan 3, so row 1, whose own
		 * span is 1, reports 3 through lastForm.
		 */
		public int getRowSpan() {
			if (rowSpan > 1) {
				return rowSpan;
			}
			if (lastForm != null) {
				return lastForm.getRowSpan();
			} else {
				return 1;
			}
		}

		private int rowIndex;

		/**
		 * Walks back to the nearest earlier row that still has a spanning cell. Each spanning cell
		 * there grows its otherHeight by tr_height and has its rowspan reduced by one; each other
		 * cell's left goes into leftMap under the keys 0, 1, 2 in order, and the caller uses those
		 * as start x values. Example: previous row cells A (rowspan 2, left 20) and B (left 120)
		 * give A.otherHeight += tr_height, A.rowspan 1, and leftMap {0: 120}. This changes earlier
		 * rows, so every call uses up one step of span.
		 */
		public void rowSub(Map<Integer, Integer> leftMap, int tr_height) {
			if (lastForm != null) {
				if (getRowSpan() > 1) {
					TdForm[] tdForms = lastForm.tdForms;
					boolean cacheLeft = false;
					int cur = 0;
					for (int i = 0; i < tdForms.length; i++) {
						if (tdForms[i].rowspan > 1) {
							tdForms[i].otherHeight += tr_height;
							cacheLeft = true;
							tdForms[i].rowspan--;
						} else {
							leftMap.put(cur, tdForms[i].left);
							cur++;
						}
					}

					// Only a row that still had a spanning cell has its rowSpan reduced; if none
					// is found here, the search moves one row further back.
					if (cacheLeft) {
						lastForm.rowSpan--;
					} else {
						lastForm.rowSub(leftMap, tr_height);
					}

				}

			}

		}

		public TrForm(JSONObject data, TableForm tableForm, int i)
				throws JSONException {
			// The running x starts at the table's aligned left and moves right cell by cell.
			left = tableForm.getLeft();
			rowIndex = i;
			this.tableForm = tableForm;
			height = data.getInt("height");

			// This local shadows the rowSpan field until it is stored at the end of the
			// constructor.
			int rowSpan = 1;
			Map<Integer, Integer> leftMap = null;
			if (i != 0) {
				lastForm = tableForm.trForms[i - 1];
				if (lastForm != null) {

					if (getRowSpan() > 1) {
						leftMap = new HashMap<Integer, Integer>();
						// The span walk uses this row's declared height as the amount each
						// spanning cell above grows.
						rowSub(leftMap, height);
					}
				}
			}
			JSONArray values = data.getJSONArray("values");
			tdForms = new TdForm[values.length()];
			for (int j = 0, end = tdForms.length; j < end; j++) {
				if (leftMap != null) {
					// Key j is this row's cell index. When a position is known, this cell starts
					// where the matching uncovered cell above started; otherwise the running left
					// is kept.
					if (leftMap.containsKey(j)) {
						left = leftMap.get(j);
					}
				}
				tdForms[j] = new TdForm(values.getJSONObject(j).getJSONObject(
						"td"), this, left);

				// The row's span is the largest rowspan among its own cells.
				if (tdForms[j].rowspan > rowSpan) {
					rowSpan = tdForms[j].rowspan;
				}
				left += tdForms[j].width;
			}
			this.rowSpan = rowSpan;
			if (leftMap != null) {
				leftMap.clear();
				leftMap = null;
			}
		}

		@Override
		public void setHeight(int height) {
			int max_height = 0;
			for (TdForm tdForm : tdForms) {
				if (max_height < tdForm.maxHeight)
					max_height = tdForm.maxHeight;
			}
			this.height = max_height;

			Map<Integer, Integer> leftMap = null;
			int rowSpan = 1;
			if (rowIndex != 0) {
				lastForm = tableForm.trForms[rowIndex - 1];
				if (lastForm != null) {

					if (getRowSpan() > 1) {
						leftMap = new HashMap<Integer, Integer>();
						rowSub(leftMap, height);
					}
				}
			}

			for (int j = 0, end = tdForms.length; j < end; j++) {
				if (leftMap != null) {
					if (leftMap.containsKey(j)) {
						left = leftMap.get(j);
					}
				}
				if (tdForms[j].rowspan > rowSpan) {
					rowSpan = tdForms[j].rowspan;
				}
				left += tdForms[j].width;
			}
			this.rowSpan = rowSpan;
			if (leftMap != null) {
				leftMap.clear();
				leftMap = null;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			for (TdForm tdForm : tdForms) {
				tdForm.draw(canvas);
			}
			setCursorY(cursorY + height);
		}

		@Override
		public int getHeight() {
			return height;
		}

		/**
		 * Writes the current height, which after a text area resizes the row is the tallest cell's
		 * maxHeight.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject tr = new JSONObject();

			JSONObject tr_object = new JSONObject();
			tr_object.put("height", height);
			tr_object.put("values", getFormArray(tdForms));
			tr.put("tr", tr_object);
			return tr;
		}
	}

	/**
	 * Table cell with its own borders and child items. The items are placed side by side if their
	 * widths fit the cell, and stacked otherwise.
	 */
	private class TdForm extends ABSForm {
		/**
		 * colspan is kept for saving. rowspan is counted down by the rows below, while
		 * sourceRowspan keeps the JSON value for obj2Json.
		 */
		private int colspan;
		private int rowspan;
		private int sourceRowspan;

		private int width;

		private String borderColor16;
		private int borderColor;
		private int borderWidth;
		private String style;
		private String leftBorder;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;

		private int getColspan() {
			return colspan;
		}

		private int getRowspan() {
			return rowspan;
		}

		private BaseForm[] forms;

		/**
		 * True when the summed child widths fit within the cell width, so the children share one
		 * row.
		 */
		private boolean oneLine;
		private TrForm trForm;
		/**
		 * Extra height from the rows below that this cell spans into, added by TrForm.rowSub.
		 */
		private int otherHeight;
		private int left;
		private boolean hadMaxSet;
		private boolean hasTable;
		/**
		 * Height a text area child needs. The row takes the largest value among its cells.
		 */
		private int maxHeight;

		public TdForm(JSONObject data, TrForm trForm, int left)
				throws JSONException {
			this.trForm = trForm;
			this.left = left;
			// 列宽
			if (!data.isNull("colspan")) {
				colspan = data.getInt("colspan");
			}

			// 行宽
			if (!data.isNull("rowspan")) {
				sourceRowspan = data.getInt("rowspan");
				rowspan = sourceRowspan;
			}

			// 宽度
			String width_str = data.getString("width");
			if (width_str.contains("%")) {
				float width_percent = Float.parseFloat(width_str
						.replace("%", ""));
				// A percentage is taken of the table's computed width, for example 25% of 400
				// gives 100.
				width = (int) (width_percent / 100 * trForm.tableForm.getWidth());
			} else {
				width = Integer.parseInt(width_str);
			}

			// 边框
			JSONObject border = data.getJSONObject("border");

			borderColor16 = border.getString("color");
			try {
				borderColor = Color.parseColor(borderColor16);
			} catch (Exception e) {
				borderColor = Color.BLACK;
			}

			borderWidth = border.getInt("border");

			// style is optional; if it stays null, draw outlines the whole cell.
			if (!border.isNull("style")) {
				style = border.getString("style");
			}

			// The side strings are read only when "left" exists. Their presence switches draw from
			// whole-cell styling to per-side lines.
			if (!border.isNull("left")) {
				leftBorder = border.getString("left");
				topBorder = border.getString("top");
				rightBorder = border.getString("right");
				bottomBorder = border.getString("bottom");
			}

			// 元素
			JSONArray values = data.getJSONArray("values");
			// With no items, forms stays null and the cell draws only its border.
			if (values.length() == 0) {
				return;
			}

			forms = new BaseForm[values.length()];
			JSONObject json;
			String type;
			// 先累计所有元素的宽度，判断能否排在一行
			int lineLeft = 0;
			WordForm last = null;
			for (int i = 0; i < values.length(); i++) {
				json = values.getJSONObject(i);
				type = json.getString("type");

				// 2.文字
				if ("words".equals(type)) {
					forms[i] = new WordForm(json, this, left);
					last = (WordForm) forms[i];
					lineLeft += forms[i].getWidth();
				} else if ("textarea".equals(type)) {
					forms[i] = new TextareaForm(json, this, left);
					lineLeft += forms[i].getWidth();

				} else if ("text".equals(type)) {
					forms[i] = new TextForm(json, this, left, 0, 0);
					lineLeft += forms[i].getWidth();

				} else if ("table".equals(type)) {
					forms[i] = new TableForm(json.getJSONObject("table"), 0,
							width, left);
					lineLeft += forms[i].getWidth();
				} else if ("span".equals(type)) {
					forms[i] = new SpanForm(json, left);
					lineLeft += forms[i].getWidth();
				}
			}

			// Everything fits, so each child is rebuilt one after another from the cell's left.
			// Example: cell 200, words 80 and text input 100 give 180, so the words sit at left
			// and the input at left + 80. Tables and spans are still placed at the cell's left.
			if (lineLeft <= getWidth()) {
				oneLine = true;
				lineLeft = left;
				for (int i = 0; i < values.length(); i++) {
					json = values.getJSONObject(i);
					type = json.getString("type");
					// 2.文字
					if ("words".equals(type)) {
						forms[i] = new WordForm(json, this, lineLeft);
						lineLeft += forms[i].getWidth();
					} else if ("textarea".equals(type)) {
						forms[i] = new TextareaForm(json, this, lineLeft);
						lineLeft += forms[i].getWidth();

					} else if ("text".equals(type)) {
						forms[i] = new TextForm(json, this, lineLeft, 0, 0);
						lineLeft += forms[i].getWidth();

					} else if ("table".equals(type)) {
						hasTable = true;
						forms[i] = new TableForm(json.getJSONObject("table"), 0,
								width, left);
						lineLeft += forms[i].getWidth();
					} else if ("span".equals(type)) {
						forms[i] = new SpanForm(json, left);
						lineLeft += forms[i].getWidth();
					} else {
						System.out.println("---------------");
					}
				}
			} else {
				// Stacked layout: children start at the cell's left, except that a text input
				// following a words item is moved onto that item's last wrapped line.
				int offsetLeft = 0;
				for (int i = 0; i < values.length(); i++) {
					json = values.getJSONObject(i);
					type = json.getString("type");
					// 2.文字
					if ("words".equals(type)) {
						forms[i] = new WordForm(json, this, left + offsetLeft);
						last = (WordForm) forms[i];

					} else if ("textarea".equals(type)) {
						forms[i] = new TextareaForm(json, this, left);

					} else if ("text".equals(type)) {
						if (last == null) {
							forms[i] = new TextForm(json, this, left, 0, 0);
						} else {

							// getLastWidth(true) is the width of the words' last wrapped line; it
							// becomes the input's x offset, and the one-line text height becomes
							// its upward lift. offsetLeft centers the first line: cell 200 with a
							// first line of 160 gives 20. The words, the input and any later words
							// are all shifted by that amount.
							int oneLine_height = last.getLastWidth(true);
							offsetLeft = (getWidth() - last.getLastWidth(false)) / 2;
							last.left += offsetLeft;

							forms[i] = new TextForm(json, this, left
									+ offsetLeft, oneLine_height,
									last.getOneLineHeight());

							
						}

					} else if ("table".equals(type)) {
						hasTable = true;
						forms[i] = new TableForm(json.getJSONObject("table"), 0,
								width, left);

					} else if ("span".equals(type)) {
						forms[i] = new SpanForm(json, left);
					} else {
						System.out.println("---------------");
					}

				}

			}

		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			// The cell's height is the row height plus the heights of the rows below that it spans
			// into.
			return trForm.getHeight() + otherHeight;
		}

		@Override
		public void setHeight(int height) {
			trForm.setHeight(height);
		}

		public void draw(Canvas canvas) {
			int f_height = getHeight();

			if (leftBorder == null) {
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(borderColor);
				borderPaint.setStyle(Style.STROKE);
				if (borderWidth != 0) {
					if (!TextUtils.isEmpty(style)) {
						String[] split = style.split(" ");
						if (split.length > 2 && style.endsWith("double")) {

							canvas.drawLine(left, cursorY + f_height - 2, left
									+ width, cursorY + f_height - 2,
									borderPaint);
							canvas.drawLine(left, cursorY + f_height, left
									+ width, cursorY + f_height, borderPaint);
						} else if ("solid".equals(style)) {
							canvas.drawRect(left, cursorY, left + width, cursorY
									+ f_height, borderPaint);
						}
					} else {

						canvas.drawRect(left, cursorY, left + width, cursorY + f_height,
								borderPaint);
					}
				}
			} else {
				// ---->1.左边框
				if (leftBorder != null && !leftBorder.contains("none")) {
					// Side lines are centered on the cell edge with a px / 2 offset, for example a
					// 2px left side at left - 1. The top line sits px above the cell top and the
					// bottom line px above the cell bottom.
					int px = getPx(leftBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left - px / 2.0F, cursorY, left - px / 2.0F, cursorY + f_height,
								borderPaint);
						if (leftBorder.contains("double")) {

							canvas.drawLine(left - px / 2.0F - 2, cursorY, left - px / 2.0F - 2, cursorY
									+ f_height, borderPaint);
						}
					}
				}
				// ----->2.上边框
				if (topBorder != null && !topBorder.contains("none")) {
					int px = getPx(topBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left, cursorY - px, left + width, cursorY - px,
								borderPaint);
						if (topBorder.contains("double")) {

							canvas.drawLine(left, cursorY - 2, left + width, cursorY - 2,
									borderPaint);
						}
					}
				}
				// ----->3.右边框
				if (rightBorder != null && !rightBorder.contains("none")) {
					int px = getPx(rightBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left + width - px / 2.0F, cursorY, left + width - px / 2.0F, cursorY
								+ f_height, borderPaint);
						if (rightBorder.contains("double")) {

							canvas.drawLine(left + width - px / 2.0F - 2, cursorY, left + width - px / 2.0F
									- 2, cursorY + f_height, borderPaint);
						}
					}
				}
				// ----->4.下边框
				if (bottomBorder != null && !bottomBorder.contains("none")) {
					int px = getPx(bottomBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(left, cursorY + f_height - px, left + width, cursorY
								+ f_height - px, borderPaint);
						if (bottomBorder.contains("double")) {

							canvas.drawLine(left, cursorY + f_height - px - 2, left + width, cursorY
									+ f_height - px - 2, borderPaint);
						}
					}
				}
			}

			if (this.forms != null) {
				// For stacked children, sumHeight adds each child's height minus the cell's
				// otherHeight, and otherHeight totals the children's upward lifts. For one-line
				// children, sumHeight is the tallest child.
				int sumHeight = 0;
				int otherHeight = 0;
				int size = forms.length;
				for (BaseForm form : forms) {
					if (form != null && !oneLine) {
						sumHeight += form.getHeight() - this.otherHeight;
						otherHeight += form.getOffHeight();
					} else {
						if (oneLine) {
							if (form != null && form.getHeight() > sumHeight) {
								sumHeight = form.getHeight();
							}
						}
					}
				}

				// tempCurX records each downward pen move so that all of them can be undone after
				// drawing.
				int tempCurX = 0;
				// With a nested table, the content is centered in the cell height. Otherwise the
				// block is centered only when there is more than one child, because a lone child
				// centers itself in its own draw. Example: cell 100 with stacked children 30 and
				// 20 moves the pen down (100 - 50) / 2 = 25.
				if (hasTable) {
					tempCurX += (getHeight() - sumHeight) / 2;

					setCursorY(cursorY + (getHeight() - sumHeight) / 2);
				} else {
					if (size > 1) {
						sumHeight = sumHeight - otherHeight;
						setCursorY(cursorY + (getHeight() - sumHeight) / 2);
						tempCurX += (getHeight() - sumHeight) / 2;
					}

				}
				int tempHeight = 0;
				int oldHeight = 0;
				// Each table child, and each stacked child when there are several, starts below
				// the previous child's height. One-line children share the same top.
				for (BaseForm form : forms) {
					if (form != null) {
						if (form instanceof TableForm) {
							setCursorY(cursorY + oldHeight);
							tempCurX += oldHeight;
							tempHeight += form.getHeight();
						}else{
							if (size > 1) {
								if (!oneLine) {
									setCursorY(cursorY + oldHeight);
									tempCurX += oldHeight;
								}
							}
							
						}
						form.draw(canvas);
						oldHeight = form.getHeight();

					}
				}

				// Returns the pen to where the cell started: the downward moves are undone and the
				// lifts made by TextForm.draw are added back. For nested tables, their declared
				// heights are subtracted to cancel the pen advance made by their own draw.
				setCursorY(cursorY - tempCurX + otherHeight);
				if (hasTable) {
					setCursorY(cursorY - tempHeight);
				}
			}
		}

		/**
		 * colspan and rowspan are written only when nonzero. rowspan uses the original JSON value,
		 * not the count reduced by later rows, and width is saved as the computed pixel number.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject result = new JSONObject();
			JSONObject td = new JSONObject();
			td.put("type", "td");
			if (colspan != 0) {
				td.put("colspan", colspan);
			}
			if (sourceRowspan != 0) {
				td.put("rowspan", sourceRowspan);
			}
			td.put("width", width);
			// "border":{"border":1,"color":"#000000","style":"solid"}
			JSONObject border = new JSONObject();
			border.put("border", borderWidth);
			border.put("color", borderColor16);
			border.put("style", style);

			if (leftBorder != null) {
				border.put("left", leftBorder);
				border.put("top", topBorder);
				border.put("right", rightBorder);
				border.put("bottom", bottomBorder);
			}

			td.put("border", border);
			td.put("values", getFormArray(forms));

			result.put("td", td);
			return result;
		}

	}

	/**
	 * Single-line input box. It registers itself in editMap under its id, and its text, set
	 * through EditRect, is drawn centered in the box.
	 */
	private class TextForm extends ABSForm implements EditRect {

		private int width;

		private String text;
		private int height;
		private String id;
		private int left;
		private Rect rect;
		private BaseForm form;
		private boolean upFlag = false;
		private int offSetX;
		private int offSetY;

		/**
		 * offSetX and offSetY are nonzero only for an input placed after wrapped words in a
		 * stacked cell. If width + offSetX is less than the container width, the box moves right
		 * by offSetX and is lifted by offSetY during draw. Example: container 200, width 100 and
		 * offSetX 60 give 160 < 200, so the box is shifted.
		 */
		public TextForm(JSONObject item, BaseForm form, int left, int offSetX, int offSetY) throws JSONException {
			this.offSetX = offSetX;
			this.offSetY = offSetY;
			this.form = form;
			width = item.getInt("width");
			height = item.getInt("height");
			id = item.getString("id");
			this.left = left;
			rect = new Rect();
			editMap.put(id, this);
			if (width + offSetX < form.getWidth()) {
				this.left = left + offSetX;
				upFlag = true;
			}
		}

		public int getOffHeight() {
			if (upFlag) {
				return offSetY;
			}
			return 0;
		}

		@Override
		public void draw(Canvas canvas) {
			if (upFlag) {
				// Lifts the pen onto the words' last line and leaves it there; the owning cell
				// adds getOffHeight back after all its children have drawn.
				cursorY -= offSetY;
			}
			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;
				// When the container has several items, the box sits at its own x at the pen
				// position. A lone box is centered in the container; for example a 200×60
				// container and a 100×30 box at left 0 give the rect (50, y + 15, 150, y + 45).
				if (tdForm.forms != null && tdForm.forms.length > 1) {
					rect.set(left, cursorY, left + width, cursorY + height);

				} else {
					rect.set(left + (form.getWidth() - width) / 2, cursorY
							+ (form.getHeight() - height) / 2, left
							+ (form.getWidth() - width) / 2 + width, cursorY
							+ (form.getHeight() - height) / 2 + height);
				}
			} else if (form instanceof PForm) {
				PForm pForm = (PForm) form;
				if (pForm.forms != null && pForm.forms.length > 1) {
					rect.set(left, cursorY, left + width, cursorY + height);

				} else {
					rect.set(left + (form.getWidth() - width) / 2, cursorY
							+ (form.getHeight() - height) / 2, left
							+ (form.getWidth() - width) / 2 + width, cursorY
							+ (form.getHeight() - height) / 2 + height);
				}
			}

			else {
				rect.set(left + (form.getWidth() - width) / 2, cursorY
						+ (form.getHeight() - height) / 2, left
						+ (form.getWidth() - width) / 2 + width, cursorY
						+ (form.getHeight() - height) / 2 + height);
			}
			if (showInputFlag) {
				canvas.drawRect(rect, editPaint);
			}
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(TEXT_SIZE);
			// Text wraps at the box width, is centered horizontally, and is centered vertically
			// within the box height.
			if (!TextUtils.isEmpty(text)) {

				StaticLayout layout = new StaticLayout(text, textPaint,
						width, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				canvas.save();

				int top = rect.top + (height - layout.getHeight()) / 2;

				canvas.translate(rect.left, top);

				layout.draw(canvas);
				canvas.restore();
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * Width is fixed by the JSON; this method changes nothing.
		 */
		@Override
		public void setWidth(int width) {
		}

		/**
		 * text must be non-null, because equals is called on it. The shape is marked changed only
		 * when the value actually differs.
		 */
		public void setText(String text) {
			if (!text.equals(this.text)) {
				this.text = text;
				setChanged(true);
			}
		}

		/**
		 * The rect is in page units and is set on each draw; before the first draw it is empty.
		 */
		public Rect getRect() {
			return rect;
		}

		/**
		 * 返回文本内容
		 * */
		public String getText() {
			return text;
		}

		/**
		 * Only the size and id are saved; the entered text is not written.
		 */
		@Override
		public JSONObject obj2Json() throws JSONException {
			JSONObject textForm = new JSONObject();

			textForm.put("type", "text");
			textForm.put("height", height);
			textForm.put("width", width);
			textForm.put("id", id);

			return textForm;
		}

		@Override
		public String getType() {
			return "text";
		}

		@Override
		public void setHeight(int height) {
		}
	}

	/**
	 * Multi-line input whose height grows with its text, carrying the growth up into its cell and
	 * row.
	 */
	private class TextareaForm extends ABSForm implements EditRect {

		private int height;

		private int width;

		/**
		 * Declared height from the JSON, used as the minimum in setHeight.
		 */
		private int sourceHeight;

		/**
		 * Vertical gap above and below the box. It is computed once, on first draw, and then kept.
		 */
		private int marginTop;

		private String id;
		private String text;
		private Rect rect;
		private BaseForm form;
		private int left;
		private boolean firstFlag;

		public TextareaForm(JSONObject item, BaseForm form, int left) throws JSONException {
			this.form = form;
			width = item.getInt("width");
			sourceHeight = item.getInt("height");
			height = sourceHeight;
			id = item.getString("id");
			this.left = left;
			rect = new Rect();
			editMap.put(id, this);
		}

		/**
		 * In a cell this is the full cell height, row plus spanned rows; elsewhere it is the box
		 * height plus both margins.
		 */
		public int getMaxHeight() {
			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;

				return tdForm.getHeight();
			} else {
				return height + marginTop * 2;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(TEXT_SIZE);

			if (!firstFlag) {
				// Example: a cell 100 tall with a box of 40 gives a margin of 30.
				marginTop = (form.getHeight() - getHeight()) / 2;
				firstFlag = true;
			}
			// The box stretches to fill the container minus both margins, so if the cell grows to
			// 140 the box becomes 80.
			height = getMaxHeight() - marginTop * 2;
			rect.set(left + (form.getWidth() - width) / 2, cursorY
					+ (form.getHeight() - height) / 2, left
					+ (form.getWidth() - width) / 2 + width, cursorY
					+ (form.getHeight() - height) / 2 + height);
			if (showInputFlag) {
				canvas.drawRect(rect, editPaint);
			}
			// Text is aligned to the top left of the box and wraps at its width.
			if (!TextUtils.isEmpty(text)) {

				StaticLayout layout = new StaticLayout(text, textPaint, width,
						Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				canvas.save();
				canvas.translate(rect.left, rect.top);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;

		}

		@Override
		public void setWidth(int width) {
		}

		/**
		 * Measures the wrapped text at TEXT_SIZE and passes that height to setHeight, which
		 * resizes the box, the cell and the row. text must be non-null.
		 */
		public void setText(String text) {
			if (!text.equals(this.text)) {
				this.text = text;
				setChanged(true);

				textPaint.setTextSize(TEXT_SIZE);
				StaticLayout layout = new StaticLayout(text, textPaint, width,
						Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				setHeight(layout.getHeight());
			}
		}

		public Rect getRect() {
			return rect;
		}

		public String getText() {
			return text;
		}

		/**
		 * Keeps the box at least sourceHeight tall; for example, with a source of 40, a measured
		 * 25 gives 40, while 90 gives 90 and sets hadMaxSet.
		 */
		public void setHeight(int height) {

			boolean hadMaxSet = false;
			if (height >= sourceHeight) {
				this.height = height;
				hadMaxSet = true;
			} else {
				if (height < sourceHeight) {
					this.height = sourceHeight;
				}
			}

			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;
				tdForm.hadMaxSet = hadMaxSet;
				// The cell target is the box plus both margins, minus what the cell already gains
				// from spanned rows, so that row height plus otherHeight covers the box. Example:
				// 90 + 2 × 30 - 0 = 150 becomes the cell's maxHeight, and the row takes the
				// largest maxHeight.
				int max_heigth = this.height + marginTop * 2 - tdForm.otherHeight;
				tdForm.maxHeight = max_heigth;
				form.setHeight(max_heigth);
			} else {
				// PForm does not override setHeight, so inside a paragraph this call leaves the
				// layout unchanged.
				form.setHeight(this.height + marginTop * 2);
			}
		}

		/**
		 * Saves the current, possibly grown, height rather than sourceHeight; the text is not
		 * included.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject textareaForm = new JSONObject();

			textareaForm.put("type", "textarea");
			textareaForm.put("height", height);
			textareaForm.put("width", width);
			textareaForm.put("id", id);

			return textareaForm;
		}

		@Override
		public String getType() {
			return "area";

		}
	}

	/**
	 * Vertical gap that only advances the pen by its height.
	 */
	private class BrForm extends ABSForm {
		private int height;

		public BrForm(int height) {
			this.height = height;
		}

		@Override
		public void draw(Canvas canvas) {
			setCursorY(cursorY + height);
		}

		public JSONObject obj2Json() throws JSONException {
			JSONObject textForm = new JSONObject();
			textForm.put("type", "br");
			// Written as a string; org.json getInt also accepts numeric strings, so the value
			// reads back.
			textForm.put("br", String.valueOf(height));
			return textForm;
		}
	}

	/**
	 * Static styled text. Its wrapped layout is built on first use at the container's width and is
	 * drawn from left plus a padding that depends on alignment.
	 */
	private class WordForm extends ABSForm {

		private String text;
		private String textAlign;
		private String valign;
		private int textSize;
		private int bold;
		private BaseForm baseForm;
		private int left;
		/**
		 * The source JSON is kept and returned unchanged by obj2Json.
		 */
		private JSONObject data;
		private StaticLayout layout;
		private int myPadding;

		private Alignment alignment;

		private String color16;

		private int color;

		public WordForm(JSONObject data, BaseForm baseForm, int left)
				throws JSONException {
			this.data = data;
			this.baseForm = baseForm;
			this.left = left;
			text = data.getString("text");
			textSize = convertTextSize(data.getInt("font-size"));
			bold = data.getInt("bold");
			color16 = data.getString("color");
			try {
				color = Color.parseColor(color16);
			} catch (Exception e) {
				color = Color.BLACK;
			}

			valign = data.getString("valign");
			if (data.has("text-align")) {
				textAlign = data.getString("text-align");
			} else {
				textAlign = "left";
			}

			// PForm allocates its forms array before building its children, so this picks
			// ALIGN_NORMAL inside a caption and ALIGN_CENTER at page level. text-align is not used
			// for paragraphs.
			if (baseForm instanceof PForm) {
				PForm pForm = (PForm) baseForm;
				if (pForm.forms != null && pForm.fatherForm != null) {
					alignment = Alignment.ALIGN_NORMAL;
				} else {
					alignment = Alignment.ALIGN_CENTER;
				}
			} else if (textAlign.equals("center")) {
				alignment = Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("left")) {
				// Left text in a one-line cell gains TEXT_PADING. In a stacked cell the
				// subtraction and the addition cancel to 0.
				if (baseForm instanceof TdForm) {
					TdForm tdForm = (TdForm) baseForm;
					if (tdForm.oneLine) {
						// 3.修改左边距
					} else {
						myPadding -= TEXT_PADING;
					}
				}

				myPadding += TEXT_PADING;
				alignment = Alignment.ALIGN_NORMAL;
			} else if (textAlign.equals("right")) {
				alignment = Alignment.ALIGN_OPPOSITE;
				myPadding -= TEXT_PADING;
			}

		}

		/**
		 * Measures the ink bounds of the whole unwrapped string at this text size; the cell uses
		 * it to test whether its items fit on one row.
		 */
		@Override
		public int getWidth() {
			textPaint.setTextSize(textSize);
			Rect r = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), r);
			return r.width();
		}

		/**
		 * Bounds height of the whole string as one line; it becomes the lift for a text input that
		 * follows.
		 */
		public int getOneLineHeight() {
			textPaint.setTextSize(textSize);
			Rect r = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), r);
			return r.height();
		}

		@Override
		public int getHeight() {
			textPaint.setTextSize(textSize);
			// The layout is cached on first use with the container width as the wrap width. Later
			// calls reuse it.
			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0.0f, false);
			}

			return layout.getHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			if (bold == 1) {
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setFakeBoldText(false);
			}

			textPaint.setTypeface(MyApplication
					.getFontFace(ToolBox.getInstance().getFont()));
			textPaint.setColor(color);
			textPaint.setTextSize(textSize);

			int currentX = left + myPadding;
			int currentY = cursorY;
			boolean isMore = false;
			// isMore is set when the container holds more than one item. Then the text draws at
			// the pen position; otherwise valign places it within the container height.
			if (baseForm instanceof TdForm) {
				TdForm tdForm = (TdForm) baseForm;
				if (tdForm.forms != null && tdForm.forms.length > 1) {
					isMore = true;
				}
			} else if (baseForm instanceof PForm) {
				PForm pForm = (PForm) baseForm;
				if (pForm.forms != null && pForm.forms.length > 1) {
					isMore = true;
				}
			}
			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0.0f, false);
			}
			if (!isMore) {
				if (valign.equals("middle")) {

					// Example: a container 60 tall with a 20 tall layout moves the text down 20.
					// top, and any unknown value, leave it at the pen position.
					currentY += (baseForm.getHeight() - layout.getHeight()) / 2;
				} else if (valign.equals("top")) {

				} else if (valign.equals("bottom")) {
					currentY += baseForm.getHeight() - layout.getHeight();
				} else {

				}
			}
			// 3.先保存
			canvas.save();
			canvas.translate(currentX, currentY);
			layout.draw(canvas);
			// 还原
			canvas.restore();
		}

		/**
		 * Width of the first wrapped line (false) or the last one (true). Paragraphs and cells use
		 * it to place the items that follow.
		 */
		public int getLastWidth(boolean lastLine) {
			textPaint.setTextSize(textSize);
			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0.0f, false);
			}

			if (lastLine) {
				int line = layout.getLineCount() - 1;
				return (int) layout.getLineWidth(line);
			} else {

				return (int) layout.getLineWidth(0);
			}

		}

		@Override
		public JSONObject obj2Json() throws JSONException {
			return data;
		}
	}

	/**
	 * Block drawn above a table's rows. Its paragraphs are centered within the caption width and
	 * do not move the pen; the caption then adds its declared height.
	 */
	private class Caption extends ABSForm {

		private ABSForm[] forms;
		private int height;
		private int width;

		public Caption(JSONObject json) throws JSONException {
			height = json.getInt("height");
			width = json.getInt("width");
			JSONArray values = json.getJSONArray("values");
			int length = values.length();
			if (length > 0) {
				// Only "p" and "br" entries are built from the values.
				forms = new ABSForm[length];
			} else {

				return;
			}
			JSONObject json2;
			String type;
			for (int i = 0; i < length; i++) {
				json2 = values.getJSONObject(i);
				type = json2.getString("type");
				if ("p".equals(type)) {
					forms[i] = new PForm(json2.getJSONObject("p"), this);
				} else if ("br".equals(type)) {
					forms[i] = new BrForm(json2.getInt("br"));
				}
			}

		}

		@Override
		public void draw(Canvas canvas) {
			if (this.forms != null) {
				for (ABSForm form : forms) {
					form.draw(canvas);
				}
			}
			// Moves the pen by the declared height, whatever the content needs.
			setCursorY(cursorY + height);
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public JSONObject obj2Json() throws JSONException {
			JSONObject caption = new JSONObject();
			caption.put("height", height);
			caption.put("width", width);
			caption.put("values", getFormArray(forms));
			return caption;
		}
	}

	/**
	 * 空白
	 * */
	private class SpanForm extends ABSForm {
		/**
		 * Fixed-size blank that takes up width in a cell's layout, draws nothing and is saved
		 * exactly as read.
		 */
		public SpanForm(JSONObject json, int left) throws JSONException {
			this.left = left;
			this.obj = json;
			height = obj.getInt("height");
			width = obj.getInt("width");
		}

		private int left;
		private JSONObject obj;
		private int height;
		private int width;

		@Override
		public JSONObject obj2Json() throws JSONException {
			return obj;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public void draw(Canvas canvas) {
		}

	}

	/**
	 * Public view of the input boxes: hit rect, text access and type, which is "text" for TextForm
	 * or "area" for TextareaForm.
	 */
	public interface EditRect {
		public Rect getRect();

		public String getText();

		public void setText(String text);

		public void setHeight(int height);

		public void setWidth(int width);

		public String getType();
	}

	/**
	 * Each non-null item is put at its own index. org.json pads skipped indices with null, so the
	 * saved positions line up with the source entries.
	 */
	public JSONArray getFormArray(BaseForm[] forms) throws JSONException {
		JSONArray values2 = new JSONArray();
		if (forms != null) {

			int i = 0;
			int size = forms.length;
			for (; i < size; i++) {
				if (forms[i] == null) {
					continue;
				}
				values2.put(i, forms[i].obj2Json());
			}
		}

		return values2;
	}

	/***
	 * 转换后的尺寸
	 * 
	 * @param srcSize
	 *            原始尺寸
	 * @return 转换后的尺寸
	 */
	private int convertSize(int srcSize) {
		return srcSize;
	}

	/***
	 * 转换文本尺寸
	 * 
	 * @param textSize
	 *            文本尺寸
	 * @return 转换的尺寸
	 */
	private int convertTextSize(int textSize) {
		return textSize;
	}

	private void showFormEdit() {
	}

	@Override
	public void scaleTo(float scale, RectF rect) {
	}

	@Override
	public void moveTo(float center_x, float center_y) {

	}

	@Override
	public void transformScreen(float scrollX, float scrollY) {

	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public void draw(Canvas canvas, float scale) {
		// Draws from the current pen position without resetting it and without any transform.
		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}

	}

	/** 根据横向的缩小比例计算出表格的实际宽度 */
	public float convertSize(float size) {
		// Page units to screen pixels, for example 1.0 with BASE_SIZE 800 and a screen 1080 wide
		// gives 1.35.
		return size / BASE_SIZE * screenWidth;
	}

	/** 根据缩放过的尺寸，返回还原后的真实尺寸 */
	public float rConvertSize(float size) {

		// Inverse of convertSize, for example 1350 screen pixels with the same sizes give 1000
		// page units.
		return size * BASE_SIZE / screenWidth;
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF rect) {
		// Scale factor is scale × screenWidth / BASE_SIZE, so a BASE_SIZE-wide page fills the
		// screen width at scale 1.
		mScale = convertSize(scale);
		setCursorX(distance);
		// Resetting the pen is required because forms advance it; without the reset each redraw
		// would start below the previous one.
		setCursorY(0);

		canvas.save();
		// The translate is applied before the scale, so rect is taken in screen pixels.
		canvas.translate(-rect.left, -rect.top);
		canvas.scale(mScale, mScale);

		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}
		canvas.restore();

		// A finished scaled draw clears the changed flag set by edits.
		setChanged(false);
	}

	/***
	 * 放大后绘制区域
	 * 
	 * @param canvas
	 *            画布对象
	 * @param rect
	 *            绘制的区域
	 */
	public boolean drawBigger(Canvas canvas, RectF rect) {
		// Resets the pen and draws with no transform; the result is always false.
		setCursorY(0);
		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}
		return false;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject result = new JSONObject();

		// 表格属性
		result.put("version", version);
		result.put("width", BASE_SIZE);
		result.put("distance", distance);
		result.put("distance_vertical", distance_vertical);
		result.put("tr_height", tr_height);
		result.put("page", getFormArray(forms));
		return result;
	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
	}

	@Override
	public void json2Obj() {
	}

	/**
	 * 根据指定的XY坐标，来获取区域表单
	 * */
	public EditRect containsEditRect(float x, float y) {
		// Only the BASE_SIZE / screenWidth ratio is undone here; no scroll offset or zoom is
		// removed. Example: x 1350 with 800 and 1080 gives 1000.
		int x2 = (int) rConvertSize(x);
		int y2 = (int) rConvertSize(y);

		Iterator<EditRect> iterator = editMap.values().iterator();
		EditRect rect;
		// Returns the first box that contains the point, in HashMap iteration order, which is not
		// fixed when boxes overlap; null if none contains it.
		while (iterator.hasNext()) {
			rect = iterator.next();
			if (rect.getRect().contains(x2, y2)) {
				return rect;
			}
		}
		return null;
	}
}
