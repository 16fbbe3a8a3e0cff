/*
 * Plays MainActivity end to end through GameDriver: the add buttons, dragging, tapping and
 * twisting objects, long press on the target, the new-game and retry menu items, the view, path
 * and attribute dialogs, the about box, settings kept over pause and recreation, and the status
 * label with its sound. Each test builds a fresh GameDriver, and several fix the puzzle with
 * puzzle(target, lights...) so positions are known, then read SimpleView fields such as
 * m_RayTrace, m_PathList and status. A retrace is detected by the first Path object being
 * replaced, not by its contents.
 */
package mie_u.mach.robot.refraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mie_u.mach.robot.geometry.Vector2;
import mie_u.mach.robot.raytrace.Object2;
import mie_u.mach.robot.raytrace.Path;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private static final Vector2 CENTRE = new Vector2(0, 0);

	/**
	 * Total segments over all paths, used to see that a retrace produced fewer.
	 */
	private static int segments(SimpleView view) {
		int n = 0;
		for (Path path : view.m_PathList)
			n += path.size();
		return n;
	}

	private static void assertNear(Vector2 expected, Vector2 actual) {
		assertEquals(expected.x, actual.x, 1e-6);
		assertEquals(expected.y, actual.y, 1e-6);
	}

	@Test
	public void buttonsAddEachObjectAtTheCentreWithTheCurrentValues() {
		GameDriver game = new GameDriver();
		TextView label = game.activity.findViewById(R.id.textComplete);
		// Puzzle 0,0,0,0 is complete before any object is added.
		game.puzzle(0, 0, 0, 0);
		assertEquals(SimpleView.ST_COMPLETE, game.view.status);
		// Absorption 50 for every colour and index 1.7 for the third are the values each added
		// object must copy.
		Arrays.fill(game.view.m_a, 50);
		game.view.m_n[2] = 1.7;
		int[] buttons = { R.id.imgBtnCircle, R.id.imgBtnPrism, R.id.imgBtnRect, R.id.imgBtnLensV,
				R.id.imgBtnLensC };
		int[] types = { Object2.OBJ_CIRCLE, Object2.OBJ_REGPOLY, Object2.OBJ_RECT, Object2.OBJ_LENS,
				Object2.OBJ_LENS };
		for (int i = 0; i < buttons.length; i++) {
			Path before = game.view.m_PathList.get(0);
			Object2 added = game.add(buttons[i]);
			assertEquals(types[i], added.m_Type);
			assertNear(CENTRE, added.m_p);
			assertArrayEquals(game.view.m_n, added.m_n, 0);
			assertArrayEquals(game.view.m_a, added.m_a, 0);
			assertArrayEquals(game.view.m_d, added.m_d, 0);
			// A replaced first Path shows each add retraced.
			assertNotSame(before, game.view.m_PathList.get(0));
		}
		// The list starts with one object, so indices 4 and 5 are the lenses from imgBtnLensV and
		// imgBtnLensC, with first arguments 5 and -5.
		assertEquals(5.0, game.view.m_RayTrace.m_ObjList.get(4).m_arg[0], 0);
		assertEquals(-5.0, game.view.m_RayTrace.m_ObjList.get(5).m_arg[0], 0);
		// With the absorbing objects in place, the label reads weak.
		assertEquals(game.activity.getString(R.string.weak), label.getText().toString());
	}

	@Test
	public void dragMovesTheObjectWithTheFingerButNotTheTarget() {
		GameDriver game = new GameDriver();
		game.puzzle(4, 2, 2, 2);
		Object2 prism = game.add(R.id.imgBtnPrism);
		// Touching 0.2 to the right of the prism grabs it; it then moves with the finger and keeps
		// that offset, so the finger at (2.2,1) puts it at (2,1).
		game.touch(MotionEvent.ACTION_DOWN, new Vector2(0.2, 0));
		Path before = game.view.m_PathList.get(0);
		game.touch(MotionEvent.ACTION_MOVE, new Vector2(2.2, 1));
		assertNear(new Vector2(2, 1), prism.m_p);
		assertNotSame(before, game.view.m_PathList.get(0));
		game.touch(MotionEvent.ACTION_UP, new Vector2(3.2, 2));
		assertNear(new Vector2(3, 2), prism.m_p);

		// Copied so the later check compares with the old position; a short press and drag on the
		// target leaves it in place.
		Vector2 target = new Vector2(game.view.m_RayTrace.m_target.m_p);
		game.touch(MotionEvent.ACTION_DOWN, target);
		game.touch(MotionEvent.ACTION_MOVE, target.add(new Vector2(2, -2)));
		game.touch(MotionEvent.ACTION_UP, target.add(new Vector2(2, -2)));
		assertNear(target, game.view.m_RayTrace.m_target.m_p);
	}

	@Test
	public void tapTurnsForwardDoubleTapBackAndTwoFingersTwistButACircleStays() {
		GameDriver game = new GameDriver();
		game.puzzle(4, 2, 2, 2);
		Object2 slab = game.add(R.id.imgBtnRect);
		// A single tap, counted once the double-tap timeout has passed, turns the slab by 5
		// degrees.
		game.touch(MotionEvent.ACTION_DOWN, CENTRE);
		game.touch(MotionEvent.ACTION_UP, CENTRE);
		GameDriver.wait(ViewConfiguration.getDoubleTapTimeout() + 50);
		assertEquals(5.0, slab.m_th, 1e-9);

		// Two taps 100 ms apart form a double tap, which turns it back to 0.
		game.touch(MotionEvent.ACTION_DOWN, CENTRE);
		game.touch(MotionEvent.ACTION_UP, CENTRE);
		GameDriver.wait(100);
		game.touch(MotionEvent.ACTION_DOWN, CENTRE);
		game.touch(MotionEvent.ACTION_UP, CENTRE);
		GameDriver.wait(ViewConfiguration.getDoubleTapTimeout() + 50);
		assertEquals(0.0, slab.m_th, 1e-9);

		// The second finger swings from the right of the first to above it: a quarter turn.
		Vector2 right = new Vector2(2.5, 0), above = new Vector2(0, 2.5);
		game.touch(MotionEvent.ACTION_DOWN, CENTRE);
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
		// going down.
		game.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				CENTRE, right);
		game.touch(MotionEvent.ACTION_MOVE, CENTRE, above);
		assertEquals(90.0, slab.m_th, 1e-9);
		game.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				CENTRE, above);
		// Lifting the second finger keeps the 90-degree turn, and the twist does not move the
		// slab.
		assertEquals(90.0, slab.m_th, 1e-9);
		assertNear(CENTRE, slab.m_p);

		// After retry, a tap on a new circle leaves its angle at 0.
		game.menu(R.id.action_resume);
		Object2 circle = game.add(R.id.imgBtnCircle);
		game.touch(MotionEvent.ACTION_DOWN, CENTRE);
		game.touch(MotionEvent.ACTION_UP, CENTRE);
		GameDriver.wait(ViewConfiguration.getDoubleTapTimeout() + 50);
		assertEquals(0.0, circle.m_th, 0);
	}

	@Test
	public void longPressSelectsTheTargetAndDragMovesIt() {
		GameDriver game = new GameDriver();
		game.puzzle(4, 2, 2, 2);
		Object2 target = game.view.m_RayTrace.m_target;
		Vector2 start = new Vector2(target.m_p);
		// Pressing 0.2 from the target and holding past the long-press timeout selects it, shown
		// by the selected colour; it then follows the finger with that offset.
		game.touch(MotionEvent.ACTION_DOWN, start.add(new Vector2(0.2, 0)));
		GameDriver.wait(ViewConfiguration.getLongPressTimeout() + 50);
		assertEquals(game.activity.getResources().getColor(R.color.selected), target.m_Color);
		game.touch(MotionEvent.ACTION_MOVE, new Vector2(1.2, 8));
		assertNear(new Vector2(1, 8), target.m_p);
		game.touch(MotionEvent.ACTION_UP, new Vector2(2.2, 7));
		assertNear(new Vector2(2, 7), target.m_p);
	}

	@Test
	public void newGameClearsObjectsAndIsNeverComplete() {
		GameDriver game = new GameDriver();
		Set<String> puzzles = new HashSet<String>();
		// Over twenty new games the added prism goes each time, one object remains, the status is
		// not complete, three paths are traced and the target lies on the ellipse with semi-axes
		// 9.4 and 11.4; the set shows more than one puzzle came up.
		for (int i = 0; i < 20; i++) {
			game.add(R.id.imgBtnPrism);
			game.menu(R.id.action_new);
			assertEquals(1, game.view.m_RayTrace.m_ObjList.size());
			assertTrue(game.view.status != SimpleView.ST_COMPLETE);
			assertEquals(3, game.view.m_PathList.size());
			Vector2 target = game.view.m_RayTrace.m_target.m_p;
			assertEquals(1, Math.pow(target.x / 9.4, 2) + Math.pow(target.y / 11.4, 2), 1e-9);
			puzzles.add(game.view.targetDir + Arrays.toString(game.view.lightDir));
		}
		assertTrue(puzzles.size() > 1);
	}

	@Test
	public void retryKeepsTargetAndLightsAndRemovesObjects() {
		GameDriver game = new GameDriver();
		// Copies taken before adding a lens, so the comparison sees the old positions.
		Vector2 target = new Vector2(game.view.m_RayTrace.m_target.m_p);
		Vector2 light = new Vector2(game.view.m_RayTrace.m_Light[1].m_v);
		game.add(R.id.imgBtnLensV);
		game.menu(R.id.action_resume);
		assertEquals(1, game.view.m_RayTrace.m_ObjList.size());
		assertNear(target, game.view.m_RayTrace.m_target.m_p);
		assertNear(light, game.view.m_RayTrace.m_Light[1].m_v);
	}

	@Test
	public void viewDialogSetsTheVisibleTypeOnOkOnly() {
		GameDriver game = new GameDriver();
		game.menu(R.id.action_view);
		// Item 0 with OK gives visible type 1 and all three colours visible; item 2 with Cancel
		// keeps type 1.
		shadowOf(game.dialog()).clickOnItem(0);
		game.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, game.view.getVisibleType());
		assertArrayEquals(new int[] { 1, 1, 1 }, game.view.m_nVisible);

		game.menu(R.id.action_view);
		shadowOf(game.dialog()).clickOnItem(2);
		game.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, game.view.getVisibleType());
	}

	@Test
	public void pathDialogSwitchesReflectionAndRetraces() {
		GameDriver game = new GameDriver();
		game.puzzle(4, 2, 2, 2);
		game.add(R.id.imgBtnPrism);
		int before = segments(game.view);
		game.menu(R.id.action_path);
		// Item 0 with OK turns reflection off while refraction and absorption stay on, and the
		// retrace yields fewer segments.
		shadowOf(game.dialog()).clickOnItem(0);
		game.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(game.view.m_RayTrace.m_bReflect);
		assertTrue(game.view.m_RayTrace.m_bRefract);
		assertTrue(game.view.m_RayTrace.m_bAbsorption);
		assertTrue(segments(game.view) < before);
	}

	@Test
	public void attributeDialogsApplyEachColourToEveryObjectAndNewOnes() {
		GameDriver game = new GameDriver();
		game.add(R.id.imgBtnPrism);
		int[] items = { R.id.action_refractive_index, R.id.action_absorption_coeff,
				R.id.action_diffuse_factor };
		for (int item : items) {
			Path before = game.view.m_PathList.get(0);
			game.menu(item);
			// The three values are exact binary fractions, so the exact compares below hold after
			// passing through the Float fields.
			String[] values = { "1.25", "0.5", "0.125" };
			for (int i = 0; i < 3; i++)
				game.fields().get(i).setText(values[i]);
			game.press(AlertDialog.BUTTON_POSITIVE);
			assertNotSame(before, game.view.m_PathList.get(0));
		}
		// A circle added afterwards takes the current values too.
		game.add(R.id.imgBtnCircle);
		double[] expected = { 1.25, 0.5, 0.125 };
		for (Object2 object : game.view.m_RayTrace.m_ObjList) {
			assertArrayEquals(expected, object.m_n, 0);
			assertArrayEquals(expected, object.m_a, 0);
			assertArrayEquals(expected, object.m_d, 0);
		}
	}

	@Test
	public void aboutShowsItsTextWithOk() {
		GameDriver game = new GameDriver();
		game.menu(R.id.action_about);
		AlertDialog about = game.dialog();
		// The dialog shows the about string, and OK closes it.
		assertEquals(game.activity.getString(R.string.about), shadowOf(about).getMessage());
		game.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(about.isShowing());
	}

	@Test
	public void settingsComeBackAfterPause() {
		GameDriver game = new GameDriver();
		game.view.setVisibleType(3);
		game.view.setReflect(false);
		game.view.setAbsorption(false);
		game.view.targetIntensity = 0.75;
		game.view.maxLevel = 7;
		game.view.m_n[1] = 1.25;
		game.view.m_a[2] = 0.5;
		game.view.m_d[0] = 0.25;
		// After the first activity is paused, stopped and destroyed, a new one shows every changed
		// value; refraction, left alone, is still on.
		game.controller.pause().stop().destroy();

		SimpleView view = new GameDriver().view;
		assertEquals(3, view.getVisibleType());
		assertFalse(view.getReflect());
		assertTrue(view.getRefract());
		assertFalse(view.getAbsorption());
		assertEquals(0.75, view.targetIntensity, 0);
		assertEquals(7, view.maxLevel);
		assertEquals(1.25, view.m_n[1], 0);
		assertEquals(0.5, view.m_a[2], 0);
		assertEquals(0.25, view.m_d[0], 0);
	}

	@Test
	public void recreationResumesTheSavedPuzzle() {
		GameDriver game = new GameDriver();
		game.puzzle(3, 1, 5, 6);
		Vector2 target = new Vector2(game.view.m_RayTrace.m_target.m_p);
		Vector2[] lights = new Vector2[3];
		for (int i = 0; i < 3; i++)
			lights[i] = new Vector2(game.view.m_RayTrace.m_Light[i].m_v);
		int status = game.view.status;

		// recreate builds a new activity and view, which must come back with the same target,
		// light directions, status and three paths.
		game.controller.recreate();
		GameDriver again = new GameDriver(game.controller);
		assertNotSame(game.view, again.view);
		assertEquals(3, again.view.targetDir);
		assertNear(target, again.view.m_RayTrace.m_target.m_p);
		for (int i = 0; i < 3; i++)
			assertNear(lights[i], again.view.m_RayTrace.m_Light[i].m_v);
		assertEquals(status, again.view.status);
		assertEquals(3, again.view.m_PathList.size());
	}

	@Test
	public void statusIsMissWeakOrCompleteAndCompletePlaysTheSound() throws Exception {
		GameDriver game = new GameDriver();
		TextView label = game.activity.findViewById(R.id.textComplete);
		// Puzzle 0,0,0,2 misses: status error and the label hidden.
		game.puzzle(0, 0, 0, 2);
		assertEquals(SimpleView.ST_ERROR, game.view.status);
		assertEquals(View.INVISIBLE, label.getVisibility());

		// Asking for intensity 1.5 leaves the unobstructed puzzle only weak, with the label shown.
		game.view.targetIntensity = 1.5;
		game.puzzle(0, 0, 0, 0);
		assertEquals(SimpleView.ST_WARN, game.view.status);
		assertEquals(game.activity.getString(R.string.weak), label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());

		// soundPool is a private static field of MainActivity, read by reflection with null as the
		// instance; clearing its played list lets the check see only the sound from this retry.
		Field pool = MainActivity.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		shadowOf((SoundPool) pool.get(null)).clearPlayed();
		// Lowering the required intensity to 0.6 makes the same puzzle complete and plays the
		// sound.
		game.view.targetIntensity = 0.6;
		game.menu(R.id.action_resume);
		assertEquals(SimpleView.ST_COMPLETE, game.view.status);
		assertEquals(game.activity.getString(R.string.complete), label.getText().toString());
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.pinpon));
	}
}
