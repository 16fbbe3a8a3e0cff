/*
 * Holds a three-component vector in homogeneous form: the default constructor and Homogeneous both
 * set z to 1, Dot sums all three products, and Extract2D drops z.
 */
package mie_u.mach.robot.geometry;

//  同次座標の3次元ベクトル
//-------------------------------------------------------------------------------
public class Vector3 {
	public double x;
	public double y;
	public double z;
	public Vector3 ()	{x=0;y=0;z=1;}
	public Vector3 (double _x, double _y, double _z) {x = _x;y = _y;z = _z;}
	/**
	 * Overwrites this vector in place and returns it, so calls can be chained; v is only read.
	 */
	public Vector3 Homogeneous(Vector2 v) {x = v.x;y = v.y;z = 1;return this;}
	public double  Dot(Vector3 v)	{ return x*v.x + y*v.y + z*v.z; }
	public Vector2 Extract2D()	{ return new Vector2(x, y); }
}
