// Plain map/location SDK stand-in (renderer/device can't be had): one fix.
package com.baidu.location;

public class BDLocation {
	private double lat, lng;
	private float radius;

	BDLocation(double a, double b, float r) { lat = a; lng = b; radius = r; }
	public double getLatitude() { return lat; }
	public double getLongitude() { return lng; }
	public float getRadius() { return radius; }
}
