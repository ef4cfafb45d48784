// Plain map/location SDK stand-in (renderer/device can't be had): a marker dot.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	private LatLng pos;

	Marker(BaiduMap m, LatLng p) { map = m; pos = p; }
	public LatLng getPosition() { return pos; }
	public void setPosition(LatLng p) { pos = p; map.view.invalidate(); }
}
