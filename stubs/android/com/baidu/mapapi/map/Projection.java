// Plain map/location SDK stand-in (renderer/device can't be had): linear projection.
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap m;
	private final double s, cx, cy;

	Projection(BaiduMap map) {
		m = map;
		// Latitude scales linearly, unlike the SDK's Mercator projection.
		s = 256 * Math.pow(2, m.zoom) / 360;
		cx = m.view.getWidth() / 2.0;
		cy = m.view.getHeight() / 2.0;
	}

	public Point toScreenLocation(LatLng l) {
		return new Point((int) Math.round(cx + (l.longitude - m.center.longitude) * s),
				(int) Math.round(cy - (l.latitude - m.center.latitude) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(m.center.latitude - (p.y - cy) / s, m.center.longitude + (p.x - cx) / s);
	}
}
