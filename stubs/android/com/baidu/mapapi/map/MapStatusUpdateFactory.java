// Plain map/location SDK stand-in (renderer/device can't be had): makes updates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float z) { return new MapStatusUpdate(null, z); }
	public static MapStatusUpdate newLatLng(LatLng c) { return new MapStatusUpdate(c, null); }
}
