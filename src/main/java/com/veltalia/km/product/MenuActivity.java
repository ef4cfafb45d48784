/*
 * Shows a paged grid of products for the id in GlobalValue.res_id, fetched as JSON over HTTP and
 * appended page by page as the grid is scrolled to its end. onCreateView builds the UI, resets the
 * list and page, and loads page one. When GlobalValue.sort is 2, tapping an item's image opens
 * EditActivity on it, toggling an item marks it, and the top button either deletes the marked
 * items after confirmation or opens EditActivity for a new item. State is shared with GlobalValue:
 * sort, res_id, productInfos, edit_new, preferences and the reside menu.
 */
package com.veltalia.km.product;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.adapter.GridMenuAdapter;
import com.veltalia.km.object.ProductInfos;
import com.veltalia.km.parser.ParserJson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuActivity extends Fragment implements View.OnClickListener {
	private View v;
	private ImageView imgNav;
	private Button btnPublic, btnBack, btnBack1;
	private GridView gvMenu;
	private GridMenuAdapter menuAdapter;
	/**
	 * Backing list handed to the adapter: each successful load appends to it and each reset clears
	 * it. Every item carries a check flag of "yes" or "no" that marks it for deletion.
	 */
	private ArrayList<ProductInfos> lsProduct = new ArrayList<ProductInfos>();
	private TextView tvResName ;
	/**
	 * One-based page number sent with each menu request; it is raised only by the scroll listener
	 * and reset to 1 on a fresh view or after a delete.
	 */
	private int page = 1;
	public int width = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_menu, container, false);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		InitUI();
		// a view made again from the back stack loads its products afresh
		lsProduct.clear();
		page = 1;
		loadItem();
		return v;
	}

	public void InitUI() {
		imgNav = (ImageView) v.findViewById(R.id.imageView1);
		btnPublic = (Button) v.findViewById(R.id.btnPubMenu);
		tvResName = (TextView) v.findViewById(R.id.tvRes);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack1 = (Button) v.findViewById(R.id.btnBack1);
		// Any sort other than 2 hides the nav image, the publish button and the menu button, shows
		// the plain back button, and takes the title from GlobalValue.info if set. With sort 2 the
		// title comes from the stored "name" preference instead.
		if (GlobalValue.sort != 2) {
			imgNav.setVisibility(View.GONE);
			btnPublic.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			btnBack1.setVisibility(View.VISIBLE);
			if (GlobalValue.info != null)
				tvResName.setText(GlobalValue.info.getName());
		} else {
			tvResName.setText(""+GlobalValue.preferences.getString("name", ""));
		}
		btnBack1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(GlobalValue.animUp);
				// The 500 ms delay lets the press animation play before the back stack is popped.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}, 500);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalValue.resideMenu.openMenu(0);
			}
		});
		gvMenu = (GridView) v.findViewById(R.id.gvMenu);
		menuAdapter = new GridMenuAdapter(getActivity(),
				R.layout.row_gridview, lsProduct, new productListenner() {

					@Override
					public void onImage(ProductInfos info) {
						// Taps do nothing unless sort is 2, so other modes get a read-only grid.
						if (GlobalValue.sort == 2) {
							GlobalValue.productInfos = info;
							GlobalValue.edit_new = 2;
							changeFragment(new EditActivity());
						}
					}

					@Override
					public void onChange(ProductInfos info) {
						if (GlobalValue.sort == 2) {
							// Flips the item's flag, then recounts with check() to relabel the
							// button: one or more marked items give a red delete label, none give
							// the grey add label.
							if (info.getCheck().equalsIgnoreCase("yes")) {
								info.setCheck("no");
								menuAdapter.notifyDataSetChanged();
							} else {
								info.setCheck("yes");
								menuAdapter.notifyDataSetChanged();
							}
							if(check()>0){
								btnPublic.setText("删除");
								btnPublic.setTextColor(Color.RED);
							}else{
								btnPublic.setTextColor(Color.parseColor("#727272"));
								btnPublic.setText("添加");
							}
						}
					}
				});
		gvMenu.setAdapter(menuAdapter);
		// load the next page once the grid is scrolled to its end
		gvMenu.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The two fields are set in onScroll: the total item count and the index just past
				// the last visible item. They match when the last item is on screen. With 20
				// items, 14 first and 6 visible, 20 equals 20, so going idle loads page 2. Each
				// idle stop at the bottom requests another page, even when the previous page came
				// back empty.
				if (indexbootListview == indexbootListview1) {
					if (scrollState == SCROLL_STATE_IDLE) {
						page++;
						loadItem();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				indexbootListview = totalItemCount;
				indexbootListview1 = firstVisibleItem + visibleItemCount;

			}
		});
		btnPublic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Joins the marked ids with commas. Ids 5 and 9 give "5,9,", and substring drops
				// the trailing comma to leave "5,9". check() above ensures the string is never
				// empty here.
				if(check()>0){
					String id="";
					for (ProductInfos item : lsProduct) {
						if (item.getCheck().equalsIgnoreCase("yes")) {
							id += item.getId() + ",";
						}
					}
					id = id.substring(0, id.length() - 1);
					dialogShowDelete(id);
				}else{
					GlobalValue.edit_new = 1;
					changeFragment(new EditActivity());
				}
				
			}
		});
	}

	public void loadItem() {
		getItem(GlobalValue.res_id);
	}

	/**
	 * Scroll bookkeeping compared in onScrollStateChanged; both start at 0, so they match before
	 * the first onScroll call.
	 */
	public int indexbootListview = 0, indexbootListview1 = 0;

	private void getItem(String resId) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
		dialog.show();
		// URL_GET_MENU is formatted with the id and the current page, in that order.
		String url = String.format(GlobalValue.URL_GET_MENU, resId, page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				super.onStart();

			}

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, String content) {
				// called when response HTTP status is "200 OK"
				super.onSuccess(statusCode, content);
				dialog.dismiss();
				try {
					JSONArray ar = new JSONArray(content);
					// The first array element supplies the title and overwrites
					// GlobalValue.res_id, so later pages use the id the server returned. An empty
					// array throws JSONException here; it is caught, and the product parse below
					// still runs.
					String res_name = ar.getJSONObject(0).getString("res_name");
					GlobalValue.res_id = ar.getJSONObject(0).getString("resid");
					tvResName.setText(res_name);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					ArrayList<ProductInfos> lsNew = ParserJson.parserProducts(content);
					for (ProductInfos info : lsNew) {
						// New items start unmarked, so check() counts only what the user toggles.
						info.setCheck("no");
					}
					lsProduct.addAll(lsNew);
					menuAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// A failed request only dismisses the dialog; page keeps its incremented value, so the
			// next bottom scroll asks for the page after it.
			@Override
			protected void sendFailureMessage(Throwable arg0, String arg1) {
				super.sendFailureMessage(arg0, arg1);
				dialog.dismiss();
			}
		});
	}

	public void dialogShowDelete(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("你想删除 !");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteProduct(id);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	/**
	 * Number of items whose flag is "yes" (case-insensitive); 0 on an empty list.
	 */
	public int check(){
		int count=0;
		for (ProductInfos item : lsProduct) {
			if(item.getCheck().equalsIgnoreCase("yes"))
				count++;
		}
		return count;
	}
	/**
	 * Sums getSale of marked items and formats it to two decimals, so "3.5" and "2" give "5.50". A
	 * non-numeric sale string makes Double.parseDouble throw.
	 */
	public String countOrder() {
		double count = 0;
		for (ProductInfos item : lsProduct) {
			if (item.getCheck().equalsIgnoreCase("yes")) {
				count += Double.parseDouble(item.getSale());
			}
		}
		return String.format("%.2f", count);
	}

	
	private void deleteProduct(String id) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		// The id list, stored phone and token are appended as query parameters as they are; a
		// missing preference contributes an empty value.
		String url = "http://www.shop-server.example/apps/delpro.asp?proid=" + id
				+ "&mobileno="
				+ GlobalValue.preferences.getString("phone", "")
				+ "&access_token="
				+ GlobalValue.preferences.getString("token", "");
		client.get(
				url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();

					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, String content) {
						// called when response HTTP status is "200 OK"
						super.onSuccess(statusCode, content);
						dialog.dismiss();
						try {
							JSONArray ar = new JSONArray(content);
							String status = ar.getJSONObject(0).getString(
									"status");
							// On success the list is cleared and reloaded from page 1, so deleted
							// items drop out and unmarked state is rebuilt.
							if (status.equalsIgnoreCase("success")) {
								Toast.makeText(getActivity(),
										GlobalValue.success, Toast.LENGTH_LONG)
										.show();
								lsProduct.clear();
								page = 1;
								loadItem();
							} else {
								Toast.makeText(getActivity(), GlobalValue.fail,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					protected void sendFailureMessage(Throwable arg0,
							String arg1) {
						super.sendFailureMessage(arg0, arg1);
						dialog.dismiss();
					}
				});
	}

	public void dialogShowMessage(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(string);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Replaces the main container and adds to the back stack, so Back returns here and
	 * onCreateView reloads the list.
	 */
	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Callbacks the adapter uses to report taps on an item's image and on its check toggle.
	 */
	public interface productListenner {
		void onImage(ProductInfos info);

		void onChange(ProductInfos info);
	}

}
