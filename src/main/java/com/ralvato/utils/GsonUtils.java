/*
 * Parses JSON into whatever generic type the TypeToken captures, using a new Gson on every call.
 */
package com.ralvato.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 文本转为 TypeToken 指定的类型，JSON 键即字段名。
 */
public class GsonUtils {

	public static <T> T json2List(String json, TypeToken<T> token) {
		return new Gson().fromJson(json, token.getType());
	}
}
