// Plain map/location SDK stand-in (renderer/device can't be had): centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng center;
	final Float zoom;

	MapStatusUpdate(LatLng c, Float z) { center = c; zoom = z; }
}
