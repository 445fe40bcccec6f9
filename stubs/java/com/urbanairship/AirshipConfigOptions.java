// Stand-in for Urban Airship's AirshipConfigOptions: the app takes the default options unchanged.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
