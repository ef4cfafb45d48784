/*
 * A registration screen hosted as a fragment: it inflates the layout, wires the buttons, requests
 * an SMS verification code for the entered phone number, and submits phone, code, password and
 * nickname to the server. InitUI must run after the view is inflated, because every click handler
 * reads the widget fields it assigns. When the reply's first object has sta equal to 1, phone and
 * password are written through the shared GlobalValue editor with state set to login. Confirming
 * the success dialog slides the container out and moves on to LogoutActivity. All navigation goes
 * through changeFragment.
 */
package com.veltalia.km.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalia.km.BaseActivity;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.discovery.TermActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistryActivity extends Fragment implements Animation.AnimationListener{
	private View v;

	private EditText edtPhone, edtVerify, edtPass, edtName, edtAddress;
	/**
	 * Snapshot of the form taken on submit; registry and its success callback read these values
	 * rather than the live EditText contents.
	 */
	private String phone, verify, pass, name, address;
	private Button btnBack, btnSubmit, btnTerm;
	private TextView tvCode, tvNotice, tvContent, tvlatLng;
	RelativeLayout layout_re;

	/**
	 * Progress dialog of the current registry call; its response handlers dismiss whichever dialog
	 * this field holds when they run.
	 */
	private ProgressDialog dialog;
	public RegistryActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		v = inflater.inflate(R.layout.page_registry, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {

		layout_re = (RelativeLayout) v.findViewById(R.id.container);
		btnTerm = (Button) v.findViewById(R.id.btnTerm_re);
		btnBack = (Button) v.findViewById(R.id.btnSetting_re);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		edtPhone = (EditText) v.findViewById(R.id.edtPhone_re);
		edtVerify = (EditText) v.findViewById(R.id.edtVerify);
		edtPass = (EditText) v.findViewById(R.id.edtPass_re);
		edtName = (EditText) v.findViewById(R.id.edtUser_re);
		tvCode = (TextView) v.findViewById(R.id.tvCode);
		tvNotice = (TextView) v.findViewById(R.id.tvNotice);
		tvContent = (TextView) v.findViewById(R.id.tvContent);
		tvlatLng = (TextView) v.findViewById(R.id.tvLatLng);

		// When check_regis is 1, the notice texts and the coordinates stored in GlobalValue are
		// shown; otherwise those views keep their layout visibility.
		if(GlobalValue.check_regis == 1){
			tvNotice.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.VISIBLE);
			tvlatLng.setVisibility(View.VISIBLE);
			tvlatLng.setText("Longtitude: " + GlobalValue.lng + "    Latitude: " + GlobalValue.lat);
		}
		


		btnTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The terms page replaces this fragment and the step goes on the back
						// stack, so Back returns to registration.
						changeFragment(new TermActivity());
					}
				}, 300);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Same delayed swap, here back to the login fragment.
						changeFragment(new LoginActivity());
					}
				}, 300);

			}
		});

		tvCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Appending "" to a toString result changes nothing, so only a completely empty
				// field is caught; a field of spaces passes.
				if ((edtPhone.getText().toString() + "").equalsIgnoreCase("")) {
					dialogShowMessage("请输入您的电话号码 !");
				} else {
					// Hiding the link blocks repeat taps until the delayed runnable below shows it
					// again, whether or not the request succeeded.
					tvCode.setVisibility(View.INVISIBLE);
					getCode(edtPhone.getText().toString());
					// the code link becomes available again after one minute
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							tvCode.setVisibility(View.VISIBLE);
						}
					}, 60000);

				}

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				phone = edtPhone.getText().toString() + "";
				verify = edtVerify.getText().toString() + "";
				pass = edtPass.getText().toString() + "";
				name = edtName.getText().toString() + "";
				// All four fields must be non-empty before registry is called.
				if(phone.equals("") || name.equalsIgnoreCase("") || verify.equals("") || pass.equals(""))
				{
					dialogShowMessage("请填写信息 !");
				}
				else
					registry();
			}
		});
	}

	/**
	 * Shows a non-cancelable progress dialog, then sends the form as URL-encoded query parameters
	 * in one asynchronous GET; Uri.encode turns "a b" into "a%20b". The dialog is dismissed in the
	 * success or failure callback.
	 */
	private void registry() {

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("发送...");
		dialog.setCancelable(false);
		dialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.appserver.example/apps/banding.asp?mobileNO=" + Uri.encode(phone) + "&vericode=" + Uri.encode(verify) + "&PassWord=" + Uri.encode(pass) +
				"&nickname="+ Uri.encode(name) + "&address=";
				client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.d("registry", "ss" + arg1);
				JSONArray array;
				try {
					// The reply must be a JSON array whose first object carries sta; a non-JSON
					// body, an empty array or a missing key throws JSONException and leads to the
					// failure dialog.
					array = new JSONArray(arg1);
					JSONObject obj = array.getJSONObject(0);
					String stas = obj.getString("sta");
					if(stas.equalsIgnoreCase("1"))
					{
						// commit writes synchronously, so the credentials are saved before the
						// success dialog appears.
						GlobalValue.editor.putString("phone", phone);
						GlobalValue.editor.putString("pass", pass);
						GlobalValue.editor.putString("state", "login");
						GlobalValue.editor.commit();
						dialogShowOK("注册成功 !");
					}
					else
						dialogShowMessage("失败 !");
				} catch (JSONException e) {
					e.printStackTrace();
					dialogShowMessage("失败 !");
				}

				// Reached on both the sta check and the JSON error path, after the result dialog
				// has been shown.
				dialog.dismiss();
			}

			@Override
			protected void sendFailureMessage(Throwable arg0, String arg1) {
				super.sendFailureMessage(arg0, arg1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requests an SMS code and matches the reply by substring: a body containing 100 shows the
	 * sent message, one containing 501 shows another message, anything else shows failure. 100 is
	 * tested first, so a body holding both counts as sent.
	 */
	private void getCode(String numberPhone) {
		// This local dialog shadows the field, so a code request and a registration each dismiss
		// only their own dialog.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading ....");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
				String url = "http://www.appserver.example/apps/sms.asp?mobileNO=" + numberPhone;

				client.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						Log.d("very", arg1);
						if(arg1.contains("100"))
							dialogShowMessage("发送成功");
						else if(arg1.contains("501"))
							dialogShowMessage("数据库中已经存在");
						else
							dialogShowMessage("失败 !");
						
						dialog.dismiss();
					}
					
					@Override
					protected void sendFailureMessage(Throwable arg0, String arg1) {
						super.sendFailureMessage(arg0, arg1);
						dialog.dismiss();
					}
				});
	}


	/**
	 * Single-button alert whose button only closes it.
	 */
	public void dialogShowMessage(String s)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(s);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Like dialogShowMessage, but confirming also starts the slide-out animation on the container
	 * and replaces this fragment with LogoutActivity 500 ms later.
	 */
	public void dialogShowOK(String s)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(s);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				layout_re.startAnimation(BaseActivity.outToRightAnimation());
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						changeFragment(new LogoutActivity());
					}
				}, 500);
			}
		});
		builder.show();
	}
	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}


	/**
	 * Replaces whatever is in main_fragment with the target under the tag detailFragment, with
	 * slide animations, and records the transaction on the back stack so Back restores the
	 * previous fragment. It goes through getFragmentManager, so it must run while this fragment is
	 * attached.
	 */
	private void changeFragment(Fragment targetFragment ){

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left,R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}


}
