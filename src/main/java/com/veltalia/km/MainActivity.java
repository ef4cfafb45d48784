/*
 * Hosts one fragment container behind a ResideMenu side menu and swaps in a screen fragment for
 * each menu item. onClick records a screen code in GlobalValue.check_current, checks for a stored
 * login token and calls changeFragment, which pushes each replacement onto the back stack.
 * onBackPressed uses that code to either finish or pop one screen. setUpMenu must run in onCreate
 * before any touch arrives, because every touch event is handed to the menu.
 */
package com.veltalia.km;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.veltalia.km.discovery.ContactActivity;
import com.veltalia.km.discovery.DiscoveryActivity;
import com.veltalia.km.discovery.FavoriteActivity;
import com.veltalia.km.discovery.MyMessageActivity;
import com.veltalia.km.login.LoginActivity;
import com.veltalia.km.login.LogoutActivity;
import com.veltalia.km.product.MenuActivity;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * onClick compares the tapped view against these items by reference to tell which one was
	 * chosen.
	 */
	private ResideMenuItem km;
	private ResideMenuItem login, version;
	private ResideMenuItem contact_us, favorite;
	private ResideMenuItem roam, my_mesage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setUpMenu();
		GlobalValue.check_current = 1;
		changeFragment(new DiscoveryActivity());
	}
	
	private void setUpMenu() {

		// attach to current activity;
		GlobalValue.resideMenu = new ResideMenu(this);
		GlobalValue.resideMenu.setBackground(R.drawable.bg_menu);
		GlobalValue.resideMenu.attachToActivity(this);
		GlobalValue.resideMenu.setMenuListener(menuListener);
		GlobalValue.resideMenu.setScaleValue(0.6f);

		// Shows the stored user name in the menu, or an empty string when none is saved.
		GlobalValue.resideMenu.setName(GlobalValue.preferences.getString("name", ""));

		km = new ResideMenuItem(this, 0, "三公里", 0);
		login = new ResideMenuItem(this, 0, "账号登陆", 0);
		favorite = new ResideMenuItem(this, 0, "我的收藏", 0);
		contact_us = new ResideMenuItem(this, 0, "联系我们", 0);
		version = new ResideMenuItem(this, 0, "软件版本 V1.3.5", 0);
		GlobalValue.product = new ResideMenuItem(this, 0, "产品编辑", 0);
		my_mesage = new ResideMenuItem(this, 0, "我的消息", 0);

		km.setOnClickListener(this);
		login.setOnClickListener(this);
		GlobalValue.product.setOnClickListener(this);
		favorite.setOnClickListener(this);
		contact_us.setOnClickListener(this);
		version.setOnClickListener(this);
		my_mesage.setOnClickListener(this);

		GlobalValue.resideMenu.addMenuItem(km, 0);
		GlobalValue.resideMenu.addMenuItem(login, 0);
		GlobalValue.resideMenu.addMenuItem(favorite, 0);
		GlobalValue.resideMenu.addMenuItem(contact_us, 0);
		GlobalValue.resideMenu.addMenuItem(version, 0);
		GlobalValue.resideMenu.addMenuItem(GlobalValue.product, 0);
		GlobalValue.resideMenu.addMenuItem(my_mesage, 0);

		// The product editor item is visible only when the stored "sort" is neither 0 nor 2. A
		// missing value reads as 2, so a saved 1 shows the item and a fresh install hides it.
		// INVISIBLE still keeps the item's space in the menu.
		if (GlobalValue.preferences.getInt("sort", 2) != 0 && GlobalValue.preferences.getInt("sort", 2) != 2) {
			GlobalValue.product.setVisibility(View.VISIBLE);
		}
		else {
			GlobalValue.product.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the side menu, so the menu must already exist; setUpMenu creates it
		// in onCreate.
		return GlobalValue.resideMenu.dispatchTouchEvent(ev);
	}
	
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}
		
		@Override
		public void closeMenu() { 
		}
	};
	
	@Override
	public void onClick(View view) {
		
		if (view == km) {
			GlobalValue.check_current = 1;
			changeFragment(new DiscoveryActivity());
			GlobalValue.resideMenu.closeMenu();
		}
		// A null "token" in preferences means nobody is logged in, so the login screen opens.
		// Otherwise the logout screen opens.
		if (view == login) {
			GlobalValue.check_current = 2;
			if (GlobalValue.preferences.getString("token", null) == null) {
				changeFragment(new LoginActivity());
			}
			else if (GlobalValue.preferences.getString("token", null) != null) {
				changeFragment(new LogoutActivity());
			}
			GlobalValue.resideMenu.closeMenu();
		}
		if (view == roam) {
			GlobalValue.check_current = 7;
			if (GlobalValue.preferences.getString("token", null) == null) {
				changeFragment(new LoginActivity());
			}
			else if (GlobalValue.preferences.getString("token", null) != null) {
				changeFragment(new LogoutActivity());
			}
			GlobalValue.resideMenu.closeMenu();
		}
		// Favorites first resets check_init_fav to 0. With no token, a dialog asks the user to log
		// in and the menu stays open.
		if (view == favorite) {
			GlobalValue.check_current = 3;
			GlobalValue.check_init_fav = 0;
			if (GlobalValue.preferences.getString("token", null) == null) {
				dialogShowLogin();
			}
			else {
				changeFragment(new FavoriteActivity());
				GlobalValue.resideMenu.closeMenu();
			}
		}
		if (view == my_mesage) {
			GlobalValue.check_current = 6;
			if (GlobalValue.preferences.getString("token", null) == null) {
				changeFragment(new LoginActivity());
			}
			else if (GlobalValue.preferences.getString("token", null) != null) {
				changeFragment(new MyMessageActivity());
			}
			GlobalValue.resideMenu.closeMenu();
		}
		// With no token, the login dialog appears. A stored "sort" of 0 (the default is 2) gets a
		// no-access toast. Any other value opens the product editor with the stored "loginid" as
		// res_id, or "" when that is absent.
		if (view == GlobalValue.product) {
			GlobalValue.check_current = 4;
			if (GlobalValue.preferences.getString("token", null) == null) {
				dialogShowLogin();
			}
			else if (GlobalValue.preferences.getInt("sort", 2) == 0) {
				Toast.makeText(getApplicationContext(), "你没有访问权限 !", Toast.LENGTH_LONG).show();
			}
			else {
				GlobalValue.sort = 2;
				GlobalValue.res_id = GlobalValue.preferences.getString("loginid", "");
				changeFragment(new MenuActivity());
				GlobalValue.resideMenu.closeMenu();
			}

		}
		if (view == contact_us) {
			GlobalValue.check_current = 5;
			changeFragment(new ContactActivity());
			GlobalValue.resideMenu.closeMenu();
		}
	}
	
	/**
	 * Clears the menu's ignored views, then replaces the content of R.id.main_fragment with the
	 * target using the slide animations. The transaction goes onto the back stack, so Back can
	 * return one step.
	 */
	private void changeFragment(Fragment targetFragment) {
	
		GlobalValue.resideMenu.clearIgnoredViewList();
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_down, R.anim.slide_up).replace(R.id.main_fragment, targetFragment).addToBackStack(null).commit();
	}
	
	public ResideMenu getResideMenu() {
	
		return GlobalValue.resideMenu;
	}
	
	/**
	 * Confirming sets check_login_favorite to 1, then opens the login screen and closes the menu.
	 * Cancelling only dismisses the dialog.
	 */
	public void dialogShowLogin() {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("证书失效，请重新登陆！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GlobalValue.check_login_favorite = 1;
				changeFragment(new LoginActivity());
				GlobalValue.resideMenu.closeMenu();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public void dialogExitApp() {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("出境申请 !");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				MainActivity.this.finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		try {
			if (GlobalValue.check_current == 1) {
				finish();
			}
			else {
				getSupportFragmentManager().popBackStack();
			}
		}
		catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Once this activity is destroyed the whole app process is killed, so the static
		// GlobalValue fields start fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
