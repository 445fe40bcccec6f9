// Stand-in for Urban Airship's PushManager: no push service is reached. It keeps what the app tells
// it (device tags, alias, the intent receiver class) so a run can read it.
package com.urbanairship.push;

import android.content.BroadcastReceiver;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager shared = new PushManager();

	private boolean deviceTagsEnabled;
	private String alias;
	private Set<String> tags = new HashSet<String>();
	private Class<? extends BroadcastReceiver> intentReceiver;
	private final String apid = UUID.randomUUID().toString();

	public static PushManager shared() {
		return shared;
	}

	public static void enablePush() {
	}

	public void setDeviceTagsEnabled(boolean enabled) {
		deviceTagsEnabled = enabled;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public Class<? extends BroadcastReceiver> getIntentReceiver() {
		return intentReceiver;
	}

	public String getAPID() {
		return apid;
	}
}
