/*
 * Single process-wide bitmap memory cache, created lazily under a lock by getInstance, plus a
 * static decoder that scales image files down to a requested width.
 */
package com.ralvato.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 图片内存缓存（LruCache，占最大内存的 1/8），以图片 URL 为键。
 */
public class ImageLoader {
	private static ImageLoader mImageLoader;
	private LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		// Capacity counts bytes because sizeOf returns each bitmap's byte count: a 256 MB heap
		// limit allows 32 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A key already cached keeps its bitmap; the new one is dropped.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 按要求的宽度缩小采样解码图片文件，文件不能解码时返回 null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth) {
		// The first decode reads only the size; the sample size is the rounded width ratio, so
		// 1000 px for 300 px gives 3, while reqWidth 0 or a narrower image decodes at full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && options.outWidth > reqWidth) {
			inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
}
