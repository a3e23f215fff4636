package com.allenex.mainclient.network;

/**
 * 读取本地缓存的课程列表的回调
 */
public interface CacheCourceListener {

	/** @param object 缓存的课程列表（JSONObject） */
	void onLoadCacheComplete(Object object);

	/** @param object 失败的原因（异常） */
	void onLoadCacheError(Object object);
}
