package com.veltalia.km.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.veltalia.km.GlobalValue;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answers a request whose reply is [{"status":"success"}] or [{"status":"fail"}]: a 请稍候...
 * dialog shows until the answer is in, GlobalValue.success or GlobalValue.fail is toasted, and
 * onStatusSuccess runs after a success.
 */
public abstract class StatusHandler extends AsyncHttpResponseHandler {
	private final Activity activity;
	private final ProgressDialog dialog;

	public StatusHandler(Activity activity) {
		this.activity = activity;
		dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍候...");
		dialog.show();
	}

	public abstract void onStatusSuccess();

	@SuppressLint("ShowToast")
	@Override
	public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
		dialog.dismiss();
		try {
			String status = new JSONArray(content).getJSONObject(0).getString("status");
			if (status.equalsIgnoreCase("success")) {
				Toast.makeText(activity, GlobalValue.success, Toast.LENGTH_LONG).show();
				onStatusSuccess();
			} else {
				Toast.makeText(activity, GlobalValue.fail, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void sendFailureMessage(Throwable e, String content) {
		super.sendFailureMessage(e, content);
		dialog.dismiss();
	}
}
