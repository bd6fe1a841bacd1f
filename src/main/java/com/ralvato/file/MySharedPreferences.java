/*
 * Process-wide holder around one SharedPreferences file at a time. init stores the context, open
 * selects the file, and every read or write goes to the most recently opened file. Callers must
 * call init and then open before any get or put. The selection is shared, so an open by another
 * caller redirects all later calls.
 */
package com.ralvato.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 对当前打开的一个 SharedPreferences 文件的读写。open(name) 切换文件，put 立即提交。
 */
public class MySharedPreferences {
	private static MySharedPreferences sInstance = null;
	private Context mContext;
	private SharedPreferences mPreferences;

	private MySharedPreferences(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		sInstance = new MySharedPreferences(context);
	}

	/**
	 * 未调用 init() 之前会抛出异常
	 */
	public static MySharedPreferences getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException("Please call init() firstly");
		}
		return sInstance;
	}

	public void open(String fileName) {
		mPreferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		// commit writes synchronously, so the value is saved when put returns.
		mPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	// 不存在时返回 ""
	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	// 不存在时返回 false
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void delete(String key) {
		mPreferences.edit().remove(key).commit();
	}

	public Map<String, ?> getAll() {
		return mPreferences.getAll();
	}

	// 该值是否已保存
	public boolean containValue(String value) {
		// Searches the values, not the keys, of every entry in the open file.
		return mPreferences.getAll().containsValue(value);
	}
}
