// Plain map/location SDK stand-in (renderer/device can't be had): map state.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;

public class BaiduMap {
	final MapView view;
	LatLng center = new LatLng(0, 0);
	float zoom = 12;
	final ArrayList<Marker> markers = new ArrayList<>();
	OnMarkerClickListener clickListener;
	private InfoWindow info;
	boolean myLocationEnabled;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView v) { view = v; }

	public void setMapStatus(MapStatusUpdate u) {
		if (u.center != null) center = u.center;
		if (u.zoom != null) zoom = u.zoom;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { clickListener = l; }
	public Projection getProjection() { return new Projection(this); }

	/**
	 * Every overlay is cast to MarkerOptions; the SDK also adds lines, circles and text.
	 */
	public Marker addOverlay(OverlayOptions o) {
		Marker m = new Marker(this, ((MarkerOptions) o).position);
		markers.add(m);
		view.invalidate();
		return m;
	}

	public void showInfoWindow(final InfoWindow w) {
		hideInfoWindow();
		info = w;
		Point p = getProjection().toScreenLocation(w.position);
		w.view.setX(p.x);
		w.view.setY(p.y);
		w.view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { w.listener.onInfoWindowClick(); }
		});
		view.addView(w.view, -2, -2);
	}

	public void hideInfoWindow() {
		if (info != null) view.removeView(info.view);
		info = null;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		view.invalidate();
	}
}
