// Plain map/location SDK stand-in (renderer/device can't be had): icons, no Context.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int id) { return new BitmapDescriptor(id); }
}
