// Robolectric host configuration so the tab screen runs as on a device: the framework's own
// ViewAnimator code runs (the ad banner's ImageSwitcher) instead of Robolectric's fake, which
// keeps its own child index apart from the one ViewSwitcher.getNextView reads.
package com.lannedor.deals.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
