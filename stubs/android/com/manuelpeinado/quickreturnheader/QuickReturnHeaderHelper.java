// Stand-in for the quick-return header library, which is not served: one view with the header
// layout above the content layout.
package com.manuelpeinado.quickreturnheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class QuickReturnHeaderHelper {

	private final Context context;
	private final int contentResId, headerResId;

	public QuickReturnHeaderHelper(Context context, int contentResId, int headerResId) {
		this.context = context;
		this.contentResId = contentResId;
		this.headerResId = headerResId;
	}

	public View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(inflater.inflate(headerResId, root, false));
		root.addView(inflater.inflate(contentResId, root, false), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}
}
