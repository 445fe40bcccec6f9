// Robolectric host configuration so the tab screen runs as on a device: the framework's own
// TabHost code runs instead of Robolectric's recording fake.
package com.lannedor.deals.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
