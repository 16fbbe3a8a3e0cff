/*
 * Models one optical object as a closed outline of Curve2 pieces in m_Shape, plus per-component
 * optical coefficients. Each Make method stores the type, reference point m_p, angle and size
 * arguments, appends pieces that are rotated about the origin and then shifted by p, and rebuilds
 * m_VertList through MakePolyVert. RotateMoveTo clears the outline and replays the matching Make
 * call with the stored arguments. LineCross intersects a ray with every piece to find the nearest
 * hit and its normal, while Draw and PtInPolygon work on the flattened vertex list.
 */
package mie_u.mach.robot.raytrace;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import mie_u.mach.robot.geometry.Circle2;
import mie_u.mach.robot.geometry.Curve2;
import mie_u.mach.robot.geometry.Ellipse2;
import mie_u.mach.robot.geometry.Line2;
import mie_u.mach.robot.geometry.Matrix3;
import mie_u.mach.robot.geometry.Vector2;

public class Object2 {
	
	/**
	 * EPS rejects hits at or behind the ray start and merges hits at equal distance; FLT_MAX is
	 * the starting "no hit yet" distance in LineCross.
	 */
	public static final double EPS = 1.0e-10;
	public static final double FLT_MAX = 1.0e+99;
	
	public static final int MAX_ATTR = 3;
	
	public static final int OBJ_POLY = 0;
	public static final int OBJ_REGPOLY = 1;
	public static final int OBJ_RECT = 2;
	public static final int OBJ_CIRCLE = 3;
	public static final int OBJ_ELLIPSE = 4;
	public static final int OBJ_LENS = 5;
	public static final int OBJ_OTHER = 6;
	public static final int OBJ_MAX_TYPE = 6;
	public static final int OBJ_MAX_ARG = 4;
	public ArrayList<Curve2> m_Shape = new ArrayList<Curve2>(); //反射面の形状
	public int m_Color = Color.rgb(128,128,128);	//色
	public int m_nPenWidth = 0;	//線の太さ
	public Vector2 m_p = new Vector2(0,0);	//基準点
	public double m_th = 0;	//傾き
	/**
	 * Size arguments per type: regular polygon n, r, angle; rectangle w, h; circle r; ellipse a,
	 * b; lens rl, rr, w, h. RotateMoveTo rebuilds shapes from these values.
	 */
	public double[] m_arg = new double[OBJ_MAX_ARG];

	
	public ArrayList<Vector2> m_VertList = new ArrayList<Vector2>(); //描画用の頂点リスト
	
	/**
	 * Unrotated vertices relative to m_p, kept so that a polygon can be rotated again from its
	 * original form.
	 */
	public Vector2[] m_PolyOrg; //多角形回転用の頂点リスト
	
	public int m_Type; //オブジェクトのタイプ
	
	/**
	 * These three arrays are indexed by nID 0..2; they default to refractive index 1 with no
	 * absorption or scattering.
	 */
	public double[] m_n; //各LM成分の屈折率
	public double[] m_a; //各LM成分の吸収係数
	public double[] m_d; //各LM成分の散乱係数
	
	
	public Object2() {
		m_Type = OBJ_OTHER;
		
		for(int i=0;i<OBJ_MAX_ARG;i++) m_arg[i] = 0;
		
		m_n = new double[3];
		m_a = new double[3];
		m_d = new double[3];
		for(int i=0;i<3;i++) {
			m_n[i] = 1.0;
			m_a[i] = m_d[i] = 0;
		}
	}
	
	/*************************************
	 * 形状を削除する
	 *************************************/
	public void RemoveShape() {
		m_Shape.clear();
		m_Type = OBJ_OTHER;
		m_VertList.clear();
	}
	
