/*
 * Loads images by URL through one shared singleton that keeps a synchronized map of
 * soft-referenced drawables. A call returns a cached drawable, the loading placeholder when only
 * Wi-Fi is allowed and Wi-Fi is not in use, or null after starting a download thread. That
 * thread's result reaches the callback on the calling thread.
 */
package com.welvalin.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.api.ApiClient;
import com.dalbevex.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imagesCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private static Context context;
	/**
	 * Replaces the shared static context on every call, so the loader uses whichever context was
	 * passed last.
	 */
	public static AsyncImageLoader getAsyncImageLoader(Context _context) {
		context = _context;
		return asyncImageLoader;
	}
	public interface LoadImageCallback {
		public void onObtainDrawable(Drawable drawable, ImageView imageView);
	}
	
	boolean isLoadImage = true;
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final LoadImageCallback callback) {
		
		//如果存在于缓存中 就从缓存中读出来
		if(imagesCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imagesCache.get(imageUrl);
			Drawable drawable1 = softReference.get();
			if(null != drawable1 && isLoadImage) {
				System.out.println("从缓存中读取"+imageUrl);
				return drawable1; 
			}
		}
		//判断下网络状态
		AppContext ac = (AppContext) context.getApplicationContext();
		// Any network but Wi-Fi gets the placeholder and no download.
		if(ac.isOnlyWifi() && ac.getNetworkType() != AppContext.NETTYPE_WIFI) { //只在wifi加载
			return context.getResources().getDrawable(R.drawable.loading);
		} else {
			// The Handler binds to the calling thread's Looper, so loadDrawable must run on a
			// Looper thread such as the UI thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					callback.onObtainDrawable((Drawable)message.obj, imageView);
				}
			};//end Handler
			
			new Thread() {
				public void run() {
					Drawable drawable = null;
					try {
						drawable = ApiClient.getNetDrawable(imageUrl);
					} catch (AppException e) {
						e.printStackTrace();
					}
					// An entry is added only when absent, so an existing one, even one whose
					// drawable was cleared, is not replaced.
					if(!imagesCache.containsKey(imageUrl)) {
						System.out.println("添加："+imageUrl);
						imagesCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// Sent even when the download failed, so the callback can receive a null
					// drawable.
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}//end 网络状态判断
	}
	
	//Drawable 转换成Bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap= null;
		try {
			int width = drawable.getIntrinsicWidth();   
            int height = drawable.getIntrinsicHeight();
             // Translucent drawables get ARGB_8888 to keep alpha, and opaque ones get RGB_565. A
             // drawable with no intrinsic size reports -1, createBitmap rejects that, and null is
             // returned.
             bitmap= Bitmap.createBitmap(width, height, drawable.getOpacity()!= PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
             Canvas canvas = new Canvas(bitmap);
             drawable.setBounds(0, 0, width, height);
             drawable.draw(canvas);

		} catch (Exception e) {
			bitmap = null;
		}
        return bitmap;
    }

	
	
}
