// Stand-in for Urban Airship's UAirship: takeOff starts no push service.
package com.urbanairship;

import android.app.Application;
import android.util.Log;

public class UAirship {
	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i("UAirship", "takeOff " + application.getPackageName());
	}
}
