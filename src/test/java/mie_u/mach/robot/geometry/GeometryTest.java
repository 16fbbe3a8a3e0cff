/*
 * Unit checks for the geometry package, run under Robolectric: the polynomial solvers in Equation,
 * crossings of circles and lines, splitting a conic matrix into two lines, points, normals and
 * parameter ranges of an ellipse, and inside tests and ray entry points of the rectangle and lens
 * shapes built by Object2. Several root checks use sums and products of roots or sorted roots, so
 * they do not depend on the order the solvers return them in. Points are compared per coordinate
 * within 1e-6.
 */
package mie_u.mach.robot.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mie_u.mach.robot.raytrace.Object2;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

	private static void assertNear(double x, double y, Vector2 actual) {
		assertEquals(x, actual.x, 1e-6);
		assertEquals(y, actual.y, 1e-6);
	}

	/**
	 * Copies only the first n entries before sorting, so the solver's arrays stay as returned and
	 * unused tail slots are ignored.
	 */
	private static double[] sorted(double[] x, int n) {
		double[] s = Arrays.copyOf(x, n);
		Arrays.sort(s);
		return s;
	}

	@Test
	public void polynomialsGiveTheirRealAndComplexRoots() {
		double[] x = new double[4], y = new double[4];
		// x²-3x+2 has discriminant 9-8=1 and roots (3±1)/2, so their product is 2 and their sum 3.
		assertEquals(2, Equation.quadr(new double[] { 1, -3, 2 }, x, y));
		assertEquals(2, x[0] * x[1], 1e-9); // roots 2 and 1 in either order
		assertEquals(3, x[0] + x[1], 1e-9);
		// quadr returns 1 for the double root of x²-2x+1.
		assertEquals(1, Equation.quadr(new double[] { 1, -2, 1 }, x, y));
		assertEquals(1, x[0], 1e-9);
		// Discriminant 4-20=-16 gives roots -1±2i: real part -1 in x[0], imaginary parts ±2 in
		// y[0] and y[1] with opposite signs.
		assertEquals(0, Equation.quadr(new double[] { 1, 2, 5 }, x, y));
		assertEquals(-1, x[0], 1e-9);
		assertEquals(2, Math.abs(y[0]), 1e-9);
		assertEquals(-y[0], y[1], 1e-9);

		// x³-6x²+11x-6 = (x-1)(x-2)(x-3); rounding the sorted roots removes floating noise before
		// comparing them as text.
		assertEquals(3, Equation.cubic(new double[] { 1, -6, 11, -6 }, x, y));
		assertEquals(Arrays.toString(new double[] { 1, 2, 3 }),
				Arrays.toString(Arrays.stream(sorted(x, 3)).map(Math::rint).toArray()));
		assertEquals(6, x[0] * x[1] * x[2], 1e-9);
		// x³-3x²+2x = x(x-1)(x-2): the zero root must come out within 1e-12, and the roots sum to
		// 3.
		Equation.cubic(new double[] { 1, -3, 2, 0 }, x, y);
		assertEquals(0, sorted(x, 3)[0], 1e-12);
		assertEquals(3, x[0] + x[1] + x[2], 1e-9);
		Equation.cubic(new double[] { 1, -1, 1, -1 }, x, y); // (x-1)(x²+1)
		// Here the real root is expected first, then the pair ±i with real part 0 in x[1] and
		// imaginary size 1 in y[1].
		assertEquals(1, x[0], 1e-9);
		assertEquals(0, x[1], 1e-9);
		assertEquals(1, Math.abs(y[1]), 1e-9);

		// (x-1)(x-2)(x-3)(x-4): all four roots real, with zero imaginary parts.
		assertEquals(4, Equation.quart(new double[] { 1, -10, 35, -50, 24 }, x, y));
		double[] r = sorted(x, 4);
		for (int i = 0; i < 4; i++) {
			assertEquals(i + 1, r[i], 1e-6);
			assertEquals(0, y[i], 1e-9);
		}
		Equation.quart(new double[] { 1, 0, -3, 0, -4 }, x, y); // (x²+1)(x²-4)
		// Counts the roots ±2 and ±i without relying on their order.
		int real = 0, imaginary = 0;
		for (int i = 0; i < 4; i++) {
			if (Math.abs(y[i]) < 1e-9 && Math.abs(Math.abs(x[i]) - 2) < 1e-6)
				real++;
			if (Math.abs(x[i]) < 1e-9 && Math.abs(Math.abs(y[i]) - 1) < 1e-6)
				imaginary++;
		}
		assertEquals(2, real);
		assertEquals(2, imaginary);
	}

	@Test
	public void circlesAndLinesCrossWhereTheyMeet() {
		Vector2[] v = { new Vector2(), new Vector2() };
		// Circles of radius 5 centred at (0,0) and (6,0) meet at x=3, y=±4 since 9+16=25; the
		// lower point is picked by y because the return order is not assumed.
		Circle2 left = new Circle2(new Vector2(0, 0), 5, true);
		assertEquals(2, left.CircleCrossPoint(v, new Circle2(new Vector2(6, 0), 5, true)));
		assertNear(3, -4, v[0].y < v[1].y ? v[0] : v[1]);
		assertNear(3, 4, v[0].y < v[1].y ? v[1] : v[0]);
		// Centres 20 apart exceed the radius sum of 10, so there is no crossing.
		assertEquals(0, left.CircleCrossPoint(v, new Circle2(new Vector2(20, 0), 5, true)));

		// The line y=3 meets the circle at x=±4 since 16+9=25, and the test expects -4 before 4.
		Line2 across = new Line2(new Vector2(-10, 3), new Vector2(1, 0));
		assertEquals(2, left.LineCrossPoint(v, across));
		assertNear(-4, 3, v[0]);
		assertNear(4, 3, v[1]);
		// y=6 lies beyond radius 5.
		assertEquals(0, left.LineCrossPoint(v, new Line2(new Vector2(-10, 6), new Vector2(1, 0))));

		double[] t = new double[2];
		// The line x=2 from (2,-1) with direction (0,2) meets across at (2,3): t=12 on across
		// since -10+12=2, and t=2 on up since -1+2·2=3.
		Line2 up = new Line2(new Vector2(2, -1), new Vector2(0, 2));
		assertEquals(1, up.LineCrossT(t, across));
		assertEquals(12, t[0], 1e-9); // on across
		assertEquals(2, t[1], 1e-9); // on up
		// Two vertical lines are parallel, so the count is 0.
		assertEquals(0, up.LineCrossT(t, new Line2(new Vector2(0, 0), new Vector2(0, 1))));
		// Points off the line y=x give false.
		Line2 slant = new Line2(new Vector2(0, 0), new Vector2(1, 1));
		assertFalse(slant.GetTofPoint(t, new Vector2(1, 0)));
		assertFalse(slant.GetTofPoint(t, new Vector2(0, 1)));

		// (x - 2)(y - 3) = 0: a vertical and a horizontal line, with no square terms.
		double[][] c = new double[2][3];
		// The symmetric matrix halves the cross terms: [x y 1]M[x y 1]ᵀ gives 2·0.5xy + 2·(-1.5)x
		// + 2·(-1)y + 6 = xy-3x-2y+6, and each row of c holds a, b, c of a line ax+by+c=0, here
		// x-2 and y-3.
		assertEquals(2, new Quad2().Factorize(new Matrix3(0, 0.5, -1.5, 0.5, 0, -1, -1.5, -1, 6), c));
		assertArrayEquals(new double[] { 1, 0, -2 }, c[0], 1e-9);
		assertArrayEquals(new double[] { 0, 1, -3 }, c[1], 1e-9);
	}

	@Test
	public void ellipseGivesPointsNormalsAndRange() {
		Ellipse2 e = new Ellipse2(new Vector2(1, 1), 3, 2, Math.PI / 2);
		// The standard form takes its own axes: this is the ellipse with semi-axes 2 along x and 3
		// along y, t measured from +x.
		assertNear(3, 1, e.PointAtT(0, 0));
		assertNear(1, 4, e.PointAtT(Math.PI / 2, 0));
		// Normals are unit vectors: at the top (1,4) it points +y, at the left vertex (-1,1) it
		// points -x.
		assertNear(0, 1, e.Normal(new Vector2(1, 4)));
		assertNear(-1, 0, e.Normal(new Vector2(-1, 1)));
		double[] t = new double[1];
		// The bottom point (1,-2) lies three quarters of a turn from +x, so t=1.5π; the centre is
		// on no boundary and gives false.
		assertTrue(e.GetTofPoint(t, new Vector2(1, -2)));
		assertEquals(1.5 * Math.PI, t[0], 1e-9);
		assertFalse(e.GetTofPoint(t, new Vector2(1, 1)));

		// The range runs from the start point through increasing t to the end, here π/2 to 1.5π
		// through the left vertex, so the right vertex (3,1) is out.
		assertTrue(e.SetRange(new Vector2(1, 4), new Vector2(1, -2))); // the left half
		assertTrue(e.IsInRange(new Vector2(-1, 1)));
		assertFalse(e.IsInRange(new Vector2(3, 1)));
		// Swapped ends select the other half, so both answers flip.
		assertTrue(e.SetRange(new Vector2(1, -2), new Vector2(1, 4))); // wraps past 2π
		assertTrue(e.IsInRange(new Vector2(3, 1)));
		assertFalse(e.IsInRange(new Vector2(-1, 1)));
	}

	@Test
	public void polygonAndLensesTellInsideAndWhereARayEnters() {
		Line2 axis = new Line2(new Vector2(-10, 0), new Vector2(1, 0));
		Line2 high = new Line2(new Vector2(-10, 1.5), new Vector2(1, 0));
		double[] t = new double[1];
		Vector2 cross = new Vector2(), normal = new Vector2();
		Object2 slab = new Object2();
		// The checks fit half-sizes 3 and 1 turned by 90 degrees: x within ±1 and y within ±3.
		slab.MakeRectangle(new Vector2(0, 0), 3, 1, 90);
		assertTrue(slab.PtInPolygon(new Vector2(0.5, 2.5)));
		assertFalse(slab.PtInPolygon(new Vector2(2, 0)));
		// The ray along the x axis enters at the face x=-1, whose outward normal (-1,0) faces the
		// incoming ray.
		assertTrue(slab.LineCross(axis, t, cross, normal, false));
		assertNear(-1, 0, cross);
		assertNear(-1, 0, normal);
		// The ray at y=4 passes clear of the shape.
		assertFalse(slab.LineCross(new Line2(new Vector2(-10, 4), new Vector2(1, 0)), t, cross,
				normal, false));

		Object2 convex = new Object2();
		// Radii 5 and -5 make both faces bulge outward; the front face is a circle of radius 5
		// centred at (4.5,0), so its vertex sits at x=-0.5.
		convex.MakeLens(new Vector2(0, 0), 5, -5, 0.5, 2, 0);
		assertTrue(convex.PtInPolygon(new Vector2(0.4, 0)));
		assertFalse(convex.PtInPolygon(new Vector2(0.4, 1.9)));
		assertTrue(convex.LineCross(axis, t, cross, normal, false));
		assertNear(-0.5, 0, cross);
		assertNear(-1, 0, normal);
		assertTrue(convex.LineCross(high, t, cross, normal, false));
		// At height 1.5 the front face lies at 4.5-√(25-2.25) ≈ -0.27, behind the vertex.
		assertNear(4.5 - Math.sqrt(25 - 2.25), 1.5, cross);

		Object2 concave = new Object2();
		// Swapped signs curve the front face away: a circle centred at (-5.5,0) touches x=-0.5 on
		// the axis and lies at about -0.875 at height 1.9, so (-0.6,0) is outside and (-0.6,1.9)
		// inside.
		concave.MakeLens(new Vector2(0, 0), -5, 5, 0.5, 2, 0);
		assertFalse(concave.PtInPolygon(new Vector2(-0.6, 0)));
		assertTrue(concave.PtInPolygon(new Vector2(-0.6, 1.9)));
		assertTrue(concave.LineCross(high, t, cross, normal, false));
		assertNear(-5.5 + Math.sqrt(25 - 2.25), 1.5, cross);
		// The ray at y=3 passes outside the lens.
		assertFalse(concave.LineCross(new Line2(new Vector2(-10, 3), new Vector2(1, 0)), t, cross,
				normal, false));
	}
}