	/**
	 * Appends edges pV[i] to pV[(i+1)%n] without clearing m_Shape, so a caller rebuilding the
	 * outline must call RemoveShape first, as RotateMoveTo does. With fewer than 3 vertices,
	 * nothing changes.
	 */
	public void MakePolygon(Vector2 p, Vector2[] pV, int n, double th0) {
		if(n<3) return;
		double th;

		m_Type = OBJ_POLY;
		m_p.copy(p);
		m_th = th0;

		th = Math.toRadians(th0);
		m_PolyOrg = new Vector2[n];
		for(int i=0;i<n;i++) {
			m_PolyOrg[i] = new Vector2(pV[i]);
			Line2 pCv = new Line2(pV[i], pV[(i+1)%n].sub(pV[i]));
			pCv.RotateOrg(th);
			pCv.Translate(p);
			m_Shape.add(pCv);
		}
		MakePolyVert();
	}
	public void MakePolygon(Vector2 p, ArrayList<Vector2> vlist, double th0) {
		if(vlist.size()<3) return;
		double th;
		Vector2 v1, v2;
		
		m_Type = OBJ_POLY;
		m_p.copy(p);
		m_th = th0;
		
		th = Math.toRadians(th0);
		m_PolyOrg = new Vector2[vlist.size()];
		v1 = vlist.get(0);
		m_PolyOrg[0] = new Vector2(v1);
		for (int i = 1; i < vlist.size(); i++) {
			v2 = vlist.get(i);
			m_PolyOrg[i] = new Vector2(v2);
			Line2 pCv = new Line2(v1, v2.sub(v1));
			pCv.RotateOrg(th);
			pCv.Translate(p);
			m_Shape.add(pCv);
			v1 = v2;
		}
		// This closing edge runs from the last vertex back to the first.
		v2 = vlist.get(0);
		Line2 pCv = new Line2(v1,v2.sub(v1));
		pCv.RotateOrg(th);
		pCv.Translate(p);
		m_Shape.add(pCv);

		MakePolyVert();
	}

	
	/**
	 * Vertices sit at radius r and angle th0 + i*360/n degrees, with p added directly. Starting v2
	 * one step back makes the first edge run from the last vertex to vertex 0; for example, n=4,
	 * r=1, th0=0 gives a first edge from p+(0,-1) to p+(1,0).
	 */
	public void MakeRegularPolygon(Vector2 p, int n, double r, double th0) {
		double dt = 2*Math.PI/n;
		double th;
		m_Type = OBJ_REGPOLY;
		
		m_p.copy(p);
		m_arg[0] = n; m_arg[1] = r;
		m_arg[2] = m_th = th0;
	
		th = Math.toRadians(th0);
		Vector2 v1,v2;
		v2 = new Vector2(r*Math.cos(th-dt)+p.x, r*Math.sin(th-dt)+p.y);
		for(int i=0;i<n;i++) {
			v1 = v2;
			v2 = new Vector2(r*Math.cos(th+dt*i)+p.x, r*Math.sin(th+dt*i)+p.y);			
			Line2 pCv = new Line2(v1,v2.sub(v1));
			m_Shape.add(pCv);
		}
		MakePolyVert();
	}
	/**
	 * w and h are half sizes: the corners are at ±w and ±h, so the rectangle is 2w wide and 2h
	 * high before rotation.
	 */
	public void MakeRectangle(Vector2 p, double w, double h, double th0) {
		m_Type = OBJ_RECT;
		
		m_p.copy(p);
		m_th = th0;
		m_arg[0] = w;
		m_arg[1] = h;
		double th = Math.toRadians(th0);
		Vector2 vlu,vru,vld,vrd;	
		vlu = new Vector2(-w, h);
		vld = new Vector2(-w, -h);
		vru = new Vector2(w, h);
		vrd = new Vector2(w, -h);
		Line2 pCv = new Line2(vlu, vld.sub(vlu));
		pCv.RotateOrg(th);
		pCv.Translate(p);
		m_Shape.add(pCv);
		
		pCv = new Line2(vld, vrd.sub(vld));
		pCv.RotateOrg(th);
		pCv.Translate(p);
		m_Shape.add(pCv);
		
		pCv = new Line2(vrd, vru.sub(vrd));
		pCv.RotateOrg(th);
		pCv.Translate(p);
		m_Shape.add(pCv);
		
		pCv = new Line2(vru, vlu.sub(vru));
		pCv.RotateOrg(th);
		pCv.Translate(p);
		m_Shape.add(pCv);
		
		MakePolyVert();
	}
	/**
	 * The circle ignores any angle, which is also why RotateTo skips circles.
	 */
	public void MakeCircle(Vector2 p, double r) {
		m_Type = OBJ_CIRCLE;
		
		m_p.copy(p);
		m_arg[0] = r;
		Circle2 pCv = new Circle2(p, r, true);
		m_Shape.add(pCv);
		MakePolyVert();
	}
	public void MakeEllipse(Vector2 p, double a, double b, double th0) {
		m_Type = OBJ_ELLIPSE;
		
		m_p.copy(p);
		m_th = th0;
		m_arg[0] = a;
		m_arg[1] = b;
		
		Ellipse2 pCv = new Ellipse2(p, a, b, Math.toRadians(th0));
		m_Shape.add(pCv);
		MakePolyVert();
	}
	/**
	 * Builds a lens whose left surface passes through (-w,0) and whose right surface passes
	 * through (w,0), with half-height h; a zero radius gives a flat side. If a curved radius is
	 * smaller than h, or if w or h is not positive, the method returns and leaves the object
	 * unchanged.
	 */
	public void MakeLens(Vector2 p, double rl, double rr, double w, double h,
			double th0) {
		Vector2[] v = new Vector2[2];
		v[0] = new Vector2();
		v[1] = new Vector2();
		Vector2 pl, pr;

		// Circle centers are placed one radius away from the surface vertex; for example, rl=10
		// and w=1 put the left center at (9,0).
		pl = new Vector2(rl - w, 0);
		pr = new Vector2(rr + w, 0);

		boolean bCl = (rl != 0), bCr = (rr != 0);
		
		if ((bCl && Math.abs(rl) < h) || (bCr && Math.abs(rr) < h)
				|| w <= 0 || h <= 0) 
			return;

		m_Type = OBJ_LENS;
		
		m_p.copy(p);
		m_th = th0;
		m_arg[0] = rl;
		m_arg[1] = rr;
		m_arg[2] = w;
		m_arg[3] = h;
	
		double th = Math.toRadians(th0);
		
		Curve2 pCvl, pCvr;

		if (bCl)
			pCvl = new Circle2(pl, rl, (rl > 0));
		else
			pCvl = new Line2(new Vector2(-w, 2*rl), new Vector2(0, -1));
		if (bCr)
			pCvr = new Circle2(pr, rr, (rr < 0));
		else
			pCvr = new Line2(new Vector2(w, -rr*2), new Vector2(0, 1));
	
		int n;
		if (bCl) {
			if (bCr)
				n = ((Circle2)pCvl).CircleCrossPoint(v, (Circle2)pCvr);
			else
				n = ((Circle2)pCvl).LineCrossPoint(v, (Line2)pCvr);
		} 
		else {
			if (bCr)
				n = ((Circle2)pCvr).LineCrossPoint(v, (Line2)pCvl);
			else
				n = 0;
		}
		// When the two surfaces cross inside the aperture, the lens is just two arcs joined at
		// those points, sorted so that v[0] is the lower one.
		if (n == 2 && Math.abs(v[0].y) < h) {
			if (v[0].y > v[1].y) {
				Vector2 vw = v[0]; v[0] = v[1]; v[1] = vw;
			}
			pCvl.SetRange(v[1], v[0]);
			pCvr.SetRange(v[0], v[1]);
			pCvl.RotateOrg(th);
			pCvl.Translate(p);
			pCvr.RotateOrg(th);
			pCvr.Translate(p);
			m_Shape.add(pCvl);
			m_Shape.add(pCvr);
		} 
		else {
			double xl, xr, yu, yd;
			// Finds where the left circle reaches height h; with rl=10, w=1 and h=6, that gives 9
			// - 0.8*10 = 1.
			if (bCl)
				xl = pl.x - Math.cos(Math.asin(h / rl)) * rl;
			else
				xl = -w;
			if (bCr)
				xr = pr.x - Math.cos(Math.asin(h / rr)) * rr;
			else
				xr = w;
			yu = h; yd = -h;

			Vector2 vlu,vru,vld,vrd;
			vlu = new Vector2(xl, yu);
			vld = new Vector2(xl, yd);
			vru = new Vector2(xr, yu);
			vrd = new Vector2(xr, yd);
			Line2  pLnu = new Line2(vru, vlu.sub(vru));
			Line2  pLnd = new Line2(vld, vrd.sub(vld));
			// For rl >= 0 and rr <= 0, the pieces chain vlu→vld→vrd→vru→vlu in the order they are
			// added below; the other signs swap the range ends and set m_bRevt1t2.
			if (rl >= 0) pCvl.SetRange(vlu, vld);
			else {
				pCvl.SetRange(vld, vlu);
				pCvl.m_bRevt1t2 = true;
			}
			if (rr <= 0) pCvr.SetRange(vrd, vru);
			else {
				pCvr.SetRange(vru, vrd);
				pCvr.m_bRevt1t2 = true;
			}			
			
			pCvl.RotateOrg(th);
			pCvl.Translate(p);
			pCvr.RotateOrg(th);
			pCvr.Translate(p);
			pLnu.RotateOrg(th);
			pLnu.Translate(p);
			pLnd.RotateOrg(th);
			pLnd.Translate(p);
			m_Shape.add(pCvl);
			m_Shape.add(pLnd);
			m_Shape.add(pCvr);
			m_Shape.add(pLnu);
		}
		MakePolyVert();
	}
	
