/*
 * Drives the app through its account screens from the UI, using the AppCase helpers launch, menu,
 * tap, type, confirm and the waitFor variants. AppServer provides the codes the server sent. Each
 * test starts with launch and then checks the screen shown, the dialog and toast texts, and what
 * ends up in GlobalValue.preferences. Expected names, texts and list sizes are whatever the server
 * answers for the phones used here.
 */
package com.veltalia.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import appserver.AppServer;

import com.veltalia.km.discovery.DetailActivity;
import com.veltalia.km.discovery.DiscoveryActivity;
import com.veltalia.km.discovery.FavoriteActivity;
import com.veltalia.km.discovery.TermActivity;
import com.veltalia.km.login.LoginActivity;
import com.veltalia.km.login.LogoutActivity;
import com.veltalia.km.login.ModifyActivity;
import com.veltalia.km.login.RegistryActivity;

import org.junit.Test;

public class AccountTest extends AppCase {

	/**
	 * Walks the login checks in order: empty fields give the fill-in dialog, a wrong password
	 * gives the account error, and the right password lands on the discovery list with sort 1,
	 * loginid 2 and the product entry visible.
	 */
	@Test
	public void loginChecksFieldsAndPasswordThenStoresTheAccount() {
		launch();
		menu("账号登陆");
		tap(R.id.btnLogin);
		waitForDialog("请填写信息 !");
		type(R.id.edtPhone, "13800000002");
		type(R.id.edtPass, "000000");
		tap(R.id.btnLogin);
		waitForDialog("错误账户或密码 !");
		type(R.id.edtPass, "654321");
		tap(R.id.btnLogin);
		waitFor(() -> screen() instanceof DiscoveryActivity);
		assertEquals(1, GlobalValue.preferences.getInt("sort", 2));
		assertEquals("2", GlobalValue.preferences.getString("loginid", ""));
		assertEquals(View.VISIBLE, GlobalValue.product.getVisibility());
		// A known restaurant name on screen shows that the list data arrived after login.
		assertNotNull(find(activity.findViewById(android.R.id.content), "川菜馆"));
	}

	@Test
	public void passwordResetNeedsAPhoneAndAConfirm() {
		launch();
		menu("账号登陆");
		tap(R.id.btnForgot);
		waitForDialog("请输入您的电话号码 !");
		type(R.id.edtPhone, "13800000001");
		tap(R.id.btnForgot);
		// The expected text starts with an opening quote mark, exactly as the dialog shows it.
		waitForDialog("“你想重置密码?");
		confirm();
		waitForDialog("成功 !");
		// A confirmed reset makes the server issue a code for that phone.
		assertNotNull(AppServer.smsCode("13800000001"));
		// An unknown number still asks for confirmation but then fails.
		type(R.id.edtPhone, "13900000000");
		tap(R.id.btnForgot);
		confirm();
		waitForDialog("失败 !");
	}

	@Test
	public void registerShowsTermsSendsACodeAndChecksIt() {
		launch();
		menu("账号登陆");
		tap(R.id.btnRegister);
		assertTrue(screen() instanceof RegistryActivity);
		// The terms screen is pushed over the registration, so its back button returns there.
		tap(R.id.btnTerm_re);
		assertTrue(screen() instanceof TermActivity);
		tap(R.id.btnBack);
		assertTrue(screen() instanceof RegistryActivity);

		type(R.id.edtPhone_re, "13800000001");
		tap(R.id.tvCode);
		// A phone that is already registered is refused when asking for a code.
		waitForDialog("数据库中已经存在");
		type(R.id.edtPhone_re, "13900000009");
		tap(R.id.tvCode);
		waitForDialog("发送成功");
		tap(R.id.btnSubmit);
		waitForDialog("请填写信息 !");
		// A wrong code fails even when every other field is filled.
		type(R.id.edtVerify, "x");
		// The password and name hold #, & and spaces, so the later login and the stored name check
		// that both come back unchanged.
		type(R.id.edtPass_re, "abc#123");
		type(R.id.edtUser_re, "新 用户&1");
		tap(R.id.btnSubmit);
		waitForDialog("失败 !");
		type(R.id.edtVerify, AppServer.smsCode("13900000009"));
		tap(R.id.btnSubmit);
		waitForDialog("注册成功 !");
		confirm();
		// Confirming the success dialog leaves the new user logged in, on the account screen that
		// shows the new phone.
		assertTrue(screen() instanceof LogoutActivity);
		assertEquals("13900000009", text(screen().getView(), R.id.editText1));
		login("13900000009", "abc#123");
		assertEquals("新 用户&1", GlobalValue.preferences.getString("name", ""));
	}

