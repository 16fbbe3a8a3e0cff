/*
 * Traces a red, a green and a blue ray through a list of objects inside a circular outer field,
 * and records each ray's segments in a Path. BeginTrace clips each colour's ray to the field and
 * passes it to Trace. Trace finds the nearest hit with CrossObject, corrects the current medium
 * with CheckMissMatch, and splits the ray into reflected and refracted children weighted by
 * Fresnel and, optionally, by Lambert absorption. A branch stops below m_MinIntensity or at
 * m_nMaxLevel. Rays entering m_target add to m_targetIntensity. The bulk accessors read the first
 * object and write every object.
 */
package mie_u.mach.robot.raytrace;

import java.util.ArrayList;

import android.graphics.Color;

import mie_u.mach.robot.geometry.Line2;
import mie_u.mach.robot.geometry.Vector2;

/**
 * @brief Class RayTrace - 配置物に対する光線のレイトレーシングを行う
 */
public class RayTrace {

    public static final int RAY_MAX_LEVEL = 10;    // 再帰の深さの上限
    public static final double RAY_MIN_INTENSITY = 0.01;    // レイの強度の最小値（これより小さいレイは消えたものとする）

    public static final int RV_INVISIBLE = 0;    // 内部パスを視覚化しない
    public static final int RV_VISIBLE = 1;    // 内部パスを視覚化する
    public static final int RV_INTENSITY = 2;    // レイの強度に応じた濃さで視覚化する
    public static final int RV_LOGINTENSITY = 3;    // レイの強度を対数表示し、その値に応じた濃さで視覚化する

    public Line2[] m_Light = new Line2[3];    // R, G, B光線を保持する
    public Object2 m_Field = new Object2();    // 外枠円を保持する

    public ArrayList<Object2> m_ObjList = new ArrayList<Object2>();    // レンズ等の配置物を保持する
    public int m_nLines;
    public Object2 m_target = null;    // レイトレーシングの目標とするオブジェクト
    /**
     * Holds one accumulated intensity per colour. BeginTrace zeroes the entry before tracing that
     * colour, and Trace adds the intensity of every ray that enters m_target from outside.
     */
    public double m_targetIntensity[] = new double[3];

    public double m_dx;
    public double m_dy;
    public double m_dth;

    public double m_MinIntensity = RAY_MIN_INTENSITY;    // 最小強度
    public int m_nMaxLevel = RAY_MAX_LEVEL;    // 最大再帰レベル

    public boolean m_bRefract = true;    // 屈折光をトレースする
    public boolean m_bReflect = true;    // 反射光をトレースする
    public boolean m_bAbsorption = false;    // 減衰を考慮する

    /**
     * Holds one of the RV_ constants; the default shades paths by intensity.
     */
    public int m_nVisible = RV_INTENSITY;

    /**
     * コンストラクタ
     */
    public RayTrace() {

        // 外枠を円とする
        m_Field.MakeCircle(new Vector2(0, 0), 10);

        int i;
        // Each light starts at the origin pointing along +x until the caller replaces it.
        for (i = 0; i < m_Light.length; i++) m_Light[i] = new Line2(new Vector2(0, 0), new Vector2(1, 0));
        for (i = 0; i < m_targetIntensity.length; i++) m_targetIntensity[i] = 0;
    }
    
    // すべてのオブジェクトをクリアする -------------------------------------
    /**
     * すべてのオブジェクトをクリアする
     */
    public void RemoveAllObjects() {
        m_ObjList.clear();
    }

    // レイトレーシングを開始する -------------------------------------
    /**
     * レイトレーシングを開始する
     */
    public boolean BeginTrace(ArrayList<Path> pPathList, boolean bFirst, Line2[] pLight, double minI, int nMaxLevel) {

        // Returns false if any colour's ray misses the outer field or any branch is cut off at the
        // depth limit.
        boolean bOk = true;
        Line2 Ray = new Line2();
        Vector2 vCross = new Vector2();
        Vector2 vN = new Vector2();
        double[] t = new double[]{0.0};

        // A negative argument keeps the stored limit, so callers can pass -1 to reuse it.
        if( minI >= 0 ) m_MinIntensity = minI;
        if( nMaxLevel >= 0 ) m_nMaxLevel = nMaxLevel;

        // 各色ごとに
        for(int i=0; i<3; i++ ) {

            // 外壁を求める
            Ray.copy(pLight[i]);
            // If one colour's ray misses the outer field, the loop stops, and later colours keep
            // their old target intensities and get no path.
            if( !m_Field.LineCross( Ray, t, vCross, vN, true ) ) {
                bOk = false;
                break;
            }
            // The ray's start moves to the point LineCross reports on the field circle, so the
            // traced segments begin on that boundary.
            Ray.m_p.copy(vCross);

            // レイトレーシングを開始する
            m_targetIntensity[i] = 0;
            Path pPath = new Path();
            pPath.m_nID     = i;
            // Only the path with index 0 can carry the caller's bFirst flag.
            pPath.m_bFirst  = (i==0? bFirst: false);
            pPath.m_p.copy(pLight[i].m_p);
            pPath.m_v.copy(pLight[i].m_v);
            // Tracing starts in the field's medium at intensity 1.0 and depth 0, with parent -1
            // meaning no parent segment.
            bOk &= Trace( pPath, Ray, m_Field.GetRefractiveIndex(i), 1.0, m_Field.GetAbsorptionCoeff(i), i, 1.0, 0, 0, -1, false );

            // Path を追加する
            if( pPath.size()>0 ) 
                pPathList.add(pPath);
        }

        return bOk;

    }

