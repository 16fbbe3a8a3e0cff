/*
 * Runs the refraction puzzle screen around a SimpleView. The shape buttons add an object, rerun
 * the ray trace and refresh the status label. Menu items start or resume a game, or open dialogs
 * for display mode, traced paths, limits and per-colour material values; all but the display
 * dialog retrace before showing status. Options live in the view's public fields: saveSetting
 * writes them to preferences on pause, and resumeSetting reads them back on create and resume.
 * Game state goes through the view's instance-state methods. A static SoundPool plays a chime on a
 * completed game.
 */
package mie_u.mach.robot.refraction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "Refraction";
	private SimpleView simpleView;
	private TextView textComplete;
	/**
	 * Static, so the pool and sample ids survive activity recreation; initSound creates them once
	 * per process.
	 */
	private static SoundPool soundPool = null;
	private static int soundPo, soundPinpon;
	private static final int SOUND_GET = 0;
	private static final int SOUND_COMPLETE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// Initialize view
		simpleView = (SimpleView) findViewById(R.id.simpleView);
		textComplete = (TextView) findViewById(R.id.textComplete);

		// Image buttons
		findViewById(R.id.imgBtnPrism).setOnClickListener(this);
		findViewById(R.id.imgBtnRect).setOnClickListener(this);
		findViewById(R.id.imgBtnCircle).setOnClickListener(this);
		findViewById(R.id.imgBtnLensV).setOnClickListener(this);
		findViewById(R.id.imgBtnLensC).setOnClickListener(this);

		// Initialize sound
		initSound(getApplicationContext());

		// Restore
		resumeSetting();
		if (savedInstanceState == null)
			simpleView.initGame(true);
		else
			simpleView.initGame(false);

		showStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_new: {
			simpleView.initGame(true);
			showStatus();
			break;
		}
		case R.id.action_resume: {
			simpleView.initGame(false);
			showStatus();
			break;
		}
		case R.id.action_view: {
			onViewSetting();
			break;
		}
		case R.id.action_path: {
			onPathSetting();
			break;
		}
		case R.id.action_limit: {
			onLimitSetting();
			break;
		}
		case R.id.action_refractive_index:
		case R.id.action_absorption_coeff:
		case R.id.action_diffuse_factor: {
			onAttrSetting(id);
			break;
		}
		case R.id.action_about: {
			onAbout();
			break;
		}
		}

		// Handled items still fall through to the base class, so the return value is whatever it
		// reports.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// save
		saveSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore
		resumeSetting();
	}

	private void saveSetting() {
		// getPreferences(0) is this activity's private preference file. Doubles are stored as
		// floats and lose precision on the round trip. Array entries are keyed by name plus index,
		// such as "m_n0".
		SharedPreferences.Editor editor = getPreferences(0).edit();
		editor.putInt("visibleType", simpleView.visibleType)
				.putBoolean("isReflect", simpleView.isReflect)
				.putBoolean("isRefract", simpleView.isRefract)
				.putBoolean("isAbsorption", simpleView.isAbsorption)
				.putFloat("targetIntensity", (float)simpleView.targetIntensity)
				.putFloat("minIntensity", (float)simpleView.minIntensity)
				.putInt("maxLevel", simpleView.maxLevel);
		for (int i = 0; i < simpleView.m_n.length; ++i)
			editor.putFloat("m_n" + i, (float) simpleView.m_n[i]);
		for (int i = 0; i < simpleView.m_a.length; ++i)
			editor.putFloat("m_a" + i, (float) simpleView.m_a[i]);
		for (int i = 0; i < simpleView.m_d.length; ++i)
			editor.putFloat("m_d" + i, (float) simpleView.m_d[i]);
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	private void resumeSetting() {
		// Each key falls back to the view's current value, so a missing key leaves that field
		// unchanged.
		simpleView.setVisibleType(getPreferences(0).getInt("visibleType",
				simpleView.visibleType));
		simpleView.setReflect(getPreferences(0).getBoolean("isReflect",
				simpleView.isReflect));
		simpleView.setRefract(getPreferences(0).getBoolean("isRefract",
				simpleView.isRefract));
		simpleView.setAbsorption(getPreferences(0).getBoolean("isAbsorption",
				simpleView.isAbsorption));
		simpleView.targetIntensity = getPreferences(0).getFloat("targetIntensity",
				(float)simpleView.targetIntensity);
		simpleView.minIntensity = getPreferences(0).getFloat("minIntensity",
				(float)simpleView.minIntensity);
		simpleView.maxLevel = getPreferences(0).getInt("maxLevel",
				simpleView.maxLevel);
		for (int i = 0; i < simpleView.m_n.length; ++i)
			simpleView.m_n[i] = getPreferences(0).getFloat("m_n" + i,
					(float) simpleView.m_n[i]);
		for (int i = 0; i < simpleView.m_a.length; ++i)
			simpleView.m_a[i] = getPreferences(0).getFloat("m_a" + i,
					(float) simpleView.m_a[i]);
		for (int i = 0; i < simpleView.m_d.length; ++i)
			simpleView.m_d[i] = getPreferences(0).getFloat("m_d" + i,
					(float) simpleView.m_d[i]);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view stores its game state in the same bundle.
		simpleView.saveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		simpleView.restoreInstanceState(savedInstanceState);
		// On recreation, initGame(false) runs once in onCreate and again here after the view state
		// is restored; showStatus repeats too.
		simpleView.initGame(false);
		showStatus();
	}

	@Override
	public void onClick(View v) {
		// Only the shape buttons set isAdd; any other id leaves the trace untouched.
		boolean isAdd = false;
		switch (v.getId()) {
			case R.id.imgBtnPrism:
				simpleView.addPrism();
				isAdd = true;
				break;
			case R.id.imgBtnRect:
				simpleView.addRect();
				isAdd = true;
				break;
			case R.id.imgBtnCircle:
				simpleView.addCircle();
				isAdd = true;
				break;
			case R.id.imgBtnLensV:
				simpleView.addLensConvex();
				isAdd = true;
				break;
			case R.id.imgBtnLensC:
				simpleView.addLensConcave();
				isAdd = true;
				break;
		}
		// The trace reruns before invalidate so the redraw and the status label include the new
		// object.
		if (isAdd) {
			simpleView.rayTrace(true);
			simpleView.invalidate();
			showStatus();
		}
	}

	// Show game status
	public void showStatus() {
		// ST_ERROR hides the label, ST_WARN shows the weak message, and ST_COMPLETE shows the
		// complete message and plays the sound.
		switch (simpleView.status) {
		case SimpleView.ST_ERROR: {
			textComplete.setVisibility(View.INVISIBLE);
			break;
		}
		case SimpleView.ST_WARN: {
			textComplete.setText(getResources().getString(R.string.weak));
			textComplete.setTextColor(getResources().getColor(R.color.weak));
			textComplete.setVisibility(View.VISIBLE);
			break;
		}
		case SimpleView.ST_COMPLETE: {
			textComplete
					.setText(getResources().getString(R.string.complete));
			textComplete.setTextColor(getResources()
					.getColor(R.color.complete));
			textComplete.setVisibility(View.VISIBLE);
			// Sound
			if (soundPool != null) {
				// The sound plays every time showStatus runs while the status is ST_COMPLETE, not only
				// on the first change.
				soundPool.play(soundPinpon, 1.0f, 1.0f, 0, 0, 1.0f);
			}
			break;
		}
		// Any other status leaves the label as it was.
		default:
			break;
		}
	}

	// view setting
	private void onViewSetting() {
		final String[] strItem = getResources().getStringArray(R.array.view);
		// The list is 0-based while the visible type is 1-based: a type of 2 preselects item 1,
		// and picking item 0 stores type 1. The one-element array lets the anonymous listener
		// record the choice.
		final int[] selected = new int[] { simpleView.getVisibleType() - 1 };
		new AlertDialog.Builder(this)
				.setTitle(R.string.view)
				.setSingleChoiceItems(strItem, selected[0],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selected[0] = which;
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								simpleView.setVisibleType(selected[0] + 1);
								// Only redraws; changing the display mode does not rerun the
								// trace.
								simpleView.invalidate();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// path setting
	private void onPathSetting() {
		final String[] strItem = getResources().getStringArray(R.array.path);
		// Entries must follow R.array.path order: 0 reflection, 1 refraction, 2 absorption. The
		// array holds the initial checks and collects toggles, which reach the view only on OK.
		final boolean[] selected = new boolean[] { simpleView.getReflect(),
				simpleView.getRefract(), simpleView.getAbsorption() };
		new AlertDialog.Builder(this)
				.setTitle(R.string.path)
				.setMultiChoiceItems(strItem, selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								selected[which] = isChecked;
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								simpleView.setReflect(selected[0]);
								simpleView.setRefract(selected[1]);
								simpleView.setAbsorption(selected[2]);
								simpleView.rayTrace(true);
								simpleView.invalidate();
								showStatus();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// limit setting
	private void onLimitSetting() {
		OptionDialog dialog = new OptionDialog(this);
		final String[] strItem = getResources().getStringArray(R.array.limit);
		// The item labels double as bundle keys, so the OK handler reads each value back by the
		// same label and the labels must be distinct. The intensities go in as floats and maxLevel
		// as an int.
		final Bundle bundle = OptionDialog.bundle("setting", strItem[0],
				(float)simpleView.targetIntensity, strItem[1], (float)simpleView.minIntensity,
				strItem[2], simpleView.maxLevel);
		dialog.setTitle(R.string.limit).setLeftCheckBox(false)
				.setContents(bundle, "setting")
				.setPositiveButton(R.string.ok, new OptionDialog.OnClickListener() {
					@Override
					public void onClick(Bundle bundle) {
						simpleView.targetIntensity = bundle
								.getFloat(strItem[0]);
						simpleView.minIntensity = bundle
								.getFloat(strItem[1]);
						simpleView.maxLevel = bundle.getInt(strItem[2]);
						simpleView.rayTrace(true);
						simpleView.invalidate();
						showStatus();
					}
				}).setNegativeButton(R.string.cancel, new OptionDialog.OnClickListener() {
					@Override
					public void onClick(Bundle bundle) {
					}
				}).show();
	}

	// attribute setting
	private void onAttrSetting(int id) {
		// Copied into a final local so the anonymous OK handler can switch on it.
		final int ID = id;
		OptionDialog dialog = new OptionDialog(this);
		final String[] strItem = getResources().getStringArray(R.array.color);
		// Holds three values, one per colour in R.array.color order, filled by the getter that
		// matches the menu id.
		double[] data = new double[3];
		switch (ID) {
		case R.id.action_refractive_index: {
			simpleView.getRefractiveIndex(data);
			dialog.setTitle(R.string.refractive_index);
			break;
		}
		case R.id.action_absorption_coeff: {
			simpleView.getAbsorptionCoeff(data);
			dialog.setTitle(R.string.absorption_coeff);
			break;
		}
		case R.id.action_diffuse_factor: {
			simpleView.getDiffuseFactor(data);
			dialog.setTitle(R.string.diffuse_factor);
			break;
		}
		}
		final Bundle bundle = OptionDialog.bundle("setting", strItem[0],
				(float) data[0], strItem[1], (float) data[1], strItem[2],
				(float) data[2]);
		dialog.setLeftCheckBox(false).setContents(bundle, "setting")
				.setPositiveButton(R.string.ok, new OptionDialog.OnClickListener() {
					@Override
					public void onClick(Bundle bundle) {
						// The dialog's floats are widened back to doubles for the setter that
						// matches the menu id.
						double[] data = new double[] {
								bundle.getFloat(strItem[0]),
								bundle.getFloat(strItem[1]),
								bundle.getFloat(strItem[2]) };

						switch (ID) {
						case R.id.action_refractive_index: {
							simpleView.setRefractiveIndex(data);
							break;
						}
						case R.id.action_absorption_coeff: {
							simpleView.setAbsorptionCoeff(data);
							break;
						}
						case R.id.action_diffuse_factor: {
							simpleView.setDiffuseFactor(data);
							break;
						}
						}

						// New material values affect the paths only through this retrace.
						simpleView.rayTrace(true);
						simpleView.invalidate();
						showStatus();
					}
				}).setNegativeButton(R.string.cancel, new OptionDialog.OnClickListener() {
					@Override
					public void onClick(Bundle bundle) {
					}
				}).show();
	}

	// about
	private void onAbout() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.action_about)
				.setMessage(R.string.about)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private static void initSound(Context context) {
		if (soundPool == null) {
			// The pool plays one stream at a time; both samples load once from raw resources and
			// are played by their returned ids.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundPo = soundPool.load(context, R.raw.po, 0);
			soundPinpon = soundPool.load(context, R.raw.pinpon, 0);
		}
	}
}
