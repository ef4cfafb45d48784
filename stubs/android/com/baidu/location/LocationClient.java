// Plain map/location SDK stand-in (renderer/device can't be had): GPS fixes.
package com.baidu.location;

import android.content.Context;
import android.location.*;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;

/**
 * Fixes come raw from Android's GPS provider; the SDK locates by its own means and converts
 * coordinates to the requested type.
 */
public class LocationClient {
	private final LocationManager lm;
	private final ArrayList<BDLocationListener> ls = new ArrayList<>();
	private int span;
	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location l) { deliver(l); }
	};

	public LocationClient(Context c) { lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE); }
	public void registerLocationListener(BDLocationListener l) { ls.add(l); }
	public void setLocOption(LocationClientOption o) { span = o.scanSpan; }

	public void start() {
		final Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { deliver(last); }
		});
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, span, 0, updates, Looper.getMainLooper());
	}

	public void stop() { lm.removeUpdates(updates); }

	void deliver(Location l) {
		BDLocation b = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy());
		for (BDLocationListener x : ls) x.onReceiveLocation(b);
	}
}