	/*************************************
	 * レイとの交差を線分形状で調べる
	 *	@param	Ray			調べる線分
	 *	@param	t[out]		レイ上のの位置(交差位置までの距離)
	 *	@param	pvCross[out] 交差位置
	 *	@param	pvN[out]	交差点における法線
	 *	@param	bBack		始点が形状の内部にあるレイを無視する
	 *	@return	true:交差あり   false:なし
	 *************************************/
	public boolean LineCross(
		Line2 Ray,
		double[] t, 
		Vector2 pvCross,
		Vector2 pvN,
		boolean bBack)
	{
		double[] tm = new double[2];
		int ns=0;
		Vector2 v1, v2;
		
		boolean bCross = false, bCrs;
		// t[0] ends as FLT_MAX when nothing is hit, and in that case pvCross and pvN are left
		// untouched.
		t[0] = FLT_MAX;
		
		for(int i = 0; i < m_Shape.size(); i++) {
			Curve2 pCv = m_Shape.get(i);
			bCrs = false;
			int nc = pCv.LineCrossT(tm, Ray);
			if(nc > 0) {
				v1 = Ray.PointAtT(tm[0],0);
				v2 = Ray.PointAtT(tm[1],0);
				
				// The first root counts if it lies ahead of the ray start (or bBack is set) and
				// within the piece's range; otherwise the second root is tried, provided it is
				// ahead.
				if((bBack || tm[0]>EPS) && pCv.IsInRange(v1)) {
					bCrs = true;
				}
				else if((nc>1) && (tm[1]>EPS) && pCv.IsInRange(v2)) {
					bCrs = true;
					v1 = v2;
					tm[0] =  tm[1];
				}
				if (bCrs == true) {
					// A hit at the same distance as the best one, such as a corner shared by two
					// edges, averages the normal in as a running mean: (pvN*ns + N)/(ns+1).
					if (Math.abs(t[0]-tm[0]) < EPS) {
						pvN.copy(pvN.mul(ns).add(pCv.Normal(v1)).div(ns+1));
						ns++;
					}
					else if(t[0]>tm[0]) {
						ns = 1;
						t[0] = tm[0];
						pvCross.copy(v1);
						pvN.copy(pCv.Normal(v1));
					}
				}
			}
			bCross |= bCrs;
		}
		return bCross;
	}
	
	
	public void Draw(Canvas canvas,Paint paint, double sc, Matrix3 pT) {
		paint.setStyle(Paint.Style.STROKE);
		
		paint.setStrokeWidth(m_nPenWidth);
		paint.setColor(m_Color);
		
		Vector2 p1,p2;
		// Starting from the last vertex closes the outline. At least one vertex is required, since
		// an empty list makes get(-1) throw.
		p2 = m_VertList.get(m_VertList.size() - 1);
		for(int i=0;i<m_VertList.size();i++) {
			p1 = p2;
			p2 = m_VertList.get(i);
			canvas.drawLine((float)(p1.x*sc),(float)(p1.y*sc),
							(float)(p2.x*sc),(float)(p2.y*sc),paint);
		}
	}
	
	
	/*************************************
	 * 形状から描画用の頂点リストを作成する
	 *************************************/
	public void MakePolyVert() {
		m_VertList.clear();
		for(int i = 0; i < m_Shape.size(); i++) {
			Curve2 pCv = m_Shape.get(i);
			pCv.MakeVert(m_VertList, null);
		}
	}
	
