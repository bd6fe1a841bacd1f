/*
 * Holds one process-wide reference to the app's Resources so bitmaps and drawables can be loaded
 * by id without a Context; init must run before getInstance.
 */
package com.ralvato.file;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class MyResource {
	/**
	 * Held weakly, so get() returns null once the Resources object has been garbage collected.
	 */
	private static WeakReference<Resources> mResource = null;
	private static Boolean sInited = false;
	private MyResource() {

	}
	public static void init(Context context) {
		
		// Only the first call takes effect; later calls with another Context keep the first
		// Resources.
		if (!sInited) {
			mResource = new WeakReference<Resources>(context.getResources());
			sInstance = new MyResource();
			sInited =true;
		}
		
	}

	private static MyResource sInstance = null;
	public static MyResource getInstance() {
		if (!sInited) {
			throw new IllegalArgumentException("Please call init() firstly");
		}
		return sInstance;
	}
	
	public Bitmap getBitmapResoure(int id) {
		return BitmapFactory.decodeResource(mResource.get(), id);
	}
	
	public Drawable getDrawableResoure(int id) {
		return mResource.get().getDrawable(id);
	}
}
