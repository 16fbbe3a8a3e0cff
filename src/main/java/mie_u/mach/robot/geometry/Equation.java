/*
 * Solves real polynomial equations of degree two, three and four, with coefficients passed highest
 * power first. Real parts of the roots go to x and imaginary parts to y. cubic finds one real root
 * and deflates to quadr, while quart factors into two quadratics using a root of a resolvent
 * cubic. A zero leading coefficient drops to the lower degree, and a zero constant term yields a
 * root 0 plus the lower-degree roots.
 */
package mie_u.mach.robot.geometry;

//-------------------------------------------------------------------------------
public class Equation 
{
	public static int nint(double x)
	{
		return (x>=0) ? (int)(x+0.5) : (int)(x-0.5);
	}
	public static double cbrt(double x)
	{
		return (x>=0) ? Math.pow(x,1./3) : -Math.pow(-x,1./3);
	}

	//-------------------------------------------------------------------------------
	//		２次方程式
	//-------------------------------------------------------------------------------
	public static int quadr(double[] a, double[] x, double[] y)
	{
		double eps,p,q,d;
		int n;

		eps=1.0e-8;
		if (a[0]==0.0)
		{
			if (a[1]==0.0) {
				n=-1;
			}
			else {
				x[0]=-a[2]/a[1];
				x[1]=y[1]=y[0]=0.0;
				n=1;
			}
			return n;
		}
		p=-a[1]*0.5/a[0];
		q=a[2]/a[0];
		if ((d=p*p-q)>=0.0)
		{
			d=Math.sqrt(d);
			// Giving d the sign of p adds two like-signed terms, and the other root comes from the
			// product q, so no cancellation occurs: x²−3x+2 gives p=1.5, q=2, x[0]=2, x[1]=1.
			if (p<0) d= -d;
			x[0]=p+d;
			if (x[0]==0)
				x[1]=-q-x[0];
			else
				x[1]=q/x[0];
			y[1]=y[0]=0.0;
			n=(Math.abs(d*d) < eps) ? 1 : 2;
		}
		else {
			y[0]=Math.sqrt(-d);
			y[1]= -y[0];
			x[1]=p;
			x[0]=p;
			n=(Math.abs(d) < eps) ? 1 : 0;
		}
		return n;
	}
	//-------------------------------------------------------------------------------
	//		３次方程式
	//-------------------------------------------------------------------------------
	public static int cubic(double[] a,double[] x,double[] y)
	{
		double[] w = new double[4];
		double[] x1 = new double[2];
		double[] y1 = new double[2];
		double d,b,p,q,p1;
		int i;
		for(i=0;i<4;i++)
		{
			w[i]=a[i];
		}


		if (w[0]==0.0) {
			for (i=1; i<4; i++)
				w[i-1]=w[i];
			return quadr(w,x,y);
		}
		y[0]=0.0;
		if(w[3] == 0)
		{
			x[0] = 0;
			quadr(w,x1,y1);
			for(i=0;i<2;i++)
			{
				x[i+1]=x1[i];
				y[i+1]=y1[i];
			}
			return 	i >= 0 ? i+1:i;
		}		 
		// p1 and b are a[1]/(3a[0]) and a[2]/(3a[0]). The substitution x = t − p1 removes the
		// square term, and q − p1 below is a real root, taken from Cardano's formula or, for three
		// real roots, from the trigonometric form.
		b=w[2]/(p1=w[0]+w[0]+w[0]);
		p1=w[1]/p1;
		p=p1*p1-b;
		q=(0.5*b-p)*p1-w[3]*0.5/w[0];

		if (q!=0.0) {
			if ((d=q*q-p*p*p)>0.0)
			{
				double u=Math.sqrt(d);
				if (q<0) u= -u;
				u=cbrt(u+q);
				double v=p/u;
				if (p<0)	q=(q+q)/((u-v)*u+v*v);
				else		q=u+v;
			}
			else if (d==0.0) {
				if (q<0) q= -2*Math.sqrt(p);
				else q=2*Math.sqrt(p);
			}
			else
			{
				d=Math.atan2(Math.sqrt(-d),q)/3.0;
				q=2*Math.sqrt(p)*Math.cos(d);
			}
		}
		x[0]=q-p1;
		// Deflates by the known root to a quadratic in w[0..2]. For a root larger than the cube
		// root of the constant, the division runs from the constant end, which keeps rounding
		// small.
		if (Math.abs(x[0])>Math.abs(cbrt(w[3]))) {
			q=w[1];
			w[1]=w[3]/x[0]+w[2];
			w[0]=w[1]/x[0]+q;
			w[2]=w[3];
		}
		else
		{
			w[1]+=x[0]*w[0];
			w[2]+=x[0]*w[1];
		}
		quadr(w,x1,y1);
		for(i=0;i<2;i++)
		{
			x[i+1]=x1[i];
			y[i+1]=y1[i];
		}	
		return 	i >= 0 ? i+1:i;
	}

	//-------------------------------------------------------------------------------
	//		４次方程式
	//-------------------------------------------------------------------------------
	public static int quart(double[] a, double[] x, double[] y)
	{
		double[] w = new double[5];
		double[] b = new double[4];
		double[] a1 = new double[4];
		double[] x1 = new double[3];
		double[] y1 = new double[3];
		double	p,q,r,s,z,f,g;
		double	eps,del;
		int i;
		eps=5.e-16;
		del=5.e-8;

		for(i=0;i<5;i++)
		{
			w[i]=a[i];
		}
		if (w[0]==0.0) {
			for (i=1; i<5; i++)
				a1[i-1]=a[i];
			return cubic(a1,x,y);
		}
		if(w[4] == 0.0)
		{
			y[0] = 0;
			x[0] = 0;
			cubic(w,x1,y1);
			for(i=0;i<3;i++)
			{
				x[i+1]=x1[i];
				y[i+1]=y1[i];
			}
			return 	i >= 0 ? i+1:i;
		}		 
		
		for (i=1; i<5; i++)
			w[i]/=w[0];

		b[0]=1.0;
		b[1]=-w[2];                   
		b[2]=w[1]*w[3]-4*w[4];        
		b[3]=(4*w[2]-w[1]*w[1])*w[4]-w[3]*w[3];
		cubic(b,x,y);
		b[0] = 1.0;
		z=x[0];
		// Uses the largest real root of the resolvent when its roots are all real, judged by y[1]
		// against a tolerance scaled by the constant term.
		if (y[1]<=Math.abs(w[4])*del) {
			if (x[1]>z) z=x[1];
			if (x[2]>z) z=x[2];
		}

		p=0.5*w[1];
		q=0.5*z;
		s=r = 0.0;
		// Of the two squares g and f, the larger supplies the square root, and the other factor
		// coefficient is solved from the x term. The split x² + (p±s)x + (q±r) thus avoids
		// dividing by a tiny value.
		if ((g=q*q-w[4])>=(f=p*p-w[2]+z)) {
			if (g>=Math.abs(w[4])*eps) {
				r=Math.sqrt(g);
				s=(p*z-w[3])*0.5/r;
			}
		}
		else {
			if (f>=Math.abs(w[4])*eps) {
				s=Math.sqrt(f);
				r=(p*z-w[3])*0.5/s;
			}
		}
		b[1]=p+s;
		b[2]=q+r;
		quadr(b,x,y);
		b[1]=p-s;
		b[2]=q-r;
		quadr(b,x1,y1);
		for(i=0;i<2;i++)
		{
			x[i+2]=x1[i];
			y[i+2]=y1[i];
		}	
	
		return 4;
	}

}
