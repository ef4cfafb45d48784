package com.veltalia.km.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.veltalia.km.R;

/**
 * Fragment showing the terms of use (the string resource term); its back button returns to the
 * registration.
 */
public class TermActivity extends Fragment {
	private View v;
	private Button btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.page_term, container, false);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return v;
	}
}
