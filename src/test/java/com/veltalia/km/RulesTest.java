/*
 * Checks single pieces without AppServer. ParserJson must leave absent picture keys null but
 * reject a missing memtel. GridMenuAdapter's check mark follows GlobalValue.sort. XListView has a
 * refresh threshold and guards against repeated refresh and load-more. The last two tests start a
 * plain Activity only to have a Context and wire the objects by hand.
 */
package com.veltalia.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltalia.km.adapter.GridMenuAdapter;
import com.veltalia.km.discovery.DiscoveryActivity;
import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.object.ProductInfos;
import com.veltalia.km.parser.ParserJson;
import com.veltalia.km.product.MenuActivity;
import com.veltalia.pullandrefresh.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void parserLeavesMissingPicturesNullAndRefusesAMissingField() throws Exception {
		// Only dispic1 of the picture keys is present; memsort is the number 1.
		String post = "{\"disid\":\"1\",\"memid\":\"2\",\"dispic1\":\"a.png\",\"nickname\":\"n\",\"profile\":\"p\","
				+ "\"commentsum\":\"0\",\"distance\":\"5\",\"latitude\":1,\"longitude\":2,\"memtel\":\"t\",\"memsort\":1,\"Dt\":\"d\"}";
		// The posts sit under dislist in the first element of a top-level array.
		DiscoveryInfo info = ParserJson.parserDiscovery("[{\"dislist\":[" + post + "]}]").get(0);
		assertEquals("a.png", info.getPic1());
		assertNull(info.getPic2());
		// The delta of 0 demands exactly 1.
		assertEquals(1, info.getMem_sort(), 0);
		try {
			// Without memtel the parser must throw JSONException; unlike the pictures, that key is
			// required.
			ParserJson.parserDiscovery("[{\"dislist\":[" + post.replace("\"memtel\":\"t\",", "") + "]}]");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void gridShowsTheSelectionOnlyInTheEditor() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Set by hand because DiscoveryActivity is never started in this test.
		DiscoveryActivity.displayMetrics = activity.getResources().getDisplayMetrics();
		ProductInfos product = new ProductInfos();
		product.setImg("http://www.shop-server.example/pics/2.png");
		// check "yes" marks the product as selected, which shows as the checked drawable.
		product.setCheck("yes");
		ArrayList<ProductInfos> products = new ArrayList<ProductInfos>();
		products.add(product);
		final ProductInfos[] changed = new ProductInfos[1];
		GridMenuAdapter adapter = new GridMenuAdapter(activity, R.layout.row_gridview, products,
				new MenuActivity.productListenner() {
					@Override
					public void onImage(ProductInfos info) {
					}

					@Override
					public void onChange(ProductInfos info) {
						changed[0] = info;
					}
				});
		GridView grid = new GridView(activity);
		// Read when getView builds a row: with 2 the mark shows the selection, and a click toggles
		// it and reports the product to onChange; with 1 the mark is INVISIBLE.
		GlobalValue.sort = 2;
		View row = adapter.getView(0, null, grid);
		ImageView check = row.findViewById(R.id.imageView1);
		assertEquals(R.drawable.checked, shadowOf(check.getBackground()).getCreatedFromResId());
		// One click turns checked into check and passes the very same product object to onChange.
		row.performClick();
		assertEquals(R.drawable.check, shadowOf(check.getBackground()).getCreatedFromResId());
		assertSame(product, changed[0]);
		GlobalValue.sort = 1;
		assertEquals(View.INVISIBLE, adapter.getView(0, null, grid).findViewById(R.id.imageView1).getVisibility());
	}

	private void pull(XListView list, int distance) {
		// Down at y 10, a move by the given distance, then up at the same x. onTouchEvent is
		// called directly, so no parent can intercept the events.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void listRefreshesPastTheThresholdAndLoadsMoreOnceAtATime() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XListView list = new XListView(activity);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		// A 100-pixel pull stays under the threshold and 300 passes it. A second 300 pull while
		// still refreshing adds nothing, and after stopRefresh a pull counts again, so the counts
		// go 0, 1, 1, 2.
		pull(list, 100);
		assertEquals(0, calls[0]);
		pull(list, 300);
		pull(list, 300);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		pull(list, 300);
		assertEquals(2, calls[0]);

		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, 0));
		// With an empty adapter, position 0 is the header and position 1 is the load-more footer.
		View footer = list.getAdapter().getView(1, null, list);
		// The second click comes while loading and is ignored; after stopLoadMore a click counts
		// again.
		footer.performClick();
		footer.performClick();
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls[1]);
	}
}
