/*
 * Represents a plane conic as a symmetric 3x3 coefficient matrix m_M in its own defining frame,
 * placed in the world by position m_p and angle m_th. StandardForm rotates and translates the
 * world-frame matrix into a canonical form, picks one of the QT_ types, and caches the result in
 * m_Ms, m_ps and m_ths. Most queries and mutators re-run it first, so the cache follows the
 * current pose. A parameter t maps to points through that canonical form: an angle for ellipse and
 * hyperbola, a linear parameter for parabola and lines. That parameter drives range checks,
 * intersections and polyline output.
 */
package mie_u.mach.robot.geometry;

import java.util.ArrayList;

/**
 * <p>
 * Objects in two dimension defined by the function
 * AX^2+BY^2+C+2DXY+2EX+2FY=0 is said to be "Quadratic-2D". Besides the
 * proper conics it also covers the degenerate cases such as straight lines.
 * </p>
 */
@SuppressWarnings("unused")
public class Quad2 extends Curve2 {

	static final double PI = 3.14159265358979323846;
	static final double HALFPI = 1.5707963267948966192;
	static final double TWOPI = 6.28318530717958647692;

	/**
	 * Type codes returned by StandardForm; each value is also the index of its label in m_szType,
	 * and QT_NONE (11) selects the trailing empty string.
	 */
	static public final int QT_PARABOLA = 0;
	static public final int QT_HYPERBOLA = 1;
	static public final int QT_ELLIPSE = 2;
	static public final int QT_NULL_ELLIPSE = 3;
	static public final int QT_2LINE = 4;
	static public final int QT_PARA_LINE = 5;
	static public final int QT_1LINE = 6;
	static public final int QT_POINT = 7;
	static public final int QT_NULL_LINE = 8;
	static public final int QT_FALSE = 9;
	static public final int QT_TRUE = 10;
	static public final int QT_NONE = 11;

	static public String[] m_szType = { "放物線", "双曲線", "楕円", "空集合(虚楕円)",
			"交差二直線", "平行二直線", "一直線", "一点", "空集合(虚平行二直線)", "偽", "真", "" };

	/**
	 * 陰関数の形 陰関数係数行列 [m_00*x^2 + m_11*y^2 + m_22 + 2*m_01*x*y + 2*m_02*x + 2*m_12*y = 0]
	 */
	public Matrix3 m_M = new Matrix3();

	/**
	 * 標準形の陰関数係数行列
	 */
	public Matrix3 m_Ms = new Matrix3();

	/**
	 * 定義座標へ戻す変換 x' = Ts * x+ps
	 */
	public Vector2 m_ps = new Vector2();

	/**
	 * 定義座標へ戻す変換 x' = Ts * x+ps  (th)
	 */
	public double m_ths;

	/**
	 * 凸側の法線ベクトルが連続かどうかのフラグ
	 */
	public boolean m_bConvex;

	/**
	 * 2次曲線同士の交点を求める方式の切り替え番号 (0: method1, それ以外: method2)
	 */
	public int m_nQCPMethod;

	/**
	 * 点列出力する際の分割点の数
	 */
	public int m_nDiv;

	/**
	 * 2次曲線のType
	 */
	public int m_QType;

	/**
	 * Default shape is the matrix diag(1,1,-1), i.e. the unit circle x^2+y^2-1=0, over the full
	 * angle range; m_QType stays QT_NONE because StandardForm is not run here.
	 */
	public Quad2() {
		m_t1 = 0;
		m_t2 = TWOPI;
		m_M = new Matrix3();
		m_M.Identity();
		m_M.Scale(1, 1, -1);
		m_bConvex = true;
		m_nQCPMethod = 1;
		m_nDiv = CURVE_MIN_DIV;
		m_QType = QT_NONE;
		m_bRevt1t2 = false;
	}

	/**
	 * 陰関数からの生成
	 *
	 * @param p
	 *            移動後の中心座標
	 * @param Ku
	 *            陰関数係数
	 * @param Kl
	 *            陰関数係数
	 * @param Ks
	 *            陰関数係数
	 * @param Kuv
	 *            陰関数係数
	 * @param Ksu
	 *            陰関数係数
	 * @param Ksl
	 *            陰関数係数
	 * @param th
	 *            回転角
	 * @param t1
	 *            範囲の開始
	 * @param t2
	 *            範囲の終了
	 * @param bConvex
	 *            法線の向き
	 */
	public Quad2(Vector2 p, double Ku, double Kl, double Ks, double Kuv, double Ksu,
			double Ksl, double th, double t1, double t2, boolean bConvex) {
		m_p.copy(p);
		m_th = th;
		m_t1 = t1;
		m_t2 = t2;
		// The six coefficients are placed symmetrically, so Kuv, Ksu and Ksl each fill both mirror
		// positions of the matrix.
		m_M = new Matrix3(Ku, Kuv, Ksu, Kuv, Kl, Ksl, Ksu, Ksl, Ks);
		m_bConvex = bConvex;
		m_nQCPMethod = 1;
		m_nDiv = CURVE_MIN_DIV;
		double[] ths = { 0 };
		// Classifying at construction fills m_Ms, m_ps and m_ths so later queries start from a
		// consistent cache; ths is a one-element array because StandardForm returns the angle
		// through it.
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		m_bRevt1t2 = false;
	}

	/**
	 * 陰関数からの生成
	 *
	 * @param p
	 *            移動後の中心座標
	 * @param pr
	 *            陰関数係数
	 * @param th
	 *            回転角
	 * @param t1
	 *            範囲の開始
	 * @param t2
	 *            範囲の終了
	 * @param bConvex
	 *            法線の向き
	 */
	public Quad2(Vector2 p, double[] pr, double th, double t1, double t2, boolean bConvex) {
		m_p.copy(p);
		m_th = th;
		m_t1 = t1;
		m_t2 = t2;
		// pr uses the layout [xx, yy, const, xy, x, y], the same layout GetImplicitCoeff and
		// GetOriginalImplicitCoeff write, so their output can be passed back in here.
		m_M = new Matrix3(pr[0], pr[3], pr[4], pr[3], pr[1], pr[5], pr[4],
				pr[5], pr[2]);
		m_bConvex = bConvex;
		m_nQCPMethod = 1;
		m_nDiv = CURVE_MIN_DIV;
		double[] ths = { 0 };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		m_bRevt1t2 = false;
	}

	/**
	 * qrの内容をコピーする
	 *
	 * @param qr
	 *            コピー元
	 * @return this
	 */
	public Quad2 copy(Quad2 qr) {
		// Copies every field, including the cached standard form and type, so the copy needs no
		// reclassification.
		m_p.copy(qr.m_p);
		m_th = qr.m_th;
		m_t1 = qr.m_t1;
		m_t2 = qr.m_t2;
		m_M.copy(qr.m_M);
		m_bConvex = qr.m_bConvex;
		m_nQCPMethod = qr.m_nQCPMethod;
		m_nDiv = qr.m_nDiv;
		m_QType = qr.m_QType;
		m_Ms.copy(qr.m_Ms);
		m_ps.copy(qr.m_ps);
		m_ths = qr.m_ths;
		m_bRevt1t2 = qr.m_bRevt1t2;
		return this;
	}

