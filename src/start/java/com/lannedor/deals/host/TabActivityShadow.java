// Robolectric host configuration so the tab screen runs as on a device: the framework's own
// TabActivity.getTabHost() returns the TabHost of the content view.
package com.lannedor.deals.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
