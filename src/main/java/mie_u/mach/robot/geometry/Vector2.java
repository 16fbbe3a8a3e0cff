/*
 * Two-dimensional vector with public x and y. add, sub, negate, mul, div and Orthogonal return new
 * vectors, while copy, Normalize and Rotate change this one; Rotate returns this for chaining.
 */
package mie_u.mach.robot.geometry;

//  2次元ベクトル
//-------------------------------------------------------------------------------
public class Vector2 {
	public double x;
	public double y;
	/**
	 * The default vector is the unit x direction (1,0), not zero.
	 */
	public Vector2 ()	{x=1;y=0;}
	public Vector2 (Vector2 v) {x=v.x;y=v.y;}
	public Vector2 (double _x, double _y) {x = _x;y = _y;}
	public Vector2 copy(Vector2 v) {x = v.x;y = v.y;return this;}
	public Vector2 add(Vector2 b)	{ return new Vector2(x+b.x, y+b.y); }
	public Vector2 sub(Vector2 b)	{ return new Vector2(x-b.x, y-b.y); }
	public Vector2 negate()	{ return new Vector2(-x, -y); }
	public Vector2 mul(double s)	{ return new Vector2(x*s, y*s); }
	public Vector2 div(double s)	{ return new Vector2(x/s, y/s); }
	public double  Dot(Vector2 v)	{ return x*v.x + y*v.y; }
	public double  Norm()					{ return Math.sqrt(x*x + y*y); }
	/**
	 * Returns false and leaves a zero vector as it is.
	 */
	public boolean Normalize()
	{
		double d;
		if((d=Norm())==0) return false ;
		x/=d;
		y/=d;
		return true;
	}
	public boolean IsNull()	{ return x == 0 && y == 0;}
	/**
	 * Compares unit directions with exact equality, so rounding can make parallel vectors differ;
	 * opposite vectors never match.
	 */
	public boolean Coincident(Vector2 v){Vector2 a=new Vector2(this);a.Normalize();Vector2 b=new Vector2(v);b.Normalize();return a.x==b.x&&a.y==b.y;}
	/**
	 * Unit vector turned a quarter clockwise: (0,3) gives (1,0).
	 */
	public Vector2 Orthogonal(){Vector2 v=new Vector2(this);v.Normalize();return new Vector2(v.y,-v.x);}
	public Vector2 Rotate(double th)
	{
		double rx,ry,s,c;
		s=Math.sin(th);c=Math.cos(th);
		rx=x*c-y*s;ry=x*s+y*c;
		x=rx;y=ry;
		return this;
	}
	public void AngleToVector(double th)   { x = Math.cos(th);y = Math.sin(th); }
	/**
	 * With bTwoPi, negative angles move into [0, 2π): (0,−1) gives 3π/2 instead of −π/2.
	 */
	public double VectorToAngle(boolean bTwoPi)   {double th;th = Math.atan2(y , x);if(bTwoPi && th < 0) th += Math.PI*2;return th;}
	public double Distance(Vector2 v) {Vector2 d;d=sub(v);return d.Norm();}
}
