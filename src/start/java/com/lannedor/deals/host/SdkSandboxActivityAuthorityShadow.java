// Robolectric host configuration so the tab screen runs as on a device: LocalActivityManager's
// ActivityThread.startActivityNow asks this authority, which the host does not set up; no intent
// here is an SDK sandbox activity.
package com.lannedor.deals.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxActivityAuthorityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
