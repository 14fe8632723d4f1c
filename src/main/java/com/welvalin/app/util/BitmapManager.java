package com.welvalin.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welvalin.app.api.ApiClient;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs on background threads through ApiClient.getNetBitmap, shows the default
 * bitmap meanwhile and sets the result on the UI thread. Loaded bitmaps are kept in a memory cache
 * shared by all instances. The third argument of loadBitmap is a corner radius in pixels: the
 * image is shown with rounded corners. Call from the UI thread.
 */
public class BitmapManager {

	/**
	 * Soft references let the system reclaim bitmaps when memory is short. A cleared entry is
	 * simply downloaded again.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// The URL each ImageView waits for, so a recycled row only gets its latest image.
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	/**
	 * At most four downloads run at once; later requests wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(String url, ImageView iv) {
		loadBitmap(url, iv, 0);
	}

	public void loadBitmap(final String url, final ImageView iv, final int radius) {
		// The radius is part of the key, so rounded and square copies of one URL are cached apart.
		// For example, radius 8 gives "8:" + url.
		final String key = radius + ":" + url;
		// This is recorded before the cache check. A slower earlier request for this view then
		// cannot replace an image set here from the cache.
		requests.put(iv, key);
		SoftReference<Bitmap> ref = cache.get(key);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		iv.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = ApiClient.getNetBitmap(url);
					if (bmp != null && radius > 0) {
						bmp = roundCorners(bmp, radius);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On failure nothing is cached, and the view keeps the default bitmap.
				if (bmp == null) {
					return;
				}
				cache.put(key, new SoftReference<Bitmap>(bmp));
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					public void run() {
						// The result is dropped if the view has since asked for another URL or
						// radius.
						if (key.equals(requests.get(iv))) {
							iv.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Paints src through a clamped shader into a rounded rectangle of the same size. Pixels
	 * outside the corners stay transparent.
	 */
	private static Bitmap roundCorners(Bitmap src, int radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		return out;
	}
}
