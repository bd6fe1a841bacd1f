package com.ralvato.service;

/**
 * 服务结果回调：result 表示成功与否，obj 随服务不同（String、JSONObject、Integer 或 null）。
 */
public interface ServiceCallback {
	public void response(boolean result, Object obj);
}
