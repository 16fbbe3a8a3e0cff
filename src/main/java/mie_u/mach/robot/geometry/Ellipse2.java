/*
 * Adds radius queries to the conic held in Quad2. The shorter constructors build a closed curve
 * over 0..2π.
 */
package mie_u.mach.robot.geometry;

public class Ellipse2 extends Quad2
{
	public Ellipse2 ()	{}
	public Ellipse2(Vector2 p, double a, double b)
		{	MakeEllipse(p,a,b,0,0,2*Math.PI,true);}
	public Ellipse2(Vector2 p, double a, double b,double th)
		{	MakeEllipse(p,a,b,th,0,2*Math.PI,true);}
	public Ellipse2(Vector2 p, double a, double b,double th, double t1, double t2, boolean bConvex)
		{	MakeEllipse(p,a,b,th,t1,t2,bConvex);}
	/**
	 * Takes the ratio of m_22 to m_00, so any common scale of the matrix cancels: entries 1/4 and
	 * −1 give sqrt(4)=2.
	 */
	public double GetRadiusA()	{return Math.sqrt(Math.abs(m_M.m_22/m_M.m_00));}
	public double GetRadiusB()	{return Math.sqrt(Math.abs(m_M.m_22/m_M.m_11));}
	public double GetStandardRadiusA()	{return Math.sqrt(Math.abs(m_Ms.m_22/m_Ms.m_00));}
	public double GetStandardRadiusB()	{return Math.sqrt(Math.abs(m_Ms.m_22/m_Ms.m_11));}
}
