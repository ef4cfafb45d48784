// Plain map/location SDK stand-in (renderer/device can't be had): icon resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int id) { resId = id; }

	// Only a resource id is held, so there is no bitmap to free.
	public void recycle() {}
}
