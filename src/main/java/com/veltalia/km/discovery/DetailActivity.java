/*
 * Shows the post held in GlobalValue.info and pages its comments into the shared
 * GlobalValue.lsRemark. The XListView's refresh and load-more callbacks set the mode and call
 * loadRemark. Its reply clears or extends the list and notifies remarkAdapter. The mode flags live
 * in GlobalValue, so a caller sets check_remark and check_detail before creating this fragment,
 * and InitUI reads them while building the view. setRemarkAdapter must run before any loadRemark,
 * because the reply handler notifies remarkAdapter. The menu button hands the post's memid on
 * through GlobalValue.res_id. Favouriting needs a stored token; without one, the host activity's
 * login prompt opens instead.
 */
package com.veltalia.km.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.MainActivity;
import com.veltalia.km.R;
import com.veltalia.km.adapter.DetailAdapter;
import com.veltalia.km.adapter.FullDetailAdapter;
import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.parser.ParserJson;
import com.veltalia.km.product.MenuActivity;
import com.veltalia.km.util.StatusHandler;
import com.veltalia.pullandrefresh.XListView;
import com.veltalia.pullandrefresh.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fragment showing GlobalValue.info and its comments in the shared GlobalValue.lsRemark.
 * check_remark 0 loads the first page in place of the list, 1 adds the next page; check_detail 0
 * shows DetailAdapter rows, 1 (全部评论) every comment with FullDetailAdapter and load more.
 */
public class DetailActivity extends Fragment {
	private View v;
	private Button btnBack, btnFavorite, btnMenu, btnAll;
	private TextView tvName, tvTime, tvDistance, tvTel, tvProfile;
	private XListView lvRemark;
	/**
	 * Either a DetailAdapter or a FullDetailAdapter, both over GlobalValue.lsRemark, so switching
	 * adapters keeps the comments already loaded.
	 */
	private BaseAdapter remarkAdapter;
	/**
	 * Page of comments last asked for. It is reset to 1 on a refresh, raised before each load-more
	 * request and lowered again if that request fails.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_detail, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {
		// Back on this screen pops it rather than leaving the app from the list.
		GlobalValue.check_current = 0;
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnFavorite = (Button) v.findViewById(R.id.btnFavorite);
		btnMenu = (Button) v.findViewById(R.id.btnMenu);
		btnAll = (Button) v.findViewById(R.id.btnAll);
		tvName = (TextView) v.findViewById(R.id.tvName);
		tvTime = (TextView) v.findViewById(R.id.tvTime);
		tvDistance = (TextView) v.findViewById(R.id.tvDistance);
		tvTel = (TextView) v.findViewById(R.id.tvTel);
		tvProfile = (TextView) v.findViewById(R.id.tvProfile);
		lvRemark = (XListView) v.findViewById(R.id.lvRemark);

		tvName.setText(GlobalValue.info.getName());
		tvTime.setText(GlobalValue.info.getTime());
		// The raw distance string is shown with the 米 suffix appended.
		tvDistance.setText(GlobalValue.info.getDistance() + "米");
		tvTel.setText(GlobalValue.info.getTel());
		tvProfile.setText(GlobalValue.info.getProfile());
		// Only a restaurant's post has a menu of products.
		if (GlobalValue.info.getMem_sort() == 1) {
			btnMenu.setVisibility(View.VISIBLE);
		}

		// The adapter is set before any request, so the reply handler always has an adapter to
		// notify.
		setRemarkAdapter();
		lvRemark.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				GlobalValue.check_remark = 0;
				loadRemark();
			}

			@Override
			public void onLoadMore() {
				GlobalValue.check_remark = 1;
				loadRemark();
			}
		});
		// A view made again from the back stack shows the comments it had.
		if (GlobalValue.check_remark == 0) {
			loadRemark();
		}

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the transaction that opened this screen.
				getFragmentManager().popBackStack();
			}
		});
		btnAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to the full view leaves GlobalValue.lsRemark and page as they are;
				// only the adapter and the footer change.
				GlobalValue.check_detail = 1;
				setRemarkAdapter();
			}
		});
		btnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing token means no login. The host activity, cast to MainActivity, shows
				// its login prompt and no request is sent.
				if (GlobalValue.preferences.getString("token", null) == null) {
					((MainActivity) getActivity()).dialogShowLogin();
				} else {
					addFavorite();
				}
			}
		});
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu screen gets its input through GlobalValue: sort 1 and the post's memid
				// as res_id are set before the fragment is created.
				GlobalValue.sort = 1;
				GlobalValue.res_id = GlobalValue.info.getMemid();
				changeFragment(new MenuActivity());
			}
		});
	}

	private void setRemarkAdapter() {
		if (GlobalValue.check_detail == 0) {
			remarkAdapter = new DetailAdapter(getActivity(), GlobalValue.lsRemark);
		} else {
			remarkAdapter = new FullDetailAdapter(getActivity(), GlobalValue.lsRemark);
		}
		lvRemark.setAdapter(remarkAdapter);
		// Load more is on only in the full view, so the short DetailAdapter list never asks for
		// page 2 from a scroll or a footer tap.
		lvRemark.setPullLoadEnable(GlobalValue.check_detail == 1);
	}

	private void loadRemark() {
		// Mode 0 starts over at page 1, and mode 1 asks for the page after the last one; for
		// example, after pages 1 and 2 have loaded, a load more asks for page 3.
		if (GlobalValue.check_remark == 0) {
			page = 1;
		} else {
			page += 1;
		}
		// URL_GET_REMARK is filled with the post id and the page number, in that order.
		String url = String.format(GlobalValue.URL_GET_REMARK, GlobalValue.info.getId(), page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					ArrayList<DiscoveryInfo> lsNew = ParserJson.parserRemark(content);
					// The list is cleared only for a first page, so a next page appends to the
					// comments already shown.
					if (GlobalValue.check_remark == 0) {
						GlobalValue.lsRemark.clear();
					}
					GlobalValue.lsRemark.addAll(lsNew);
					remarkAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
			}

			// runs on the main thread; a failed next page gives its page back
			@Override
			public void onFailure(Throwable e, String content) {
				if (GlobalValue.check_remark == 1) {
					page -= 1;
				}
				onLoad();
			}
		});
	}

	/**
	 * Sends phone, token and post id. StatusHandler shows the wait dialog and toasts the outcome,
	 * and nothing more happens on success.
	 */
	private void addFavorite() {
		String url = String.format(GlobalValue.CHECK_FAVORITE,
				GlobalValue.preferences.getString("phone", ""),
				GlobalValue.preferences.getString("token", ""), GlobalValue.info.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new StatusHandler(getActivity()) {
			@Override
			public void onStatusSuccess() {
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more state of the list; each stop does nothing when its
	 * state is not active, so one helper serves both callbacks.
	 */
	private void onLoad() {
		lvRemark.stopRefresh();
		lvRemark.stopLoadMore();
		lvRemark.setRefreshTime("");
	}

	/**
	 * Replaces the main container with the target and pushes the change onto the back stack, so
	 * the target's back button returns here.
	 */
	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
