package mie_u.mach.robot.refraction;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mie_u.mach.robot.geometry.Vector2;
import mie_u.mach.robot.raytrace.Object2;

/** Starts MainActivity from the manifest and drives it as a player does: menu, dialogs, touches. */
public class GameDriver {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final SimpleView view;
	private long downTime;

	public GameDriver() {
		// setup() takes the activity through create, start and resume.
		this(Robolectric.buildActivity(MainActivity.class).setup());
	}

	public GameDriver(ActivityController<MainActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		view = activity.findViewById(R.id.simpleView);
	}

	/** Sets the target and light directions, then retries that puzzle from the menu. */
	public void puzzle(int targetDir, int... lightDir) {
		// Fields are set directly, and the resume item then rebuilds the puzzle from them.
		view.targetDir = targetDir;
		view.lightDir = lightDir;
		menu(R.id.action_resume);
	}

	/** Clicks one of the add buttons and returns the object it added. */
	public Object2 add(int button) {
		activity.findViewById(button).performClick();
		List<Object2> objects = view.m_RayTrace.m_ObjList;
		// The new object is taken to be the last one in the list.
		return objects.get(objects.size() - 1);
	}

	/** Selects an item of the options menu, as the activity inflates it. */
	public void menu(int id) {
		// The PopupMenu only supplies an empty Menu for the activity to inflate into. It is never
		// shown.
		Menu menu = new PopupMenu(activity, view).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		// Runs posted work so the item's effects are in place before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	public AlertDialog dialog() {
		// Only the most recent dialog can be reached.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public List<EditText> fields() {
		List<EditText> fields = new ArrayList<EditText>();
		collect(dialog().getWindow().getDecorView(), fields);
		return fields;
	}

	private static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText)
			fields.add((EditText) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), fields);
	}

	/** Sends a touch to the view with one pointer at each field position. */
	public void touch(int action, Vector2... at) {
		float[] xy = new float[2 * at.length];
		for (int i = 0; i < at.length; i++) {
			// Model to screen: the origin is at the view centre, m_Scale pixels make one unit, and
			// y is flipped because screen y grows downward.
			xy[2 * i] = (float) (view.getWidth() / 2 + at[i].x * view.m_Scale);
			xy[2 * i + 1] = (float) (view.getHeight() / 2 - at[i].y * view.m_Scale);
		}
		// Later events keep the DOWN time, so one gesture shares a single down time.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		view.onTouchEvent(event(downTime, action, xy));
	}

	/** A motion event with one pointer for each pair of screen coordinates. */
	public static MotionEvent event(long downTime, int action, float... xy) {
		// Pointer IDs run 0, 1, … in order. An odd xy length drops the last value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Precision is 1 on both axes, and every other field, source included, is 0.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	public static void wait(int millis) {
		// Advances the main looper's clock so delayed work, such as tap and long-press timeouts,
		// runs.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}
}
