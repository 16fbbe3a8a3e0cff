/*
 * Checks RayTrace.BeginTrace on small scenes of Object2 shapes: three colours, each with its own
 * refractive index from INDEX, are traced from the origin, and the resulting Path segments are
 * held against Snell's law, Fresnel reflectance, total internal reflection, Lambert absorption,
 * diffuse losses and the intensity summed at the target. JUnit makes a new instance per test, so
 * rt and paths start fresh each time. Segments are picked by level and by whether they run up or
 * down.
 */
package mie_u.mach.robot.raytrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mie_u.mach.robot.geometry.Line2;
import mie_u.mach.robot.geometry.Vector2;

@RunWith(RobolectricTestRunner.class)
public class RayTraceTest {
	private static final double[] INDEX = { 1.4, 1.5, 1.6 };
	private static final Vector2 DOWN = new Vector2(0, -1);

	private final RayTrace rt = new RayTrace();
	private final ArrayList<Path> paths = new ArrayList<Path>();

	/**
	 * Value i of n goes to colour i, so n needs at least three values.
	 */
	private Object2 add(Object2 object, double... n) {
		for (int i = 0; i < 3; i++)
			object.SetRefractiveIndex(i, n[i]);
		rt.m_ObjList.add(object);
		return object;
	}

	private Object2 slab(double y, double... n) {
		Object2 slab = new Object2();
		slab.MakeRectangle(new Vector2(0, y), 5, 1, 0);
		return add(slab, n);
	}

	/**
	 * All three colours start at the origin in the same direction; BeginTrace's result is returned
	 * as is.
	 */
	private boolean trace(double minI, int maxLevel, Vector2 direction) {
		for (int i = 0; i < 3; i++)
			rt.m_Light[i] = new Line2(new Vector2(0, 0), direction);
		return rt.BeginTrace(paths, true, rt.m_Light, minI, maxLevel);
	}

	/** The first segment of a path at the given level that goes up or down. */
	private static PathSeg segment(Path path, int level, boolean up) {
		// Levels are matched by absolute value, so a segment counts whatever the sign of its
		// level; null when none fits.
		for (PathSeg seg : path.m_Path)
			if (Math.abs(seg.level) == level && (seg.p2.y > seg.p1.y) == up)
				return seg;
		return null;
	}

	private static void assertNear(double x, double y, Vector2 actual) {
		assertEquals(x, actual.x, 1e-6);
		assertEquals(y, actual.y, 1e-6);
	}

	@Test
	public void lightCrossesAnEllipseStraightAndReachesTheTargetLessFresnelLosses() {
		Object2 ellipse = new Object2();
		ellipse.MakeEllipse(new Vector2(0, 0), 2, 1, 90);
		add(ellipse, INDEX);
		rt.m_target = new Object2();
		rt.m_target.MakeCircle(new Vector2(0, -7), 0.5);
		rt.m_ObjList.add(rt.m_target);
		assertTrue(trace(0.5, 50, DOWN));
		assertEquals(3, paths.size());
		for (int i = 0; i < 3; i++) {
			Path path = paths.get(i);
			assertEquals(i, path.m_nID);
			assertNear(0, 10, path.get(0).p1);
			assertNear(0, 2, path.get(0).p2);
			assertNear(0, -2, path.get(1).p2);
			assertNear(0, -6.5, path.get(2).p2);
			// Each face passes 1-r, with normal-incidence reflectance r=((n-1)/(n+1))²; for n=1.5,
			// r=0.04 and the target gets 0.96² = 0.9216.
			double r = Math.pow((INDEX[i] - 1) / (INDEX[i] + 1), 2);
			assertEquals((1 - r) * (1 - r), rt.m_targetIntensity[i], 1e-9);
		}
	}

	@Test
	public void slabBendsTheRayBySnellsLawAndReflectsByFresnel() {
		slab(0, INDEX);
		// 30° from straight down gives an incident sine of 0.5; inside, n·sinθ must equal 0.5, and
		// past the exit face the sine is 0.5 again.
		Vector2 oblique = new Vector2(Math.sin(Math.toRadians(30)), -Math.cos(Math.toRadians(30)));
		trace(0.001, 50, oblique);
		for (int i = 0; i < 3; i++) {
			PathSeg inside = segment(paths.get(i), 2, false);
			Vector2 d = inside.p2.sub(inside.p1);
			assertEquals(0.5, INDEX[i] * d.x / d.Norm(), 1e-9);
			double ci = Math.cos(Math.toRadians(30)), ct = -d.y / d.Norm(), n = INDEX[i];
			// Fresnel s and p reflectances from the incident and refracted cosines; the upward
			// level-2 segment must carry their mean.
			double rs = Math.pow((ci - n * ct) / (ci + n * ct), 2);
			double rp = Math.pow((ct - n * ci) / (ct + n * ci), 2);
			assertEquals((rs + rp) / 2, segment(paths.get(i), 2, true).I, 1e-9);
			PathSeg out = segment(paths.get(i), 3, false);
			Vector2 e = out.p2.sub(out.p1);
			assertEquals(0.5, e.x / e.Norm(), 1e-9);
		}

		paths.clear();
		trace(0.001, 50, DOWN);
		Path green = paths.get(1);
		// At normal incidence with n=1.5 both give (0.5/2.5)² = 0.04 reflected and 0.96 passed on.
		assertEquals(0.04, segment(green, 2, true).I, 1e-12);
		assertEquals(0.96, segment(green, 2, false).I, 1e-12);
	}

