/*
 * Receives either the parsed result or the Volley error of one request.
 */
package com.ixtetix.flashloanpre.utils.volley;

import com.android.volley.VolleyError;

/**
 * 响应监听接口类
 */
public interface OnVolleyResponseListener<T> {
	void onSuccess(T response);
	void onError(VolleyError error);
}
