/*
 * Robolectric tests drive the main activity through a GameDriver and check the state of its
 * SimpleView. One test checks the opening scene. The other checks that the limit dialog's OK
 * button applies edited limits and retraces every ray, while Cancel leaves the limits unchanged.
 */
package mie_u.mach.robot.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mie_u.mach.robot.raytrace.Path;
import mie_u.mach.robot.raytrace.PathSeg;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTargetAndThreeTracedRays() {
		GameDriver game = new GameDriver();
		TextView label = game.activity.findViewById(R.id.textComplete);
		assertTrue(game.view.m_RayTrace.m_ObjList.contains(game.view.m_RayTrace.m_target));
		assertEquals(3, game.view.m_PathList.size());
		assertTrue(game.view.status != SimpleView.ST_COMPLETE);
		// The completion label is expected to be hidden only when the status is ST_ERROR.
		assertEquals(game.view.status == SimpleView.ST_ERROR ? View.INVISIBLE : View.VISIBLE,
				label.getVisibility());
	}

	@Test
	public void limitDialogAppliesEditedValuesKeepsEmptyOnesAndCancelChangesNothing() {
		GameDriver game = new GameDriver();
		game.add(R.id.imgBtnPrism);
		Path before = game.view.m_PathList.get(0);

		game.menu(R.id.action_limit);
		List<EditText> fields = game.fields();
		assertEquals(3, fields.size());
		fields.get(0).setText("0.9");
		// An empty second field is expected to leave minIntensity at SimpleView.RAY_MIN_INTENSITY.
		fields.get(1).setText("");
		fields.get(2).setText("2");
		game.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0.9, game.view.targetIntensity, 1e-6);
		assertEquals(SimpleView.RAY_MIN_INTENSITY, game.view.minIntensity, 1e-6);
		assertEquals(2, game.view.maxLevel);
		// The paths are expected to be rebuilt rather than kept, so the first path must be a new
		// object.
		assertNotSame(before, game.view.m_PathList.get(0));
		// With maxLevel at 2, no segment of any path may have a level below -2 or above 2.
		for (Path path : game.view.m_PathList)
			for (PathSeg seg : path.m_Path)
				assertTrue(Math.abs(seg.level) <= 2);

		game.menu(R.id.action_limit);
		game.fields().get(0).setText("0.1");
		// Cancel drops the edited 0.1, so targetIntensity stays at 0.9.
		game.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0.9, game.view.targetIntensity, 1e-6);
	}
}
