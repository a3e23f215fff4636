package com.allenex.mainclient.network;

/**
 * NetWork 调用接口
 */
public interface CallBackListener {
	
	/**
	 *  onComplete (网络请求返回)
	 * @param object
	 * @param requestUrl 请求的地址
	 */
	public void onComplete(Object object ,String requestUrl);
	
	/**
	 * onError (错误)
	 * @param object
	 */
	public void onError(Object object);

}
