// Stand-in for the ResideMenu library's menu item: a clickable row showing its title.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class ResideMenuItem extends TextView {

	public ResideMenuItem(Context context, int icon, String title, int type) {
		super(context);
		setText(title);
		setTextColor(Color.WHITE);
		setTextSize(18);
		setPadding(0, 24, 0, 24);
		setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}
}
