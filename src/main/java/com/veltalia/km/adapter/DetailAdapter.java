/*
 * Supplies list rows for a list of DiscoveryInfo entries, filling a row_favorite layout with each
 * entry's profile, name and time. The inflater is fetched once in the constructor and reused by
 * getView, and getCount reads the size of the list reference the adapter was given.
 */
package com.veltalia.km.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltalia.km.R;
import com.veltalia.km.object.DiscoveryInfo;

import java.util.ArrayList;

public class DetailAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<DiscoveryInfo> lsHome;
	/**
	 * Inflates the rows from this adapter's own context.
	 */
	private LayoutInflater vi = null;

	public DetailAdapter(Context context, ArrayList<DiscoveryInfo> listData) {
		this.context = context;
		this.lsHome = listData;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return lsHome.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final DiscoveryInfo infos = lsHome.get(position);
		if (infos != null) {
			// A new row is inflated on every call, so the recycled view passed in as v is ignored.
			v = vi.inflate(R.layout.row_favorite, null);
			TextView tvContent = (TextView) v.findViewById(R.id.tvProfile);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
			// The empty-string prefix turns the profile value into text; a null reference would
			// show as the word null.
			tvContent.setText("" + infos.getProfile());
			tvTime.setText(infos.getTime());
			tvName.setText(infos.getName());
		} else
			Log.d("null", "data");
		// For a null entry the incoming view is returned untouched, and that view may itself be
		// null.
		return v;
	}

}
