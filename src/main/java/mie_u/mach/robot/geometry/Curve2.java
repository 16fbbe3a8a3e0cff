/*
 * Base type for the planar curves. It holds a position m_p, an angle m_th and a parameter range
 * m_t1..m_t2, and its default methods find no intersections and locate no points; subclasses such
 * as Line2 replace them. The range helpers build on GetTofPoint, so they only work where a
 * subclass supplies it.
 */
package mie_u.mach.robot.geometry;

import java.util.ArrayList;

//-------------------------------------------------------------------------------
//円錐曲線クラス (４次曲線の曲線クラス)
//-------------------------------------------------------------------------------
public class Curve2{ 
	public Vector2 m_p = new Vector2();
	public double  m_th;
	public double  m_t1;
	public double  m_t2;
	public static final double EPS = 1e-10;
	public static final int CURVE_MIN_DIV=40;

	public boolean m_bRevt1t2;
	public Curve2()	{ m_p.y=m_p.x=0;m_th=0;m_t1=0;m_t2=1;m_bRevt1t2=false;}
	public int LineCrossPoint(Vector2[] v, Line2 ln)									{return 0;}
	public int LineCrossT(double[] t, Line2 ln)											 {return 0;}
	public int QuadCrossPoint(Vector2[] v, Quad2 qd)									 {return 0;}
	public boolean GetTofPoint(double[] t, Vector2 p)									 {return false;}
	public Vector2	PointAtT(double t, int nID){return new Vector2(0,0);}
	/**
	 * True when p lies on the curve and its parameter falls within the range, widened by EPS at
	 * each end.
	 */
	public boolean IsInRange(Vector2 p){double[] t = new double[1];t[0]=0;return GetTofPoint(t,p)&&t[0]>m_t1-EPS&&t[0]<m_t2+EPS;}
	/**
	 * Updates the range only when both points lie on the curve; otherwise m_t1 and m_t2 keep their
	 * old values.
	 */
	public boolean SetRange(Vector2 p1, Vector2 p2){double[] t1 = new double[1],t2 = new double[1];t1[0]=0;t2[0]=0;
	if(GetTofPoint(t1,p1)&&GetTofPoint(t2,p2)){m_t1=t1[0];m_t2=t2[0];return true;}else{return false;}}
	public void SetRange(double t1, double t2) {m_t1=t1;m_t2=t2;}
	public void SetRoundRange(double r) {;}
	public Vector2 Normal(Vector2 p){	return new Vector2(0,-1);}
	public void Translate(Vector2 p) {m_p.copy(m_p.add(p));}
	public void Rotate(double th){m_th+=th;}
	public void RotateOrg(double th){m_th+=th;}
	public void MakeVert(ArrayList<Vector2> pVlist,Matrix3 pT){;}
}
