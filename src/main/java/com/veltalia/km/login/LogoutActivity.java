/*
 * Shows the signed-in user's phone and name from shared preferences and offers logout, profile
 * editing, and a back button that opens the side menu. Logout clears part of the stored session
 * and replaces this fragment with the login screen. Modify opens ModifyActivity through the same
 * back-stacked fragment replacement.
 */
package com.veltalia.km.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LogoutActivity extends Fragment {
	
	private EditText edtPhone,edtName;
	private Button btnLogout;
	private Button btnModify;
	private View v;
	private RelativeLayout layout;
	private Button btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.page_logout, container, false);
		InitUI();
		return v;
	}

	public void InitUI() {

		layout = (RelativeLayout) v.findViewById(R.id.container);
		edtPhone = (EditText) v.findViewById(R.id.editText1);
		edtName = (EditText) v.findViewById(R.id.editText2);
		btnLogout = (Button)v.findViewById(R.id.btnLogouts);
		btnModify = (Button)v.findViewById(R.id.btnModify);
		btnBack = (Button)v.findViewById(R.id.btnBack);
		// Filled once when the view is created, from values that earlier screens saved; they are
		// empty strings when nothing is stored.
		edtPhone.setText(GlobalValue.preferences.getString("phone", ""));
		edtName.setText(GlobalValue.preferences.getString("name", ""));
	
		btnLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only token, sort and name are cleared, while phone, pass, address and loginid
				// stay stored. Putting null for a key removes it from SharedPreferences.
				GlobalValue.editor.putString("token", null);
				GlobalValue.editor.putString("sort", null);
				GlobalValue.editor.putString("name", "");
				GlobalValue.editor.commit();

				// This put comes after commit(), so it stays staged in the shared editor until a
				// later commit.
				GlobalValue.editor.putString("sort", null);
				// Reads name back after the commit, so the side menu receives the empty string
				// just stored.
				GlobalValue.resideMenu.setName(GlobalValue.preferences.getString("name", ""));
				
				changeFragment(new LoginActivity());
			}
		});
		
		btnModify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(new ModifyActivity());
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalValue.resideMenu.openMenu(0);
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