    /**
     * Checks whether the medium along the segment matches pn1, and corrects pn1 and pa1 in place
     * if it does not. It samples the segment's midpoint and a point 0.01 past p1, taking the first
     * listed object that contains each point, or the field. Values change, and true is returned,
     * only when both samples agree within Object2.EPS. A disagreement is read as another object
     * lying between them, and nothing changes.
     */
    public boolean CheckMissMatch( Object pObj, PathSeg pathSeg, double pn1[], double pa1[], int nID, int nLevel, boolean bTrans )
    {
        boolean bChange = false;

        // セグメントの中点にオブジェクトがあるかを求める
        Vector2 mid = (pathSeg.p2.add(pathSeg.p1)).div(2.0 );
        Object2 pMidObj = SearchObjectAt( mid, null, false );
        if( pMidObj == null ) pMidObj = m_Field;

        // セグメントの p1 近傍に、オブジェクトがあるかを求める
        Vector2 dp = pathSeg.p2.sub(pathSeg.p1);
        // Dividing 0.01 by the length makes the step exactly 0.01 along the segment; a segment of
        // length 5 gives dd = 0.002.
        double dd = 0.01/dp.Norm();
        dp = dp.mul(dd).add(pathSeg.p1);
        Object2 pNearObj = SearchObjectAt( dp, null, false );
        if( pNearObj == null ) pNearObj = m_Field;

        // 前の側のオブジェクトとの屈折率を比較して、
        // もし同じでなかったら
        if( pMidObj.GetRefractiveIndex(nID) != pn1[0] || pNearObj.GetRefractiveIndex(nID) != pn1[0] )
        {
            // 屈折率の異なる点が存在するということは
            // 本来とは異なり、オブジェクトの外部に強度が存在することになる。
            // もし、近接外部のオブジェクトと中間オブジェクトの
            // 屈折率が一致していたら、
            // オブジェクトと外部の屈折率の不一致を疑える。
            if( (Math.abs(pNearObj.GetRefractiveIndex(nID) - pMidObj.GetRefractiveIndex(nID)) < Object2.EPS) ) {

                bChange = true;
            }
            else {
                // 中間に他のオブジェクトが存在するとみなす
                bChange = false;
            }

            if( bChange ) {
                pn1[0] = pMidObj.GetRefractiveIndex(nID);
                pa1[0] = pMidObj.GetAbsorptionCoeff(nID);
            }
        } 
        return bChange;
    }