	/**
	 * 放物線
	 *
	 * @param p
	 *            座標系中心
	 * @param a
	 *            係数
	 * @param bXsym
	 *            x軸対称かどうか
	 * @param th
	 *            回転角
	 * @param t1
	 *            範囲の開始
	 * @param t2
	 *            範囲の終了
	 * @param bConvex
	 *            法線の向き
	 */
	public void MakeParabola(Vector2 p, double a, boolean bXsym, double th, double t1,
			double t2, boolean bConvex) {
		m_p.copy(p);
		m_th=th;
		m_M.Null();
		// With bXsym the matrix encodes y^2 - a*x = 0 (axis along x); otherwise it encodes x^2 -
		// a*y = 0. The linear entries hold -a/2 because the implicit form doubles them.
		if (bXsym) {
			m_M.m_11 = 1;
			m_M.m_02 = m_M.m_20 = -a * 0.5;
		} else {
			m_M.m_00 = 1;
			m_M.m_12 = m_M.m_21 = -a * 0.5;
		}
		m_t1 = t1;
		m_t2 = t2;
		m_bConvex = bConvex;
		// The value seeded into ths is ignored because bForce is true; StandardForm overwrites it.
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		m_bRevt1t2 = false;
	}

	/**
	 * 双曲線
	 *
	 * @param p
	 *            座標系中心
	 * @param a
	 *            半径
	 * @param b
	 *            半径
	 * @param th
	 *            回転角
	 * @param t1
	 *            範囲の開始
	 * @param t2
	 *            範囲の終了
	 * @param bConvex
	 *            法線の向き
	 */
	public void MakeHyperbola(Vector2 p, double a, double b, double th, double t1,
			double t2, boolean bConvex) {
		double[] ths;
		m_p.copy(p);
		m_th=th;
		m_M.Identity();
		// Encodes x^2/a^2 - y^2/b^2 - 1 = 0, a hyperbola opening along the local x axis.
		m_M.Scale(1 / (a * a), -1 / (b * b), -1);
		m_t1 = t1;
		m_t2 = t2;
		m_bConvex = bConvex;
		ths = new double[1];
		ths[0] = m_ths;
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		m_bRevt1t2 = false;
	}

	/**
	 * 楕円
	 *
	 * @param p
	 *            座標系中心
	 * @param a
	 *            x方向の半径
	 * @param b
	 *            y方向の半径
	 * @param th
	 *            回転角
	 * @param t1
	 *            範囲の開始
	 * @param t2
	 *            範囲の終了
	 * @param bConvex
	 *            法線の向き
	 */
	public void MakeEllipse(Vector2 p, double a, double b, double th, double t1,
			double t2, boolean bConvex) {

		double[] ths;
		m_p.copy(p);
		m_th=th;
		m_M.Identity();
		// Encodes x^2/a^2 + y^2/b^2 - 1 = 0.
		m_M.Scale(1 / (a * a), 1 / (b * b), -1);
		m_t1 = t1;
		m_t2 = t2;
		m_bConvex = bConvex;
		ths = new double[1];
		ths[0] = m_ths;
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		m_bRevt1t2 = false;
		// Scales the sample count with size and swept angle. Example: a=b=10 over a full turn
		// gives sqrt(100)*1*5 = 50 divisions. m_nDiv is only raised here, never lowered.
		int n = Equation.nint(Math.sqrt(Math.abs(a * b)) * Math.abs(t2 - t1) / TWOPI * 5);
		if (m_nDiv < n) {
			m_nDiv = n;
		}
	}

	/**
	 * 円
	 *
	 * @param p
	 *            座標系中心
	 * @param r
	 *            半径
	 * @param bConvex
	 *            法線の向き
	 */
	public void MakeCircle(Vector2 p, double r, boolean bConvex) {
		// A circle is an ellipse with equal radii over the full range 0..2π with no rotation.
		MakeEllipse(p, r, r, 0, 0, TWOPI, bConvex);
	}

	/**
	 * 直線との交点パラメータを計算
	 *
	 * @param pt
	 *            結果 t[0]<=t[1]  交点が無い場合は変更しない
	 * @param ln
	 *            直線
	 * @return int Equation.quadr の戻り値
	 *
	 */
	@Override
	public int LineCrossT(double[] pt, Line2 ln) {
		double[] x = new double[2];
		double[] y = new double[2];
		double[] Vec = new double[3];
		double d;
		// Works on the world-frame matrix, so the line needs no conversion into the curve's frame.
		Matrix3 M = TransformedMatrix();
		Vector3 p = new Vector3(), n;
		// The point gets w=1 and the direction gets w=0, so substituting p + t*v into x^T M x
		// gives (v·Mv)t^2 + 2(p·Mv)t + p·Mp = 0, whose three coefficients go to Equation.quadr
		// highest degree first.
		p.Homogeneous(ln.m_p);// 直線上の一点
		n = new Vector3(ln.m_v.x, ln.m_v.y, 0);// 直線の向き
		Vec[0] = n.Dot(M.mul(n));
		Vec[1] = 2 * p.Dot(M.mul(n));
		Vec[2] = p.Dot(M.mul(p));
		int nCP = Equation.quadr(Vec, x, y);
		// pt is written only when the returned count is positive; both slots are copied even for a
		// single root, and only a two-root result is sorted ascending.
		if (nCP > 0) {
			pt[0] = x[0];
			pt[1] = x[1];
			if (nCP > 1 && pt[0] > pt[1]) {
				d = pt[0];
				pt[0] = pt[1];
				pt[1] = d;
			}
		}
		return (nCP);
	}

	/**
	 * 直線との交点を列挙
	 *
	 * @param pv
	 *            結果
	 * @param ln
	 *            直線
	 * @return int 交点数
	 *
	 */
	@Override
	public int LineCrossPoint(Vector2[] pv, Line2 ln) {
		int nCP;
		double[] t = new double[2];
		nCP = LineCrossT(t, ln);
		if (nCP > 0) {
			// pv must hold two allocated vectors, because both are overwritten whenever any
			// crossing is found.
			pv[0].copy(ln.PointAtT(t[0], 0));
			pv[1].copy(ln.PointAtT(t[1], 0));
		}
		return (nCP);
	}

	/**
	 * qdとの交点を列挙
	 *
	 * @param pv
	 *            解
	 * @param qd
	 *            交点をとる２次曲線
	 * @return int 解の数、最大４
	 *
	 */
	@Override
	public int QuadCrossPoint(Vector2[] pv, Quad2 qd) {
		// m_nQCPMethod selects the algorithm; the constructors set it to 1, so the pencil method
		// is the default.
		if (m_nQCPMethod == 0)
			return (QuadCrossPointMethod1(pv, qd));
		return (QuadCrossPointMethod2(pv, qd));
	}

