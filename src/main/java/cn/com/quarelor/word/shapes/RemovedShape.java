/*
 * Records a group of shapes that were erased together as a single history entry. Adding a shape
 * sets its erased flag. Undoing the entry clears the flag on every member, and redoing sets it
 * again. The entry itself draws nothing, is never selected, and writes no JSON.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class RemovedShape extends Shape {

	/**
	 * The returned list is the live one, so callers that change it also change what undo and redo
	 * affect.
	 */
	private List<Shape> removedShapes = new ArrayList<Shape>();

	public RemovedShape() {
	}

	public List<Shape> getRemovedShapes() {
		return removedShapes;
	}

	public RemovedShape(List<Shape> paths) {
		for (Shape shape : paths) {
			addShape(shape);
		}
	}

	/**
	 * The shape is hidden as soon as it is added; every draw method in the shape classes returns
	 * early when isErased is set.
	 */
	public void addShape(Shape shape) {
		removedShapes.add(shape);
		shape.setErased(true);
	}

	public void undoShapes() {
		for (Shape path : removedShapes) {
			path.setErased(false);
		}
	}

	public void redoShapes() {
		for (Shape path : removedShapes) {
			path.setErased(true);
		}
	}

	@Override
	public void draw(Canvas c, float scale) {

	}

	@Override
	public boolean isContainPoints(float startX, float startY, float endX, float endY) {
		return false;
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {

	}

	@Override
	public void moveTo(float dx, float dy) {

	}

	@Override
	public void scaleTo(float factor, RectF focal) {

	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

}
