/*
 * Keeps one drawing session's shapes, filed into separate lists by type, together with an undo and
 * redo history. Only entries in shapes take part in undo. unDo moves the last entry of shapes onto
 * reDoShapes, and reDo moves it back. Both also keep imageShapes in step and toggle the erased
 * flags of RemovedShape groups. Adding a new ordinary shape clears the redo list. resetScale
 * rescales the shapes in each list it walks after the view's scale changes.
 */
package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 画图历史记录管理类(包括文字，图形,印章,签批表)
 */
public class ShapesHistory {
	private TrueFormShape trueFormShape;
	private TextShape textShape;
	private SignTextShape signTextShape;
	private List<Shape> shapes = new ArrayList<Shape>();
	private List<MoveImage> imageShapes = new ArrayList<MoveImage>();
	private List<ProcessShape> processes = new ArrayList<ProcessShape>();
	private List<MoveAttach> attachShapes = new ArrayList<MoveAttach>();
	private List<NativeComponent> componentShapes = new ArrayList<NativeComponent>();
	private List<StampShape> stamps = new ArrayList<StampShape>();
	private List<FormShape> formShape = new ArrayList<FormShape>();
	/**
	 * A working list filled and cleared by callers. Nothing in the undo or redo logic reads it.
	 */
	private List<Shape> operateShapes = new ArrayList<Shape>();

	public void addOperateShape(Shape shape) {
		operateShapes.add(shape);
	}

	/**
	 * 清空操作列表
	 */
	public void clearOperateShape() {
		operateShapes.clear();
	}

	public List<Shape> getOperateShape() {
		return operateShapes;
	}

	public TrueFormShape getTrueFormShape() {
		return trueFormShape;
	}

	public void setTrueFormShape(TrueFormShape trueFormShape) {
		this.trueFormShape = trueFormShape;
	}

	public TextShape getTextShape() {
		return textShape;
	}

	public void setTextShape(TextShape textShape) {
		this.textShape = textShape;
	}

	/**
	 * 图片集合
	 */
	public List<MoveImage> getImageShapes() {
		return imageShapes;
	}

	/**
	 * 线段集合
	 */
	public List<Shape> getShapes() {
		return shapes;
	}

	/**
	 * 本地控件集合
	 */
	public List<NativeComponent> getComponentShapes() {
		return componentShapes;
	}

	public void setComponentShapes(List<NativeComponent> componentShapes) {
		this.componentShapes = componentShapes;
	}

	/**
	 * 印章集合
	 */
	public List<StampShape> getStamps() {
		return stamps;
	}

	/**
	 * 流程手势集合
	 */
	public List<ProcessShape> getProcesses() {
		return processes;
	}

	/**
	 * 签批表集合
	 */
	public List<FormShape> getForms() {
		return formShape;
	}

	// 重做列表
	private List<Shape> reDoShapes = new ArrayList<Shape>();

	public int height;

	/**
	 * 重做列表是否为空
	 */
	public boolean redoIsEmpty() {
		return reDoShapes.size() == 0 ? true : false;
	}

	/**
	 * 撤销列表是否为空
	 */
	public boolean undoIsEmpty() {
		return shapes.size() == 0 ? true : false;
	}

	/**
	 * 清空列表
	 */
	public void clearHistory() {
		// Only the main list and the text shape are cleared. The other lists and reDoShapes keep
		// their contents.
		shapes.clear();
		if (textShape != null)
			textShape = null;
	}

	/**
	 * 返回最新操作过的线段
	 */
	public Shape lastedShape() {
		if (shapes.size() == 0) {
			return null;
		}
		return shapes.get(shapes.size() - 1);
	}

	/**
	 * 移除线段
	 */
	public void removedShape(Shape shape) {
		// The shape is removed from shapes and, for an image, from imageShapes. The redo list is
		// not touched.
		shapes.remove(shape);
		if (shape instanceof MoveImage) {
			imageShapes.remove(shape);
		}
	}

	/**
	 * 移除附件
	 */
	public void removeAttachShape(MoveAttach shape) {
		attachShapes.remove(shape);
	}

	/**
	 * 附件集合
	 */
	public List<MoveAttach> getAttachShapes() {
		return attachShapes;
	}