	/**
	 * qdとの交点を列挙 xについての4次方程式を解く方法
	 *
	 * @param pv
	 *            解
	 * @param qd
	 *            交点をとる２次曲線
	 * @return int 解の数　最大４
	 *
	 * @see QuadCrossPoint(Vector2 pv[], Quad2 qd)
	 */
	public int QuadCrossPointMethod1(Vector2[] pv, Quad2 qd) {
		double[] pvec = new double[5];
		double[] x = new double[4], y = new double[4];
		double[] xg = new double[2];
		double[] yg = new double[2];
		double d;
		double eps = 1e-5;
		Vector2 p = new Vector2();
		Vector3 ph = new Vector3();
		Matrix3 M1 = TransformedMatrix();
		Matrix3 M2 = qd.TransformedMatrix();

		// The five coefficients come from eliminating y between the two world-frame conics;
		// pvec[0] is the x^4 coefficient and pvec[4] the constant term, matching the highest-first
		// order used for Equation.quadr.
		pvec[4] = M1.m_11 * M1.m_11 * M2.m_22 * M2.m_22 - 2 * M1.m_11
				* (M2.m_11 * M2.m_22 * M1.m_22 + 2 * M2.m_12
						* (-(M1.m_22 * M2.m_12) + M2.m_22 * M1.m_12)) + M2.m_11
				* (M2.m_11 * M1.m_22 * M1.m_22 + 4 * M1.m_12
						* (-(M1.m_22 * M2.m_12) + M2.m_22 * M1.m_12));
		pvec[3] = 4 * (M1.m_11
				* M1.m_11
				* M2.m_22
				* M2.m_02
				- M1.m_11
				* (M2.m_11 * M1.m_22 * M2.m_02 + M2.m_11 * M2.m_22 * M1.m_02
						- 2 * M1.m_22 * M2.m_01 * M2.m_12 + M2.m_22 * M1.m_01
						* M2.m_12 - 2 * M1.m_02 * M2.m_12 * M2.m_12 + M2.m_22
						* M2.m_01 * M1.m_12 + 2 * M2.m_02 * M2.m_12 * M1.m_12) + M2.m_11
				* (M2.m_11 * M1.m_22 * M1.m_02 - M1.m_22 * (M1.m_01 * M2.m_12
						+ M2.m_01 * M1.m_12) + 2 * M1.m_12 * (M2.m_22 * M1.m_01
						- M1.m_02 * M2.m_12 + M2.m_02 * M1.m_12)));
		pvec[2] = -2
				* (M1.m_00
						* (M2.m_11 * M1.m_11 * M2.m_22 - M2.m_11 * M2.m_11
								* M1.m_22 - 2 * M1.m_11 * M2.m_12 * M2.m_12 + 2
								* M2.m_11 * M2.m_12 * M1.m_12) + M2.m_00
						* (-(M1.m_11 * M1.m_11 * M2.m_22) + M2.m_11 * M1.m_11
								* M1.m_22 + 2 * M1.m_11 * M2.m_12 * M1.m_12
								- 2 * M2.m_11 * M1.m_12 * M1.m_12) - 2
						* (M1.m_11 * M1.m_11 * M2.m_02 * M2.m_02 + M2.m_11
								* (-(M1.m_22 * M2.m_01 * M1.m_01) + M2.m_22
										* M1.m_01 * M1.m_01 + M2.m_11 * M1.m_02
										* M1.m_02 - 2 * M1.m_01 * M1.m_02
										* M2.m_12 + 4 * M1.m_01 * M2.m_02
										* M1.m_12 - 2 * M2.m_01 * M1.m_02
										* M1.m_12) + M1.m_11
								* (M1.m_22 * M2.m_01 * M2.m_01 - M2.m_22 * M2.m_01
										* M1.m_01 - 2
										* (M2.m_11 * M2.m_02 * M1.m_02
												+ M1.m_01 * M2.m_02 * M2.m_12
												- 2 * M2.m_01 * M1.m_02
												* M2.m_12 + M2.m_01 * M2.m_02
												* M1.m_12))));
		pvec[1] = -4
				* (-2 * (M1.m_11 * M2.m_01 - M2.m_11 * M1.m_01)
						* (-(M1.m_01 * M2.m_02) + M2.m_01 * M1.m_02) + M2.m_00
						* (-(M1.m_11 * M1.m_11 * M2.m_02) + M2.m_11 * M1.m_11
								* M1.m_02 + M1.m_11 * M1.m_01 * M2.m_12 + M1.m_11
								* M2.m_01 * M1.m_12 - 2 * M2.m_11 * M1.m_01
								* M1.m_12) + M1.m_00
						* (-(M2.m_11 * M2.m_11 * M1.m_02) - 2 * M1.m_11
								* M2.m_01 * M2.m_12 + M2.m_11
								* (M1.m_11 * M2.m_02 + M1.m_01 * M2.m_12 + M2.m_01
										* M1.m_12)));
		pvec[0] = M1.m_00 * M1.m_00 * M2.m_11 * M2.m_11 - 2 * M1.m_00
				* (M2.m_00 * M2.m_11 * M1.m_11 + 2 * M2.m_01
						* (-(M1.m_11 * M2.m_01) + M2.m_11 * M1.m_01)) + M2.m_00
				* (M2.m_00 * M1.m_11 * M1.m_11 + 4 * M1.m_01
						* (-(M1.m_11 * M2.m_01) + M2.m_11 * M1.m_01));

		// Keeps roots whose imaginary part is below eps and compacts them to the front of x,
		// dropping any x already kept within eps, so a double root is processed once.
		int nFrx = 0;// 実数解の数
		int nq = Equation.quart(pvec, x, y);
		if (nq >= 0) {
			for (int i = 0; i < 4; i++) {
				if (Math.abs(y[i]) < eps) {// 虚部が0
					int j;
					for (j = 0; j < nFrx; j++) {
						if (Math.abs(x[i] - x[j]) < eps)
							break;// 既存チェック
					}
					if (j == nFrx) {// 既存に無い
						x[nFrx++] = x[i];
					}
				}
			}
		}

		// For each real x, solves this curve's equation as a quadratic in y, m_11 y^2 + 2(m_01 x +
		// m_12) y + (m_00 x^2 + 2 m_02 x + m_22) = 0, then keeps only the points that also satisfy
		// qd within eps; pv must hold four allocated vectors.
		int n = 0;
		for (int i = 0; i < nFrx && n < 4; i++) {
			pvec[0] = M1.m_11;
			pvec[1] = 2 * (M1.m_01 * x[i] + M1.m_12);
			pvec[2] = M1.m_00 * x[i] * x[i] + 2 * M1.m_02 * x[i] + M1.m_22;
			int m = Equation.quadr(pvec, xg, yg);
			if (m > 0) {
				p.copy(new Vector2(x[i], xg[0]));
				ph.Homogeneous(p);
				d = ph.Dot(M2.mul(ph));
				if (Math.abs(d) < eps) {
					pv[n++].copy(p);
				}
				if (m == 2 && n < 4) {
					p.copy(new Vector2(x[i], xg[1]));
					ph.Homogeneous(p);
					if (Math.abs(ph.Dot(M2.mul(ph))) < eps) {
						pv[n++].copy(p);
					}
				}
			}
		}
		return (n);
	}

