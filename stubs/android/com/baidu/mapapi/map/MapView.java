// Plain map/location SDK stand-in (renderer/device can't be had): view drawing marker dots.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint();

	public MapView(Context c) { this(c, null); }

	public MapView(Context c, AttributeSet a) {
		super(c, a);
		setWillNotDraw(false);
		paint.setColor(Color.RED);
	}

	public BaiduMap getMap() { return map; }

	// Nothing renders in the background here, so pausing and resuming have nothing to do.
	public void onResume() {}

	public void onPause() {}

	public void onDestroy() { map.clear(); }

	@Override
	protected void onDraw(Canvas c) {
		for (Marker m : map.markers) {
			Point p = map.getProjection().toScreenLocation(m.getPosition());
			c.drawCircle(p.x, p.y, 10, paint);
		}
	}

	/**
	 * Only taps near markers are handled; the SDK's view also pans and zooms on gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) for (Marker m : map.markers) {
			Point p = map.getProjection().toScreenLocation(m.getPosition());
			if (Math.hypot(p.x - e.getX(), p.y - e.getY()) < 30) {
				map.clickListener.onMarkerClick(m);
				return true;
			}
		}
		return e.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(e);
	}
}