    /**
     * Records one segment from Ray's start to the nearest hit, then recurses into a reflected and
     * a refracted ray whose parent is this segment's index in pPath. n1 and a1 describe the
     * current medium, I1 is the intensity, and bTrans marks a refracted ray. Returns false when
     * any branch below was cut off by m_nMaxLevel.
     */
    public boolean Trace( Path pPath, Line2 Ray, double n1, double I1, double a1, int nID, double n0, double a0, int nLevel, int Parent, boolean bTrans ) {

        Object2 pObj;
        Line2 R = new Line2(), T = new Line2();
        Vector2 vN = new Vector2();
        PathSeg pathSeg = new PathSeg();
        double[] t = new double[]{0.0};
        boolean bOk=true;

        double pn1[] = new double[]{n1}, pa1[] = new double[]{a1};

        pathSeg.p1.copy(Ray.m_p);    // 始点
        pathSeg.I = I1;
        // Levels count from 1 for the first segment; a negative level marks a segment that hit no
        // object.
        pathSeg.level=(nLevel+1); 
        pathSeg.parent = Parent; // 親のインデックス

        // オブジェクトとの交差判定
        pObj = CrossObject( Ray, pathSeg.p2, vN );    

        // 何にも当たらなかった
        if( pObj == null ) { 

            // ターミネート（内部端点）
            pathSeg.level = -pathSeg.level; 

            // 外枠とは交差しているはず
            if( m_Field.LineCross( Ray, t, pathSeg.p2, vN, false ) ) {
                pPath.addTail(pathSeg);
            }

            if( CheckMissMatch( m_Field, pathSeg, pn1, pa1, nID, (nLevel+1), bTrans ) )
            {
                n1 = pn1[0];
                a1 = pa1[0];
            }
        }
        else {

            // Here the corrected medium is always adopted; when nothing changed, pn1 and pa1 still
            // hold the passed values.
            CheckMissMatch( pObj, pathSeg, pn1, pa1, nID, (nLevel+1), bTrans );
            n1 = pn1[0];
            a1 = pa1[0];

            // パス情報に追加
            int pos=pPath.addTail(pathSeg); 

            double n2 = pObj.GetRefractiveIndex(nID);
            double a2 = pObj.GetAbsorptionCoeff(nID);

            // 反射・屈折光
            double Ir, It, kr, kt, n, c1, g2;    // 屈折率、反射率
            R.m_p.copy(pathSeg.p2);
            T.m_p.copy(pathSeg.p2);

            // n2と反射係数
            c1 = -Ray.m_v.Dot(vN);    // 光線と法線のなす角度の cos

            boolean bOut = false;
            // オブジェクトからの出射
            if( c1<0.0 ) {

                bOut = true;

                // 媒質の変化を見る
                Vector2 dp = pathSeg.p2.sub(pathSeg.p1);
                double dd = 0.01/dp.Norm();
                dp = dp.mul(dd).add(pathSeg.p2);
                Object2 pOuterObj = SearchObjectAt( dp, pObj, false );
                if( pOuterObj != null ){
                    n2 = pOuterObj.GetRefractiveIndex(nID); 
                    a2 = pOuterObj.GetAbsorptionCoeff(nID);
                }
                else {
                    // 外部
                    n2 = m_Field.GetRefractiveIndex(nID);
                    a2 = m_Field.GetAbsorptionCoeff(nID);
                }

                vN = vN.negate();
                c1 = -Ray.m_v.Dot(vN);
            }
            // 目標オブジェクトへの入射
            else if( pObj==m_target ) {
                m_targetIntensity[nID] += I1;
            }

            // For example, leaving n1=1.5 into n2=1.0 gives n≈0.667; with c1=0.5, g2 ≈
            // 0.444+0.25-1 = -0.31, so no refraction angle exists and kr becomes 1 (total
            // reflection).
            n = n2/n1;
            g2 = n*n + c1*c1 - 1.0;

            // 屈折する角度が存在する
            if( g2>0 ) { 

                // Vector form of Snell's law: (v − N(√g2 − c1))/n.
                T.m_v.copy(Ray.m_v.sub(vN.mul(Math.sqrt(g2)-c1)).div(n));
                T.m_v.Normalize();    // これが単位ベクトルでないと変

                kr = Fresnel(c1, n);

            }
            else {
                kr = 1.0;
            }

            kt = 1.0 - kr;
            // Mirror reflection: since c1 is positive here, adding 2·c1·N reverses the normal
            // component.
            R.m_v.copy(Ray.m_v.add(vN.mul(2.0*c1)));
            R.m_v.Normalize();

            Ir = kr*I1;
            It = kt*I1;

            // 減衰
            if( m_bAbsorption ) {

                Vector2 dp = pathSeg.p2.sub(pathSeg.p1);
                // Loss over the segment just travelled in the old medium; a1=10 over length 5
                // gives exp(-0.5)≈0.61.
                double d = Lambert( a1, dp.Norm() );

                // pObj's diffuse loss applies only when the index ratio differs from exactly 1.0.
                if(n!=1.0)
                {
                    d *=(1.0 - pObj.GetDiffuseFactor(nID) );
                }

                Ir *= d;
                It *= d;
            }

            // 終点か？
            if( nLevel+1>=m_nMaxLevel ) {
                bOk = false;
            }
            else {
                // 反射光をトレースする
                if( Ir>=m_MinIntensity && m_bReflect )
                    bOk &= Trace( pPath, R, n1, Ir, a1, nID, n0, a0, nLevel+1, pos, false );

                // 屈折光をトレースする
                if( It>0 && It>=m_MinIntensity && (m_bRefract || !bOut || !bTrans) )
                    bOk &= Trace( pPath, T, n2, It, a2, nID, n1, a1, nLevel+1, pos, true );
            }
        }
        return bOk;
    }

