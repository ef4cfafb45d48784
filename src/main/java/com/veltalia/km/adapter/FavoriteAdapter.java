/*
 * Builds the rows of a favorites list with the same row_discovery layout as the discovery feed:
 * each DiscoveryInfo fills in name, time, distance, comment count, profile text and four network
 * images loaded through GlobalValue.imageLoader. Tapping an image sends that picture's URL to the
 * FavoriteListener's onchange. Tapping the row or one of its text fields first stores the entry in
 * GlobalValue.info and then calls onreport, so the handler can read the same entry from
 * GlobalValue. A null listener is tolerated; clicks then only set GlobalValue.info.
 */
package com.veltalia.km.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.discovery.FavoriteActivity;
import com.veltalia.km.object.DiscoveryInfo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FavoriteAdapter extends BaseAdapter {
	private final Activity context;
	private final ArrayList<DiscoveryInfo> lsHome;
	/**
	 * Inflates the rows from this adapter's own context.
	 */
	private LayoutInflater vi = null;
	/**
	 * Receives image taps and row reports; every click handler checks it for null first.
	 */
	private FavoriteActivity.FavoriteListener listener;

	public FavoriteAdapter(Activity context, ArrayList<DiscoveryInfo> listData,
			FavoriteActivity.FavoriteListener listener) {
		this.context = context;
		this.lsHome = listData;
		this.listener = listener;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return lsHome.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position must be within 0 to getCount() - 1, otherwise the list lookup throws.
		final DiscoveryInfo infos = lsHome.get(position);

		// Rows are never recycled; a fresh view is inflated every time
		View v = null;
		RecordHolder holder = null;

		if (v == null) {
			holder = new RecordHolder();
			v = vi.inflate(R.layout.row_discovery, null);
			holder.layout = (LinearLayout) v.findViewById(R.id.layout);
			holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
			holder.tvDistance = (TextView) v.findViewById(R.id.tvDistance);
			holder.tvProfile = (TextView) v.findViewById(R.id.tvProfile);
			holder.tvName = (TextView) v.findViewById(R.id.tvName);
			holder.img1 = (NetworkImageView) v.findViewById(R.id.img1);
			holder.img2 = (NetworkImageView) v.findViewById(R.id.img2);
			holder.img3 = (NetworkImageView) v.findViewById(R.id.img3);
			holder.img4 = (NetworkImageView) v.findViewById(R.id.img4);
			holder.tvNum = (TextView) v.findViewById(R.id.tvNum);
			holder.btnComment = (Button) v.findViewById(R.id.btnComment);
			holder.layout = (LinearLayout) v.findViewById(R.id.layout);
			// The holder is attached to the row as its tag, keeping the looked-up views together.
			v.setTag(holder);
		} else
			holder = (RecordHolder) v.getTag();
		if (infos != null) {
			// Only the first picture decides this: when pic1 is null, the container under
			// R.id.layout is hidden regardless of pictures 2 to 4.
			if (infos.getPic1() == null) {
				holder.layout.setVisibility(View.GONE);
			}
			// A mem_sort of 1 gives the name white text on bg_res2; any other value leaves the
			// freshly inflated default style in place.
			if (infos.getMem_sort() == 1) {
				holder.tvName.setTextColor(Color.WHITE);

				holder.tvName.setBackgroundResource(R.drawable.bg_res2);
			}
			// The metre unit follows the number, so a distance of 120 reads "120米".
			holder.tvDistance.setText(infos.getDistance() + "米");
			// The empty-string prefix converts the comment count to text for setText.
			holder.tvNum.setText("" + infos.getComment());
			holder.tvTime.setText(infos.getTime());
			holder.tvProfile.setText(infos.getProfile());
			holder.tvName.setText(infos.getName());
			// NetworkImageView shows its default image instead of loading when the URL is null.
			holder.img1.setImageUrl(infos.getPic1(), GlobalValue.imageLoader);
			holder.img2.setImageUrl(infos.getPic2(), GlobalValue.imageLoader);
			holder.img3.setImageUrl(infos.getPic3(), GlobalValue.imageLoader);
			holder.img4.setImageUrl(infos.getPic4(), GlobalValue.imageLoader);
			// The URL is passed on only when that picture is set, so tapping an empty slot has no
			// effect.
			holder.img1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null && infos.getPic1() != null)
						listener.onchange(infos.getPic1());

				}
			});

			holder.img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null && infos.getPic2() != null)
						listener.onchange(infos.getPic2());
				}
			});
			holder.img3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null && infos.getPic3() != null)
						listener.onchange(infos.getPic3());
				}
			});
			holder.img4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null && infos.getPic4() != null)
						listener.onchange(infos.getPic4());
				}
			});
			// GlobalValue.info is set before onreport runs, so the handler finds the tapped entry
			// already stored.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalValue.info = infos;
					if (listener != null)
						listener.onreport(infos);

				}
			});
			// Distance, profile, name and time repeat the row's tap behaviour.
			holder.tvDistance.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalValue.info = infos;
					if (listener != null)
						listener.onreport(infos);
				}
			});
			holder.tvProfile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalValue.info = infos;
					if (listener != null)
						listener.onreport(infos);
				}
			});
			holder.tvName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalValue.info = infos;
					if (listener != null)
						listener.onreport(infos);
				}
			});
			holder.tvTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalValue.info = infos;
					if (listener != null)
						listener.onreport(infos);
				}
			});
		} else
			Log.d("null", "data");
		return v;
	}

	/**
	 * References to the views of one inflated row; a fresh holder is created on each getView call.
	 */
	private class RecordHolder {
		TextView tvNum, tvTime, tvDistance, tvProfile, tvName;
		NetworkImageView img1, img2, img3, img4;
		LinearLayout layout;
		Button btnComment, btnReport;

	}
}
