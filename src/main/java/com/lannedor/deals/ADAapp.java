/*
 * Application entry point: it records the screen size in static fields and keeps the application
 * context for getcontext. It then starts Urban Airship push messaging, routing incoming pushes to
 * IntentReceiver.
 */
package com.lannedor.deals;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class ADAapp extends Application {
    static int screenwidth;
    static int screenheight;
    static boolean isbigscreen = true;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static Context appcontest;
    @Override
	public void onCreate() {
    	
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display d = wm.getDefaultDisplay();
	 	screenwidth = d.getWidth();
	 	screenheight = d.getHeight();

    	// Widths above 640 pixels count as big screens, e.g. 720 gives true and exactly 640 gives
    	// false.
    	if (screenwidth > 640) isbigscreen = true;
    	else isbigscreen = false;

        appcontest = getApplicationContext();
        
		super.onCreate();
        // takeOff runs before the PushManager calls below so they act on a configured airship.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        UAirship.takeOff(this, options);
        // Use PushManager to access to Push Preferences settings and enable push
        PushManager.enablePush();
        
        PushManager.shared().setDeviceTagsEnabled(true);

        // In production, app developers should set the log level to NONE or ERROR.
        Logger.logLevel = Log.VERBOSE;

        PushManager.shared().setAlias("");
        PushManager.shared().setIntentReceiver(com.lannedor.deals.IntentReceiver.class);
            
		PushManager.shared().getAPID();
	}
    public static Context getcontext() {
        return appcontest;
    }
	 
}
