/*
 * Shows deal pins as an itemized map overlay: callers fill mOverlays, then call updateOverlay so
 * populate reads each pin back through size and createItem. A tap on a pin starts the deal detail
 * screen for that pin's deal_id.
 */
package com.lannedor.deals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Deal pins on a map. Pins added to mOverlays show after updateOverlay; tapping one opens its
 * deal.
 */
public class MapPinsOverlay extends ItemizedOverlay<Deal.DealPin> {
	ArrayList<Deal.DealPin> mOverlays = new ArrayList<Deal.DealPin>();
	Context mContext;

	public MapPinsOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker's bottom centre on the pin's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void updateOverlay() {
		populate();
	}

	@Override
	protected Deal.DealPin createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(int index) {
		Intent intent = new Intent();
		intent.putExtra("deals_nid", getItem(index).deal_id);
		intent.setClass(mContext, DealDetailActivity.class);
		mContext.startActivity(intent);
		return true;
	}
}
