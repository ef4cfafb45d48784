/*
 * Holds process-wide mutable state as public static fields. These include the preferences, image
 * loader and animation set by DemoApplication, the side menu built by MainActivity, lists of
 * loaded items, page counters, screen flags and server URL templates. Any class may read or write
 * them without synchronization, so a value set on one screen is still there for the next until the
 * process ends.
 */
package com.veltalia.km;

import android.content.SharedPreferences;
import android.view.animation.Animation;

import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.object.ProductInfos;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;

public class GlobalValue {

	public static AQuery aQuery;
	public static ImageLoader imageLoader;

	public static String wait = "";
	public static String ok = "";
	public static String cancel = "";
	public static String success = "成功";

	public static ResideMenu resideMenu;
	public static ResideMenuItem product;

	public static String fail = "失败";
	public static String res_id = "";
	public static ArrayList<ProductInfos> lsProduct = new ArrayList<ProductInfos>();
	/**
	 * MainActivity sets this to 2 before it opens the product editor. It is separate from the
	 * "sort" value stored in preferences.
	 */
	public static int sort = 0;
	public static int edit_new = 0;
	public static int index_remember = 0;
	public static int check_fragment = 0;
	public static int check_detail = 0;
	public static int check_init = 0;
	public static int page = 1;
	public static int check_init_fav = 0;
	public static int check_init_my = 0;
	public static int page_my = 1;
	public static int page_fav = 1;

	/**
	 * MainActivity stores a code here for the screen last opened from the menu: 1 discovery, 2
	 * login, 3 favorites, 4 product editor, 5 contact, 6 my messages, 7 roam. onBackPressed
	 * finishes the activity only when the code is 1.
	 */
	public static int check_current = 0;
	public static int check_list_product = 0;
	public static int check_remark = 0;

	public static int check_login_favorite = 0;
	public static int check_regis = 0;

	public static ArrayList<String> lsUrl = new ArrayList<String>();
	public static ArrayList<DiscoveryInfo> lsRemark = new ArrayList<DiscoveryInfo>();
	public static ArrayList<DiscoveryInfo> lsKm = new ArrayList<DiscoveryInfo>();
	public static ArrayList<DiscoveryInfo> lsFavorite = new ArrayList<DiscoveryInfo>();
	public static ArrayList<DiscoveryInfo> lsMyMessage = new ArrayList<DiscoveryInfo>();

	public static DiscoveryInfo info;
	public static ProductInfos productInfos;

	public static double lng = 0;
	public static double lat = 0;

	public static Animation animFadeIn;
	public static Animation animFadeOut;
	public static Animation animDown;
	public static Animation animUp;
	public static Animation zoomOut;
	public static Animation zoomIn;

	/**
	 * Each template carries %s placeholders in the order of its query parameters. For example,
	 * URL_DISCOVERY takes longitude, latitude and page.
	 */
	public static String URL_DISCOVERY = "http://www.discovery-app.example/apps/getdiscoverys.asp?longitude=%s&latitude=%s&page=%s";
	public static String URL_GET_REMARK = "http://www.discovery-app.example/apps/getdiscomment.asp?disid=%s&page=%s";
	public static String CHECK_FAVORITE = "http://www.discovery-app.example/apps/yzfav.asp?mobileno=%s&access_token=%s&disid=%s";
	public static String URL_GET_MENU = "http://www.discovery-app.example/apps/getpros.asp?resid=%s&page=%s";
	public static String URL_GET_FAVORITE = "http://www.discovery-app.example/apps/getfavs.asp?mobileno=%s&access_token=%s&longitude=%s&latitude=%s&page=%s";
	public static String URL_GET_MY_MESSAGE = "http://www.discovery-app.example/apps/getdiscoverys_my.asp?access_token=%s&mobileno=%s&page=%s";
	public static String URL_IMAGE_SPLAH = "http://www.discovery-app.example/apps/getsyspic.asp";

	/**
	 * DemoApplication.onCreate sets this to the private "km" preferences file. Until then it is
	 * null, and so is the editor below.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;

}
