/*
 * Checks the my-posts flow. The menu item sends a logged-out user to LoginActivity. After login,
 * the same item loads two posts into GlobalValue.lsMyMessage, and the map button starts
 * MapMyMessageActivity. Robolectric only records started activities, so the test builds the map
 * activity itself from the recorded intent.
 */
package com.veltalia.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.veltalia.km.login.LoginActivity;
import com.veltalia.km.object.DiscoveryInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPostsTest extends AppCase {

	@Test
	public void myPostsListTheUsersPostsAndShowThemOnAMap() {
		launch();
		menu("我的消息");
		assertTrue(screen() instanceof LoginActivity);
		type(R.id.edtPhone, "13800000001");
		type(R.id.edtPass, "123456");
		tap(R.id.btnLogin);
		waitFor(() -> GlobalValue.preferences.getString("token", null) != null);
		// Opened a second time because the first tap went to the login screen, not to the list.
		menu("我的消息");
		waitFor(() -> GlobalValue.lsMyMessage.size() == 2);
		assertEquals("周末去花市，买了一盆多肉。", GlobalValue.lsMyMessage.get(0).getProfile());

		tap(R.id.btnMap);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapMyMessageActivity.class.getName(), intent.getComponent().getClassName());
		MapMyMessageActivity map = Robolectric.buildActivity(MapMyMessageActivity.class, intent).setup().get();
		MapView mapView = map.findViewById(R.id.bmapView);
		for (DiscoveryInfo post : GlobalValue.lsMyMessage) {
			// Each post's position is projected to a screen point and tapped there; MapView treats
			// an ACTION_UP within 30 pixels of a marker as a marker click. The info window that
			// appears must hold 更改位置 and go away when clicked.
			Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(post.getLat(), post.getLng()));
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, p.x, p.y, 0));
			find(mapView, "更改位置").performClick();
			assertNull(find(mapView, "更改位置"));
		}
		map.findViewById(R.id.layoutMap).performClick();
		settle();
		assertTrue(map.isFinishing());
	}
}
