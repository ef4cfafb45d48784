/*
 * Runs once per process before any activity. It initializes the Baidu map SDK and fills the
 * GlobalValue fields other screens read: the shared preferences and their editor, the Volley image
 * loader and the slide-up animation.
 */
package com.veltalia.km;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.animation.AnimationUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;

public class DemoApplication extends Application {

	@Override
	public void onCreate() {

		super.onCreate();

		SDKInitializer.initialize(this);

		GlobalValue.preferences = getSharedPreferences("km", MODE_PRIVATE);
		GlobalValue.editor = GlobalValue.preferences.edit();
		GlobalValue.imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
			// LruCache does not override sizeOf here, so it counts entries rather than bytes. At
			// most 20 bitmaps stay in memory, and the least recently used one is evicted first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		GlobalValue.animUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
	}

}
