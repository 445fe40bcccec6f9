// Stand-in for the Google Maps v1 add-on's MapController, with no map tiles drawn: a plain stand-in
// that lets the project's code run. There is no map to move or zoom.
package com.google.android.maps;

public class MapController {
	public void setZoom(int zoomLevel) {
	}

	public void setCenter(GeoPoint point) {
	}

	public void animateTo(GeoPoint point) {
	}
}