	/**
	 * qdとの交点を列挙 2次曲線束の退化した曲線を2直線に分解する方法
	 *
	 * @param pv
	 *            解
	 * @param qd
	 *            交点をとる２次曲線
	 * @return int 解の数　最大４
	 *
	 * @see QuadCrossPoint(Vector2 pv[], Quad2 qd)
	 */
	public int QuadCrossPointMethod2(Vector2[] pv, Quad2 qd) {
		double[] Co = new double[4];
		double[] t = new double[3];
		double[] x = new double[3];
		double[][] c = { { 0.0, 0.0, 0.0 }, { 0.0, 0.0, 0.0 } };
		double eps = 1e-6;
		Quad2 qb = new Quad2();
		Line2 ln = new Line2();
		Matrix3 M1 = TransformedMatrix();
		Matrix3 M2 = qd.TransformedMatrix();

		// Co holds det(M1 + t*M2) as a cubic in t: Co[3] is det(M1), Co[0] is det(M2), and the
		// middle terms are the mixed minors. A root t makes the pencil member singular, so that
		// member is a line pair through all common points.
		Co[3] = M1.m_00 * M1.m_11 * M1.m_22 - M1.m_22 * M1.m_01 * M1.m_01
				- M1.m_11 * M1.m_02 * M1.m_02 + 2 * M1.m_01 * M1.m_02
				* M1.m_12 - M1.m_00 * M1.m_12 * M1.m_12;
		Co[2] = M2.m_00 * M1.m_11 * M1.m_22+ M1.m_00 * M2.m_11 * M1.m_22+ M1.m_00
				* M1.m_11 * M2.m_22- M2.m_22 * M1.m_01 * M1.m_01- 2 * M1.m_22
				* M1.m_01 * M2.m_01 - M2.m_11 * M1.m_02 * M1.m_02- 2 * M1.m_11
				* M1.m_02 * M2.m_02+ 2 *M2.m_01 * M1.m_02 * M1.m_12+ 2 * M1.m_01
				* M2.m_02 * M1.m_12 - M2.m_00* M1.m_12 * M1.m_12+ 2 * M1.m_01
				* M1.m_02 *M2.m_12 - 2 * M1.m_00 * M1.m_12 * M2.m_12;
		Co[1] = M2.m_00 * M2.m_11 * M1.m_22 + M2.m_00 * M1.m_11* M2.m_22 + M1.m_00* M2.m_11
				* M2.m_22 - 2 * M2.m_22 * M1.m_01 * M2.m_01- M1.m_22* M2.m_01 * M2.m_01 - 2 * M2.m_11
				* M1.m_02 *M2.m_02 - M1.m_11 * M2.m_02* M2.m_02 + 2 * M2.m_01
				* M2.m_02 * M1.m_12 + 2 * M2.m_01 * M1.m_02 * M2.m_12 + 2
				* M1.m_01 * M2.m_02 * M2.m_12- 2 *M2.m_00 * M1.m_12 * M2.m_12 - M1.m_00 * M2.m_12 * M2.m_12;
		Co[0] = M2.m_00 * M2.m_11 * M2.m_22- M2.m_22 * M2.m_01 * M2.m_01- M2.m_11
				* M2.m_02 * M2.m_02 + 2 * M2.m_01 * M2.m_02 * M2.m_12 - M2.m_00
				* M2.m_12 * M2.m_12;

		int nc = Equation.cubic(Co, t, x);
		for (int j = 0; j < nc; j++) {
			// Only roots whose companion output is exactly zero are used, which treats them as
			// real.
			if (x[j] == 0) {
				Matrix3 M = M1.add(M2.mul(t[j]));
				// Factorize rescales the temporary M in place and returns the line coefficients in
				// c.
				int n = Factorize(M, c);
				if (n > 0) {
					// qb holds this curve's world-frame matrix so LineCrossPoint can intersect
					// each factor line with this curve.
					qb.m_M.copy(M1);
					int nm = 0;
					for (int i = 0; i < n && nm < 4; i++) {
						// A factor a*x + b*y + c = 0 has direction (b, -a). Its base point is the
						// y-intercept (0, -c/b) when a is near zero, otherwise the x-intercept
						// (-c/a, 0).
						ln.m_v.copy(new Vector2(c[i][1], -c[i][0]));
						if (Math.abs(c[i][0]) < EPS)
							ln.m_p.copy(new Vector2(0, -c[i][2] / c[i][1]));
						else
							ln.m_p.copy(new Vector2(-c[i][2] / c[i][0], 0));
						// LineCrossPoint always writes two slots; once three points are stored,
						// the second slot is a throwaway vector, so pv never receives more than
						// four entries.
						int k = qb.LineCrossPoint(new Vector2[] {
								pv[nm],
								nm < 3 ? pv[nm + 1] : new Vector2() }, ln);
						if (k > 0)
							nm += k;
					}
					// 重複を消去する
					int nf = 0;
					for (int i = 0; i < nm; i++) {
						int k;
						for (k = 0; k < nf; k++) {
							if (Math.abs(pv[i].x - pv[k].x) < eps
									&& Math.abs(pv[i].y - pv[k].y) < eps)
								break;// 既存チェック
						}
						if (k == nf) {// 既存に無い
							pv[nf++].copy(pv[i]);
						}
					}

					// Returns at the first pencil root that yields points; otherwise the next root
					// is tried, and 0 means no root gave any crossing.
					if (nf > 0)
						return (nf);
				}// if n
			}
		}
		return (0);
	}

