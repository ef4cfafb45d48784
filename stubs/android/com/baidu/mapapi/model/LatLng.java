// Plain map/location SDK stand-in (renderer/device can't be had): a lat/lng pair.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double lat, double lng) { latitude = lat; longitude = lng; }
}
