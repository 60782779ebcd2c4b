/*
 * Holds a 2D point with a width and gives the straight-line distance to another point.
 */
package cn.com.quarelor.word.bf;

public class InkPoint{
	public float x=0;
	public float y=0;
	public float width=0;
		
	public InkPoint() {
	}
	
	/**
	 * Width stays 0 here; only the copy constructor copies it.
	 */
	public InkPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public InkPoint(InkPoint r) {
		this.x = r.x;
		this.y = r.y;
		this.width=r.width;
	}
	
	public float distance(InkPoint pnt)
	{
		return (float) Math.sqrt( (pnt.x-x)*(pnt.x-x) + (pnt.y-y)*(pnt.y-y) );
	}
}
