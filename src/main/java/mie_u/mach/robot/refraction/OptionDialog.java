/*
 * Builds an AlertDialog whose vertical layout gets one row per label: setContents reads the label
 * list from the Bundle and adds an EditText per label to edits, in label order, and the OK handler
 * parses each field by the type the Bundle currently holds under that label. The same Bundle
 * object is kept and handed to the listener, updated on OK and unchanged on Cancel.
 * setLeftCheckBox only affects rows built after it, so it must come before setContents, and
 * setContents must run before show for any fields to appear.
 */
package mie_u.mach.robot.refraction;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of number fields, one row per label listed in a Bundle; OK writes the edited values
 * back into the Bundle under their labels, each with its own type (Float or Integer).
 */
public class OptionDialog {

	public interface OnClickListener {
		void onClick(Bundle bundle);
	}

	private Context context;
	private AlertDialog.Builder builder;
	private LinearLayout layout;
	/**
	 * Read only while setContents builds the rows.
	 */
	private boolean isLeftCheckBox = false;
	private Bundle bundle;
	/**
	 * Empty until setContents, so the OK loop does nothing before that call.
	 */
	private String[] labels = new String[0];
	/**
	 * The field at index i belongs to labels[i]; the OK handler pairs them by that index.
	 */
	private ArrayList<EditText> edits = new ArrayList<EditText>();

	public OptionDialog(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		builder.setView(layout);
	}

	/**
	 * Puts each value of the label and value pairs under its label, and the labels, in order,
	 * under key.
	 */
	public static Bundle bundle(String key, Object... pairs) {
		Bundle bundle = new Bundle();
		// Integer division drops a trailing unpaired element; each label must be a String and each
		// non-Integer value a Float, or the casts throw. For example, bundle("k", "a", 1, "b",
		// 2.5f) stores int 1 under "a", float 2.5 under "b" and {"a", "b"} under "k".
		String[] labels = new String[pairs.length / 2];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = (String) pairs[2 * i];
			Object value = pairs[2 * i + 1];
			if (value instanceof Integer)
				bundle.putInt(labels[i], (Integer) value);
			else
				bundle.putFloat(labels[i], (Float) value);
		}
		bundle.putStringArray(key, labels);
		return bundle;
	}

	public OptionDialog setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public OptionDialog setLeftCheckBox(boolean isLeftCheckBox) {
		this.isLeftCheckBox = isLeftCheckBox;
		return this;
	}

	public OptionDialog setContents(Bundle bundle, String key) {
		this.bundle = bundle;
		// key must map to the label array written by bundle(); each label is then looked up as its
		// own key.
		labels = bundle.getStringArray(key);
		for (String label : labels) {
			LinearLayout row = new LinearLayout(context);
			if (isLeftCheckBox)
				row.addView(new CheckBox(context));
			TextView text = new TextView(context);
			text.setText(label);
			row.addView(text);
			EditText edit = new EditText(context);
			Object value = bundle.get(label);
			// An Integer value gets a whole-number field; any other value also allows a decimal
			// point.
			edit.setInputType((value instanceof Integer) ? InputType.TYPE_CLASS_NUMBER
					: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Shows the stored value as text, e.g. an Integer 50 as "50" and a Float 1.5 as "1.5".
			edit.setText(String.valueOf(value));
			row.addView(edit);
			layout.addView(row);
			edits.add(edit);
		}
		return this;
	}

	public OptionDialog setPositiveButton(int textId, final OnClickListener listener) {
		builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (int i = 0; i < labels.length; i++) {
					String text = edits.get(i).getText().toString();
					try {
						// Checking what the Bundle holds now keeps each label's type across edits:
						// text "1.25" under a Float label is stored with putFloat as 1.25.
						if (bundle.get(labels[i]) instanceof Integer)
							bundle.putInt(labels[i], Integer.parseInt(text));
						else
							bundle.putFloat(labels[i], Float.parseFloat(text));
					} catch (NumberFormatException e) {
						// An empty field, or one that is not a number, keeps its old value.
					}
				}
				// The listener receives the Bundle passed to setContents, with the parsed values
				// written in.
				listener.onClick(bundle);
			}
		});
		return this;
	}

	public OptionDialog setNegativeButton(int textId, final OnClickListener listener) {
		builder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel reads no fields, so the listener sees the values as they were.
				listener.onClick(bundle);
			}
		});
		return this;
	}

	public void show() {
		builder.show();
	}
}
