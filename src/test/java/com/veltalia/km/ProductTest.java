/*
 * Checks product editing from the side menu. The 13800000001 account gets a no-access toast. The
 * 13800000002 account opens MenuActivity with five products and selects, deletes, adds and changes
 * them, going through EditActivity. products() reads the adapter of whichever grid is on screen
 * when it is called.
 */
package com.veltalia.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import com.veltalia.km.adapter.GridMenuAdapter;
import com.veltalia.km.product.EditActivity;
import com.veltalia.km.product.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductTest extends AppCase {

	private GridMenuAdapter products() {
		return (GridMenuAdapter) ((GridView) view(R.id.gvMenu)).getAdapter();
	}

	@Test
	public void aUserAccountHasNoAccessToTheEditor() {
		launch();
		login("13800000001", "123456");
		menu("产品编辑");
		waitForToast("你没有访问权限 !");
	}

	@Test
	public void restaurantSelectsDeletesAddsAndChangesProducts() {
		launch();
		login("13800000002", "654321");
		menu("产品编辑");
		assertTrue(screen() instanceof MenuActivity);
		waitFor(() -> products().getCount() == 5);
		GridView grid = view(R.id.gvMenu);
		Button button = view(R.id.btnPubMenu);
		// A first click selects product 0 and the button reads 删除; a second click clears it and
		// the button reads 添加.
		grid.getChildAt(0).performClick();
		assertEquals("删除", button.getText().toString());
		grid.getChildAt(0).performClick();
		assertEquals("添加", button.getText().toString());
		// Only product 1 is selected when deleting, so four remain and the former third product,
		// 麻婆豆腐, moves to index 1.
		grid.getChildAt(1).performClick();
		tap(R.id.btnPubMenu);
		waitForDialog("你想删除 !");
		confirm();
		waitFor(() -> products().getCount() == 4);
		assertEquals("麻婆豆腐", products().getItem(1).getName());

		// With nothing selected, the same button opens EditActivity for a new product.
		tap(R.id.btnPubMenu);
		assertTrue(screen() instanceof EditActivity);
		// back to the grid, which loads its products again without keeping the old ones
		activity.onBackPressed();
		waitFor(() -> screen() instanceof MenuActivity && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, products().getCount());
		tap(R.id.btnPubMenu);
		tap(R.id.btnSubmit);
		// Submitting empty fields gives this dialog instead of a request.
		waitForDialog("请填写信息 !");
		type(R.id.edtName, "酸菜 鱼");
		type(R.id.edtPrice, "38");
		type(R.id.edtSale, "35");
		tap(R.id.btnSubmit);
		waitForToast("成功");
		waitFor(() -> screen() instanceof MenuActivity && products().getCount() == 5);
		// The new product is added last, at index 4 of five.
		assertEquals("酸菜 鱼", products().getItem(4).getName());

		((GridView) view(R.id.gvMenu)).getChildAt(0).findViewById(R.id.image).performClick();
		settle();
		// Tapping a product's image opens the editor filled with that product; the count stays at
		// five after the price change, so the product is edited rather than added.
		assertEquals("宫保鸡丁", text(screen().getView(), R.id.edtName));
		type(R.id.edtPrice, "30");
		tap(R.id.btnSubmit);
		waitFor(() -> screen() instanceof MenuActivity && products().getCount() == 5);
		assertEquals("30", products().getItem(0).getPrice());
	}
}
