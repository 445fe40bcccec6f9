// Stand-in for the Google Maps v1 add-on's OverlayItem, with no map tiles drawn: a plain stand-in
// that lets the project's code run. It keeps the pin's point and title so a run can read them.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
