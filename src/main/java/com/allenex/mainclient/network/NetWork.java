/*
 * Gives the app one shared HTTP client for the portal API. Each public method picks an endpoint
 * under URL, sends the request asynchronously and hands the raw response, a JSON value or a
 * string, to the caller's CallBackListener without interpreting it. Every response handler stays
 * in the handlers set from creation until its onFinish. POST endpoints share one private post
 * helper, while the two GET calls build their own JSON handlers. Results arrive later through the
 * listener, not as return values.
 */
package com.allenex.mainclient.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *      网络访问类, 不做任何封装业务逻辑，所以返回值为原始的Object 对象，具体业务处理
 *      请在相应回调方法中处理
 * 
 */
public class NetWork {

	/**
	 * The base address comes from the portal.url system property, with the given default, and
	 * every endpoint constant is built from it once, when the class loads.
	 */
	private static final String URL = System.getProperty("portal.url", "https://portal.example/api/");
	private static final String SENDMSG = URL + "saveRetrainServiceFeedback.html";
	public static final String SENDEXCEPTION = URL + "saveExceptionLog.html";
	/**
	 * Relative name only: getFreeExam joins it to URL at call time and passes this short name, not
	 * the full address, to onComplete.
	 */
	private static final String FreeExam = "getMobileFreeCourseWare.html";
	private static final String GETCOURSE = URL+"getCourseList.html";
	private static NetWork netWork;
	
	//验证码
	private static final String MOBILEVALID = URL + "getMobileIdentifyingCode.html";
	//注册
	private static final String REGISTER = URL + "mobileRegister.html";
	//登录
	private static final String LOGIN = URL + "login.html";
	
	private String tag = "NetWork";

	private NetWork() {
	}

	private AsyncHttpClient httpClient = new AsyncHttpClient() {
		/** 每个请求用自己的 HttpContext：共用一个时，并发的请求会取到别的请求已释放的连接（Connection has been shut down） */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/** AsyncHttpClient 只以弱引用持有回调，回调送达（onFinish）之前由这里持有 */
	private final Set<AsyncHttpResponseHandler> handlers = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/**
	 * Returns the same handler so that registration can wrap it inline; each handler removes
	 * itself in onFinish.
	 */
	private <T extends AsyncHttpResponseHandler> T keep(T handler) {
		handlers.add(handler);
		return handler;
	}

	/**
	 * Creates the single instance on first call and returns that same instance afterwards.
	 */
	public static NetWork getInstance() {

		if (netWork == null) {
			netWork = new NetWork();
		}
		return netWork;
	}

	/**
	 * 获取免费视听
	 * 
	 * @param params
	 * @param callBackListener
	 */
	public void getFreeExam(Map<String, String> params,final CallBackListener callBackListener) {

		// A null map sends no query parameters; a JSON array body reaches onComplete, and each of
		// the three failure overloads passes only the Throwable to onError.
		httpClient.get(URL+FreeExam, params == null ? null : new RequestParams(params), keep(new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				handlers.remove(this);
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				if (callBackListener != null) {
					callBackListener.onComplete(response, FreeExam);
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}
		}));
	}

	/**
	 * 登陆
	 * @param params
	 * @param callBackListener
	 */
	public void login(RequestParams params,CallBackListener callBackListener){
		// login, register and getMobileVaildCode differ only in endpoint; the requestUrl given to
		// onComplete tells the listener which one answered.
		post(LOGIN, params, callBackListener);
	}
	
	/**
	 * 注册
	 * @param params
	 * @param callBackListener
	 */
	public void register(RequestParams params,CallBackListener callBackListener){
		post(REGISTER, params, callBackListener);
	}
	
	/**
	 * 获得手机验证码
	 * @param params
	 * @param callBackListener
	 */
	public void getMobileVaildCode(RequestParams params,CallBackListener callBackListener){
		post(MOBILEVALID, params, callBackListener);
	}
	
	/**
	 * Shared by all POST endpoints; success passes the body as a String and the full Url to
	 * onComplete, and only the failure overload with String content is forwarded to onError.
	 */
	private void post(final String Url , RequestParams params, final CallBackListener callBackListener){
		httpClient.post(Url, params, keep(new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				handlers.remove(this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if (callBackListener != null) {
					callBackListener.onComplete(content, Url);
				}
			}

			
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}

		}));
	}
	/**
	 * 获取课程列表
	 * 
	 * @param params
	 *            请求参数
	 * @param callBackListener
	 *            接收
	 */
	public void getExams(Map<String, String> params,final CallBackListener callBackListener) {

		Log.i("Test1", System.currentTimeMillis()+"");
		RequestParams rp = new RequestParams();

		// params must not be null here, unlike in getFreeExam; each entry is copied into
		// RequestParams.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			rp.put(entry.getKey(), entry.getValue());
		}
		httpClient.get(GETCOURSE, rp, keep(new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				handlers.remove(this);
			}

			// Only a JSON object body is forwarded, with the full GETCOURSE address as the
			// requestUrl.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (callBackListener != null) {
					callBackListener.onComplete(response, GETCOURSE);
				}
			}



			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (callBackListener != null) {
					callBackListener.onError(error);
				}
			}

		}));
	}
	
	

	

	/**
	 * 发送评论列表
	 * @param params
	 * @param callBackListener
	 */
	public void feedback(RequestParams params,
			 final CallBackListener callBackListener) {
		post(SENDMSG, params, callBackListener);

	}

	public void sendException(RequestParams netWorkParams,
			CallBackListener callBackListener) {
		// Goes through post like the other POST endpoints, so the outcome reaches the listener in
		// the same way.
		post(SENDEXCEPTION, netWorkParams, callBackListener);
	}

	/**
	 * 获取最新版本，返回 {"versionCode":int,"versionName":"","apkUrl":""} 的 JSON 文本
	 * @param callBackListener
	 */
	public void getLatestVersion(CallBackListener callBackListener) {
		// Posts with no parameters; the reply reaches onComplete as a raw String through post, for
		// the listener to parse.
		post(URL + "getLatestVersion.html", null, callBackListener);
	}

}