	/**
	 * 標準形と標準形からの逆変換を求め、2次曲線の種類を返す
	 *
	 * @param pp
	 *            逆変換要素１
	 * @param pth
	 *            逆変換要素２
	 * @param pM
	 *            標準型に変換された行列
	 * @param bForce
	 *            強制実行するかどうかの変数
	 * @return Type QT.
	 */
	public int StandardForm(Vector2 pp, double[] pth, Matrix3 pM, boolean bForce) {
		Matrix3 T = new Matrix3();
		double[] a = new double[3];
		double[] x = new double[2];
		double[] y = new double[2];
		int Type;

		// With bForce false and a type already known, the cached values are returned unchanged;
		// every caller shown passes true.
		if (bForce || m_QType == QT_NONE) {
			double d, D1, dw, s;
			Matrix3 M = TransformedMatrix();
			// D1 is the full determinant, d the determinant of the quadratic 2x2 block and s its
			// trace. Example: x^2+y^2-4 gives d=1, s=2, D1=-4.
			D1 = M.Det();
			d = M.m_00 * M.m_11 - M.m_01 * M.m_10;
			s = M.m_00 + M.m_11;
			pM.copy(M);
			pp.copy(new Vector2(0, 0));
			pth[0] = 0;
			a[0] = 1;
			a[1] = -s;
			a[2] = d;
			Equation.quadr(a, x, y);
			// Half of atan2(2*m01, m00-m11) is the rotation that removes the xy term, so pM
			// becomes diagonal in its quadratic part.
			pth[0] = Math.atan2((2 * M.m_01), (M.m_00 - M.m_11)) / 2;
			T.Rotate(pth[0]);
			pM.copy(TransformedMatrix(M, T));
			// When d is near zero the quadratic part has rank at most one, giving the parabola and
			// line cases. The code shifts along the surviving squared axis to cancel that axis's
			// linear term.
			if (Math.abs(d) < EPS) {
				T.Identity();
				pp.y = 0;
				pp.x = 0;
				if (Math.abs(pM.m_00) > EPS) {
					pp.x = -pM.m_02 / pM.m_00;
				} else if (Math.abs(pM.m_11) > EPS) {
					pp.y = -pM.m_12 / pM.m_11;
				}
				T.Translate(pp.x, pp.y);
				pM.copy(TransformedMatrix(pM, T));
				// If the full determinant is nonzero, the curve is a parabola. A second shift
				// along the other axis, by -m22/(2*linear term), cancels the constant, leaving
				// only one squared and one linear term.
				if (Math.abs(D1) > EPS) {
					T.Identity();
					if (Math.abs(pM.m_02) > EPS) {
						dw = -pM.m_22 / pM.m_02 * 0.5;
						pp.x += dw;
						T.Translate(dw, 0.0);
					} else {
						dw = -pM.m_22 / pM.m_12 * 0.5;
						pp.y += dw;
						T.Translate(0.0, dw);
					}
					pM.copy(TransformedMatrix(pM, T));
					Type = QT_PARABOLA;
				} else {
					if (Math.abs(pM.m_00) > EPS
							|| Math.abs(pM.m_11) > EPS) {
						// d1 and d2 are 2x2 minors of the unrotated matrix. A negative minor means
						// the squared part meets a constant of opposite sign, giving two real
						// parallel lines. A positive minor gives none, and zero gives one double
						// line.
						double d1 = M.m_00 * M.m_22 - M.m_02 * M.m_02;
						double d2 = M.m_11 * M.m_22 - M.m_12 * M.m_12;
						if (d1 < -EPS || d2 < -EPS) {
							Type = QT_PARA_LINE;
						} else if (d1 > EPS || d2 > EPS) {
							Type = QT_NULL_LINE;
						} else {
							Type = QT_1LINE;
						}
					} else if (Math.abs(pM.m_02) > EPS
							|| Math.abs(pM.m_12) > EPS) {
						Type = QT_1LINE;
					} else if (Math.abs(pM.m_22) > EPS) {
						Type = QT_FALSE;
					} else {
						Type = QT_TRUE;
					}
				}
			} else {
				T.Identity();
				// With a nonsingular quadratic block the center lies where both rotated linear
				// terms vanish, at (-m02/m00, -m12/m11).
				pp.x = -pM.m_02 / pM.m_00;
				pp.y = -pM.m_12 / pM.m_11;
				T.Translate(pp.x, pp.y);
				pM.copy(TransformedMatrix(pM, T));
				// Example: x^2+y^2-4 has d>0 and s*D1 = -8 < 0, so it is an ellipse; x^2+y^2+4
				// gives s*D1 = 8 > 0 and is the empty imaginary ellipse. With d<0, D1 separates a
				// hyperbola from a crossing line pair.
				if (d > 0) {
					if (Math.abs(D1) < EPS) {
						Type = QT_POINT;
					} else if (s * D1 > 0) {
						Type = QT_NULL_ELLIPSE;
					} else {
						Type = QT_ELLIPSE;
					}
				} else {
					if (Math.abs(D1) < EPS) {
						Type = QT_2LINE;
					} else {
						Type = QT_HYPERBOLA;
					}
				}
			}
			// The shift was found in the rotated frame, so it is rotated back by pth before being
			// returned.
			pp.Rotate(pth[0]);
		} else {
			pp.copy(m_ps);
			pth[0] = m_ths;
			pM.copy(m_Ms);
			Type = m_QType;
		}
		return (Type);
	}

	/**
	 * 2直線への分解
	 *
	 * @param M
	 *            3次行列
	 * @param c
	 *            直線のパラメータ
	 * @return int 直線の数
	 *
	 */
	public int Factorize(Matrix3 M, double[][] c) {
		double[] a = new double[4];
		double[] b2t = new double[2];
		double[] c2t = new double[2];
		double[] b2y = new double[2];
		double[] c2y = new double[2];
		double a1=0,a2=0, b1=0, b2=0, c1=0, c2=0;
		int k, m, n, i, j;
		double eps = 1e-6;

		// With m00 normalized to 1, it seeks (x + b1*y + c1)(x + b2*y + c2). Matching terms gives
		// b1+b2 = 2*m01, b1*b2 = m11, c1+c2 = 2*m02 and c1*c2 = m22, so b2 and c2 are roots of the
		// two quadratics below. M is overwritten by the scaled copy.
		if (Math.abs(M.m_00) > eps) {
			M.copy(M.mul(1 / M.m_00));
			a1 = a2 = 1;
			a[0] = 1;
			a[1] = -2 * M.m_01;
			a[2] = M.m_11;
			k = Equation.quadr(a, b2t, b2y);
			a[0] = 1;
			a[1] = -2 * M.m_02;
			a[2] = M.m_22;
			m = Equation.quadr(a, c2t, c2y);
			if (k <= 0 || m <= 0)
				return 0;
			n = 0;
			// 分解が見つかるまで探す
			for (i = 0; i < k && n == 0; i++) {
				b2 = b2t[i];
				b1 = 2 * M.m_01 - b2;
				for (j = 0; j < m; j++) {
					c2 = c2t[j];
					c1 = 2 * M.m_02 - c2;
					// Each pairing of roots is accepted only if it also reproduces the y
					// coefficient b1*c2 + b2*c1 = 2*m12. Equal factors count as one double line.
					if (Math.abs(b1 * c2 + b2 * c1 - 2 * M.m_12) < eps) {
						if (Math.abs(b1 - b2) < eps
								&& Math.abs(c1 - c2) < eps) {
							n = 1;
						} else {
							n = 2;
						}
						break;
					}
				}
			}
		} else {
			// Without an x^2 term, with m11 normalized to 1, it seeks (a1*x + y + c1)(y + c2). a1
			// = 2*m01 matches the xy term, c2 is a root from c1+c2 = 2*m12 and c1*c2 = m22, and
			// the x term a1*c2 = 2*m02 is the acceptance test.
			if (Math.abs(M.m_11) > eps) {
				M.copy(M.mul(1 / M.m_11));
				b1 = b2 = 1;
				a1 = 2 * M.m_01;
				a2 = 0;
				a[0] = 1;
				a[1] = -2 * M.m_12;
				a[2] = M.m_22;
				m = Equation.quadr(a, c2t, c2y);
				if (m <= 0)
					return 0;
				n = 0;
				for (i = 0; i < m && n == 0; i++) {
					c2 = c2t[i];
					c1 = 2 * M.m_12 - c2;
					if (Math.abs(a1 * c2 - 2 * M.m_02) < eps) {
						if (Math.abs(a1) < eps
								&& Math.abs(c1 - c2) < eps) {
							n = 1;
						} else {
							n = 2;
						}
						break;
					}
				}

			} else {
				// With only an xy term among the squares, scaling by 0.5/m01 makes that term xy.
				// The factors are then (x + c1)(y + c2) with c1 = 2*m12 and c2 = 2*m02, valid when
				// c1*c2 equals the constant.
				if (Math.abs(M.m_01) > eps) {
					M.copy(M.mul(0.5 / M.m_01));
					a1 = b2 = 1.0;
					b1 = a2 = 0;
					c1 = 2 * M.m_12;
					c2 = 2 * M.m_02;
					if (Math.abs(c1 * c2 - M.m_22) < eps) {
						n = 2;
					} else {
						n = 0;
					}
				} else {
					a1 = 2 * M.m_02;
					b1 = 2 * M.m_12;
					c1 = M.m_22;
					if (Math.abs(a1) > eps
							|| Math.abs(b1) > eps) {
						n = 1;
					} else {
						n = 0;
					}
				}
			}
		}
		// Row i of c holds line i as (a, b, c) for a*x + b*y + c = 0; the rows are filled even
		// when n is 0 or 1.
		c[0][0] = a1;
		c[0][1] = b1;
		c[0][2] = c1;
		c[1][0] = a2;
		c[1][1] = b2;
		c[1][2] = c2;
		return (n);
	}

