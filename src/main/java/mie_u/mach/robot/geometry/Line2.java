/*
 * Represents a line as m_p + t·m_v, with the parameter range m_t1..m_t2 inherited from Curve2, so
 * MakeLine maps t=0 and t=1 to its two points. Line intersections are solved by Cramer's rule in
 * LineCrossT, and conic intersections are handed to Quad2.LineCrossPoint.
 */
package mie_u.mach.robot.geometry;

import java.util.ArrayList;

//-------------------------------------------------------------------------------
//２次曲線計算用直線クラス
//-------------------------------------------------------------------------------
public class Line2 extends Curve2{
	public Vector2 m_v;

	public Line2 ()
	{
		super();
		m_v=new Vector2();
		m_v.x = 1;
		m_v.y = 0;
	}
	public Line2 (Vector2 p, Vector2 v)
	{
		super();		m_p = new Vector2();
		m_v = new Vector2();
		m_p.copy(p);
		m_v.copy(v);
		m_t1 = 0;
		m_t2 = 1;
	}
	public Line2 (Vector2 p, Vector2 v,double t1, double t2)
	{
		super();
		m_p = new Vector2();		m_v = new Vector2();
		m_p.copy(p);
		m_v.copy(v);
		m_t1 = t1;
		m_t2 = t2;
	}
	public Line2 copy(Line2 ln)
	{
		m_p.copy(ln.m_p);
		m_v.copy(ln.m_v);
		m_t1 = ln.m_t1;
		m_t2 = ln.m_t2;
		return this;
	}
	public void MakeLine(Vector2 p1, Vector2 p2)
	{
		m_p.copy(p1);
		m_v.copy(p2.sub(p1));
		m_t1 = 0;	m_t2 = 1;
	}

	/**
	 * Builds the point on ln, so v[0] must already hold a Vector2.
	 */
	@Override
	public int LineCrossPoint(Vector2[] v, Line2 ln)
	{
		double[] t = new double[2];
		if(LineCrossT(t,ln)!=0)
		{
			v[0].copy(ln.PointAtT(t[0],0));
			return 1;
		}
		return 0;
	}
	/**
	 * Returns 0 for parallel lines, when the cross product d is below EPS. t[0] is the parameter
	 * on ln and t[1] the parameter on this line: this line from (0,0) along (1,0) and ln from
	 * (2,−1) along (0,1) give d=1, t[0]=1, t[1]=2, both at the point (2,0).
	 */
	@Override
	public int LineCrossT(double[] t, Line2 ln)
	{
		double d;
		if (Math.abs(d=ln.m_v.y * m_v.x - ln.m_v.x * m_v.y) < EPS) return 0;
		t[0] = (m_v.y * (ln.m_p.x - m_p.x) + m_v.x * (m_p.y - ln.m_p.y))/d;
		t[1] = (ln.m_v.y * (ln.m_p.x - m_p.x) + ln.m_v.x * (m_p.y - ln.m_p.y))/d;
		return 1;
	}
	@Override
	public int QuadCrossPoint(Vector2[] v, Quad2 qd)
	{
		int cd=qd.LineCrossPoint(v, this);
		return cd;
	}
	@Override
	public boolean GetTofPoint(double[] t, Vector2 p)
	{
		Vector2 dp;
		double d;
		boolean z=true;
		dp=p.sub(m_p);
			if (Math.abs(dp.x)<EPS) {
				if (Math.abs(dp.y)<EPS) {
					t[0]=0;
					return(true);
				}
				else {
					t[0]=dp.y/m_v.y;
					// The point is on the line only if the line moves less than EPS in x up to t.
					z=Math.abs(m_v.x*t[0])<EPS;
				}
			}
			else
			if (Math.abs(dp.y)<EPS) {
				t[0]=dp.x/m_v.x;
				z=Math.abs(m_v.y*t[0])<EPS;
			}
			else {
				t[0]=dp.x/m_v.x;
				d=dp.y/m_v.y;
				z=Math.abs(t[0]-d)<EPS;
			}
			return(z);
	}
	@Override
	public Vector2	PointAtT(double t, int nID)
	{
		return m_v.mul(t).add(m_p);
	}
	/**
	 * Replaces the range with the two parameters where the line meets a circle of radius r about
	 * the origin, and leaves it unchanged when there is no crossing.
	 */
	@Override
	public void SetRoundRange(double r)
	{
		double[] t = new double[2];
		Circle2 cr = new Circle2(new Vector2(0,0),r,true);
		if(cr.LineCrossT(t, this)>0)
		{
			m_t1 = t[0];
			m_t2 = t[1];
		}
	}

	public Vector2 Normal(Vector2 p){	return m_v.Orthogonal();}
	/**
	 * Turns the direction about m_p without moving m_p; RotateOrg turns both about the origin.
	 */
	public void Rotate(double th)
	{
		m_v.Rotate(th);
	}
	public void RotateOrg(double th)
	{
		m_p.Rotate(th);
		m_v.Rotate(th);
	}
	public void AngleToDir(double th)
	{
		m_v.AngleToVector(th);
	}
	public double DirToAngle()
	{
		return m_v.VectorToAngle(true);
	}
	/**
	 * Fills a, b, c of a·x + b·y + c = 0 with normal (v.y, −v.x), so that m_p gives zero.
	 */
	public void GetImplicitCoeff(double[] pr)
	{
		pr[0] = m_v.y;
		pr[1] = -m_v.x;
		pr[2] = m_v.x * m_p.y - m_v.y * m_p.x;
	}
	/**
	 * Appends only the end point at m_t2, transformed by pT when one is given.
	 */
	public void MakeVert(ArrayList<Vector2> pVlist,Matrix3 pT)
	{
		Vector3 p2 = new Vector3();
			p2.Homogeneous(PointAtT(m_t2,0));
		if(pT!=null){p2 = pT.mul(p2);}
		pVlist.add(new Vector2(p2.x, p2.y));
	}
}
