/*
 * Lays out product cells in a grid. Each ProductInfos fills a freshly inflated cell with name,
 * price and member price, plus a square image sized to a third of the width left after margins.
 * When GlobalValue.sort is 2, a check mark also shows the item's check flag. Images are fetched
 * asynchronously from GlobalValue.imageLoader and drawn into the cell when the bitmap arrives.
 * Tapping a cell flips the shown mark and hands the item to the listener's onChange; tapping the
 * image hands it to onImage.
 */
package com.veltalia.km.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.veltalia.km.GlobalValue;
import com.veltalia.km.R;
import com.veltalia.km.discovery.DiscoveryActivity;
import com.veltalia.km.object.ProductInfos;
import com.veltalia.km.product.MenuActivity;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class GridMenuAdapter extends ArrayAdapter<ProductInfos> {

	Context context;
	int layoutResourceId;

	/**
	 * The constructor replaces this list with the one also passed to the ArrayAdapter superclass,
	 * so getCount and data refer to the same list.
	 */
	ArrayList<ProductInfos> data = new ArrayList<ProductInfos>();
	private MenuActivity.productListenner listenner;

	public GridMenuAdapter(Context context, int layoutResourceId,
			ArrayList<ProductInfos> data, MenuActivity.productListenner listenner) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.listenner = listenner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecordHolder holder = new RecordHolder();
		// The context must be an Activity; any other Context makes this cast throw.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Passing the parent with attach false lets the cell's XML layout parameters apply without
		// adding the cell to the grid.
		View row = inflater.inflate(layoutResourceId, parent, false);

		holder.tvPrice = (TextView) row.findViewById(R.id.tvPrice);
		holder.tvSale = (TextView) row.findViewById(R.id.tvSale);
		holder.checkBox = (ImageView) row.findViewById(R.id.imageView1);
		holder.imageItem = (ImageView) row.findViewById(R.id.image);
		holder.tvName = (TextView) row.findViewById(R.id.tvName);
		holder.imgBg = (ImageView) row.findViewById(R.id.imageView2);
		// Square image side: three columns sharing the screen width minus margins
		float wids = (DiscoveryActivity.wid - 60 * DiscoveryActivity.displayMetrics.density) / 3;
		// With wid 1080 and density 3 the side is (1080 - 180) / 3 = 300 px; the int cast drops
		// any fraction.
		holder.imageItem.setLayoutParams(new RelativeLayout.LayoutParams((int) wids,
				(int) wids));
		final ProductInfos item = data.get(position);
		if (item != null) {
			// Outside sort mode 2 the mark is made invisible, so it still takes up its space in
			// the cell.
			if (GlobalValue.sort != 2)
				holder.checkBox.setVisibility(View.INVISIBLE);
			else {
				// getCheck must be non-null here; only "yes", in any letter case, shows the
				// checked drawable.
				if (item.getCheck().equalsIgnoreCase("yes"))
					holder.checkBox.setBackgroundResource(R.drawable.checked);
				else
					holder.checkBox.setBackgroundResource(R.drawable.check);
			}
			holder.tvName.setText("" + item.getName());
			holder.tvPrice.setText("价格: " + item.getPrice() + "元");
			holder.tvSale.setText("会员: " + item.getSale() + "元");

			// Volley's ImageLoader can answer at once with a null bitmap on a cache miss and again
			// when loading finishes, which is why the bitmap is checked before use.
			GlobalValue.imageLoader.get(item.getImg(), new ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageContainer response, boolean arg1) {
					if (response.getBitmap() != null) {
						holder.imageItem.setImageBitmap(response.getBitmap());
					}
				}
			});
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mark drawn is the opposite of the stored flag, and the flag is not
					// changed here, so a second tap draws the same mark again unless onChange
					// updates the item.
					if (item.getCheck().equalsIgnoreCase("yes"))
						holder.checkBox.setBackgroundResource(R.drawable.check);
					else
						holder.checkBox
								.setBackgroundResource(R.drawable.checked);
					if (listenner != null)
						listenner.onChange(item);
				}
			});

			holder.imageItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listenner != null)
						listenner.onImage(item);

				}
			});

		}

		return row;
	}

	/**
	 * Holds the views of one cell; a new holder is created for every getView call.
	 */
	private class RecordHolder {
		TextView tvName, tvPrice, tvSale, txtTitle, tvNumber;
		ImageView imageItem, checkBox, imgBg;

	}
}
