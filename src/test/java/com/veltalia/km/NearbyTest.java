/*
 * Exercises the nearby-posts screen against AppServer. It covers the side menu, distances and
 * pictures on the first page, paging by the 加载更多 footer and by pull-to-refresh, and what happens
 * with no network or with AppServer.down set. It also covers the detail screen with comments,
 * favourites and the restaurant menu, and publishing after the login prompt. Tests that need the
 * first page call launch(). The failure tests build MainActivity directly, because launch() would
 * wait for rows that never come.
 */
package com.veltalia.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.veltalia.km.adapter.DetailAdapter;
import com.veltalia.km.adapter.FullDetailAdapter;
import com.veltalia.km.discovery.DetailActivity;
import com.veltalia.km.discovery.DiscoveryActivity;
import com.veltalia.km.discovery.FavoriteActivity;
import com.veltalia.km.discovery.PushActivity;
import com.veltalia.km.login.LoginActivity;
import com.veltalia.km.product.MenuActivity;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NearbyTest extends AppCase {

	/**
	 * Valid only while the nearby screen is the current fragment.
	 */
	private ListView list() {
		return view(android.R.id.list);
	}

	@Test
	public void startShowsMenuAndNearbyPostsWithDistances() {
		launch();
		ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Exact texts in child order; the first child's text is empty.
		String[] items = { "", "三公里", "账号登陆", "我的收藏", "联系我们", "软件版本 V1.3.5", "产品编辑", "我的消息" };
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], ((TextView) menu.getChildAt(i)).getText().toString());
		assertEquals(View.INVISIBLE, GlobalValue.product.getVisibility());
		tap(R.id.btnSetting);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Child 0 of the list is the refresh header (see the height check below), so post rows
		// start at child 1.
		assertEquals(10, GlobalValue.lsKm.size());
		assertEquals("59米", text(list().getChildAt(1), R.id.tvDistance));
		assertEquals("244米", text(list().getChildAt(2), R.id.tvDistance));
		// the first post's pictures come through the ImageLoader
		waitFor(() -> ((NetworkImageView) list().getChildAt(1).findViewById(R.id.img1)).getDrawable() != null);
		// Back on the nearby screen finishes the whole activity instead of popping a fragment.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listLoadsMoreRefreshesAndOpensPictures() {
		launch();
		// Scrolling to the last position attaches the footer, since find only walks attached
		// children.
		list().setSelection(list().getCount() - 1);
		settle();
		find(list(), "加载更多").performClick();
		// Exactly one more post arrives, so the second page holds a single row and page becomes 2.
		waitFor(() -> GlobalValue.lsKm.size() == 11);
		assertEquals(2, GlobalValue.page);
		waitFor(() -> find(list(), "加载更多") != null);
		list().setSelection(0);
		settle();

		long t = SystemClock.uptimeMillis();
		// A downward drag at x=100, 1 ms apart: DOWN at y 40, MOVE at 60, 200 and 400, UP at 600.
		// The 560-pixel pull is well past the refresh threshold, which RulesTest places between
		// 100 and 300.
		int[] ys = { 40, 60, 200, 400, 600 };
		for (int i = 0; i < ys.length; i++)
			list().dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		// page is back to 1 as soon as the pull ends; the answer then replaces the list with ten
		// posts instead of adding to the eleven.
		assertEquals(1, GlobalValue.page);
		waitFor(() -> GlobalValue.lsKm.size() == 10);
		// the refresh header is put back once the answer is in
		assertEquals(0, list().getChildAt(0).getLayoutParams().height);

		// A picture in the first post row opens a dialog that holds an ImageView at R.id.img.
		list().getChildAt(1).findViewById(R.id.img1).performClick();
		settle();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img) instanceof ImageView);
	}

	@Test
	public void withoutNetworkTheListReportsAConnectionError() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the error dialog must appear, and no rows ever load.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.setupActivity(MainActivity.class);
		waitForDialog("连接错误 !");
	}

	@Test
	public void failedRequestsCloseTheirDialogsAndKeepThePage() {
		AppServer.down = true;
		activity = Robolectric.setupActivity(MainActivity.class);
		// The first load fails while the server is down; passing means its progress dialog was
		// dismissed rather than left open.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		AppServer.down = false;
		menu("三公里");
		waitFor(() -> GlobalValue.lsKm.size() == 10);
		AppServer.down = true;
		list().setSelection(list().getCount() - 1);
		settle();
		find(list(), "加载更多").performClick();
		waitFor(() -> find(list(), "加载更多") != null);
		// The failed load-more brings the footer back and leaves page at 1.
		assertEquals(1, GlobalValue.page);

		AppServer.down = false;
		login("13800000001", "123456");
		menu("我的收藏");
		waitFor(() -> GlobalValue.lsFavorite.size() == 1);
		AppServer.down = true;
		find(screen().getView(), "加载更多").performClick();
		waitFor(() -> find(screen().getView(), "加载更多") != null);
		assertEquals(1, GlobalValue.page_fav);
		// Reopening favourites while the server is down must still close the progress dialog.
		menu("我的收藏");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void postDetailShowsCommentsAddsFavouriteAndOpensRestaurantMenu() {
		launch();
		login("13800000001", "123456");
		list().getChildAt(1).performClick();
		settle();
		assertTrue(screen() instanceof DetailActivity);
		// the list's location updates stop with its view and start again with it
		assertEquals(0, shadowOf(locations()).getLocationUpdateListeners().size());
		assertEquals("今天天气真好，翠湖边的海鸥又来了。", text(screen().getView(), R.id.tvProfile));
		// Hidden for this ordinary post; the post in row 2 belongs to the restaurant and shows the
		// button.
		assertEquals(View.GONE, view(R.id.btnMenu).getVisibility());
		waitFor(() -> GlobalValue.lsRemark.size() == 3);
		ListView remarks = view(R.id.lvRemark);
		// The comment list has a header, so its adapter comes wrapped in HeaderViewListAdapter;
		// btnAll swaps DetailAdapter for FullDetailAdapter.
		assertTrue(((HeaderViewListAdapter) remarks.getAdapter()).getWrappedAdapter() instanceof DetailAdapter);
		tap(R.id.btnAll);
		remarks = view(R.id.lvRemark);
		assertTrue(((HeaderViewListAdapter) remarks.getAdapter()).getWrappedAdapter() instanceof FullDetailAdapter);

		tap(R.id.btnFavorite);
		waitForToast("成功");
		activity.onBackPressed();
		settle();
		assertTrue(screen() instanceof DiscoveryActivity);
		assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());

		// the restaurant's post: its own comments in place of the first post's
		list().getChildAt(2).performClick();
		// The first post had three comments, so waiting for exactly two shows the list was
		// replaced, not appended to.
		waitFor(() -> GlobalValue.lsRemark.size() == 2);
		tap(R.id.btnMenu);
		assertTrue(screen() instanceof MenuActivity);
		waitFor(() -> ((GridView) view(R.id.gvMenu)).getCount() == 5);
		assertEquals(View.VISIBLE, view(R.id.btnBack1).getVisibility());
		tap(R.id.btnBack1);
		assertTrue(screen() instanceof DetailActivity);

		// Two favourites after adding one here, matching the single favourite the same account
		// shows in the failure test.
		menu("我的收藏");
		assertTrue(screen() instanceof FavoriteActivity);
		waitFor(() -> GlobalValue.lsFavorite.size() == 2);
	}

	@Test
	public void publishAsksForLoginRefusesEmptyTextAndListsThePost() {
		launch();
		tap(R.id.btnCamera);
		// Publishing without a token raises this dialog, and confirming it leads to LoginActivity.
		waitForDialog("证书失效，请重新登陆！");
		confirm();
		assertTrue(screen() instanceof LoginActivity);
		type(R.id.edtPhone, "13800000001");
		type(R.id.edtPass, "123456");
		tap(R.id.btnLogin);
		// After login the app goes back to the nearby list, not to the publish screen, so
		// btnCamera is tapped again.
		waitFor(() -> screen() instanceof DiscoveryActivity);

		tap(R.id.btnCamera);
		assertTrue(screen() instanceof PushActivity);
		tap(R.id.btnPush);
		waitForDialog("请填写信息 !");
		// Spaces and an ampersand must come back unchanged in the list.
		type(R.id.edtContent, "新开的书店 & 咖啡");
		tap(R.id.btnPush);
		waitForToast("成功");
		waitFor(() -> "新开的书店 & 咖啡".equals(GlobalValue.lsKm.get(0).getProfile()));
		// The new post heads the list with distance "0", and the count stays at ten, so the first
		// page was reloaded rather than added to.
		assertEquals("0", GlobalValue.lsKm.get(0).getDistance());
		assertEquals(10, GlobalValue.lsKm.size());
	}
}
