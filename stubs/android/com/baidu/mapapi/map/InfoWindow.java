// Plain map/location SDK stand-in (renderer/device can't be had): a View at a LatLng.
package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(View v, LatLng p, OnInfoWindowClickListener l) { view = v; position = p; listener = l; }
}
