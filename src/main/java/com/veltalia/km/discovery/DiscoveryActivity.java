/*
 * Shows a pageable list of discovery items requested with the device's position. onCreateView
 * checks connectivity and only then builds the UI. InitUI starts a Baidu location client whose
 * first fix starts the first load, and it wires pull-to-refresh and load-more to loadDiscovery.
 * Items live in the shared GlobalValue.lsKm list. The request mode lives in
 * GlobalValue.check_init: 0 before any successful load, 1 for refresh, 2 for load more. Together
 * with GlobalValue.page, that mode tells getData's success handler whether to replace or append.
 * The adapter's callbacks open DetailActivity or an image dialog, and the push button needs a
 * saved token.
 */
package com.veltalia.km.discovery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.adapter.DiscoveryAdapter;
import com.veltalia.km.login.LoginActivity;
import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.parser.ParserJson;
import com.veltalia.km.util.DialogUtil;
import com.veltalia.pullandrefresh.XListView;
import com.veltalia.pullandrefresh.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;

import java.util.ArrayList;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DiscoveryActivity extends Fragment implements AnimationListener {
	View v;
	/**
	 * Static, so the last created instance's screen metrics are reachable from other classes;
	 * InitUI fills wid from it.
	 */
	public static DisplayMetrics displayMetrics;
	public static int wid = 0;
	public static int heigh = 0;
	private Animation animOut;
	private Animation animIn;
	private XListView lvDiscovery;
	private Button btnSetting,btnPush;
	private DiscoveryAdapter discoveryAdapter;
	private ProgressDialog dialog;
	RelativeLayout layout;
	Handler handler;

	LocationClient mLocClient;
	public LocationClient mLocationClient = null;

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Stays true until the first location fix arrives, and on a newly created fragment that fix,
	 * not InitUI, starts the first load.
	 */
	boolean isFirstLoc = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_discovery, container, false);
		// The helper builds its own view from both layouts, so the view inflated just above is
		// replaced and every findViewById below searches the helper's view.
		QuickReturnHeaderHelper helper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.page_discovery, R.layout.header_discovery);
		v = helper.createView();
		// With no connection only an error dialog appears and InitUI never runs, so the list,
		// buttons and location client stay unset.
		if (!checkInternet()) {
			DialogUtil.dialogShowReport(getActivity(), "连接错误 !");
		} else {
			InitUI();
		}
		return v;
	}


	public void InitUI() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms, so onReceiveLocation keeps updating GlobalValue.lat and
		// lng while the client runs, until onDestroyView stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		GlobalValue.check_current=1;
		handler = new Handler();
		// Created here so that getData, whose failure paths dismiss in every mode, has a dialog to
		// dismiss even when loadDiscovery showed none.
		dialog = new ProgressDialog(getActivity());

		// get screen max width.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		wid = displayMetrics.widthPixels;

		// create animation.
		animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out1);
		animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in1);
		animOut.setAnimationListener(this);
		animIn.setAnimationListener(this);

		// init listview.
		lvDiscovery = (XListView) v.findViewById(android.R.id.list);
		lvDiscovery.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 in mode 1, so getData replaces the list instead of
				// appending.
				GlobalValue.check_init=1;
				GlobalValue.page=1;
				loadDiscovery();
			}
			@Override
			public void onLoadMore() {
				// Load more moves to the next page before the request. If the request fails,
				// onFailure takes the page back so the next try asks for the same one: page 3
				// becomes 4, fails, and returns to 3.
				GlobalValue.check_init=2;
				GlobalValue.page+=1;
				loadDiscovery();
			}
		});

		// init button.
		btnSetting = (Button) v.findViewById(R.id.btnSetting);
		btnPush=(Button) v.findViewById(R.id.btnCamera);
		// create adapter for listview.
		discoveryAdapter = new DiscoveryAdapter(getActivity(), GlobalValue.lsKm, new DiscoveryListener() {
			
			@Override
			public void onreport(DiscoveryInfo items) {
				GlobalValue.check_remark=0;
				GlobalValue.check_detail=0;
				changeFragment(new DetailActivity());
			}
			
			@Override
			public void onchange(String url) {
				DialogShowNote(url);
			}
		});

		lvDiscovery.setAdapter(discoveryAdapter);
		// On a new fragment isFirstLoc is true, so the adapter just shows what lsKm already holds
		// and the first location fix starts the load. InitUI loads at once only when a fix was
		// already seen and mode is still 0.
		if (GlobalValue.check_init == 0 && !isFirstLoc) {
			InitUrl();
		} else {
			discoveryAdapter.notifyDataSetChanged();
		}
		lvDiscovery.setPullLoadEnable(true);

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					GlobalValue.resideMenu.openMenu(0);
			}
		});
		
		btnPush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null token in preferences leads to the login prompt instead of PushActivity.
				if(GlobalValue.preferences.getString("token", null)==null){
					dialogShowLogin();
				}else{
					changeFragment(new PushActivity());
				}
			}
		});
	}
				
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(
						location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// Every fix overwrites the shared position that getData formats into the request
				// URL.
				GlobalValue.lat = location.getLatitude();
				GlobalValue.lng = location.getLongitude();
				// Only the first fix starts a load, so the fixes that follow each second do not
				// request the list again.
				if (isFirstLoc) {
					isFirstLoc = false;
					GlobalValue.lat = location.getLatitude();
					GlobalValue.lng = location.getLongitude();
					InitUrl();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


	public void InitUrl() {
		loadDiscovery();
	}

	public void loadDiscovery() {
		// Only mode 0 gets a blocking progress dialog; refresh and load more rely on the list's
		// own pull indicators, which onLoad stops.
		if (GlobalValue.check_init == 0) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍候...");
			dialog.show();
			getData();
		} else {
			getData();
		}
	}

	public void DialogShowNote(String url) {
		// This local dialog shadows the progress-dialog field. AQuery loads the image at url into
		// it, and a tap on the image closes it.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_discovery);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		ImageView image = (ImageView) dialog.findViewById(R.id.img);
		AQuery imageLoader = new AQuery(getActivity());
		imageLoader.id(image).image(url);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public boolean checkInternet() {
		final ConnectivityManager conMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// A null active network counts as offline, the same as a network that is present but not
		// connected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public interface DiscoveryListener {
		void onchange(String url);
		void onreport(DiscoveryInfo items);
	}
	
	/**
	 * Replaces whatever fills main_fragment and adds the change to the back stack, so Back returns
	 * to this list.
	 */
	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void dialogShowLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("证书失效，请重新登陆！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeFragment(new LoginActivity());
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
	
	private void getData() {
		// The format string receives longitude before latitude, then the page number, in that
		// order.
		String urlHttp = String.format(GlobalValue.URL_DISCOVERY, GlobalValue.lng,GlobalValue.lat,
				GlobalValue.page);
		AsyncHttpClient httpAsyncHttpClient = new AsyncHttpClient();
		httpAsyncHttpClient.get(urlHttp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					ArrayList<DiscoveryInfo> lsNew = ParserJson.parserDiscovery(content);
					// Only mode 0 showed the dialog, so only then is it dismissed here.
					if(GlobalValue.check_init==0){
						dialog.dismiss();
					}
					// A first load with items replaces the list, switches to mode 1 and installs a
					// fresh adapter. Example: 20 items arrive, lsKm then holds exactly those 20,
					// and check_init becomes 1. With zero items, control falls to the append
					// branch, which adds nothing and leaves mode 0.
					if (GlobalValue.check_init == 0 && lsNew.size() > 0) {
						GlobalValue.check_init = 1;
						GlobalValue.lsKm.clear();
						GlobalValue.lsKm.addAll(lsNew);
						discoveryAdapter = new DiscoveryAdapter(getActivity(), GlobalValue.lsKm, new DiscoveryListener() {
							@Override
							public void onreport(DiscoveryInfo items) {
								GlobalValue.check_detail=0;
								changeFragment(new DetailActivity());
							}
							@Override
							public void onchange(String url) {
								DialogShowNote(url);
							}
						});
						lvDiscovery.setAdapter(discoveryAdapter);
					} else if (GlobalValue.check_init == 1 && lsNew.size() > 0) {
						GlobalValue.lsKm.clear();
						GlobalValue.lsKm.addAll(lsNew);
						discoveryAdapter.notifyDataSetChanged();
					}else{
						GlobalValue.lsKm.addAll(lsNew);
						discoveryAdapter.notifyDataSetChanged();
					}
					// Stops both pull indicators whichever mode ran.
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error also closes the dialog and stops the indicators, so a bad
					// answer does not leave the screen loading.
					dialog.dismiss();
					onLoad();
				}
			}

			@Override
			protected void sendFailureMessage(Throwable e, String content) {
				super.sendFailureMessage(e, content);
			}

			// Runs on the main thread: a failed load more gives its page back.
			@Override
			public void onFailure(Throwable e, String content) {
				if (GlobalValue.check_init == 2) {
					GlobalValue.page -= 1;
				}
				dialog.dismiss();
				onLoad();
			}

		});
	}

	private void onLoad() {
		lvDiscovery.stopRefresh();
		lvDiscovery.stopLoadMore();
		lvDiscovery.setRefreshTime("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the value InitUI sets, each time the fragment resumes.
		GlobalValue.check_current = 1;		
	}

	// InitUI starts a new location client with each view, so each view's client stops with it.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
}