	/*************************************
	 * 形状の内外を判定する(内部にある場合trueを返す）
	 *************************************/
	public boolean PtInPolygon(Vector2 pos) {
		Vector2 p1,p2;
		int i;
		int wn=0;
		if(m_VertList.size()==0) return false;
		p2 = m_VertList.get(m_VertList.size() - 1);
		for(i=0;i<m_VertList.size();i++) {
			p1 = p2;
			p2 = m_VertList.get(i);
			if(p1.y <= pos.y && p2.y > pos.y) {
				double vt = (pos.y   - p1.y) / (p2.y-p1.y);
				if((pos.x < (p1.x + vt * (p2.x - p1.x)))) wn++;
			}
			else if(p1.y > pos.y && p2.y <= pos.y) {
				double vt = (pos.y  - p1.y) / (p2.y - p1.y);
				if((pos.x < (p1.x + vt * (p2.x - p1.x)))) wn--;
			}
		}
		return (wn != 0);
	}
	
	/*************************************
	 * 形状を移動・回転させる
	 * 	@param	pos	基準点の移動先
	 * 	@param	th	基準点を中心とした形状の回転
	 *************************************/
	public void RotateMoveTo(Vector2 pos, double th) {
		// Reduces the angle below 360 in magnitude while keeping its sign.
		th %= 360;
		switch(m_Type) {
		case OBJ_POLY:
			RemoveShape();
			// This reuses the unrotated m_PolyOrg, so each rotation starts from the original
			// vertices instead of compounding.
			MakePolygon(pos, m_PolyOrg, m_PolyOrg.length, th);
			break;
		case OBJ_REGPOLY:					
			RemoveShape();
			MakeRegularPolygon(pos, (int)m_arg[0], m_arg[1], th);
			break;
		case OBJ_RECT:
			RemoveShape();
			MakeRectangle(pos, m_arg[0], m_arg[1], th);
			break;
		case OBJ_CIRCLE:
			RemoveShape();
			MakeCircle(pos, m_arg[0]);
			break;
		case OBJ_ELLIPSE:
			RemoveShape();
			MakeEllipse(pos, m_arg[0], m_arg[1], th);
			break;
		case OBJ_LENS:
			RemoveShape();
			MakeLens(pos, m_arg[0],m_arg[1],m_arg[2],m_arg[3],th);
			break;
		case OBJ_OTHER:
			break;
		}
	}
	/*************************************
	 * 形状を移動させる
	 * 	@param	pos	基準点の移動先
	 *************************************/
	public void MoveTo(Vector2 pos) {
		// Keeps the current angle and changes only the position.
		RotateMoveTo(pos, m_th);
	}
	/*************************************
	 * 形状を回転させる
	 * 	@param	th	基準点を中心とした形状の回転
	 *************************************/
	public void RotateTo(double th) {
		if(m_Type != OBJ_CIRCLE) 
			RotateMoveTo(m_p, th);
	}

	/**
	 * The coefficient accessors do not check nID; any value outside 0..2 throws.
	 */
	public double GetRefractiveIndex(int nID) {
		return m_n[nID];
	}
	public void SetRefractiveIndex(int nID, double n) {
		m_n[nID] = n;
	}
	public double GetAbsorptionCoeff(int nID) {
		return m_a[nID];
	}
	public void SetAbsorptionCoeff(int nID, double a) {
		m_a[nID] = a;
	}
	
	public double GetDiffuseFactor(int nID) {
		return m_d[nID];
	}
	public void SetDiffuseFactor(int nID, double d) {
		m_d[nID] = d;
	}
	
}