    /**
     * Returns the first object whose polygon contains pPos, skipping pExcept, or null if none
     * does. bRev makes the search start from the end of the list.
     */
    public Object2 SearchObjectAt( Vector2 pPos, Object pExcept, boolean bRev )
    {
        for( int i=0; i<m_ObjList.size(); i++ ) {

            int i1 = (bRev ? m_ObjList.size()-1-i: i);
            Object2 pObj = m_ObjList.get(i1);
            if( pObj!=pExcept && pObj.PtInPolygon(pPos) )
                return pObj;
        }
        return null;
    }

    /**
     * Picks the object with the smallest LineCross parameter t; the strict comparison keeps the
     * earlier object on ties. pvCross and pvN are written only on a closer hit, so they stay as
     * passed when null is returned.
     */
    public Object2 CrossObject( Line2 Ray, Vector2 pvCross, Vector2 pvN ) {

        Vector2 vCross = new Vector2(), vN = new Vector2();
        Object2 pObject = null, pObj;
        double[] t = new double[]{0.0};
        double tmin = Object2.FLT_MAX;

        for( int i=0; i<m_ObjList.size(); i++ ) {

            pObj = m_ObjList.get(i);
            if( pObj.LineCross( Ray, t, vCross, vN, false ) ) {
                if( tmin>t[0] ) {
                    tmin = t[0];
                    pObject = pObj;
                    pvCross.copy(vCross);
                    pvN.copy(vN);
                }
            }
        }
        return pObject;
    }

    /**
     * フレネル反射
     * @return 反射率
     */
    public double Fresnel( double c, double n ) {

        // Unpolarized Fresnel reflectance from the incidence cosine c and the index ratio n. Trace
        // calls it only when n²+c²-1 > 0, so g is real. At normal incidence (c=1) into n=1.5:
        // g=1.5, gc=0.2, gc1=1, so kr=0.5·0.04·2=0.04.
        double kr, g;
        g = Math.sqrt( n*n + c*c - 1.0 );

        double gc, gc1;
        gc = ((g - c)/(g + c));
        gc1 = ((g + c)*c - 1.0)/((g - c)*c + 1.0);
        kr = 0.5*gc*gc*(1.0 + gc1*gc1);
        return( kr );
    }

    // ランバートの法則による減衰
    public double Lambert(double a, double x)
    {
        // Lambert attenuation exp(-a·x/100); a=10 over x=5 keeps about 61% of the light.
        return Math.exp(-a*x*1.0E-2 );
    }

    public Object2 GetFirstObject() {
        // The accessors below read the first object, with a default when the list is empty, and
        // write the same value to every object; on an empty list the setters do nothing.
        return( m_ObjList.size()==0 ? null: m_ObjList.get(0) );
    }

    public void SetObjectPenWidth(int nPenWidth) {
        for(int i=0; i<m_ObjList.size(); i++) {
            m_ObjList.get(i).m_nPenWidth = nPenWidth;
        }
    }

    public int GetObjectColor() {
        return( m_ObjList.size()==0 ? Color.BLACK: m_ObjList.get(0).m_Color );
    }

    public void SetObjectColor(int color) {
        for(int i=0; i<m_ObjList.size(); i++) {
            m_ObjList.get(i).m_Color = color;
        }
    }

    public double GetRefractiveIndex(int nID) {
        // m_n, m_a and m_d are indexed by the colour id nID used in tracing.
        return( m_ObjList.size()==0 ? 1.0: m_ObjList.get(0).m_n[nID] );
    }

    public void SetRefractiveIndex(int nID, double n) {
        for(int i=0; i<m_ObjList.size(); i++) {
            m_ObjList.get(i).m_n[nID] = n;
        }
    }

    public double GetAbsorptionCoeff(int nID) {
        return( m_ObjList.size()==0 ? 0.0: m_ObjList.get(0).m_a[nID] );
    }

    public void SetAbsorptionCoeff(int nID, double a) {
        for(int i=0; i<m_ObjList.size(); i++) {
            m_ObjList.get(i).m_a[nID] = a;
        }
    }

    public double GetDiffuseFactor( int nID )
    {
        return( m_ObjList.size()==0? 0.0: m_ObjList.get(0).m_d[nID]);
    }

    public void SetDiffuseFactor(int nID, double d)
    {
        for( int i=0; i<m_ObjList.size(); i++ ) m_ObjList.get(i).m_d[nID] = d;
    }

}
