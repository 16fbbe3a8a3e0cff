/*
 * Stores a 3×3 matrix row by row, with m_rc at row r and column c, for homogeneous 2D transforms.
 * Arithmetic returns new matrices, while Rotate, Translate and Scale premultiply in place. Each
 * new step therefore acts after those already stored when a column vector is multiplied through
 * mul(Vector3).
 */
package mie_u.mach.robot.geometry;

//-------------------------------------------------------------------------------
public class Matrix3 {
	public double m_00, m_01, m_02;
	public double m_10, m_11, m_12;
	public double m_20, m_21, m_22;

	public Matrix3()	{Identity();}
	public Matrix3(Matrix3 r)
	{
		m_00 = r.m_00;m_01 = r.m_01;m_02 = r.m_02;
		m_10 = r.m_10;m_11 = r.m_11;m_12 = r.m_12;
		m_20 = r.m_20;m_21 = r.m_21;m_22 = r.m_22;
	}
	public Matrix3(double r00, double r01,double r02,double r10,double r11,double r12,double r20,double r21,double r22)
	{
		m_00 = r00;m_01 = r01;m_02 = r02;
		m_10 = r10;m_11 = r11;m_12 = r12;
		m_20 = r20;m_21 = r21;m_22 = r22;
	}
	public Matrix3 copy(Matrix3 r)
	{
		m_00 = r.m_00;m_01 = r.m_01;m_02 = r.m_02;
		m_10 = r.m_10;m_11 = r.m_11;m_12 = r.m_12;
		m_20 = r.m_20;m_21 = r.m_21;m_22 = r.m_22;
		return this;
	}
	
	public Matrix3 add(Matrix3 b)
	{ return new Matrix3(m_00+b.m_00, m_01+b.m_01, m_02+b.m_02, m_10+b.m_10, m_11+b.m_11, m_12+b.m_12, m_20+b.m_20, m_21+b.m_21, m_22+b.m_22); }
	public Matrix3 sub(Matrix3 b)
	{ return new Matrix3(m_00-b.m_00, m_01-b.m_01, m_02-b.m_02, m_10-b.m_10, m_11-b.m_11, m_12-b.m_12, m_20-b.m_20, m_21-b.m_21, m_22-b.m_22); }
	/**
	 * Row-by-column product this·b; neither operand changes.
	 */
	public Matrix3 mul(Matrix3 b)
	{
		return new Matrix3(m_00*b.m_00+m_01*b.m_10+m_02*b.m_20, m_00*b.m_01+m_01*b.m_11+m_02*b.m_21, m_00*b.m_02+m_01*b.m_12+m_02*b.m_22,
			m_10*b.m_00+m_11*b.m_10+m_12*b.m_20, m_10*b.m_01+m_11*b.m_11+m_12*b.m_21, m_10*b.m_02+m_11*b.m_12+m_12*b.m_22,
			m_20*b.m_00+m_21*b.m_10+m_22*b.m_20, m_20*b.m_01+m_21*b.m_11+m_22*b.m_21, m_20*b.m_02+m_21*b.m_12+m_22*b.m_22);
	}
	public Vector3 mul(Vector3 v)
	{ 
		return new Vector3(m_00*v.x+m_01*v.y+m_02*v.z, m_10*v.x+m_11*v.y+m_12*v.z, m_20*v.x+m_21*v.y+m_22*v.z);
	}
	public Matrix3 mul(double s)
	{ return new Matrix3(m_00*s, m_01*s, m_02*s, m_10*s, m_11*s, m_12*s, m_20*s, m_21*s, m_22*s); }
	public void Rotate(double th)
	{
		double s = Math.sin(th),c = Math.cos(th);
		// Counter-clockwise rotation by th, applied after the current transform.
		final Matrix3 m = new Matrix3(c,  -s, 0.0, s, c, 0.0, 0.0, 0.0, 1.0);
		copy(m.mul(this));
	}
	public void Translate(double dx, double dy)
	{
		// Translate(2,3) on the identity sets m_02=2 and m_12=3, so mul on (1,1,1) gives (3,4,1).
		Matrix3 tx = new Matrix3( 1.0,  0.0, dx, 0.0,  1.0,  dy, 0.0, 0.0, 1.0);
		copy(tx.mul(this));
	}
	public void Scale(double sx, double sy, double sz)
	{
		Matrix3 tx = new Matrix3( sx,  0.0, 0.0, 0.0,  sy, 0.0, 0.0, 0.0, sz);
		copy(tx.mul(this));
	}
	/**
	 * Swaps the off-diagonal pairs in place; the diagonal stays.
	 */
	public void Transpose()
	{
		double tmp;
		tmp=m_01;m_01=m_10;m_10=tmp;
		tmp=m_02;m_02=m_20;m_20=tmp;
		tmp=m_12;m_12=m_21;m_21=tmp;

	}
	public void Identity()
	{m_00 = 1.0;m_01 = 0.0;m_02 = 0.0;
	m_10 = 0.0;m_11 = 1.0;m_12 = 0.0;
	m_20 = 0.0;m_21 = 0.0;m_22 = 1.0;}
	public void Null()
	{m_00 = 0.0;m_01 = 0.0;m_02 = 0.0;
	m_10 = 0.0;m_11 = 0.0;m_12 = 0.0;
	m_20 = 0.0;m_21 = 0.0;m_22 = 0.0;}
	/**
	 * Expands by Sarrus' rule: the identity gives 1 and Null gives 0.
	 */
	public double Det()
	{
		return m_00*m_11*m_22+m_01*m_12*m_20+m_02*m_10*m_21-m_02*m_11*m_20-m_01*m_10*m_22-m_00*m_12*m_21;
	}
}