	/**
	 * 点pに対応するtを求める
	 *
	 * @param pt
	 *            Tパラメータ（出力）
	 * @param p
	 *            点
	 * @return boolean Falseならpがこの2次曲線上に無い
	 */
	@Override
	public boolean GetTofPoint(double[] pt, Vector2 p) {
		final double eps = 1e-6;
		Matrix3 Ti = new Matrix3();
		Vector3 ph = new Vector3();
		double[] ths = new double[1];
		ths[0] = m_ths;
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		// Applies the inverse of the cached standard-form rotation and shift, so the point can be
		// tested against m_Ms directly.
		Ti.Translate(-m_ps.x, -m_ps.y);
		Ti.Rotate(-m_ths);
		ph.Homogeneous(p);
		ph = Ti.mul(ph);
		boolean z;
		double dp = ph.Dot(m_Ms.mul(ph));
		// A point counts as on the curve when |x^T Ms x| is at most 1e-6; otherwise pt is left
		// untouched.
		if (Math.abs(dp) > eps) {
			z = false;// 点が曲線上に無い
		} else {
			pt[0] = 0;
			switch (m_QType) {
			case QT_PARABOLA:
				// Inverts the parabola parametrization in PointAtT, where the linear coordinate is
				// -2*m12*t (or -2*m02*t), so t = -coordinate/(2*m12).
				if (Math.abs(m_Ms.m_00) > EPS)
					pt[0] = (Math.abs(m_Ms.m_12) < EPS) ? 0.0
							: (-ph.x / m_Ms.m_12 * 0.5);
				else
					pt[0] = (Math.abs(m_Ms.m_02) < EPS) ? 0.0
							: (-ph.y / m_Ms.m_02 * 0.5);
				break;
			case QT_ELLIPSE:
				double a = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_00));
				double b = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_11));
				// Eccentric angle in [0, 2π): atan2 gives (-π, π] and negative values are shifted
				// up by 2π.
				pt[0] = Math.atan2(ph.y / b, ph.x / a);
				if (pt[0] < 0)
					pt[0] += TWOPI;
				break;
			case QT_HYPERBOLA:
				a = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_00));
				b = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_11));
				// For an x-opening hyperbola the point is (a/cos t, b tan t), so atan(y/b)
				// recovers t; adding π selects the left branch, where cos t < 0.
				if (m_Ms.m_00 * m_Ms.m_22 < 0) {
					pt[0] = Math.atan2(ph.y, b);
					if (ph.x < 0)
						pt[0] += PI;
				} else {
					pt[0] = Math.atan2(ph.x, a);
					if (ph.y < 0)
						pt[0] += PI;
				}
				if (pt[0] < 0)
					pt[0] += TWOPI;
				break;
			case QT_1LINE:
				a = Math.sqrt(Math.abs(m_Ms.m_00));
				b = Math.sqrt(Math.abs(m_Ms.m_11));
				// A double line is a*x + b*y = 0 with a = sqrt|m00| and b = sqrt|m11|; when both
				// vanish, the linear terms give the line instead.
				if (a > EPS || b > EPS)
					GetTonLine(pt, ph, a, b, 0.0);
				else
					GetTonLine(pt, ph, m_Ms.m_02 * 2, m_Ms.m_12 * 2, m_Ms.m_22);
				break;
			case QT_2LINE:
				a = Math.sqrt(Math.abs(m_Ms.m_00));
				b = Math.sqrt(Math.abs(m_Ms.m_11));
				// The crossing lines are a*x + b*y = 0 and a*x - b*y = 0; the second is tried only
				// if the point is not on the first. Which line matched is not reported.
				if (!GetTonLine(pt, ph, a, b, 0.0))
					GetTonLine(pt, ph, a, -b, 0.0);
				break;
			case QT_PARA_LINE:
				a = Math.sqrt(Math.abs(m_Ms.m_00));
				b = Math.sqrt(Math.abs(m_Ms.m_11));
				double c = Math.sqrt(Math.abs(m_Ms.m_22));
				// The parallel lines are a*x + b*y ± c = 0 with c = sqrt|m22|.
				if (!GetTonLine(pt, ph, a, b, c))
					GetTonLine(pt, ph, a, b, -c);
				break;
			}
			// Types without a case here, such as a single point, report t = 0 whenever the
			// on-curve test passes.
			z = true;
		}
		return (z);
	}

	/**
	 * pt のパラメータの点を返す
	 *
	 * @param pt
	 *            Tパラメータ
	 * @param nID
	 *            2直線のIDパラメータ
	 * @return Vector2 この2次曲線上の点
	 */
	@Override
	public Vector2 PointAtT(double pt, int nID) {
		Vector2 p;
		Matrix3 T = new Matrix3();
		Vector3 ph = new Vector3(0.0, 0.0, 1.0);
		double y;
		double[] ths = new double[1];
		ths[0] = m_ths;
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		// T maps standard-frame points back to world coordinates: rotation by m_ths together with
		// the shift m_ps.
		T.Rotate(m_ths);
		T.Translate(m_ps.x, m_ps.y);
		// Types without a case leave ph at the standard-frame origin, so they return the
		// transformed center.
		switch (m_QType) {
		case QT_PARABOLA:
			if (Math.abs(m_Ms.m_00) > EPS) {
				y = -2 * m_Ms.m_12 * pt;
				ph.Homogeneous(new Vector2(y, m_Ms.m_00 * y * pt));
			} else {
				y = -2 * m_Ms.m_02 * pt;
				ph.Homogeneous(new Vector2(m_Ms.m_11 * y * pt, y));
			}
			break;
		case QT_ELLIPSE:
			double a = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_00));
			double b = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_11));
			ph.Homogeneous(new Vector2(a * Math.cos(pt), b * Math.sin(pt)));
			break;
		case QT_HYPERBOLA:
			a = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_00));
			b = Math.sqrt(Math.abs(m_Ms.m_22 / m_Ms.m_11));
			if (m_Ms.m_00 * m_Ms.m_22 < 0) {
				// With cos t > 0 the point lies on the right branch, and with cos t < 0 on the
				// left; the value is unbounded as t approaches π/2 or 3π/2.
				ph.Homogeneous(new Vector2(a / Math.cos(pt), b * Math.tan(pt)));
			} else {
				ph.Homogeneous(new Vector2(a * Math.tan(pt), b / Math.cos(pt)));
			}
			break;
		case QT_1LINE:
			a = Math.sqrt(Math.abs(m_Ms.m_00));
			b = Math.sqrt(Math.abs(m_Ms.m_11));
			if (a > EPS || b > EPS)
				PointOnLine(ph, pt, a, b, 0.0);
			else
				PointOnLine(ph, pt, m_Ms.m_02 * 2, m_Ms.m_12 * 2, m_Ms.m_22);
			break;
		case QT_2LINE:
			a = Math.sqrt(Math.abs(m_Ms.m_00));
			b = Math.sqrt(Math.abs(m_Ms.m_11));
			// nID chooses the line of the pair: 0 gives the first (+b or +c), any other value the
			// second.
			if (nID == 0)
				PointOnLine(ph, pt, a, b, 0.0);
			else
				PointOnLine(ph, pt, a, -b, 0.0);
			break;
		case QT_PARA_LINE:
			a = Math.sqrt(Math.abs(m_Ms.m_00));
			b = Math.sqrt(Math.abs(m_Ms.m_11));
			double c = Math.sqrt(Math.abs(m_Ms.m_22));
			if (nID == 0)
				PointOnLine(ph, pt, a, b, c);
			else
				PointOnLine(ph, pt, a, b, -c);
			break;
		}
		ph = T.mul(ph);
		p = ph.Extract2D();
		return (p);
	}

	private boolean GetTonLine(double[] pt, Vector3 ph, double a, double b,
			double c) {
		// Accepts the point when a*x + b*y + c is within EPS of zero, and recovers t by inverting
		// PointOnLine: y/a when a is nonzero, otherwise x/b.
		Vector2 p = ph.Extract2D();
		boolean z;
		if (Math.abs(p.x * a + p.y * b + c) > EPS) {
			z = false;
		} else {
			if (a * a > EPS)
				pt[0] = p.y / a;
			else
				pt[0] = p.x / b;
			z = true;
		}
		return (z);
	}

	private void PointOnLine(Vector3 pph, double pt, double a, double b,
			double c) {
		Vector2 p = new Vector2();
		// Parametrizes a*x + b*y + c = 0 by y = a*t, solving for x. When a is near zero it uses x
		// = b*t and solves for y, so each line has a unique t for each point.
		if (a * a > EPS) {
			p.y = a * pt;
			p.x = -(b / a) * p.y - c / a;
		} else {
			p.x = b * pt;
			p.y = -(a / b) * p.x - c / b;
		}
		pph.Homogeneous(p);
	}

	@Override
	public boolean IsInRange(Vector2 p) {
		boolean z = false;
		double[] t = { 0 };
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		if (GetTofPoint(t, p)) {
			// For angle-parametrized types whose range runs past 2π, small angles are lifted by
			// 2π. Example: range 5..7 and a point at t=0.5 is tested as 6.783, which lies inside.
			if ((m_QType == QT_ELLIPSE || m_QType == QT_HYPERBOLA)
					&& m_t2 > TWOPI && t[0] < PI)
				t[0] += TWOPI;
			// Both ends are tolerant by EPS, so endpoints computed with rounding still count as in
			// range.
			if (t[0] > m_t1 - EPS && t[0] < m_t2 + EPS)
				z = true;
		}
		return (z);
	}

	/**
	 * 範囲設定
	 * 
	 * @param v0
	 *            範囲の開始点
	 * @param v1
	 *            範囲の終了点
	 * @return boolean(V0,V1)が両方とも陰関数上の場合のみ、範囲がセットされTrueを返す
	 */
	@Override
	public boolean SetRange(Vector2 v0, Vector2 v1) {
		boolean z = true;
		double[] t1 = { 0 };
		double[] t2 = { 0 };
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		// The range changes only if both points lie on the curve. For ellipse and hyperbola an end
		// angle below the start is lifted by 2π, so 5 to 1 becomes 5 to 7.283.
		if (GetTofPoint(t1, v0) && GetTofPoint(t2, v1)) {
			if ((m_QType == QT_ELLIPSE || m_QType == QT_HYPERBOLA)
					&& t2[0] < t1[0])
				t2[0] += TWOPI;
			m_t1 = t1[0];
			m_t2 = t2[0];
		} else {
			z = false;
		}
		return (z);
	}

	/**
	 * 範囲設定
	 * 
	 * @param t0
	 *            範囲の開始点
	 * @param t1
	 *            範囲の終了点
	 */
	@Override
	public void SetRange(double t0, double t1) {
		// Stores the parameters as given, with no ordering or wrapping.
		m_t1 = t0;
		m_t2 = t1;
	}

	/**
	 * 半径R程度の領域を覆うようにパラメータ範囲を設定する
	 * 
	 * @param R
	 *            半径
	 */
	@Override
	public void SetRoundRange(double R) {
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		// The bound grows by the distance of the standard-form center from the origin, so the
		// covered area still reaches R around the origin after the shift.
		R += m_ps.Norm();
		double r, s, t;
		switch (m_QType) {
		case QT_PARABOLA:
			if (Math.abs(m_Ms.m_00) > EPS) {
				// On the parabola x = -2*m12*t and y = -2*m00*m12*t^2. t keeps |x| within R, s =
				// sqrt(t/|m00|) keeps |y| within R, and the smaller one bounds both.
				t = R / Math.abs(m_Ms.m_12 * 2);
				s = Math.sqrt(t / Math.abs(m_Ms.m_00));
			} else {
				t = R / Math.abs(m_Ms.m_02 * 2);
				s = Math.sqrt(t / Math.abs(m_Ms.m_11));
			}
			r = Math.min(t, s);
			SetRange(-r, r);
			break;
		case QT_ELLIPSE:
			SetRange(0, TWOPI);
			break;
		case QT_HYPERBOLA:
			SetRange(0, TWOPI);
			break;
		case QT_1LINE:
		case QT_PARA_LINE:
		case QT_2LINE:
			// For line types with y = a*t, R/a bounds that coordinate. The constant term's root is
			// added so offset parallel lines still reach the region.
			R += Math.sqrt(Math.abs(m_Ms.m_22));
			s = Math.sqrt(Math.abs(m_Ms.m_00));
			t = Math.sqrt(Math.abs(m_Ms.m_11));
			if (Math.abs(m_Ms.m_00) > EPS) {
				if (Math.abs(m_Ms.m_11) > EPS)
					t = Math.max(R / s, R / t);
				else
					t = R / s;
			} else {
				if (Math.abs(m_Ms.m_11) > EPS)
					t = R / t;
				else {
					if (Math.abs(m_Ms.m_02) > EPS)
						t = R / (m_Ms.m_02 * 2);
					else
						t = R / (m_Ms.m_12 * 2);
				}
			}
			SetRange(-t, t);
			break;
		}
	}

	/**
	 * 位置移動
	 *
	 * @param p
	 *            移動量
	 */
	@Override
	public void Translate(Vector2 p) {
		// After any pose change the standard form is recomputed so the cached m_ps, m_ths, m_Ms
		// and m_QType match the new position.
		m_p.copy(m_p.add(p));
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
	}

	/**
	 * 角度の変更
	 *
	 * @param th
	 *            変更角
	 */
	@Override
	public void Rotate(double th) {
		m_th += th;
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
	}

	/**
	 * 原点ふくめ、角度の変更
	 *
	 * @param th
	 *            変更角
	 */
	@Override
	public void RotateOrg(double th) {
		// Rotates the position about the world origin as well as the curve's own angle, so the
		// whole shape swings around the origin.
		m_p.Rotate(th);
		m_th += th;
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
	}

	/**
	 * 法線ベクトルを出力する
	 *
	 * @param pp
	 *            ローカル座標上の点座標
	 * @return Vector2
	 */
	@Override
	public Vector2 Normal(Vector2 pp) {
		Vector2 pv;
		Vector3 ph = new Vector3();
		Vector3 v3;
		// The gradient of x^T M x is 2*M*x, so the x and y components of M times the homogeneous
		// point give the normal direction before normalizing.
		Matrix3 M = TransformedMatrix();
		ph.Homogeneous(pp);
		v3 = M.mul(ph);
		pv = new Vector2(v3.x, v3.y);
		pv.Normalize();
		// m_bConvex false flips the normal to the other side of the curve.
		if (!m_bConvex)
			pv = pv.negate();
		return (pv);
	}

	/**
	 * 現在の陰関数係数を返す
	 *
	 * @param pr
	 *            陰関数係数 6要素の配列
	 */
	public void GetImplicitCoeff(double[] pr) {
		// Returns world-frame coefficients, which include the current position and rotation;
		// GetOriginalImplicitCoeff returns the defining-frame ones.
		Matrix3 M = TransformedMatrix();
		pr[0] = M.m_00;
		pr[1] = M.m_11;
		pr[2] = M.m_22;
		pr[3] = M.m_01;
		pr[4] = M.m_02;
		pr[5] = M.m_12;
	}

	/**
	 * 元の陰関数係数を返す
	 *
	 * @param pr
	 *            陰関数係数 6要素の配列
	 */
	public void GetOriginalImplicitCoeff(double[] pr) {
		pr[0] = m_M.m_00;
		pr[1] = m_M.m_11;
		pr[2] = m_M.m_22;
		pr[3] = m_M.m_01;
		pr[4] = m_M.m_02;
		pr[5] = m_M.m_12;
	}

	/**
	 * 変換を適用した陰関数マトリクスを返す
	 *
	 */

	public Matrix3 TransformedMatrix() {
		// Ti is the inverse pose. A world point x lies on the curve when Ti*x satisfies m_M, which
		// is the congruence Ti^T m_M Ti computed below.
		Matrix3 Ti = new Matrix3();
		Ti.Translate(-m_p.x, -m_p.y);
		Ti.Rotate(-m_th);
		return (TransformedMatrix(m_M, Ti));
	}

	/**
	 * マトリクス M を変換マトリクスTにより変換する
	 *
	 * @param M
	 *            変換されるマトリクス
	 * @param T
	 *            変換マトリクス
	 * @return Matrix3
	 */
	public Matrix3 TransformedMatrix(Matrix3 M, Matrix3 T) {
		// Computes T^T M T; only the copy Tt is transposed, so neither argument is modified.
		Matrix3 Mt = new Matrix3();
		Matrix3 Tt = new Matrix3(T);
		Tt.Transpose();
		Mt.copy(Tt.mul(M).mul(T));
		return (Mt);
	}

	/**
	 * 点列を出力
	 *
	 * @param pVlist
	 *            頂点列（出力）
	 * @param pT
	 *            変換マトリクス
	 */
	@Override
	public void MakeVert(ArrayList<Vector2> pVlist, Matrix3 pT) {
		Matrix3 T = new Matrix3();
		double[] ths = { m_ths };
		m_QType = StandardForm(m_ps, ths, m_Ms, true);
		m_ths = ths[0];
		// T maps canonical coordinates to world coordinates and is combined with pT when one is
		// given.
		T.Rotate(m_ths);
		T.Translate(m_ps.x, m_ps.y);
		if (pT != null)
			T = T.mul(pT);
		// Only parabola, hyperbola and ellipse produce points; line, point and empty types append
		// nothing.
		switch (m_QType) {
		case QT_PARABOLA:
			DrawParabola(pVlist, T, m_Ms);
			break;
		case QT_HYPERBOLA:
			DrawHyperbola(pVlist, T, m_Ms);
			break;
		case QT_ELLIPSE:
			DrawEllipse(pVlist, T, m_Ms);
			break;
		}
	}

	private void DrawParabola(ArrayList<Vector2> pVlist, Matrix3 T, Matrix3 M) {
		Vector3 p2 = new Vector3();
		double t1 = m_t1, t2 = m_t2;
		// m_bRevt1t2 swaps the ends so points are emitted from m_t2 toward m_t1.
		if (m_bRevt1t2) {
			t1 = m_t2;
			t2 = m_t1;
		}
		double dt = (t2 - t1) / (m_nDiv);
		boolean bYsym;
		if (Math.abs(M.m_00) > EPS) {
			bYsym = true;
		} else {
			bYsym = false;
		}
		// Samples m_nDiv+1 evenly spaced parameters but skips the first, so exactly m_nDiv points
		// are appended and the start point is not.
		for (int i = 0; i <= m_nDiv; i++) {
			double t = t1 + i * dt;
			if (bYsym) {
				double d = -2 * M.m_12 * t;
				p2.Homogeneous(new Vector2(d, M.m_00 * d * t));
			} else {
				double d = -2 * M.m_02 * t;
				p2.Homogeneous(new Vector2(M.m_11 * d * t, d));
			}
			p2 = T.mul(p2);
			if (i > 0)
				pVlist.add(new Vector2(p2.x, p2.y));
		}
	}

	private void DrawHyperbola(ArrayList<Vector2> pVlist, Matrix3 T, Matrix3 M) {
		Vector3 p2 = new Vector3();
		boolean bDraw = false;
		double t1 = m_t1, t2 = m_t2;
		if (m_bRevt1t2) {
			t1 = m_t2;
			t2 = m_t1;
		}
		double a = Math.sqrt(Math.abs(M.m_22 / M.m_00));
		double b = Math.sqrt(Math.abs(M.m_22 / M.m_11));
		double dt = (t2 - t1) / (m_nDiv);
		boolean bXopen;
		// The sign of m00*m22 gives the opening axis: negative means the curve crosses the local x
		// axis, matching the test in GetTofPoint and PointAtT.
		if (M.m_00 * M.m_22 < 0) {
			bXopen = true;
		} else {
			bXopen = false;
		}
		for (int i = 0; i <= m_nDiv; i++) {
			// Each parameter is wrapped into [0, 2π) before evaluation, so ranges beyond 2π repeat
			// the same branches.
			double t = (t1 + i * dt) % TWOPI;
			if (t < 0)
				t += TWOPI;
			if (bXopen) {
				p2.Homogeneous(new Vector2(a / Math.cos(t), b * Math.tan(t)));
			} else {
				p2.Homogeneous(new Vector2(a * Math.tan(t), b / Math.cos(t)));
			}
			p2 = T.mul(p2);
			// bDraw skips only the first sample, as in the other draw methods.
			if (bDraw) {
				pVlist.add(new Vector2(p2.x, p2.y));
			}
			bDraw = true;
		}
	}

	private void DrawEllipse(ArrayList<Vector2> pVlist, Matrix3 T, Matrix3 M) {
		Vector3 p2 = new Vector3();
		double t1 = m_t1, t2 = m_t2;
		if (m_bRevt1t2) {
			t1 = m_t2;
			t2 = m_t1;
		}
		double a = Math.sqrt(Math.abs(M.m_22 / M.m_00));
		double b = Math.sqrt(Math.abs(M.m_22 / M.m_11));
		double dt = (t2 - t1) / (m_nDiv);
		// Samples the eccentric angle evenly from t1 to t2, mapping each sample to (a cos t, b sin
		// t) and then through T.
		for (int i = 0; i <= m_nDiv; i++) {
			double t = t1 + i * dt;
			p2.Homogeneous(new Vector2(a * Math.cos(t), b * Math.sin(t)));
			p2 = T.mul(p2);
			if (i > 0)
				pVlist.add(new Vector2(p2.x, p2.y));
		}
	}

}
