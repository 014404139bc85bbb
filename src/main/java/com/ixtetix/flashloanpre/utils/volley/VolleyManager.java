package com.ixtetix.flashloanpre.utils.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;

/**
 * 
 *  Volley请求队列管理器
 */
public class VolleyManager {
	private static RequestQueue requestQueue;

	/**
	 * Must run before addRequest, or requestQueue is still null.
	 */
	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		requestQueue.start();
	}

	public static void addRequest(Request<?> request, Object tag) {

		if (tag != null) {
			request.setTag(tag);
		}

		// With no network the request is dropped and its listener is never called.
		if(NetWorkUtils.isNetworkAvailable()){
			requestQueue.add(request);
		}

	}

}
