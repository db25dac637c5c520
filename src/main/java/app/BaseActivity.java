/*
 * Subclasses Activity with no added members, so it behaves exactly as Activity.
 */
package app;

import android.app.Activity;

public class BaseActivity extends Activity {}
