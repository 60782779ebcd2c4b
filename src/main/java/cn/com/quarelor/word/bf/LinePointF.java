/*
 * Extends the platform PointF with a stroke width, orders points by x and then y, and offers
 * vector-difference and cross-product helpers for 2D geometry.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Point;
import android.graphics.PointF;

public class LinePointF extends PointF implements Comparable<LinePointF> {
	private float strokeWidth;

	public LinePointF() {
		super();
	}

	public LinePointF(float x, float y, float strokeWidth) {
		super(x, y);
		this.strokeWidth = strokeWidth;
	}

	public LinePointF(Point p, float strokeWidth) {
		super(p);
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Returns p1 minus p2 with width 0; e.g. (5,3) and (2,1) give (3,2).
	 */
	public static LinePointF getVector(LinePointF p1, LinePointF p2) {
		return new LinePointF(p1.x - p2.x, p1.y - p2.y, 0);
	}

	/**
	 * Z part of the 2D cross product; e.g. (1,0) and (0,1) give 1, and parallel vectors give 0.
	 */
	public static float mathCrossProduct(LinePointF vector1, LinePointF vector2) {
		return vector1.x * vector2.y - vector1.y * vector2.x;
	}

	@Override
	public int compareTo(LinePointF another) {
		if (another == null)
			throw new NullPointerException();
		// Ordering ignores strokeWidth, so equals treats two points with the same x and y as equal
		// whatever their widths.
		if (this.x > another.x)
			return 1;
		else if (this.x == another.x && this.y > another.y)
			return 1;
		else if (this.x == another.x && this.y == another.y)
			return 0;
		else
			return -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		LinePointF point = (LinePointF) o;
		return compareTo(point) == 0;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
