/*
 * Shows a pageable list fetched with the saved phone and token, built like the discovery screen
 * but without a location client. onCreateView checks connectivity before InitUI. InitUI wires
 * pull-to-refresh and load-more, and loads at once if GlobalValue.check_init_fav is still 0.
 * getData sends the phone, token, shared position and GlobalValue.page_fav. Its success handler
 * uses check_init_fav to replace or append items in the shared GlobalValue.lsFavorite list that
 * the adapter reads. Mode 0 becomes 4 after the first answer, refresh uses 1, and load more uses
 * 2.
 */
package com.veltalia.km.discovery;

import android.annotation.SuppressLint;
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
import com.baidu.location.LocationClient;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.adapter.FavoriteAdapter;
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
public class FavoriteActivity extends Fragment implements AnimationListener {
	View v;
	public static DisplayMetrics displayMetrics;
	public static int wid = 0;
	public static int heigh = 0;
	private Animation animOut;
	private Animation animIn;
	private ArrayList<DiscoveryInfo> lsDiscovery = new ArrayList<DiscoveryInfo>();
	private int page = 1, indexbootListview = 0, indexbootListview1 = 0, check_menu = 0;
	private XListView lvDiscovery;
	private Button btnSetting,btnPush;
	private FavoriteAdapter discoveryAdapter;
	private ProgressDialog dialog;
	RelativeLayout layout;
	Handler handler;

	public LocationClient mLocationClient = null;
	private double lat = 0, lng = 0;
	private String url="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_favorite, container, false);
		QuickReturnHeaderHelper helper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.page_favorite, R.layout.header_favorite);
		// The helper builds a new view from both layouts, replacing the one inflated above, and
		// every lookup below searches it.
		v = helper.createView();
		// Offline, only an error dialog appears and the list and buttons are never set up.
		if (!checkInternet()) {
			DialogUtil.dialogShowReport(getActivity(), "连接错误 !");
		} else {
			InitUI();
		}
		return v;
	}

	public void InitUI() {
		handler = new Handler();
		// Created here so that getData's failure paths, which dismiss in every mode, always have a
		// dialog even when loadDiscovery showed none.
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
				// Refresh goes back to page 1 in mode 1, so the answer replaces the list.
				GlobalValue.check_init_fav=1;
				GlobalValue.page_fav=1;
				loadDiscovery();
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request, and onFailure in mode 2 takes it back:
				// page_fav 2 becomes 3, the request fails, and it returns to 2.
				GlobalValue.page_fav+=1;
				GlobalValue.check_init_fav=2;
				loadDiscovery();
			}
		});

		// init button.
		btnSetting = (Button) v.findViewById(R.id.btnSetting);

		// create adapter for listview.
		discoveryAdapter = new FavoriteAdapter(getActivity(), GlobalValue.lsFavorite, new FavoriteListener() {
			
			@Override
			public void onreport(DiscoveryInfo items) {
				GlobalValue.check_remark=0;
				changeFragment(new DetailActivity());
			}
			
			@Override
			public void onchange(String url) {
				DialogShowNote(url);
			}
		});

		lvDiscovery.setAdapter(discoveryAdapter);
		
		// Once the first load has answered, the mode is no longer 0, so a recreated view shows
		// what lsFavorite already holds instead of fetching again.
		if(GlobalValue.check_init_fav==0){
			InitUrl();
		}else{
			discoveryAdapter.notifyDataSetChanged();
		}
		lvDiscovery.setPullLoadEnable(true);

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalValue.resideMenu.openMenu(0);
			}
		});
	}

	public void InitUrl() {
		// Always starts from page 1, whatever page an earlier load more reached.
		GlobalValue.page_fav=1;
		loadDiscovery();
	}

	public void loadDiscovery() {
		// The dialog appears only for the first load. getData dismisses it under the same
		// condition, or whenever the request or its answer fails.
		if (GlobalValue.check_init_fav==0) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍候...");
			dialog.show();
		}
		getData();
	}

	public void DialogShowNote(String url) {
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

	public interface FavoriteListener {
		void onchange(String url);
		void onreport(DiscoveryInfo items);
	}
	
	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		// Every target gets the tag "detailFragment", LoginActivity included, and the change joins
		// the back stack so Back returns here.
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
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
		// A missing phone or token becomes an empty string, so the request is still sent with
		// empty values in the URL.
		String phone=GlobalValue.preferences.getString("phone", "");
		String token=GlobalValue.preferences.getString("token", "");
		// Arguments go in the order phone, token, longitude, latitude, page, matching the
		// placeholders of the format string.
		String url = String.format(GlobalValue.URL_GET_FAVORITE, phone,token,GlobalValue.lng,GlobalValue.lat,
				GlobalValue.page_fav);
		AsyncHttpClient httpAsyncHttpClient = new AsyncHttpClient();
		httpAsyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					ArrayList<DiscoveryInfo> lsNew = ParserJson.parserDiscovery(content);
					
					if(GlobalValue.check_init_fav==0){
						dialog.dismiss();
					}
					
					// The first answer moves the mode to 4 even when it holds no items, so InitUI
					// will not load again on a recreated view.
					if (GlobalValue.check_init_fav==0) {
						GlobalValue.check_init_fav = 4;
						GlobalValue.lsFavorite.clear();
						GlobalValue.lsFavorite.addAll(lsNew);
						discoveryAdapter.notifyDataSetChanged();
					} else if (GlobalValue.check_init_fav==1) {
						GlobalValue.lsFavorite.clear();
						GlobalValue.lsFavorite.addAll(lsNew);
						discoveryAdapter.notifyDataSetChanged();
					} else {
						GlobalValue.check_init_fav = 2;
						GlobalValue.lsFavorite.addAll(lsNew);
						discoveryAdapter.notifyDataSetChanged();
					}
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error closes the dialog in every mode and stops the indicators.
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
				if (GlobalValue.check_init_fav == 2) {
					GlobalValue.page_fav -= 1;
				}
				dialog.dismiss();
				onLoad();
			}

		});
	}

	private void onLoad() {
		// Both indicators are stopped because either pull gesture may have started the request.
		lvDiscovery.stopRefresh();
		lvDiscovery.stopLoadMore();
		lvDiscovery.setRefreshTime("");
	}
}
