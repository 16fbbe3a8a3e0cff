package mie_u.mach.robot.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTargetAndThreeTracedRays() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SimpleView view = activity.findViewById(R.id.simpleView);
		TextView label = activity.findViewById(R.id.textComplete);
		assertNotNull(view.m_RayTrace.m_target);
		assertEquals(3, view.m_PathList.size());
		assertEquals(view.status == SimpleView.ST_ERROR ? View.INVISIBLE : View.VISIBLE,
				label.getVisibility());
	}
}
