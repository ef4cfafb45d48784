// Stand-in for the ResideMenu library, which is not served at the API the app calls: a menu list
// (a name on top, then the items) behind the activity's content; opening it scales the content aside.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenu {

	private final LinearLayout menu;
	private final TextView name;
	private Activity activity;
	private View content;
	private OnMenuListener listener;
	private float scaleValue = 0.5f;

	public ResideMenu(Context context) {
		menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setPadding(40, 80, 40, 40);
		menu.setVisibility(View.GONE);
		name = new TextView(context);
		name.setTextColor(Color.WHITE);
		name.setTextSize(20);
		name.setPadding(0, 0, 0, 40);
		menu.addView(name);
	}

	public void setBackground(int resId) {
		menu.setBackgroundResource(resId);
	}

	/** Puts the menu behind the activity's content view. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		content = root.getChildAt(0);
		root.addView(menu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		this.listener = listener;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setName(String text) {
		name.setText(text);
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		menu.addView(item);
	}

	/** Touches go to the activity's views as usual; the scaled content leaves the menu uncovered. */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return activity.getWindow().superDispatchTouchEvent(ev) || activity.onTouchEvent(ev);
	}

	public void openMenu(int direction) {
		menu.setVisibility(View.VISIBLE);
		content.setPivotX(content.getWidth());
		content.setPivotY(content.getHeight() / 2f);
		content.setScaleX(scaleValue);
		content.setScaleY(scaleValue);
		if (listener != null)
			listener.openMenu();
	}

	public void closeMenu() {
		content.setScaleX(1);
		content.setScaleY(1);
		menu.setVisibility(View.GONE);
		if (listener != null)
			listener.closeMenu();
	}

	/** Swipes are not tracked here, so no view is ever ignored. */
	public void clearIgnoredViewList() {
	}

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}
}
