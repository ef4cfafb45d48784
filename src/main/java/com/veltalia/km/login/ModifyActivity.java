/*
 * Lets a signed-in user change their password and nickname. The form is prefilled from shared
 * preferences, and on submit modify() sends the stored phone and token with the new values to a
 * remote service. The address cannot be edited here; it is read in InitUI and sent back unchanged.
 * On a "success" status the new values are committed, and the profile screen is shown again after
 * a short delay.
 */
package com.veltalia.km.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends Fragment {

	private View v;
	private RelativeLayout layout;
	private EditText edtPhone,edtPass,edtName;
	private Button btnBack;
	private Button btnSubmit;
	/**
	 * Hold the values from the last submit; the success callback saves these fields, not the
	 * current text.
	 */
	private String pass="", name = "", address="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.page_modify, container, false);
		InitUI();

		return v;
	}

	public void InitUI() {

		layout = (RelativeLayout) v.findViewById(R.id.container);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		edtPhone = (EditText) v.findViewById(R.id.edtPhone);
		edtPass = (EditText) v.findViewById(R.id.edtPass);
		edtName = (EditText) v.findViewById(R.id.edtUser);
		
		edtPhone.setText(GlobalValue.preferences.getString("phone", ""));
		edtName.setText(GlobalValue.preferences.getString("name", ""));
		edtPass.setText(GlobalValue.preferences.getString("pass", ""));
		// Address has no field on this form; it is kept so modify() can send and re-save the
		// stored value.
		address = GlobalValue.preferences.getString("address", "");

		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pass = edtPass.getText().toString();
				name = edtName.getText().toString();
				
				// Phone is not checked because modify() reads it from preferences, not from
				// edtPhone.
				if (pass.equalsIgnoreCase("")|| name.equalsIgnoreCase("")) {
				
					dialogShowMessage("请填写信息 !");

				} else {

					try {
						modify();
					} catch (Exception e) {
					}
				}

			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFragment(new LogoutActivity());
			}
		});
	}
	
	/**
	 * This progress dialog is a local final and can be cancelled. Token and phone come from
	 * preferences, so after a logout the token is sent as an empty string. All five query values
	 * are URL-encoded.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void modify() {
		
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("发送...");
		dialog.show();

		String token = GlobalValue.preferences.getString("token", "");
		String phone = GlobalValue.preferences.getString("phone", "");
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		String url_modify = "http://www.app-server.example/apps/usermod.asp?mobileNO=" + Uri.encode(phone)
				+ "&access_token=" + Uri.encode(token) + "&newpasswd=" + Uri.encode(pass) + "&nickname="+Uri.encode(name)+"&address="+Uri.encode(address);
		

		client.get(url_modify, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();

					}
					@SuppressLint({ "ShowToast", "NewApi" })
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						Log.d("modify", arg1);
						dialog.dismiss();
						
						try {
							
							// Expects a JSON array whose first object has status. Any status other
							// than "success" (in any letter case) shows a failure toast, and a
							// malformed reply does the same through the JSONException branch.
							JSONArray data_respond = new JSONArray(arg1);
							JSONObject jsonObject = data_respond.getJSONObject(0);
							String respond = jsonObject.getString("status");

							if(respond.equalsIgnoreCase("success")){
								
								GlobalValue.editor.putString("pass", pass);
								GlobalValue.editor.putString("name", name);
								GlobalValue.editor.putString("address", address);
								GlobalValue.editor.commit();
								
								Toast.makeText(getActivity(), "成功", 2000).show();
								
								// Posted 300 ms later on this thread's looper, so the toast
								// appears first. The new LogoutActivity then reads the values just
								// committed.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										changeFragment(new LogoutActivity());
									}
								}, 300);
								
								
							}else{
								Toast.makeText(getActivity(), "失败", 2000).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "失败", 2000).show();
						}
						
						dialog.dismiss();
					}

					@Override
					protected void sendFailureMessage(Throwable arg0, String arg1) {
						super.sendFailureMessage(arg0, arg1);
						dialog.dismiss();
					}
				});
	}
	
	public void dialogShowMessage(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(s);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * Both submit and back push a new LogoutActivity onto the back stack rather than returning to
	 * the earlier instance.
	 */
	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
