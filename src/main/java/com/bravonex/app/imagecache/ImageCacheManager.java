/*
 * Holds one process-wide Volley request queue with a disk cache, plus an ImageLoader backed by an
 * in-memory bitmap cache. init stores the context, and the first getInstance call builds
 * everything through initVolley. Calling getInstance before init throws. The memory cache can drop
 * a bitmap once for a listed URL instead of storing it.
 */
package com.bravonex.app.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.HashSet;

public class ImageCacheManager {
	
	private static volatile ImageCacheManager instance;
	private static Context appContext;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private PutSkippingCache memoryCache = null;

	/**
	 * Byte limit for the memory cache; initVolley replaces 0, or any value above one eighth of the
	 * memory class, with that eighth.
	 */
	private static int maxCacheSize;
	
	private ImageCacheManager() {
		if (appContext == null) {
			throw new RuntimeException("App does not init!!");
		}
		initVolley(appContext);
	}

    /**
     * Each URL in skipKeys blocks exactly one putBitmap: the first put removes the key and
     * discards the bitmap, and later puts store normally.
     */
    public static class PutSkippingCache extends BitmapLruCache {

    	HashSet<String> skipKeys = new HashSet<>();

		public PutSkippingCache(int maxSize) {
			super(maxSize);
		}
		
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			if (skipKeys.remove(url)) {
				return;
			}
			super.putBitmap(url, bitmap);
		}
	}

	public static void init(Context context) {
		appContext = context;
	}
	
	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a partly built
	 * instance.
	 */
	public static ImageCacheManager getInstance() {
		if (instance == null) {
        	//对象同步锁
            synchronized (ImageCacheManager.class) {
            	if(instance == null){
					instance = new ImageCacheManager();
				}
            }
		}
		return instance;
	}

	/**
	 * initVolley
	 * instantiate the RequestQueue
	 */
	private synchronized void initVolley(Context context) {
		// An empty custom path falls back to a cm_image_cache folder under the app cache. If that
		// folder is unavailable, the method returns early and leaves the queue and the loader
		// null.
		File cacheDir;
		String customCacheDir =  ImageCacheConfig.getCacheDirPath();
		if (!TextUtils.isEmpty(customCacheDir)) {
			cacheDir = new File(customCacheDir);
		} else {
			cacheDir = getDiskCacheDir(context);
			if (cacheDir == null) {
				return;
			}
		}
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			String userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HurlStack httpStack = new HurlStack();
		
		BasicNetwork network = new BasicNetwork(httpStack);
		// The disk cache is capped at 1024 × 1024 × 100 bytes, that is 100 MB.
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 1024 * 1024 * 100), network);
		
		requestQueue.start();
		ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		int memClass = manager.getMemoryClass();

		// Example: a memory class of 256 gives 1024 × 1024 × 256 / 8 = 33554432 bytes, about 32
		// MB.
		if (maxCacheSize == 0 || maxCacheSize > 1024 * 1024 * memClass / 8) {
			maxCacheSize = 1024 * 1024 * memClass / 8;
		}
		memoryCache = new PutSkippingCache(maxCacheSize);
		imageLoader = new ImageLoader(requestQueue, memoryCache);
	}
	
	/**
	 * getDiskCacheDir
	 * get local cached File path
	 * @param context
	 * @return
	 */
	private File getDiskCacheDir(Context context) {
		final File cacheDir = context.getCacheDir();
		if (cacheDir == null) {
			return null;
		}
		 File file = new File(cacheDir.getAbsolutePath() + "/cm_image_cache/");
        if (!file.exists()) {
            file.mkdirs();
        }
    	return file;
	}
	
	// default image listener  
	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {  
	
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {  
        }  
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}  
    };
    
	// Retrieve a RequestQueue to execute tasks
	public RequestQueue getRequestQueue() {
        // Returns null if initVolley returned early because no cache directory was available.
        return requestQueue;
	}
}
