/*
 * Models a circle as an Ellipse2 with one radius, and intersects two circles by building the chord
 * line through both crossing points and then solving a quadratic along that line with
 * Equation.quadr.
 */
package mie_u.mach.robot.geometry;

//-------------------------------------------------------------------------------
//円クラス
//-------------------------------------------------------------------------------
public class Circle2 extends Ellipse2{
	public Circle2 ()	{}
	public Circle2 (Vector2 p, double r, boolean bConvex) {MakeCircle(p,r,bConvex);}
	/**
	 * Writes up to two points, ordered by line parameter, into v[0] and v[1], which must already
	 * hold Vector2 objects. Returns quadr's count, or 0 when the centres coincide. d1 is the
	 * distance from this centre to the chord's foot: r=5, cr_r=5 and centres 6 apart give d1=3,
	 * then 36t²−16=0 and t=±2/3, so the points are (3,±4) from this centre.
	 */
	public int CircleCrossPoint(Vector2[] v, Circle2 cr)
	{
		//同じ中心はだめ
		int n;
		double d,d1,dd;
		double r,cr_r;
		double[] coef=new double[3],t_re=new double[2],t_im=new double[2];
		Vector2 dp;
		Line2 lm=new Line2();
		r=GetRadius();
		cr_r=cr.GetRadius();
		dp=cr.m_p.sub(m_p);
		dd=dp.Dot(dp);
		d=Math.sqrt(dd);
		if(d<Curve2.EPS)return 0;
		d1=(r*r-cr_r*cr_r+dd)/d*0.5;
		lm.m_v.x=dp.y;
		lm.m_v.y=-dp.x;
		lm.m_p=m_p.add(dp.mul(d1/d));

		coef[0]=dd;
		coef[1]=0;
		coef[2]=d1*d1-r*r;
		n=Equation.quadr(coef,t_re,t_im);
		if(n>0)
		{
			if(t_re[0]>t_re[1])
			{
				d=t_re[0];
				t_re[0]=t_re[1];
				t_re[1]=d;
			}
			v[0].copy(lm.PointAtT(t_re[0],0));
			v[1].copy(lm.PointAtT(t_re[1],0));
		}
		return n;
	}
	/**
	 * Shifts only the parameter range, because turning a circle about its own centre leaves the
	 * curve unchanged.
	 */
	public void Rotate(double th)	{m_t1+=th;m_t2+=th;}
	public void RotateOrg(double th){m_p.Rotate(th);m_t1+=th;m_t2+=th;}
	public double GetRadius(){return GetRadiusA();}
}
