/*
 * Lets a logged-in restaurant add a product or change one, as chosen by GlobalValue.edit_new. When
 * edit_new is 2, the form is filled from GlobalValue.productInfos and saved through the modify
 * request with that product's id. Any other value saves through the add request. All three fields
 * must be filled. After StatusHandler reports success, a fresh MenuActivity opens 300 ms later on
 * a new back-stack entry.
 */
package com.veltalia.km.product;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.util.DialogUtil;
import com.veltalia.km.util.StatusHandler;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Fragment adding a product (GlobalValue.edit_new 1) or changing GlobalValue.productInfos
 * (edit_new 2) for the logged-in restaurant; a save opens a fresh MenuActivity.
 */
public class EditActivity extends Fragment {

	private View v;
	private EditText edtName, edtPrice, edtSale;
	private Button btnBack;
	private Button btnSubmit;
	/**
	 * Form values copied at submit time; save reads these fields rather than the edit texts.
	 */
	private String name = "", price = "", sale = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_edit, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		edtName = (EditText) v.findViewById(R.id.edtName);
		edtPrice = (EditText) v.findViewById(R.id.edtPrice);
		edtSale = (EditText) v.findViewById(R.id.edtSale);

		if (GlobalValue.edit_new == 2) {
			edtName.setText(GlobalValue.productInfos.getName());
			edtPrice.setText(GlobalValue.productInfos.getPrice());
			edtSale.setText(GlobalValue.productInfos.getSale());
		}

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				name = edtName.getText().toString();
				price = edtPrice.getText().toString();
				sale = edtSale.getText().toString();
				// Any empty field stops the save with a dialog; whitespace alone passes.
				if (name.equalsIgnoreCase("") || price.equalsIgnoreCase("") || sale.equalsIgnoreCase("")) {
					DialogUtil.dialogShowReport(getActivity(), "请填写信息 !");
				} else {
					save();
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	private void save() {
		String url = "http://www.shop-server.example/apps/addpro.asp?";
		if (GlobalValue.edit_new == 2) {
			// The modify URL puts proid first and ends with &, so the shared parameters below
			// append the same way to both requests.
			url = "http://www.shop-server.example/apps/modpro.asp?proid="
					+ GlobalValue.productInfos.getId() + "&";
		}
		url += "mobileno=" + GlobalValue.preferences.getString("phone", "")
				+ "&access_token=" + GlobalValue.preferences.getString("token", "")
				+ "&proname=" + Uri.encode(name) + "&price=" + price + "&memprice=" + sale;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new StatusHandler(getActivity()) {
			@Override
			public void onStatusSuccess() {
				// The new menu screen comes 300 ms after the success, while the success toast is
				// showing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						changeFragment(new MenuActivity());
					}
				}, 300);
			}
		});
	}

	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
