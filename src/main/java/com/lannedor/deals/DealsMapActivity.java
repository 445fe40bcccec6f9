package com.lannedor.deals;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * Map of deal pins: the deal named by the "deals_nid" extra, or without it the nearby deals,
 * centred on the first (nearest) pin. Tapping a pin opens its deal.
 */
public class DealsMapActivity extends MapActivity {
	ADANavBar nav_bar;
	MapView mMapView;
	MapPinsOverlay mapPins;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		nav_bar = (ADANavBar) findViewById(R.id.navBar);
		nav_bar.enableNavBackBtn();
		mMapView = (MapView) findViewById(R.id.map_view);

		BitmapDrawable pin_draw = (BitmapDrawable) getResources().getDrawable(R.drawable.google_mpin_b);
		mapPins = new MapPinsOverlay(ADAHandler.scalePinDraw(pin_draw, ADAHandler.icon_height_map), this);
		MapController mapController = mMapView.getController();

		String deals_nid = getIntent().getStringExtra("deals_nid");
		if (deals_nid != null) {
			Deal deal = ADAHandler.getInstance().alldeals.get(deals_nid);
			nav_bar.setNavTitile(deal.merchant_name);
			mapPins.mOverlays.add(deal.map_pin);
			mapController.setZoom(16);
		} else {
			// The nearby list holds located deals only, sorted by distance.
			nav_bar.setNavTitile(ADAactivity.Name[ADAactivity.SHOW_NEARBYDEALS]);
			for (Deal deal : ADAHandler.nearByDealsArray.featuredarray.arraylist)
				mapPins.mOverlays.add(deal.map_pin);
			for (Deal deal : ADAHandler.nearByDealsArray.greatarray.arraylist)
				mapPins.mOverlays.add(deal.map_pin);
			mapController.setZoom(13);
		}
		mapPins.updateOverlay();
		mMapView.getOverlays().add(mapPins);
		if (mapPins.size() > 0)
			mapController.setCenter(mapPins.getItem(0).getPoint());
	}

	public void onNavBackClick(View v) {
		finish();
	}
}
