/*
 * Shows one block of contact text fetched from a fixed web address. onCreateView inflates the
 * layout, points the back button at the side menu and starts getContact. getContact shows a
 * progress dialog and sends an asynchronous GET. On success it puts the "con" string of the first
 * object in the returned JSON array into the text view.
 */
package com.veltalia.km.discovery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Fragment {
	private View v;
	private Button btnBack;
	private TextView tvcontact;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_contact, container,false);
		tvcontact=(TextView) v.findViewById(R.id.tvContact);
		btnBack=(Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shared side menu held in GlobalValue instead of leaving this fragment.
				GlobalValue.resideMenu.openMenu(0);
			}
		});
		getContact("http://www.contact-host.example/apps/contact.asp");
		return v;
	}
	
	private void getContact(String url) {
		final ProgressDialog dialog=new ProgressDialog(getActivity());
		dialog.setMessage("请稍候...");
		dialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("json", content);
				try {
					// The body must be a JSON array whose element 0 is an object with a "con"
					// string. An empty array or a missing key throws JSONException, which is only
					// logged, so the text stays as the layout left it.
					JSONArray json=new JSONArray(content);
					JSONObject json1=json.getJSONObject(0);
					tvcontact.setText(json1.getString("con"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the dialog closes whether or not parsing worked.
				dialog.dismiss();
			}

			@Override
			protected void sendFailureMessage(Throwable e, String content) {
				super.sendFailureMessage(e, content);
				dialog.dismiss();
			}

		});
	}
}
