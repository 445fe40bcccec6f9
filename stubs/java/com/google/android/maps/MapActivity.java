// Stand-in for the Google Maps v1 add-on's MapActivity, with no map tiles drawn: a plain stand-in
// that lets the project's code run.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
