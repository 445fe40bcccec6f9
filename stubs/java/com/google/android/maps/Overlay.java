// Stand-in for the Google Maps v1 add-on's Overlay, with no map tiles drawn: a plain stand-in that
// lets the project's code run. Overlays draw nothing here.
package com.google.android.maps;

public abstract class Overlay {
}
