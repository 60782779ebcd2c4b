/*
 * Turns sampled touch points into variable-width ink for Android drawing. getRealtimePoints picks
 * three points of a stroke and samples a quadratic Bezier through bezierPoints. calPointParam and
 * getPenSize give each point a width that halves on diagonal moves. The drawPath overloads walk
 * the points forward and then backward, pass each kept pair with half widths to BfTool.ot, and
 * chain quadTo segments from its result.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StrokeTool {
	public static int dtime = 10;
	public static float minPenWidth = 2f;
	public final static int FACTOR = 5;
	private static Paint paint;
	public static int alpha = 255;

	public StrokeTool() {

	}

	private static float distance(float x1, float y1, float x2, float y2) {
		float dx = Math.abs(x2 - x1);
		float dy = Math.abs(y2 - y1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The t step is 1 over the larger axis span from p1_ to p3_, and strock_width times that span
	 * caps the index. With width 1, p1_ (0,0) and p3_ (10,4) give step 0.1 and t from 0 to 0.9,
	 * while width 0.5 stops near halfway. If p1_ and p3_ coincide the cap is 0, so the list is
	 * empty.
	 */
	public static ArrayList bezierPoints(InkPoint p1_, InkPoint p2_,
			InkPoint p3_, float strock_width, float ratio) {
		int i, max;
		int counts;
		float dis_d = 1;
		InkPoint ptmp;
		ArrayList v = new ArrayList();

		float tmpx = p3_.x - p1_.x, tmpy = p3_.y - p1_.y;
		max = (int) Math.max(Math.abs(tmpx), Math.abs(tmpy));
		dis_d = 1.0f / (float) max;
		counts = (int) (strock_width * (float) max + 0.45);
		float ii = 0;
		ptmp = new InkPoint();
		// the index advances by the accumulated ratio, not by one
		for (i = 0; i < counts;) {
			InkPoint pnt = new InkPoint();
			pnt.x = calBezierMeta(p1_.x, p2_.x, p3_.x, i * dis_d);
			pnt.y = calBezierMeta(p1_.y, p2_.y, p3_.y, i * dis_d);
			// With ratio 0.8 the index runs 0,0,1,2,3,4,4,…, so a repeated t lands on the same
			// pixel and is dropped here. Because ptmp starts at (0,0), a first sample in that
			// pixel is dropped too.
			if ((int) pnt.x == (int) ptmp.x && (int) pnt.y == (int) ptmp.y) {
				ii += ratio;
				i = (int) ii;
				continue;
			}
			pnt.width = calBezierMeta(p1_.width, p2_.width, p3_.width, i
					* dis_d);
			v.add(pnt);
			ii += ratio;
			i = (int) ii;
			ptmp = pnt;
		}
		return v;
	}

	/**
	 * Quadratic Bezier value at t; e.g. v1 0, v2 10, v3 0 at t 0.5 give 5.
	 */
	public static float calBezierMeta(float v1, float v2, float v3,
			float tplus) {
		float ans;
		ans = (1 - tplus) * (1 - tplus) * v1 + 2 * tplus * (1 - tplus) * v2
				+ tplus * tplus * v3;
		return ans;
	}

	/**
	 * Width is getPenSize with base 26*density, times pen/(11*density); e.g. density 1, pen 11 and
	 * a level segment give 26. A null ink or an out-of-range index changes nothing.
	 */
	static public void calPointParam(InkStroke ink, int index, float pen,
			int type, float density) {
		if (ink == null || index >= ink.getPointList().size()) {
			return;
		}
		if (index < 0) {
			return;
		}
		InkPoint point = ink.getPointList().get(index);
		int size = ink.getPointList().size();
		index = (index == 0) ? 0 : index;
		index = (size <= 1) ? 0 : index;
		float width = 0;
		width = getPenSize(ink, index, 26f*density);
		width /= (11f*density / pen);
		point.width=width;
	}

	/**
	 * Each point is the control and the midpoint to the next is the end, so the path stops short
	 * of the last point. E.g. (0,0), (4,0), (4,4) give curves ending at (2,0) and (4,2). An empty
	 * list throws.
	 */
	public static Path drawPath(List points) {
		Path path = new Path();
		float x = ((LinePointF) points.get(0)).x;
		float y = ((LinePointF) points.get(0)).y;
		path.moveTo(x, y);
		for (int i = 1; i <= points.size() - 1; i++) {
			float x1 = ((LinePointF) points.get(i)).x;
			float y1 = ((LinePointF) points.get(i)).y;

			path.quadTo(x, y, (x + x1) / 2, (y + y1) / 2);
			x = x1;
			y = y1;
		}
		return path;

	}

	/**
	 * Outline order is forward pass, line to the last point, backward pass, then a line back to
	 * the first point. Points nearer than 2 to the last kept point are skipped, and
	 * pressefactor*density serves as the density.
	 */
	public static Path drawPath(List m_PointLstPixel, float pen, boolean type,
			float pressefactor,float density) {
		Path path = new Path();

		int size = m_PointLstPixel.size();
		PointF tmpPnt = (PointF) m_PointLstPixel.get(0);
		InkPoint ptori = new InkPoint(tmpPnt.x, tmpPnt.y);
		InkPoint firstBack = new InkPoint(tmpPnt.x, tmpPnt.y);
		path.moveTo(tmpPnt.x, tmpPnt.y);
		float basewidth = pen * 2;
		ptori.width = pen * 2;
		InkStroke layer = new InkStroke();
		layer.addPoint(ptori);
		InkPoint tmpPoint = null;

		for (int i = 1; i < size; i++) {
			tmpPnt = (PointF) m_PointLstPixel.get(i);
			tmpPoint = new InkPoint(tmpPnt.x, tmpPnt.y);

			if (distance(tmpPnt.x, tmpPnt.y, ptori.x, ptori.y) < 2)
				continue;
			layer.addPoint(tmpPoint);
			int len = layer.getPointList().size();
			if (type)
				len--;
			else
				len--;
			if (type) {
				calPointParam(layer, len, pen, 1, pressefactor * density);
			} else {
				calPointParam(layer, len, pen, 0, pressefactor * density);
			}

			float[] ot = BfTool.ot(tmpPoint.x, tmpPoint.y,
					tmpPoint.width / 2.0f, ptori.x, ptori.y, ptori.width / 2.0f);

			path.quadTo(ot[2], ot[3], (ot[0]+ot[2])/2, (ot[1]+ot[3])/2);
			ptori = tmpPoint;

		}

		tmpPnt = (PointF) m_PointLstPixel.get(size - 1);
		ptori = new InkPoint(tmpPnt.x, tmpPnt.y);
		ptori.width = basewidth;
		layer = new InkStroke();
		layer.addPoint(ptori);
		path.lineTo(ptori.x, ptori.y);
		// The first step is the last point itself, which is skipped at distance 0.
		for (int i = size - 1; i >= 0; i--) {
			tmpPnt = (PointF) m_PointLstPixel.get(i);
			tmpPoint = new InkPoint(tmpPnt.x, tmpPnt.y);

			if (distance(tmpPnt.x, tmpPnt.y, ptori.x, ptori.y) < 2)
				continue;
			layer.addPoint(tmpPoint);
			int len = layer.getPointList().size();
			if (type)
				len--;
			else
				len--;
			if (type) {
				calPointParam(layer, len, pen, 1, pressefactor * density);
			} else {
				calPointParam(layer, len, pen, 0, pressefactor * density);
			}
			float[] ot = BfTool.ot(tmpPoint.x, tmpPoint.y,
					tmpPoint.width / 2.0f, ptori.x, ptori.y, ptori.width / 2.0f);
			path.quadTo(ot[2], ot[3], (ot[0]+ot[2])/2, (ot[1]+ot[3])/2);
			ptori = tmpPoint;
		}

		// If the backward pass kept only its start point, a circle of radius pen at the first
		// point replaces the closing line.
		if (layer.getPointList().size() > 1)
			path.lineTo(firstBack.x, firstBack.y);
		else {
			path.addCircle(firstBack.x, firstBack.y, pen, Path.Direction.CW);
		}

		return path;
	}
	/**
	 * Appends the same two-pass outline to the caller's path, with skip distance 3 and density 1.
	 * It reuses one stroke and draws no closing line or circle.
	 */
	public static void drawPath(List m_PointLstPixel,Path path, float pen) {

		int size = m_PointLstPixel.size();
		PointF tmpPnt = (PointF) m_PointLstPixel.get(0);
		InkPoint ptori = new InkPoint(tmpPnt.x, tmpPnt.y);
		path.moveTo(tmpPnt.x, tmpPnt.y);
		float basewidth = pen * 2;
		ptori.width = pen * 2;
		InkStroke layer = new InkStroke();
		layer.addPoint(ptori);
		InkPoint tmpPoint = null;

		for (int i = 1; i < size; i++) {
			tmpPnt = (PointF) m_PointLstPixel.get(i);
			tmpPoint = new InkPoint(tmpPnt.x, tmpPnt.y);

			if (distance(tmpPnt.x, tmpPnt.y, ptori.x, ptori.y) < 3)
				continue;
			layer.addPoint(tmpPoint);
			int len = layer.getPointList().size();
				len--;
			
			calPointParam(layer, len, pen, 0, 1);

			float[] ot = BfTool.ot(tmpPoint.x, tmpPoint.y,
					tmpPoint.width / 2.0f, ptori.x, ptori.y, ptori.width / 2.0f);

			path.quadTo(ot[2], ot[3], (ot[0]+ot[2])/2, (ot[1]+ot[3])/2);
			ptori = tmpPoint;

		}

		tmpPnt = (PointF) m_PointLstPixel.get(size - 1);
		ptori = new InkPoint(tmpPnt.x, tmpPnt.y);
		ptori.width = basewidth;
		layer.clearPointList();
		layer.addPoint(ptori);
		path.lineTo(ptori.x, ptori.y);
		for (int i = size - 1; i >= 0; i--) {
			tmpPnt = (PointF) m_PointLstPixel.get(i);
			tmpPoint = new InkPoint(tmpPnt.x, tmpPnt.y);

			if (distance(tmpPnt.x, tmpPnt.y, ptori.x, ptori.y) < 3)
				continue;
			layer.addPoint(tmpPoint);
			int len = layer.getPointList().size();
				len--;
			
				calPointParam(layer, len, pen, 0, 1);
			
			float[] ot = BfTool.ot(tmpPoint.x, tmpPoint.y,
					tmpPoint.width / 2.0f, ptori.x, ptori.y, ptori.width / 2.0f);
			path.quadTo(ot[2], ot[3], (ot[0]+ot[2])/2, (ot[1]+ot[3])/2);
			ptori = tmpPoint;
		}

	}

	/**
	 * Built on first call and shared by every caller, so a setting changed by one caller stays for
	 * the next.
	 */
	public static Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setDither(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		return paint;
	}

	/**
	 * For the first point, or a stroke of at most one point, width comes from BfTool.getPenWidth
	 * with all inputs 0. Otherwise the segment angle is folded into 0 to 90 degrees and halves
	 * orgsize when strictly between 20 and 70. E.g. a 45-degree move with 26 gives 13, and a level
	 * move gives 26; the result is also stored on the point.
	 */
	public static float getPenSize(InkStroke lasttmpStroke, int i, float orgsize) {
		float penWidth = 0;
		if (i == 0 || lasttmpStroke.getPointList().size() <= 1) {
			float v = 0;
			float v_pressure = 0;
			float v_size = 0;
			penWidth = BfTool.getPenWidth(v, v_pressure, v_size);
			return penWidth;
		} else {
			InkPoint pnt = lasttmpStroke.getPointList().get(i);

			InkPoint previous = lasttmpStroke.getPointList().get(
					i - 1);
			float orgdx = previous.x - pnt.x;
			float orgdy = previous.y - pnt.y;

			float angle = Math.abs((float) (57.29577951308232 * (float) Math.atan2(
					orgdy, orgdx)));
			if (angle > 90)
				angle -= 90;
			if (angle > 20 && angle < 70) {
				orgsize = orgsize / 2.0f;
			}
			lasttmpStroke.getPointList().get(i).width = orgsize;
			return orgsize;
		}

	}

	/**
	 * With three or more points, the curve runs from lasttmpStroke's last point through the
	 * second-last point to the last one. If lasttmpStroke is empty, it starts from the third-last
	 * point instead. re 2 samples the whole curve, and other values about half. With fewer points
	 * only re 2 yields output: one point returns itself, and two give a curve between them with
	 * the second point appended.
	 */
	public static List getRealtimePoints(InkStroke tmpStroke,
			InkStroke lasttmpStroke,int re) {
		List list = new ArrayList();
		int len = tmpStroke.getPointList().size();
		if (len >= 3) {
			len = tmpStroke.getPointList().size() - 1;
			tmpStroke.getPointList().get(0);
			InkPoint startPoint = null;

			if (lasttmpStroke.getPointList().size() > 0)
				startPoint = lasttmpStroke.getPointList().get(
						lasttmpStroke.getPointList().size() - 1);
			else
				startPoint = tmpStroke.getPointList().get(len - 2);
			InkPoint controlPoint = tmpStroke.getPointList().get(len - 1);
			InkPoint endPoint = tmpStroke.getPointList().get(len);
			
			if (re == 2) {
				list = bezierPoints(startPoint, controlPoint, endPoint, 1, 0.80f);
			} else {

				list = bezierPoints(startPoint, controlPoint, endPoint, 0.5f,
					0.80f);
			}
		}
		else
		{
			if (re==2)
			{
				InkPoint lastPoint;
				if (tmpStroke.getPointList().size() == 1)
					lastPoint = tmpStroke.getPointList().get(0);
				else
				{
					if(tmpStroke.getPointList().size() < 2)
						return list;
					InkPoint pnt0=tmpStroke.getPointList().get(0);
					InkPoint pnt1=tmpStroke.getPointList().get(1);
					list=bezierPoints(pnt0, pnt0, pnt1, 1.0f, 0.80f);
					lastPoint=tmpStroke.getPointList().get(1);
				}
					
				list.add(lastPoint);
			}
		}
		return list;
	}

}
