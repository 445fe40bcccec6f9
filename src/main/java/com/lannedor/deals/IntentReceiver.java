package com.lannedor.deals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

/**
 * Push receiver named in ADAapp. A received push is only logged; an opened notification is saved
 * in ADAHandler and the tab screen is brought up, whose checkNotification shows its dialog.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			ADAHandler.logPushExtras(intent);
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			ADAHandler.logPushExtras(intent);
			ADAHandler.getInstance().saveNotification(intent);
			Intent launch = new Intent(context, AllDealsAsiaActivity.class);
			// Returns to the running tab screen when there is one, so its onResume runs.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(launch);
		}
	}
}
