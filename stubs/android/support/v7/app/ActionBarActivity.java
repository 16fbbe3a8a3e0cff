/*
 * Stand-in for the support library's ActionBarActivity (com.android.support:appcompat-v7),
 * which no registry here serves. It adds nothing: the platform Activity and its theme give the
 * action bar and the options menu.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike appcompat's class, which adds getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
