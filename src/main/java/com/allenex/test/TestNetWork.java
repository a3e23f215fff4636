/*
 * Requests free exam data from the shared NetWork instance with a null first argument and only
 * logs the error or result text under the tag "test"; nothing is asserted.
 */
package com.allenex.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;

public class TestNetWork extends AndroidTestCase{

	public void test() {
		NetWork netWork = NetWork.getInstance();
		netWork.getFreeExam(null, new CallBackListener() {
			
			@Override
			public void onError(Object error) {
				Log.i("test", error.toString());
			}
			
			@Override
			public void onComplete(Object result, String requestUrl) {
				Log.i("test", result.toString());
			}
		});
	}
	
	public static void main(String[] args) {
		
	}

}
