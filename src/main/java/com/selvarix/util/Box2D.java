/*
 * Pairs a start point with an extent point; width and height are read straight from the extent's x
 * and y.
 */
package com.selvarix.util;

public class Box2D
{
	Point2D mStart = new Point2D();
	Point2D mExtent = new Point2D();

	public Box2D()
	{
	}
	
	public Box2D(float x1, float y1, float x2, float y2)
	{
		mStart = new Point2D(x1, y1);
		mExtent = new Point2D(x2, y2);
	}

	public Box2D(Point2D start, Point2D extent)
	{
		// Keeps the caller's point objects, not copies, so later changes to them show in this box.
		mStart = start;
		mExtent = extent;
	}

	public Point2D start()
	{
		return mStart;
	}

	public Point2D extent()
	{
		return mExtent;
	}
	
	public float Width()
	{
		return mExtent.x;
	}
	
	public float Height()
	{
		return mExtent.y;
	}
}
