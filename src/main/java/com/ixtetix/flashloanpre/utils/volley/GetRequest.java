/*
 * Fixes the method to GET; BaseRequest handles parsing and delivery.
 */
package com.ixtetix.flashloanpre.utils.volley;

public class GetRequest<T> extends BaseRequest<T> {

	public GetRequest(String url, Class<T> clazz,
			OnVolleyResponseListener<T> listener) {
		super(Method.GET, url, clazz, listener);
	}

}
