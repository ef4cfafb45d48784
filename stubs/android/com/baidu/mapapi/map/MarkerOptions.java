// Plain map/location SDK stand-in (renderer/device can't be had): marker description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions icon(BitmapDescriptor b) { return this; }
	public MarkerOptions zIndex(int z) { return this; }
}
