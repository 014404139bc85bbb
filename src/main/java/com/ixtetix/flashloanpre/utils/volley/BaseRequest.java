/*
 * Wraps a Volley request so that the body comes back as a typed object. parseNetworkResponse
 * decodes the bytes with the response charset. It then either maps the JSON onto responseClass
 * with Gson or passes the text through. Volley hands the result to deliverResponse, which forwards
 * it to the listener, and failures reach the same listener through deliverError. Subclasses fix
 * the HTTP method.
 */
package com.ixtetix.flashloanpre.utils.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest<T> extends Request<T> {
	protected OnVolleyResponseListener<T> listener;
	protected Class<T> responseClass;
	protected boolean autoParse = true;
	protected Gson gson;
	String sessionId;

	public BaseRequest(int method, String url, Class<T> clazz,
			OnVolleyResponseListener<T> listener) {
		// No Volley error listener is given here, so errors reach the caller only through
		// deliverError below.
		super(method, url, null);
		Log.d("Request","url: "+url);
		if (gson == null) {
			gson = new Gson();
		}
		responseClass = clazz;
		this.listener = listener;

	}

	public void setAutoParse(boolean flag) {
		autoParse = flag;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// The header is sent only once sessionId holds a value; otherwise the map is empty.
		if (sessionId != null) {
			headers.put("PHPSESSID", sessionId);
		}
		return headers;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onSuccess(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		listener.onError(error);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Log.i("Request", "" + response);
		Response result = null;
		try {
			// 先获取请求内容
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
    		//校验json格式
			try {
				// A body that is not a JSON object only prints a stack trace here, and parsing
				// still goes on.
				new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("json  ::-- " + json); 
			// 如果允许解析的话，解析数据
			if (autoParse) {
				// Gson builds the object; malformed JSON raises JsonSyntaxException, which the
				// catch below turns into a ParseError.
				result = Response.success(gson.fromJson(json,
						responseClass),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				// With autoParse off, the decoded text itself is delivered as the result.
				result = Response.success(json,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