	@Test
	public void accountShowsPhoneAndNameAndLogsOut() {
		launch();
		login("13800000001", "123456");
		menu("账号登陆");
		assertTrue(screen() instanceof LogoutActivity);
		assertEquals("13800000001", text(screen().getView(), R.id.editText1));
		assertEquals("小明", text(screen().getView(), R.id.editText2));
		tap(R.id.btnModify);
		assertTrue(screen() instanceof ModifyActivity);
		// Back returns from the modify form to the account screen.
		activity.onBackPressed();
		settle();
		tap(R.id.btnLogouts);
		// Logging out removes the stored token and shows the login screen.
		assertNull(GlobalValue.preferences.getString("token", null));
		assertTrue(screen() instanceof LoginActivity);
	}

	@Test
	public void modifyChecksFieldsAndStoresNameAndPassword() {
		launch();
		login("13800000001", "123456");
		menu("账号登陆");
		tap(R.id.btnModify);
		// Clearing the name must bring up the fill-in dialog.
		type(R.id.edtUser, "");
		tap(R.id.btnSubmit);
		waitForDialog("请填写信息 !");
		type(R.id.edtUser, "小明 明");
		type(R.id.edtPass, "2#2&2");
		tap(R.id.btnSubmit);
		waitForToast("成功");
		settle();
		assertTrue(screen() instanceof LogoutActivity);
		assertEquals("小明 明", text(screen().getView(), R.id.editText2));
		assertEquals("2#2&2", GlobalValue.preferences.getString("pass", ""));
		// Removing the token forces a fresh login, whose stored values come from the server rather
		// than from the form.
		GlobalValue.editor.remove("token").commit();
		login("13800000001", "2#2&2");
		// the server kept the name and the address that the form doesn't show
		assertEquals("小明 明", GlobalValue.preferences.getString("name", ""));
		assertEquals("昆明市五华区示例街1号", GlobalValue.preferences.getString("address", ""));
	}

	@Test
	public void favouritesAskForLoginThenListTheUsersFavourites() {
		launch();
		menu("我的收藏");
		// Without a token, the favourites entry shows the expired-login dialog, and confirming it
		// leads to the login screen; after login the favourites list opens with one entry.
		waitForDialog("证书失效，请重新登陆！");
		confirm();
		assertTrue(screen() instanceof LoginActivity);
		type(R.id.edtPhone, "13800000001");
		type(R.id.edtPass, "123456");
		tap(R.id.btnLogin);
		waitFor(() -> screen() instanceof FavoriteActivity && GlobalValue.lsFavorite.size() == 1);
		assertEquals("本店新推出水煮鱼，会员价更优惠，欢迎品尝！", GlobalValue.lsFavorite.get(0).getProfile());
		find(screen().getView(), "加载更多").performClick();
		// Load more adds nothing here: the mode becomes 2, the footer text returns and the list
		// still has one entry.
		waitFor(() -> GlobalValue.check_init_fav == 2 && find(screen().getView(), "加载更多") != null);
		assertEquals(1, GlobalValue.lsFavorite.size());
		// Tapping the entry's distance text opens the detail screen.
		find(screen().getView(), "244米").performClick();
		settle();
		assertTrue(screen() instanceof DetailActivity);
	}

	@Test
	public void contactShowsTheServersText() {
		launch();
		menu("联系我们");
		// The contact text comes from the server, so the test waits until it starts with 客服电话.
		waitFor(() -> text(screen().getView(), R.id.tvContact).startsWith("客服电话"));
	}
}