	@Test
	public void rayBeyondTheCriticalAngleIsAllReflected() {
		// Field index 1.5 around a bubble of index 1 gives a critical angle asin(1/1.5) ≈ 41.8°; a
		// horizontal ray at height 1.9 meets the radius-2 circle at asin(0.95) ≈ 71.8° from the
		// normal, beyond it, so nothing enters and no intensity is lost.
		for (int i = 0; i < 3; i++)
			rt.m_Field.SetRefractiveIndex(i, 1.5);
		Object2 bubble = new Object2();
		bubble.MakeCircle(new Vector2(0, 0), 2);
		add(bubble, 1, 1, 1);
		for (int i = 0; i < 3; i++)
			rt.m_Light[i] = new Line2(new Vector2(0, 1.9), new Vector2(1, 0));
		rt.BeginTrace(paths, true, rt.m_Light, 0.001, 50);
		for (PathSeg seg : paths.get(0).m_Path) {
			assertFalse(bubble.PtInPolygon(seg.p1.add(seg.p2).div(2)));
			assertEquals(1.0, seg.I, 1e-12);
		}
		assertEquals(2, paths.get(0).size());
	}

	@Test
	public void absorptionFollowsLambertAndDiffuseLossesEachSurface() {
		// Index 1.5 reflects 0.04 per face and diffuse factor 0.1 keeps 0.9 per surface, so the
		// inside segment holds 0.96·0.9 = 0.864; the assert expects exp(-1) across the slab at
		// coefficient 50, then 0.96·0.9 again at the exit face.
		Object2 slab = slab(0, 1.5, 1.5, 1.5);
		for (int i = 0; i < 3; i++) {
			slab.SetAbsorptionCoeff(i, 50);
			slab.SetDiffuseFactor(i, 0.1);
		}
		rt.m_bAbsorption = true;
		trace(0.001, 50, DOWN);
		Path path = paths.get(0);
		assertEquals(0.96 * 0.9, segment(path, 2, false).I, 1e-12);
		assertEquals(0.96 * 0.9 * Math.exp(-1) * 0.96 * 0.9, segment(path, 3, false).I, 1e-12);
	}

	@Test
	public void targetSumsEveryEntryOfEachColour() {
		rt.m_target = new Object2();
		rt.m_target.MakeCircle(new Vector2(0, -3), 1);
		add(rt.m_target, 1.5, 1.5, 1.5);
		slab(-6, INDEX);
		// Red and green go down through the target onto the slab; blue keeps the default light
		// along x, which misses both.
		for (int i = 0; i < 2; i++)
			rt.m_Light[i] = new Line2(new Vector2(0, 0), DOWN);
		rt.BeginTrace(paths, true, rt.m_Light, 0.001, 50);
		// Every entry into the target adds: red exceeds 1 because light comes back from the slab,
		// green with the higher index collects more, yet stays below 1.2.
		assertTrue(rt.m_targetIntensity[0] > 1.0);
		assertTrue(rt.m_targetIntensity[1] > rt.m_targetIntensity[0]);
		assertTrue(rt.m_targetIntensity[1] < 1.2);
		assertEquals(0.0, rt.m_targetIntensity[2], 0);
	}

	@Test
	public void limitsAndSwitchesCutTheirBranches() {
		slab(0, INDEX);
		// minI 0.05 cuts green's 0.04 reflection, so no upward level-2 segment is kept and no
		// segment falls below 0.05.
		trace(0.05, 50, DOWN);
		for (PathSeg seg : paths.get(1).m_Path)
			assertTrue(seg.I >= 0.05);
		assertNull(segment(paths.get(1), 2, true));

		paths.clear();
		// maxLevel 2 keeps every level at 2 or below, and BeginTrace then returns false.
		assertFalse(trace(0.001, 2, DOWN));
		for (PathSeg seg : paths.get(1).m_Path)
			assertTrue(Math.abs(seg.level) <= 2);

		paths.clear();
		// With reflection off the upward branch is gone but the ray still refracts through to
		// level 3.
		rt.m_bReflect = false;
		trace(0.001, 50, DOWN);
		assertNull(segment(paths.get(1), 2, true));
		assertNotNull(segment(paths.get(1), 3, false));

		paths.clear();
		rt.m_bReflect = true;
		rt.m_bRefract = false;
		// With refraction off a downward level-2 segment remains but nothing reaches level 3.
		trace(0.001, 50, DOWN);
		assertNotNull(segment(paths.get(1), 2, false));
		assertNull(segment(paths.get(1), 3, false));
	}
}
