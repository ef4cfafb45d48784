/*
 * Shows a Baidu map at zoom 15 with one marker for each entry in GlobalValue.lsMyMessage. InitMap
 * builds the map in onCreate, and the map view then follows the activity through onResume, onPause
 * and onDestroy. Tapping the surrounding layout plays the shared slide-up animation and closes the
 * screen. Tapping a marker opens a button above it.
 */
package com.veltalia.km;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.veltalia.km.object.DiscoveryInfo;

public class MapMyMessageActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	/**
	 * Every marker shares this one icon bitmap, which onDestroy recycles after the map view is
	 * destroyed.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.ic_map);
	private RelativeLayout layoutMap;

	private InfoWindow mInfoWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_map_my_message);

		InitMap();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		bdA.recycle();
		super.onDestroy();
	}

	public void InitMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setMyLocationEnabled(true);

		// Each initOverlay call also recenters the map, so the map ends centered on the last
		// entry. An empty list adds no markers and leaves the map at its default center.
		for (DiscoveryInfo info : GlobalValue.lsMyMessage) {
			LatLng latLng = new LatLng(info.getLat(), info.getLng());
			initOverlay(latLng);
		}

		layoutMap = (RelativeLayout) findViewById(R.id.layoutMap);
		layoutMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				layoutMap.startAnimation(GlobalValue.animUp);
			// The 500 ms delay gives the animation time to run before finish() closes the
			// activity.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 500);
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {

				Button button = new Button(getApplicationContext());
				final LatLng ll = marker.getPosition();
				// show the info window slightly above the marker
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				button.setText("更改位置");
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {


						// Puts the marker back at the position captured when it was tapped, then
						// closes the window.
						marker.setPosition(ll);
						mBaiduMap.hideInfoWindow();
					}
				};
				mInfoWindow = new InfoWindow(button, llInfo, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the marker click as handled.
				return true;
			}
		});
	}

	public void initOverlay(LatLng latLng) {
		OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA).zIndex(11);
		// mMarkerA keeps only the most recently added marker.
		mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * Removes every overlay from the map. The View argument is not read, so resetOverlay can pass
	 * null.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	public void resetOverlay(View view) {
		clearOverlay(null);
	}
}
