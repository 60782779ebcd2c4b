/*
 * Models a line segment and sorts out how two segments meet. The constructor orders the endpoints
 * so p1 precedes p2 under LinePointF.compareTo, and compareTo orders segments by p1 and then p2.
 * getIntersect relies on that order to choose a left and a right segment. It tests right's
 * endpoints with isOn and isOnStraightLine, then falls back to a cross-product side test.
 * getIntersectPoint turns code 3 into the shared endpoint and code 4 into the crossing of the two
 * lines built by getParam.
 */
package cn.com.quarelor.word.model;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;

public class LineDraw implements Comparable<LineDraw> {
	private LinePointF p1;
	private LinePointF p2;

	public LinePointF getP1() {
		return p1;
	}

	public LinePointF getP2() {
		return p2;
	}

	
///////////////////////////////////自定义方法//////////////////////////////////
	public boolean checkOnly(LineDraw mLineDraw) {  
	    // True only when the segments touch at an endpoint (3) or cross (4); identity, collinear
	    // overlap and no contact all give false.
	    int intersect = getIntersect(mLineDraw);  
	    return intersect==3||intersect==4;  
	}  
	
	public int getIntersect(LineDraw mLineDraw) {  
	    if (mLineDraw == null) {  
	        throw new NullPointerException(  
	                MyApplication.getContext().getString(R.string.word_params_not_null));  
	    }  
	    // 返回值：-1不相交，1完全重合，2共线重叠，3端点相交，4相交  

	    LineDraw left;  

	    LineDraw right;  

	    // r is 0 only when both stored endpoints compare equal, and both segments keep their
	    // endpoints sorted. Making the smaller segment left means the later branches only test
	    // right's endpoints against left.
	    int r = this.compareTo(mLineDraw);  
	    if (r == 0) {  
	        // 完全重合  
	        return 1;  
	    } else if (r < 0) {  
	        left = this;  

	        right = mLineDraw;  
	    } else {  
	        left = mLineDraw;  

	        right = this;  
	    }  

	    if (left.isOn(right.p1)) {  
	        // right的起点在left上  
	        if (left.isOnStraightLine(right.p2)) {  
	            //在一条直线上的线段要么相等、要么相切、要么相交  
	            if (left.p2.equals(right.p1)) {  
	                return 3;  
	            } else {  
	                return 2;  
	            }  
	        } else {  
	            // Right starts on left but leaves left's line, so this is a touch at an endpoint
	            // only when that start is one of left's ends; otherwise right starts inside left,
	            // forming a T, which counts as a crossing.
	            if (left.p1.equals(right.p1) || left.p2.equals(right.p1)) {  
	                /** 
	                 * 一个线段AB的端点在另一个线段CD的端点相交，但这两条线段并不在一条直线上，相交 
	                 */  
	                return 3;  
	            } else {  
	                return 4;  
	            }  
	        }  
	    } else if (left.isOn(right.p2)) {  
	        // right的终点在left上  
	        if (left.isOnStraightLine(right.p1)) {  
	            /// 一条直线上的线段要么密切、要么相交  
	            return 2;  
	        } else if (left.p2.equals(right.p2)) {  
	            // 一个线段AB的端点在另一个线段CD的端点相交，但这两条线段并不在一条直线上，相交  
	            return 3;  
	        } else {  
	            return 4;  
	        }  
	    } else {  

	        // 两条线段的端点分别在另一条线段的两侧，则相交；否则不相交。  
	        LinePointF v = LinePointF.getVector(left.p1, left.p2);  

	        LinePointF v1 = LinePointF.getVector(left.p1, right.p1);  

	        LinePointF v2 = LinePointF.getVector(left.p1, right.p2);  

	        // A product at or below zero means right.p1 and right.p2 lie on opposite sides of
	        // left's line, or on it. vmul2 runs the same test with the roles swapped, and a
	        // crossing needs both.
	        float vmul = LinePointF.mathCrossProduct(v1, v) * LinePointF.mathCrossProduct(v2, v);  

	        LinePointF r1 = LinePointF.getVector(right.p1, right.p2);  

	        LinePointF l2 = LinePointF.getVector(right.p1, left.p1);  

	        LinePointF l3 = LinePointF.getVector(right.p1, left.p2);  

	        float vmul2 = LinePointF.mathCrossProduct(l2, r1) * LinePointF.mathCrossProduct(l3, r1);  

	        // When both cross products are zero all four points are collinear. That case passes
	        // the sign test but is not a crossing, so it is kept out and yields -1.
	        if ((vmul <= 0 && vmul2 <= 0)
	                && !(LinePointF.mathCrossProduct(v1, v) == 0 && LinePointF.mathCrossProduct(v2, v) == 0)) {  
	        	return 4;  
	        } else {  
	            return -1;  
	        }  
	    }  
	}  
	
