/*
 * Shows a login form as a fragment, sends the entered phone number and password to a remote login
 * service with AsyncHttpClient, and on success stores the session in shared preferences through
 * GlobalValue.editor. InitUI wires four buttons: login, register, forgot password, and back, which
 * opens the shared side menu. login() and resetPass() each show a non-cancelable progress dialog
 * that their asynchronous callbacks close. After a login, control moves either to FavoriteActivity
 * or back through the fragment back stack.
 */
package com.veltalia.km.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.discovery.FavoriteActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginActivity extends Fragment {
	
	private View v;
	private Button btnBack, btnSend, btnRegisShop,btnForgot;
	private EditText edtPhone, edtPass;
	private Button btnRegistry;
	/**
	 * Copied from the text fields only when the login button is pressed; the success callback
	 * saves these same values.
	 */
	private String phone, pass;
	private RelativeLayout layout;
	/**
	 * Shared by login() and resetPass(); their callbacks dismiss whichever dialog the field holds
	 * when they run.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.page_login, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {

		layout = (RelativeLayout) v.findViewById(R.id.container);
		btnBack = (Button) v.findViewById(R.id.btnSetting);
		btnSend = (Button) v.findViewById(R.id.btnLogin);
		edtPhone = (EditText) v.findViewById(R.id.edtPhone);
		edtPass = (EditText) v.findViewById(R.id.edtPass);
		btnRegistry = (Button) v.findViewById(R.id.btnRegister);
		btnForgot = (Button) v.findViewById(R.id.btnForgot);

		edtPhone.setHintTextColor(Color.parseColor("#c8c8c8"));
		
		btnForgot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A reset needs a phone number; otherwise a confirmation dialog is shown, and only
				// its positive button calls resetPass().
				if(edtPhone.getText().toString().equalsIgnoreCase("")){
					
					dialogShowMessage("请输入您的电话号码 !");
					
				}else{
					
					try {
						dialogShowResetMessage("“你想重置密码?");
						
					} catch (Exception e) {
					}
				}
				
			}
		});
		
		btnRegistry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalValue.check_regis = 0;
				changeFragment(new RegistryActivity());
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				phone = edtPhone.getText().toString();
				pass = edtPass.getText().toString();
			
				// equalsIgnoreCase("") matches only the empty string, so whitespace-only input
				// passes and is sent.
				if (phone.equalsIgnoreCase("")|| pass.equalsIgnoreCase("")) {
				
					dialogShowMessage("请填写信息 !");

				} else {
					
					try {
						login();
					} catch (Exception e) {
					}
				}

			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
					GlobalValue.resideMenu.openMenu(0);
			
			}
		});
	}
	
	/**
	 * Reads the number from the text field at call time, not from the phone member, and appends it
	 * to the URL without encoding.
	 */
	private void resetPass(){
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("发送...");
		dialog.setCancelable(false);
		dialog.show();
		
		String numphone = edtPhone.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();

		client.get("http://www.app-server.example/apps/resetpass.asp?mobileno="+ numphone, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();

			}

			@SuppressLint("ShowToast")
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.d("forgot", arg1);
				// a response containing "100" means the reset went through
				if(arg1.contains("100")){
					dialogShowMessage("成功 !");
				}else{
					dialogShowMessage("失败 !");
				}
				dialog.dismiss();
			}
			
			// On failure only the progress dialog is closed; no message is shown.
			@Override
			protected void sendFailureMessage(Throwable arg0, String arg1) {
				super.sendFailureMessage(arg0, arg1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the URL-encoded phone and pass as a GET query. The reply must be a JSON array whose
	 * first object has sta "1" (logged in) or "0" (bad account or password); any other sta shows
	 * nothing and only closes the dialog.
	 */
	private void login() {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("提 交...");
		dialog.setCancelable(false);
		dialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://www.app-server.example/apps/login.asp?mobileNO=" + Uri.encode(phone)
				+ "&PassWord=" + Uri.encode(pass),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@SuppressLint("ShowToast")
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {

							// A reply that is not a JSON array, an empty array, or a missing sta
							// throws JSONException and leads to the failure message.
							JSONArray data_respond = new JSONArray(arg1);
							JSONObject jsonObject = data_respond.getJSONObject(0);
							String respond = jsonObject.getString("sta");
							
							if(respond.equalsIgnoreCase("1")){

								GlobalValue.check_init_fav = 0;
								
								// access_token and usersort are required: if either is missing,
								// the throw comes before any put, so nothing is saved. nickname,
								// address and loginid stay empty strings when absent.
								String name="" ,address="" ,loginid="";
								String token = jsonObject.getString("access_token");
								
								try {
									name = jsonObject.getString("nickname");
								} catch (Exception e) {
								}
								
								try {
									address = jsonObject.getString("address");
								} catch (Exception e) {
								}
								
								try {
									loginid = jsonObject.getString("loginid");
								} catch (Exception e) {
								}
								String sort = jsonObject.getString("usersort");

								// These puts are staged in the shared editor and persisted
								// together by the commit() below.
								GlobalValue.editor.putString("phone", phone);
								GlobalValue.editor.putString("pass", pass);
								GlobalValue.editor.putString("token", token);
								GlobalValue.editor.putString("state", "login");
								GlobalValue.editor.putString("name", name);
								GlobalValue.editor.putString("address", address);
								GlobalValue.editor.putString("loginid", loginid);
								GlobalValue.resideMenu.setName(name);
								// "user" stores sort 0 and hides the product view, and
								// "restaurant" stores 1 and shows it; any other value changes
								// neither.
								if (sort.equalsIgnoreCase("user")) {
									GlobalValue.editor.putInt("sort", 0);
									GlobalValue.product.setVisibility(View.INVISIBLE);
								} else if (sort.equalsIgnoreCase("restaurant")) {
									GlobalValue.editor.putInt("sort", 1);
									GlobalValue.product.setVisibility(View.VISIBLE);
								}
								GlobalValue.editor.commit();

								
								// When check_login_favorite is 1, it is cleared and
								// FavoriteActivity is pushed; otherwise popping the back stack
								// returns to the previous screen.
								if(GlobalValue.check_login_favorite ==1 ){
									GlobalValue.check_login_favorite = 0;
									changeFragment(new FavoriteActivity());
								}else{
									getActivity().getSupportFragmentManager().popBackStack();	
								}
							
								hideSoftKeyboard(getActivity());
								
							}else if(respond.equalsIgnoreCase("0")){
								dialogShowMessage("错误账户或密码 !");	
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
							dialogShowMessage("失败 !");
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
		builder.setMessage(s)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		builder.show();
	}
	
	/**
	 * Confirmation step for a reset: the request is sent only from the positive button, and cancel
	 * just closes the dialog.
	 */
	public void dialogShowResetMessage(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(s)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								resetPass();
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

		builder.show();
	}

	/**
	 * Replaces the main_fragment container with the target, tagged detailFragment, and adds the
	 * change to the back stack so Back returns here.
	 */
	private void changeFragment(Fragment targetFragment) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.move_left, R.anim.move_left_close);
		ft.replace(R.id.main_fragment, targetFragment, "detailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Requires a focused view: getCurrentFocus() returns null otherwise, and getWindowToken()
	 * would then throw.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}
}
