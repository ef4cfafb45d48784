/*
 * Lets a logged-in user publish a text along with the stored phone and token and the position in
 * GlobalValue.lng and GlobalValue.lat. An empty text is refused with a dialog. Otherwise
 * StatusHandler shows the wait dialog and the outcome. On success, a new DiscoveryActivity
 * replaces this screen with its list state reset in GlobalValue.
 */
package com.veltalia.km.discovery;

import android.net.Uri;
import android.os.Bundle;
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
 * Fragment publishing a text at the device position (GlobalValue.lng/lat) for the logged-in user.
 */
public class PushActivity extends Fragment {
	private View v;
	private Button btnBack, btnPush;
	private EditText edtContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_push, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {
		// Back on this screen pops it rather than leaving the app from the list.
		GlobalValue.check_current = 0;
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnPush = (Button) v.findViewById(R.id.btnPush);
		edtContent = (EditText) v.findViewById(R.id.edtContent);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		btnPush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edtContent.getText().toString();
				// Only a completely empty text is refused; spaces alone still count as content.
				if (content.equalsIgnoreCase("")) {
					DialogUtil.dialogShowReport(getActivity(), "请填写信息 !");
				} else {
					push(content);
				}
			}
		});
	}

	private void push(String content) {
		String url = "http://www.discovery-app.example/apps/adddis.asp?mobileno="
				+ GlobalValue.preferences.getString("phone", "")
				+ "&access_token=" + GlobalValue.preferences.getString("token", "")
				+ "&longitude=" + GlobalValue.lng + "&latitude=" + GlobalValue.lat
				+ "&profile=" + Uri.encode(content);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new StatusHandler(getActivity()) {
			@Override
			public void onStatusSuccess() {
				// the fresh list refreshes page 1 at its first location fix
				GlobalValue.check_init = 1;
				GlobalValue.page = 1;
				changeFragment(new DiscoveryActivity());
			}
		});
	}

	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		// No tag is given here, and the change goes onto the back stack, so back from the new list
		// returns to this form.
		ft.replace(R.id.main_fragment, targetFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