	public static LinePointF getIntersectPoint(LineDraw l1, LineDraw l2) {  
		  
	    int r = l1.getIntersect(l2);  

	    // The shared endpoint is found with equals and returned from l1; if none matches, control
	    // falls through to the final null.
	    if (r == 3) {  
	        if (l1.p1.equals(l2.p1) || l1.p1.equals(l2.p2)) {  

	            return l1.p1;  

	        }  
	        if (l1.p2.equals(l2.p1) || l1.p2.equals(l2.p2)) {  
	            return l1.p2;  
	        }  
	    } else if (r == 4) {  
	        float[] p1 = l1.getParam();  

	        float[] p2 = l2.getParam();  

	        float a1 = p1[0];  

	        float a2 = p2[0];  

	        float b1 = p1[1];  

	        float b2 = p2[1];  

	        float c1 = p1[2];  

	        float c2 = p2[2];  

	        // m is the determinant of the two line equations, and zero means parallel lines.
	        // Example: (0,0)-(2,2) gives (-2,2,0) and (0,2)-(2,0) gives (2,2,-4), so m=-8,
	        // x=-8/-8=1, y=-8/-8=1, and the point is (1,1).
	        float m = a1 * b2 - a2 * b1;  

	        if (m == 0)  
	            return null;  
	        else {  
	            float x = (b1 * c2 - b2 * c1) / m;  

	            float y = (c1 * a2 - c2 * a1) / m;  
	            return new LinePointF(x, y, 0);  
	        }  

	    }  

	    return null;  

	}  
	public float[] getParam() {  
	    float x1 = p1.x;  

	    float x2 = p2.x;  

	    float y1 = p1.y;  

	    float y2 = p2.y;  

	    float a = y2 - y1;  

	    float b = x1 - x2;  

	    // Coefficients of a*x+b*y+c=0 through both endpoints. Example: (0,0)-(2,2) gives a=2,
	    // b=-2, c=0.
	    float c = (x2 - x1) * y1 - (y2 - y1) * x1;  

	    // Signs are normalised so b is non-negative, and a is non-negative when b is 0; the
	    // example above becomes (-2,2,0).
	    if (b < 0) {  
	        a = a * -1;  

	        b = b * -1;  

	        c = c * -1;  
	    } else if (b == 0 && a < 0) {  
	        a = a * -1;  

	        c = c * -1;  
	    }  

	    return new float[] { a, b, c };  
	} 
	 @Override
	 public int compareTo(LineDraw mLineDraw) {  
	        if (mLineDraw == null) {  
	            throw new NullPointerException();  
	        }  

	        int z = p1.compareTo(mLineDraw.p1);  
	        if (z < 0) {  
	            return -1;  
	        } else if (z == 0) {  
	            return p2.compareTo(mLineDraw.p2);  
	        } else {  
	            return 1;  
	        }  

	    } 
	public boolean isOnStraightLine(LinePointF mPointF) {  

	    // Float division, so a segment with p1.x equal to p2.x gives an infinity and takes the
	    // vertical branch, which compares x only.
	    float k = getGradient();  

	    //normal  

	    if (k != Double.POSITIVE_INFINITY && k != Double.NEGATIVE_INFINITY) {  
	        //horizontal  
	        if (k == 0) {  
	            return p1.y == mPointF.y;  
	            //diagonal  
	        } else {  
	            // Exact float equality, so a point that is off by rounding counts as off the line.
	            return mPointF.y - p1.y == k * (mPointF.x - p1.x);  
	        }  

	    } else {  
	        return p1.x == mPointF.x;  
	    }  
	}
	public boolean isOn(LinePointF mPointF) {  

	    // Adds the range check: the point must lie between p1 and p2 inclusive under compareTo,
	    // the order the constructor sets up.
	    if (isOnStraightLine(mPointF)) {  

	        //range  

	        return (p1.compareTo(mPointF) <= 0 && p2.compareTo(mPointF) >= 0);  
	    }  

	    return false;  
	} 
	 public float getGradient() {  
	    return (p2.y - p1.y) / (p2.x - p1.x);  
	}  
	 /**
	  * Cross product of the two segments' direction vectors; zero means they are parallel.
	  */
	 public static float mathCrossProduct(LineDraw x, LineDraw y) {  
	    return LinePointF.mathCrossProduct(x.getVector(), y.getVector());  
	}  
	
	///////////////////////////////////构造函数///////////////////////////////////////////
	 public LineDraw(LinePointF p1, LinePointF p2) throws Exception {  
	    if (p1 == null || p2 == null) {  
	        throw new NullPointerException(  
	                MyApplication.getContext().getString(R.string.word_point_empty));  
	    }  
	    
	    // Endpoints that compare equal are rejected with an Exception. Otherwise they are swapped
	    // as needed so p1 always compares below p2, which isOn and getIntersect depend on.
	    int i = p1.compareTo(p2);  

	    if (i == 0) {  
	        throw new Exception(  
	                MyApplication.getContext().getString(R.string.word_line_same_start_end));  
	    } else if (i > 0) {  
	        this.p1 = p2;  

	        this.p2 = p1;  
	    } else {  
	        this.p1 = p1;  

	        this.p2 = p2;  
	    }  
	}


	public LinePointF getVector() {  
	    return LinePointF.getVector(p1, p2);  
	} 
	 
}
