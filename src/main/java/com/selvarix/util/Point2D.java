/*
 * A mutable 2D float vector. Each arithmetic method either returns a new point or, when inPlace is
 * true, changes and returns this one. The two-argument void forms overwrite this point with a
 * result computed from the other points.
 */
package com.selvarix.util;

public class Point2D
{
	public float x = 0;
	public float y = 0;

	public Point2D()
	{
	}

	public Point2D(float pValueX, float pValueY)
	{
		x = pValueX;
		y = pValueY;
	}

	public Point2D(Point2D oldPoint)
	{
		x = oldPoint.x;
		y = oldPoint.y;
	}

	public void set(float pValueX, float pValueY)
	{
		x = pValueX;
		y = pValueY;
	}

	public void set(Point2D oldPoint)
	{
		x = oldPoint.x;
		y = oldPoint.y;
	}

	/**
	 * This overloads Object.equals rather than overriding it, so collections and indexOf still
	 * compare by identity. A null argument throws.
	 */
	public boolean equals(Point2D p)
	{
		return (p.x == x && p.y == y);
	}

	public Point2D add(Point2D p)
	{
		return add(p, false);
	}

	public Point2D add(Point2D p, boolean inPlace)
	{
		Point2D d;
		if (!inPlace)
		{
			d = new Point2D(x, y);
			d.x += p.x;
			d.y += p.y;
		}
		else
		{
			d = this;
			d.x += p.x;
			d.y += p.y;
		}
		return d;
	}

	public void add(Point2D p1, Point2D p2)
	{
		x = p1.x + p2.x;
		y = p1.y + p2.y;
	}

	public Point2D sub(Point2D p)
	{
		return sub(p, false);
	}

	public Point2D sub(Point2D p, boolean inPlace)
	{
		Point2D d;
		if (!inPlace)
		{
			d = new Point2D(x, y);
			d.x -= p.x;
			d.y -= p.y;
		}
		else
		{
			d = this;
			d.x -= p.x;
			d.y -= p.y;
		}
		return d;
	}

	public void sub(Point2D p1, Point2D p2)
	{
		x = p1.x - p2.x;
		y = p1.y - p2.y;
	}
	public Point2D mult(float p)
	{
		return mult(p, false);
	}

	public Point2D mult(float p, boolean inPlace)
	{
		Point2D d;
		if (!inPlace)
		{
			d = new Point2D(x, y);
			d.x *= p;
			d.y *= p;
		}
		else
		{
			d = this;
			d.x *= p;
			d.y *= p;
		}
		return d;
	}

	public void mult(Point2D p1, float p2)
	{
		x = p1.x * p2;
		y = p1.y * p2;
	}

	public Point2D div(float p)
	{
		return div(p, false);
	}

	/**
	 * Dividing by 0 gives infinite or NaN parts rather than an exception, as float arithmetic
	 * does.
	 */
	public Point2D div(float p, boolean inPlace)
	{
		Point2D d;
		if (!inPlace)
		{
			d = new Point2D(x, y);
			d.x /= p;
			d.y /= p;
		}
		else
		{
			d = this;
			d.x /= p;
			d.y /= p;
		}
		return d;
	}

	public void div(Point2D p1, float p2)
	{
		x = p1.x / p2;
		y = p1.y / p2;
	}

	public float len()
	{
		return (float) Math.sqrt((x * x) + (y * y));
	}

	public float lenSquared()
	{
		// This squares the square-rooted length, so float rounding can make it differ slightly
		// from x*x+y*y.
		return (float) Math.pow(len(), 2);
	}

	public Point2D normalize()
	{
		// A zero-length point divides 0 by 0 here, which leaves both parts NaN.
		float len = len();
		x /= len;
		y /= len;

		return this;
	}

	/**
	 * atan2 gives values from -180 to 180 degrees, and negative ones get 360 added, so the result
	 * runs from 0 up to 360. For example, (0,-1) gives -90, which becomes 270.
	 */
	public float toDegrees()
	{
		double angleDif = Math.atan2(y, x);
		angleDif = Math.toDegrees(angleDif);
		if (angleDif < 0)
		{
			angleDif = 360 + angleDif;	
		}
		return (float) angleDif;
	}	

	public float dot(Point2D v1)
	{
		return (this.x * v1.x) + (this.y * v1.y);
	}

}