	/**
	 * 添加线段(包括文字，图形)
	 */
	public void addShape(Shape shape) {
		// The instanceof checks run in order, and the first match decides which list receives the
		// shape. Only shapes in the final branch are undoable and clear the redo list.
		if (shape instanceof StampShape) {
			stamps.add((StampShape) shape);
		} else if (shape instanceof NativeComponent) {
			componentShapes.add((NativeComponent) shape);
		} else if (shape instanceof MoveRecord) {
			// Placed at the front of shapes, so it is undone last and lastedShape returns it only
			// when it is the sole entry.
			shapes.add(0, shape);
		} else if (shape instanceof ProcessShape) {
			processes.add((ProcessShape) shape);
		} else if (shape instanceof MoveAttach) {
			attachShapes.add((MoveAttach) shape);
		} else {
			// 图片集合
			if (shape instanceof MoveImage) {
				imageShapes.add((MoveImage) shape);
			}
			shapes.add(shape);
			reDoShapes.clear();
		}

	}

	/**
	 * 添加集合
	 */
	public void addAll(List<Shape> paths) {
		// Appends without clearing reDoShapes and without adding images to imageShapes.
		shapes.addAll(paths);
	}

	/**
	 * 撤销操作
	 */
	public boolean unDo() {
		// Always returns false, whether or not something was undone.
		if (shapes.size() > 0) {
			Shape curLine = shapes.remove(shapes.size() - 1);
			// 如果是流程手势则移除之后则再次返回list集合
			if (curLine instanceof ProcessShape) {
				// A process shape is put back at the end of shapes, so undo does nothing while one
				// is the last entry.
				shapes.add(curLine);
				return false;
			}
			if (curLine instanceof MoveImage) {
				imageShapes.remove(curLine);
			}
			if (curLine instanceof RemovedShape) {
				RemovedShape removeShape = (RemovedShape) curLine;
				// Undoing a removal makes its grouped shapes visible again.
				removeShape.undoShapes();
			}
			reDoShapes.add(curLine);
		}
		return false;
	}

	/**
	 * 重做操作
	 * 
	 * @return 重做列表是否已空
	 */
	public boolean reDo() {
		if (reDoShapes.size() > 0) {
			Shape curLine = reDoShapes.remove(reDoShapes.size() - 1);
			shapes.add(curLine);
			if (curLine instanceof MoveImage) {
				imageShapes.add((MoveImage) curLine);
			}
			if (curLine instanceof RemovedShape) {
				RemovedShape removeShape = (RemovedShape) curLine;
				removeShape.redoShapes();
			}
		}
		// Returns true once nothing is left to redo, and also returns true when the redo list was
		// already empty before the call.
		return reDoShapes.size() == 0 ? true : false;
	}

	/**
	 * 撤销是否不可用
	 */
	public boolean disenableUndo() {
		return shapes.size() == 0 ? true : false;
	}

	/**
	 * 重做是否不可用
	 */
	public boolean disenableRedo() {
		return reDoShapes.size() == 0 ? true : false;
	}

	/**
	 * 移除流程手势中的所有文字
	 */
	public void removedProcessTextShape() {
		for (ProcessShape process : processes) {
			List<Shape> shapes = process.getDatas();
			// Walks backwards so that removing an element by index does not shift the elements not
			// yet visited.
			for (int i = shapes.size() - 1; i >= 0; i--) {
				Shape shape = shapes.get(i);
				if (shape instanceof MoveText) {
					shapes.remove(i);
				}
			}
		}
	}

	public void addProcessTextShape(List<ProcessShape> shapes) {
		processes.addAll(shapes);
	}

	public void setSignText(JSONArray textPoints) {
		signTextShape = new SignTextShape(textPoints);
	}

	public SignTextShape getSignTextShape() {
		return signTextShape;
	}

	/**
	 * 按新旧比例变换各列表中的图形
	 */
	public void resetScale(float oldscale, float newscale) {
		// 缩放历史记录
		for (Shape shape : shapes) {
			// The image list is not walked separately, because every image added through addShape
			// or reDo also sits in shapes and is scaled here once.
			shape.transformScreen(oldscale, newscale);
		}
		// 缩放流程手势
		for (ProcessShape shape : processes) {
			shape.transformScreen(oldscale, newscale);
		}
		// 缩放本地控件
		for (NativeComponent shape : componentShapes) {
			shape.transformScreen(oldscale, newscale);
		}
		// 缩放印章
		for (StampShape shape : stamps) {
			shape.transformScreen(oldscale, newscale);
		}
		// 缩放附件
		for (MoveAttach shape : attachShapes) {
			shape.transformScreen(oldscale, newscale);
		}
	}

	/**
	 * 清除签批表历史线痕
	 */
	public void clearFormHistory() {
		// Walks backwards for the same reason: removing by index must not skip the element that
		// follows.
		for (int i = shapes.size() - 1; i >= 0; i--) {
			Shape shape = shapes.get(i);
			if (shape instanceof SuperLine) {
				SuperLine sl = (SuperLine) shape;
				if (sl.isFormFlag()) {
					shapes.remove(i);
				}
			}
		}
	}
}
