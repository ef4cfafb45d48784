/*
 * Lists the logged-in user's own posts in the shared GlobalValue.lsMyMessage, fetched page by page
 * with the stored token and phone. The state lives in GlobalValue. check_init_my tells getData's
 * reply whether to replace or append, and tells onLoad whether the first-load dialog is open.
 * page_my holds the page last asked for. The adapter's onreport callback opens DetailActivity in
 * its first-page, short-list mode. Its onchange callback shows a picture URL in a dialog.
 */
package com.veltalia.km.discovery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.MapMyMessageActivity;
import com.veltalia.km.R;
import com.veltalia.km.adapter.DiscoveryAdapter;
import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.parser.ParserJson;
import com.veltalia.pullandrefresh.XListView;
import com.veltalia.pullandrefresh.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fragment listing the user's own posts in the shared GlobalValue.lsMyMessage, paged by page_my.
 * check_init_my: 0 is the first load, 1 is refresh, 2 is load more. 地图 shows them on a map.
 */
public class MyMessageActivity extends Fragment {
	View v;
	private XListView lvMessage;
	private Button btnSetting, btnMap;
	private DiscoveryAdapter messageAdapter;
	/**
	 * Progress dialog for the first load only; it is created and shown only when check_init_my is
	 * 0, and onLoad dismisses it on that same condition.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The helper builds the page_favorite layout with header_my_message as its header; the
		// list is then found by android.R.id.list inside the returned view.
		QuickReturnHeaderHelper helper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.page_favorite, R.layout.header_my_message);
		v = helper.createView();
		InitUI();
		return v;
	}

	public void InitUI() {
		lvMessage = (XListView) v.findViewById(android.R.id.list);
		lvMessage.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from page 1, and as mode 1 it replaces the list when the
				// answer arrives.
				GlobalValue.check_init_my = 1;
				GlobalValue.page_my = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// page_my is raised before the request, so getData asks for the next page;
				// onFailure lowers it back.
				GlobalValue.check_init_my = 2;
				GlobalValue.page_my += 1;
				getData();
			}
		});

		btnSetting = (Button) v.findViewById(R.id.btnSetting);
		btnMap = (Button) v.findViewById(R.id.btnMap);

		messageAdapter = new DiscoveryAdapter(getActivity(), GlobalValue.lsMyMessage,
				new DiscoveryActivity.DiscoveryListener() {
					@Override
					public void onreport(DiscoveryInfo items) {
						// DetailActivity reads these flags while it builds its view: 0 and 0 mean
						// load the first page of comments and show the short list.
						GlobalValue.check_remark = 0;
						GlobalValue.check_detail = 0;
						changeFragment(new DetailActivity());
					}

					@Override
					public void onchange(String url) {
						DialogShowNote(url);
					}
				});
		lvMessage.setAdapter(messageAdapter);

		// Only the first visit (0) sends a request; later visits show the shared list as it is.
		if (GlobalValue.check_init_my == 0) {
			GlobalValue.page_my = 1;
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍候...");
			dialog.show();
			getData();
		} else {
			messageAdapter.notifyDataSetChanged();
		}
		// Load more is always on here, unlike on the detail screen.
		lvMessage.setPullLoadEnable(true);

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shared side menu held in GlobalValue.resideMenu.
				GlobalValue.resideMenu.openMenu(0);
			}
		});
		btnMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MapMyMessageActivity.class));
			}
		});
	}

	/**
	 * Shows the picture at url in a dialog with a transparent background, loaded through AQuery;
	 * tapping the picture closes it. The local dialog shadows the progress dialog field, which
	 * stays untouched.
	 */
	public void DialogShowNote(String url) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_discovery);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ImageView image = (ImageView) dialog.findViewById(R.id.img);
		new AQuery(getActivity()).id(image).image(url);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void getData() {
		// URL_GET_MY_MESSAGE is filled with the token, the phone and the page, in that order.
		String url = String.format(GlobalValue.URL_GET_MY_MESSAGE,
				GlobalValue.preferences.getString("token", ""),
				GlobalValue.preferences.getString("phone", ""), GlobalValue.page_my);
		AsyncHttpClient httpAsyncHttpClient = new AsyncHttpClient();
		httpAsyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					ArrayList<DiscoveryInfo> lsNew = ParserJson.parserDiscovery(content);
					// the first load and a refresh replace the list, load more appends
					if (GlobalValue.check_init_my != 2) {
						GlobalValue.lsMyMessage.clear();
					}
					GlobalValue.lsMyMessage.addAll(lsNew);
					messageAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
			}

			// runs on the main thread; a failed load more gives its page back
			@Override
			public void onFailure(Throwable e, String content) {
				if (GlobalValue.check_init_my == 2) {
					GlobalValue.page_my -= 1;
				}
				onLoad();
			}
		});
	}

	/**
	 * After the first answer or failure, mode 0 becomes 1 and the dialog closes, so a later view
	 * of this fragment shows the stored list instead of loading again.
	 */
	private void onLoad() {
		if (GlobalValue.check_init_my == 0) {
			GlobalValue.check_init_my = 1;
			dialog.dismiss();
		}
		lvMessage.stopRefresh();
		lvMessage.stopLoadMore();
		lvMessage.setRefreshTime("");
	}

	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
