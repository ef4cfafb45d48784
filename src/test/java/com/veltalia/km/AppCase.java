/*
 * Base class for the Robolectric tests that drive the app through MainActivity. Before each test,
 * seed() starts AppServer, resets GlobalValue's page counters, flags and cached lists, grants fine
 * location and posts a GPS fix. The helpers then launch the activity, find views in the fragment
 * at R.id.main_fragment, tap, type and pick side-menu items. Replies can arrive late, so waitFor
 * polls a condition while it advances the main looper. Tap, menu, confirm and login end with
 * settle() so that posted work runs before the next step. A test must call launch() or set
 * activity before it uses any view helper.
 */
package com.veltalia.km;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would, through DemoApplication and MainActivity, against the server
 * stand-in seeded afresh, with the device at the seeded place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Set by launch() or directly by a test; every view helper reaches the current fragment
	 * through it.
	 */
	protected MainActivity activity;

	@Before
	public void seed() {
		AppServer.start();
		// GlobalValue outlives an activity, as in one process; each run starts from a cold start
		GlobalValue.check_init = GlobalValue.check_init_fav = GlobalValue.check_init_my = 0;
		GlobalValue.page = GlobalValue.page_fav = GlobalValue.page_my = 1;
		GlobalValue.check_login_favorite = GlobalValue.check_remark = GlobalValue.check_detail = 0;
		GlobalValue.lsKm.clear();
		GlobalValue.lsFavorite.clear();
		GlobalValue.lsMyMessage.clear();
		// Granted before any activity starts, so location calls made during launch find the
		// permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.04);
		here.setLongitude(102.71);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		// simulateLocation records the fix as the GPS provider's last known location, which
		// LocationClient.start reads and posts to the app's listeners.
		shadowOf(locations()).simulateLocation(here);
	}

	protected LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts the app and waits for the nearby list's first page. */
	protected void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Returns only once the first page is in GlobalValue.lsKm, so callers can read rows
		// without waiting again.
		waitFor(() -> GlobalValue.lsKm.size() > 0);
	}

	protected void waitFor(BooleanSupplier done) {
		// Ten seconds of wall-clock time, not looper time; each pass advances the looper 100 ms
		// and sleeps 20 ms, so there are at most about 500 passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// Gives real time to work that the main looper does not run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets posted work, animations and delays of up to a second run. */
	protected void settle() {
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected Fragment screen() {
		// Whatever fragment sits in R.id.main_fragment at the moment of the call, so after
		// navigation it is the new screen; tests check its type with instanceof.
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	protected <T extends View> T view(int id) {
		// Unchecked cast: the caller's target type picks T, so a wrong type fails with
		// ClassCastException at the assignment.
		return (T) screen().getView().findViewById(id);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected void tap(int id) {
		view(id).performClick();
		settle();
	}

	protected void type(int id, String text) {
		EditText edit = view(id);
		// the field the user taps takes the focus
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** Taps the side menu's item with that title. */
	protected void menu(String title) {
		// Searches the whole content view; if no item has that exact title, find returns null and
		// performClick throws NullPointerException.
		find(activity.findViewById(android.R.id.content), title).performClick();
		settle();
	}

	protected View find(View root, String text) {
		// Depth-first over children in order, comparing the full text exactly, so the first match
		// in layout order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected void waitForDialog(String message) {
		// Only the newest alert dialog is checked; an earlier dialog with this message still
		// counts if no newer one has been shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	protected void confirm() {
		// Clicks the positive button of the newest alert dialog, which need not be the one a test
		// waited for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected void waitForToast(String text) {
		// A same-text toast that is still the latest satisfies this at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void login(String phone, String pass) {
		// Waits until the token appears in GlobalValue.preferences, then settles so that work
		// posted after the save runs before the caller goes on.
		menu("账号登陆");
		type(R.id.edtPhone, phone);
		type(R.id.edtPass, pass);
		tap(R.id.btnLogin);
		waitFor(() -> GlobalValue.preferences.getString("token", null) != null);
		settle();
	}
}
