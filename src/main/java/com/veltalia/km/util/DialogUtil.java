package com.veltalia.km.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Shows a message with a single 确认 button that only closes the dialog.
	 */
	public static void dialogShowReport(Activity activity, String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(s);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
