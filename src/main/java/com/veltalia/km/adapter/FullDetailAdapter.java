/*
 * Supplies list rows for DiscoveryInfo entries using the row_full_favorite layout, filling each
 * with the entry's profile, name and time. The inflater is obtained once in the constructor and
 * used by getView, and getCount follows the size of the list reference handed to the constructor.
 */
package com.veltalia.km.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class FullDetailAdapter extends BaseAdapter {
	private final Activity context;
	private final ArrayList<DiscoveryInfo> lsHome;
	/**
	 * Inflates the rows from this adapter's own context.
	 */
	private LayoutInflater vi = null;

	public FullDetailAdapter(Activity context, ArrayList<DiscoveryInfo> listData) {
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
		// Returns the position itself rather than the entry, so callers get an Integer.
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
			// Each call inflates a new row and discards any recycled view passed in as v.
			v = vi.inflate(R.layout.row_full_favorite, null);
			TextView tvContent = (TextView) v.findViewById(R.id.tvProfile);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
			// Prefixing an empty string converts the profile to text; a null reference would
			// display as null.
			tvContent.setText("" + infos.getProfile());
			tvTime.setText(infos.getTime());
			tvName.setText(infos.getName());
		} else
			Log.d("null", "data");
		// When the entry is null the view passed in is returned as is, and it can be null.
		return v;
	}
}
