/*
 * Sends a POST whose form fields come from the params map, which putEncryptedParams fills before
 * the request is queued.
 */
package com.ixtetix.flashloanpre.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.ixtetix.flashloanpre.utils.AESUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostRequest<T> extends BaseRequest<T> {
	//post方式传送的参数
	private Map<String, String> params = new HashMap<String, String>();
	//编码类型
	private String paramsEncoding;

	public PostRequest(String url, Class<T> clazz,
			OnVolleyResponseListener<T> listener) {
		super(Method.POST, url, clazz, listener);
		// Waits up to 100000 ms and allows no retry, so a slow POST is not sent a second time.
		setRetryPolicy(new DefaultRetryPolicy(100000, 0, 0.0F));
	}

	/**
	 * 使用像Map这样的容器来盛放请求数据
	 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	/**
	 * 指定获取Post请求数据的编码方式
	 */
	@Override
	protected String getPostParamsEncoding() {
		return paramsEncoding;
	}

	/**
	 * Serializes param to JSON, encrypts it with deskey and stores it as the single data field.
	 * Each call overwrites the previous value, and a failed encryption leaves data as an empty
	 * string.
	 */
	public void putEncryptedParams(String deskey, Map<String, ?> param) {
		JSONObject jsonObject = new JSONObject(param);
		String encry = "";
		try {
			encry = AESUtil.getInstance().encrypt(deskey, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("data", encry);
        System.out.println("加密后的数据＝"+encry);
	}
}
